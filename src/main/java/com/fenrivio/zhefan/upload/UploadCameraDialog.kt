/*
 * Reports whether a camera is connected, judged by whether the application's camera field is
 * non-null. The title, the action text and the visibility of the cancel button are set once, when
 * the view is created. The action button checks the field again on each click. If the camera
 * connects or disconnects while the dialog is open, the click behaves differently but the shown
 * text does not change. When connected, the action just dismisses the dialog. When not connected,
 * it opens a help web page and the dialog stays open.
 */
package com.fenrivio.zhefan.upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.base.BaseDialogFragment

class UploadCameraDialog : BaseDialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upload_camera, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the texts are set, since both only need the inflated view.
        initListener()
        if (ZheFanApplication.getInstance().camera != null) {
            val titleView = requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            titleView.text = "相机已连接，现在拍摄便可立即上传"
            val studtView = requireView().findViewById<AppCompatTextView>(R.id.tv_study)
            studtView.text = "确认"

            val cancelView = requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)
            // With a camera connected, only the confirm action is left to close the dialog.
            cancelView.visibility = View.GONE
        } else {
            val titleView = requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            titleView.text = "相机未连接"
            val studtView = requireView().findViewById<AppCompatTextView>(R.id.tv_study)
            studtView.text = "查看教学视频"

            val cancelView = requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)
            cancelView.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        val cancelView = requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)
        cancelView.setOnClickListener {
            // dismissAllowingStateLoss avoids an exception when the click arrives after the host
            // has saved its state.
            dismissAllowingStateLoss()
        }

        val studtView = requireView().findViewById<AppCompatTextView>(R.id.tv_study)
        studtView.setOnClickListener {
            if (ZheFanApplication.getInstance().camera != null) {
                dismissAllowingStateLoss()
            } else {
                // context is null once the fragment is detached, and then the click does nothing.
                context?.let {
                    WebViewActivity.start(it, "帮助", "https://cdn.example/common/connect-camera-to-mobile-phone-video-tutorial.html")
                }
            }
        }
    }

    companion object {
        fun newInstance(): UploadCameraDialog {
            return UploadCameraDialog()
        }
    }
}
