/*
 * One static method that always returns null; nothing here builds or caches an SSLContext.
 */
package com.fenrivio.zhefan.utils.net;

import javax.net.ssl.SSLContext;

/**
 * The SSL context for the API client. The app bundles no certificate of its own, so there is no
 * custom context and OkHttp keeps the platform's socket factory.
 */
public class SSLUtils {

    public static SSLContext getSSLContext() {
        return null;
    }
}
