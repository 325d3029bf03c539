/*
 * Shows a QR code screen for a TaskDetailBean passed in the "data" extra, filling the image,
 * location, code number and share title from its event. The save and share buttons render the
 * cl_qr_big layout into a bitmap and write it to a JPEG. Save then toasts the file path, and share
 * passes the path to WxShareUtils. The edit icon opens SettingQrTitleDialog, and setQrTitle
 * updates the title and can send it to the server through eventQrcode. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so a Finish401Event closes it.
 */
package com.fenrivio.zhefan.live.qr

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.dialog.SettingQrTitleDialog
import com.fenrivio.zhefan.select.dialog.QrTipDialog
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import com.fenrivio.zhefan.utils.WxShareUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QRLiveActivity : BaseActivity() {
    /**
     * Stays null when the extra is missing or of another type, and every step that needs the bean
     * is then skipped.
     */
    var taskDetailBean: TaskDetailBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_live)
        intent?.apply {
            getSerializableExtra("data")?.apply {
                if (this is TaskDetailBean) {
                    taskDetailBean = this
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_qr_big_go_back).setOnClickListener {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.iv_edt).setOnClickListener {
            findViewById<TextView>(R.id.tv_share_title).let {
                // The dialog starts with the title on screen, and an empty title falls back to the
                // event title.
                var value = it.text.toString()
                if (value.isEmpty()) {
                    taskDetailBean?.apply {
                        value = event.title
                    }
                }
                SettingQrTitleDialog.newInstance(
                        value
                ).show(supportFragmentManager, "settingQrTitleDialog")
            }
        }
        taskDetailBean?.apply {
            // ic_loading is shown both while the image loads and when the load fails.
            Glide.with(this@QRLiveActivity)
                    .load(event.qr_code_image_url)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(findViewById<AppCompatImageView>(R.id.iv_qr_image))
            findViewById<TextView>(R.id.tv_event_title).let {
                // Fixed caption text, not taken from the event.
                it.text = "扫码可查看和购买照片"
            }
            findViewById<TextView>(R.id.tv_event_location).let {
                it.text = event.location
            }
            findViewById<TextView>(R.id.tv_event_qr_num).let {
                it.text = "二维码编号：${event.qr_code_name}"
            }
            // A non-empty QR description becomes the share title whether or not it contains line
            // breaks. Otherwise the event title is used.
            if (!TextUtils.isEmpty(this.event.qr_code_description)) {
                if (this.event.qr_code_description.contains("\n")) {
                    findViewById<TextView>(R.id.tv_share_title).text = event.qr_code_description
                } else {
                    findViewById<TextView>(R.id.tv_share_title).text = event.qr_code_description
                }
            } else {
                findViewById<TextView>(R.id.tv_share_title).text = event.title
            }
        }
        findViewById<TextView>(R.id.tv_save_qr).setOnClickListener {
            // The whole cl_qr_big layout is captured, so the image contains the title and texts as
            // they are shown. A null bitmap does nothing and shows no toast.
            var bitmap: Bitmap? = BitmapUtils.viewConversionBitmap(findViewById<ConstraintLayout>(R.id.cl_qr_big))
            if (bitmap != null) {
                // The millisecond timestamp gives each saved file its own name.
                BitmapToFileUtils.saveFileForResult(this, bitmap, "${System.currentTimeMillis()}.jpeg")
                        .subscribe({
                            toast("二维码已保存在：" + it)
                        }) {
                            toast("保存失败")
                        }
            }
        }
        findViewById<TextView>(R.id.tv_share_qr).setOnClickListener {
            var bitmap: Bitmap? = BitmapUtils.viewConversionBitmap(findViewById<ConstraintLayout>(R.id.cl_qr_big))
            if (bitmap != null) {
                BitmapToFileUtils.saveFileForResult(this, bitmap, "${System.currentTimeMillis()}.jpeg")
                        .subscribe({
                            // The emitted value is the saved file's path, and it is shared as an
                            // image.
                            WxShareUtils.imageShare(this, it, 0)
                        }) {
                            toast("分享失败")
                        }
            }
        }
        findViewById<ImageView>(R.id.iv_tip).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_tip).visibility = View.GONE
        }
        // The tip dialog appears while the stored qrTipNum is below 2. This activity only reads
        // that counter.
        if (SharedPreferenceUtils.getInt("qrTipNum", 0) < 2) {
            QrTipDialog.newInstance().show(supportFragmentManager, "qrTip")
        }
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    companion object {
        /**
         * With a null bean the activity starts with no extra and shows no event data.
         */
        fun start(context: Context, taskDetailBean: TaskDetailBean?) {
            Intent(context, QRLiveActivity::class.java).apply {
                taskDetailBean?.apply {
                    putExtra("data", taskDetailBean)
                }
                context.startActivity(this)
            }
        }
    }


    /**
     * The title text is always updated, but the server is called only when isRefresh is true and a
     * bean is present.
     */
    fun setQrTitle(title: String, isRefresh: Boolean) {
        val sb = StringBuilder()
        sb.append(title)
        findViewById<TextView>(R.id.tv_share_title).let {
            it.text = sb.toString()
        }
        if (isRefresh&&this.taskDetailBean != null) {
            showLoadingDialog()
            // The request sends the event uuid with the new title. The error toast shows the
            // throwable's message, which may be null.
            ApiModel.instance.eventQrcode(this.taskDetailBean!!.event.uuid, sb.toString()).compose(bindToLifecycle()).subscribe({
                dismissLoadingDialog()
                toast("修改成功")
            }) {
                dismissLoadingDialog()
                toast(it.message)
            }
        }

    }


}
