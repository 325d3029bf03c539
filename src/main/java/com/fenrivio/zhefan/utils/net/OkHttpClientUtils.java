/*
 * Builds the OkHttp client used for API calls. It retries on connection failure, uses a 15 s
 * connect timeout and 20 s read and write timeouts, and connects directly with no proxy. It adds
 * NetworkStateInterceptor as an application interceptor and uses a custom SSL socket factory when
 * SSLUtils supplies a context.
 */
package com.fenrivio.zhefan.utils.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class OkHttpClientUtils {
    public static OkHttpClient getOkHttpClient() {

        final SSLContext sslContext = SSLUtils.getSSLContext();

        OkHttpClient.Builder mBuilder = new OkHttpClient().newBuilder();
        mBuilder
                .retryOnConnectionFailure(true)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS);
        // Both operands are the same literal, so this branch always runs.
        if (Objects.equals("release", "release")) {
            mBuilder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Every URI is connected without a proxy, ignoring any system proxy setting.
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {

                }
            });
        }

        mBuilder.addInterceptor(new NetworkStateInterceptor());


        // With a null context, OkHttp keeps its default socket factory.
        if (sslContext != null) {
            mBuilder.sslSocketFactory(sslContext.getSocketFactory());
        }


        return mBuilder.build();

    }

}
