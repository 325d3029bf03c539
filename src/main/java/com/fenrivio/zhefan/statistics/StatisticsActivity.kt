/*
 * Shows statistics for one event, named by the "event_uid" extra, in one of three modes held in
 * `type`: per day, per month or cumulative. Every reload goes through getEventStatistics, which
 * sets which header rows are visible for the mode, stores the date in nowDate, syncs the time
 * picker, requests the summary figures and then calls getItem. getItem fills the shared `data`
 * list behind statisticAdapter with journal rows. The mode popup, the arrows, the picker,
 * pull-to-refresh and load-more all lead back to those two methods, and only day mode pages its
 * rows with `cursor`. In onCreate, initView runs before initData, so the picker already exists
 * when the first load sets its date.
 */
package com.fenrivio.zhefan.statistics

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.JournalAllBean
import com.fenrivio.zhefan.api.result.JournalBean
import com.fenrivio.zhefan.api.result.JournalMonthBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.popupwindow.StatisticsPopupWindow
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.utils.TimeUtils

import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatisticsActivity : BaseActivity() {

    /**
     * Read once from the launching intent and passed to every request. When it is empty, initData
     * and getEventStatistics show a toast and close the screen instead of loading.
     */
    private var event_uid: String? = null
    /**
     * The date on screen, or null before the first load. Callers use Date() when it is null. It is
     * written by getEventStatistics, by getItem in day and month modes and by the arrow handlers.
     */
    private var nowDate: Date? = null
    private var isOnceShowDay: Boolean = false
    /**
     * Starts at 3, so the first load is cumulative. Every `when` here treats any value other than
     * 1 or 2 as cumulative.
     */
    private var type = 3//1,天；2，月；3，总
    /**
     * Set to true only when the task detail's owner uuid matches the logged-in user, and never set
     * back to false. In cumulative mode it decides whether the two purchase-rate rows are shown.
     */
    private var isOwn: Boolean = false

    private var statisticsPopup: StatisticsPopupWindow? = null

    /**
     * onCreate hands this adapter the `data` list below. getItem then changes that list in place
     * and calls notifyDataSetChanged rather than passing a new list.
     */
    private var statisticAdapter = StatisticsMonthAdapter()
    /**
     * The paging token from day-mode replies. When it is null or empty, the next day request
     * counts as a first page and replaces the rows; a non-empty token appends rows.
     * getEventStatistics resets it to null, and so do the month and cumulative branches of
     * getItem.
     */
    private var cursor: String? = null
    private var data: ArrayList<JournalBean> = arrayListOf()
    /**
     * Built again by initTimePicker on every mode change, so the columns it shows follow `type`.
     */
    var pvTime: TimePickerView? = null //时间选择器

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        // Only the uid extra is read here.
        intent?.let {
            event_uid = it.getStringExtra("event_uid")
        }

        statisticsPopup = StatisticsPopupWindow(this)
        // The ownership check runs only when there is a uid. Its error consumer is empty, so a
        // failed request leaves isOwn false and the purchase-rate rows hidden.
        if (!TextUtils.isEmpty(event_uid)) {
            ApiModel.getInstance()
                .getTaskDetail(event_uid!!)
                .compose(bindToLifecycle())
                .subscribe(Consumer {
                    val userInfo = ZheFanApplication.getInstance().userInfo
                    if (userInfo != null && it.event.owner != null && userInfo.uuid == it.event.owner!!.uuid) {
                        isOwn = true
                        // The reply can arrive after getEventStatistics has already hidden these
                        // rows in cumulative mode, so they are shown here directly instead of
                        // waiting for the next reload.
                        if (type == 3) {
                            findViewById<LinearLayout>(R.id.ll_photo_buy_num).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.layout_people_buy).visibility =
                                View.VISIBLE
                        }
                    }
                }, Consumer {

                })
        }

        // Each popup choice sets the mode, rebuilds the picker and the header label, then reloads
        // for the current nowDate, or for today when nowDate is null.
        statisticsPopup?.setOnClick(object : StatisticsPopupWindow.onClick {
            override fun onMonth() {
                type = 2
                initView()
                refresh()
            }

            override fun onDay() {
                type = 1
                initView()
                refresh()
            }

            override fun onTotal() {
                type = 3
                initView()
                refresh()
            }
        })

        findViewById<LinearLayout>(R.id.layout_income).setOnClickListener {
            StatisticsDataActivity.start(this, event_uid)
        }

        // Turns the arrow back to "down" when the popup closes; the click handler set up in
        // initListener turns it "up".
        statisticsPopup?.setOnDismissListener(PopupWindow.OnDismissListener {
            findViewById<AppCompatImageView>(R.id.iv_data_statistics).setImageResource(R.mipmap.icon_statis_down)
        })


        // Builds the picker and header for the starting mode before any load calls
        // pvTime?.setDate.
        initView()

        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(this)
        statisticAdapter.setNewInstance(data)
        findViewById<RecyclerView>(R.id.rv_data).adapter = statisticAdapter
        // Load-more does not fire while the list is shorter than one page.
        statisticAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Asks for the next page only when a cursor and a date exist. Otherwise it switches
        // load-more off and marks the end, which is what happens in month and cumulative modes,
        // where the cursor is cleared.
        statisticAdapter.loadMoreModule.setOnLoadMoreListener {
            val date = nowDate
            if (TextUtils.isEmpty(cursor) || date == null) {
                statisticAdapter.loadMoreModule.isEnableLoadMore = false
                statisticAdapter.loadMoreModule.loadMoreEnd(false)
            } else {
                getItem(date)
            }
        }
        // In month and cumulative modes, tapping a row opens the day screen for that row's date.
        // Day mode has no branch here, so tapping does nothing. A number that cannot be parsed
        // throws NumberFormatException, which the catch swallows, so nothing opens.
        statisticAdapter.setOnItemClickListener { adapter, view, position ->
            try {
                when (type) {
                    2 -> {
                        // A position outside the adapter's data falls back to nowDate.
                        if (position >= 0 && position < statisticAdapter.data.size) {
                            val item = statisticAdapter.getItem(position)
                            // Month and cumulative rows are handled the same way.
                            if (item is JournalMonthBean) {
                                val date = item.date
                                // A date with three dash-separated parts becomes a java.util.Date,
                                // whose deprecated constructor counts years from 1900 and months
                                // from zero. For example, "2023-07-15" becomes Date(123, 6, 15),
                                // which is 15 July 2023. Any other shape opens the day view for
                                // nowDate.
                                if (date.contains("-")) {
                                    val split = date.split("-")
                                    if (split.size == 3) {
                                        val dateNow =
                                            Date(split[0].toInt() - 1900, split[1].toInt() - 1, split[2].toInt())
                                        StatisticsDayActivity.start(this, event_uid, dateNow)
                                    } else {
                                        StatisticsDayActivity.start(this, event_uid, nowDate)
                                    }
                                } else {
                                    StatisticsDayActivity.start(
                                        this,
                                        event_uid,
                                        nowDate
                                    )
                                }
                            } else if (item is JournalAllBean) {
                                val date = item.date
                                if (date.contains("-")) {
                                    val split = date.split("-")
                                    if (split.size == 3) {
                                        val dateNow =
                                            Date(split[0].toInt() - 1900, split[1].toInt() - 1, split[2].toInt())
                                        StatisticsDayActivity.start(this, event_uid, dateNow)
                                    } else {
                                        StatisticsDayActivity.start(
                                            this,
                                            event_uid,
                                            nowDate
                                        )
                                    }
                                } else {
                                    StatisticsDayActivity.start(
                                        this,
                                        event_uid,
                                        nowDate
                                    )
                                }
                            }
                        } else {
                            StatisticsDayActivity.start(this, event_uid, nowDate)
                        }
                    }
                    // Cumulative mode uses exactly the same row-to-date logic as month mode above.
                    3 -> {
                        if (position >= 0 && position < statisticAdapter.data.size) {
                            val item = statisticAdapter.getItem(position)
                            if (item is JournalMonthBean) {
                                val date = item.date
                                if (date.contains("-")) {
                                    val split = date.split("-")
                                    if (split.size == 3) {
                                        val dateNow =
                                            Date(split[0].toInt() - 1900, split[1].toInt() - 1, split[2].toInt())
                                        StatisticsDayActivity.start(this, event_uid, dateNow)
                                    } else {
                                        StatisticsDayActivity.start(this, event_uid, nowDate)
                                    }
                                } else {
                                    StatisticsDayActivity.start(
                                        this,
                                        event_uid,
                                        nowDate
                                    )
                                }
                            } else if (item is JournalAllBean) {
                                val date = item.date
                                if (date.contains("-")) {
                                    val split = date.split("-")
                                    if (split.size == 3) {
                                        val dateNow =
                                            Date(split[0].toInt() - 1900, split[1].toInt() - 1, split[2].toInt())
                                        StatisticsDayActivity.start(this, event_uid, dateNow)
                                    } else {
                                        StatisticsDayActivity.start(this, event_uid, nowDate)
                                    }
                                } else {
                                    StatisticsDayActivity.start(
                                        this,
                                        event_uid,
                                        nowDate
                                    )
                                }
                            }
                        } else {
                            StatisticsDayActivity.start(this, event_uid, nowDate)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        initListener()
        initData()
    }

    /**
     * Reloads everything for the date on screen, or for today if nothing has loaded yet.
     */
    private fun refresh() {
        val nowDate = nowDate
        if (nowDate == null) {
            getEventStatistics(Date())
        } else {
            getEventStatistics(nowDate)
        }
    }

    private fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh)
            .setOnRefreshListener {
                // A pull less than refreshInterval (2000 ms) after the last accepted one only
                // stops the spinner. lastRefreshTime starts at 0, so the first pull is always
                // accepted.
                if (System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
                    lastRefreshTime = System.currentTimeMillis()
                    val nowDate = nowDate
                    if (nowDate == null) {
                        getEventStatistics(Date())
                    } else {
                        getEventStatistics(nowDate)
                    }
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                }

            }
        findViewById<AppCompatImageView>(R.id.iv_go_back)
            .setOnClickListener {
                finish()
            }

        // Opens the date picker. This row is visible only in day and month modes.
        findViewById<LinearLayout>(R.id.ll_data)
            .setOnClickListener {
                pvTime?.show(false)
            }

        // Passes the current mode to the popup and shows it below the mode row, aligned to its
        // end.
        findViewById<LinearLayout>(R.id.ll_data_statistics)
            .setOnClickListener {
                if (statisticsPopup != null) {
                    findViewById<AppCompatImageView>(R.id.iv_data_statistics).setImageResource(R.mipmap.icon_statis_up)
                    statisticsPopup?.setType(type)
                    PopupWindowCompat.showAsDropDown(
                        statisticsPopup!!,
                        findViewById<LinearLayout>(R.id.ll_data_statistics),
                        0,
                        0,
                        Gravity.END
                    )
                }
            }

        // Opens the photo list with as much date as the mode uses. Day mode sends year, month and
        // day, month mode sends year and month, and cumulative mode sends all nulls. For example,
        // with nowDate on 9 June 2024, date.year is 124, so 2024 is sent, and date.month is 5, so
        // 6 is sent. Day and month modes do nothing while nowDate is null.
        findViewById<LinearLayout>(R.id.ll_picture_num)
            .setOnClickListener {
                if (TextUtils.isEmpty(event_uid)) return@setOnClickListener
                when (type) {
                    1 -> {
                        val date = nowDate
                        if (date != null) {
                            StatisticsImageActivity.start(
                                this,
                                event_uid!!,
                                date.year + 1900,
                                date.month + 1,
                                date.date
                            )
                        }
                    }
                    2 -> {
                        val date = nowDate
                        if (date != null) {
                            StatisticsImageActivity.start(
                                this,
                                event_uid!!,
                                date.year + 1900,
                                date.month + 1,
                                null
                            )
                        }
                    }
                    else -> {
                        StatisticsImageActivity.start(this, event_uid!!, null, null, null)
                    }
                }
            }

        // Moves forward by one month (month mode) or one day (day mode); cumulative mode ignores
        // it. The Date constructor rolls over out-of-range values: 31 January 2024 plus one month
        // gives Date(124, 1, 31), which becomes 2 March 2024. A result before 2020 or later than
        // the current time is dropped.
        findViewById<AppCompatImageView>(R.id.iv_data_down)
            .setOnClickListener {
                if (type == 3) return@setOnClickListener
                var dateNew: Date
                val date = nowDate ?: Date()
                if (type == 2) {
                    dateNew = Date(date.year, date.month + 1, date.date)
                } else {
                    dateNew = Date(date.year, date.month, date.date + 1)
                }
                if (dateNew.year + 1900 < 2020 || dateNew.time > System.currentTimeMillis()) {
                    return@setOnClickListener
                } else {
                    // The new date is stored and pushed to the picker before refresh reads
                    // nowDate.
                    nowDate = dateNew
                    nowDate?.let {
                        var calendar: Calendar = Calendar.getInstance()
                        calendar.time = it
                        pvTime?.setDate(calendar)
                    }
                    refresh()
                }
            }

        // Moves back by one month or one day, with the same limits as the forward arrow. For
        // example, one month back from January 2020 gives December 2019, whose year is below 2020,
        // so nothing changes.
        findViewById<AppCompatImageView>(R.id.iv_data_up)
            .setOnClickListener {
                if (type == 3) return@setOnClickListener
                val date = nowDate ?: Date()
                var dateNew: Date
                if (type == 2) {
                    dateNew = Date(date.year, date.month - 1, date.date)
                } else {
                    dateNew = Date(date.year, date.month, date.date - 1)
                }
                if (dateNew.year + 1900 < 2020 || dateNew.time > System.currentTimeMillis()) {
                    return@setOnClickListener
                } else {
                    nowDate = dateNew
                    nowDate?.let {
                        var calendar: Calendar = Calendar.getInstance()
                        calendar.time = it
                        pvTime?.setDate(calendar)
                    }
                    refresh()
                }
            }

        // Registers for Finish401Event; onDestroy undoes this. The isRegistered check keeps the
        // subscriber from being registered twice.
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
     * Runs on the main thread and closes this screen when a Finish401Event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    /**
     * Picks the starting date from the latest cash-flow record. created_at_desc.timestamp is
     * multiplied by 1000 and used as milliseconds, so 1700000000 becomes 1700000000000. When there
     * is no record, or the request fails, it uses today. The loading dialog shown here is
     * dismissed in getItem's callbacks.
     */
    private fun initData() {
        if (TextUtils.isEmpty(event_uid)) {
            toast("获取数据失败，请重新进入")
            finish()
            return
        }
        showLoadingDialog()
        ApiModel.getInstance()
            .getLastTimeForMoney(event_uid!!)
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                val createdAt = it.cash_flow_statement?.created_at_desc
                if (createdAt != null) {
                    val date = Date(createdAt.timestamp * 1000)
                    getEventStatistics(date)
                } else {
                    getEventStatistics(Date())
                }
            }, Consumer {
                getEventStatistics(Date())
            })
    }

    private fun initView() {
        initTimePicker()
        setTop()
    }

    /**
     * Sets the header label for the mode and puts the arrow back to "down".
     */
    private fun setTop() {
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_data_statistics).text = "日统计"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_data_statistics).text = "月统计"
            }
            else -> {
                findViewById<TextView>(R.id.tv_data_statistics).text = "累计"
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_data_statistics).setImageResource(R.mipmap.icon_statis_down)
    }

    private var lastRefreshTime = 0L
    /**
     * The minimum gap between two accepted pull-to-refresh loads.
     */
    private val refreshInterval = 2000L // 2 seconds interval

    /**
     * Loads the journal rows for the mode. Day mode asks for one page at `cursor` and sets
     * has_more. Month mode and cumulative mode each make a single request that replaces all rows
     * and switch load-more off.
     */
    private fun getItem(date: Date) {
        when (type) {
            1 -> {
                nowDate = date
                // The cursor at request time is captured so the reply check below can tell whether
                // a newer load has replaced it.
                val requestCursor = cursor
                ApiModel.getInstance()
                    .getEventJournalDay(
                        event_uid,
                        date.year + 1900,
                        date.month + 1,
                        date.date,
                        cursor
                    )
                    .compose(bindToLifecycle())
                    .subscribe(Consumer {
                        // A reply for a date or cursor that is no longer current is dropped.
                        if (requestCursor != cursor || date != nowDate) {
                            return@Consumer
                        }
                        dismissLoadingDialog()
                        findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                        // When this was a first page, the old rows are cleared before the new ones
                        // are added; a later page only appends.
                        if (TextUtils.isEmpty(cursor)) {
                            data.clear()
                            it.journals?.let { itL ->
                                data.addAll(itL)
                            }
                            statisticAdapter.notifyDataSetChanged()
                        } else {
                            it.journals?.let { itL ->
                                data.addAll(itL)
                            }
                            statisticAdapter.notifyDataSetChanged()
                        }
                        // Stores the token for the next page. has_more both enables load-more and
                        // decides whether the list is marked as ended or ready for another page.
                        cursor = it.cursor
                        statisticAdapter.loadMoreModule.isEnableLoadMore = it.has_more
                        if (!it.has_more) {
                            statisticAdapter.loadMoreModule.loadMoreEnd(false)
                        } else {
                            statisticAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }, Consumer {
                        // When a day page fails, loading stops, load-more is switched off and the
                        // list is marked as ended, with no toast.
                        dismissLoadingDialog()
                        findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                        statisticAdapter.loadMoreModule.isEnableLoadMore = false
                        statisticAdapter.loadMoreModule.loadMoreEnd(false)
                    })
            }
            2 -> {
                nowDate = date
                // Load-more is switched off and the cursor cleared, so the load-more listener ends
                // paging instead of asking for more.
                statisticAdapter.loadMoreModule.isEnableLoadMore = false
                cursor = null
                ApiModel.getInstance()
                    .getEventJournalMonth(
                        event_uid,
                        date.year + 1900,
                        date.month + 1
                    )
                    .compose(bindToLifecycle())
                    .subscribe(
                        Consumer {
                            dismissLoadingDialog()
                            findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                            data.clear()
                            it.journals?.let { itL ->
                                data.addAll(itL)
                            }
                            statisticAdapter.notifyDataSetChanged()
                        },
                        Consumer {
                            dismissLoadingDialog()
                            findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                            toast(it.message)
                        }
                    )
            }
            else -> {
                // The cumulative list is requested with a null second argument and is not paged
                // here.
                statisticAdapter.loadMoreModule.isEnableLoadMore = false
                cursor = null
                ApiModel.getInstance()
                    .getEventJournalAll(
                        event_uid,
                        null
                    )
                    .compose(bindToLifecycle())
                    .subscribe(Consumer {
                        dismissLoadingDialog()
                        findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                        data.clear()
                        it.journals?.let { itL ->
                            data.addAll(itL)
                        }
                        statisticAdapter.notifyDataSetChanged()
                    }, Consumer {
                        dismissLoadingDialog()
                        findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                        toast(it.message)
                    })
            }
        }
    }


    /**
     * The central reload. It rejects an empty uid, shows the header rows for the mode, stores the
     * date, syncs the picker, requests the summary and then restarts the journal list through
     * getItem.
     */
    private fun getEventStatistics(date: Date) {
        if (TextUtils.isEmpty(event_uid)) {
            toast("获取数据失败，请重新进入")
            finish()
            return
        }

        when (type) {
            1 -> {
                // Day and month modes show date navigation and hide the cumulative-only rows,
                // including the two purchase-rate rows, whatever isOwn is.
                findViewById<LinearLayout>(R.id.ll_picture_total).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_data).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_data_up).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_data_down).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_data).text =
                    TimeUtils.convertToString("yyyy年MM月dd日", date.time)
                findViewById<LinearLayout>(R.id.ll_photo_qianzhang).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_bidanjia).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_kedanjia).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_people_buy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_buy_num).visibility = View.GONE
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_picture_total).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_data).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_data_up).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_data_down).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_data).text =
                    TimeUtils.convertToString("yyyy年MM月", date.time)
                findViewById<LinearLayout>(R.id.ll_photo_qianzhang).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_bidanjia).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_kedanjia).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_people_buy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_buy_num).visibility = View.GONE
            }
            else -> {
                // Cumulative mode hides the date navigation and shows the totals. The
                // purchase-rate rows appear only for the owner.
                findViewById<LinearLayout>(R.id.ll_picture_total).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_data).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_data_up).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_data_down).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_photo_qianzhang).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_photo_bidanjia).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_photo_kedanjia).visibility = View.VISIBLE
                if (isOwn) {
                    findViewById<LinearLayout>(R.id.layout_people_buy).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_photo_buy_num).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_people_buy).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_photo_buy_num).visibility = View.GONE
                }
            }
        }
        // nowDate is written before any reply arrives, so the arrows and load-more work from the
        // newly requested date.
        nowDate = date
        nowDate?.let {
            var calendar: Calendar = Calendar.getInstance()
            calendar.time = it
            pvTime?.setDate(calendar)
        }
        // The request narrows by mode. Day mode sends year, month and day; month mode sends year
        // and month with a null day; cumulative mode sends all three as null. For example, 7 March
        // 2024 in month mode sends year 2024, month 3 and day null.
        val day: Int? = when (type) {
            1 -> {
                date.date
            }
            2 -> {
                null
            }
            else -> {
                null
            }
        }
        val year: Int? = when (type) {
            1 -> {
                date.year + 1900
            }
            2 -> {
                date.year + 1900
            }
            else -> {
                null
            }
        }
        val month: Int? = when (type) {
            1 -> {
                date.month + 1
            }
            2 -> {
                date.month + 1
            }
            else -> {
                null
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_picture_num_tip)
            .setBackgroundResource(R.drawable.text_underline_cc000000)

        ApiModel.getInstance()
            .getEventStatistics(
                event_uid!!,
                year,
                month,
                day
            )
            .compose(bindToLifecycle())
            .subscribe({
                // Counts are shown as they arrive, and the receipt goes through
                // NumberUtils.formatPrice.
                findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                findViewById<AppCompatTextView>(R.id.tv_picture_total).text = it.photo_count.toString()
                findViewById<TextView>(R.id.tv_data_picture_money).text =
                    NumberUtils.formatPrice(it.receipt)
                findViewById<AppCompatTextView>(R.id.tv_picture_num).text =
                    it.sold_photo_count.toString()
                findViewById<AppCompatTextView>(R.id.tv_look_num).text =
                    it.customer_count.toString()
                findViewById<AppCompatTextView>(R.id.tv_pay_num).text =
                    it.payment_count.toString()
                findViewById<AppCompatTextView>(R.id.tv_scan_num).text =
                    it.scan_count.toString()
                findViewById<AppCompatTextView>(R.id.tv_pay_people_num).text =
                    it.paid_customer_count.toString()
                // A negative rate is shown as "0". Otherwise the rate is multiplied by 100 and a
                // percent sign is added, so 0.256 becomes formatNum(25.6) + "%".
                if (it.customer_purchase_rate < 0) {
                    findViewById<AppCompatTextView>(R.id.tv_buy_people_num).text = "0"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_buy_people_num).text =
                        NumberUtils.formatNum(it.customer_purchase_rate * 100) + "%"
                }
                if (it.photo_purchase_rate < 0) {
                    findViewById<AppCompatTextView>(R.id.tv_photo_buy_num).text = "0"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_photo_buy_num).text =
                        NumberUtils.formatNum(it.photo_purchase_rate * 100) + "%"
                }
                // The three per-unit receipt figures are divided by 100 before formatting, and a
                // negative value is shown as "0".
                if (it.receipt_per_thousand_photos < 0) {
                    findViewById<AppCompatTextView>(R.id.tv_photo_qianzhang).text = "0"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_photo_qianzhang).text =
                        NumberUtils.formatNum(it.receipt_per_thousand_photos / 100)
                }
                if (it.receipt_per_order < 0) {
                    findViewById<AppCompatTextView>(R.id.tv_photo_bidanjia).text = "0"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_photo_bidanjia).text =
                        NumberUtils.formatNum(it.receipt_per_order / 100.0)
                }
                if (it.receipt_per_customer < 0) {
                    findViewById<AppCompatTextView>(R.id.tv_photo_kedanjia).text = "0"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_photo_kedanjia).text =
                        NumberUtils.formatNum(it.receipt_per_customer / 100.0)
                }
            }, {
                // A failed summary request stops the spinner and shows the error message. The
                // journal request below still runs.
                findViewById<SwipeRefreshLayout>(R.id.sl_data_refresh).isRefreshing = false
                toast(it.message)
            })

        // Clearing the cursor makes day mode start from the first page and replace the old rows.
        cursor = null
        getItem(date)
    }

    /**
     * Builds the picker again for the current mode. Its range runs from 1 January 2020 (Calendar
     * months start at zero) to the moment it is built. Month mode shows only the year and month
     * columns; other modes add the day column. Choosing a date reloads through getEventStatistics.
     */
    private fun initTimePicker(): Unit { //处理时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(2020, 0, 1)
        //时间选择器
        var booleenArrar = if (type == 2) {
            booleanArrayOf(true, true, false, false, false, false)
        } else {
            booleanArrayOf(true, true, true, false, false, false)
        }
        pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ ->
                getEventStatistics(date)
            }
        )
            .setLayoutRes(R.layout.pickerview_custom_time, object : CustomListener {
                override fun customLayout(v: View?) {
                    // The custom layout supplies its own buttons. Finish calls returnData, which
                    // hands the chosen date to the OnTimeSelectListener above, and then closes the
                    // picker; Close only dismisses it.
                    val tvFinish = v!!.findViewById<TextView>(R.id.tv_finish)
                    val tvClose = v.findViewById<TextView>(R.id.tv_close)
                    tvFinish.setOnClickListener {
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }
                    tvClose.setOnClickListener {
                        pvTime?.dismiss()
                    }
                }
            })
            .setType(booleenArrar)
            .setLabel("", "", "", "", "", "")
            .setDividerColor(Color.parseColor("#ededed"))
            .setContentTextSize(24)
            .setDate(selectedDate)
            .setRangDate(startDate, selectedDate)
            .setDecorView(findViewById<ConstraintLayout>(R.id.cl_root))
            .setOutSideColor(0)
            .setOutSideCancelable(true)
            .build()
        // The back key does not close the picker; only the Close button or a tap outside it does.
        pvTime?.setKeyBackCancelable(false)
    }


    companion object {
        /**
         * Starts this screen with only the event uid; the first load then picks its date through
         * initData.
         */
        fun start(context: Context, event_uid: String) {
            val intent = Intent(context, StatisticsActivity::class.java)
            intent.putExtra("event_uid", event_uid)
            context.startActivity(intent)
        }

        /**
         * Also puts the isShowDay flag and the Date, as a Serializable extra, into the intent
         * along with the uid.
         */
        fun start(context: Context, event_uid: String, isShowDay: Boolean, date: Date) {
            val intent = Intent(context, StatisticsActivity::class.java)
            intent.putExtra("event_uid", event_uid)
            intent.putExtra("isShowDay", isShowDay)
            intent.putExtra("date", date)
            context.startActivity(intent)
        }
    }
}
