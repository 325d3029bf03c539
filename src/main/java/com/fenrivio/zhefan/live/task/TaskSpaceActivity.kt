/*
 * Lets the user switch a photo-space tool on or off. It starts from the state the caller passes
 * in, reports each change as an EventBus TaskSpaceEvent, and shows the photo limit and fee taken
 * from TaskModel.fee. Tapping while off turns the tool on at once, but tapping while on only opens
 * TaskSpaceDialog. dissOpen is the public path that switches the tool off. Every change to isOpen
 * is followed by initBtn so the icon matches the state.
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
import com.fenrivio.zhefan.TaskSpaceDialog
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskSpaceEvent

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 任务空间
 */
class TaskSpaceActivity : BaseActivity(){

    /**
     * Current toggle state, replaced in onCreate by the intent extra, which defaults to true when
     * absent.
     */
    private var isOpen = false
    private var isCanClose = true

    companion object {

        fun start(context: Context, isOpen: Boolean) {
            val intent = Intent(context, TaskSpaceActivity::class.java)
            intent.putExtra("isOpen", isOpen)
            context.startActivity(intent)
        }

        /**
         * Only this overload sets isCanClose; the other leaves it out, so onCreate falls back to
         * true and closing stays allowed.
         */
        fun start(context: Context, isOpen: Boolean, isCanClose: Boolean) {
            val intent = Intent(context, TaskSpaceActivity::class.java)
            intent.putExtra("isOpen", isOpen)
            intent.putExtra("isCanClose", isCanClose)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_space)
        StatusBarCompat.setStatusBarColor(
            this, ContextCompat.getColor(this,
                R.color.picture_color_black
            )
        )
        findViewById<AppCompatImageView>(R.id.create_task_top_space_back).setOnClickListener {
            finish()
        }
        // Both extras default to true, so an intent without isOpen opens the screen in the on
        // state.
        isOpen = intent.getBooleanExtra("isOpen", true)
        isCanClose = intent.getBooleanExtra("isCanClose", true)
        initBtn()
        var fee = TaskModel.fee
        findViewById<AppCompatTextView>(R.id.create_task_top_space_num_tip).text =
            "不启用此工具，照片上限为${fee.photo_limit.count}张"
        // The stored percentage is divided by 100 for display, so 150 shows as 1.5%; zero or a
        // negative value shows the free-use text instead.
        if (fee.photo_limit.fee_percentage <= 0){
            findViewById<AppCompatTextView>(R.id.create_task_top_space_tip).text = "无偿使用"
        }else{
            findViewById<AppCompatTextView>(R.id.create_task_top_space_tip).text =
                "开启该工具后，平台将从销售额中收取${fee.photo_limit.fee_percentage.toDouble() / 100.toDouble()}%服务费"
        }

        findViewById<AppCompatImageView>(R.id.create_task_space_btn).setOnClickListener {
            // Switching off is refused only when the tool is on and closing is disallowed; a tap
            // while off still turns it on.
            if (!isCanClose && isOpen){
                MessageDialog.showDialog("任务中的照片数量已经超过上限，功能无法关闭",supportFragmentManager)
                return@setOnClickListener
            }
            // While on, the tap only shows the dialog and leaves isOpen unchanged; while off, it
            // flips to on, redraws the icon and posts the event.
            if (isOpen){
                TaskSpaceDialog.showDialog(supportFragmentManager)
            }else{
                isOpen = !isOpen
                initBtn()
                EventBus.getDefault().post(TaskSpaceEvent(isOpen))
            }
        }
    }

    /**
     * Public so other code can switch the tool off; it posts TaskSpaceEvent(false) even when the
     * tool is already off.
     */
    fun dissOpen(){
        isOpen = false
        initBtn()
        EventBus.getDefault().post(TaskSpaceEvent(isOpen))
    }

    /**
     * Shows icon_close when the tool is off and icon_open when it is on.
     */
    private fun initBtn(){
        if (!isOpen){
            findViewById<AppCompatImageView>(R.id.create_task_space_btn).setImageResource(R.mipmap.icon_close)
        }else{
            findViewById<AppCompatImageView>(R.id.create_task_space_btn).setImageResource(R.mipmap.icon_open)
        }
    }

}
