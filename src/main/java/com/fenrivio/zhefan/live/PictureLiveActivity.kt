/*
 * Shows one photo-live event: a header with the event's cover, title, location, price, photo
 * counts and revenue, then its photos in a three-column grid grouped under half-hour time
 * headings. onCreate reads the event uuid, and initData fetches the task detail, then the photo
 * count, then the first photo page, while the photographer list loads alongside. Each photo page
 * is appended to photoLists, and dealWithData re-sorts that whole list into liveDetails, which the
 * adapter shares as its data. The filter, sort, refresh and load-more actions all reset or advance
 * the shared cursor before calling getPhoto, and EventBus events delete photos or reload the page.
 */
package com.fenrivio.zhefan.live

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.coorchice.library.SuperTextView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.LiveRefreshEvent
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.EventPhotographer
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.TaskPhotoBean
import com.fenrivio.zhefan.api.result.TaskPhotoCountBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.LiveImageDetailAdapter
import com.fenrivio.zhefan.live.bean.LiveDetailItemBean
import com.fenrivio.zhefan.live.dialog.SelectViewPagerDialog
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity
import com.fenrivio.zhefan.live.task.UpdateTaskActivity
import com.fenrivio.zhefan.popupwindow.PicturePhotographyerPopupWindow
import com.fenrivio.zhefan.popupwindow.PictureTimePopupWindow
import com.fenrivio.zhefan.select.SelectImageActivity
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos
import com.fenrivio.zhefan.statistics.StatisticsActivity
import com.fenrivio.zhefan.upload.UploadActivity
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.utils.ScreenUtil
import com.fenrivio.zhefan.utils.TimeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PictureLiveActivity : BaseActivity() {
    /**
     * Photographer filter passed to getTaskPhoto; null asks for every photographer's photos.
     */
    var userUid: String? = null
    var topImageView: ImageView? = null
    var topIntroPrice: TextView? = null//前面金额显示
    var topIntroDiscount: TextView? = null
    var topIntroMoney: TextView? = null
    var topIntroTitle: TextView? = null
    /**
     * Flattened rows the adapter renders: a LIVE_TITLE bean for each half-hour block, followed by
     * LIVE_PHOTO beans. The adapter keeps this same list through setNewInstance, so it is cleared
     * and refilled in place rather than replaced.
     */
    var liveDetails = arrayListOf<LiveDetailItemBean>()//顺序展示的
    var tipTextView: TextView? = null
    var llTipTextView: View? = null
    var IsScrolling = false
    /**
     * Time of the last accepted pull-to-refresh. Starting at 0 means the first pull always passes
     * the refreshInterval check.
     */
    private var lastRefreshTime = 0L
    private val refreshInterval = 5000L  // 5秒刷新间隔（毫秒）
    var uuid = ""
    /**
     * Paging token from the last photo response; an empty value makes getPhoto treat the next
     * response as a first page and clear photoLists.
     */
    var cursor = ""//分页可选填
    var pageSize = 39
    /**
     * Filter choices for the photographer popup; after a successful load, index 0 holds a
     * catch-all entry with empty uid.
     */
    val photographers = mutableListOf<EventPhotographer>()//摄影师筛选
    var topIntroAddress: TextView? = null//点的地址
    var taskDetailBean: TaskDetailBean? = null//详情记录
    var taskPhotoCountBean: TaskPhotoCountBean? = null//统计记录
    /**
     * Every photo loaded so far across pages, unsorted until dealWithData sorts it by the active
     * orderBy.
     */
    var photoLists = arrayListOf<Photo>()
    var orderBy = 1//记录当前排序 1拍摄时间，0上传时间
    var liveImageDetailAdapter = LiveImageDetailAdapter()//目前展示的数据
    /**
     * Created lazily with the same photographers list, so later refreshData calls pass the mutated
     * list back to it.
     */
    private val photographerWindow:PicturePhotographyerPopupWindow by lazy {
        PicturePhotographyerPopupWindow(this,photographers)
    }
    private val orderWindow by lazy {
        PictureTimePopupWindow(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_live_detail2)
        // A missing extra leaves uuid empty, which initData rejects by finishing the activity.
        intent?.apply {
            getStringExtra("uuid")?.apply {
                uuid = this
            }
        }
        initView()
        initRecycle()
        initData()
        // Registration happens after the first load starts; the guard avoids a second register,
        // which EventBus rejects with an exception.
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
     * A Finish401Event posted anywhere closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    /**
     * Reloads everything from the task detail down, resetting the photo cursor on the way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveRefreshEvent(finishEvent: LiveRefreshEvent) {
        //数据发生变化，需要刷新整页数据
        initData()
    }

    /**
     * 批量删除图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotosEvent(deletePhotos: DeletePhotos) {
        // removeAll returns true only if at least one photo matched, so the grid is rebuilt only
        // when something was actually removed.
        if (!deletePhotos.photos.isNullOrEmpty() && photoLists.removeAll { it.uuid in deletePhotos.photos }) {
            dealWithData()
        }
    }

    /**
     * 选择图片删除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
        //数据发生变化，需要刷新整页数据
        if(!TextUtils.isEmpty(deletePhoto.uuid) && photoLists.isNotEmpty()){
            // Only the first photo whose uuid matches is removed; the rows are then rebuilt from
            // the remaining list.
            var photoToDelete:Photo?=null
            for(photo in photoLists){
                if(deletePhoto.uuid==photo.uuid){
                    photoToDelete = photo
                    break
                }
            }
            if(photoToDelete!=null) {
                photoLists.remove(photoToDelete)
                dealWithData()
            }
        }
    }

    private fun initData() {
        // Shows a fixed toast and closes the screen when no event uuid was supplied.
        if (TextUtils.isEmpty(uuid)) {
            toast("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5")
            finish()
            return
        }
        getIntroData()
    }

    /**
     * 头部简介数据，摄影师列表
     */
    private fun getIntroData() {
        showLoadingDialog()
        val title = findViewById<SuperTextView>(R.id.tv_picture_live_detail_right)
        title.text = "\u6240\u6709\u4eba"
        // Calls are chained: the photo count is requested only after the detail succeeds, and the
        // first photo page is requested whether or not the count call succeeds, so refreshNum can
        // run without a count.
        ApiModel.getInstance().getTaskDetail(uuid)
                .compose(bindToLifecycle())
                .subscribe({
                    taskDetailBean = it
                    refreshTopView()
                    // Clearing the cursor makes the following getPhoto a first-page load that
                    // replaces photoLists.
                    cursor = ""
                    //赛事详情接口成功调用得到总照片数掉图片数据接口
                    ApiModel.getInstance().getTaskPhotoCount(uuid).compose(bindToLifecycle())
                            .subscribe({ t ->
                                taskPhotoCountBean = t
                                getPhoto()
                            }, { e ->
                                getPhoto()
                            })
                }, {
                    //赛事详情接口失败关闭loading，提示错误信息
                    dismissLoadingDialog()
                    toast(it.message)
                })

        // The photographer request runs in parallel with the detail chain and does not use the
        // loading dialog.
        ApiModel.getInstance().getTaskPhotographer(uuid)
                .compose(bindToLifecycle())
                .subscribe({
                    // An empty result leaves the previous entries untouched; otherwise the list is
                    // replaced and the catch-all entry with empty uid and name is put first.
                    if (it.photographers.isNotEmpty()) {
                        photographers.clear()
                        photographers.addAll(it.photographers)
                        photographers.add(0, EventPhotographer("", "", "\u6240\u6709\u4eba"))
                    }
                    photographerWindow.refreshData(photographers)
                }, {
                    // On failure the catch-all entry is still inserted at index 0, so the popup
                    // offers at least that choice.
                    photographers.add(0, EventPhotographer("", "", "\u6240\u6709\u4eba"))
                    photographerWindow.refreshData(photographers)
                })
    }

    /**
     * 获取图片数据信息，成功后合并刷新页面，失败提示错误信息
     */
    fun getPhoto() {
        // Serves first-page loads, filter and sort changes and load-more alike; which one it is
        // depends only on whether cursor is empty.
        showLoadingDialog()
        ApiModel.getInstance()
                .getTaskPhoto(uuid, cursor, pageSize, userUid, orderBy, null,null,0,0)
                .compose(bindToLifecycle())
                .subscribe({
                    dismissLoadingDialog()
                    refreshNum(it)
                    // First page: drop earlier results, stop the swipe spinner and turn load-more
                    // back on, since a previous last page may have switched it off.
                    if (TextUtils.isEmpty(cursor)) {
                        photoLists.clear()
                        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sl_live_detail_content)
                        swipeRefreshLayout.isRefreshing = false
                        liveImageDetailAdapter.loadMoreModule.isEnableLoadMore = true
                    }
                    // has_more false ends paging for this query; otherwise the load-more footer is
                    // reset so the next scroll can fetch again.
                    if (!it.has_more) {//判断是否需要加载更多
                        liveImageDetailAdapter.loadMoreModule.isEnableLoadMore = false
                        liveImageDetailAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        liveImageDetailAdapter.loadMoreModule.loadMoreComplete()
                    }
                    //请求到数据
                    if (cursor != it.cursor) {
                        cursor = it.cursor ?: ""
                    }

                    // The new page is appended and the whole list is re-sorted and regrouped, so
                    // headings stay consistent across page boundaries.
                    photoLists.addAll(it.photos)
                    dealWithData()
                }, { t ->
                    if (TextUtils.isEmpty(cursor)) {
                        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sl_live_detail_content)
                        swipeRefreshLayout.isRefreshing = false
                    } else {
                        liveImageDetailAdapter.loadMoreModule.loadMoreFail()
                    }
                    dismissLoadingDialog()
                    toast(t.message)
                })

    }

    /**
     * 处理刷新后的数据
     */
    private fun dealWithData() {
        // An empty list clears the grid so the header is shown alone.
        if (photoLists.isEmpty()) {
            liveDetails.clear()
            liveImageDetailAdapter.notifyDataSetChanged()
            return
        }
        //将原始数据先处理成对应的时间戳，方便排序
        for (photo in photoLists) {
            photo.captured_time = TimeUtils.convertToLong(photo.captured_at, "yyyy-MM-dd HH:mm:ss")
            photo.created_time = TimeUtils.convertToLong(photo.created_at, "yyyy-MM-dd HH:mm:ss")
        }
        // orderBy 1 sorts newest first by capture time; any other value sorts newest first by
        // upload time.
        if (orderBy == 1) {//如果是拍摄时间排序，按拍摄时间降序/上传时间降序
            if (photoLists.size > 1) {
                photoLists.sortByDescending { it.captured_time }
            }
        } else {
            if (photoLists.size > 1) {
                photoLists.sortByDescending { it.created_time }
            }
        }
        liveDetails.clear()
        //记录每段时间的开始时间，结束时间
        var start: Long = 0
        var end: Long = 0
        val size = photoLists.size
        // Walks the sorted photos and opens a new heading whenever a photo falls outside the
        // current [start, end] window. With start and end at 0, the first photo always opens a
        // heading.
        for (i in 0 until size) {
            val data = if (orderBy == 1) {
                photoLists[i].captured_time
            } else {
                photoLists[i].created_time
            }
            if (data < start || data > end) {
                //新的起始时间
                start = startTime(data)
                // Window length is 30 * 60 * 1000 = 1,800,000 ms, so each heading covers one half
                // hour from its start.
                end = 30 * 60 * 1000 + start
                val bean = LiveDetailItemBean(LiveDetailItemBean.LIVE_TITLE).apply {
                    this.data = start
                }
                liveDetails.add(bean)

            }
            val photoBean = LiveDetailItemBean(LiveDetailItemBean.LIVE_PHOTO).apply {
                // Alignment follows the photo's position in the whole list: i=0 gives (1)%3=1 so
                // left (0), i=1 gives 2 so middle (1), i=2 gives 0 so right (2), then the pattern
                // repeats.
                layoutType = when ((i + 1) % 3) {
                    0 -> {
                        2//最右边，右对齐
                    }
                    1 -> {
                        0//最左边，左对齐
                    }
                    else -> {
                        1//中间，中间对齐
                    }
                }
                this.data = photoLists[i]
            }
            liveDetails.add(photoBean)
        }
        if(liveDetails.isNotEmpty()) {
            liveImageDetailAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 根据时间戳获取一段时间的头部
     */
    private fun startTime(time: Long): Long {
        // Rounds a timestamp down to its half hour by rebuilding it from the yyyyMMddHH text plus
        // a minute value.
        val min = TimeUtils.convertToString("mm", time)
        val hour = TimeUtils.convertToString("yyyyMMddHH", time)
        // Minutes below 30 map to 0 and the rest to 30; for example minute 47 gives 30 and minute
        // 12 gives 0.
        val min2 = min?.toLong()?.let {
            if (it < 30) {
                0L
            } else {
                30L
            }
        }
        if (min2 != null) {
            val result = "${hour}${min2}"
            return TimeUtils.convertToLong(result, "yyyyMMddHHmm")
        }
        // Returned when the minute text could not be produced.
        return 0
    }

    /**
     * 头部简介的状态数据算出来
     */
    private fun refreshNum(taskPhotoBean: TaskPhotoBean?) {
        // Header counters need both the detail and the photo page; if either is missing the header
        // text is left as it was.
        if (taskPhotoBean == null || taskDetailBean == null) {
            return
        }
        //两个接口都调用成功得进行数据刷新
        val baoming = NumberUtils.formatPrice(taskDetailBean!!.event.photo_price)
        // With a count response the line shows user/count and a ratio, e.g. user 30 and count 120
        // pass 0.25 to formatDivideOne; a count of 0 or less shows a fixed 0%. Without one, it
        // shows the page's total instead.
        if (taskPhotoCountBean != null) {
            //根据接口获取的参数调用显示
            val percent = if (taskPhotoCountBean!!.count <= 0) {
                "0%"
            } else {
                "${NumberUtils.formatDivideOne(taskPhotoCountBean!!.user.toDouble() / taskPhotoCountBean!!.count.toDouble())}%"
            }
            topIntroDiscount?.text = "${taskPhotoCountBean!!.user}\u5f20/${taskPhotoCountBean!!.count}\u5f20/${percent}"
        } else {
            topIntroDiscount?.text = "\u539f\u56fe${taskPhotoBean.total}\u5f20"
        }

        val promotions = taskDetailBean!!.event.promotions
        // The price line starts with the formatted price and appends each promotion_description
        // after a space.
        val buffer = StringBuilder().apply {
            append("${baoming}\u5143/\u5f20")
            promotions?.apply {
                if (isNotEmpty()) {
                    for (promotion in promotions) {
                        append(" ${promotion.promotion_description}")
                    }
                }
            }
        }
        topIntroPrice?.text = buffer.toString()
    }

    /**
     * 刷新整个头部
     */
     fun refreshTopView() {
        // Without a detail there is nothing to draw, so the whole intro load is started again.
        if(taskDetailBean==null){
            getIntroData()
            return
        }
        val userInfoBean = ZheFanApplication.getInstance().userInfo
        if (userInfoBean != null) {
            // The edit button is shown only when a beneficiary of type 1 has the logged-in user's
            // uuid; no user or no beneficiaries keeps it hidden. Its click handler separately
            // checks the event owner.
            if (taskDetailBean?.event?.beneficiaries != null && taskDetailBean?.event?.beneficiaries!!.isNotEmpty()) {
                val update = findViewById<SuperTextView>(R.id.tv_picture_live_bottom_update)
                update.visibility = View.GONE
                for (beneficiaryBean in taskDetailBean?.event?.beneficiaries!!) {
                    if (beneficiaryBean.type == 1) {
                        if (beneficiaryBean.user_uuid == ZheFanApplication.getInstance().userInfo.uuid) {
                            update.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                val update = findViewById<SuperTextView>(R.id.tv_picture_live_bottom_update)
                update.visibility = View.GONE
            }
        }else{
            val update = findViewById<SuperTextView>(R.id.tv_picture_live_bottom_update)
            update.visibility = View.GONE
        }
        // The cover loads only when the header view exists and the event has a cover URL.
        if (topImageView != null && !TextUtils.isEmpty(taskDetailBean?.event?.cover_image_url)) {
            Glide.with(this)
                    .asBitmap()
                    .load(taskDetailBean?.event?.cover_image_url)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(object : BitmapImageViewTarget(topImageView!!) {
                        // Replaces the plain bitmap with a rounded drawable whose corner radius is
                        // 9dp in pixels.
                        override fun setResource(resource: Bitmap?) {
                            val roundedBitmapDrawable = RoundedBitmapDrawableFactory
                                    .create(application.resources, resource)
                            roundedBitmapDrawable.cornerRadius = ScreenUtil.dip2px(9f).toFloat()
                            topImageView!!.setImageDrawable(roundedBitmapDrawable)
                        }
                    })
        }
         topIntroTitle?.text = taskDetailBean?.event?.title
         /**
         * 头部简介的状态数据算出来
         */

         if (!TextUtils.isEmpty(taskDetailBean?.event?.location)){
             topIntroAddress?.text = taskDetailBean?.event?.location
         }else{
             topIntroAddress?.text = "\u6682\u65e0\u4fe1\u606f"
         }

         // The money line shows revenue, order_amount and the ratio revenue / order_amount run
         // through formatDivideOne; an order_amount of 0 or less shows 0% and avoids dividing by
         // it.
         val precent = if (taskDetailBean?.event?.order_amount!! <= 0) {
             "0%"
         } else {
             "${NumberUtils.formatDivideOne(taskDetailBean?.event?.revenue!! / taskDetailBean?.event?.order_amount!!)}%"
         }
         topIntroMoney?.text = "\u00a5${NumberUtils.formatPrice(taskDetailBean!!.event.revenue)}" +
                 "/\u00a5${NumberUtils.formatPrice(taskDetailBean!!.event.order_amount)}/$precent"
         // The announcement row is hidden when the announcement is empty and shown otherwise.
         if(TextUtils.isEmpty(taskDetailBean?.event?.announcement)){
            llTipTextView?.visibility = View.GONE
         }else{
            llTipTextView?.visibility = View.VISIBLE
         }
         tipTextView?.text = taskDetailBean?.event?.announcement
    }

    /**
     * 初始化列表和头部视图
     */
    private fun initRecycle() {
        // The header is inflated once, and the field references are kept so refreshTopView and
        // refreshNum can update it later.
        val headView = LayoutInflater.from(this).inflate(R.layout.view_picture_detail_top, null)
        topImageView = headView.findViewById(R.id.iv_detail_top_icon)
        topIntroTitle = headView.findViewById(R.id.tv_detail_top_title)
        topIntroAddress = headView.findViewById(R.id.tv_detail_top_desc)
        topIntroPrice = headView.findViewById(R.id.tv_detail_top_price)
        topIntroDiscount = headView.findViewById(R.id.tv_detail_top_image)
        topIntroMoney = headView.findViewById(R.id.tv_detail_top_money)
        tipTextView = headView.findViewById(R.id.tv_detail_top_tip_text)
        llTipTextView = headView.findViewById(R.id.ll_detail_top_tip)
         liveImageDetailAdapter.addHeaderView(headView)
        // Load-more is not started on its own when the first page does not fill the screen.
        liveImageDetailAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        val recyclerview = findViewById<RecyclerView>(R.id.rclv_live_detail_content)
        recyclerview.layoutManager = GridLayoutManager(this, 3)
        recyclerview.adapter = liveImageDetailAdapter
        // Heading rows take all three grid columns and photo rows take one, so each half-hour
        // block starts on a new row.
        liveImageDetailAdapter.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            if (liveImageDetailAdapter.getItem(position).itemType == LiveDetailItemBean.LIVE_TITLE) {
                3//时间是独占一行的
            } else {
                1//照片，占一个
            }
        }
        // The adapter holds liveDetails itself, which is why dealWithData only needs
        // notifyDataSetChanged.
        liveImageDetailAdapter.setNewInstance(liveDetails)
        // Load-more reuses the stored cursor, so getPhoto appends the next page.
        liveImageDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            getPhoto()
        }
        liveImageDetailAdapter.setOnClickListener(object : LiveImageDetailAdapter.OnClickListener {
            override fun onClick(select: Photo?) {
                if (select == null || TextUtils.isEmpty(select.uuid)
                ) {
                    return
                }
                // The dialog receives the full photoLists along with the tapped photo.
                SelectViewPagerDialog.newInstance(photoLists,select).show(supportFragmentManager, "selectViewPagerDialog")
            }

            override fun onLongClick(select: Photo?) {
                if (select == null || TextUtils.isEmpty(select.uuid)
                ) {
                    return
                }
                // Uses the event's uuid from the loaded detail, so a long press needs the detail
                // to have loaded first.
                val uuid = taskDetailBean!!.event!!.uuid
                SelectImageActivity.start(this@PictureLiveActivity, uuid, taskDetailBean!!.event.title,select)

            }

            override fun onImageOrder(view: View) {
                // The popup is told the current order before it opens at the clicked view.
                orderWindow.setType(orderBy)
                PopupWindowCompat.showAsDropDown(orderWindow, view, 0, ScreenUtil.dip2px(5f), Gravity.START)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 初始化控件点击事件
     */
    private fun initView() {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sl_live_detail_content)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // 检查刷新间隔
                if (System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
                    lastRefreshTime = System.currentTimeMillis()
                    initData()
                } else {
                    // 处理快速刷新的UI反馈
                    val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.sl_live_detail_content)
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_picture_live_detail_goBack).setOnClickListener {
            finish()
        }
        findViewById<SuperTextView>(R.id.tv_picture_live_bottom_qr).setOnClickListener {
            // The QR screen opens only once the detail has loaded, and receives the whole detail
            // bean.
            taskDetailBean?.apply {
                NewQRLiveActivity.start(this@PictureLiveActivity, this)
            }

        }
        findViewById<SuperTextView>(R.id.tv_picture_live_image_select).setOnClickListener {
            // Selection needs at least one loaded photo and the detail, since it passes the event
            // uuid and title.
            if (photoLists.isEmpty()) {
                toast("\u6682\u65e0\u56fe\u7247\u53ef\u9009\u62e9")
                return@setOnClickListener
            }
            taskDetailBean?.apply {
                val uuid = taskDetailBean!!.event!!.uuid
                SelectImageActivity.start(this@PictureLiveActivity, uuid, taskDetailBean!!.event.title)
            }
        }
        findViewById<SuperTextView>(R.id.tv_picture_live_image_upload).setOnClickListener {
            // Upload passes the event's uuid, title and cover URL, so it waits for the detail.
            if (taskDetailBean == null) {
                return@setOnClickListener
            }
            val uuid = taskDetailBean!!.event.uuid
            val title = taskDetailBean!!.event.title
            UploadActivity.start(this@PictureLiveActivity, uuid, title, taskDetailBean!!.event.cover_image_url)
        }
        findViewById<SuperTextView>(R.id.tv_picture_live_bottom_update).setOnClickListener {
            // Editing is allowed only for the event owner whose uuid matches the logged-in user;
            // anyone else gets a fixed toast.
            if(taskDetailBean==null || taskDetailBean!!.event.owner==null || taskDetailBean!!.event.owner!!.uuid != ZheFanApplication.getInstance().userInfo.uuid){
                toast("\u4ec5\u521b\u5efa\u4eba\u53ef\u7f16\u8f91")
                return@setOnClickListener
            }
            val intent = Intent(this, UpdateTaskActivity::class.java)
            intent.putExtra("uuid", uuid)
            startActivity(intent)

        }

        findViewById<SuperTextView>(R.id.tv_picture_live_bottom_detail).setOnClickListener {
            StatisticsActivity.start(this@PictureLiveActivity, uuid)
        }
        // The filter popup opens only once the photographers list has entries.
        findViewById<SuperTextView>(R.id.tv_picture_live_detail_right).setOnClickListener {
            if (photographers.isEmpty()) {
                return@setOnClickListener
            }
            PopupWindowCompat.showAsDropDown(photographerWindow, findViewById<SuperTextView>(R.id.tv_picture_live_detail_right), 0, ScreenUtil.dip2px(5f), Gravity.END)

        }
        photographerWindow.setOnClick(object : PicturePhotographyerPopupWindow.onClick {
            override fun onSelect(photographer: EventPhotographer) {
                val title = findViewById<SuperTextView>(R.id.tv_picture_live_detail_right)
                title.text = photographer.nickname
                // The condition is true when uid is null or blank. Such an entry reloads only if
                // its nickname equals the catch-all label; any other is just dismissed.
                if (photographer.uid?.isBlank() != false) {//没有摄影师的id，只有点击所有人时才重新请求
                    if (photographer.nickname == "\u6240\u6709\u4eba") {
                        userUid = null
                        cursor = ""
                        getPhoto()
                    }
                    photographerWindow.dismiss()
                    return
                }
                // A real photographer sets the filter and reloads from the first page.
                userUid = photographer.uid
                cursor = ""
                getPhoto()
                photographerWindow.dismiss()
            }

        })
        // Both sort choices set orderBy, clear the cursor and give the adapter the new sortType
        // before reloading, so headings and rows use the new time field.
        orderWindow.setOnClick(object : PictureTimePopupWindow.onClick {
            override fun onPicTime() {
                orderBy = 1
                cursor = ""
                liveImageDetailAdapter.sortType = orderBy
                getPhoto()
                orderWindow.dismiss()
            }

            override fun onUploadTime() {
                orderBy = 0
                cursor = ""
                liveImageDetailAdapter.sortType = orderBy
                getPhoto()
                orderWindow.dismiss()
            }
        })
    }

    companion object {
        fun start(context: Context, uuid: String?) {
            val intent = Intent(context, PictureLiveActivity::class.java)
            // The uuid is attached only when non-empty; without it the activity shows a toast and
            // finishes at once.
            if (!uuid.isNullOrEmpty()) {
                intent.putExtra("uuid", uuid)
            }
            context.startActivity(intent)
        }
    }

}
