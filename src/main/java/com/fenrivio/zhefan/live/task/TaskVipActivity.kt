/*
 * Lets the user set the after-sales WeChat and phone contacts for a task and shows the fee charged
 * for this tool. onCreate fills the two fields from the AfterService passed in the intent or, if
 * there is none, from the application's user info. The confirm button writes the edited text back
 * into that object, posts it in a TaskVipEvent on the default EventBus and closes the screen. The
 * back button closes without posting anything.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.request.AfterService
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskVipEvent
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

class TaskVipActivity : BaseActivity() {
    /**
     * Stays null when the caller passed no AfterService; the confirm handler then creates one.
     */
    private var afterService: AfterService? = null
    companion object{
        fun start(context: Context,afterService: AfterService?){
            val intent = Intent(context,TaskVipActivity::class.java)
            intent.putExtra("afterService",afterService)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_vip)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<AppCompatImageView>(R.id.create_task_top_vip_back).setOnClickListener {
            finish()
        }
        // The cast to a nullable type gives null when the extra is missing instead of throwing.
        afterService=intent.getSerializableExtra("afterService") as AfterService?
        if(afterService!=null){
            findViewById<AppCompatEditText>(R.id.create_task_vip_wenxin).setText(afterService!!.wechat)
            findViewById<AppCompatEditText>(R.id.create_task_vip_phone).setText(afterService!!.mobile)
        }
        else {
            // Phone prefill tries after_sales_service_mobile first and falls back to the account
            // mobile. WeChat only uses after_sales_service_wechat and is left as the layout's
            // default otherwise.
            if(ZheFanApplication.getInstance().userInfo!=null) {
                if (!TextUtils.isEmpty(ZheFanApplication.getInstance().userInfo.after_sales_service_mobile)) {
                    findViewById<AppCompatEditText>(R.id.create_task_vip_phone).setText(ZheFanApplication.getInstance().userInfo.after_sales_service_mobile)
                } else {
                    if(!TextUtils.isEmpty(ZheFanApplication.getInstance().userInfo.mobile)){
                        findViewById<AppCompatEditText>(R.id.create_task_vip_phone).setText(ZheFanApplication.getInstance().userInfo.mobile)
                    }
                }
                if (!TextUtils.isEmpty(ZheFanApplication.getInstance().userInfo.after_sales_service_wechat)) {
                    findViewById<AppCompatEditText>(R.id.create_task_vip_wenxin).setText(ZheFanApplication.getInstance().userInfo.after_sales_service_wechat)
                }
            }
            else{
                // Without user info both fields are cleared explicitly rather than keeping any
                // layout text.
                findViewById<AppCompatEditText>(R.id.create_task_vip_wenxin).setText("")
                findViewById<AppCompatEditText>(R.id.create_task_vip_phone).setText("")
            }
        }
        val fee = TaskModel.fee
        // Zero and negative fees both show the free-use text. Otherwise the value is in hundredths
        // of a percent, so 250 shows as "2.5%".
        if (fee.after_sales_service <= 0) {
            findViewById<AppCompatTextView>(R.id.create_task_top_vip_tip).setText("无偿使用")
        } else {
            findViewById<AppCompatTextView>(R.id.create_task_top_vip_tip).setText("开启该工具后，平台将从销售额中收取" + fee.after_sales_service / 100.0 + "%服务费")
        }
        findViewById<AppCompatTextView>(R.id.create_task_vip_sure).setOnClickListener {
            // Ensures the posted event never carries null, even when the screen was opened without
            // an AfterService.
            if(afterService==null){
                afterService=AfterService()
            }
            // Empty fields are stored as empty strings, not null.
            afterService!!.wechat=findViewById<AppCompatEditText>(R.id.create_task_vip_wenxin).text.toString()
            afterService!!.mobile=findViewById<AppCompatEditText>(R.id.create_task_vip_phone).text.toString()
            // The result goes out through the default EventBus rather than an activity result, so
            // the receiver must be subscribed before this fires.
            EventBus.getDefault().post(TaskVipEvent(afterService))
            finish()
        }
    }
}
