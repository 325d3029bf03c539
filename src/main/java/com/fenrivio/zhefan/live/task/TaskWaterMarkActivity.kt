/*
 * Edits the watermark list of a task and shows the fee for the watermark tool. The list holds
 * WaterMarksResult entries: type 0 is a placeholder meaning no watermark, and types 1 and 2 both
 * count as switched on. The toggle swaps a placeholder for a new text entry, or removes the last
 * type 1 or 2 entry. Each toggle and the confirm button post the whole list in a
 * TaskWaterMarkEvent. A list returned with request code 10001 replaces the current one, and
 * initBtn redraws the switch from the list after every change.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.request.TextMarksBean
import com.fenrivio.zhefan.api.request.WaterMarksResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.event.TaskWaterMarkEvent
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

class TaskWaterMarkActivity : BaseActivity() {
    /**
     * After onCreate this is never null or empty, because a missing or empty list is replaced by a
     * single type 0 entry.
     */
    private var waterMarksResults: ArrayList<WaterMarksResult>?=null
    private var taskTitle:String?=null
    companion object{
        fun  start(context: Context,waterMarksResults: ArrayList<WaterMarksResult>?,taskTitle:String?){
            val intent = Intent(context, TaskWaterMarkActivity::class.java)
            intent.putExtra("waterMarksResults",waterMarksResults)
            intent.putExtra("taskTitle",taskTitle)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task_watermark)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<AppCompatImageView>(R.id.create_task_top_watermark_back).setOnClickListener {
            finish()
        }
        waterMarksResults=intent.getSerializableExtra("waterMarksResults") as ArrayList<WaterMarksResult>?
        if(waterMarksResults==null|| waterMarksResults!!.isEmpty()){
           waterMarksResults= ArrayList()
            val waterMarksResult=WaterMarksResult()
            waterMarksResult.type=0
            waterMarksResults?.add(waterMarksResult)
        }
        // The switch icon is drawn from the list, so this must run after the list is set up above.
        initBtn()
        taskTitle=intent.getStringExtra("taskTitle")
        val fee=TaskModel.fee
        // Zero or negative shows the free-use text; otherwise the value is in hundredths of a
        // percent, so 150 shows "1.5%".
        if(fee.watermarks<=0){
            findViewById<AppCompatTextView>(R.id.create_task_top_watermark_tip).setText("无偿使用")
        }
        else {
            findViewById<AppCompatTextView>(R.id.create_task_top_watermark_tip).setText("开启该工具后，平台将从销售额中收取" + fee.watermarks / 100.0 + "%服务费")
        }
        findViewById<AppCompatImageView>(R.id.create_task_watermark_btn).setOnClickListener {
            // Turning on drops the last type 0 entry and adds one type 1 text entry, keeping
            // image entries; turning off drops the last text entry and
            // only adds a type 0 entry if the list is then empty.
            if(!isHaveText()){
                // Trace from [type 0]: the placeholder is removed, leaving [], then addText gives
                // [type 1]. Toggling again removes that entry and addNull restores [type 0].
                removeNullOrText(true)
                addText()
            }
            else{
                removeNullOrText(false)
                addNull()
            }
            initBtn()
            // Each toggle is posted at once, so a change already reached listeners even if the
            // user then leaves with the back button.
            EventBus.getDefault().post(TaskWaterMarkEvent(waterMarksResults))
        }
        findViewById<AppCompatTextView>(R.id.create_task_watermark_add).setOnClickListener {
            TaskImageWaterMarkActivity.start(this@TaskWaterMarkActivity,waterMarksResults)
        }
        findViewById<AppCompatTextView>(R.id.create_task_watermark_sure).setOnClickListener {
            EventBus.getDefault().post(TaskWaterMarkEvent(waterMarksResults))
            finish()
        }
    }
    /**
     * Does nothing while the list still has entries. When it runs it replaces the list object
     * rather than adding to the old one.
     */
    private fun addNull(){
        if(waterMarksResults==null||waterMarksResults!!.isEmpty()){
            waterMarksResults= ArrayList()
            val waterMarksResult=WaterMarksResult()
            waterMarksResult.type=0
            waterMarksResults?.add(waterMarksResult)
        }
    }
    /**
     * Both the entry and its TextMarksBean are given type 1. The bean's other fields keep their
     * defaults.
     */
    private fun addText(){
        val wate=WaterMarksResult()
        wate.type=1
        val tet=TextMarksBean()
        tet.type=1
        wate.text=tet
        if(waterMarksResults==null) waterMarksResults= ArrayList()
        waterMarksResults?.add(wate)
    }
    /**
     * Returns true as soon as any entry has type 1 or 2, so a single such entry is enough for the
     * switch to show as on.
     */
    private fun isHaveText():Boolean{
        if(waterMarksResults==null||waterMarksResults!!.isEmpty()){
            return false
        }
        else{
            for(watermark in waterMarksResults!!){
               if(watermark.type==1||watermark.type==2){
                   return true
               }
            }
            return false
        }
    }
    /**
     * Needs a non-null list. The loop keeps overwriting index, so only the last matching entry is
     * removed, and nothing is removed when there is no match.
     */
    private fun removeNullOrText(isRemoveNull:Boolean){
        var index=-1
        for((i,water) in waterMarksResults!!.withIndex()){
            if(isRemoveNull){
                if(water.type==0){
                    index=i
                }
            }
            else{
                if(water.type==1||water.type==2){
                    index=i
                }
            }
        }
        if(index>=0&&index<waterMarksResults!!.size){
            waterMarksResults!!.removeAt(index)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==10001&&resultCode== Activity.RESULT_OK){
            if(data!=null){
                // The type check guards the cast. A missing or non-list extra leaves the current
                // list in place. Nothing is posted here, only the switch icon is refreshed.
                if(data.getSerializableExtra("waterMarksResults") is ArrayList<*>){
                    waterMarksResults=data.getSerializableExtra("waterMarksResults") as ArrayList<WaterMarksResult>?
                    initBtn()
                }
            }
        }
    }
    private fun initBtn(){
        if(!isHaveText()){
            findViewById<AppCompatImageView>(R.id.create_task_watermark_btn).setImageResource(R.mipmap.icon_close)
        }
        else{
            findViewById<AppCompatImageView>(R.id.create_task_watermark_btn).setImageResource(R.mipmap.icon_open)
        }
    }
}
