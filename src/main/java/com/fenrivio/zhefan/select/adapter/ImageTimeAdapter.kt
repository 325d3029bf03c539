/*
 * Shows each PhotoTimeBean as one row whose only bound content is its period text; the list starts
 * empty and is filled through the base adapter.
 */
package com.fenrivio.zhefan.select.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.PhotoTimeBean

class ImageTimeAdapter : BaseQuickAdapter<PhotoTimeBean, BaseViewHolder>(R.layout.item_time_photo) {
    override fun convert(holder: BaseViewHolder, item: PhotoTimeBean) {
        holder.setText(R.id.tv_time,item.period)
    }
}
