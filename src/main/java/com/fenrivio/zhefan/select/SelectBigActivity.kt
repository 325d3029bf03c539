/*
 * Full-screen preview of one picked image (a FileUUidBean), opened through startToUpload with the
 * bean in the "date" extra. It offers retry and delete actions that depend on the image's upload
 * state. onCreate sets the layout, then initView wires the back and retry buttons, then initData
 * reads the bean, loads the file with Glide and closes the screen if the bean or file is missing.
 * Upload progress comes in over EventBus: retry posts RetryUploadEvent, UploadImageStatusEvent
 * keeps the retry button in step, and Finish401Event closes the page. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.fenrivio.zhefan.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.select.dialog.DeleteImageForUploadDialog
import com.fenrivio.zhefan.select.event.RetryUploadEvent
import com.fenrivio.zhefan.select.event.UploadImageStatusEvent
import com.fenrivio.zhefan.service.FileUUidBean
import com.fenrivio.zhefan.service.UploadState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectBigActivity : BaseActivity() {
    /**
     * Stays null until initData finds a FileUUidBean extra. Retry clicks and status events change
     * its uploadState in place.
     */
    var fileUuidBean: FileUUidBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_select)
        // initView can run before initData because its listeners read fileUuidBean only when
        // clicked, not when they are installed.
        initView()
        initData()
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun initData() {
        if (intent.getSerializableExtra("date") != null) {
            val serializableExtra = intent.getSerializableExtra("date")
            // An extra of any other type is ignored, leaving fileUuidBean null so the else branch
            // below closes the screen.
            if (serializableExtra is FileUUidBean) {
                fileUuidBean = serializableExtra
            }
        }
        // The bean and its file on disk must both exist. A bean whose file has been deleted shows
        // a toast and finishes instead.
        if (fileUuidBean != null && fileUuidBean!!.file.exists()) {
            Glide.with(this).load(fileUuidBean!!.file)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(findViewById<PhotoView>(R.id.pv_select_big))
            // The retry button appears only in the ERROR state. WAIT or any other state hides it.
            if (fileUuidBean!!.uploadState == UploadState.ERROR) {
                findViewById<TextView>(R.id.iv_select_big_retry).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.iv_select_big_retry).visibility = View.GONE
            }
            findViewById<AppCompatImageView>(R.id.iv_select_big_delete).setOnClickListener {
                // Checked again at click time, because the property is a public var and may no
                // longer hold a bean.
                if (fileUuidBean == null) {
                    toast("数据异常，请重新选择")
                    return@setOnClickListener
                }
                DeleteImageForUploadDialog.newInstance(fileUuidBean!!)
                    .show(supportFragmentManager, "deleteImageForUpload")
            }
        } else {
            toast("数据异常，请重新选择")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_select_big_go_back).setOnClickListener {
            finish()
        }
        // The retry posts the same bean, then marks it WAIT locally and hides the button. The
        // button comes back only when a later status event reports ERROR again.
        findViewById<TextView>(R.id.iv_select_big_retry).setOnClickListener {
            if (fileUuidBean != null) {
                EventBus.getDefault().post(RetryUploadEvent(fileUuidBean))
                fileUuidBean!!.uploadState = UploadState.WAIT
                findViewById<TextView>(R.id.iv_select_big_retry).visibility = View.GONE
            }
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. Events with no bean, or for a
     * different id, are ignored: while id 7 is shown, an event for id 9 changes nothing. Only the
     * uploadState is copied from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadImageStatusEvent(uploadImageStatusEvent: UploadImageStatusEvent) {
        //更新数据源
        if (uploadImageStatusEvent.fileUUidBean == null) {
            return
        }
        if (fileUuidBean == null || fileUuidBean!!.id != uploadImageStatusEvent.fileUUidBean!!.id) {
            return
        }
        fileUuidBean!!.uploadState = uploadImageStatusEvent.fileUUidBean!!.uploadState
        if (fileUuidBean!!.uploadState == UploadState.ERROR) {
            findViewById<TextView>(R.id.iv_select_big_retry).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.iv_select_big_retry).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    companion object {
        /**
         * A null bean is allowed here, but initData then shows a toast and finishes. The extra is
         * serialized, so the activity works on its own copy, and changes it makes to uploadState
         * do not reach the caller's instance.
         */
        fun startToUpload(context: Activity, fileUuidBean: FileUUidBean?) {
            val intent = Intent(context, SelectBigActivity::class.java)
            intent.putExtra("date", fileUuidBean)
            context.startActivity(intent)
        }
    }
}
