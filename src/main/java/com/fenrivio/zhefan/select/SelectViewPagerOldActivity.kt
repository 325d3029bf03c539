/*
 * Shows a swipeable full-screen pager of photos taken from ApiModel's shared image list. The user
 * can toggle each photo in or out of a selection or ask to delete the current one, and the
 * selection is handed back through EventBus. startToMulti launches it with an initial selection
 * and the uuid of the photo to open first. initView wires the buttons and pager, and initMulti
 * fills imageList and selectLists and positions the pager. pos and showPhoto track the current
 * page, kept in step by the page listener and the delete handler, and each exit through back key,
 * back button or title posts SelectImageEvent before finishing.
 */
package com.fenrivio.zhefan.select

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.fenrivio.zhefan.weight.HackyViewPager

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectViewPagerOldActivity : BaseActivity() {
    /**
     * Backing list for the pager; the adapter is built on this same list object, so initMulti
     * refills it in place and then notifies the adapter.
     */
    var imageList = arrayListOf<Photo>()
    var adapter = ImageViewPagerAdapter(imageList)
    /**
     * Index of the page currently shown; updated by onPageSelected and brought back into range
     * after deletions.
     */
    var pos = 0
    /**
     * Photo on the current page, null until initMulti sets it; the delete and select clicks do
     * nothing while it is null.
     */
    var showPhoto: Photo? = null
    //选择处理
    var selectLists = arrayListOf<Photo>()

    private val onPageChangedListener = object :ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        // Records the new page and refreshes the select marker so it shows whether that photo is
        // in selectLists.
        override fun onPageSelected(position: Int) {
            if (position < 0 && position <= imageList.size - 1) {
                return
            }
            pos = position
            showPhoto = imageList[position]
            showPhoto ?: return
            checkSelectView()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_pager)
        initView()
        // Registering only when not already registered avoids EventBus's error on double
        // registration; the subscribers below need it for delete and 401 events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed and EventBus unregistered so the destroyed activity receives no
        // further page or event callbacks.
        findViewById<HackyViewPager>(R.id.vp_image_pager).removeOnPageChangeListener(onPageChangedListener)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Like the back button and the title click, the back key posts the current selection before
     * closing, so callers receive selection changes even when the user simply leaves.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            //取消
            EventBus.getDefault().post(
                SelectImageEvent(selectLists))
            finish()
            false
        } else {
            (super.onKeyDown(keyCode, event))
        }
    }

    /**
     * Redraws the marker and title count from showPhoto and selectLists; e.g. with 2 photos
     * selected and the current one among them, the label reads 选中, the icon is ic_pic_select2 and
     * the title shows 选择（2）.
     */
    private fun checkSelectView() {
        //选中显示
        if (selectLists.contains(showPhoto)) {
            findViewById<TextView>(R.id.tv_image_pager_select).setTextColor(Color.parseColor("#FFD570"))
            findViewById<TextView>(R.id.tv_image_pager_select).text = "选中"
            findViewById<AppCompatImageView>(R.id.iv_image_pager_select).setImageResource(R.mipmap.ic_pic_select2)

        } else {
            findViewById<TextView>(R.id.tv_image_pager_select).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_image_pager_select).text = "选择"
            findViewById<AppCompatImageView>(R.id.iv_image_pager_select).setImageResource(R.mipmap.ic_pic_normal)
        }
        findViewById<AppCompatTextView>(R.id.tv_image_pager_title).text = "选择（${selectLists.size}）"
    }

    private fun initView() {
        //返回点击
        findViewById<AppCompatImageView>(R.id.iv_image_pager_go_back).setOnClickListener {
            EventBus.getDefault().post(
                SelectImageEvent(
                    selectLists
            ))
            finish()
        }
        // 删除点击
        findViewById<AppCompatImageView>(R.id.iv_image_pager_delete).setOnClickListener {
            if (showPhoto != null) {
                // The dialog only receives the uuid; the removal itself happens in
                // deletePhotoEvent when a DeletePhoto event arrives.
                DeleteImageDialog.newInstance(showPhoto!!.uuid)
                    .show(supportFragmentManager, "imageDelete")
            }
        }
        //选择点击
        findViewById<AppCompatImageView>(R.id.iv_image_pager_select).setOnClickListener {
            if(showPhoto!=null) {
                // Toggles membership, so a second tap on the same photo removes it again; the
                // marker and count are then redrawn.
                if (selectLists.contains(showPhoto!!)) {
                    selectLists.remove(showPhoto!!)
                } else {
                    selectLists.add(showPhoto!!)
                }
                checkSelectView()
            }
        }
        findViewById<HackyViewPager>(R.id.vp_image_pager).adapter = adapter
        findViewById<HackyViewPager>(R.id.vp_image_pager).addOnPageChangeListener(onPageChangedListener)
        //获取图片数据
        val imageList = ApiModel.getInstance().imageList
        val dataList = intent.getSerializableExtra("selectList")
        var selectList: ArrayList<Photo>? = null
        // A missing or non-list extra falls back to an empty selection, so initMulti never gets
        // null.
        if (dataList != null && dataList is ArrayList<*>) {
            selectList = dataList as ArrayList<Photo>
        }
        if (selectList == null) {
            selectList = arrayListOf()
        }
        // Without source photos there is nothing to page through, so an error toast is shown and
        // the screen closes before initMulti runs.
        if (imageList.isNullOrEmpty()) {
            toast("数据异常，请重新进入")
            finish()
            return
        }
        initMulti(imageList, selectList!!)
        checkSelectView()

    }

    private fun initMulti(destList: ArrayList<Photo>, selectList: ArrayList<Photo>) {
        if (destList.isEmpty()) {
            toast("数据异常，请重新进入")
            finish()
            return
        }
        // selectLists is cleared and refilled, so later toggles change this activity's list rather
        // than the list object passed in.
        selectLists.clear()
        selectLists.addAll(selectList)
        findViewById<AppCompatTextView>(R.id.tv_image_pager_title).text = "选择（${selectLists.size}）"
        var index = 0
        imageList.clear()
        imageList.addAll(destList)
        adapter.notifyDataSetChanged()
        val showUuid = intent.getStringExtra("showPhotoUuid")
        //找imageList的uuid匹配的
        if (!TextUtils.isEmpty(showUuid)) {
            for (i in imageList.indices) {
                if (showUuid!! == imageList[i].uuid) {
                    index = i
                    break
                }
            }
        }
        findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = index
        // showPhoto is set here directly, so the initial page does not depend on onPageSelected
        // firing.
        showPhoto = imageList[index]
        findViewById<AppCompatTextView>(R.id.tv_image_pager_title).setOnClickListener {
            //取消
            EventBus.getDefault().post(
                SelectImageEvent(selectLists))
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto){
        if(!TextUtils.isEmpty(deletePhoto.uuid)) {
            var deleteOld: Photo? = null
            // The loop does not stop at a match, so if several photos share the uuid the last one
            // found is removed.
            for (old in imageList) {
                if (old.uuid == deletePhoto.uuid) {
                    deleteOld = old
                }
            }
            if (deleteOld != null) {
                selectLists.remove(deleteOld)
                imageList.remove(deleteOld)
            }

            if(imageList.isEmpty()){
                finish()
                return
            }
            if(imageList.isEmpty()){

                finish()
                return
            }
            findViewById<AppCompatTextView>(R.id.tv_image_pager_title).text = "选择（${selectLists.size}）"
            // A fresh adapter is attached so the pager rebuilds its pages from the shortened list;
            // the current item is then set again below.
            adapter = ImageViewPagerAdapter(imageList)
            findViewById<HackyViewPager>(R.id.vp_image_pager).adapter = adapter
            // Keeps the position in range: e.g. with 3 photos on pos 2, deleting one leaves size
            // 2, so pos moves to lastIndex 1; in the middle case the same index now shows the
            // photo that followed the deleted one.
            if(pos>=imageList.size){
                findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = imageList.lastIndex
                pos = imageList.lastIndex
                showPhoto = imageList[pos]
                showPhoto ?: return
                checkSelectView()
            }else if(pos<=0){
                findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = 0
                pos = 0
                showPhoto = imageList[pos]
                showPhoto ?: return
                checkSelectView()
            }else{
                findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = pos
                showPhoto = imageList[pos]
                showPhoto ?: return
                checkSelectView()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event){
        finish()
    }

    companion object {
        const val REQUEST_CODE = 1001
        /**
         * selectList may be null, in which case initView starts with an empty selection; although
         * launched for a result with REQUEST_CODE, the selection comes back through
         * SelectImageEvent.
         */
        fun startToMulti(context: Activity, selectList: ArrayList<Photo>?, showUuid: String) {
            val intent = Intent(context,SelectViewPagerOldActivity::class.java)
            intent.putExtra("selectList",selectList as Serializable?)
            intent.putExtra("showPhotoUuid", showUuid)
            context.startActivityForResult(intent, REQUEST_CODE)
        }

    }
}
