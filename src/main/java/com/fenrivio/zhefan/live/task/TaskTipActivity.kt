/*
 * Edits a task tip, prefilled from the tips extra, with a counter that shows its length out of
 * 100. A TextWatcher keeps the counter current while the user types. The fee line comes from
 * TaskModel.fee.announcement. Text can also come back through onActivityResult under request code
 * 1001 in a "data" extra. Confirming posts a TaskTipEvent with the field's current text and
 * closes; the back button closes without posting anything.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskTipEvent

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 任务提示
 */
class TaskTipActivity : BaseActivity() {

    /**
     * Holds the incoming tip first, then is overwritten with the edited text when the user
     * confirms.
     */
    private var tips: String? = null

    companion object {

        fun start(context: Context, tips: String?) {
            val intent = Intent(context, TaskTipActivity::class.java)
            intent.putExtra("tips", tips)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_tips)
        StatusBarCompat.setStatusBarColor(
            this, ContextCompat.getColor(this,
                R.color.picture_color_black
            )
        )
        findViewById<AppCompatImageView>(R.id.create_task_top_tips_back).setOnClickListener {
            finish()
        }
        tips = intent.getStringExtra("tips")
        if (!TextUtils.isEmpty(tips)){
            findViewById<AppCompatEditText>(R.id.create_task_tips_text).setText(tips)
            // The watcher is attached only after this block, so this setText does not update the
            // counter and it is set by hand. tips is non-empty here, so the !! holds.
            findViewById<AppCompatTextView>(R.id.create_task_tips_num).text = "${tips!!.length}/100"
        }
        findViewById<AppCompatEditText>(R.id.create_task_tips_text).addTextChangedListener(textWatcher)
        val fee = TaskModel.fee
        // announcement is divided by 100 for display, so 250 shows as 2.5%; zero or below shows
        // the free-use text.
        if (fee.announcement <= 0) {
            findViewById<AppCompatTextView>(R.id.create_task_tips_tip).text = "无偿使用"
        } else {
            findViewById<AppCompatTextView>(R.id.create_task_tips_tip).text =
                "开启该工具后，平台将从销售额中收取${fee.announcement.toDouble() / 100.toDouble()}%服务费"
        }
        findViewById<AppCompatTextView>(R.id.create_task_tips_add).setOnClickListener {
            PreviewTipActivity.start(this)
        }
        findViewById<AppCompatTextView>(R.id.create_task_tips_sure).setOnClickListener {
            // Reads the field rather than the original extra, so a cleared field posts an empty
            // string rather than null.
            tips = findViewById<AppCompatEditText>(R.id.create_task_tips_text).text.toString()
            EventBus.getDefault().post(TaskTipEvent(tips))
            finish()
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The parameter is nullable, and null is counted as zero length.
            if (s == null) {
                findViewById<AppCompatTextView>(R.id.create_task_tips_num).text = "0/100"
            } else {
                findViewById<AppCompatTextView>(R.id.create_task_tips_num).text = "${s.length}/100"
            }
        }
    }

    /**
     * Detaches the watcher that onCreate registered on the same edit field.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<AppCompatEditText>(R.id.create_task_tips_text)
            .removeTextChangedListener(textWatcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 1001 that carries an intent is used; a null or
        // empty "data" string leaves the current text unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null){
            val result = data.getStringExtra("data")
            if (!result.isNullOrEmpty()){
                findViewById<AppCompatEditText>(R.id.create_task_tips_text).setText(result)
                findViewById<AppCompatTextView>(R.id.create_task_tips_num).text = "${result.length}/100"
            }
        }
    }
}
