/*
 * Shows the photos from ApiModel's shared image list in a swipeable pager, where the user can mark
 * each photo as selected, delete it through a dialog and look up faces in the photo being shown.
 * onCreate builds everything in initView, which loads the list and the incoming selection through
 * initMulti, and then registers for EventBus events. The selection goes back out as a
 * SelectImageEvent when the user presses back, taps the title or taps the go-back icon. Each page
 * change updates showPhoto, redraws the select state and requests faces. Tapping a face runs a
 * face search whose photos replace the pager list, and DeletePhoto events rebuild the pager and
 * clamp the page index.
 */
package com.fenrivio.zhefan.select

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.api.result.PhotoFaceBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.select.adapter.FaceImageAdapter
import com.fenrivio.zhefan.select.adapter.ImageViewPagerAdapter
import com.fenrivio.zhefan.select.dialog.DeleteImageDialog
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.select.event.SelectImageEvent
import com.fenrivio.zhefan.select.event.SelectImageFaceEvent
import com.fenrivio.zhefan.weight.HackyViewPager
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectViewPagerActivity : BaseActivity() {
    /**
     * Index of the page last reported by onPageSelected; deletePhotoEvent uses it to choose which
     * page to show after a removal.
     */
    var pos = 0
    /**
     * Photo on the current page; selection toggling, deletion and face lookup all act on it, and
     * each does nothing while it is null.
     */
    var showPhoto: Photo? = null
    /**
     * Read from the "type" extra; 1 hides both the compact and the expanded face panel.
     */
    var type = 0
    /**
     * 当前页面的集合
     */
    var imageList: ArrayList<Photo> = arrayListOf()

    /**
     * Replaced by a new ImageViewPagerAdapter over the same imageList in initMulti and
     * deletePhotoEvent.
     */
    var adapter = ImageViewPagerAdapter(imageList)
    /**
     * 当前页面选中的集合
     */
    var selectLists: ArrayList<Photo> = arrayListOf()

    /**
     * 人脸照集合
     */
    var faceList: ArrayList<PhotoFaceBean> = arrayListOf()

    /**
     * Wraps faceList itself; facePhoto refills that list in place and then notifies, so faceList
     * must stay the same instance.
     */
    var faceImageAdapter = FaceImageAdapter(faceList)
    /**
     * Set to false once a face search has replaced the list, after which facePhoto returns at once
     * and no more face lookups run.
     */
    var isCanRefreshFace = true
    var eventUuid = ""

    companion object {
        /**
         * Request code for startActivityForResult; the selection itself is posted through EventBus
         * by this class.
         */
        const val REQUEST_CODE = 1001
        /**
         * Puts the selection (null allowed), the uuid of the photo to open at, the mode and
         * eventUuid into extras read back in initView; the photo list itself is not passed and
         * comes from ApiModel.
         */
        fun startToMulti(context: Activity, selectList: ArrayList<Photo>?, showUuid: String, type: Int, eventUuid: String?) {
            val intent = Intent(context, SelectViewPagerActivity::class.java)
            intent.putExtra("selectList", selectList as Serializable?)
            intent.putExtra("showPhotoUuid", showUuid)
            intent.putExtra("type", type)
            intent.putExtra("eventUuid", eventUuid)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_pager)
        initView()
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<HackyViewPager>(R.id.vp_image_pager).removeOnPageChangeListener(onPageChangedListener)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back posts the current selection and closes the screen itself instead of passing the key
        // on to super.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun checkSelectView() {
        // Uses Photo equality; a null showPhoto gives the unselected look. The title shows the
        // count, e.g. three selected photos give "选择（3）".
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

    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_image_pager_go_back).setOnClickListener {
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
        }
        // The dialog only gets the uuid; the lists change only when a DeletePhoto event reaches
        // deletePhotoEvent.
        findViewById<AppCompatImageView>(R.id.iv_image_pager_delete).setOnClickListener {
            if (showPhoto != null) {
                DeleteImageDialog.newInstance(showPhoto!!.uuid).show(supportFragmentManager, "imageDelete")
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_image_pager_select).setOnClickListener {
            if (showPhoto != null) {
                // Toggles membership of the shown photo, then redraws the icon, text and count.
                if (selectLists.contains(showPhoto!!)) {
                    selectLists.remove(showPhoto!!)
                } else {
                    selectLists.add(showPhoto!!)
                }
                checkSelectView()
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_image_pager_title).setOnClickListener {
            EventBus.getDefault().post(SelectImageEvent(selectLists))
            finish()
        }
        // tv_tip is enabled again only after a failed lookup, so a tap here retries facePhoto.
        findViewById<TextView>(R.id.tv_tip).setOnClickListener {
            facePhoto()
        }
        // The compact and expanded panels swap visibility, so only one of them shows at a time.
        findViewById<RelativeLayout>(R.id.rl_choose_mini).setOnClickListener {
            it.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.rl_choose_detail).visibility = View.VISIBLE
        }
        findViewById<AppCompatImageView>(R.id.iv_choose_detail).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.rl_choose_detail).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_choose_mini).visibility = View.VISIBLE
        }
        findViewById<HackyViewPager>(R.id.vp_image_pager).adapter = adapter
        findViewById<HackyViewPager>(R.id.vp_image_pager).addOnPageChangeListener(onPageChangedListener)
        // The photo list comes from the ApiModel singleton, not the intent. finish() does not
        // return, so the lines after this branch still run on an empty list.
        val imageList = ApiModel.getInstance().imageList
        // A missing or wrongly typed extra falls back to an empty selection.
        val list = intent.getSerializableExtra("selectList") as? ArrayList<Photo> ?: arrayListOf()
        if (imageList.isNullOrEmpty()) {
            toast("数据异常，请重新进入")
            finish()
        } else {
            initMulti(imageList, list, intent.getStringExtra("showPhotoUuid"))
            checkSelectView()
        }
        setFaceRecycleView()
        type = intent?.getIntExtra("type", 0) ?: 0
        eventUuid = intent?.getStringExtra("eventUuid") ?: ""
        // Any type other than 1 opens with the expanded face panel showing.
        if (type == 1) {
            findViewById<RelativeLayout>(R.id.rl_choose_mini).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.rl_choose_detail).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.rl_choose_detail).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setFaceRecycleView() {
        findViewById<RecyclerView>(R.id.rv_avatar).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_avatar).adapter = faceImageAdapter
        faceImageAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < faceImageAdapter.data.size) {
                if (faceImageAdapter.data[position].isSelect)
                    return@setOnItemClickListener
                faceImageAdapter.data.forEach {
                    it.isSelect = false
                }
                faceImageAdapter.data[position].isSelect = true
                faceImageAdapter.notifyDataSetChanged()
                getNewDate(faceImageAdapter.data[position])
            }
        }
        // Hands the adapter faceList again, then fetches faces for the photo that initMulti chose.
        faceImageAdapter.setNewInstance(faceList)
        facePhoto()

    }

    /**
     * Runs faceSearch, then flatMaps its result_id into getFaceSearchResult. The id is posted as
     * SelectImageFaceEvent only when it is not blank, but the result request is made either way. A
     * null bean or empty uuid returns before the loading dialog shows.
     */
    private fun getNewDate(faceBean: PhotoFaceBean?) {
        if (faceBean == null || faceBean.uuid.isNullOrEmpty())
            return
        showLoadingDialog()
        //发起人脸检索，返回检索任务id
        ApiModel.getInstance().faceSearch(faceBean.uuid)
            .compose(bindToLifecycle())
            .flatMap {
                //任务id不为空时
                if (it.result_id.isNotBlank()) {
                    //将任务id通过事件总线发出
                    EventBus.getDefault().post(SelectImageFaceEvent(it.result_id))
                }
                //根据任务id，获取检索出的图片
                ApiModel.getInstance().getFaceSearchResult(it.result_id, null, false)
            }
            .subscribe({
                // Both branches dismiss the loading dialog opened before the request.
                dismissLoadingDialog()
                //获取新的图片，刷新当前页面
                val list = it.photos
                if (list.isEmpty()) {
                    toast("数据为空")
                } else {
                    // Swaps the pager to the search results and stops later face lookups.
                    isCanRefreshFace = false
                    // A copy is needed because initMulti clears selectLists before adding selects,
                    // so passing selectLists itself would empty the selection.
                    val selectList = arrayListOf<Photo>()
                    selectList.addAll(selectLists)
                    // Passing the current uuid keeps the same photo on screen if it is among the
                    // results, otherwise the pager opens at index 0.
                    initMulti(list, selectList, showPhoto?.uuid)
                    checkSelectView()
                }
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    /**
     * @param photos photos是新列表
     */
    @SuppressLint("SetTextI18n")
    private fun initMulti(photos: ArrayList<Photo>?, selects: ArrayList<Photo>, showUuid: String?) {
        // A null or empty list closes the screen. Otherwise the selection and photos are replaced
        // inside the existing lists, so imageList keeps the instance that onPageSelected reads,
        // and a fresh adapter is installed.
        if (photos.isNullOrEmpty()) {
            toast("数据异常，请重新进入")
            finish()
            return
        }
        selectLists.clear()
        selectLists.addAll(selects)
        findViewById<AppCompatTextView>(R.id.tv_image_pager_title).text = "选择（${selectLists.size}）"
        imageList.clear()
        imageList.addAll(photos)
        adapter = ImageViewPagerAdapter(imageList)
        findViewById<HackyViewPager>(R.id.vp_image_pager).adapter = adapter

        // Finds the start page by uuid, e.g. "b" in [a, b, c] gives 1; no match or no uuid gives
        // 0.
        var i = 0
        if (!showUuid.isNullOrEmpty()) {
            for (j in 0 until imageList.size) {
                if (showUuid == imageList[j].uuid) {
                    i = j
                    break
                }
            }
        }
        findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = i
        // Set here directly so the select view and face lookup see the start photo without waiting
        // for a page event.
        showPhoto = imageList[i]
    }
    @SuppressLint("SetTextI18n")
    private fun facePhoto() {
        // After a face search has replaced the list, faces are no longer fetched on page changes.
        if (!isCanRefreshFace)
            return
        if (showPhoto != null) {
            findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
            // Disabled while the request runs so a tap cannot start a second lookup.
            findViewById<TextView>(R.id.tv_tip).isEnabled = false
            findViewById<TextView>(R.id.tv_tip).text = "正在识别人像"
            findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.INVISIBLE
            ApiModel.getInstance().getPhotoFace(showPhoto!!.uuid, null)
                .compose(bindToLifecycle())
                .subscribe({
                    // With no faces the tip stays disabled and the face strip stays invisible.
                    if (it.faces.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_tip).text = "暂无数据"
                    } else {
                        findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.VISIBLE
                        // Refilled in place because faceImageAdapter holds this same list.
                        faceList.clear()
                        faceList.addAll(it.faces)
                        faceImageAdapter.notifyDataSetChanged()

                    }

                }, {
                    // Enables the tip so that tapping it calls facePhoto again.
                    findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip).isEnabled = true
                    findViewById<TextView>(R.id.tv_tip).text = "识别失败，点击重试"
                })
        }
    }

    @SuppressLint("SetTextI18n")
    private val onPageChangedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            if (position < 0 && position <= imageList.size - 1) {
                return
            }
            // Records the page for deletePhotoEvent, then redraws the select state and asks for
            // the new photo's faces.
            pos = position
            showPhoto = imageList[position]
            if (showPhoto == null) {
                return
            }
            checkSelectView()
            facePhoto()
        }
    }


    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(deletePhoto: DeletePhoto) {
        // Takes the last photo whose uuid matches. With no match, photo stays null, the removals
        // change nothing, and the adapter is still rebuilt.
        if (!TextUtils.isEmpty(deletePhoto.uuid)) {
            var photo: Photo? = null
            for (temp in imageList) {
                if (temp.uuid == deletePhoto.uuid) {
                    photo = temp
                }
            }
            selectLists.remove(photo)
            imageList.remove(photo)
            if (imageList.isEmpty()) {
                finish()
                return
            }
            if (imageList.isEmpty()) {
                finish()
                return
            } else {
                findViewById<AppCompatTextView>(R.id.tv_image_pager_title).text = "选择（${selectLists.size}）"
                adapter = ImageViewPagerAdapter(imageList)
                findViewById<HackyViewPager>(R.id.vp_image_pager).adapter = adapter
                // Keeps the page in range: with three photos, deleting the last one at pos 2
                // leaves size 2, so the pager moves to index 1.
                if (pos >= imageList.size) {
                    findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = imageList.lastIndex
                    pos = imageList.lastIndex
                    showPhoto = imageList[pos]
                    if (showPhoto == null) {
                        return
                    }
                    checkSelectView()
                } else if (pos <= 0) {
                    findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = 0
                    pos = 0
                    showPhoto = imageList[pos]
                    if (showPhoto == null) {
                        return
                    }
                    checkSelectView()
                } else {
                    // A middle pos stays put and now shows the photo that moved into that slot,
                    // e.g. deleting index 1 of [a, b, c] shows c.
                    findViewById<HackyViewPager>(R.id.vp_image_pager).currentItem = pos
                    showPhoto = imageList[pos]
                    if (showPhoto == null) {
                        return
                    }
                    checkSelectView()
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }
}
