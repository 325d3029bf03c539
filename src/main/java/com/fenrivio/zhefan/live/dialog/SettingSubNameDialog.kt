/*
 * Shows a dialog that edits the remark name of an item identified by a uuid and saves it on the
 * server. newInstance packs the current name and the uuid into the arguments, initData reads them
 * back, prefills the field and closes the dialog if no uuid came in, and the confirm click sends
 * the typed text through ApiModel. A successful save posts an UpdateSubQrEvent with the uuid and
 * the new text, then closes the dialog; a failed save shows the error message and leaves the
 * dialog open.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ServiceResultNoData
import com.fenrivio.zhefan.live.bean.UpdateSubQrEvent

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

class SettingSubNameDialog : BaseDialogFragment() {

    /**
     * Both fields come from the arguments in initData and stay null when the arguments are missing
     * or empty.
     */
    var name: String? = null
    var uuid: String? = null
    /**
     * Holds the handle from onSubscribe for the request in flight; each confirm click replaces it.
     */
    var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_name, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener only reads uuid when the button is clicked, so it can be wired before
        // initData fills the fields.
        initListener()
        initData()
    }

    private fun initData() {
        arguments?.let {
            if (!it.isEmpty) {
                name = it.getString("values")
                uuid = it.getString("uuid")
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_name_next).text = "确认"

        // A null or empty uuid closes the dialog at once. The return skips the prefill, and
        // because the dialog is gone, the uuid!! in the click handler is only reached with a
        // value.
        if (TextUtils.isEmpty(uuid)) {
            ToastUtils.s(activity, "数据异常，请重新尝试")
            dismissAllowingStateLoss()
            return
        }

        if (!name.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).setText(name)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_name_title).text = "备注名称"

        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).hint = "请输入备注名称"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name_next).setOnClickListener {
            // Empty input never reaches the server; it only shows the toast in the else branch.
            if (!requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                    .isNullOrEmpty()
            ) {
                showLoadingDialog()
                // The text is read once here and reused in the event, so listeners get exactly the
                // name that was sent.
                val msg = requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText().toString()
                // The request runs on the io scheduler and its callbacks arrive on the main
                // thread, which lets them touch the dialog and show toasts.
                ApiModel.getInstance()
                    .updateSubQrTitle(uuid!!, msg)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : SingleObserver<Response<ServiceResultNoData>> {
                        override fun onSubscribe(d: Disposable) {
                            disposable = d
                        }

                        // The mapper turns error statuses into onError calls.
                        // Listeners get the uuid and the new name through EventBus.
                        override fun onSuccess(supportRespResponse: Response<ServiceResultNoData>) {
                            dismissLoadingDialog()
                            EventBus.getDefault().post(
                                UpdateSubQrEvent(
                                    uuid,
                                    msg
                                )
                            )
                            dismissAllowingStateLoss()
                        }

                        // The loading dialog is closed but this dialog stays open, so the user can
                        // fix the text and tap confirm again.
                        override fun onError(e: Throwable) {
                            dismissLoadingDialog()
                            ToastUtils.s(activity, e.message)
                        }
                    })
            } else {
                ToastUtils.s(activity, "请输入备注名称")
            }
        }
    }

    companion object {
        /**
         * The keys "values" and "uuid" must match the ones initData reads.
         */
        fun newInstance(string: String, uuid: String): SettingSubNameDialog {
            val args = Bundle()
            args.putString("values", string)
            args.putString("uuid", uuid)
            val fragment = SettingSubNameDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
