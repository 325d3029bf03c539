/*
 * Shows a QR code screen for a TaskDetailBean passed in the intent extra "data". It loads the QR
 * image and fills in the event title, location, code number and share title. setQrTitle breaks a
 * title after its fifth character for display, and when asked to refresh it also sends the title
 * through ApiModel.eventQrcode. The save and share buttons both render the cl_qr_big layout to a
 * bitmap and write it as a timestamped JPEG. They then either toast the path or pass it to
 * WxShareUtils. The activity registers on EventBus in onCreate and unregisters in onDestroy, so a
 * Finish401Event closes it.
 */
package com.fenrivio.zhefan.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QRLiveActivity : BaseActivity() {
    var taskDetailBean: TaskDetailBean? = null

    /**
     * The title is split by UTF-16 characters, with a newline after the fifth, so "ABCDEFGH"
     * becomes "ABCDE\nFGH". A title of five or fewer characters is left unchanged.
     */
    fun setQrTitle(title: String, isRefresh: Boolean) {
        val stringBuilder = StringBuilder()
        if (title.length > 5) {
            val temp = title.substring(0, 5)
            stringBuilder.append(temp)
            stringBuilder.append("\n")

            val temp2 = title.substring(5, title.length)
            stringBuilder.append(temp2)
        } else {
            stringBuilder.append(title)
        }

        val tvShareTitle = findViewById<TextView>(R.id.tv_share_title)
        tvShareTitle.text = stringBuilder.toString()
        // The server receives the same line-broken string that is displayed. With isRefresh false,
        // or before a bean is loaded, only the view changes.
        if (isRefresh && taskDetailBean != null) {
            //调用接口
            showLoadingDialog()
            ApiModel.getInstance()
                .eventQrcode(taskDetailBean!!.event.uuid, stringBuilder.toString())
                .compose(bindToLifecycle())
                .subscribe({
                    // The loading dialog is dismissed on both the success path and the error path,
                    // so it never stays on screen after the call ends.
                    dismissLoadingDialog()
                    toast("修改成功")
                }) {
                    dismissLoadingDialog()
                    toast(it.message)
                }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_live)
        val intent: Intent? = intent
        if (intent != null) {
            // If the extra is missing or is not a TaskDetailBean, taskDetailBean stays null. The
            // details block below and any remote title update are then skipped.
            val serializable = intent.getSerializableExtra("data")
            if (serializable != null && serializable is TaskDetailBean) {
                taskDetailBean = serializable
            }
        }

        //返回
        val ivReturn: AppCompatImageView = findViewById(R.id.iv_qr_big_go_back)
        ivReturn.setOnClickListener {
            finish()
        }

        //编辑
        val ivEdt: AppCompatImageView = findViewById(R.id.iv_edt)
        ivEdt.setOnClickListener {
            SettingQrTitleDialog.newInstance(null).show(supportFragmentManager, "settingQrTitleDialog")
        }

        taskDetailBean?.let {
            //二维码图片
            val ivQrImage = findViewById<AppCompatImageView>(R.id.iv_qr_image)
            Glide.with(this@QRLiveActivity)
                .load(it.event.qr_code_image_url)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(ivQrImage)
            //活动主题
            val tvEventTitle = findViewById<TextView>(R.id.tv_event_title)
            tvEventTitle.text = it.event.title

            val tvEventLocation = findViewById<TextView>(R.id.tv_event_location)
            tvEventLocation.text = it.event.location

            val tvEventQrNum = findViewById<TextView>(R.id.tv_event_qr_num)
            tvEventQrNum.text = "二维码编号：" + it.event.qr_code_name
            //分享标题
            if (!TextUtils.isEmpty(it.event.qr_code_description)) {
                if (it.event.qr_code_description.contains("\n")) {
                    val tvShareTitle = findViewById<TextView>(R.id.tv_share_title)
                    tvShareTitle.text = it.event.qr_code_description
                } else {
                    setQrTitle(it.event.qr_code_description, false)
                }
            }
        }

        val tvSaveQr: TextView = findViewById(R.id.tv_save_qr)
        tvSaveQr.setOnClickListener {
            //保存二维码
            val clQr: ConstraintLayout = findViewById(R.id.cl_qr_big)
            val bitmap = BitmapUtils.viewConversionBitmap(clQr)
            // A null bitmap makes the click do nothing, and no toast is shown.
            if (bitmap != null) {
                val saveFileForResult = BitmapToFileUtils.saveFileForResult(this@QRLiveActivity,
                    bitmap,
                    "${System.currentTimeMillis()}.jpeg")
                saveFileForResult.subscribe({
                    // The value emitted on success is shown to the user as the saved location.
                    toast("二维码已保存在：$it")
                }) {
                    toast("保存失败")
                }
            }
        }

        val tvShareQr: TextView = findViewById(R.id.tv_share_qr)
        tvShareQr.setOnClickListener {
            //分享
            //保存二维码
            val clQr: ConstraintLayout = findViewById(R.id.cl_qr_big)
            val bitmap = BitmapUtils.viewConversionBitmap(clQr)
            if (bitmap != null) {
                val saveFileForResult = BitmapToFileUtils.saveFileForResult(this@QRLiveActivity,
                    bitmap,
                    "${System.currentTimeMillis()}.jpeg")
                saveFileForResult.subscribe({
                    // The emitted file value is handed to WxShareUtils.imageShare along with the
                    // argument 0.
                    WxShareUtils.imageShare(this@QRLiveActivity, it, 0)
                }) {
                    toast("分享失败")
                }
            }
        }

        // The tip dialog appears while the stored "qrTipNum" is below 2. This activity only reads
        // that count and never changes it.
        if (SharedPreferenceUtils.getInt("qrTipNum", 0) < 2) {
            QrTipDialog.newInstance().show(supportFragmentManager, "qrTip")
        }

        // The isRegistered check prevents EventBus from rejecting a second registration of the
        // same subscriber.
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

    companion object {
        /**
         * When the bean is null, no "data" extra is added, and the activity opens with empty
         * details.
         */
        fun start(context: Context, taskDetailBean: TaskDetailBean?) {
            val intent = Intent(context, QRLiveActivity::class.java)
            if (taskDetailBean != null) {
                intent.putExtra("data", taskDetailBean as Serializable)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(event: Finish401Event?) {
        finish()
    }
}
