package com.fenrivio.zhefan.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View

object BitmapUtils {

    /**
     * The view drawn into a bitmap of its size; null while it has no size yet.
     */
    fun viewConversionBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The bitmap turned by [degrees] (clockwise).
     */
    fun adjustPhotoRotation(bitmap: Bitmap, degrees: Int): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
