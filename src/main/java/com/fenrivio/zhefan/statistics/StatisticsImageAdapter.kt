/*
 * Binds image records to grid cells in a paginated list. Each cell hides its selection overlays,
 * loads a picture with Glide and passes taps to one listener that the hosting screen sets. The
 * click lambda reads the listener when the tap happens, so a listener set after binding still
 * receives taps.
 */
package com.fenrivio.zhefan.statistics

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.JournalImageBean
import com.fenrivio.zhefan.weight.SquareImageView

class StatisticsImageAdapter : BaseQuickAdapter<JournalImageBean, BaseViewHolder>(R.layout.item_select_image), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: JournalImageBean) {
        holder.setGone(R.id.v_select, true)
        holder.setGone(R.id.iv_image_selected, true)
        val imageView = holder.getView<SquareImageView>(R.id.iv_select_image)
        // A null or empty url falls back to origin_url, so an item with url "" and a non-empty
        // origin_url loads origin_url.
        val url = if (!TextUtils.isEmpty(item.url)) item.url else item.origin_url
        Glide.with(imageView.context)
            .load(url)
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(imageView)
        imageView.setOnClickListener {
            mOnClickListener?.onClickPhoto(item)
        }
    }

    /**
     * Stays null until setOnClickListener is called, and taps are ignored while it is null.
     */
    var mOnClickListener: OnClickListener? = null
    fun setOnClickListener(onClickListener: OnClickListener) {
        mOnClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClickPhoto(photo: JournalImageBean)
    }
}
