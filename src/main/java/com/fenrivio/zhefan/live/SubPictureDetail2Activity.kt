/*
 * Shows a vertically paged list of sub events for one uuid, loaded page by page from ApiModel and
 * displayed through SubPictureDetail2Adapter. The layout manager reports the selected page into
 * mCurrentPosition. That position decides when the next page loads and which item delete acts on.
 * Adapter callbacks turn a QR view into a saved JPEG, a share or a rename dialog; a rename arrives
 * back as an UpdateSubQrEvent over EventBus and patches the matching row in place. EventBus
 * registration runs from onCreate to onDestroy, and a Finish401Event closes the screen.
 */
package com.fenrivio.zhefan.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtemex.updownshortvideo.OnRecyViewListener
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.SubEvent
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.SubPictureDetail2Adapter
import com.fenrivio.zhefan.live.bean.UpdateSubQrEvent
import com.fenrivio.zhefan.live.dialog.DeleteSubEventDialog
import com.fenrivio.zhefan.live.dialog.SettingSubNameDialog
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils
import com.fenrivio.zhefan.weight.RecyViewLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sub_picture_detail2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class SubPictureDetail2Activity : BaseActivity() {
    companion object {
        /**
         * The extra is left out when uuid is null or empty, so onCreate then shows a toast and
         * finishes.
         */
        fun start(context: Context, uuid: String?) {
            val intent = Intent(
                    context,
                    SubPictureDetail2Activity::class.java
            )
            if (!uuid.isNullOrEmpty()) {

                intent.putExtra("uuid", uuid)
            }
            context.startActivity(intent)
        }
    }

    private var uuid: String? = null

    private lateinit var subPictureDetailAdapter: SubPictureDetail2Adapter

    lateinit var dataList: MutableList<SubEvent>

    /**
     * Paging state: page is the last page requested and max_page is the count the server reports.
     * Both are overwritten from each response, and starting at 1 and 1 means no next page is
     * fetched before the first reply.
     */
    var page = 1
    var page_size = 10
    var max_page = 1
    /**
     * Adapter index of the selected full-screen item; it is the target for delete and the scroll
     * target after a list change.
     */
    private var mCurrentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_sub_picture_detail2)

        intent?.let {
            it.getStringExtra("uuid")?.let { uuid = it }
        }
        // Returning here skips EventBus registration and adapter setup; onDestroy's isRegistered
        // check keeps unregistering harmless in that case.
        if (TextUtils.isEmpty(uuid)) {
            SingleToastUtil.showToast("数据异常，请重新进入")
            finish()
            return
        }
        SharedPreferenceUtils.put("isShowQrRedTip", false)
        dataList = mutableListOf()
        initRclv()
        requestSubEvent()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The tip shows until it has been tapped twice across launches: a count of 0 or 1 shows
        // it, each tap adds one, and at 2 it stays hidden.
        if (SharedPreferenceUtils.getInt("SubQrTipNum", 0) < 2) {
            rl_tip.visibility = View.VISIBLE
        } else {
            rl_tip.visibility = View.GONE
        }
        rl_tip.setOnClickListener {
            rl_tip.visibility = View.GONE
            SharedPreferenceUtils.put("SubQrTipNum", SharedPreferenceUtils.getInt("SubQrTipNum", 0) + 1)
        }
        tv_back.setOnClickListener {
            finish()
        }
        tv_del.setOnClickListener {
            DeleteSubEventDialog.newInstance().show(supportFragmentManager, "deleteSubEventDialog")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


    private fun initRclv() {

        val manager =
                RecyViewLayoutManager(this, RecyclerView.VERTICAL)
        rv_content.layoutManager = manager
        subPictureDetailAdapter = SubPictureDetail2Adapter()
        rv_content.adapter = subPictureDetailAdapter
        subPictureDetailAdapter.setOnClickListener(object : SubPictureDetail2Adapter.OnClickListener {
            override fun onClickClose() {
                finish()
            }

            override fun onSaveQr(view: View) {

                // The view is drawn into a bitmap and written under a millisecond timestamp name;
                // a null bitmap does nothing, and on success the toast shows the saved result.
                val bitmap = BitmapUtils.viewConversionBitmap(view)
                if (bitmap != null) {//保存到磁盘，记录地址
                    BitmapToFileUtils.saveFileForResult(
                            this@SubPictureDetail2Activity,
                            bitmap, "${System.currentTimeMillis()}.jpeg"
                    ).subscribe({
                        toast("二维码已保存在：$it")
                    }, {
                        toast("保存失败")
                    })
                }

            }

            override fun onShareQr(view: View) {
                val bitmap = BitmapUtils.viewConversionBitmap(view)
                if (bitmap != null) {//保存到磁盘，记录地址
                    BitmapToFileUtils.saveFileForResult(
                            this@SubPictureDetail2Activity,
                            bitmap, "${System.currentTimeMillis()}.jpeg"
                    ).subscribe({
                        // The share starts only after the same save step succeeds; a failed save
                        // shows a toast instead.
                        WxShareUtils.imageShare(
                                this@SubPictureDetail2Activity,
                                it, 0
                        )
                    }, {
                        toast("分享失败")
                    })
                }
            }

            override fun onUpdateTitle(uuid: String, title: String) {
                SettingSubNameDialog.newInstance(title, uuid)
                        .show(
                                this@SubPictureDetail2Activity.supportFragmentManager,
                                "SettingSubNameDialog"
                        )
            }

        })

        //设置滑动监听
        manager.setOnViewPagerListener(object : OnRecyViewListener {
            override fun onInitComplete() {
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
            }

            // Repeated reports for the same position are ignored, so the next page is fetched only
            // on the first arrival at the bottom item; mCurrentPosition is updated after that
            // check.
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                if (mCurrentPosition == position) return
                if (isBottom) {
                    nextLoadDate()//滑动到底部，加载数据
                }
                mCurrentPosition = position
            }

        })
    }

    private fun nextLoadDate() {
        // Example: with max_page 3 and page 1, this moves to page 2 and requests it; at page 3 it
        // returns without a request.
        if (page >= max_page) return
        page++
        requestSubEvent()

    }

    private fun requestSubEvent() {
        // uuid is non-null here because onCreate finishes before any request when it is empty.
        ApiModel.getInstance().getSubEventList(uuid!!, page, page_size)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe({ result ->
            dismissLoadingDialog()
            page = result.page
            max_page = result.max_page
            // The server's page number picks the mode: page 1 replaces the adapter's list, and any
            // later page appends its rows.
            if (page == 1) {
                subPictureDetailAdapter.setNewInstance(result.sub_events.toMutableList())
            } else {
                subPictureDetailAdapter.addData(result.sub_events)
            }
            // Page 1 scrolls back to the first item; appended pages keep the current position.
            setDelVisible(page != 1)
        }, {
            dismissLoadingDialog()
            // A failed next page is asked for again on the next move to the bottom.
            if (page > 1) page--
            toast(it.message)
        })
    }


    /**
     * When isScroll is true, mCurrentPosition is kept, stepped back by one if it lies past the
     * end. When it is false, or the position is still out of range, the list scrolls to the first
     * item if rows exist.
     */
    private fun setDelVisible(isScroll: Boolean) {

        if (subPictureDetailAdapter.data == null || subPictureDetailAdapter.data.isNullOrEmpty()) {
            tv_del.visibility = View.GONE
            mCurrentPosition = 0
        } else {
            tv_del.visibility = View.VISIBLE
        }
        // Example: with 3 rows and position 2 deleted, size becomes 2, so the position drops to 1
        // and the list scrolls there.
        if (isScroll && mCurrentPosition >= subPictureDetailAdapter.data.size) mCurrentPosition--
        if (isScroll && mCurrentPosition >= 0 && mCurrentPosition < subPictureDetailAdapter.data.size) {
            rv_content.smoothScrollToPosition(mCurrentPosition)
        } else if (subPictureDetailAdapter.data != null && subPictureDetailAdapter.data.isNotEmpty())
            rv_content.smoothScrollToPosition(0)
    }

    private fun delItem() {
        // Out-of-range positions and items without a uuid are skipped. On success the row is
        // removed and setDelVisible moves the position back into range.
        if (mCurrentPosition >= 0 && mCurrentPosition < subPictureDetailAdapter.data.size) {

            val event = subPictureDetailAdapter.data[mCurrentPosition]
            if (TextUtils.isEmpty(event.uuid)) return
            showLoadingDialog()
            ApiModel.getInstance().deleteEvent(event.uuid)
                    .compose(bindToLifecycle())
                    .subscribe({
                        subPictureDetailAdapter.removeAt(mCurrentPosition)
                        setDelVisible(true)
                        dismissLoadingDialog()
                        toast("删除成功")
                    }, {
                        dismissLoadingDialog()
                        toast(it.message)
                    })
        }

    }

    /**
     * Public entry point for delete; it acts on whichever item is selected when it is called.
     */
    fun deleteSubEvent() {
        delItem()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    /**
     * Receives UpdateSubQrEvent on the main thread and passes its uuid and title to updateTitle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(updateSubQrEvent: UpdateSubQrEvent) {
        updateTitle(updateSubQrEvent.uuid, updateSubQrEvent.title)
    }

    fun updateTitle(uuid: String?, title: String?) {
        // Only the first row with a matching uuid is changed and redrawn; empty inputs or no match
        // leave the list untouched.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(title)) return
        val data = subPictureDetailAdapter.data
        for (i in 0 until data.size) {
            if (uuid == data[i].uuid) {
                data[i].title = title!!
                subPictureDetailAdapter.notifyItemChanged(i)
                return
            }
        }
    }
}
