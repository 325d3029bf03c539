/*
 * Confirms deleting one photo by its uuid. The uuid arrives through the arguments and is read in
 * initData. On confirm, updatePhotoState is called with state "2". Success broadcasts the deletion
 * over EventBus. Error codes 403 and 207 are reported in a MessageDialog, and any other error only
 * shows a toast.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView

import com.fenrivio.zhefan.MessageDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ErrorCodeThrowable
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos

import org.greenrobot.eventbus.EventBus

class DeleteImageDialog : BaseDialogFragment() {

    companion object {
        /**
         * The String is stored with putSerializable, and initData reads it back with getString
         * under the same "values" key.
         */
        fun newInstance(uuid: String): DeleteImageDialog {
            val dialog = DeleteImageDialog()
            val bundle = Bundle()
            bundle.putSerializable("values", uuid)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * This stays null when the dialog was created without arguments. The confirm handler checks
     * for that case.
     */
    var uuid: String? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_detele_image, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        if (this.arguments != null) {
            if (!this.arguments!!.isEmpty) {
                uuid = this.arguments!!.getString("values")
            }
        }
    }

    private fun initListener() {

        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            // A null or empty uuid never reaches the API. The user sees a toast and the dialog
            // closes.
            if (TextUtils.isEmpty(uuid)) {
                toast("数据异常，请重新尝试")
                dismiss()
                return@setOnClickListener
            }
            showLoadingDialog()
            ApiModel.getInstance().updatePhotoState(uuid!!, 2.toString())
                .subscribe({ t: List<String> ->
                    dismissLoadingDialog()
                    // Other screens subscribed to DeletePhoto learn of the removal through this
                    // event. The uuid is captured from the field when the request succeeds.
                    EventBus.getDefault().post(DeletePhoto(uuid))
                    toast("删除成功")
                    dismiss()
                }) { e: Throwable ->
                    dismissLoadingDialog()
                    when (e) {
                        is ErrorCodeThrowable -> {
                            // For any other code, and for non-ErrorCodeThrowable errors, only a
                            // toast is shown. The dialog stays open so the user can retry.
                            when (val code: Int = e.code) {
                                403 -> {
                                    if (fragmentManager != null) {
                                        MessageDialog.showDialog("您不能删除他人的照片", fragmentManager!!)
                                    }
                                    dismiss()
                                }
                                // For code 207 only some photos were removed. The photos carried
                                // by the error are broadcast as DeletePhotos, but only when that
                                // list is non-empty.
                                207 -> {
                                    val photos = e.photos
                                    if (!photos.isNullOrEmpty()) {
                                        EventBus.getDefault().post(DeletePhotos(e.photos))
                                    }
                                    // The message dialog is shown only while a fragment manager is
                                    // still available. Dismissal happens either way.
                                    if (fragmentManager != null) {
                                        MessageDialog.showDialog("部分照片属他人拍摄，您无法删除", fragmentManager!!)
                                    }
                                    dismiss()
                                }
                                else -> toast(e.message)
                            }
                        }
                        else -> toast(e.message)
                    }
                }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no).setOnClickListener {
            dismiss()
        }
    }
}
