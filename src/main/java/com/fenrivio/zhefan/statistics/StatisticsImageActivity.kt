/*
 * Lists the images for one event in a three-column grid, optionally narrowed to a year, month and
 * day, and loads them from ApiModel page by page using a cursor. onCreate reads the filters,
 * finishes if event_uid is missing, then wires the views and fetches the first page. initDate both
 * starts and continues paging: a null cursor means a fresh page that replaces data, and otherwise
 * results are appended. has_more decides whether the adapter's load-more stays active.
 * Pull-to-refresh resets the cursor, and tapping a photo opens StatisticImagePreviewActivity with
 * the loaded list.
 */
package com.fenrivio.zhefan.statistics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.JournalImageBean
import com.fenrivio.zhefan.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatisticsImageActivity : BaseActivity() {

    companion object {
        /**
         * The nullable Ints go in as boxed extras; onCreate reads a null value back as -1.
         */
        fun start(context: Context,event_uid:String,year:Int?,month:Int?,day:Int?) {
            val intent = Intent(context, StatisticsImageActivity::class.java)
            intent.putExtra("event_uid",event_uid)
            intent.putExtra("year",year)
            intent.putExtra("month",month)
            intent.putExtra("day",day)
            context.startActivity(intent)
        }
    }

    private var event_uid:String? = null
    private var month:Int? = null
    private var year:Int? = null
    private var day:Int? = null

    private var data:ArrayList<JournalImageBean> = ArrayList()

    private var statisticsImageAdapter: StatisticsImageAdapter = StatisticsImageAdapter()

    /**
     * Paging token from the last response; a null or empty value asks for the first page.
     */
    private var cursor:String? = null

    /**
     * Because lastRefreshTime starts at 0, the first pull always gets through; later pulls need
     * more than refreshInterval milliseconds since the last accepted one.
     */
    private var lastRefreshTime : Long = 0
    private val refreshInterval : Long = 2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics_image)
        if (intent !=null){
            event_uid = intent.getStringExtra("event_uid")
            val int = intent.getIntExtra("year",-1)
            // Only positive values count, so -1 from a missing or null extra, and also 0, leave
            // the filter null; month 0, for example, sends no month.
            if (int > 0){
                year = int
            }
            val intM = intent.getIntExtra("month",-1)
            if (intM > 0){
                month = intM
            }
            val intD = intent.getIntExtra("day",-1)
            if (intD > 0){
                day = intD
            }
        }
        if (TextUtils.isEmpty(event_uid)){
            toast("数据出错，请重新进入")
            finish()
            return
        }
        initView()
        initDate()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent:Finish401Event){
        finish()
    }

    private fun initDate() {
        // 获取统计信息
        showLoadingDialog()
        ApiModel.getInstance().getEventJournalImage(event_uid,year,month,day,cursor)
            .compose(bindToLifecycle())
            .subscribe({
                dismissLoadingDialog()
                findViewById<SwipeRefreshLayout>(R.id.sl_image_refresh).isRefreshing = false

                // Checked before cursor is overwritten: an empty cursor means this response is a
                // first page, so it replaces earlier items instead of being appended.
                if (TextUtils.isEmpty(cursor)){
                    data.clear()
                }

                cursor = it.cursor


                // data is the same list given to the adapter in setNewInstance, so it is changed
                // in place and then redrawn by notifyDataSetChanged.
                if (!it.photos.isNullOrEmpty()){
                    data.addAll(it.photos)
                }

                statisticsImageAdapter.notifyDataSetChanged()


                // loadMoreEnd marks the end so the footer stops requesting. loadMoreComplete lets
                // the next scroll to the bottom call initDate again with the new cursor.
                if (!it.has_more){
                    statisticsImageAdapter.loadMoreModule.isEnableLoadMore = false
                    statisticsImageAdapter.loadMoreModule.loadMoreEnd()
                } else{
                    statisticsImageAdapter.loadMoreModule.isEnableLoadMore = true
                    statisticsImageAdapter.loadMoreModule.loadMoreComplete()
                }

            },{
                // On an error, paging stops; only a pull-to-refresh, which resets cursor, fetches
                // again.
                dismissLoadingDialog()
                findViewById<SwipeRefreshLayout>(R.id.sl_image_refresh).isRefreshing = false
                toast(it.message)
                statisticsImageAdapter.loadMoreModule.isEnableLoadMore = false
                statisticsImageAdapter.loadMoreModule.loadMoreEnd()
            })
    }

    private fun initView() {
        findViewById<SwipeRefreshLayout>(R.id.sl_image_refresh).setOnRefreshListener {
            val currentTime = System.currentTimeMillis()
            // The comparison is strict: a pull 1500 ms or exactly 2000 ms after the last accepted
            // one is rejected and only stops the spinner, while a pull at 2001 ms passes.
            if (currentTime-lastRefreshTime > refreshInterval){
                lastRefreshTime = currentTime
                cursor = null
                initDate()
            } else{
                findViewById<SwipeRefreshLayout>(R.id.sl_image_refresh).isRefreshing = false
            }

        }
        findViewById<AppCompatImageView>(R.id.iv_s_image_go_back).setOnClickListener {
            finish()
        }
        initRecycle()
    }

    private fun initRecycle() {
        // Keeps load-more from firing on its own when the first page does not fill the screen.
        statisticsImageAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        findViewById<RecyclerView>(R.id.rv_s_image_content).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.rv_s_image_content).adapter = statisticsImageAdapter

        // Hands the adapter the data list itself, which initDate then changes in place.
        statisticsImageAdapter.setNewInstance(data)

        // Each load-more call reuses initDate with the cursor saved from the previous response.
        statisticsImageAdapter.loadMoreModule.setOnLoadMoreListener {
            // 更多
            initDate()
        }
        statisticsImageAdapter.setOnClickListener(object :StatisticsImageAdapter.OnClickListener{
            override fun onClickPhoto(photo: JournalImageBean) {
                // Passes the whole loaded list, so the preview can swipe across every image
                // fetched so far and opens on the one matching the tapped photo's uuid.
                StatisticImagePreviewActivity.start(this@StatisticsImageActivity,data, photo)
            }

        })

    }

}
