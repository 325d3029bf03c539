/*
 * Android screen showing one event's statistics for a single day: summary figures from
 * getEventStatistics and a paged journal list from getEventJournalDay. The day comes from the
 * launching intent, or is today when absent. The picker, the previous/next arrows, pull-to-refresh
 * and the first load all go through getEventStatistics. That method stores the day in nowDate,
 * syncs the picker, clears cursor and loads the first journal page. Scrolling to the end pages on
 * with cursor, and a Finish401Event posted on EventBus closes the screen.
 */
package com.fenrivio.zhefan.statistics

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.EventJournalDayResult
import com.fenrivio.zhefan.api.result.EventStatisticsResult
import com.fenrivio.zhefan.api.result.JournalBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.utils.TimeUtils

import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_statistics.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatisticsDayActivity : BaseActivity() {

    /**
     * Required by every request; when empty, getEventStatistics shows a toast and closes the
     * screen.
     */
    private var event_uid: String? = null
    /**
     * The day on screen, read through Date's year (offset from 1900), zero-based month and
     * day-of-month fields; null until the intent supplies it or the first load sets it.
     */
    private var nowDate: Date? = null
    private var pvTime: TimePickerView? = null
    private var statisticAdapter = StatisticsMonthAdapter()
    private var data: ArrayList<JournalBean> = ArrayList()
    /**
     * Pull-to-refresh throttle: a pull within 2000 ms of the last accepted one is dropped. Because
     * this starts at 0, the first pull is always accepted.
     */
    private var lastRefreshTime: Long = 0
    private val refreshInterval = 2000L
    /**
     * Paging token from the last journal reply; null or empty means the next getItem call fetches
     * the first page and replaces the list.
     */
    private var cursor: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        val intent = intent
        if (intent != null) {
            event_uid = intent.getStringExtra("event_uid")
            // A missing extra yields null, and initData then loads today.
            nowDate = intent.getSerializableExtra("date") as Date?
        }
        initView()
        rv_data.layoutManager = LinearLayoutManager(this)
        statisticAdapter.setNewInstance(data)
        rv_data.adapter = statisticAdapter
        // Stops load-more from firing when the first page does not fill the screen.
        statisticAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        statisticAdapter.loadMoreModule.setOnLoadMoreListener {
            // Without a cursor there is no next page, so load-more is turned off and shown as
            // ended instead of issuing a request.
            if (!TextUtils.isEmpty(cursor) && nowDate != null) {
                nowDate?.let { getItem(it) }
            } else {
                statisticAdapter.loadMoreModule.isEnableLoadMore = false
                statisticAdapter.loadMoreModule.loadMoreEnd()
            }
        }
        initListener()
        initData()

    }

    /**
     * Reloads nowDate after an arrow changed it, or today if it is still null.
     */
    private fun refresh() {
        if (nowDate == null) {
            getEventStatistics(Date())
        } else {
            getEventStatistics(nowDate!!)
        }
    }

    private fun initListener() {
        layout_income.setOnClickListener {
            StatisticsDataActivity.start(this@StatisticsDayActivity, event_uid)
        }
        sl_data_refresh.setOnRefreshListener {
            // Example: a pull 1500 ms after the last accepted one fails the check and only stops
            // the spinner; one 2500 ms later reloads.
            if ((System.currentTimeMillis() - lastRefreshTime) > refreshInterval) {
                lastRefreshTime = System.currentTimeMillis()
                if (nowDate == null) {
                    getEventStatistics(Date())
                } else {
                    getEventStatistics(nowDate!!)
                }
            } else {
                sl_data_refresh.isRefreshing = false
            }
        }
        iv_go_back.setOnClickListener {
            finish()
        }
        ll_data.setOnClickListener {
            pvTime?.show(false)
        }

        ll_picture_num.setOnClickListener {
            if (TextUtils.isEmpty(event_uid)) {
                return@setOnClickListener
            }
            nowDate?.let {
                // Converts Date's fields to calendar values by adding 1900 to the year and 1 to
                // the zero-based month.
                StatisticsImageActivity.start(this, event_uid!!, it.year + 1900, it.month + 1, it.date)
            }
        }
        iv_data_down.setOnClickListener {
            var date = nowDate ?: Date()


            // The Date constructor rolls an overflowing day into the next month, and the result is
            // at midnight of that day.
            date = Date(date.year, date.month, date.date + 1)


            // Rejects days before 2020, matching the picker's range start. Tomorrow's midnight
            // always lies after the current time, so the arrow stops at today.
            if ((date.year + 1900 < 2020) || date.time > System.currentTimeMillis()) {
                return@setOnClickListener
            }
            nowDate = date
            nowDate?.let {
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = it
                pvTime?.setDate(calendar)
            }
            refresh()
        }
        iv_data_up.setOnClickListener {
            var date = nowDate ?: Date()


            // Day 0 rolls back to the last day of the previous month. Stepping back from the first
            // day of 2020 gives a 2019 year, which the check below rejects.
            date = Date(date.year, date.month, date.date - 1)


            if ((date.year + 1900 < 2020) || date.time > System.currentTimeMillis()) {
                return@setOnClickListener
            }
            nowDate = date
            nowDate?.let {
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = it
                pvTime?.setDate(calendar)
            }
            refresh()

        }
        // initListener runs once per onCreate; the guard prevents a second register call, which
        // EventBus rejects with an exception.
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

    /**
     * Delivered on the main thread, so finish() may be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    private fun initData() {
        if (nowDate == null) {
            getEventStatistics(Date())
        } else {
            getEventStatistics(nowDate!!)
        }
    }

    private fun initView() {
        // The shared statistics layout holds sections this daily view does not use, so they are
        // hidden.
        ll_data_statistics.visibility = View.GONE
        ll_picture_total.visibility = View.GONE
        ll_photo_qianzhang.visibility = View.GONE
        ll_photo_bidanjia.visibility = View.GONE
        ll_photo_kedanjia.visibility = View.GONE
        layout_people_buy.visibility = View.GONE
        ll_photo_buy_num.visibility = View.GONE


        initTimePicker()

        setTop()

    }

    private fun setTop() {
        tv_data_statistics.text = "日统计"
        iv_data_statistics.setImageResource(R.mipmap.icon_statis_down)
    }

    private fun getItem(date: Date) {
        // Captured before the request so the reply can tell whether paging moved on while it was
        // in flight.
        val requestCursor = cursor
        ApiModel
                .getInstance()
                .getEventJournalDay(event_uid, date.year + 1900, date.month + 1, date.date, cursor)
                .compose(bindToLifecycle())
                .subscribe(Consumer { result: EventJournalDayResult ->
                    // A reply for a date or cursor that is no longer current is dropped.
                    if (requestCursor != cursor || date != nowDate) {
                        return@Consumer
                    }
                    dismissLoadingDialog()
                    sl_data_refresh.isRefreshing = false
                    // An empty cursor means this reply is a first page and replaces the list;
                    // otherwise it is appended as the next page.
                    if (TextUtils.isEmpty(cursor)) {
                        data.clear()
                        val journals = result.journals
                        if (journals != null && journals.isNotEmpty()) {
                            data.addAll(journals)
                        }
                        statisticAdapter.notifyDataSetChanged()
                    } else {
                        val journals = result.journals
                        if (journals != null && journals.isNotEmpty()) {
                            data.addAll(journals)
                        }
                        statisticAdapter.notifyDataSetChanged()
                    }
                    // Must be stored before the next load-more fires, since that listener checks
                    // cursor to decide whether to request again.
                    cursor = result.cursor

                    // has_more decides whether the list shows "end" or stays ready for another
                    // page.
                    statisticAdapter.loadMoreModule.isEnableLoadMore = result.has_more
                    if (!result.has_more) {
                        statisticAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        statisticAdapter.loadMoreModule.loadMoreComplete()
                    }
                }, Consumer { e: Throwable ->
                    dismissLoadingDialog()
                    sl_data_refresh.isRefreshing = false
                    statisticAdapter.loadMoreModule.isEnableLoadMore = false
                    statisticAdapter.loadMoreModule.loadMoreEnd()
                })


    }

    private fun getEventStatistics(date: Date) {
        if (TextUtils.isEmpty(event_uid)) {
            toast("获取数据失败，请重新进入")
            finish()
            return
        }
        // Updates the date label before any network result, so it reflects the requested day
        // immediately.
        tv_data.text = TimeUtils.convertToString("yyyy年MM月dd日", date.time)

        // Set before getItem so that getItem's staleness check treats replies for any earlier day
        // as outdated.
        nowDate = date
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Keeps the picker's selection on this day, whichever control changed it.
        pvTime?.setDate(calendar)
        val day = date.date
        tv_picture_num_tip.setBackgroundResource(R.drawable.text_underline_cc000000)
        ApiModel
                .getInstance()
                .getEventStatistics(event_uid!!, date.year + 1900, date.month + 1, day)
                .compose(bindToLifecycle())
                .subscribe(Consumer { result: EventStatisticsResult ->
                    sl_data_refresh.isRefreshing = false
                    tv_data_picture_money.text = NumberUtils.formatPrice(result.receipt)
                    tv_picture_num.text = result.sold_photo_count.toString()
                    tv_look_num.text = result.customer_count.toString()
                    tv_pay_num.text = result.payment_count.toString()
                    tv_scan_num.text = result.scan_count.toString()
                    tv_pay_people_num.text = result.paid_customer_count.toString()
                    // The rates arrive as fractions; for example 0.125 becomes 12.5 before
                    // formatting and the percent sign is appended.
                    tv_buy_people_num.text = NumberUtils.formatNum(result.customer_purchase_rate * 100) + "%"
                    tv_photo_buy_num.text = NumberUtils.formatNum(result.photo_purchase_rate * 100) + "%"
                }, Consumer { e: Throwable ->
                    sl_data_refresh.isRefreshing = false
                    toast(e.message)
                })

        // A new day always restarts paging, so the journal list is replaced and not appended to.
        cursor = null
        getItem(date)

    }

    private fun initTimePicker() {
        // Used both as the initial selection and as the range end, so future days cannot be
        // picked.
        val selectedDate: Calendar = Calendar.getInstance() //系统当前时间

        val startDate: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so month 0 is January; the year matches the arrows'
        // lower bound.
        startDate.set(2020, 0, 1)
        val endDate: Calendar = Calendar.getInstance()
        //时间选择器 ，自定义布局
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date: Date, view: View? ->
            getEventStatistics(date)
        })
                .setLayoutRes(R.layout.pickerview_custom_time) { v ->
                    //自定义布局中的控件初始化及事件处理
                    val tv_finish = v.findViewById<TextView>(R.id.tv_finish)
                    val iv_cancel = v.findViewById<TextView>(R.id.iv_cancel)
                    // returnData invokes the OnTimeSelectListener above, which loads the chosen
                    // day through getEventStatistics.
                    tv_finish.setOnClickListener {
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }

                    iv_cancel.setOnClickListener { pvTime?.dismiss() }
                }
                .setType(booleanArrayOf(true, true, true, false, false, false)) //分别代表 年月日是否显示
                .setLabel("", "", "", "", "", "") //设置空字符串清眼不显示单位
                .setDividerColor(Color.parseColor("#ededed")) //分割线颜色
                .setContentTextSize(24) //选项文字大小
                .setDate(selectedDate) //设置选中现在
                .setRangDate(startDate, selectedDate) //设置时间范围
                .setDecorView(cl_root)
                .setOutSideColor(0x00000000) //设置选择器外部区域的颜色
                .setOutSideCancelable(true) // 点击空白区域是否关闭
                .build()

        // The back key does not close the picker, so it closes only through its buttons or a tap
        // outside.
        pvTime?.setKeyBackCancelable(false)


    }


    companion object {
        /**
         * date may be null, in which case the screen opens on today; event_uid must be non-empty
         * or the screen closes on its first load.
         */
        fun start(context: Context, event_uid: String?, date: Date?) {
            val intent = Intent(context, StatisticsDayActivity::class.java)
            intent.putExtra("event_uid", event_uid)
            intent.putExtra("date", date)
            context.startActivity(intent)
        }
    }


}
