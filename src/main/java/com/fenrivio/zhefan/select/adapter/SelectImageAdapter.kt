/*
 * Renders remote Photo items in a grid split by title rows and keeps the set the user has picked.
 * The first title row also shows a label chosen by type, and title rows carry a SelectTitleBean
 * listing their group. Tapping a check icon or a title's select-all button edits selectList, tells
 * the listener and redraws the whole list. Tapping the image itself only reports the photo.
 */
package com.fenrivio.zhefan.select.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.select.bean.SelectImageBean
import com.fenrivio.zhefan.select.bean.SelectTitleBean
import com.fenrivio.zhefan.weight.SquareImageView

class SelectImageAdapter : BaseMultiItemQuickAdapter<SelectImageBean, BaseViewHolder>(),
    LoadMoreModule {
    /**
     * Chooses the label text on the first title row: values 0 to 5 each have one, and any other
     * value leaves the text the view already held.
     */
    var type = 0
    /**
     * Picked photos; no code here caps its size, and membership relies on Photo equality through
     * contains.
     */
    var selectList: ArrayList<Photo> = ArrayList()
        private set
    private var selectAllListener: OnSelectListener? = null

    init {
        addItemType(SelectImageBean.IMAGE_DATA, R.layout.item_select_image)
        addItemType(SelectImageBean.IMAGE_TITLE, R.layout.item_select_title)
    }

    fun setOnSelectAllListener(selectAllListener: OnSelectListener) {
        this.selectAllListener = selectAllListener
    }

    fun setSelectList(selects: ArrayList<Photo>) {
        selectList.clear()
        selectList.addAll(selects)
        notifyDataSetChanged()
    }

    /**
     * Appends without a contains check, then redraws every row.
     */
    fun addSelect(photo: Photo) {
        selectList.add(photo)
        notifyDataSetChanged()
    }

    fun cleanSelectList() {
        selectList.clear()
        notifyDataSetChanged()
    }


    fun removeSelect(photo: Photo?) {
        photo?.let {
            selectList.remove(it)
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: SelectImageBean) {
        when (item.itemType) {
            SelectImageBean.IMAGE_TITLE -> {
                when (type) {
                    0 -> {
                        holder.setText(R.id.tv_select_type, "找图")
                    }
                    1 -> {
                        holder.setText(R.id.tv_select_type, "人脸找图")
                    }
                    2 -> {
                        holder.setText(R.id.tv_select_type, "时间找图")
                    }
                    3 -> {
                        holder.setText(R.id.tv_select_type, "识别码找图")
                    }
                    4 -> {
                        holder.setText(R.id.tv_select_type, "多人合照")
                    }
                    5 -> {
                        holder.setText(R.id.tv_select_type, "免费照片")
                    }
                }
                // When item.isShowTitle is false, the select-all button is hidden, but the rest of
                // the title still binds.
                holder.setVisible(R.id.tv_select_all, item.isShowTitle)
                // The type label appears only on the row at adapter position 0 and is gone on
                // every later title.
                holder.setGone(R.id.tv_select_type, holder.adapterPosition != 0)
                holder.getView<View>(R.id.tv_select_type)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Forwards the clicked view, which is the label itself because this
                            // listener is set only on it.
                            selectAllListener?.onSelectType(v!!)
                        }
                    })
                if (item.data != null && item.data is SelectTitleBean) {
                    val selectTitle = item.data as SelectTitleBean
                    // Grey when the whole group is already selected, yellow otherwise.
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
                                    // Computed before the loop, so one click either removes all
                                    // group photos or adds the missing ones; a group of 3 with 2
                                    // selected gains the third.
                                    val isSelectAll =
                                        isSelectAll(selectTitle.selectList)
                                    for (photo in selectTitle.selectList!!) {
                                        if (isSelectAll) {
                                            selectList.remove(photo)
                                        } else {
                                            if (!selectList.contains(photo)) {
                                                selectList.add(photo)
                                            }
                                        }
                                    }
                                    // Only onSelectAll is reported here, and then every row
                                    // redraws, not only the group.
                                    selectAllListener?.onSelectAll(selectTitle.selectList!!)
                                    notifyDataSetChanged()
                                }
                            }
                        })
                }
            }
            SelectImageBean.IMAGE_DATA -> {
                if (item.data != null && item.data is Photo) {
                    val photo = item.data as Photo
                    val ivSelect: ImageView = holder.getView(R.id.iv_image_selected)
                    // Checked rows show the check icon and the v_select overlay; unchecked rows
                    // show the bordered drawable and hide the overlay.
                    if (selectList!!.contains(photo)) {
                        ivSelect.setImageResource(R.mipmap.ic_pic_select)
                        holder.setGone(R.id.v_select, false)
                    } else {
                        ivSelect.setImageResource(R.drawable.bg_stoken_d2d2d2)
                        holder.setGone(R.id.v_select, true)
                    }
                    //免费标志
                    holder.setGone(R.id.iv_image_free, photo.free != 1)
                    val imageView: SquareImageView = holder.getView(R.id.iv_select_image)

                    Glide.with(imageView.context).load(photo.url)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(imageView)

                    // Only the check icon toggles selection, reporting the photo through
                    // onSelectOne before a full redraw.
                    ivSelect.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (selectList.contains(photo)) {
                                selectList.remove(photo)
                            } else {
                                selectList.add(photo)
                            }
                            selectAllListener?.onSelectOne(photo)
                            notifyDataSetChanged()
                        }

                    })
                    // Tapping the image leaves selection unchanged; it only reports the photo, and
                    // does nothing when no listener is set.
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (selectAllListener != null) {
                                selectAllListener!!.onClickPhoto(photo)
                            }
                        }

                    })
                }
            }
        }
    }

    /**
     * True only when the group and the selection are both non-empty and each group photo is in the
     * selection; a null or empty group counts as not all selected.
     */
    private fun isSelectAll(list: ArrayList<Photo>?): Boolean {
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
        fun onSelectAll(selectList: ArrayList<Photo>)
        fun onSelectOne(selects: Photo)
        fun onSelectType(view: View)
        fun onClickPhoto(photo: Photo)
    }
}
