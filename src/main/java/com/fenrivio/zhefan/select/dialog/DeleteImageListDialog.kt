/*
 * Confirmation dialog for deleting several photos, given as a list of uuids under the "values"
 * argument. The title shows how many photos are selected. On confirm, each uuid becomes an
 * UpdatePhotoRequest with status "2", and all of them go out in one updatePhotoState call. Success
 * posts DeletePhotos with the server's result. Error codes are handled as in the single-photo
 * dialog, but this dialog never registers on EventBus and never finishes the host activity.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.fenrivio.zhefan.MessageDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ErrorCodeThrowable
import com.fenrivio.zhefan.api.request.UpdatePhotoRequest
import com.fenrivio.zhefan.api.request.UpdatePhotosRequest
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.select.event.DeletePhotos
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class DeleteImageListDialog : BaseDialogFragment() {

    companion object {
        /**
         * initData reads the list back from the "values" key.
         */
        fun newInstance(uuids: ArrayList<String>): DeleteImageListDialog {
            val deleteImageForUploadDialog = DeleteImageListDialog()
            val bundle = Bundle()
            bundle.putStringArrayList("values", uuids)
            deleteImageForUploadDialog.arguments = bundle
            return deleteImageForUploadDialog
        }
    }

    /**
     * initData sets this in onViewCreated. It stays null when the arguments are missing or empty.
     */
    var uuids: ArrayList<String>? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detele_image, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        if (arguments != null && !arguments?.isEmpty!!) {
            uuids = arguments?.getStringArrayList("values")
            // The title embeds the list size. For example, three uuids produce the count 3 in the
            // question.
            view!!.findViewById<AppCompatTextView>(R.id.tv_delete_image_title).text =
                "是否确定删除选中的" + uuids!!.size.toString() + "张照片"
        }
    }

    private fun initListener() {
        view!!.findViewById<AppCompatTextView>(R.id.tv_delete_image_yes)
            .setOnClickListener {
                // With a null or empty list no request is sent; the dialog only toasts and closes.
                if (uuids.isNullOrEmpty()) {
                    toast("数据为空，请重新尝试")
                    dismiss()
                    return@setOnClickListener
                }
                showLoadingDialog()
                val updatePhotosRequest = UpdatePhotosRequest()
                val list = ArrayList<UpdatePhotoRequest>()
                // One request is built per uuid, each with the same status. Duplicate uuids
                // produce duplicate entries in the request.
                uuids!!.forEach {
                    val request = UpdatePhotoRequest()
                    request.status = "2"
                    request.uuid = it
                    list.add(request)
                }
                updatePhotosRequest.photos = list
                // The whole selection is a single call, so it succeeds or fails as one. The list
                // posted on success is whatever the server returns, not the local uuids.
                ApiModel.getInstance().updatePhotoState(updatePhotosRequest)
                    .subscribe(
                        { result ->
                            dismissLoadingDialog()
                            EventBus.getDefault().post(DeletePhotos(result))
                            toast("删除成功")
                            dismiss()
                        }, {
                            dismissLoadingDialog()
                            if (it is ErrorCodeThrowable) {
                                when (it.code.toString()) {
                                    "403" -> {
                                        // fragmentManager may be null. In that case no message
                                        // dialog appears, but the dialog is still dismissed
                                        // afterwards.
                                        fragmentManager?.let { fm ->
                                            MessageDialog.showDialog(
                                                "您不能删除他人的照片",
                                                fm
                                            )
                                        }
                                        dismiss()
                                    }

                                    "207" -> {
                                        // Photos carried by the 207 error are broadcast only when
                                        // the list is non-empty, before the message is shown.
                                        if (it.photos != null && it.photos.isNotEmpty()) {
                                            EventBus.getDefault().post(DeletePhotos(it.photos))
                                        }
                                        fragmentManager?.let { fm ->
                                            MessageDialog.showDialog(
                                                "部分照片属他人拍摄，您无法删除",
                                                fm
                                            )
                                        }
                                        dismiss()
                                    }
                                    else -> {
                                        // Any other code only toasts, leaving the dialog open so
                                        // the user can confirm again.
                                        toast(it.message)
                                    }
                                }
                            } else
                                toast(it.message)
                        })
            }
        view!!.findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .setOnClickListener {
                dismiss()
            }
    }
}
