/*
 * Singleton that picks where the APK is saved and launches the installer on it. The download
 * itself, and the listener calls, come from DownloadUtils.
 */
package com.fenrivio.zhefan.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.fenrivio.zhefan.ZheFanApplication
import java.io.File

/**
 * Downloads the new APK and hands it to the package installer.
 */
class DownloadAppUtil private constructor() {

    interface OnDownloadListener : DownloadUtils.OnDownloadListener

    /**
     * Saves the file named by the URL's last segment in the app's external files folder [dirName].
     */
    fun download(url: String?, dirName: String, listener: OnDownloadListener) {
        val context = ZheFanApplication.getInstance()
        // The name is whatever follows the last slash, so a URL ending in /app.apk saves app.apk,
        // and a query string would stay in the name.
        val file = File(context.getExternalFilesDir(dirName), url!!.substringAfterLast('/'))
        DownloadUtils.download(context, url, file, listener)
    }

    fun installApp(activity: Activity?, file: File) {
        if (activity == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        // The read grant lets the installer open the content URI built below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        activity.startActivity(intent)
    }

    companion object {
        private val instance = DownloadAppUtil()

        fun get(): DownloadAppUtil = instance
    }
}
