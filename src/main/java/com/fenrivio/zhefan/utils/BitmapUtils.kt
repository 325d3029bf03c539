/*
 * Bitmap helpers that each build a new bitmap: one renders a view as it is drawn, the other
 * rotates an image.
 */
package com.fenrivio.zhefan.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.View

object BitmapUtils {

    /**
     * The view drawn into a bitmap of its size on white, as it shows on screen (the bitmap is saved
     * as a JPEG, where transparent turns black); null while it has no size yet.
     */
    fun viewConversionBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * The bitmap turned by [degrees] (clockwise).
     */
    fun adjustPhotoRotation(bitmap: Bitmap, degrees: Int): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // The output takes the rotated bounds, so 90 degrees turns a 400×300 bitmap into 300×400.
        // filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
