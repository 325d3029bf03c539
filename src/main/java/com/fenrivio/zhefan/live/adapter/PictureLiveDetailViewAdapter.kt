/*
 * Binds one grid cell, loading the photo URL with Glide (the loading image serves as placeholder
 * and on error) and showing or hiding the select icon from a global flag.
 */
package com.fenrivio.zhefan.live.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.config.Configuration
import com.fenrivio.zhefan.api.result.Photo

class PictureLiveDetailViewAdapter :
    BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.view_picture_live_detail_contet, null) {
    override fun convert(holder: BaseViewHolder, item: Photo) {
        // Registers the select icon for child clicks, which reach the listener set by
        // PictureLiveDetailItemAdapter.
        addChildClickViewIds(R.id.iv_picture_live_detail_content_select)
        var iv_view_picture_live_detail_content =
            holder.getView<ImageView>(R.id.iv_view_picture_live_detail_content)
        Glide
            .with(context)
            .load(item.url)
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(iv_view_picture_live_detail_content)

        // The icon is gone while Configuration.taskDetailPictrureSelect is true; the flag is read
        // only at bind time, so a change needs a rebind.
        holder.setGone(R.id.iv_picture_live_detail_content_select,Configuration.taskDetailPictrureSelect)
    }

}
