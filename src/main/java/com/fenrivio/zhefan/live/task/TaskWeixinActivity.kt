/*
 * A switch for the WeChat public-account notification tool, which also shows the fee charged for
 * it. The starting state and whether it may be closed come from the intent. Closing toggles
 * directly and posts a TaskWeixinEvent. Opening only shows WeixinBtnDialog, and the switch
 * actually turns on through setOpen, which redraws it and posts the event.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.MessageDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WeixinBtnDialog
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskWeixinEvent
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

class TaskWeixinActivity : BaseActivity() {
    private var isOpen=false //是否打开公众号
    /**
     * Once this is false and the switch is open, the click handler refuses to close it.
     */
    private var isCanClose=true
    companion object{
        /**
         * This overload sends no isCanClose extra, so onCreate reads it as true.
         */
        fun start(context: Context,isOpen:Boolean){
            val intent = Intent(context, TaskWeixinActivity::class.java)
            intent.putExtra("isOpen",isOpen)
            context.startActivity(intent)
        }
        fun start(context: Context,isOpen:Boolean,isCanClose:Boolean){
            val intent = Intent(context, TaskWeixinActivity::class.java)
            intent.putExtra("isOpen",isOpen)
            intent.putExtra("isCanClose",isCanClose)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_wenxin)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<AppCompatImageView>(R.id.create_task_top_weixin_back).setOnClickListener {
            finish()
        }
        // With no extra the screen starts open.
        isOpen=intent.getBooleanExtra("isOpen",true)
        isCanClose=intent.getBooleanExtra("isCanClose",true)
        initBtn()
        val fee=TaskModel.fee
        if(fee.mp_notification<=0){
            findViewById<AppCompatTextView>(R.id.create_task_weixin_tip).setText("无偿使用")
        }
        else {
            findViewById<AppCompatTextView>(R.id.create_task_weixin_tip).setText("开启该工具后，平台将从销售额中收取" + fee.mp_notification / 100.0 + "%服务费")
        }
        findViewById<AppCompatImageView>(R.id.create_task_weixin_btn).setOnClickListener {
            // When open and not closable, only a message is shown and the state stays unchanged.
            if(!isCanClose&&isOpen){
                MessageDialog.showDialog("此功能已打开，不能关闭",supportFragmentManager)
                return@setOnClickListener
            }
            if(!isOpen){
                WeixinBtnDialog.showDialog(supportFragmentManager)
            }
            else {
                // This branch only runs while open, so it always switches off.
                isOpen = !isOpen
                initBtn()
                EventBus.getDefault().post(TaskWeixinEvent(isOpen))
            }
        }
    }

    /**
     * The only path here that turns the switch on. isCanClose is not changed.
     */
    fun setOpen(){
        isOpen=true
        initBtn()
        EventBus.getDefault().post(TaskWeixinEvent(isOpen))
    }
    private fun initBtn(){
        if(!isOpen){
            findViewById<AppCompatImageView>(R.id.create_task_weixin_btn).setImageResource(R.mipmap.icon_close)
        }
        else{
            findViewById<AppCompatImageView>(R.id.create_task_weixin_btn).setImageResource(R.mipmap.icon_open)
        }
    }
}
