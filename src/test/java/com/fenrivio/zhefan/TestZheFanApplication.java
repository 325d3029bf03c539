package com.fenrivio.zhefan;

import com.fenrivio.zhefan.utils.SingleToastCenterUtil;
import com.fenrivio.zhefan.utils.SingleToastUtil;

import java.io.IOException;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import standin.BackendStandIn;

/**
 * The application under Robolectric (picked by name instead of ZheFanApplication): before the
 * app starts, the backend stand-in runs on this machine and the settings point the app at it.
 * Robolectric keeps static fields from test to test where a phone starts a new process, so the
 * app's process-wide singletons that hold screens or toasts of an earlier test start empty.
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
        clear(EventBus.class, "defaultInstance");
        clear(SingleToastUtil.class, "toast");
        clear(SingleToastUtil.class, "oldMsg");
        clear(SingleToastCenterUtil.class, "toast");
        clear(SingleToastCenterUtil.class, "oldMsg");
        super.onCreate();
    }

    private static void clear(Class<?> type, String field) {
        try {
            // A missing field fails application startup with IllegalStateException.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The receiver is null because the fields are static.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
