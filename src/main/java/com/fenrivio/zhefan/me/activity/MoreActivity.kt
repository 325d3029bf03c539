/*
 * Builds a settings screen whose rows open dialogs, web pages and other screens, check for an app
 * update and show the current cache size. onCreate wires every click listener and registers the
 * activity with the default EventBus, and onDestroy unregisters it. While registered, a
 * Finish401Event posted from anywhere closes the screen on the main thread. onResume re-reads the
 * cache size on each return to the foreground. checkUpdate shows a loading dialog, sends the
 * installed version name to ApiModel, then shows either AppUpdateDialog or a toast.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.select.dialog.AppUpdateDialog
import com.fenrivio.zhefan.select.dialog.CleanCacheDialog
import com.fenrivio.zhefan.utils.CacheUtil
import com.fenrivio.zhefan.utils.PackageUtils
import kotlinx.android.synthetic.main.activity_more_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class MoreActivity : BaseActivity() {


    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, MoreActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_more_setting)

        iv_more_top_go_back.setOnClickListener {
            finish()
        }

        cl_more_about.setOnClickListener {
            // A DemandDialog still held under its tag means one is already showing, so a quick
            // double tap adds only one dialog.
            if(supportFragmentManager.findFragmentByTag(DemandDialog.getTAG()) != null) return@setOnClickListener
            DemandDialog.newInstance().show(supportFragmentManager,DemandDialog.getTAG())
        }

        cl_more_clean_cache.setOnClickListener {
            // This listener has no tag check, so repeated taps can stack more than one
            // CleanCacheDialog.
            CleanCacheDialog.newInstance().show(supportFragmentManager,"cleanCache")
        }

        cl_more_user_protocol.setOnClickListener {
            WebViewActivity.start(this, "用户协议", "https://app.example/common/agreement.html")
        }

        cl_more_check.setOnClickListener {
            checkUpdate()
        }

        cl_more_user_privacy.setOnClickListener {
            WebViewActivity.start(this, "隐私协议", "https://app.example/common/privacy.html")
        }

        cl_stop.setOnClickListener {
            AccStopActivity.start(this)
        }


        // event bus
        if(!EventBus.getDefault().isRegistered(this)){
            // The isRegistered guard matters because EventBus throws if the same subscriber
            // registers twice.
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops the default EventBus from holding a reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, so finish()
     * is called safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    fun checkUpdate(){
        // The loading dialog is dismissed in both callbacks below, so it never stays on screen
        // after success or failure.
        this.showLoadingDialog()
        ApiModel.getInstance().version(PackageUtils.getVersionName(this))
            .compose(bindToLifecycle())
            .subscribe({
                this.dismissLoadingDialog()
                // has_update alone picks the branch: true shows the update dialog with the whole
                // response, and false shows a toast.
                if(it.has_update){
                    AppUpdateDialog.newInstance(it).show(supportFragmentManager,"AppUpdateDialog")
                }else{
                    this.toast("已是最新版本")
                }
            },{
                this.dismissLoadingDialog()
                this.toast(it.message)
            })
    }


    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the label is filled on first display and
        // refreshed whenever another screen returns here.
        setCacheSize()
    }

    fun setCacheSize(){
        tv_more_clean_cache.text = CacheUtil.getTotalCacheSize(this)
    }
}
