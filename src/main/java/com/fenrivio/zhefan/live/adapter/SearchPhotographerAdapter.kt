/*
 * Binds one photographer search result row with avatar, nickname and mobile number.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.UserInfoResult

class SearchPhotographerAdapter :
    BaseQuickAdapter<UserInfoResult, BaseViewHolder>(R.layout.item_search_photographer_content, null) {
    override fun convert(holder: BaseViewHolder, item: UserInfoResult) {
        val circleImageView = holder.getView<ImageView>(R.id.circleImageView)
        // With an avatar URL, Glide loads it and uses the default avatar as placeholder and error
        // image.
        if (!TextUtils.isEmpty(item.avatar_url)) {
            Glide
                .with(circleImageView.getContext())
                .load(item.avatar_url)
                .placeholder(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar)
                .into(circleImageView)
        } else {
            // Clearing first cancels any load still pending for this recycled view, so it cannot
            // overwrite the default avatar set next.
            Glide.with(circleImageView.getContext()).clear(circleImageView)
            circleImageView.setImageResource(R.mipmap.icon_default_avatar)
        }
        holder.setText(R.id.actv_search_photographer_name, item.nickname)
        // The mobile number is prefixed with the label 电话, meaning phone.
        holder.setText(R.id.actv_search_photographer_phone, "电话" + item.mobile)
    }
}
