/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more, and opens a
 * message on tap. onCreate builds the list, fetches page 1, registers with EventBus and asks the
 * server to mark everything read. The refresh and load-more listeners only move the page counter
 * and call requestMessageList. Its reply handler fills dataList, the list the adapter shows, and
 * settles the refresh and load-more indicators. A tap reports the message to the server, and once
 * that succeeds the item is toggled open or closed and marked read locally.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.UpdateUserMessageRequest
import com.fenrivio.zhefan.api.result.UserMessage
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.me.adapter.MessageAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class MessageActivity : BaseActivity() {

    companion object {

        /**
         * Opens the screen with an intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageActivity::class.java))
        }

    }

    /**
     * dataList is the adapter's backing list. The adapter is built on it and setNewInstance hands
     * over the same list, so adding or clearing here changes what is shown once the adapter is
     * notified.
     */
    lateinit var dataList: MutableList<UserMessage>
    lateinit var messageAdapter: MessageAdapter

    /**
     * page is the page last requested, starting at 1. max_page is overwritten by each reply, and
     * page_size is sent with every request.
     */
    var page = 1
    var max_page = 0
    var page_size = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        StatusBarCompat.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.picture_color_black)
        )
        setRclv()
        // A refresh starts over. page goes back to 1 and the list is emptied before the reply
        // arrives. Load-more is switched on again in case reaching the last page had turned it
        // off.
        findViewById<SwipeRefreshLayout>(R.id.sl_message_refresh).setOnRefreshListener {
            showLoadingDialog()
            page = 1
            max_page = 1
            dataList.clear()
            messageAdapter.loadMoreModule.isEnableLoadMore = true
            requestMessageList()
        }
        findViewById<AppCompatImageView>(R.id.iv_message_go_back).setOnClickListener {
            finish()
        }
        requestMessageList()
        // The check avoids registering twice, and onDestroy undoes it. While registered, a
        // Finish401Event closes this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        markAllRead()
    }

    /**
     * 认为用户已读所有消息
     */
    private fun markAllRead(){
        // Success and error are both ignored, and the list request does not wait for this call.
        ApiModel.getInstance().messageMarkAllRead()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun requestMessageList() {
        ApiModel.getInstance().getMessageList(page, page_size)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    max_page = it.max_page
                    // A reply whose page differs from the current counter is stale. It only stops
                    // the spinners and the loading dialog and adds nothing to the list.
                    if (page != it.page) {
                        // A refresh has reset page to 1; a late reply to an earlier load-more
                        // keeps it.
                        if (page != 1) page = it.page
                        messageAdapter.loadMoreModule.loadMoreComplete()
                        findViewById<SwipeRefreshLayout>(R.id.sl_message_refresh).isRefreshing = false
                        dismissLoadingDialog()
                        return@subscribe
                    }
                    if (it.page == 1) { //第一页是刷新
                        dataList.clear()
                    }
                    for (i in it.user_messages) {
                        dataList.add(i)
                    }
                    if (it.page == 1) {
                        findViewById<SwipeRefreshLayout>(R.id.sl_message_refresh).isRefreshing = false
                    } else {
                        messageAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // Example: with max_page 3, loading page 3 gives 3 >= 3, so load-more is
                    // turned off and the end footer is shown. Page 1 of a one-page list is handled
                    // the same way.
                    if (this.page >= it.max_page) {
                        messageAdapter.loadMoreModule.isEnableLoadMore = false
                        messageAdapter.loadMoreModule.loadMoreEnd()
                    }
                    messageAdapter.notifyDataSetChanged()
                    dismissLoadingDialog()
                }, {
                    // On failure a refresh just stops spinning. A failed load-more steps page
                    // back, e.g. from 3 to 2, so the next scroll asks for page 3 again.
                    if (page == 1) {
                        findViewById<SwipeRefreshLayout>(R.id.sl_message_refresh).isRefreshing = false
                    } else {
                        page--
                        messageAdapter.loadMoreModule.loadMoreFail()
                    }
                    ToastUtils.s(this,it.message)
                    dismissLoadingDialog()
                })
    }

    private fun setRclv() {
        dataList = mutableListOf()
        messageAdapter = MessageAdapter(dataList)
        // Load-more is not offered while the loaded items do not fill the screen.
        messageAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rclv_message_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rclv_message_content).adapter = messageAdapter
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            updateUserMessage(position)
        }
        messageAdapter.setNewInstance(dataList)
        // The counter moves forward before the request, so the reply can be matched against page.
        messageAdapter.loadMoreModule.setOnLoadMoreListener {
            showLoadingDialog()
            page++
            requestMessageList()
        }
    }

    private fun updateUserMessage(position: Int) {
        // position indexes messageAdapter.data, which is dataList, and the item's uuid identifies
        // the message to the server.
        val updateUserMessageRequest = UpdateUserMessageRequest(1, messageAdapter.data[position].uuid)
        ApiModel.getInstance().updateUserMessage(updateUserMessageRequest)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The item changes only after the server accepts the update. Each tap toggles
                    // expansion, so a second tap collapses it, and read stays 1 either way.
                    val expand = messageAdapter.data[position].isExpand
                    messageAdapter.data[position].isExpand = !expand
                    messageAdapter.data[position].read = 1
                    messageAdapter.notifyItemChanged(position)
                }, {
                    ToastUtils.s(this,it.message)
                })
    }


    /**
     * Delivered on the main thread because it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

}
