package com.fenrivio.zhefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivio.zhefan.api.ApiModel;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/** Shared steps of the app's tests: the stand-in, waiting on the main looper, logging in. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static BackendStandIn backend() {
        return TestZheFanApplication.backend();
    }

    /** Runs the main looper until the condition holds (Rx results arrive there), at most 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through the app's own API calls with the code the stand-in sent; returns the token. */
    public static String login(String mobile) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiModel.getInstance().userSmsForLogin(mobile, 0).subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        result.set(null);
        ApiModel.getInstance().phoneLogin(mobile, backend().smsCode(mobile)).subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        assertEquals("登录成功", result.get());
        return ZheFanApplication.getInstance().getToken();
    }
}
