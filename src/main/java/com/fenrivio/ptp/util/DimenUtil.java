/*
 * Reads display metrics from a Context: screen width in pixels, and dp converted by density. For
 * example, 16 dp at density 2 is 32 px.
 */
package com.fenrivio.ptp.util;

import android.content.Context;

public final class DimenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private DimenUtil() {
    }
}
