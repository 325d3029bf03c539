/*
 * Shows centered toasts through one shared Toast that is reused for every message. All paths reach
 * showToast(Context, String, int), which drops empty text and, off the main looper, posts the work
 * to a lazily created main-thread Handler. doShowToast then creates the toast on first use, or
 * else suppresses a repeat of the current text until its display time has passed, and puts new
 * text on the same toast. Below Android 8.0 the toast's internal handler is wrapped so that
 * exceptions from its messages are caught.
 */
package com.fenrivio.zhefan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fenrivio.zhefan.ZheFanApplication;

import java.lang.reflect.Field;

public class SingleToastCenterUtil {

    /**
     * uptimeMillis of the last show; twoTime holds the time of the current call.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;
    protected static Toast toast = null;
    private static String oldMsg;
    private static Handler handler;

    public static void showToast(String msg) {
        showToast(ZheFanApplication.getInstance(), msg, Toast.LENGTH_LONG);
    }

    public static void showToastShort(String msg) {
        showToast(ZheFanApplication.getInstance(), msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        String str = ZheFanApplication.getInstance().getString(resId);
        showToast(ZheFanApplication.getInstance(), str, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    private static void doShowToast(Context context, String msg, int length) {
        // Any exception while creating or showing is swallowed, so a failed toast is dropped
        // without notice.
        try {
            if (toast == null) {
                toast = Toast.makeText(context, msg, length);
                hook(toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                oneTime = SystemClock.uptimeMillis();
            } else {
                twoTime = SystemClock.uptimeMillis();
                if (msg.equals(oldMsg)) {
                    // The window comes from the length of the current call. A LENGTH_SHORT repeat
                    // 1500 ms after the last show is skipped, while one at 2500 ms is shown again
                    // and restarts the window.
                    if (twoTime - oneTime > (length == Toast.LENGTH_SHORT ? 2000 : 3500)) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        oneTime = twoTime;
                    }
                } else {
                    oldMsg = msg;
                    toast.setText(msg);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    oneTime = twoTime;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, String msg, int length) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The context argument is not used; the application instance is passed on instead.
        Context mContext = ZheFanApplication.getInstance();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The lock ensures that concurrent background callers create only one Handler.
            synchronized (SingleToastCenterUtil.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            // SubRunnable carries the text and length to the main thread, where doShowToast runs.
            handler.post(new SubRunnable(msg, length));
        } else {
            doShowToast(mContext, msg, length);
        }
    }

    public static void showToast(Context context, int msg, int length) {
        // Resolves the string resource id before the empty-text check.
        String str = context.getString(msg);
        showToast(context, str, length);
    }

    public static void showToast(Context context, int msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    static class SubRunnable implements Runnable {
        String msg;
        int length;

        public SubRunnable(String msg, int length) {
            this.msg = msg;
            this.length = length;
        }

        @Override
        public void run() {
            SingleToastCenterUtil.doShowToast(ZheFanApplication.getInstance(), msg, length);
        }
    }

    /**
     * 替换当前Toast的文字
     */
    public static void replaceToast(Context context, String msg) {
        // With no toast yet, the text is shown as a long toast. Otherwise the text is changed in
        // place, without calling show or resetting the timer.
        if (toast == null) {
            showToast(context, msg, Toast.LENGTH_LONG);
        } else {
            oldMsg = msg;
            toast.setText(msg);
        }
    }

    private static void hook(Toast toast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 及以上不替换 Handler
        } else {
            // Reflection replaces the private mHandler of the toast's mTN object with a
            // SafelyHandlerWarpper around the original. If a field is missing, the exception is
            // ignored and the toast keeps its own handler.
            try {
                Field mTN = null;
                mTN = Toast.class.getDeclaredField("mTN");
                mTN.setAccessible(true);
                Field mHandler = mTN.getType().getDeclaredField("mHandler");
                mHandler.setAccessible(true);
                Object tn = mTN.get(toast);
                mHandler.set(tn, new SafelyHandlerWarpper((Handler) mHandler.get(tn)));
            } catch (Exception e) {

            }
        }
    }

    /**
     * dispatchMessage catches and prints exceptions thrown while a message is handled.
     * handleMessage forwards to the wrapped handler, so messages still reach the toast's original
     * handling.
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
}
