/*
 * Binds each PhotographerResult to a row showing its nickname, an avatar and a delete icon, and
 * passes delete taps to the listener given through setOnDeleteListener. The icon is hidden on the
 * row whose mobile matches the signed-in user's, so that user cannot remove themselves.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.PhotographerResult
import com.fenrivio.zhefan.weight.CircleImageView

class CreatePhotographerAdapter : BaseQuickAdapter<PhotographerResult, BaseViewHolder>(R.layout.item_create_photographer) {

    interface OnDeleteListener {
        fun onDeletePhotographer(createPhotographerBean: PhotographerResult)
    }

    /**
     * Null until setOnDeleteListener is called; delete taps before that do nothing.
     */
    private var onDeleteListener: OnDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: PhotographerResult) {
        holder.setVisible(R.id.iv_crate_photographer_delete, true)
        holder.setText(R.id.tv_crate_photographer_name, item.nickname)
        holder.getView<CircleImageView>(R.id.civ_crate_photographer_avatar).let { civAvatar ->
            if (!TextUtils.isEmpty(item.avatar_url)) {
                Glide.with(context).load(item.avatar_url).placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)
                    .into(civAvatar)
            } else {
                // Clearing drops any load still pending for a recycled view, so an earlier row's
                // avatar cannot arrive after the default image is set.
                Glide.with(context).clear(civAvatar)
                civAvatar.setImageResource(R.mipmap.icon_default_avatar)
            }
        }
        holder.getView<AppCompatImageView>(R.id.iv_crate_photographer_delete).let { ivDelete ->
            // The current user cannot delete themselves
            if (ZheFanApplication.getInstance().userInfo != null) {
                if (ZheFanApplication.getInstance().userInfo.mobile == item.mobile) {
                    // INVISIBLE rather than GONE keeps the icon's space so rows stay aligned; with
                    // no user info every row shows the icon.
                    ivDelete.visibility = View.INVISIBLE
                } else {
                    ivDelete.visibility = View.VISIBLE
                }
            } else {
                ivDelete.visibility = View.VISIBLE
            }
            ivDelete.setOnClickListener {
                onDeleteListener?.onDeletePhotographer(item)
            }
        }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }
}
