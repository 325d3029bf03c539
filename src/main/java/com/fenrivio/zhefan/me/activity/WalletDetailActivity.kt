/*
 * Shows the wallet's transaction journal as a paged list with pull-to-refresh and load-more. page,
 * max_page and dataList are shared state: refresh resets them to page 1, the load-more listener
 * advances page, and requestRunningWater fetches that page, appends its journals and stops the
 * matching indicator. dataList is the same list instance the adapter displays, so edits show after
 * notifyDataSetChanged. A Finish401Event on EventBus closes the screen.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.DataGetWalletRunningWater
import com.fenrivio.zhefan.api.result.Journal
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.me.adapter.WalletDetailAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WalletDetailActivity : BaseActivity() {
    /**
     * 1-based page last requested; load-more raises it before requesting and the error path lowers
     * it again.
     */
    var page = 1
    var page_size = 10
    /**
     * Last page count from the server; reset to 1 on refresh, which keeps load-more from advancing
     * until a response arrives.
     */
    var max_page = 1

    /**
     * Cleared in place, never replaced, so the adapter keeps holding the same instance.
     */
    lateinit var dataList: MutableList<Journal>
    lateinit var walletDetailAdapter: WalletDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_detail)
        dataList = ArrayList()
        findViewById<AppCompatImageView>(R.id.iv_wallet_go_back).setOnClickListener {
            finish()
        }
        setRclv()
        // No loading dialog here; the swipe spinner shows progress and either callback stops it.
        findViewById<SwipeRefreshLayout>(R.id.sl_wallet_detail_refresh).setOnRefreshListener {
            page = 1
            max_page = 1
            dataList.clear()
            requestRunningWater()
        }
        page = 1
        max_page = 1
        dataList.clear()
        // Only the first load shows the loading dialog; both callbacks dismiss it.
        showLoadingDialog()
        requestRunningWater()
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
    fun finish401Event(finishEvent: Finish401Event?) {
        finish()
    }

    private fun requestRunningWater() {
        ApiModel.getInstance()
                .getWalletRunningWater(page, page_size)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ running: DataGetWalletRunningWater ->
                    max_page = running.max_page
                    // A response for a page other than the current one is not appended; unless a
                    // refresh has reset page to 1, page is moved to the server's page, and the
                    // load-more spinner is stopped. E.g. asking for page 3 when the server answers
                    // page 2 sets page to 2.
                    if (page != running.page) {
                        if (page != 1) page = running.page
                        walletDetailAdapter.loadMoreModule.loadMoreComplete()
                        return@subscribe
                    }
                    // A page-1 response replaces the list, so its rows never stack on earlier
                    // ones.
                    if (running.page == 1) dataList.clear()

                    for (journal: Journal in running.journals) {
                        dataList.add(journal)
                    }
                    walletDetailAdapter.notifyDataSetChanged()
                    // Page 1 comes from the first load or a refresh, so the swipe spinner is
                    // stopped; any other page ends the load-more footer.
                    if (running.page == 1) {
                        findViewById<SwipeRefreshLayout>(R.id.sl_wallet_detail_refresh).isRefreshing =
                                false
                    } else walletDetailAdapter.loadMoreModule.loadMoreComplete()

                    // E.g. with max_page 3, after page 3 arrives load-more is switched off and the
                    // end footer shown; after page 2 it stays on.
                    if (page >= running.max_page) {
                        walletDetailAdapter.loadMoreModule.isEnableLoadMore = false
                        walletDetailAdapter.loadMoreModule.loadMoreEnd(false)
                    } else walletDetailAdapter.loadMoreModule.isEnableLoadMore = true
                    dismissLoadingDialog()
                }, { error: Throwable? ->
                    if (page == 1) {
                        findViewById<SwipeRefreshLayout>(R.id.sl_wallet_detail_refresh).isRefreshing =
                                false
                    } else {
                        // Stepping back means the next load-more asks for the same failed page
                        // again.
                        page--
                        walletDetailAdapter.loadMoreModule.loadMoreFail()
                    }
                    dismissLoadingDialog()
                    ToastUtils.s(this, error?.message)
                })
    }

    private fun setRclv() {
        walletDetailAdapter = WalletDetailAdapter(dataList)
        // Load-more does not trigger while the rows do not fill the screen.
        walletDetailAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rclv_wallet_detail_content).layoutManager =
                LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rclv_wallet_detail_content).adapter = walletDetailAdapter
        // Giving the adapter dataList itself is what lets requestRunningWater update the display
        // by editing dataList.
        walletDetailAdapter.setNewInstance(dataList)
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            // E.g. page 2 with max_page 3 moves to page 3 and requests it; at page 3 the listener
            // only turns load-more off.
            if (page < max_page) {
                page++
                requestRunningWater()
            } else walletDetailAdapter.loadMoreModule.isEnableLoadMore = false
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletDetailActivity::class.java))
        }
    }
}
