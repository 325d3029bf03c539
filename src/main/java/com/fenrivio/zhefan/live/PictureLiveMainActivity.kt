package com.fenrivio.zhefan.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenrivio.zhefan.DownProActivity
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.EventBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.PictureLiveAdapter
import com.fenrivio.zhefan.live.bean.CreateTaskEvent
import com.fenrivio.zhefan.live.dialog.DeleteTaskDialog
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.CreateTaskActivity
import com.fenrivio.zhefan.me.activity.SettingActivity
import com.fenrivio.zhefan.select.dialog.AppUpdateDialog
import com.fenrivio.zhefan.service.UploadImageService
import com.fenrivio.zhefan.utils.PackageUtils
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import com.fenrivio.zhefan.weight.BubbleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class PictureLiveMainActivity : BaseActivity() {



    //当前最后一次刷新时间
    private var lastRefreshTime: Long = 0

    //刷新间隔时间
    private val refreshInterval: Long = 5000

    private val data = ArrayList<EventBean>()

    private val pictureLiveAdapter = PictureLiveAdapter()

    private var page = 1

    companion object {

        fun start(context: Context) {

            val intent = Intent(context, PictureLiveMainActivity::class.java)

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))


        setContentView(R.layout.activity_picture_live)

        ZheFanApplication.getInstance().userInfo

        ApiModel.getInstance().refreshJwt().compose(bindToLifecycle()).subscribe({},{})

        initView()

        initListener()

        showLoadingDialog()

        getData()

        // 内部的 Runnable 只被创建，并不会执行
        findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).post {
            Runnable { findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(true) }
        }

        UploadImageService.start(this)

        // The check prevents EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        checkUpdate()

        TaskModel.getFee()
    }

    fun checkUpdate() {
        ApiModel.getInstance().version(PackageUtils.getVersionName(this)).compose(bindToLifecycle()).subscribe({ updateBean ->
            if (updateBean.has_update) {
                AppUpdateDialog.newInstance(updateBean).show(supportFragmentManager, "AppUpdateDialog")
            }
        }, {})
    }

    override fun onResume() {
        super.onResume()

        getUnReadNum()

        ApiModel.getInstance().getFaceBeautyEnable().compose(bindToLifecycle()).subscribe({}, {})
    }

    private fun getUnReadNum() {
        // num is shared by two independent requests; whichever finishes second shows the sum, and
        // a failed request adds nothing but still refreshes the badge with the current total.
        var num = 0
        ApiModel.getInstance().getHighLightCount().compose(bindToLifecycle()).subscribe({
            num += it.count
            findViewById<BubbleView>(R.id.bv_red).setNumText(num)
        }, {
            findViewById<BubbleView>(R.id.bv_red).setNumText(num)
        })

        ApiModel.getInstance().getMessageCount().compose(bindToLifecycle()).subscribe({
            num += it.total
            findViewById<BubbleView>(R.id.bv_red).setNumText(num)
        }, {
            findViewById<BubbleView>(R.id.bv_red).setNumText(num)
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering on destroy keeps EventBus from holding this activity and posting to it
        // after it is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    private fun getData() {

        ApiModel.getInstance().getMainEvent(page).compose(bindToLifecycle()).subscribe({
            dismissLoadingDialog()

            //返回的页码与当前页码不一致时，以返回的页码为准
            if (page != it.page) {
                // A refresh has reset page to 1; a late reply to an earlier load-more keeps it.
                if (page != 1) page = it.page
                pictureLiveAdapter.loadMoreModule.loadMoreComplete()
                return@subscribe
            }

            if (it.events.isNullOrEmpty()) {
                if (page == 1) {
                    findViewById<AppCompatTextView>(R.id.tv_tips).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_null_icon).visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(false)
                    data.clear()
                    pictureLiveAdapter.notifyDataSetChanged()
                } else {
                    pictureLiveAdapter.loadMoreModule.isEnableLoadMore = false
                    pictureLiveAdapter.loadMoreModule.loadMoreEnd()
                }


                return@subscribe
            }

            if (page == 1) {
                findViewById<AppCompatTextView>(R.id.tv_tips).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_null_icon).visibility = View.GONE
                data.clear()
                findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(false)
                pictureLiveAdapter.loadMoreModule.isEnableLoadMore = true
            } else {
                pictureLiveAdapter.loadMoreModule.isEnableLoadMore = true
                pictureLiveAdapter.loadMoreModule.loadMoreComplete()
            }

            // events is non-null here because the null-or-empty case returned above.
            data.addAll(it.events!!)
            pictureLiveAdapter.notifyDataSetChanged()

            // Reaching max_page turns off load-more so scrolling to the end stops requesting
            // further pages; a single-page result is closed off the same way.
            if (page == it.max_page) {
                pictureLiveAdapter.loadMoreModule.isEnableLoadMore = false
                pictureLiveAdapter.loadMoreModule.loadMoreEnd()
            }

        }, {
            dismissLoadingDialog()

            // A failed load-more rolls page back, so the next attempt requests the failed page
            // again.
            if (page == 1) {
                findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(false)
            } else {
                page--
                pictureLiveAdapter.loadMoreModule.loadMoreFail()
            }
            toast(it.message)

        })
    }

    private fun initView() {

        // Load-more is not started automatically when the first page does not fill the screen.
        pictureLiveAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        findViewById<RecyclerView>(R.id.rv_main_content).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv_main_content).adapter = pictureLiveAdapter

        // The adapter is given the same list instance, so later changes to data only need
        // notifyDataSetChanged.
        pictureLiveAdapter.setNewInstance(data)
    }

    private fun initListener() {

        findViewById<AppCompatImageView>(R.id.iv_add).setOnClickListener {
            create()
        }
        findViewById<AppCompatImageView>(R.id.iv_setting).setOnClickListener {
            // The "isAgreeDown" flag gates both settings and opening an event; until it is set,
            // DownProActivity is shown instead.
            if (SharedPreferenceUtils.getBoolean("isAgreeDown", false)) {
                SettingActivity.start(this)
            } else {
                DownProActivity.start(this)
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setOnRefreshListener {
            // Pulls within 5000 ms of the last accepted refresh are ignored and only the spinner
            // is cleared, so for example pulls at 0 s and 3 s trigger one request.
            if ((System.currentTimeMillis() - lastRefreshTime) > refreshInterval) {
                lastRefreshTime = System.currentTimeMillis()
                // Resetting to page 1 makes getData clear the list before adding results instead
                // of appending.
                page = 1
                getData()
            } else {
                findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(false)
            }
        }

        pictureLiveAdapter.loadMoreModule.setOnLoadMoreListener {
            page++
            getData()
        }

        pictureLiveAdapter.setOnDeleteListener(object : PictureLiveAdapter.OnDeleteListener {
            override fun onDeleteTask(eventBean: EventBean) {
                DeleteTaskDialog.newInstance(eventBean).show(supportFragmentManager, "deleteTaskDialog")
            }

        })

        pictureLiveAdapter.setOnItemClickListener { adapter, view, position ->
            if (SharedPreferenceUtils.getBoolean("isAgreeDown", false)) {
                // position indexes data directly, relying on the adapter holding this same list
                // with no header items.
                PictureLiveActivity.start(this,data[position].uuid)
            } else {
                DownProActivity.start(this)
            }
        }
    }

    /**
     * A null bean is ignored; removal matches by equals, and an emptied list shows the empty-state
     * views and stops load-more.
     */
    fun deleteItem(pictureLiveBean: EventBean?) {
        if (null == pictureLiveBean) {
            return
        }
        data.remove(pictureLiveBean)
        if (data.isEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_tips).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_null_icon).visibility = View.VISIBLE
            findViewById<SwipeRefreshLayout>(R.id.sl_main_refresh).setRefreshing(false)
            pictureLiveAdapter.loadMoreModule.isEnableLoadMore = false
            pictureLiveAdapter.loadMoreModule.loadMoreEnd()
            pictureLiveAdapter.notifyDataSetChanged()
        } else {
            pictureLiveAdapter.notifyDataSetChanged()
        }
    }

    private fun create() {
        CreateTaskActivity.start(this)
    }

    /**
     * 创建任务成功刷新任务列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createTaskSuccess(createTaskEvent: CreateTaskEvent) {
        // A newly created task may belong at the top, so the list is reloaded from page 1.
        page = 1
        getData()
    }

    /**
     * Token过期收到了Finish广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event?) {
        // Closes this screen when the token has expired.
        finish()
    }
}
