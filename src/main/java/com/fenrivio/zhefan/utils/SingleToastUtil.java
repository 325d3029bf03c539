/*
 * Shows toasts through one shared Toast so a new message replaces the visible text instead of
 * stacking toasts. Every public entry point funnels into showToast(Context, String, int), which
 * drops empty text. Off the main thread it posts a SubRunnable to a lazily created main-looper
 * Handler, so doShowToast always does the display on the main thread. The static toast, oldMsg and
 * oneTime fields are shared state, read and written in doShowToast and replaceToast.
 */
package com.fenrivio.zhefan.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrivio.zhefan.ZheFanApplication;

import java.lang.reflect.Field;

public class SingleToastUtil {
    /**
     * Created on first display and reused afterwards; null is what tells doShowToast and
     * replaceToast to create it.
     */
    protected static Toast toast = null;
    /**
     * Uptime in milliseconds of the last show, used to suppress repeats of the same text.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;
    /**
     * Text last set through setText; the text the toast was created with is not recorded here.
     */
    private static String oldMsg;
    private static Handler handler;

    public static void showToast(String text) {
        showToast(ZheFanApplication.getInstance(), text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(String text) {
        showToast(ZheFanApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        showToast(ZheFanApplication.getInstance(), ZheFanApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }
    public static void showToast(Context context, String emsg) {
        showToast(context, emsg, Toast.LENGTH_LONG);
    }

    /**
     * Exceptions from creating or showing the toast are swallowed, so a failure shows nothing
     * rather than crashing the caller.
     */
    private static void doShowToast(Context context, String emsg, int length) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, emsg, length);
                hook(toast);
                toast.show();
                oneTime = SystemClock.uptimeMillis();
            } else {
                twoTime = SystemClock.uptimeMillis();
                if (emsg.equals(oldMsg)) {
                    // Same text is re-shown only after the previous display would have ended. For
                    // example, LENGTH_SHORT shown at 10000 ms and repeated at 11500 ms is skipped
                    // (1500 <= 2000); repeated at 12100 ms it is shown and oneTime becomes 12100.
                    long duration = length == Toast.LENGTH_SHORT ? 2000 : 3500;
                    if (twoTime - oneTime > duration) {
                        toast.show();
                        oneTime = twoTime;
                    }
                } else {
                    // Different text replaces the content of the existing toast and restarts the
                    // timer.
                    toast.setText(oldMsg = emsg);
                    toast.show();
                    oneTime = twoTime;
                }
            }
        }catch (Exception ignore){ }
    }

    public static void showToast(Context context, String emsg, int length) {
        if (TextUtils.isEmpty(emsg)) {
            return;
        }
        // Display always uses the application instance; the context argument is not passed on.
        ZheFanApplication application = ZheFanApplication.getInstance();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Locks on the class so two background threads cannot each create a handler.
            synchronized (SingleToastUtil.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.post(new SubRunnable(emsg, length));
        } else {
            doShowToast(application, emsg, length);
        }
    }

    public static void showToast(Context context, int mesid, int length) {
        showToast(context, context.getString(mesid), length);
    }

    public static void showToast(Context context, int mesid) {
        showToast(context, mesid, Toast.LENGTH_LONG);
    }

    /**
     * Changes the text of an existing toast without calling show; with no toast yet it falls back
     * to a long showToast.
     */
    public static void replaceToast(Context context, String emsg) {
        if (toast == null) {
            showToast(context, emsg, Toast.LENGTH_LONG);
        } else {
            oldMsg = emsg;
            toast.setText(emsg);
        }
    }

    /**
     * Below API 26, reflection swaps the toast's internal mTN.mHandler for a SafelyHandlerWarpper
     * around it. Any reflection failure leaves the toast unchanged.
     */
    private static void hook(Toast toast) {
        if (Build.VERSION.SDK_INT >= 26) {
            // 仅在 8.0 以下替换 TN 的 Handler
            return;
        }
        try {
            Field sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            Field sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception ignore) {

        }

    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread running
     * hook, which is the main thread via doShowToast. Messages are handled by the wrapped
     * handler's handleMessage, but exceptions are caught and printed in dispatchMessage instead of
     * escaping the looper.
     */
    public static class SafelyHandlerWarpper extends Handler {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

    /**
     * Carries the text and length over to the main thread for doShowToast.
     */
    static class SubRunnable implements Runnable {
        String msg;
        int length;

        public SubRunnable(String msg, int length) {
            this.msg = msg;
            this.length = length;
        }

        @Override
        public void run() {
            doShowToast(ZheFanApplication.getInstance(), msg, length);
        }
    }
}
