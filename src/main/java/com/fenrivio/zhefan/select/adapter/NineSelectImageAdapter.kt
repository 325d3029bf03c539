/*
 * Renders local media as a grid grouped under title rows and tracks which items the user has
 * picked. Title rows carry a NineSelectTitleBean listing their group, and data rows carry a
 * LocalMedia. Taps on a photo or on a title's select-all button edit the shared selectList, which
 * convert reads to draw each row's checked state. They then redraw only the affected rows and
 * report to the listener. Adding through taps stops at 500 items.
 */
package com.fenrivio.zhefan.select.adapter

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.select.bean.NineSelectTitleBean
import com.fenrivio.zhefan.select.bean.SelectImageBean
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.weight.SquareImageView

class NineSelectImageAdapter : BaseMultiItemQuickAdapter<SelectImageBean, BaseViewHolder>(),
    LoadMoreModule {
    private var selectAllListener: OnSelectListener? = null
    /**
     * Selection in pick order; membership is checked with contains, so it relies on LocalMedia
     * equality. The 500 cap is enforced only on the tap paths, not by setSelectList.
     */
    var selectList: ArrayList<LocalMedia> = ArrayList()
        private set

    init {
        addItemType(SelectImageBean.IMAGE_DATA, R.layout.item_select_image)
        addItemType(SelectImageBean.IMAGE_TITLE, R.layout.item_select_title)
    }

    fun setOnSelectAllListener(selectAllListener: OnSelectListener) {
        this.selectAllListener = selectAllListener
    }

    /**
     * Collects the LocalMedia of every non-title row, in adapter order, into a new list, skipping
     * rows whose data is any other type.
     */
    fun getLocalMediaData():ArrayList<LocalMedia>{
        val list = ArrayList<LocalMedia>()
        data.forEach {
            if (it.itemType!=SelectImageBean.IMAGE_TITLE){
                if (it.data is LocalMedia){
                    list.add(it.data as LocalMedia)
                }
            }
        }
        return list
    }

    fun setSelectList(selects: ArrayList<LocalMedia>) {
        selectList.clear()
        selectList.addAll(selects)
        notifyDataSetChanged()
    }

    fun cleanSelectList() {
        selectList.clear()
        notifyDataSetChanged()
    }

    fun removeSelect(localMedia: LocalMedia?) {
        localMedia?.let {
            selectList.remove(it)
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: SelectImageBean) {
        when (item.itemType) {
            SelectImageBean.IMAGE_TITLE -> {
                if (item.data != null && item.data is NineSelectTitleBean) {
                    val selectTitle = item.data as NineSelectTitleBean
                    // Grey background when every photo of this group is already selected, yellow
                    // otherwise, so the button reflects the group's state.
                    if (isSelectAll(selectTitle.selectList)){
                        holder.setBackgroundResource(R.id.tv_select_all,R.drawable.shape_d2d2d2_12)
                    }else{
                        holder.setBackgroundResource(R.id.tv_select_all,R.drawable.shape_ffe495_12)
                    }

                    holder.getView<TextView>(R.id.tv_select_all)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                //一键全选
                                if (selectTitle.selectList != null && !selectTitle.selectList!!.isEmpty()) {
                                    // Decided once before the loop, so a click either clears the
                                    // whole group or adds its missing photos; a group of 4 with 3
                                    // selected gains the fourth.
                                    val isSelectAll =
                                        isSelectAll(selectTitle.selectList)
                                    for (photo in selectTitle.selectList!!) {
                                        if (isSelectAll) {
                                            selectList.remove(photo)
                                        } else {
                                            if (!selectList.contains(photo)){
                                                // Once 500 items are selected, each remaining
                                                // unselected photo of the group is skipped and the
                                                // toast is shown.
                                                if (selectList.size>=500){
                                                    SingleToastUtil.showToast("一次最多只能选择500张照片")
                                                }else{
                                                    selectList.add(photo)
                                                }
                                            }
                                        }
                                    }

                                    selectAllListener?.onSelectClick()
                                    selectAllListener?.onSelectAll(selectTitle.selectList!!)
                                    // Redraws the title and the group's photos on the assumption
                                    // that they sit directly after it: a title at position 10 with
                                    // 3 photos refreshes positions 10 to 13.
                                    notifyItemRangeChanged(
                                        holder.layoutPosition,
                                        selectTitle.selectList!!.size + 1
                                    )
                                }
                            }
                        })
                }
            }
            SelectImageBean.IMAGE_DATA -> {
                if (item.data != null && item.data is LocalMedia) {
                    val localMedia = item.data as LocalMedia
                    val ivSelect: ImageView = holder.getView(R.id.iv_image_selected)
                    // A selected item shows the check icon with the v_select overlay; an
                    // unselected one shows the bordered drawable with the overlay gone.
                    if (selectList.contains(localMedia)) {
                        ivSelect.setImageResource(R.mipmap.ic_pic_select)
                        holder.setGone(R.id.v_select, false)
                    } else {
                        ivSelect.setImageResource(R.drawable.bg_stoken_d2d2d2)
                        holder.setGone(R.id.v_select, true)
                    }

                    var url: String? = localMedia.path
                    val imageView: SquareImageView = holder.getView(R.id.iv_select_image)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 适配Android 10
                        if (!TextUtils.isEmpty(localMedia.androidQToPath)) {
                            url = localMedia.androidQToPath
                        }
                    }

                    Glide.with(imageView.context).load(url)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(imageView)

                    // Both the check icon and the image toggle selection; layoutPosition is read
                    // at click time, so the row's current position is used rather than the one at
                    // binding.
                    ivSelect.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            select(localMedia, holder.layoutPosition)
                        }

                    })
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            select(localMedia, holder.layoutPosition)
                        }

                    })
                }
            }
        }
    }

    /**
     * Toggles one item. Adding past 500 shows a toast and returns before the listener or any
     * redraw. Otherwise onSelectClick fires, and the item and its group title redraw so the
     * title's background matches.
     */
    private fun select(localMedia: LocalMedia, pos: Int) {
        if (selectList.contains(localMedia)) {
            selectList.remove(localMedia)
        } else {
            if (selectList.size>=500){
                SingleToastUtil.showToast("一次最多只能选择500张照片")
                return
            }
            selectList.add(localMedia)
        }
        selectAllListener?.onSelectClick()
        val titlePos = findTitle(pos)
        if (titlePos >= 0 && titlePos < data.size) {
            notifyItemChanged(titlePos)
        }
        notifyItemChanged(pos)
    }


    /**
     * Walks back from pos, inclusive, to the nearest title row; with titles at 0 and 5, pos 7
     * gives 5. Returns -1 when no title precedes it, including for a negative pos.
     */
    private fun findTitle(pos: Int): Int {
        var pos1 = pos
        while (pos1 >= 0) {
            if (data[pos1].itemType == SelectImageBean.IMAGE_TITLE) {
                return pos1
            }
            pos1--
        }
        return -1
    }

    /**
     * True only when the group and the selection are both non-empty and every group photo is in
     * the selection; each check is a linear contains.
     */
    private fun isSelectAll(list: ArrayList<LocalMedia>?): Boolean {
        if (list == null || list.isEmpty()) {
            return false
        }
        if (selectList.isEmpty()) {
            return false
        }
        for (photo in list) {
            if (!selectList.contains(photo)) {
                return false
            }
        }
        return true
    }

    interface OnSelectListener {
        fun onSelectAll(selectList: ArrayList<LocalMedia>)
        fun onSelectClick()
        fun onClickPhoto(photo: LocalMedia)

    }


}
