/*
 * Shows an event's photos in a three-column grid where they can be selected, filtered and acted on
 * in bulk. Every fetch path (imageData, getFaceImage, numData) feeds the flat dateList, and
 * dealWithData rebuilds imageList, the list the adapter renders, as a title row followed by up to
 * nine photo rows per group. The filter fields (type, faceResultUid, numUid, startTime, endTime,
 * photoType, freeType) and the paging cursor are shared state: each filter change sets them all
 * and empties cursor before calling getData, and an empty cursor is what makes the next response
 * replace the list instead of appending to it. Bulk actions (delete, free toggle, sub-event QR
 * creation) read the adapter's selection. EventBus events, received between registration in
 * onCreate and unregistration in onDestroy, prune, extend or refilter the same lists.
 */
package com.fenrivio.zhefan.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ServiceResultNoData
import com.fenrivio.zhefan.api.request.CreateSubEventRequest
import com.fenrivio.zhefan.api.result.DataCreateSubEvent
import com.fenrivio.zhefan.api.result.FaceSearchPhotoList
import com.fenrivio.zhefan.api.result.NumPhotoBean
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.api.result.PhotoTimeBean
import com.fenrivio.zhefan.api.result.TaskPhotoBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.SubPictureDetail2Activity
import com.fenrivio.zhefan.popupwindow.PictureTypePopupWindow
import com.fenrivio.zhefan.select.adapter.SelectImageAdapter
import com.fenrivio.zhefan.select.bean.SelectImageBean
import com.fenrivio.zhefan.select.bean.SelectTitleBean
import com.fenrivio.zhefan.select.dialog.DeleteImageListDialog
import com.fenrivio.zhefan.select.dialog.FindFaceFragment
import com.fenrivio.zhefan.select.dialog.FindNumDialog
import com.fenrivio.zhefan.select.dialog.FindTimeFragment
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos
import com.fenrivio.zhefan.select.event.SelectImageEvent
import com.fenrivio.zhefan.select.event.SelectImageFaceEvent
import com.fenrivio.zhefan.utils.ScreenUtil
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_select.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectImageActivity : BaseActivity() {
    /**
     * When true, imageData calls getTaskPhotoForIgnore instead of getTaskPhoto. It is flipped by
     * ll_select_qr_select, and check() mirrors it in the icon.
     */
    private var isIgnore = false
    /**
     * Paging token taken from the last response. When it is empty, the next successful response is
     * treated as a first page: dateList is cleared before the new photos are added.
     */
    private var cursor: String = ""
    private var eventUuid: String? = null
    /**
     * Flat list of every loaded photo in display order. Deletions and additions edit this list,
     * and the grid is then rebuilt from it by dealWithData.
     */
    private var dateList = ArrayList<Photo>()
    /**
     * Rows the adapter displays: title beans interleaved with photo beans. This exact list object
     * is handed to the adapter in initRecycle, so it is only ever cleared and refilled, never
     * replaced.
     */
    private var imageList = ArrayList<SelectImageBean>()
    private var titleStr: String? = null
    private var selectImageAdapter = SelectImageAdapter()

    private val popupWindow: PictureTypePopupWindow by lazy {
        PictureTypePopupWindow(this)
    }

    /**
     * Filter mode chosen in the popup. getData routes 1 to faceData, 3 to numData, and 0, 2, 4 and
     * 5 to imageData; the value is also copied to the adapter and passed on to
     * SelectViewPagerActivity.
     */
    private var type = 0 //默认请求全部图片

    /**
     * Set by the face filter or by a SelectImageFaceEvent; faceData refuses to query while it is
     * null or empty.
     */
    private var faceResultUid: String? = null  //根据人脸id查询图片
    private var numUid: String? = null  // 使用识别码检索照片
    /**
     * Start and end of the time range. Only the type 2 filter sets them; every other filter resets
     * both to null before imageData sends them.
     */
    private var startTime: String? = null
    private var endTime: String? = null
    /**
     * Sent with every imageData request. Type 4 sets photoType to 2, type 5 sets freeType to 1,
     * and every other filter resets both to 0.
     */
    private var photoType = 0
    private var freeType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)

        // Order matters: dealTitle reads eventUuid and the preselected photo from the intent
        // first. initRecycle must come before initData, because initData reads the adapter's data
        // and scrolls the RecyclerView.
        dealTitle()
        initListener()
        initRecycle()
        initData()

        // The red dot follows a persisted flag that createSubTask sets to true. Tapping
        // rl_select_qr hides the dot but does not change the flag, so the dot returns the next
        // time this screen is created.
        val isShowQrRedTip = SharedPreferenceUtils.get("isShowQrRedTip", false) as Boolean
        if (isShowQrRedTip) {
            iv_select_redTip.visibility = View.VISIBLE
        } else {
            iv_select_redTip.visibility = View.GONE
        }

        // EventBus throws if the same subscriber is registered twice, so registration is guarded
        // by isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Reuses the photos and cursor cached on ApiModel, so load-more continues from where the
     * cached list stopped. With an empty cache it falls back to a normal first fetch through
     * getData.
     */
    private fun initData() {
        val imageListTemp = ApiModel.getInstance().imageList
        //判断ApiModel有没有全局保存图片
        if (imageListTemp.isEmpty()) {
            getData()
            return
        }
        cursor = ApiModel.getInstance().cursor
        // Removes cached photos that already appear in dateList, compared with contains and
        // therefore with Photo equality, so nothing is shown twice. On the onCreate path dateList
        // is still empty here, so the whole cache is kept.
        val deleteList: MutableList<Photo> = ArrayList()
        if (dateList.isNotEmpty()) {
            for (photo in imageListTemp) {
                if (dateList.contains(photo)) {
                    deleteList.add(photo)
                }
            }
            //没有重复值的时候不进行删除
            if (deleteList.isNotEmpty()) {
                for (deletePhoto in deleteList) {
                    imageListTemp.remove(deletePhoto)
                }
            }
        }

        this.dateList.addAll(imageListTemp)
        dealWithData(dateList)

        //提前选中了图片
        val select = intent.getSerializableExtra("select") as Photo?
        if (select != null && selectImageAdapter.data.isNotEmpty()) {
            var index = 0
            for ((i, any) in selectImageAdapter.data.withIndex()) {
                val mainBean = any as SelectImageBean
                if (mainBean.itemType == 0 &&
                    mainBean.data != null && mainBean.data is Photo
                ) {
                    val photo = mainBean.data as Photo
                    if (select.uuid == photo.uuid) {
                        index = i
                    }
                }
            }
            rv_select_content.smoothScrollToPosition(index)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun dealTitle() {
        // Reads the intent extras set by the companion start methods. The preselected photo goes
        // into the adapter's selection before any rows are built.
        titleStr = intent.getStringExtra("title")
        eventUuid = intent.getStringExtra("eventUuid")
        val photo = intent.getSerializableExtra("select") as Photo?
        if (photo != null) {
            selectImageAdapter.addSelect(photo)
        }
        // isIgnore is still false here, so this sets the unselected icon.
        check()
    }

    private fun initListener() {
        iv_select_go_back.setOnClickListener { finish() }
        tv_select_generate_sqrCode.setOnClickListener { createSubTask() }
        // Collects only the uuids of the selected photos for DeleteImageListDialog. The grid is
        // not edited here; deletePhotosEvent and deletePhotoEvent prune dateList when those events
        // arrive.
        ll_del.setOnClickListener {
            if (selectImageAdapter.selectList.isEmpty()) {
                toast("请先选择照片")
                return@setOnClickListener
            }
            val imageIdList: ArrayList<String> = ArrayList()
            for (photo in selectImageAdapter.selectList) {
                imageIdList.add(photo.uuid)
            }
            DeleteImageListDialog.newInstance(imageIdList)
                .show(supportFragmentManager, "deleteImageList")
        }
        // ll_qr and tv_select_generate_sqrCode both run createSubTask, and ll_del and
        // tv_select_delete run the same delete flow.
        ll_qr.setOnClickListener { createSubTask() }
        ll_free_q.setOnClickListener { setImageFree(true) }
        ll_free_n.setOnClickListener { setImageFree(false) }
        // Same flow as ll_del: toast on an empty selection, otherwise open the dialog with the
        // selected uuids.
        tv_select_delete.setOnClickListener {
            if (selectImageAdapter.selectList.isEmpty()) {
                toast("请先选择照片")
                return@setOnClickListener
            }
            val imageIdList: ArrayList<String> = ArrayList()
            for (photo in selectImageAdapter.selectList) {
                imageIdList.add(photo.uuid)
            }
            DeleteImageListDialog.newInstance(imageIdList)
                .show(supportFragmentManager, "deleteImageList")
        }

        ll_select_qr_select.setOnClickListener {
            // Toggling switches which endpoint imageData calls. cursor is reset so the response
            // replaces the grid, and the selection is cleared. getData only starts the request, so
            // the clear runs before the response arrives.
            isIgnore = !isIgnore

            cursor = ""
            getData()

            check()

            selectImageAdapter.cleanSelectList()
        }
        rl_select_qr.setOnClickListener {
            iv_select_redTip.visibility = View.GONE
            SubPictureDetail2Activity.start(this, eventUuid)
        }
        // Each branch rewrites the whole filter state and empties cursor before getData, so no
        // setting from the previous filter carries into the new query. notifyItemChanged(0)
        // redraws the header row, which dealWithData always places at position 0.
        popupWindow.setOnClick(object : PictureTypePopupWindow.onClick {
            override fun onSelectType(selectType: Int) {
                // Without an event id nothing is queried, and the popup is not dismissed.
                if (eventUuid.isNullOrEmpty()) {
                    return
                }
                when (selectType) {
                    0 -> {
                        //全部照片
                        type = 0
                        photoType = 0
                        freeType = 0
                        selectImageAdapter.type = type
                        selectImageAdapter.notifyItemChanged(0)
                        faceResultUid = null  //根据人脸id查询图片
                        numUid = null  // 使用识别码检索照片

                        cursor = ""
                        startTime = null
                        endTime = null
                        getData()
                    }
                    1 -> {
                        // The face, time and number modes first open a dialog and change state
                        // only inside its onSelect. Closing the dialog without choosing keeps the
                        // current filter and data.
                        FindFaceFragment.show(supportFragmentManager, eventUuid!!,
                            object : FindFaceFragment.OnListener {
                                override fun onSelect(fragment: DialogFragment, faceId: String) {
                                    type = 1
                                    photoType = 0
                                    freeType = 0
                                    selectImageAdapter.type = type
                                    selectImageAdapter.notifyItemChanged(0)
                                    fragment.dismissAllowingStateLoss()

                                    faceResultUid = faceId  //根据人脸id查询图片
                                    numUid = null  // 使用识别码检索照片

                                    cursor = ""
                                    startTime = null
                                    endTime = null
                                    getData()
                                }
                            })
                    }
                    2 -> {
                        FindTimeFragment.show(supportFragmentManager, eventUuid!!,
                            object : FindTimeFragment.OnListener {
                                override fun onSelect(
                                    fragment: DialogFragment,
                                    photoTime: PhotoTimeBean
                                ) {
                                    // For example, picking a range sets startTime and endTime from
                                    // the PhotoTimeBean. imageData then sends them with photoType
                                    // 0 and freeType 0 from an empty cursor.
                                    type = 2
                                    photoType = 0
                                    freeType = 0
                                    selectImageAdapter.type = type
                                    selectImageAdapter.notifyItemChanged(0)
                                    fragment.dismissAllowingStateLoss()

                                    faceResultUid = null  //根据人脸id查询图片
                                    numUid = null  // 使用识别码检索照片
                                    cursor = ""
                                    startTime = photoTime.start_time
                                    endTime = photoTime.end_time

                                    getData()
                                }
                            })
                    }
                    3 -> {
                        FindNumDialog.show(supportFragmentManager, eventUuid!!,
                            object : FindNumDialog.OnListener {
                                // Unlike the face and time dialogs, this one is dismissed before
                                // the state changes; the resulting state is the same.
                                override fun onSelect(fragment: DialogFragment, numStr: String) {
                                    fragment.dismissAllowingStateLoss()

                                    type = 3
                                    photoType = 0
                                    freeType = 0
                                    selectImageAdapter.type = type
                                    selectImageAdapter.notifyItemChanged(0)
                                    faceResultUid = null  //根据人脸id查询图片
                                    numUid = numStr  // 使用识别码检索照片
                                    cursor = ""
                                    startTime = null
                                    endTime = null
                                    getData()
                                }
                            })
                    }
                    // Still served by imageData, differing from type 0 only in photoType 2.
                    4 -> {
                        type = 4
                        photoType = 2
                        freeType = 0
                        selectImageAdapter.type = type
                        selectImageAdapter.notifyItemChanged(0)

                        faceResultUid = null  //根据人脸id查询图片
                        numUid = null  // 使用识别码检索照片

                        cursor = ""
                        startTime = null
                        endTime = null

                        getData()
                    }
                    // Served by imageData with freeType 1. An empty result gets its own toast in
                    // imageData's ignore branch.
                    5 -> {
                        type = 5
                        photoType = 0
                        freeType = 1
                        selectImageAdapter.type = type
                        selectImageAdapter.notifyItemChanged(0)

                        faceResultUid = null  //根据人脸id查询图片
                        numUid = null  // 使用识别码检索照片

                        cursor = ""
                        startTime = null
                        endTime = null

                        getData()
                    }
                }
                // Runs after any branch, while the face, time or number dialog stays open on its
                // own until its onSelect.
                popupWindow.dismiss()
            }
        })
    }

    /**
     * Sends 1 to mark the selected photos free or 0 to undo it. With nothing selected it returns
     * without a toast, unlike the delete and QR actions.
     */
    private fun setImageFree(isFree: Boolean) {
        if (selectImageAdapter.selectList.isEmpty()) {
            return
        }
        val photoIds: MutableList<String> = ArrayList()
        for (photo in selectImageAdapter.selectList) {
            photoIds.add(photo.uuid)
        }
        showLoadingDialog()
        ApiModel.getInstance()
            .eventPhotoFree(if (isFree) 1 else 0, photoIds, eventUuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ServiceResultNoData> {
                override fun accept(data: ServiceResultNoData) {
                    if (isFree) {
                        toast("设置成功")
                    } else {
                        toast("取消成功")
                    }
                    dismissLoadingDialog()

                    //恢复数据
                    cursor = ""
                    selectImageAdapter.cleanSelectList()
                    getData()
                    bottomView()
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    dismissLoadingDialog()
                    // On failure the selection and the grid are left untouched, so the user can
                    // retry.
                    ToastUtils.s(this@SelectImageActivity, e.message)
                }
            })
    }

    /**
     * Visual state of the toggle only; callers must call it after changing isIgnore.
     */
    private fun check() {
        if (isIgnore) {
            iv_select_qr_select.setBackgroundResource(R.mipmap.ic_pic_select)
        } else {
            iv_select_qr_select.setBackgroundResource(R.drawable.bg_stoken_d2d2d2)
        }
    }

    /**
     * Creates a sub-event from the selected photo ids. On success it sets the persisted red-dot
     * flag, clears the selection and opens SubPictureDetail2Activity for the event.
     */
    private fun createSubTask() {
        if (TextUtils.isEmpty(eventUuid)) {
            ToastUtils.s(this, "事件ID不能为空")
            return
        }
        val photoList = selectImageAdapter.selectList
        val photoIds: MutableList<String> = ArrayList()
        if (photoList.isEmpty()) {
            ToastUtils.s(this, "请先选择照片")
            return
        }
        for (photo in photoList) {
            photoIds.add(photo.uuid)
        }
        // eventUuid!! is safe from the isEmpty check above, which also rejects null.
        val createSubEventRequest = CreateSubEventRequest(eventUuid!!, photoIds)
        showLoadingDialog()
        ApiModel.getInstance()
            .createSubEvent(createSubEventRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<DataCreateSubEvent> {
                override fun accept(event: DataCreateSubEvent) {
                    dismissLoadingDialog()
                    //展示新生成的二维码
                    SharedPreferenceUtils.put("isShowQrRedTip", true)
                    iv_select_redTip.visibility = View.VISIBLE

                    //恢复数据
                    selectImageAdapter.cleanSelectList()
                    // Only in isIgnore mode is the grid reloaded from the first page; otherwise
                    // the current list stays as it is and only the selection is cleared.
                    if (isIgnore) {
                        cursor = ""
                        getData()
                    }
                    bottomView()
                    SubPictureDetail2Activity.start(this@SelectImageActivity, eventUuid)
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    dismissLoadingDialog()
                    ToastUtils.s(this@SelectImageActivity, e.message)
                }
            })
    }

    private fun initRecycle() {
        // Load-more does not fire for a page too short to fill the screen; it is driven by the
        // has_more checks in the fetch callbacks.
        selectImageAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        rv_select_content.layoutManager = GridLayoutManager(this, 3)
        rv_select_content.adapter = selectImageAdapter
        // Title rows take all three columns and photo rows take one. A full group of nine photos
        // therefore fills exactly three grid rows under its title.
        selectImageAdapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                return if ((selectImageAdapter.getItem(position) as SelectImageBean).itemType == SelectImageBean.IMAGE_TITLE) {
                    3
                } else {
                    1
                }
            }
        })
        // setNewInstance keeps imageList itself as the adapter's data. This is why the fetch and
        // event paths edit imageList in place and then call notifyDataSetChanged.
        selectImageAdapter.setNewInstance(imageList)
        // Any change to the selection refreshes the bottom bar. Tapping a photo opens the pager
        // with the current selection, the tapped uuid, the filter type and the event id.
        selectImageAdapter.setOnSelectAllListener(object : SelectImageAdapter.OnSelectListener {
            override fun onSelectAll(selectList: ArrayList<Photo>) {
                bottomView()
            }

            override fun onSelectOne(selects: Photo) {
                bottomView()
            }

            override fun onClickPhoto(photo: Photo) {
                SelectViewPagerActivity.startToMulti(
                    this@SelectImageActivity,
                    selectImageAdapter.selectList, photo.uuid, type, eventUuid
                )
            }

            // The header's type button opens the filter popup below it, 5dp lower and aligned to
            // its start edge.
            override fun onSelectType(view: View) {
                PopupWindowCompat.showAsDropDown(
                    popupWindow,
                    view,
                    0,
                    ScreenUtil.dip2px(5f),
                    Gravity.START
                )
            }
        })
        // Load-more reuses the stored cursor, so getData fetches the next page of the current
        // filter.
        selectImageAdapter.loadMoreModule.setOnLoadMoreListener { getData() }
    }

    /**
     * Public entry for every fetch. Callers set cursor beforehand: empty for a fresh load, the
     * stored value to continue. Without an event id nothing can be queried, so the screen
     * finishes.
     */
    fun getData() {
        if (eventUuid.isNullOrEmpty()) {
            toast("数据异常，请重新再试")
            finish()
            return
        }
        when (type) {
            0, 2, 4, 5 -> {
                //按事件分页拉取
                imageData()
            }
            1 -> {
                //人脸
                faceData()
            }
            3 -> {
                //号码
                numData()
            }
        }
    }

    /**
     * An identifier lookup returns at most one photo, so load-more is switched off on every
     * response.
     */
    private fun numData() {
        if (numUid.isNullOrEmpty()) {
            toast("请重新输入识别码")
            return
        }
        ApiModel.getInstance()
            .getTaskPhotoForId(eventUuid!!, numUid!!)
            .compose(bindToLifecycle())
            .subscribe(object : Consumer<NumPhotoBean> {
                override fun accept(bean: NumPhotoBean) {
                    dismissLoadingDialog()
                    // 设置不需要加载更多
                    selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                    selectImageAdapter.loadMoreModule.loadMoreEnd()

                    // A fresh query (empty cursor) resets both lists to a lone title row before
                    // the result is added.
                    if (TextUtils.isEmpty(cursor)) {
                        dateList.clear()
                        imageList.clear()
                        val titleBean = SelectImageBean(SelectImageBean.IMAGE_TITLE, false)
                        imageList.add(titleBean)
                    }

                    val photo = bean.photo
                    // With no photo, only the reset grid is shown. Otherwise the photo is appended
                    // and the grid is rebuilt; for a fresh query that gives a title row followed
                    // by one photo row.
                    if (photo == null) {
                        toast("没有图片！")
                        selectImageAdapter.notifyDataSetChanged()
                    } else {
                        dateList.add(photo)
                        dealWithData(dateList)
                        selectImageAdapter.notifyDataSetChanged()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    dismissLoadingDialog()
                    // On failure the adapter shows its load-more failure state and the current
                    // list stays as it was.
                    selectImageAdapter.loadMoreModule.loadMoreFail()
                    toast(e.message)
                }
            })
    }

    /**
     * Requires faceResultUid, which is set by the face dialog or by SelectImageFaceEvent.
     */
    private fun faceData() {
        if (faceResultUid.isNullOrEmpty()) {
            toast("人脸图片出错，请重新选择")
            return
        }
        showLoadingDialog()
        getFaceImage()
    }

    /**
     * Pages through the face search results with the shared cursor. It uses the same empty-page,
     * dedupe and has_more handling as imageData.
     */
    private fun getFaceImage() {
        ApiModel.getInstance()
            .getFaceSearchResult(faceResultUid!!, cursor, true)
            .compose(bindToLifecycle<FaceSearchPhotoList>())
            .subscribe(object : Consumer<FaceSearchPhotoList> {
                override fun accept(list: FaceSearchPhotoList) {
                    dismissLoadingDialog()
                    // An empty page ends paging. On a first page it also replaces the grid with a
                    // lone title row. The returned cursor is still stored.
                    if (list.photos.isEmpty()) {
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                        selectImageAdapter.loadMoreModule.loadMoreEnd()

                        if (TextUtils.isEmpty(cursor)) {
                            dateList.clear()
                            imageList.clear()
                            val titleBean = SelectImageBean(SelectImageBean.IMAGE_TITLE, false)
                            imageList.add(titleBean)
                            selectImageAdapter.notifyDataSetChanged()
                            toast("图片为空")
                        }

                        if (cursor != list.cursor) {
                            cursor = list.cursor ?: ""
                        }
                        return
                    }
                    // A non-empty page turns load-more back on, in case an earlier empty page
                    // turned it off.
                    selectImageAdapter.loadMoreModule.isEnableLoadMore = true
                    selectImageAdapter.loadMoreModule.loadMoreComplete()

                    // Only a first page replaces dateList; later pages extend it.
                    if (TextUtils.isEmpty(cursor)) {
                        dateList.clear()
                    }

                    if (cursor != list.cursor) {
                        cursor = list.cursor ?: ""
                    }

                    // Drops photos of this page that are already loaded. For example, with A,B in
                    // dateList and a page of B,C, B is removed from the page, so dateList becomes
                    // A,B,C.
                    val deleteList: MutableList<Photo> = ArrayList()
                    val imageListTemp = list.photos
                    if (dateList.isNotEmpty()) {
                        for (photo in imageListTemp) {
                            if (dateList.contains(photo)) {
                                deleteList.add(photo)
                            }
                        }
                        if (deleteList.isNotEmpty()) {
                            for (deletePhoto in deleteList) {
                                imageListTemp.remove(deletePhoto)
                            }
                        }
                    }
                    dateList.addAll(imageListTemp)
                    dealWithData(dateList)

                    // has_more false stops further loads even though this page had photos.
                    if (!list.has_more) {
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                        selectImageAdapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    dismissLoadingDialog()
                    selectImageAdapter.loadMoreModule.loadMoreFail()
                    toast(e.message)
                }
            })
    }

    /**
     * Both branches share one flow: an empty page ends paging and may reset the grid, a non-empty
     * page is deduplicated and appended, and has_more decides whether load-more stays on. They
     * differ in the endpoint and in the empty-page toast.
     */
    private fun imageData() {
        showLoadingDialog()
        if (isIgnore) {
            ApiModel.getInstance()
                .getTaskPhotoForIgnore(
                    eventUuid!!,
                    cursor,
                    99,
                    startTime,
                    endTime,
                    photoType,
                    freeType
                )
                .compose(bindToLifecycle())
                .subscribe(object : Consumer<TaskPhotoBean> {
                    override fun accept(bean: TaskPhotoBean) {
                        dismissLoadingDialog()
                        if (bean.photos.isEmpty()) {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                            if (TextUtils.isEmpty(cursor)) {
                                dateList.clear()
                                imageList.clear()
                                val titleBean =
                                    SelectImageBean(SelectImageBean.IMAGE_TITLE, false)
                                imageList.add(titleBean)
                                selectImageAdapter.notifyDataSetChanged()
                            }
                            if (cursor != bean.cursor) {
                                cursor = bean.cursor ?: ""
                            }
                            // Type 5 is the freeType 1 filter, so its empty result gets a
                            // different message.
                            if (type == 5) {
                                toast("当前任务无免费图片")
                            } else {
                                toast("图片为空")
                            }
                            return
                        }
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = true
                        selectImageAdapter.loadMoreModule.loadMoreComplete()

                        // An empty cursor marks a first page, so earlier photos are dropped before
                        // this page is added.
                        if (TextUtils.isEmpty(cursor)) {
                            dateList.clear()
                        }
                        if (cursor != bean.cursor) {
                            cursor = bean.cursor ?: ""
                        }

                        // Removes photos already in dateList from this page before appending it,
                        // so repeated loads of overlapping pages add nothing twice.
                        val deleteList: MutableList<Photo> = ArrayList()
                        val imageListTemp = bean.photos
                        if (dateList.isNotEmpty()) {
                            for (photo in imageListTemp) {
                                if (dateList.contains(photo)) {
                                    deleteList.add(photo)
                                }
                            }
                            if (deleteList.isNotEmpty()) {
                                for (deletePhoto in deleteList) {
                                    imageListTemp.remove(deletePhoto)
                                }
                            }
                        }
                        dateList.addAll(imageListTemp)
                        dealWithData(dateList)
                        if (!bean.has_more) {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        dismissLoadingDialog()
                        selectImageAdapter.loadMoreModule.loadMoreFail()
                        toast(e.message)
                    }
                })
        } else {
            // getTaskPhoto takes an extra argument that is always null here. In this branch every
            // empty page shows the same toast, whatever the type.
            ApiModel.getInstance()
                .getTaskPhoto(
                    eventUuid!!,
                    cursor,
                    99,
                    null,
                    startTime,
                    endTime,
                    photoType,
                    freeType
                )
                .compose(bindToLifecycle())
                .subscribe(object : Consumer<TaskPhotoBean> {
                    override fun accept(bean: TaskPhotoBean) {
                        dismissLoadingDialog()
                        if (bean.photos.isEmpty()) {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                            if (TextUtils.isEmpty(cursor)) {
                                dateList.clear()
                                imageList.clear()
                                val titleBean =
                                    SelectImageBean(SelectImageBean.IMAGE_TITLE, false)
                                imageList.add(titleBean)
                                selectImageAdapter.notifyDataSetChanged()
                            }
                            if (cursor != bean.cursor) {
                                cursor = bean.cursor ?: ""
                            }
                            toast("图片为空")
                            return
                        }
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = true
                        selectImageAdapter.loadMoreModule.loadMoreComplete()

                        // Same first-page rule as the branch above: only an empty cursor clears
                        // dateList.
                        if (TextUtils.isEmpty(cursor)) {
                            dateList.clear()
                        }
                        if (cursor != bean.cursor) {
                            cursor = bean.cursor ?: ""
                        }

                        val deleteList: MutableList<Photo> = ArrayList()
                        val imageListTemp = bean.photos
                        if (dateList.isNotEmpty()) {
                            for (photo in imageListTemp) {
                                if (dateList.contains(photo)) {
                                    deleteList.add(photo)
                                }
                            }
                            if (deleteList.isNotEmpty()) {
                                for (deletePhoto in deleteList) {
                                    imageListTemp.remove(deletePhoto)
                                }
                            }
                        }
                        dateList.addAll(imageListTemp)
                        dealWithData(dateList)
                        // Ends paging when the server reports no more photos.
                        if (!bean.has_more) {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        dismissLoadingDialog()
                        selectImageAdapter.loadMoreModule.loadMoreFail()
                        toast(e.message)
                    }
                })
        }
    }

    /**
     * 做图片的分割操作，每个标题下最多9张
     */
    private fun dealWithData(list: List<Photo>) {
        // Without photos the grid is a single title row, built with the two-argument constructor.
        if (list.isEmpty()) {
            imageList.clear()
            val titleBean = SelectImageBean(SelectImageBean.IMAGE_TITLE, false)
            imageList.add(titleBean)
            selectImageAdapter.notifyDataSetChanged()
            return
        }
        // Rebuilds imageList from scratch. For example, 20 photos give title 0, photos at 1 to 9,
        // title 10, photos at 11 to 19, title 20 and photos at 21 and 22: 23 rows, with the titles
        // holding 9, 9 and 2 photos.
        imageList.clear()
        val titleBeanList = ArrayList<Photo>()
        var titleBean = SelectImageBean(SelectImageBean.IMAGE_TITLE)
        imageList.add(titleBean)
        for (i in list.indices) {
            // When nine photos are collected, the current title is given a copy of them, and a new
            // title starts the next group before this photo is added.
            if (titleBeanList.size == 9) {
                // findNearTitle returns the last title in imageList. Only photo rows follow it, so
                // it is the header of the group being closed.
                val index = findNearTitle()
                val selectTitleBean = SelectTitleBean()
                val selectList = ArrayList<Photo>()
                selectList.addAll(titleBeanList)
                selectTitleBean.selectList = selectList
                imageList[index].data = selectTitleBean

                titleBean = SelectImageBean(SelectImageBean.IMAGE_TITLE)
                imageList.add(titleBean)
                titleBeanList.clear()
            }
            titleBeanList.add(list[i])

            val imageBean = SelectImageBean(SelectImageBean.IMAGE_DATA)
            imageBean.data = list[i]
            imageList.add(imageBean)
        }
        // Closes the last group. At this point titleBeanList holds between 1 and 9 photos, because
        // the empty case returned earlier.
        val index = findNearTitle()

        val selectTitleBean = SelectTitleBean()
        val selectList = ArrayList<Photo>()
        selectList.addAll(titleBeanList)

        selectTitleBean.selectList = selectList
        imageList[index].data = selectTitleBean
        titleBeanList.clear()

        selectImageAdapter.notifyDataSetChanged()
    }

    /**
     * Scans backwards for the newest title row. Within dealWithData it never returns -1, because a
     * title is added before each call.
     */
    private fun findNearTitle(): Int {
        if (imageList.isEmpty()) {
            return -1
        }
        for (i in imageList.indices.reversed()) {
            if (imageList[i].itemType == SelectImageBean.IMAGE_TITLE) {
                return i
            }
        }
        return -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
        // A blank uuid is ignored. Otherwise the matching photo (the last one if several share the
        // uuid) is removed from dateList and from the adapter's selection, and the grid is
        // rebuilt. The screen finishes once no photos are left.
        if (!TextUtils.isEmpty(deletePhoto.uuid)) {
            var needDeletePhoto: Photo? = null
            for (photo in dateList) {
                if (photo.uuid == deletePhoto.uuid) {
                    needDeletePhoto = photo
                }
            }
            if (needDeletePhoto != null) {
                dateList.remove(needDeletePhoto)
            }

            selectImageAdapter.removeSelect(needDeletePhoto)
            if (dateList.isEmpty()) {
                finish()
                return
            }
            dealWithData(dateList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotosEvent(deletePhotos: DeletePhotos) {
        val photos = deletePhotos.photos
        if (photos.isNullOrEmpty()) {
            return
        }
        val needDeletePhotos: MutableList<Photo> = ArrayList()
        for (photo in dateList) {
            for (s in photos) {
                if (photo.uuid == s) {
                    needDeletePhotos.add(photo)
                }
            }
        }
        if (needDeletePhotos.isEmpty()) {
            return
        }
        for (needDeletePhoto in needDeletePhotos) {
            dateList.remove(needDeletePhoto)
            selectImageAdapter.removeSelect(needDeletePhoto)
        }
        // Deleting the last loaded photo closes the screen instead of showing an empty grid.
        if (dateList.isEmpty()) {
            finish()
            return
        }
        dealWithData(dateList)
        bottomView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event?) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectImageEvent(selectImageEvent: SelectImageEvent?) {
        if (selectImageEvent == null) {
            return
        }
        val selectList = selectImageEvent.photos
        if (selectList.isNullOrEmpty()) {
            return
        }
        selectImageAdapter.setSelectList(selectList)

        for (photo in selectList) {
            // contains uses Photo equality, so a photo already loaded is not added a second time.
            if (!dateList.contains(photo)) {
                dateList.add(photo)
            }
        }
        dealWithData(dateList)
        bottomView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectImageFaceEvent(faceEvent: SelectImageFaceEvent?) {
        if (faceEvent?.resultId.isNullOrBlank()) {
            return
        }
        type = 1
        photoType = 0
        freeType = 0
        selectImageAdapter.type = type
        selectImageAdapter.notifyItemChanged(0)

        faceResultUid = faceEvent?.resultId  //根据人脸id查询图片
        numUid = null  // 使用识别码检索照片

        cursor = ""
        startTime = null
        endTime = null
        getData()
    }

    /**
     * The bottom action bar is visible exactly when at least one photo is selected. Every path
     * that changes the selection calls this afterwards.
     */
    fun bottomView(){
        if(selectImageAdapter.selectList.isEmpty()){
            if(ll_bottom.visibility == View.VISIBLE){
                ll_bottom.visibility = View.GONE
            }
        }else{
            if(ll_bottom.visibility != View.VISIBLE){
                ll_bottom.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Opens the screen with no preselection; getData finishes the screen if eventUuid is
         * empty.
         */
        fun start(context: Context, eventUuid: String, title: String) {
            val intent = Intent(context, SelectImageActivity::class.java)
            intent.putExtra("eventUuid", eventUuid)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        //默认选中
        fun start(context: Context, eventUuid: String, title: String, select: Photo) {
            val intent = Intent(context, SelectImageActivity::class.java)
            intent.putExtra("eventUuid", eventUuid)
            intent.putExtra("title", title)
            intent.putExtra("select", select as Serializable)
            context.startActivity(intent)
        }
    }
}
