package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.UpDateBean
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.utils.DownloadAppUtil

import java.io.File

class AppUpdateDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(upDateBean: UpDateBean): AppUpdateDialog {
            val dialog = AppUpdateDialog()
            val bundle = Bundle()
            bundle.putSerializable("values", upDateBean)
            dialog.arguments = bundle
            return dialog
        }
    }

    var updateDialog: UpDateBean? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener { dialog, keyCode, event -> if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回键
            true
        } else {
            false
        } }

        return inflater.inflate(R.layout.fragment_updata, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        if (this.arguments != null) {
            if (!this.arguments!!.isEmpty) {
                updateDialog = this.arguments!!.getSerializable("values") as UpDateBean?
            }

        }
        if (updateDialog == null) {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = updateDialog!!.description

        if (updateDialog!!.force){
            requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yes).setBackgroundResource(R.drawable.shape_update_bottom)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_yes).setBackgroundResource(R.drawable.shape_update_bottom_end)
        }
    }

    private fun initListener() {

        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_yes).setOnClickListener {
            if (!TextUtils.isEmpty(updateDialog!!.download_url)) {
                showLoadingDialog()

                DownloadAppUtil.get().download(updateDialog!!.download_url, "download", object : DownloadAppUtil.OnDownloadListener {

                    override fun onDownloadSuccess(file: File) {
                        dismissLoadingDialog()
                        DownloadAppUtil.get().installApp(activity, file)
                    }

                    override fun onDownloading(progress: Int) {

                    }

                    override fun onDownloadFailed() {
                        dismissLoadingDialog()
                        toast("下载失败，请重新下载")
                    }
                })
            } else {
                if (!TextUtils.isEmpty(updateDialog!!.url)){
                    val uri = Uri.parse(updateDialog!!.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    dismiss()
                }
            }
        }
    }

    private fun installApp(file: File?) {
        try {
            if (file != null && activity != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 大于等于7.0使用
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val contentUri = FileProvider.getUriForFile(activity!!, activity!!.packageName + ".fileprovider", file)
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                }

                activity!!.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
