/*
 * Shows a confirmation dialog that warns about cutting off earlier photos from the current moment
 * and, when confirmed, calls ApiModel.periodEvent with the uuid passed to newInstance. newInstance
 * stores the uuid in the arguments under "values", initData copies it into the uuid field, and the
 * confirm listener reads that field when tapped. A loading dialog covers the request. Success
 * shows the server message and closes; failure shows the error and stays open.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ServiceResultNoData
import com.fenrivio.zhefan.base.BaseDialogFragment

class PerioTimeDialog : BaseDialogFragment() {
    var uuid: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Reuses the delete-image layout; initData replaces its title and button texts so the same
        // views serve this confirmation.
        return inflater.inflate(R.layout.fragment_detele_image, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before initData sets uuid, which works because the confirm
        // handler reads uuid only when clicked.
        initListener()
        initData()
    }

    private fun initData() {
        val arguments = arguments
        if (arguments != null && !arguments.isEmpty) {
            uuid = arguments.getString("values")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title1).text = "慎用此功能："
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title1).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title).text =
            "点击下方“确定使用”按钮后，后续扫码的消费者，将只能看到从这一刻开始上传的照片，无法看到此前上传的照片。此前扫码的消费者，也看不到从这一刻开始上传的新照片（除非让他再扫一次二维码），但并不影响他们的查看、购买等功能。"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).text = "确定使用"
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no).text = "取消使用"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            // Catches a null or empty uuid, for example when the dialog was built without
            // newInstance, and closes without sending a request.
            if (TextUtils.isEmpty(uuid)) {
                toast("数据异常，请重新尝试")
                dismiss()
                return@setOnClickListener
            }
            showLoadingDialog()
            ApiModel.instance.periodEvent(uuid!!)
                .subscribe({ data: ServiceResultNoData ->
                    dismissLoadingDialog()
                    toast(data.message)
                    dismiss()
                }) { e: Throwable ->
                    dismissLoadingDialog()
                    // Without a dismiss here, the dialog stays open so the user can tap confirm
                    // again.
                    toast(e.message)
                }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no)
            .setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(uuid: String): PerioTimeDialog {
            val fragment = PerioTimeDialog()
            val args = Bundle()
            args.putSerializable("values", uuid)
            fragment.arguments = args
            return fragment
        }
    }
}
