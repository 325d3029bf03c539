package com.fenrivio.zhefan;

import java.io.IOException;

import standin.BackendStandIn;

/**
 * The application under Robolectric (picked by name instead of ZheFanApplication): before the
 * app starts, the backend stand-in runs on this machine and the settings point the app at it.
 */
public class TestZheFanApplication extends ZheFanApplication {

    private static BackendStandIn backend;

    static synchronized BackendStandIn backend() {
        if (backend == null) {
            try {
                backend = BackendStandIn.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("zhefan.baseUrl", backend.baseUrl());
            System.setProperty("zhefan.uploadHost", backend.uploadHost());
        }
        return backend;
    }

    @Override
    public void onCreate() {
        backend();
        super.onCreate();
    }
}
