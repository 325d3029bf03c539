/*
 * Shows an event's photos in a three-column grid where the user picks photos and then either turns
 * the picks into a sub-event with a QR code or deletes them. getData pages photos from ApiModel
 * using the cursor field, 99 at a time, and appends them to dateList. dealWithData then rebuilds
 * imageList, which the adapter holds by reference, into title rows and photo rows. The isIgnore
 * toggle switches between two endpoints and restarts paging from an empty cursor. EventBus events
 * for deletion, selection and 401 are handled on the main thread, and most of them rebuild the
 * grid from dateList.
 */
package com.fenrivio.zhefan.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.CreateSubEventRequest
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.SubPictureDetail2Activity
import com.fenrivio.zhefan.select.adapter.SelectImageAdapter
import com.fenrivio.zhefan.select.bean.SelectImageBean
import com.fenrivio.zhefan.select.bean.SelectTitleBean
import com.fenrivio.zhefan.select.dialog.DeleteImageListDialog
import com.fenrivio.zhefan.select.dialog.QRShowDialog
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.DeletePhotos
import com.fenrivio.zhefan.select.event.SelectImageEvent
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectFaceImageActivity : BaseActivity() {
    companion object {
        /**
         * Puts the event id and title as extras. dealTitle reads them back under the same keys
         * "eventUuid" and "title", so the keys in both places must match.
         */
        fun start(context: Context, eventUuid: String, title: String) {
            val intent = Intent(context, SelectFaceImageActivity::class.java)
            intent.putExtra("eventUuid", eventUuid)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    /**
     * Every photo loaded so far, across pages. dealWithData rebuilds imageList from this list
     * after each page, deletion or selection event.
     */
    private var dateList: ArrayList<Photo> = ArrayList()
    private var startTime: String? = null
    private var endTime: String? = null
    private var eventUuid: String? = null

    private var titleStr: String? = null
    private var selectImageAdapter: SelectImageAdapter = SelectImageAdapter()
    /**
     * The flat row list the adapter shows. It is handed to setNewInstance once in initRecycle, so
     * it is cleared and refilled in place and followed by notifyDataSetChanged, never replaced.
     */
    private var imageList: ArrayList<SelectImageBean> = ArrayList()
    /**
     * Paging cursor. An empty value makes the next getData load the first page and clear dateList.
     * Each response stores the server's next cursor here, with null turned into empty.
     */
    private var cursor = ""
    /**
     * When true, getData calls getTaskPhotoForIgnore instead of getTaskPhoto. The filter row flips
     * it.
     */
    private var isIgnore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        // dealTitle must run before getData, because getData closes the screen if eventUuid is
        // still null or empty.
        dealTitle();
        initListener()
        initRecycle()
        getData()
        // The red dot follows a stored flag that becomes true after a sub-event is created.
        // Tapping the QR area hides the dot on screen but leaves the stored flag unchanged.
        if (SharedPreferenceUtils.get("isShowQrRedTip", false) as Boolean) {
            findViewById<AppCompatImageView>(R.id.iv_select_redTip).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_select_redTip).visibility = View.GONE
        }
        // Registration is guarded so it happens once per instance. onDestroy undoes it under the
        // same check.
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

    fun getTitleStr(): String? {
        return titleStr
    }

    fun setTitleStr(titleStr: String?) {
        this.titleStr = titleStr
    }

    private fun dealTitle() {
        titleStr = intent.getStringExtra("title")
        eventUuid = intent.getStringExtra("eventUuid")
        val tvSelectTitle = findViewById<AppCompatTextView>(R.id.tv_select_title)
        tvSelectTitle.setText(titleStr)
        check()
    }

    private fun initListener() {
        findViewById<AppCompatImageView>(R.id.iv_select_go_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_select_generate_sqrCode).setOnClickListener {
            createSubTask()
        }
        findViewById<TextView>(R.id.tv_select_delete).setOnClickListener {
            // Only the selected uuids go to the dialog. The rows themselves are removed later,
            // when a DeletePhotos or DeletePhoto event arrives.
            if (selectImageAdapter.selectList.isNullOrEmpty()) {
                toast("请先选择照片")
                return@setOnClickListener
            }
            var list = ArrayList<String>()
            selectImageAdapter.selectList.forEach {
                list.add(it.uuid)
            }
            DeleteImageListDialog.newInstance(list)
                .show(supportFragmentManager, "deleteImageList")
        }
        // Resetting cursor to empty makes the reload replace dateList instead of appending to it.
        // check updates the checkbox icon, and the current selection is cleared.
        findViewById<LinearLayout>(R.id.ll_select_qr_select).setOnClickListener {
            isIgnore = !isIgnore
            cursor = ""
            getData()
            check()
            selectImageAdapter.cleanSelectList()
        }
        findViewById<RelativeLayout>(R.id.rl_select_qr).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.iv_select_redTip).visibility = View.GONE
            SubPictureDetail2Activity.start(this, eventUuid)
        }
    }

    /**
     * Shows isIgnore in the checkbox: a tick image when on, and a plain outlined background when
     * off.
     */
    private fun check() {
        if (isIgnore) {
            findViewById<AppCompatImageView>(R.id.iv_select_qr_select).setBackgroundResource(R.mipmap.ic_pic_select)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_select_qr_select).setBackgroundResource(R.drawable.bg_stoken_d2d2d2)
        }
    }

    private fun createSubTask() {
        if (TextUtils.isEmpty(eventUuid)) {
            ToastUtils.s(this, "事件ID不能为空")
            return
        }
        val selectImageList = selectImageAdapter.selectList
        if (selectImageList.isEmpty()) {
            ToastUtils.s(this, "请先选择照片")
            return
        }
        val photoListId = ArrayList<String>()
        selectImageList.forEach {
            photoListId.add(it.uuid)
        }
        // eventUuid is non-empty here because of the check at the top of this method.
        val createSubEventRequest = CreateSubEventRequest(eventUuid!!, photoListId)
        showLoadingDialog()
        ApiModel.getInstance().createSubEvent(createSubEventRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                dismissLoadingDialog()
                // Stores the flag so the red dot also shows the next time this screen opens.
                SharedPreferenceUtils.put("isShowQrRedTip", true)
                findViewById<AppCompatImageView>(R.id.iv_select_redTip).visibility = View.VISIBLE
                selectImageAdapter.cleanSelectList()
                // Only the filtered list is reloaded from the first page. The unfiltered list
                // stays as it was loaded.
                if (isIgnore) {
                    cursor = ""
                    getData()
                }
                QRShowDialog.newInstance(it, getTitleStr())
                    .show(supportFragmentManager, "qrShowDialog")
            }, Consumer {
                dismissLoadingDialog()
                ToastUtils.s(this, it.message)
            })

    }

    private fun initRecycle() {
        // Load-more does not fire by itself when the first page does not fill the screen. It fires
        // only when the user scrolls to the end.
        selectImageAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rv_select_content).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_select_content).adapter = selectImageAdapter
        // Title rows span all three columns and photo rows take one, so each group starts on a
        // full-width row. The third lambda argument is the item position.
        selectImageAdapter.setGridSpanSizeLookup { gridLayoutManager, i, i2 ->
            if (selectImageAdapter.getItem(i2).itemType == SelectImageBean.IMAGE_TITLE) 3 else 1
        }
        selectImageAdapter.setNewInstance(imageList)
        selectImageAdapter.setOnSelectAllListener(object : SelectImageAdapter.OnSelectListener {
            override fun onSelectAll(selectList: ArrayList<Photo>) {
                bottomView()
            }

            override fun onSelectOne(selects: Photo) {
                bottomView()
            }

            override fun onClickPhoto(photo: Photo) {
                // Opens the pager with the current selection list and the tapped photo's uuid,
                // passing 0 and the event id along.
                SelectViewPagerActivity.startToMulti(
                    this@SelectFaceImageActivity,
                    selectImageAdapter.selectList,
                    photo.uuid, 0, eventUuid
                )
            }

            override fun onSelectType(view: View) {

            }
        })
        // Each scroll to the end calls getData with the stored cursor, so the next page is
        // appended to dateList.
        selectImageAdapter.loadMoreModule.setOnLoadMoreListener {
            getData()
        }
    }

    fun getData() {
        // Without an event id nothing can be loaded, so the screen shows a toast and closes.
        if (eventUuid == null || eventUuid!!.isEmpty()) {
            toast("数据异常，请重新再试")
            finish()
            return
        }
        // The loading dialog also shows for load-more pages. Both the success and error callbacks
        // dismiss it.
        showLoadingDialog()
        if (isIgnore) {
            ApiModel.getInstance().getTaskPhotoForIgnore(
                eventUuid!!,
                cursor,
                99,
                startTime,
                endTime,
                0,
                0
            ).subscribe(Consumer {
                dismissLoadingDialog()
                // For a non-empty page, paging is re-enabled, and a first page (empty cursor)
                // replaces dateList while later pages append to it. has_more false ends paging.
                // Example: a call with cursor "" returns 99 photos, cursor "c1" and has_more true.
                // dateList becomes those 99, cursor becomes "c1", and the next call appends the
                // page after them.
                if (!it.photos.isNullOrEmpty()) {
                    selectImageAdapter.loadMoreModule.isEnableLoadMore = true
                    selectImageAdapter.loadMoreModule.loadMoreComplete()
                    if (TextUtils.isEmpty(cursor)) {
                        dateList.clear()
                    }
                    if (cursor != it.cursor) {
                        cursor = it.cursor ?: ""
                    }
                    dateList.addAll(it.photos)
                    dealWithData(dateList)
                    if (!it.has_more) {
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                        selectImageAdapter.loadMoreModule.loadMoreEnd()
                    }
                } else {
                    // An empty first page clears both lists, so the grid goes blank. An empty
                    // later page only ends paging.
                    if (TextUtils.isEmpty(cursor)) {
                        dateList.clear()
                        imageList.clear()
                        selectImageAdapter.notifyDataSetChanged()
                    } else {
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                        selectImageAdapter.loadMoreModule.loadMoreEnd()
                    }
                    if (cursor != it.cursor) {
                        cursor = it.cursor ?: ""
                    }
                }
            }, Consumer {
                dismissLoadingDialog()
                // cursor is not changed on error, so a retry through load-more asks for the same
                // page again.
                selectImageAdapter.loadMoreModule.loadMoreFail()
                toast(it.message)
            })
        } else {
            // Same paging logic as the branch above, called against the unfiltered endpoint.
            ApiModel.getInstance().getTaskPhoto(eventUuid!!, cursor, 99, startTime, endTime)
                .subscribe(Consumer {
                    dismissLoadingDialog()
                    if (!it.photos.isNullOrEmpty()) {
                        selectImageAdapter.loadMoreModule.isEnableLoadMore = true
                        selectImageAdapter.loadMoreModule.loadMoreComplete()
                        if (TextUtils.isEmpty(cursor)) {
                            dateList.clear()
                        }
                        if (cursor != it.cursor) {
                            cursor = it.cursor ?: ""
                        }
                        dateList.addAll(it.photos)
                        dealWithData(dateList)
                        if (!it.has_more) {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                        }
                    } else {
                        if (TextUtils.isEmpty(cursor)) {
                            dateList.clear()
                            imageList.clear()
                            selectImageAdapter.notifyDataSetChanged()
                        } else {
                            selectImageAdapter.loadMoreModule.isEnableLoadMore = false
                            selectImageAdapter.loadMoreModule.loadMoreEnd()
                        }
                        if (cursor != it.cursor) {
                            cursor = it.cursor ?: ""
                        }
                    }
                }, Consumer {
                    dismissLoadingDialog()
                    selectImageAdapter.loadMoreModule.loadMoreFail()
                    toast(it.message)
                })
        }
    }

    // Splits the photos into groups of nine, each preceded by a title row holding its group
    private fun dealWithData(list: List<Photo>) {
        // Empty input returns early and leaves imageList as it was. For this reason, the delete
        // handlers close the screen themselves when dateList becomes empty.
        if (list.isNullOrEmpty()) {
            return
        }
        imageList.clear()
        val subList = ArrayList<Photo>()
        val imageTitle = SelectImageBean(SelectImageBean.IMAGE_TITLE)
        imageList.add(imageTitle)
        for (i in list.indices) {
            // A group closes when the tenth photo arrives. The nine photos collected so far are
            // copied into a SelectTitleBean on the latest title row, then a new title row opens.
            // Example: 20 photos give title, 9 photos, title, 9 photos, title, 2 photos, which is
            // 23 rows.
            if (subList.size == 9) {
                val titleIndex = findNearTitle()
                val selectTitleBean = SelectTitleBean()
                val selectList = ArrayList<Photo>()
                // A copy is needed because subList is cleared and reused for the next group.
                selectList.addAll(subList)
                selectTitleBean.selectList = selectList
                imageList[titleIndex].data = selectTitleBean
                val newTitle = SelectImageBean(SelectImageBean.IMAGE_TITLE)
                imageList.add(newTitle)
                subList.clear()
            }
            subList.add(list[i])
            val imageBean = SelectImageBean(SelectImageBean.IMAGE_DATA)
            imageBean.data = list[i]
            imageList.add(imageBean)
        }
        // Closes the last group, which holds between 1 and 9 photos. The list is non-empty here,
        // so a title row always exists.
        val titleIndex = findNearTitle()
        val selectTitleBean = SelectTitleBean()
        val selectList = ArrayList<Photo>()
        selectList.addAll(subList)
        selectTitleBean.selectList = selectList
        imageList[titleIndex].data = selectTitleBean
        subList.clear()
        selectImageAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the index of the last title row by searching from the end. It returns -1 only when
     * no title row exists, and dealWithData avoids that by adding a title row first.
     */
    private fun findNearTitle(): Int {
        if (imageList.isEmpty()) {
            return -1
        }
        for (i in imageList.lastIndex downTo 0) {
            if (imageList[i].itemType == SelectImageBean.IMAGE_TITLE) {
                return i
            }
        }
        return -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
        // Looks up the photo by uuid in dateList, then removes it from both the list and the
        // adapter's selection. The screen closes if nothing remains; otherwise the groups are
        // rebuilt.
        if (!TextUtils.isEmpty(deletePhoto.uuid)) {
            var delPhoto: Photo? = null
            dateList.forEach {
                if (it.uuid == deletePhoto.uuid) {
                    delPhoto = it
                }
            }
            dateList.remove(delPhoto)
            selectImageAdapter.removeSelect(delPhoto)
            if (dateList.isEmpty()) {
                finish()
                return
            }
            dealWithData(dateList)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotosEvent(deletePhotos: DeletePhotos) {
        if (deletePhotos.photos.isNullOrEmpty()) {
            return
        }
        // Matches each requested uuid against dateList in a nested loop. Ids that were never
        // loaded are ignored, and if none match, nothing changes.
        val delPhotos = ArrayList<Photo>()
        dateList.forEach {
            deletePhotos.photos.forEach { photo ->
                if (it.uuid == photo) {
                    delPhotos.add(it)
                }
            }
        }
        if (delPhotos.isEmpty()) return
        delPhotos.forEach {
            dateList.remove(it)
            selectImageAdapter.removeSelect(it)
        }
        // Once every loaded photo is gone, the screen closes instead of showing an empty grid.
        if (dateList.isEmpty()) {
            finish()
            return
        }
        dealWithData(dateList)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        // Closes this screen when the app-wide 401 event is posted.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectImageEvent(selectImageEvent: SelectImageEvent?) {
        if (selectImageEvent == null || selectImageEvent.photos.isNullOrEmpty()) {
            return
        }
        // Replaces the adapter's selection with the event's photos. Any photo not already in
        // dateList (compared with equals) is added to the end, and then the groups are rebuilt.
        selectImageAdapter.setSelectList(selectImageEvent.photos)
        selectImageEvent.photos.forEach {
            if (!dateList.contains(it)) {
                dateList.add(it)
            }
        }
        dealWithData(dateList)

    }

    /**
     * The bottom action bar is shown only while at least one photo is selected. Both selection
     * callbacks in initRecycle call this.
     */
    fun bottomView() {
        if (selectImageAdapter.selectList.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
    }

}
