/*
 * Binds PhotographerResult rows into the item_task_people layout, showing each nickname, an avatar
 * loaded with Glide and a close icon. The numeric section of that shared layout is always hidden
 * here. Tapping the close icon only forwards the row to the delete listener set from outside; the
 * adapter never removes the row itself. The icon is hidden for the row whose mobile equals the
 * signed-in user's, and shown for every other row, or for all rows when no user info exists.
 */
package com.fenrivio.zhefan.live.task.adapter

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

class CreatePhotographerAdapter :
    BaseQuickAdapter<PhotographerResult, BaseViewHolder>(R.layout.item_task_people) {

    interface OnDeleteListener {
        /**
         * 删除摄影师
         */
        fun onDeletePhotographer(createPhotographerBean: PhotographerResult)
    }

    /**
     * Null until setOnDeleteListener is called; close taps before then do nothing.
     */
    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: PhotographerResult) {
        // Passing true makes the view gone; ll_num is the numeric section that TaskPeopleAdapter
        // shows for some rows of the same layout.
        holder.setGone(R.id.ll_num, true)
        holder.setText(R.id.tv_name, item.nickname)
        val ivAvatar: CircleImageView = holder.getView(R.id.iv_avatar)
        if (!TextUtils.isEmpty(item.avatar_url)) {
            Glide.with(context).load(item.avatar_url)
                .placeholder(R.mipmap.icon_default_photographer)
                .error(R.mipmap.icon_default_photographer).into(ivAvatar)
        } else {
            // Cancelling any earlier Glide request on this recycled view keeps a late load for
            // another row from replacing the default image.
            Glide.with(context).clear(ivAvatar)
            ivAvatar.setImageResource(R.mipmap.icon_default_photographer)
        }

        val ivClose = holder.getView<AppCompatImageView>(R.id.iv_close)
        //用户本人不能删除
        if (null == ZheFanApplication.getInstance().userInfo) {
            ivClose.visibility = View.VISIBLE
        } else {
            if (ZheFanApplication.getInstance().userInfo.mobile == item.mobile) {
                // INVISIBLE rather than GONE keeps the icon's space, so this row lines up with the
                // others.
                ivClose.visibility = View.INVISIBLE
            } else {
                ivClose.visibility = View.VISIBLE
            }
        }

        // Reassigned on every bind so the lambda always captures the row now shown in this holder.
        ivClose.setOnClickListener {
            onDeleteListener?.onDeletePhotographer(item)
        }
    }

}
