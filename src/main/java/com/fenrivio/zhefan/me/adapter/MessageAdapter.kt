/*
 * Binds each UserMessage to an item_message row: title, creation time and message body, plus a tag
 * label and icon chosen by the message type. The isExpand flag on each item decides whether the
 * full body or the show-all control is visible.
 */
package com.fenrivio.zhefan.me.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.UserMessage

class MessageAdapter(dataList: List<UserMessage>) :
    BaseQuickAdapter<UserMessage, BaseViewHolder>(
        R.layout.item_message
    ), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: UserMessage) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_date, item.created_at)
            .setText(R.id.tv_detail, item.message)
        val ivTag = holder.getView<ImageView>(R.id.iv_tag)
        // Type 1 is labelled new task, 2 task change and 3 income notice, each with its own icon.
        // Every other value, including 0 or negative numbers, falls back to the system-notice
        // label and icon.
        when (item.type) {
            1 -> {
                holder.setText(R.id.tv_tag, "新任务")
                ivTag.setImageResource(R.mipmap.icon_message_new)
            }

            2 -> {
                holder.setText(R.id.tv_tag, "任务变更")
                ivTag.setImageResource(R.mipmap.icon_message_charge)
            }

            3 -> {
                holder.setText(R.id.tv_tag, "入账通知")
                ivTag.setImageResource(R.mipmap.icon_message_into)
            }

            else -> {
                holder.setText(R.id.tv_tag, "系统通知")
                ivTag.setImageResource(R.mipmap.icon_message_system)
            }
        }
        // When isExpand is true, tv_detail shows and tv_show_all is gone; when false it is the
        // reverse, so exactly one of them is visible. Both are set on every bind so a recycled
        // holder never keeps another message's state.
        holder.setGone(R.id.tv_detail, !item.isExpand)
        holder.setGone(R.id.tv_show_all, item.isExpand)
    }
}
