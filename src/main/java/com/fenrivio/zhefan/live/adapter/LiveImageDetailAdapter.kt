/*
 * Shows a live event's photos as a multi-type list that mixes time-slot title rows and photo rows,
 * and it supports paging through LoadMoreModule. The init block maps each item type to its layout,
 * and convert then fills a row according to that type. Taps on the sort selector, photo clicks and
 * long presses all go to the single OnClickListener held in onClick. Setting sortType redraws the
 * title row at position 1, which is the only row that shows the sort selector.
 */
package com.fenrivio.zhefan.live.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.live.bean.LiveDetailItemBean
import com.fenrivio.zhefan.utils.TimeUtils

class LiveImageDetailAdapter() :
    BaseMultiItemQuickAdapter<LiveDetailItemBean, BaseViewHolder>(null), LoadMoreModule {

    // Changing the sort type refreshes the title row at position 1
    var sortType: Int = 1
        set(value) {
            field = value
            // Position 1 must exist before it can be refreshed, so nothing is notified while the
            // list holds one row or none.
            if (itemCount > 1){
                notifyItemChanged(1)
            }
        }

    private var onClick: OnClickListener? = null

    /**
     * Each item type must have a layout registered here before any row is bound, because the
     * multi-item base adapter inflates rows by looking up their type.
     */
    init {
        addItemType(LiveDetailItemBean.LIVE_PHOTO, R.layout.item_live_detail_image)
        addItemType(LiveDetailItemBean.LIVE_TITLE, R.layout.item_live_detail_title)
    }

    override fun convert(holder: BaseViewHolder, item: LiveDetailItemBean) {
        if (item.itemType == LiveDetailItemBean.LIVE_TITLE) {
            // Title rows are recycled, so the sort selector is set on every bind: it is shown only
            // at adapter position 1 and hidden on every other title row.
            holder.setGone(
                R.id.ll_picture_live_detail_content_right,
                holder.adapterPosition != 1
            )
            // A sortType of 1 shows shooting-time order, and any other value shows upload-time
            // order.
            holder.setText(
                R.id.tv_picture_live_detail_content_right,
                if (sortType == 1) "按拍摄时间" else "按上传时间"
            )
            holder.getView<View>(R.id.ll_picture_live_detail_content_right)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Nothing happens if no listener has been set.
                        onClick?.onImageOrder(view)
                    }
                })


            // A title row's data is read as a start timestamp in milliseconds, and any data that
            // is not a Long leaves the time text as it was.
            if (item.data != null && item.data is Long) {

                val data = item.data as Long

                val date = TimeUtils.convertToString("yyyy年MM月dd日 HH:mm", data)
                // Each slot spans 30 minutes, which is 1,800,000 ms. For example, a start of 10:00
                // shows as "yyyy年MM月dd日 10:00-10:30", with only the hour and minute for the end.
                val dateEnd = TimeUtils.convertToString("HH:mm", data + 30 * 60 * 1000)
                val textView = holder.getView<SuperTextView>(R.id.tv_picture_live_detail_content_time)
                textView.text = "$date-$dateEnd"
            }

        } else if (item.itemType == LiveDetailItemBean.LIVE_PHOTO) {
            if (item.data != null && item.data is Photo) {
                val photoImage = holder.getView<ImageView>(R.id.iv_live_detail_image)
                val photo = item.data as Photo

                // The free badge is shown only when free equals 1, and any other value hides it.
                holder.setGone(R.id.iv_image_free, (photo.free != 1)) // 标记是否是免费商品

                Glide.with(context)
                    .load(photo.url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(photoImage)

                // 点击事件
                photoImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The same Photo object is handed back, so the listener can see which item
                        // was tapped.
                        onClick?.onClick(item.data as Photo)
                    }
                })
                // 长按事件
                photoImage.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        onClick?.onLongClick(item.data as Photo)
                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
                        return true
                    }
                })
            }
        }
    }

    interface OnClickListener {
        fun onImageOrder(view: View)
        fun onClick(select: Photo?)
        fun onLongClick(select: Photo?)
    }

    /**
     * setOnClick and setOnClickListener both write the same field, so the listener set last
     * replaces the earlier one.
     */
    fun getOnClick(): OnClickListener? {
        return onClick
    }

    fun setOnClick(onClick: OnClickListener?) {
        this.onClick = onClick
    }

    fun setOnClickListener(onClick: OnClickListener?) {
        this.onClick = onClick
    }
}
