/*
 * Full-screen dialog that pages through a list of photos passed in its arguments, opens on the
 * selected photo and shows a caption with the photographer's nickname and file size. onViewCreated
 * first wires the pager and buttons, then loads the arguments into imageList, which the adapter
 * shares, then registers on EventBus. Swiping updates pos, showPhoto and the caption. The delete
 * button opens a confirmation dialog, and a later DeletePhoto event closes this dialog.
 * onDestroyView removes the page listener and unregisters.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.select.adapter.ImageViewPagerAdapter
import com.fenrivio.zhefan.select.dialog.DeleteImageDialog
import com.fenrivio.zhefan.select.event.DeletePhoto
import com.fenrivio.zhefan.utils.NumberUtils

import kotlinx.android.synthetic.main.dialog_image_view_pager.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectViewPagerDialog:BaseDialogFragment(){
    var pos = 0
    var showPhoto:Photo? = null
    var imageList = ArrayList<Photo>()
    /**
     * The adapter holds this same imageList instance, so initData refills it in place; assigning a
     * new list to imageList would leave the pager showing the old one.
     */
    var adapter = ImageViewPagerAdapter(imageList)
    companion object {
        fun newInstance(photos: ArrayList<Photo>, select: Photo): SelectViewPagerDialog {
            val fragment = SelectViewPagerDialog()
            val args = Bundle()
            // These keys must match the ones initData reads: "date" for the list, "select" for the
            // chosen photo.
            args.putSerializable("date", photos)
            args.putSerializable("select", select)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        if (dialog != null && window != null) {
            window.decorView.setPadding(0,0,0,0)
            // Sizing happens in onStart, once the dialog window exists; zero padding plus
            // MATCH_PARENT makes the pager fill the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_image_view_pager, container)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // The check avoids a second registration if the view is created again, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    private fun initView() {
        requireView().vp_image_pager.adapter = adapter
        requireView().vp_image_pager.addOnPageChangeListener(onPageChangedListener)
        requireView().tv_back.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().ll_delete.setOnClickListener {
            // 弹出是否删除对话框，如果删除 则就此dismiss本弹窗
            if (showPhoto != null) {
                if (!TextUtils.isEmpty(showPhoto!!.uuid)) {
                    // Deleting is only offered when the current photo has a uuid. This dialog is
                    // not closed here; it closes when deletePhotoEvent receives the result.
                    DeleteImageDialog.newInstance(showPhoto!!.uuid!!).show(childFragmentManager, "deleteImageDialog")
                }
            }
        }
    }

    private fun initData() {
        var date: ArrayList<Photo>? = null
        arguments?.let {
            if (!it.isEmpty) {
                if (it.getSerializable("date") != null) {
                    if (it.getSerializable("date") is ArrayList<*>) {
                        date = it.getSerializable("date") as ArrayList<Photo>
                    }
                }
                if (it.getSerializable("select") != null) {
                    if (it.getSerializable("select") is Photo) {
                        showPhoto = it.getSerializable("select") as Photo
                    }
                }
            }
        }
        // A missing or empty list shows a toast and closes the dialog before any page or caption
        // is set.
        if (date == null || date!!.isEmpty()){
            toast("数据异常，请重新操作")
            dismissAllowingStateLoss()
            return
        }

        imageList.clear()
        imageList.addAll(date!!)
        adapter.notifyDataSetChanged()
        // 筛选 设置页面
        if (showPhoto != null) {
            if (!TextUtils.isEmpty(showPhoto!!.uuid)) {
                // The last index whose uuid matches wins. If nothing matches, pos keeps its
                // previous value, 0 on first load.
                for (i in 0 until imageList.size) {
                    if (imageList[i].uuid == showPhoto!!.uuid) {
                        pos = i
                    }
                }
            } else {
                pos = 0
                showPhoto = imageList[0]
            }
        } else {
            pos = 0
            showPhoto = imageList[0]
        }

        requireView().vp_image_pager.setCurrentItem(pos)
        setText()
    }


    /**
     * Builds the caption from showPhoto. With nickname "A" and a known size, the text is "拍摄：A"
     * plus eight spaces and the rendered size. Without a photographer or nickname, only the size
     * is shown.
     */
    fun setText(){
        if (showPhoto == null){
            requireView().tv_nick.visibility = View.GONE
            return
        }
        requireView().tv_nick.visibility = View.VISIBLE
        var sb = StringBuilder()
        if (showPhoto!!.photographer != null){
            if (!TextUtils.isEmpty(showPhoto!!.photographer!!.nickname)){
                sb.append("拍摄：${showPhoto!!.photographer!!.nickname}")
                sb.append("        ")
            }
        }
        sb.append("${NumberUtils.renderFileSize(showPhoto!!.size.toDouble())}")
        requireView().tv_nick.text = sb.toString()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().vp_image_pager.removeOnPageChangeListener(onPageChangedListener)
        // 解绑EventBus
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Events are delivered on the main thread, so dismissing can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deletePhotoEvent(event:DeletePhoto){
        // Any DeletePhoto event with a non-empty uuid closes the dialog while photos are loaded,
        // whichever photo it names.
        if (!TextUtils.isEmpty(event.uuid) && imageList != null && !imageList.isEmpty()) {
            dismissAllowingStateLoss()
        }
    }
    private val onPageChangedListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Keeps pos and showPhoto in step with the visible page and refreshes the caption.
        override fun onPageSelected(position: Int) {
            if (position >= 0 || position > imageList.size - 1) {
                pos = position
                showPhoto = imageList[pos]
                setText()
                if (showPhoto == null) {
                }
            }
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }
}
