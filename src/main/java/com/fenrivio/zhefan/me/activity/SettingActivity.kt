/*
 * Serves as the account hub. It shows the avatar, nickname and contact information from the
 * application's in-memory userInfo, two badge counts fetched from the server, and rows that open
 * the other account screens. onResume re-runs initData and getUnReadNum, so the profile and badges
 * update each time another screen returns here. initData makes no network call; it only reads the
 * cached userInfo. The logout row repeats SafeSettingActivity's steps. The EventBus registration
 * made in initListener lets Finish401Event close the screen until onDestroy unregisters it.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.good.GoodPhotographerActivity
import com.fenrivio.zhefan.login.RegisterActivity
import com.fenrivio.zhefan.service.UploadImageService
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_setting)
        initListener()

    }

    private fun initData(){
        // When userInfo is null, as after logout, the views keep whatever they already show.
        ZheFanApplication.getInstance().userInfo?.let {
            // A null or empty avatar_url skips Glide and sets the default avatar directly;
            // otherwise the same default stands in while loading and on a failed load.
            if(!TextUtils.isEmpty(it.avatar_url)){
                Glide.with(this)
                    .load(it.avatar_url)
                    .placeholder(R.mipmap.icon_default_avatar)
                    .error(R.mipmap.icon_default_avatar)
                    .into(iv_avatar)
            }else{
                iv_avatar.setImageResource(R.mipmap.icon_default_avatar)
            }

            tv_name.text = it.nickname
            tv_phone.text = it.contact_information
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
        getUnReadNum()
    }

    private fun getUnReadNum(){
        // The two counts are fetched separately, so one failing does not affect the other badge.
        ApiModel.getInstance().getMessageCount()
            .compose(bindToLifecycle())
            .subscribe({
                bv_num.setNumText(it.total)
            },{
                // A failed request sets the badge to 0 instead of keeping the previous count.
                bv_num.setNumText(0)
            })

        ApiModel.getInstance().getHighLightCount()
            .compose(bindToLifecycle())
            .subscribe({
                bv_num2.setNumText(it.count)
            },{
                bv_num2.setNumText(0)
            })
    }

    private fun initListener() {

        cl_demand.setOnClickListener {
            DemandActivity.start(this)
        }

        cl_good.setOnClickListener {
            GoodPhotographerActivity.start(this)
        }

        cl_message.setOnClickListener {
            MessageActivity.start(this)
        }

        cl_me_user.setOnClickListener {
            MeActivity.start(this)
        }

        cl_wallet.setOnClickListener {
            WalletActivity.start(this)
        }

        cl_update.setOnClickListener {
            UpdateSettingActivity.start(this)
        }

        cl_safe.setOnClickListener {
            SafeSettingActivity.start(this)
        }

        cl_more.setOnClickListener {
            MoreActivity.start(this)
        }

        iv_setting_go_back.setOnClickListener {
            finish()
        }

        cl_unlogin.setOnClickListener {
            // Logout clears the token and cached userInfo before stopping the upload service and
            // opening RegisterActivity; this activity is not finished here.
            ZheFanApplication.getInstance().token = ""
            ZheFanApplication.getInstance().userInfo = null
            UploadImageService.stop(this)
            RegisterActivity.start(this)
        }

        cl_must.setOnClickListener {
            WebViewActivity.start(this, "摄影师常见问题解答", "https://app.example/common/photographer-faq.html")
        }

        // Registration happens inside initListener, which onCreate calls once; the guard still
        // stops a second register call from throwing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Any Finish401Event closes this hub along with the other settings screens that subscribe to
     * the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }
}
