/*
 * Screens extend this for Rx streams tied to their lifecycle, a toast helper, one reused loading
 * dialog and a permission flow. Subclasses call permissions with a reason and override
 * onStorageListener. It runs only once storage is granted and carries whether the camera is
 * granted too.
 */
package com.fenrivio.zhefan.base

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.LoadingDialog
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * Base of the app's screens: lifecycle-bound Rx (bindToLifecycle), toasts, the loading dialog and
 * the storage/camera permission flow that ends in onStorageListener.
 */
open class BaseActivity : RxAppCompatActivity() {

    /**
     * Created on first show and reused for the rest of the activity's life.
     */
    private var loadingDialog: LoadingDialog? = null

    open fun toast(msg: String?) {
        SingleToastUtil.showToast(msg)
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        // Avoids showing twice and never shows on a finishing activity, whose window may already
        // be gone.
        if (!loadingDialog!!.isShowing && !isFinishing) {
            loadingDialog!!.show()
        }
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the dialog's window doesn't outlive the activity.
        loadingDialog?.dismiss()
    }

    /**
     * Shows the rationale and asks for storage and camera; once storage is granted,
     * onStorageListener is called with whether the camera was granted too.
     */
    fun permissions(rationale: String) {
        // With storage already granted there is no dialog, and the listener runs at once.
        if (hasStorage()) {
            onStorageListener(granted(Manifest.permission.CAMERA))
            return
        }
        // Cancel closes the dialog with no callback. OK requests all three permissions with
        // request code 1.
        AlertDialog.Builder(this)
            .setMessage(rationale)
            .setCancelable(false)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1)
            }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Neither the request code nor the results are examined. The current grant state is
        // checked again, so every request ends in the same test.
        if (hasStorage()) {
            onStorageListener(granted(Manifest.permission.CAMERA))
        } else {
            toast("读取内存卡权限被拒绝")
        }
    }

    open fun onStorageListener(isHasCamera: Boolean) {
    }

    private fun hasStorage() = granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
