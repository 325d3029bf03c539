/*
 * Confirmation dialog for deleting one photo, described by a FileUUidBean stored in the arguments
 * bundle under "values". On confirm, the bean's upload state picks the path. ERROR and WAIT files
 * are dropped locally by posting DeleteFileUuidEvent and closing the host activity. An UPLOAD file
 * is refused with a toast. A SUCCESS file is sent to the server with updatePhotoState and status
 * "2". The dialog is registered on EventBus from onCreate to onDestroy, so UploadImageStatusEvent
 * can change the held bean's uploadState while the dialog is open.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.fenrivio.zhefan.MessageDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ErrorCodeThrowable
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.select.event.DeleteFileUuidEvent
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos
import com.fenrivio.zhefan.select.event.UploadImageStatusEvent
import com.fenrivio.zhefan.service.FileUUidBean
import com.fenrivio.zhefan.service.UploadState
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeleteImageForUploadDialog : BaseDialogFragment() {

    companion object {
        /**
         * initData reads the bean back from the "values" key. A dialog created any other way keeps
         * fileUUidBean null, so confirming only shows an error toast and closes.
         */
        fun newInstance(fileUUidBean: FileUUidBean): DeleteImageForUploadDialog {
            val deleteImageForUploadDialog = DeleteImageForUploadDialog()
            val bundle = Bundle()
            bundle.putSerializable("values", fileUUidBean)
            deleteImageForUploadDialog.arguments = bundle
            return deleteImageForUploadDialog
        }
    }

    /**
     * initData fills this from the arguments, and onUploadImageStatusEvent may later overwrite its
     * uploadState. The confirm branch therefore uses the latest state received, not the state at
     * creation.
     */
    var fileUUidBean: FileUUidBean? = null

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
        // Running initData after initListener makes no difference, because the click handlers read
        // fileUUidBean only when a button is pressed.
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when an already registered subscriber is registered again, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is the counterpart of the registration in onCreate. After it, the destroyed
        // fragment no longer receives upload status events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initData() {
        // The bean is read only when the bundle exists and has entries; otherwise fileUUidBean
        // stays null.
        if (arguments != null && !arguments?.isEmpty!!) {
            if (arguments?.getSerializable("values") != null) {
                fileUUidBean = arguments?.getSerializable("values") as FileUUidBean
            }
        }
    }

    private fun initListener() {
        view!!.findViewById<AppCompatTextView>(R.id.tv_delete_image_yes)
            .setOnClickListener {
                if (fileUUidBean == null) {
                    toast("数据异常，请重新尝试")
                    dismiss()
                    return@setOnClickListener
                }
                // For example, state WAIT removes the file locally with no network call. A null
                // state falls into the empty else branch, and the click does nothing.
                when (fileUUidBean?.uploadState) {
                    UploadState.ERROR,
                    UploadState.WAIT -> {
                        //尚未上传成功，通知移除该文件
                        EventBus.getDefault().post(DeleteFileUuidEvent(fileUUidBean))
                        activity?.finish()
                        dismiss()
                    }
                    UploadState.UPLOAD -> {
                        toast("正在上传中，请稍后操作")
                    }
                    UploadState.SUCCESS -> {
                        // An uploaded photo without a photo_uuid cannot be addressed in the server
                        // call, so the dialog closes with an error toast.
                        if (TextUtils.isEmpty(fileUUidBean!!.photo_uuid)) {
                            toast("数据异常，请重新尝试")
                            dismiss()
                            return@setOnClickListener
                        }
                        showLoadingDialog()
                        // On success, DeletePhoto carrying the uuid is posted before the host
                        // activity is finished and the dialog is dismissed.
                        ApiModel.getInstance()
                            .updatePhotoState(fileUUidBean!!.photo_uuid, "2")
                            .subscribe(Consumer {
                                dismissLoadingDialog()
                                EventBus.getDefault().post(DeletePhoto(fileUUidBean!!.photo_uuid))
                                toast("删除成功")
                                activity?.finish()
                                dismiss()
                            }, Consumer {
                                dismissLoadingDialog()
                                // The error code is compared as a string. 403 dismisses and shows
                                // a message that the photo is someone else's. 207 also dismisses
                                // and shows a message. Any other code, or any other error type,
                                // only toasts and leaves the dialog open.
                                if (it is ErrorCodeThrowable) {
                                    when (it.code.toString()) {
                                        "403" -> {
                                            dismiss()
                                            // The message dialog goes to the host's manager, so it
                                            // outlives this dismissed dialog.
                                            MessageDialog.showDialog(
                                                "您不能删除他人的照片",
                                                parentFragmentManager
                                            )
                                        }
                                        "207" -> {
                                            // Only a non-empty photos list from the error is
                                            // broadcast, so listeners never receive an empty
                                            // DeletePhotos here.
                                            if (it.photos != null && it.photos.isNotEmpty()) {
                                                EventBus.getDefault().post(DeletePhotos(it.photos))
                                            }
                                            dismiss()
                                            MessageDialog.showDialog(
                                                "部分照片属他人拍摄，您无法删除",
                                                parentFragmentManager
                                            )
                                        }
                                        else -> {
                                            toast(it.message)
                                        }
                                    }
                                } else
                                    toast(it.message)
                            })
                    }
                    else -> {
                    }
                }
            }
        view!!.findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .setOnClickListener {
                dismiss()
            }
    }

    /**
     * The event is delivered on the main thread, the same thread where the click handler reads
     * uploadState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadImageStatusEvent(uploadImageStatusEvent: UploadImageStatusEvent) {
        // Beans are matched by id, and only uploadState is copied. For example, an event for id 7
        // with SUCCESS, while the held bean id 7 is WAIT, makes the next confirm take the server
        // path.
        if (uploadImageStatusEvent.fileUUidBean != null && fileUUidBean != null) {
            if (fileUUidBean!!.id == uploadImageStatusEvent.fileUUidBean!!.id) {
                fileUUidBean!!.uploadState = uploadImageStatusEvent.fileUUidBean!!.uploadState
            }
        }
    }
}
