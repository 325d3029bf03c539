/*
 * Shows a paged list of photographers fetched through ApiModel. onCreate sets up the list, hooks
 * the listeners and requests the first page. Each load-more event calls getData again with the
 * cursor saved from the last response, appending rows to the list the adapter shows. A
 * Finish401Event closes the screen.
 */
package com.fenrivio.zhefan.good

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.GoodPhotographerBean
import com.fenrivio.zhefan.api.result.GoodPhotographerResult
import com.fenrivio.zhefan.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class GoodPhotographerActivity : BaseActivity() {
    private val data: ArrayList<GoodPhotographerBean> = ArrayList()
    private val pictureLiveAdapter = GoodPhotographerAdapter()
    // Paging cursor taken from the last response
    private var cursor: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this@GoodPhotographerActivity, ContextCompat.getColor(this@GoodPhotographerActivity, R.color.picture_color_black))
        setContentView(R.layout.activity_good_rank)
        initView()
        initListener()
        getData()
    }

    private fun getData() {
        showLoadingDialog()
        ApiModel.getInstance().getGoodPhotographers(cursor).compose(bindToLifecycle()).subscribe({
            dismissLoadingDialog()
            // No more pages: load more is turned off and the end state is shown, so the footer
            // stops triggering requests.
            if (!it.has_more) {
                pictureLiveAdapter.loadMoreModule.isEnableLoadMore = false
                pictureLiveAdapter.loadMoreModule.loadMoreEnd(false)
            } else {
                // The pending load-more is marked complete only once a cursor has been stored,
                // that is on load-more calls; the first request has nothing to complete.
                if (!TextUtils.isEmpty(cursor)) {
                    pictureLiveAdapter.loadMoreModule.isEnableLoadMore = true
                    pictureLiveAdapter.loadMoreModule.loadMoreComplete()
                }
            }
            if (!it.photographers.isNullOrEmpty()) {
                data.addAll(it.photographers)
                pictureLiveAdapter.notifyDataSetChanged()
            }
            // A response without a cursor leaves the old one in place, so the next load-more sends
            // the previous cursor again.
            if (!TextUtils.isEmpty(it.cursor)) {
                cursor = it.cursor
            }
        }, {
            // Any failure, on the first page or later, turns load more off for the rest of this
            // screen's life; the user sees only the error toast.
            dismissLoadingDialog()
            pictureLiveAdapter.loadMoreModule.isEnableLoadMore = false
            pictureLiveAdapter.loadMoreModule.loadMoreEnd(false)
            toast(it.message)
        })
    }

    private fun initView() {
        // Load more does not fire when the first page is too short to fill the list.
        pictureLiveAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rv_main_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_main_content).adapter = pictureLiveAdapter
        // The adapter keeps this same list, which is why getData can call addAll and then
        // notifyDataSetChanged instead of resetting the data.
        pictureLiveAdapter.setNewInstance(data)
    }

    private fun initListener() {
        findViewById<AppCompatImageView>(R.id.iv_go_back).setOnClickListener {
            finish()
        }
        pictureLiveAdapter.loadMoreModule.setOnLoadMoreListener {
            getData()
        }
        // EventBus rejects registering the same subscriber twice, hence the check; onDestroy
        // unregisters it.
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

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, GoodPhotographerActivity::class.java)
            context.startActivity(intent)
        }
    }
}
