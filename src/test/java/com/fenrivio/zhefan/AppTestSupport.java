/*
 * Every wait here runs the main looper on the calling test thread. await and login build on
 * idleUntil, so each of their waits shares its 15-s limit, and a timeout becomes a failed
 * assertion.
 */
package com.fenrivio.zhefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivio.zhefan.api.ApiModel;

import io.reactivex.Single;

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
            // Checked before the deadline, so a condition met on the last pass still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            try {
                // A short pause lets work on other threads post its results to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The result of one of the app's calls, waited for on the main looper; an error fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Success and error land in the same slot; the instanceof check below tells them apart.
        single.subscribe(result::set, result::set);
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (T) result.get();
    }

    /** Logs in through the app's own API calls with the code the stand-in sent; returns the token. */
    public static String login(String mobile) {
        await(ApiModel.getInstance().userSmsForLogin(mobile, 0));
        assertEquals("登录成功", await(ApiModel.getInstance().phoneLogin(mobile, backend().smsCode(mobile))));
        // The token is read from the app once the login call has returned.
        return ZheFanApplication.getInstance().getToken();
    }
}
