/*
 * Shows a paged list of sub-events for the uuid passed by start(), in a RecyclerView inside a
 * pull-to-refresh layout. onRefresh and onLoadMore adjust the page counters and call
 * requestSubEvent, whose callbacks fill dataList, hand it to the adapter and stop the spinners.
 * page and max_page are shared by these methods: each reply sets max_page, and load-more only asks
 * for another page while page is below it. A Finish401Event posted on EventBus closes the screen
 * while it is registered between onCreate and onDestroy.
 */
package com.fenrivio.zhefan.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.tools.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.DataGetSubEventList
import com.fenrivio.zhefan.api.result.SubEvent
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.SubPictureDetailAdapter
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class SubPictureDetailActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Set only from the "uuid" intent extra; onCreate checks isInitialized before any request
     * reads it.
     */
    private lateinit var uuid: String
    private lateinit var subPictureDetailAdapter: SubPictureDetailAdapter
    lateinit var dataList: MutableList<SubEvent>

    /**
     * 1-based page being requested; page_size is sent with every request, and max_page comes from
     * the last successful reply.
     */
    var page = 1
    var page_size = 10
    var max_page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        setContentView(R.layout.activity_sub_picture_detail)
        // uuid is assigned only when the extra is present. start() leaves the extra out for a null
        // or empty uuid, and the screen then closes because it has nothing to load.
        intent?.let {
            it.getStringExtra("uuid")?.let { uuid ->
                this.uuid = uuid
            }
        }
        // Clears the stored "isShowQrRedTip" flag each time this screen opens, even if it then
        // closes for lack of a uuid.
        SharedPreferenceUtils.put("isShowQrRedTip", false)
        if (!::uuid.isInitialized) {
            finish()
            return
        }
        dataList = arrayListOf()
        findViewById<AppCompatImageView>(R.id.iv_sub_event_go_back).setOnClickListener {
            finish()
        }
        initRclv()
        findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).setOnRefreshListener(this)

        // autoRefresh fires onRefresh through the listener set just above, which resets paging and
        // requests page 1.
        findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).autoRefresh()
        requestSubEvent()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private fun requestSubEvent() {
        // The network call runs on the io scheduler, and both callbacks run on the main thread,
        // where they update views.
        ApiModel.getInstance().getSubEventList(uuid, page, page_size)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: DataGetSubEventList ->
                max_page = bean.max_page
                page = page
                // Only a first-page reply replaces the list; later pages append, so page 2 at size
                // 10 takes the list from 10 to 20 rows.
                if (page == 1) dataList.clear()
                bean.sub_events?.let {
                    it.forEach { subEven ->
                        dataList.add(subEven)
                    }
                }
                // The adapter gets the same dataList each time, and both callbacks end both
                // spinners whichever action started the request.
                subPictureDetailAdapter.setNewInstance(dataList)
                // Load-more is switched on here only while pages remain; onLoadMore switches it
                // off once page reaches max_page.
                if (page < max_page)
                    findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).setEnableLoadMore(true)
                dismissLoadingDialog()
                findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).finishLoadMore()
            }) { e: Throwable ->
                dismissLoadingDialog()
                ToastUtils.s(this, e.message)
                // Rolling back a failed later page lets the next load-more ask for it again:
                // failing on page 3 leaves page at 2, and the next pull requests 3.
                if (page > 1) --page
                findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.sl_subEvent_detail_refresh).finishLoadMore()
            }
    }

    private fun initRclv() {
        subPictureDetailAdapter = SubPictureDetailAdapter()
        findViewById<RecyclerView>(R.id.rclv_sub_picture_detail_content).let {
            it.layoutManager = LinearLayoutManager(this)
        }
        findViewById<RecyclerView>(R.id.rclv_sub_picture_detail_content).let {
            it.adapter = subPictureDetailAdapter
        }
    }

    /**
     * A pull-down starts over at page 1 of 1 and empties the list before page 1 is requested.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        showLoadingDialog()
        page = 1
        max_page = 1
        dataList.clear()
        requestSubEvent()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // At page 2 of 3 this requests page 3; at page 3 of 3 it disables load-more instead of
        // sending a request.
        if (page < max_page) {
            showLoadingDialog()
            ++page
            requestSubEvent()
        } else {
            refreshLayout.setEnableLoadMore(false)
        }
    }

    companion object {
        fun start(context: Context, uuid: String?) {
            val pictureDetailIntent = Intent(context, SubPictureDetailActivity::class.java)
            if (!uuid.isNullOrEmpty()) {
                pictureDetailIntent.putExtra("uuid", uuid)
            }
            context.startActivity(pictureDetailIntent)
        }
    }

    /**
     * Delivered on the main thread whatever thread posts it; the event's content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event?) {
        finish()
    }
}
