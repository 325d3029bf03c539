/*
 * Gives dialog fragments a shared loading indicator and a toast shortcut: the LoadingDialog is
 * built from the host context when attached, shown or hidden on request, and dismissed in
 * onDestroy so it does not outlive the fragment.
 */
package com.fenrivio.zhefan.base

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.fenrivio.zhefan.LoadingDialog
import com.fenrivio.zhefan.utils.SingleToastUtil

open class BaseDialogFragment : DialogFragment() {
    var loadingDialog: LoadingDialog? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new dialog is made on each attach; before the first attach the field is null, so the
        // show and dismiss helpers do nothing.
        loadingDialog = LoadingDialog(context)
    }

    fun showLoadingDialog() {
        if (loadingDialog != null) {
            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }
    }

    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != loadingDialog) {
            loadingDialog!!.dismiss()
        }
    }

    open fun toast(message: String?) {
        SingleToastUtil.showToast(message)
    }
}
