/*
 * Binds BeneficiaryResult rows whose percentage can be stepped by whole percents with add and
 * subtract buttons, then rebalances the list so the first entry holds what is left of 10000. Each
 * tap changes the item in place, refreshes its label and buttons, and calls notifyData, which
 * recomputes canAddNum from the whole list and redraws every row. canAddNum is shared state that
 * canAddAndSub reads to enable or disable the add buttons. Delete taps on type-2 rows go to the
 * listener from setOnDeleteListener.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.weight.CircleImageView

class CreateSpiltAdapter : BaseQuickAdapter<BeneficiaryResult, BaseViewHolder>(R.layout.item_create_spilt) {

    interface OnDeleteListener {
        fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult)
    }

    private var onDeleteListener: OnDeleteListener? = null
    /**
     * Hundredths still free to hand out; it starts at 9000 and is replaced by notifyData after
     * each tap.
     */
    private var canAddNum = 9000

    override fun convert(holder: BaseViewHolder, item: BeneficiaryResult) {
        holder.setText(R.id.tv_crate_spilt_name, item.nickname)
        holder.getView<CircleImageView>(R.id.civ_crate_spilt_avatar).also { civAvatar ->
            if (item.type == 0) {
                holder.setGone(R.id.civ_crate_spilt_avatar, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, false)
            } else if (item.type == 1) {
                holder.setGone(R.id.civ_crate_spilt_avatar, false)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
                if (!TextUtils.isEmpty(item.avatar_url)) {
                    Glide.with(context).load(item.avatar_url).placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)
                        .into(civAvatar)
                } else {
                    Glide.with(context).clear(civAvatar)
                    civAvatar.setImageResource(R.mipmap.icon_default_avatar)
                }
            } else if (item.type == 2) {
                holder.setGone(R.id.civ_crate_spilt_avatar, false)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
                if (!TextUtils.isEmpty(item.avatar_url)) {
                    Glide.with(context).load(item.avatar_url).placeholder(R.mipmap.icon_default_avatar).error(R.mipmap.icon_default_avatar)
                        .into(civAvatar)
                } else {
                    Glide.with(context).clear(civAvatar)
                    civAvatar.setImageResource(R.mipmap.icon_default_avatar)
                }
            } else if (item.type == 3) {
                holder.setGone(R.id.civ_crate_spilt_avatar, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, false)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
            }
        }
        // Integer division drops the fraction, so 2550 is shown as 25%.
        holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
        holder.getView<LinearLayout>(R.id.iv_crate_spilt_day_add).let { ivAdd ->
            holder.getView<LinearLayout>(R.id.iv_crate_spilt_day_sub).let { ivSub ->
                if (item.type == 1) {
                    ivAdd.visibility = View.INVISIBLE
                    ivSub.visibility = View.INVISIBLE
                } else {
                    ivAdd.visibility = View.VISIBLE
                    ivSub.visibility = View.VISIBLE
                    canAddAndSub(item.percentage, ivSub, ivAdd)
                }
                ivAdd.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // One tap moves 100 hundredths, one whole percent: 3000 becomes 3100,
                        // shown as 31%.
                        item.percentage = item.percentage + 100
                        holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
                        canAddAndSub(item.percentage, ivSub, ivAdd)
                        notifyData()
                    }
                })

                ivSub.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        item.percentage = item.percentage - 100
                        holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
                        canAddAndSub(item.percentage, ivSub, ivAdd)
                        notifyData()
                    }
                })
            }
        }

        holder.getView<AppCompatImageView>(R.id.iv_crate_spilt_delete).let { ivDelete ->
            if (item.type == 2) {
                ivDelete.visibility = View.VISIBLE
            } else {
                ivDelete.visibility = View.INVISIBLE
            }
            ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onDeleteListener?.onDeleteSpilt(item)
                }
            })
        }
    }

    /**
     * Subtract turns off once this row reaches 0 or below; add follows the list-wide canAddNum,
     * not this row's value.
     */
    internal fun canAddAndSub(num: Int, sub: LinearLayout, add: LinearLayout) {
        if (num <= 0) {
            sub.isEnabled = false
        } else {
            sub.isEnabled = true
        }

        if (canAddNum <= 0) {
            add.isEnabled = false
        } else {
            add.isEnabled = true
        }
    }

    // Percentages are in hundredths (10000 = 100%); the first entry takes the remainder
    fun notifyData() {
        var allPercentage = 0
        // Sums every entry except type 1. If the first entry is type 1 and two others hold 3000
        // and 2000, the total is 5000, so canAddNum and the first entry both become 5000 and it
        // shows 50%.
        for (result in data) {
            if (result.type != 1) {
                allPercentage += result.percentage
            }
        }
        canAddNum = 10000 - allPercentage
        data[0].percentage = canAddNum
        // Redraws every row so each one's buttons are re-enabled against the new canAddNum.
        notifyDataSetChanged()
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }
}
