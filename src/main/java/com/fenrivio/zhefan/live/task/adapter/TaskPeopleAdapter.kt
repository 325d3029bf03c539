/*
 * Shows split rows in item_task_people, taking the displayed percentage for types 0, 1 and 3 from
 * TaskNumDataManger on every bind rather than from the row. Types 0 and 2 get step buttons that
 * change the share by 100 hundredths of a percent, write it into TaskNumDataManger, call refresh,
 * rebind the whole list and then call onNumChange. Only type 2 shows the close icon, whose tap is
 * forwarded to onDeleteSpilt; the adapter leaves the list unchanged.
 */
package com.fenrivio.zhefan.live.task.adapter

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.live.task.TaskNumDataManger
import com.fenrivio.zhefan.weight.CircleImageView

class TaskPeopleAdapter :
    BaseQuickAdapter<BeneficiaryResult, BaseViewHolder>(R.layout.item_task_people) {

    interface OnDeleteListener {
        /**
         * 删除分成人
         */
        fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult)

        /**
         * Called after every step tap, once TaskNumDataManger and the list have been updated.
         */
        fun onNumChange()
    }

    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: BeneficiaryResult) {
        holder.setText(R.id.tv_name, item.nickname)

        val subView = holder.getView<View>(R.id.ll_sub)
        val addView = holder.getView<View>(R.id.ll_add)

        val ivAvatar: CircleImageView = holder.getView(R.id.iv_avatar)
        when (item.type) {
            0 -> {
                // Type 0 is a single combined row, so a fixed label replaces the nickname set
                // above.
                holder.setText(R.id.tv_name, "其他摄影师")

                holder.setGone(R.id.ll_num, false)
                holder.setGone(R.id.iv_close, true)
                holder.setGone(R.id.tv_num2, true)
                // Overwriting the row with the manager's value keeps it in step with
                // TaskNumDataManger on every rebind.
                item.percentage = TaskNumDataManger.photographerNum


                if (!TextUtils.isEmpty(item.avatar_url)) {
                    Glide.with(context).load(item.avatar_url)
                        .placeholder(R.mipmap.icon_default_photographer)
                        .error(R.mipmap.icon_default_photographer).into(ivAvatar)
                } else {
                    Glide.with(context).clear(ivAvatar)
                    ivAvatar.setImageResource(R.mipmap.icon_default_photographer)
                }

                canAddAndSub(item.percentage, subView, addView)


            }
            1 -> {
                holder.setGone(R.id.ll_num, true)
                holder.setGone(R.id.iv_close, true)
                holder.setGone(R.id.tv_num2, false)
                Glide.with(context).clear(ivAvatar)
                ivAvatar.setImageResource(R.mipmap.icon_default_owner)
                // Read anew on each bind, so the owner row follows whatever ownNum holds after the
                // last refresh.
                item.percentage = TaskNumDataManger.ownNum


            }
            2 -> {
                holder.setGone(R.id.ll_num, false)
                holder.setGone(R.id.iv_close, false)
                holder.setGone(R.id.tv_num2, true)

                if (!TextUtils.isEmpty(item.avatar_url)) {
                    Glide.with(context).load(item.avatar_url)
                        .placeholder(R.mipmap.icon_default_avatar)
                        .error(R.mipmap.icon_default_avatar).into(ivAvatar)
                } else {
                    Glide.with(context).clear(ivAvatar)
                    ivAvatar.setImageResource(R.mipmap.icon_default_avatar)
                }

                canAddAndSub(item.percentage, subView, addView)

            }
            //平台分成
            3 -> {
                holder.setGone(R.id.ll_num, true)
                holder.setGone(R.id.iv_close, true)
                holder.setGone(R.id.tv_num2, true)
                // Platform share is read from the manager; ll_num, iv_close and tv_num2 are all
                // gone for this row.
                item.percentage = TaskNumDataManger.platformNum
            }
        }

        // Both labels get the same text so whichever is visible is current; integer division shows
        // 1550 as "15%".
        holder.setText(R.id.tv_num, "${item.percentage / 100}%")
        holder.setText(R.id.tv_num2, "${item.percentage / 100}%")

        // Only types 2 and 0 change a value; for other types the tap just rebinds and notifies.
        // Example: a type 2 row at 1000 becomes 900, the beneficiary entry under its user_uuid
        // string is set to 900 and the label shows "9%".
        subView.setOnClickListener {
            if (item.type == 2) {
                item.percentage -= 100
                TaskNumDataManger.beneficiary!![item.user_uuid.toString()] =
                    item.percentage
                TaskNumDataManger.refresh()
            } else if (item.type == 0) {
                item.percentage -= 100
                TaskNumDataManger.photographerNum = item.percentage
                TaskNumDataManger.refresh()
            }

            holder.setText(R.id.tv_num, "${item.percentage / 100}%")
            canAddAndSub(item.percentage, subView, addView)
            notifyData()
            // Fires after notifyData so the host sees the updated manager values.
            onDeleteListener?.onNumChange()
        }

        // Same path as the sub button; growth is limited only by add being disabled once ownNum is
        // no longer above 0.
        addView.setOnClickListener {
            if (item.type == 2) {
                item.percentage += 100
                TaskNumDataManger.beneficiary!![item.user_uuid.toString()] =
                    item.percentage
                TaskNumDataManger.refresh()
            } else if (item.type == 0) {
                item.percentage += 100
                TaskNumDataManger.photographerNum = item.percentage
                TaskNumDataManger.refresh()
            }
            holder.setText(R.id.tv_num, "${item.percentage / 100}%")
            canAddAndSub(item.percentage, subView, addView)
            notifyData()
            onDeleteListener?.onNumChange()
        }


        val ivDelete = holder.getView<AppCompatImageView>(R.id.iv_close)

        // Set on every bind; the row is passed to the host, which decides whether to remove it.
        ivDelete.setOnClickListener {
            onDeleteListener?.onDeleteSpilt(item)
        }

    }

    /**
     * Sub needs a positive share on this row; add needs a positive ownNum from TaskNumDataManger.
     */
    internal fun canAddAndSub(num: Int, sub: View, add: View) {
        sub.isEnabled = num > 0
        add.isEnabled = TaskNumDataManger.ownNum > 0
    }

    fun notifyData() {
        notifyDataSetChanged()
    }


}
