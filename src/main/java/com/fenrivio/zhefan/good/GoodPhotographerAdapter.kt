/*
 * Binds each GoodPhotographerBean to an item_good row. It loads the cover image into the avatar
 * view with Glide and fills in the date, photographer name, formatted price and sales count.
 * Through LoadMoreModule it supplies the load-more footer that the activity drives.
 */
package com.fenrivio.zhefan.good

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.GoodPhotographerBean
import com.fenrivio.zhefan.utils.NumberUtils

class GoodPhotographerAdapter :
        BaseQuickAdapter<GoodPhotographerBean, BaseViewHolder>(R.layout.item_good),
        LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodPhotographerBean) {
        val avatar = holder.getView<ImageView>(R.id.iv_good_avatar)
        if (!TextUtils.isEmpty(item.cover_image_url)) {
            Glide.with(context).load(item.cover_image_url)
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .into(avatar)
        } else {
            // Rows are recycled, so a Glide load started for an earlier item could still land in
            // this view. Clearing it first keeps the default image from being overwritten.
            Glide.with(context).clear(avatar)
            avatar.setImageResource(R.mipmap.icon_default_avatar)
        }
        holder.setText(R.id.tv_good_update, item.date)
        holder.setText(R.id.tv_good_photographer, item.photographer_name)
        holder.setText(R.id.tv_good_price, NumberUtils.formatPrice(item.price))
        holder.setText(R.id.tv_good_rank, item.sales_volume.toString())
    }
}
