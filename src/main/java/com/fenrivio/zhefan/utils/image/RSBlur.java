/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur. The bitmap is copied into an input
 * allocation, blurred into a second allocation of the same type, and copied back into the same
 * Bitmap, which is also returned.
 */
package com.fenrivio.zhefan.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSBlur {

    /**
     * 使用 RenderScript 模糊图片，结果写回传入的 Bitmap
     *
     * @param context
     * @param input
     * @param radius  模糊半径
     * @return 模糊后的 input
     * @throws RSRuntimeException
     */
    public static Bitmap blur(Context context, Bitmap input,int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input_a = null;
        Allocation output_a = null;
        ScriptIntrinsicBlur blurScript = null;

        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            // No mipmap levels are built, and the allocation is only used as script input.
            input_a = Allocation.createFromBitmap(rs, input, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output_a = Allocation.createTyped(rs, input_a.getType());

            // Use Intrinsics
            blurScript  = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blurScript.setInput(input_a);
            blurScript.setRadius(radius);
            blurScript.forEach(output_a);

            // Overwrites the caller's bitmap, so a caller needing the original must pass a copy.
            output_a.copyTo(input);

        } finally {
            // Runs on success and on failure, releasing whichever objects were created before any
            // exception reaches the caller.
            if (rs != null) {
                rs.destroy();
            }
            if (input_a != null) {
                input_a.destroy();
            }
            if (output_a != null) {
                output_a.destroy();
            }
            if (blurScript != null) {
                blurScript.destroy();
            }
        }
        return input;
    }

}
