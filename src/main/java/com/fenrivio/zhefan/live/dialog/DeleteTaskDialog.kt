/*
 * A confirmation dialog that deletes an event through ApiModel. newInstance stores the EventBean
 * under "values". initData reads it and, when the logged-in user owns the event, swaps in an
 * owner-specific warning. Confirming shows a loading dialog and subscribes to deleteEvent. On
 * success the server message is toasted, PictureLiveMainActivity is told to drop the item, and the
 * dialog closes. On failure the error is toasted and the dialog stays open. The subscription is
 * kept in disposable and disposed in onDestroy.
 */
package com.fenrivio.zhefan.live.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.EventBean
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.live.PictureLiveMainActivity
import io.reactivex.disposables.Disposable

class DeleteTaskDialog : BaseDialogFragment() {
    var pictureLiveBean: EventBean? = null
    /**
     * Holds the running deletion request so onDestroy can dispose it. It is replaced each time
     * delete runs.
     */
    var disposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detele_task, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        arguments?.apply {
            if (!isEmpty) {
                pictureLiveBean = getSerializable("values") as EventBean
                // A null bean warns the user to tap again and closes the dialog.
                if (pictureLiveBean == null) {
                    ToastUtils.s(activity as Context?, "数据异常，请重新点击")
                    dismiss()
                }
            }
        }
        // The task owner gets a message explaining what deleting the task means for others
        val userInfo = ZheFanApplication.getInstance().userInfo
        // The title is replaced only when a user is logged in, the event has an owner, and the two
        // uuids match. Otherwise the layout's default title stays.
        if (userInfo != null && pictureLiveBean!!.owner != null && userInfo.uuid == pictureLiveBean!!.owner!!.uuid) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_delete_task_title).text =
                "删除任务后，其他成员也无法看到任务；已经扫码的消费者依然可以阅读并购买未过期的照片，也不影响您和其他成员的收款。\n" +
                        "\n" +
                        "确定删除么？"
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_task_yes)
            .setOnClickListener {
                delete()
            }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_task_no)
            .setOnClickListener {
                dismiss()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps the success and error callbacks from running after the dialog is
        // destroyed.
        disposable?.dispose()
    }

    private fun delete() {
        // The same null guard as in initData, so no request is sent without an event.
        if (pictureLiveBean == null) {
            ToastUtils.s(activity as Context?, "数据异常，请重新点击")
            dismiss()
            return
        }
        // Both callbacks below hide this loading dialog again.
        showLoadingDialog()
        val instance = ApiModel.getInstance()
        disposable = instance.deleteEvent(pictureLiveBean!!.uuid)
            .subscribe({ s ->
                ToastUtils.s(activity as Context?, s)
                // Only this host removes the deleted item from its list; under other hosts the
                // dialog just closes.
                if (activity is PictureLiveMainActivity) {
                    (activity as PictureLiveMainActivity).deleteItem(pictureLiveBean)
                }
                dismissLoadingDialog()
                dismiss()
            },
                { throwable ->
                    dismissLoadingDialog()
                    ToastUtils.s(
                        activity as Context?,
                        throwable.message
                    )
                })
    }


    companion object {
        /**
         * The key "values" must match the one initData reads.
         */
        fun newInstance(pictureLiveBean: EventBean): DeleteTaskDialog {
            return DeleteTaskDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("values", pictureLiveBean)
                }
            }
        }
    }
}
