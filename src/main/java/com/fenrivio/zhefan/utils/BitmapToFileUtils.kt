/*
 * Writes pictures to app storage. saveFile puts bytes or a JPEG into cameraCache under filesDir,
 * which is outside the cache folders that CacheUtil empties. saveFileForResult writes into the
 * external pictures folder and also adds the image to the gallery.
 */
package com.fenrivio.zhefan.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object BitmapToFileUtils {

    /**
     * Folder of the camera pictures waiting for upload (kept out of the cache the user can clear).
     */
    @JvmStatic
    fun cameraCache(context: Context): File {
        return File(context.filesDir, "cameraCache")
    }

    /**
     * Writes the bytes to [name] in [cameraCache]; null when that fails.
     */
    fun saveFile(context: Context, data: ByteArray, name: String): File? {
        return try {
            // mkdirs runs on every save, so the first save, or one after the folder was removed,
            // still works. A file with the same name is overwritten.
            File(cameraCache(context).apply { mkdirs() }, name).apply { writeBytes(data) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun saveFile(context: Context, bitmap: Bitmap, name: String): File? {
        return try {
            writeJpeg(File(cameraCache(context).apply { mkdirs() }, name), bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Saves the bitmap as a JPEG in the app's pictures folder and adds it to the gallery, off the main
     * thread; emits the file's path on the main thread.
     */
    fun saveFileForResult(context: Context?, bitmap: Bitmap, name: String): Observable<String> {
        // fromCallable is cold, so nothing is written until something subscribes. A null context
        // or a write error reaches that subscriber as onError.
        return Observable.fromCallable {
            val file = writeJpeg(File(context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name), bitmap)
            // insertImage takes the bitmap, not the file, so the gallery gets its own encoded copy
            // beside the one written above.
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, name, null)
            file.absolutePath
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun writeJpeg(file: File, bitmap: Bitmap): File {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }
}
