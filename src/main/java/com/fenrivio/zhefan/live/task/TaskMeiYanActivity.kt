/*
 * Shows and toggles the face-beauty tool during task creation and reports each change through
 * EventBus. The starting state comes from the intent, with isOpen and isCanClose both defaulting
 * to true, so the two-argument start always allows closing. Each accepted tap flips isOpen,
 * redraws the icon through initBtn and posts TaskMeiYanEvent with the new state.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.MessageDialog
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskMeiYanEvent
import kotlinx.android.synthetic.main.activity_create_task_meiyan.*
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

/**
 * 创建任务：美颜页面
 */
class TaskMeiYanActivity : BaseActivity() {

    private var isOpen: Boolean = false
    /**
     * When false, only switching off is blocked; switching on still works.
     */
    private var isCanClose: Boolean = true

    companion object {
        fun start(context: Context, isOpen: Boolean) {
            val intent = Intent(context, TaskMeiYanActivity::class.java)
            intent.putExtra("isOpen", isOpen)
            context.startActivity(intent)
        }

        fun start(context: Context, isOpen: Boolean, isCanClose: Boolean) {
            val intent = Intent(context, TaskMeiYanActivity::class.java)
            intent.putExtra("isOpen", isOpen)
            intent.putExtra("isCanClose", isCanClose)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_meiyan)

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))

        this.create_task_top_meiyan_back.setOnClickListener {
            finish()
        }

        isOpen = intent.getBooleanExtra("isOpen", true)
        isCanClose = intent.getBooleanExtra("isCanClose", true)

        initBtn()

        // The fee is divided by 100 and shown as a percent, so a face_beauty value of 150 reads as
        // 1.5%; zero or less shows the free-use text.
        val fee = TaskModel.getFee()
        if (fee.face_beauty <= 0) {
            this.create_task_top_meiyan_tip.text = "无偿使用"
        } else {
            this.create_task_top_meiyan_tip.text =
                "开启该工具后，平台将从销售额中收取" + (fee.face_beauty.toDouble() / 100) + "%服务费"
        }

        this.create_task_meiyan_btn.setOnClickListener {

            // Refusing here leaves isOpen true and posts no event, so the caller's state stays
            // unchanged.
            if (!isCanClose && isOpen) {
                MessageDialog.showDialog("累计上传照片已经超过50张，无法关闭此功能", supportFragmentManager)
                return@setOnClickListener
            }

            isOpen = !isOpen

            initBtn()

            EventBus.getDefault().post(TaskMeiYanEvent(isOpen))

        }

    }

    /**
     * Picks the icon from isOpen alone, so it must run after every change to isOpen for the button
     * to match.
     */
    private fun initBtn() {
        if (!isOpen) {
            this.create_task_meiyan_btn.setImageResource(R.mipmap.icon_close)
        } else {
            this.create_task_meiyan_btn.setImageResource(R.mipmap.icon_open)
        }
    }
}
