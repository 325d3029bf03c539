/*
 * A mutable holder; each decoded frame replaces bitmap in place.
 */
package com.fenrivio.ptp.ptp.model;

import android.graphics.Bitmap;

/** One live view frame. */
public class LiveViewData {
    public Bitmap bitmap;
}
