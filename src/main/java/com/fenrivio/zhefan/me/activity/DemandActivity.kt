/*
 * Shows a paged list of DemandTaskBean items. getData fetches one page for the cursor held in
 * request and appends its tasks to data. The adapter's load-more module calls getData again when
 * the user reaches the end of the list. The cursor advances only after a successful page that
 * reports more, so a failed request retries the same cursor. The activity also listens on EventBus
 * for Finish401Event and closes itself when one arrives.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.DemandTaskRequest
import com.fenrivio.zhefan.api.result.DemandTaskBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.me.adapter.DemandAdapter
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

/**
 * 需求: the customers' photography demands, paged by cursor. The tip dialog shows until it is
 * closed once.
 */
class DemandActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DemandActivity::class.java))
        }
    }

    private val data: ArrayList<DemandTaskBean> = ArrayList()
    /**
     * The adapter is built on the same list that getData appends to, so adding to data and
     * notifying is enough to show a page.
     */
    private val demandAdapter = DemandAdapter(data)
    private val request = DemandTaskRequest()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_demand)
        // When the first page does not fill the screen, load-more is not triggered on its own.
        demandAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rv_demand_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_demand_content).adapter = demandAdapter
        // The adapter is handed the same list instance again, so data and the adapter stay in
        // step.
        demandAdapter.setNewInstance(data)
        demandAdapter.loadMoreModule.setOnLoadMoreListener { getData() }
        findViewById<AppCompatImageView>(R.id.iv_demand_go_back).setOnClickListener { finish() }
        // Nothing in this class writes the flag, so the dialog keeps appearing until something
        // else sets it.
        if (!SharedPreferenceUtils.getBoolean("isShowDemandDialog", false)) {
            DemandDialog.newInstance().show(supportFragmentManager, DemandDialog.getTAG())
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        getData()
    }

    private fun getData() {
        showLoadingDialog()
        // bindToLifecycle ties the request to this activity's lifecycle, so a result arriving
        // after the screen ends is not delivered.
        ApiModel.getInstance().getDemandTaskList(request.cursor).compose(bindToLifecycle()).subscribe({
            dismissLoadingDialog()
            data.addAll(it.tasks)
            demandAdapter.notifyDataSetChanged()
            // An empty cursor ends paging even when has_more is true, since no next page could be
            // requested without one.
            if (it.has_more && !TextUtils.isEmpty(it.cursor)) {
                request.cursor = it.cursor
                demandAdapter.loadMoreModule.loadMoreComplete()
            } else {
                // loadMoreEnd(false) shows the end-of-list footer instead of hiding it.
                demandAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }, {
            dismissLoadingDialog()
            // The cursor is left unchanged, so a retry asks for the same page again.
            demandAdapter.loadMoreModule.loadMoreFail()
            toast(it.message)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }
}
