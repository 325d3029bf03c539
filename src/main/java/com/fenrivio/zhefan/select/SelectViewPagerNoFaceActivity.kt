/*
 * Full-screen pager that shows the photos held by ApiModel, lets the user mark or unmark each one
 * and delete the current one. Each page change updates pos and showPhoto, and checkSelectView
 * redraws the selection marker and the count from selectLists. Deletion confirmed in
 * DeleteImageDialog comes back as a DeletePhoto event, which updates both lists and the pager
 * position. Leaving through back, the go-back icon or the title posts a SelectImageEvent with
 * selectLists before finishing. The EventBus subscription lasts from onCreate to onDestroy.
 */
package com.fenrivio.zhefan.select

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.viewpager.widget.ViewPager

import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.select.adapter.ImageViewPagerAdapter
import com.fenrivio.zhefan.select.dialog.DeleteImageDialog
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.SelectImageEvent

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_image_view_pager.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectViewPagerNoFaceActivity : BaseActivity() {

    /**
     * Index of the page on screen, kept by onPageSelected and clamped after a deletion.
     */
    var pos = 0

    //当前展示图片
    var showPhoto: Photo? = null
    /**
     * The adapter is built on this list object, so later contents have to be put into it in place
     * before the adapter is notified.
     */
    var imageList = arrayListOf<Photo>()
    var adapter = ImageViewPagerAdapter(imageList)


    /**
     * 多选列表
     */
    var selectLists = arrayListOf<Photo>()

    companion object {

        // Request code passed to startActivityForResult when this screen is opened.
        const val REQUEST_CODE = 1001

        /**
         *
         * @param context Activity
         * @param selectList ArrayList<Photo>
         * @param showUuid String
         */
        fun startToMulti(context: Activity, selectList: ArrayList<Photo>?, showUuid: String) {
            val targetIntent = Intent(context, SelectViewPagerNoFaceActivity::class.java)
            // A null list is allowed; the safe cast in initView then turns it into an empty
            // selection.
            targetIntent.putExtra("selectList", selectList as Serializable?)
            targetIntent.putExtra("showPhotoUuid", showUuid)
            context.startActivityForResult(targetIntent, REQUEST_CODE)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_pager)
        initView()
        // Registered only after initView, so events can only arrive once the pager and lists are
        // set up.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the page listener and unregisters, so no events or page callbacks reach this
        // finished screen.
        vp_image_pager.removeOnPageChangeListener(onPageChangedListener)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back posts the current selection before closing, the same as the go-back icon and
            // the title. It returns false instead of passing the key on.
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 根据选中状态刷新选择视图
     */
    private fun checkSelectView() {
        // Decided by equality of Photo objects. A selected photo shows a gold label and the
        // selected icon; any other photo shows white.
        if (selectLists.contains(showPhoto)) {
            tv_image_pager_select.setTextColor(Color.parseColor("#FFD570"))
            tv_image_pager_select.text = "选中"
            iv_image_pager_select.setImageResource(R.mipmap.ic_pic_select2)
        } else {
            tv_image_pager_select.setTextColor(Color.parseColor("#ffffff"))
            tv_image_pager_select.text = "选择"
            iv_image_pager_select.setImageResource(R.mipmap.ic_pic_normal)
        }
        tv_image_pager_title.text = "选择（${selectLists.size}）"
    }

    /**
     * 初始化view
     */
    private fun initView() {
        iv_image_pager_go_back.setOnClickListener {
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
        }

        iv_image_pager_delete.setOnClickListener {
            if (showPhoto != null) {
                // The dialog gets only the uuid. The removal itself happens later, in
                // deletePhotoEvent.
                DeleteImageDialog.newInstance(showPhoto!!.uuid)
                        .show(supportFragmentManager, "imageDelete")
            }
        }

        iv_image_pager_select.setOnClickListener {
            if (showPhoto != null) {
                // Tapping toggles: a photo already in selectLists is removed, otherwise it is
                // appended.
                if (selectLists.contains(showPhoto!!)) {
                    selectLists.remove(showPhoto!!)
                } else {
                    selectLists.add(showPhoto!!)
                }
                checkSelectView()
            }
        }



        vp_image_pager.adapter = adapter
        vp_image_pager.addOnPageChangeListener(onPageChangedListener)

        // This local shadows the field. If the source is null or empty, the screen closes before
        // any page is set.
        val imageList = ApiModel.getInstance().imageList
        val selectList = intent.getSerializableExtra("selectList") as? ArrayList<Photo>
        if (imageList == null || imageList.isEmpty()) {
            toast("数据异常，请重新进入")
            finish()
        } else {
            initMulti(imageList, selectList ?: arrayListOf())
            checkSelectView()
        }
    }

    /**
     * 初始化多选的Adapter并绑定事件
     *
     * @param photos ArrayList<Photo>
     */
    @SuppressLint("SetTextI18n")
    private fun initMulti(photos: ArrayList<Photo>, selects: ArrayList<Photo>) {
        if (photos.isEmpty()) {
            toast("数据异常，请重新进入")
            finish()
            return
        }
        // Both lists are cleared and refilled in place, not replaced, so the adapter keeps the
        // same list object.
        selectLists.clear()
        selectLists.addAll(selects)
        tv_image_pager_title.text = "选择（${selectLists.size}）"

        imageList.clear()
        imageList.addAll(photos)
        adapter.notifyDataSetChanged()

        // Linear search for the requested uuid. If it is blank or not found, the first photo is
        // shown. For example, a uuid matching the fourth photo gives position 3.
        var position = 0
        val showPhotoUuid = intent.getStringExtra("showPhotoUuid")
        if (!TextUtils.isEmpty(showPhotoUuid)) {
            for (index in imageList.indices) {
                if (showPhotoUuid == imageList[index].uuid) {
                    position = index
                    break
                }
            }
        }
        vp_image_pager.currentItem = position
        // Set directly because assigning currentItem when it is already 0 may not call
        // onPageSelected.
        showPhoto = imageList[position]
        tv_image_pager_title.setOnClickListener {
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
        }
    }

    /**
     * ViewPager滑动操作
     */
    private val onPageChangedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            if (position < 0 && position <= imageList.size - 1) {
                return
            }
            // Stores the new index and photo, then refreshes the marker for that page.
            pos = position
            showPhoto = imageList[position]
            if (showPhoto == null) {
                return
            }
            checkSelectView()
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
        if (!TextUtils.isEmpty(deletePhoto.uuid)) {
            var deletePhotoT: Photo? = null
            // There is no break, so if several photos share the uuid, the last one found is
            // removed.
            imageList.forEach {
                if (it.uuid == deletePhoto.uuid) {
                    deletePhotoT = it
                }
            }
            selectLists.remove(deletePhotoT)
            imageList.remove(deletePhotoT)
            // Deleting the last remaining photo closes the screen.
            if (imageList.isEmpty()) {
                finish()
                return
            }
            tv_image_pager_title.text = "选择（${selectLists.size}）"
            // Gives the pager a new adapter so it rebuilds its pages from the shortened list.
            adapter = ImageViewPagerAdapter(imageList)
            vp_image_pager.adapter = adapter
            // Clamps pos into the shorter list. With five photos and pos 4, deleting leaves four,
            // so pos becomes 3. With pos 2, it stays at 2 and now shows the photo that followed
            // the deleted one.
            if (pos >= imageList.size) {
                vp_image_pager.currentItem = imageList.lastIndex
                pos = imageList.lastIndex
                showPhoto = imageList[pos]
                checkSelectView()
            } else if (pos <= 0) {
                vp_image_pager.currentItem = 0
                pos = 0
                showPhoto = imageList[0]
                checkSelectView()
            } else {
                vp_image_pager.currentItem = pos
                showPhoto = imageList[pos]
                checkSelectView()

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

}
