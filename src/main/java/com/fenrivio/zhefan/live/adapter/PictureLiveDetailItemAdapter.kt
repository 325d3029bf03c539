/*
 * Shows photo groups as rows, each with a capture-time label and a three-column grid of that
 * group's photos. Each row's grid adapter is created once per view holder, with this adapter as
 * its child-click listener. The most recently created grid adapter is kept in a field, so
 * updatePhotoContent can redraw it.
 */
package com.fenrivio.zhefan.live.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.utils.TimeUtils

class PictureLiveDetailItemAdapter :
    BaseQuickAdapter<MutableList<Photo>, BaseViewHolder>(R.layout.item_picture_live_detail_content, null),
    OnItemChildClickListener {
    /**
     * Points at the grid adapter of the most recently created row and stays uninitialized until
     * the first row is bound.
     */
    lateinit var pictureLiveDetailViewAdapter: PictureLiveDetailViewAdapter

    /**
     * Call this only after a row has been bound, since reading the lateinit field before that
     * throws.
     */
    fun updatePhotoContent() {
        pictureLiveDetailViewAdapter?.notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MutableList<Photo>) {
        setTimeView(item, holder)
        val rvlv_item_picture_live_detail_content =
            holder.getView<RecyclerView>(R.id.rvlv_item_picture_live_detail_content)
        if (rvlv_item_picture_live_detail_content.adapter == null) {
            pictureLiveDetailViewAdapter = PictureLiveDetailViewAdapter()
            pictureLiveDetailViewAdapter!!.setOnItemChildClickListener(this)
            rvlv_item_picture_live_detail_content.setLayoutManager(GridLayoutManager(context, 3))
            rvlv_item_picture_live_detail_content.setAdapter(pictureLiveDetailViewAdapter)
        }
        (rvlv_item_picture_live_detail_content.adapter as PictureLiveDetailViewAdapter).setNewInstance(item)
    }


    /**
     * The group must be non-empty, because the first photo is always read. One photo shows its
     * full date and time. With more, the label joins the first photo's full timestamp to the last
     * photo's time, so a group from 09:05 to 11:40 reads as the date, 09:05-11:40.
     */
    private fun setTimeView(item: MutableList<Photo>, holder: BaseViewHolder) {
        if (item.size == 1) {
            holder.getView<AppCompatTextView>(R.id.actv_picture_live_detail_content_time).setText(
                TimeUtils.convertToString(
                    "yyyy年MM月dd日 HH:mm", item.get(0).captured_at.toLong()
                )
            )
        } else {
            val startTime = TimeUtils.convertToString(
                "yyyy年MM月dd日 HH:mm", item.get(0).captured_at.toLong()
            )

            val endTime = TimeUtils.convertToString(
                "HH:mm", item.get(item.size - 1).captured_at.toLong()
            )
            val time2 = "$startTime-$endTime"
            holder.getView<AppCompatTextView>(R.id.actv_picture_live_detail_content_time).setText(time2)
        }

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }
}
