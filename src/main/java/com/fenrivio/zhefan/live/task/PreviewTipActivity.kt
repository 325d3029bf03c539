/*
 * Lets the user pick one of five fixed tip texts and returns the chosen text to the calling
 * activity. start launches the screen for a result with request code CODE. The texts are listed in
 * a RecyclerView through TaskTextAdapter, and tapping a row puts that text in the result under the
 * key "data" with RESULT_OK and closes the screen.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.task.adapter.TaskTextAdapter
import qiu.niorgai.StatusBarCompat

class PreviewTipActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to startActivityForResult; the caller compares it in
         * onActivityResult to recognise this screen's result.
         */
        const val CODE = 1001
        fun start(context: Activity) {
            val intent = Intent(context, PreviewTipActivity::class.java)
            context.startActivityForResult(intent, CODE)
        }
    }

    private val textAdapter = TaskTextAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_text)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        // Leaving through the back icon calls finish without setResult, so the caller receives
        // RESULT_CANCELED and no text.
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val data = arrayListOf<String>()
        data.add("摄影师将努力做到人人有特写；高清图免费观看，自愿有偿下载；照片短期保存，过期删除；请优先采用人脸识别查找；现场网速过慢，活动后五小时内将完成上传，届时请下拉微信首页，返回小程序查看，多谢理解！")
        data.add("免费观看，自愿有偿下载！照片短期在线保存，过期则会自动删除。当图片数量过大时，请采用人脸识别或时间段进行查询")
        data.add("应众多选手留存回忆的需求，特邀请专业摄影师为选手拍摄特写 ，免费观看，自愿下载。照片在线短期保存，到期删除。照片数量较多，请采用人脸识别方式查找")
        data.add("照片数量较多，摄影师不停添加中，今日22：00前完成上传，请各位耐心等候，准时查看")
        data.add("我是您的专属摄影师，擅长人像创作、婚庆、商务活动等拍摄，很高兴为您服务！有任何需求，请与我联系")
        findViewById<RecyclerView>(R.id.rv_content).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = textAdapter
        }
        textAdapter.setNewInstance(data)
        // The position is range-checked against the adapter data before the item is read, so a tap
        // reported at an out-of-range position returns nothing and keeps the screen open.
        textAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < textAdapter.data.size) {
                val intent = Intent()
                intent.putExtra("data", textAdapter.getItem(position))
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
