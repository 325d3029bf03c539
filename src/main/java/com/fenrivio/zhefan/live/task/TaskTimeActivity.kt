/*
 * Lets the user pick a photo lifetime from the options in TaskModel.fee.photo_lifetime, listed in
 * a panel that appears when the summary row is tapped. The current choice arrives in seconds
 * through the photo_lifetime extra. Each pick updates three things together: the field, the
 * adapter's selectTime and the summary label. A pick then posts a TaskTimeEvent with the chosen
 * seconds and hides the panel, while the activity itself stays open.
 */
package com.fenrivio.zhefan.live.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.adapter.TaskTimeAdapter
import com.fenrivio.zhefan.live.task.event.TaskTimeEvent

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 任务有效时间
 */
class TaskTimeActivity : BaseActivity() {

    /**
     * Selected lifetime in seconds, compared with each option's seconds field.
     */
    private var photo_lifetime = 0

    val timeAdapter = TaskTimeAdapter()

    companion object {

        fun start(context: Context, photo_lifetime: Int) {
            val intent = Intent(context, TaskTimeActivity::class.java)
            intent.putExtra("photo_lifetime", photo_lifetime)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_time)
        StatusBarCompat.setStatusBarColor(
            this, ContextCompat.getColor(this,
                R.color.picture_color_black
            )
        )
        findViewById<AppCompatImageView>(R.id.create_task_top_time_back).setOnClickListener {
            finish()
        }

        // Defaults to 0 when the extra is missing; if no option has 0 seconds, getText falls back
        // to its fixed label.
        photo_lifetime = intent.getIntExtra("photo_lifetime",0)
        findViewById<LinearLayout>(R.id.layout_show).setOnClickListener {
            findViewById<FrameLayout>(R.id.layout_select).visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.tv_name).text = getText()

        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = timeAdapter
        // The options come from the same fee data that getText searches, so the label and the list
        // describe the same choices.
        timeAdapter.setNewInstance(TaskModel.fee.photo_lifetime)
        timeAdapter.selectTime = photo_lifetime
        timeAdapter.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < timeAdapter.data.size) {
                photo_lifetime = timeAdapter.getItem(position).seconds
                timeAdapter.selectTime = photo_lifetime
                findViewById<AppCompatTextView>(R.id.tv_name).text = getText()
                EventBus.getDefault().post(TaskTimeEvent(photo_lifetime))
                findViewById<FrameLayout>(R.id.layout_select).visibility = View.GONE
            }
        }
    }

    /**
     * Returns the label of the first option whose seconds equal photo_lifetime, as days and
     * percentage: days 7 with fee_percentage 50 gives "7天/0.5%". With no match it returns the
     * fixed 30-day label, whatever the fee data holds.
     */
    private fun getText(): String {
        TaskModel.fee.photo_lifetime.forEach { bean ->
            if (bean.seconds == photo_lifetime) {
                return "${bean.days}天/${bean.fee_percentage.toDouble() / 100.toDouble()}%"
            }
        }

        return "30天/1.0%"

    }
}
