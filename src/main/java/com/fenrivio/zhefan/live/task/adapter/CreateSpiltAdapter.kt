/*
 * Binds BeneficiaryResult split rows, choosing by type which avatar view is shown, and lets the
 * user move a row's share up or down one percentage point at a time. Shares are held in hundredths
 * of a percent, so each tap adds or subtracts 100. Each tap writes the new value into
 * TaskNumDataManger through saveNum, then rebinds the whole list so every row's add button
 * re-reads ownNum. Only type 2 rows show a delete icon, and its tap is forwarded to the listener
 * set by setOnDeleteListener.
 */
package com.fenrivio.zhefan.live.task.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.live.task.TaskNumDataManger
import com.fenrivio.zhefan.weight.CircleImageView

class CreateSpiltAdapter :
    BaseQuickAdapter<BeneficiaryResult, BaseViewHolder>(R.layout.item_create_spilt) {


    interface OnDeleteListener {
        /**
         * 删除摄影师
         */
        fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult)
    }

    /**
     * Null until setOnDeleteListener runs; delete taps are ignored until then.
     */
    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: BeneficiaryResult) {
        holder.setText(R.id.tv_crate_spilt_name, item.nickname)

        val civCrateSpiltAvatar: CircleImageView = holder.getView(R.id.civ_crate_spilt_avatar)

        // Each branch sets all three avatar views because holders are recycled; a type outside 0
        // to 3 keeps whatever the previous row left.
        when (item.type) {
            0 -> {
                // Type 0 shows only the ll_crate_spilt_avatar_ren group and no avatar image.
                holder.setGone(R.id.civ_crate_spilt_avatar, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, false)
            }
            1 -> {
                holder.setGone(R.id.civ_crate_spilt_avatar, false)
                holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
                if (!TextUtils.isEmpty(item.avatar_url)) {
                    Glide.with(context).load(item.avatar_url)
                        .placeholder(R.mipmap.icon_default_avatar)
                        .error(R.mipmap.icon_default_avatar).into(civCrateSpiltAvatar)
                } else {
                    Glide.with(context).clear(civCrateSpiltAvatar)
                    civCrateSpiltAvatar.setImageResource(R.mipmap.icon_default_avatar)
                }
            }
            // Type 3 shows only the ll_crate_spilt_avatar_paizhi group; type 2 shows the loaded
            // avatar exactly as type 1 does.
            2, 3 -> {
                if (item.type == 3) {
                    holder.setGone(R.id.civ_crate_spilt_avatar, true)
                    holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, false)
                    holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
                } else {
                    holder.setGone(R.id.civ_crate_spilt_avatar, false)
                    holder.setGone(R.id.ll_crate_spilt_avatar_paizhi, true)
                    holder.setGone(R.id.ll_crate_spilt_avatar_ren, true)
                    if (!TextUtils.isEmpty(item.avatar_url)) {
                        Glide.with(context).load(item.avatar_url)
                            .placeholder(R.mipmap.icon_default_avatar)
                            .error(R.mipmap.icon_default_avatar).into(civCrateSpiltAvatar)
                    } else {
                        Glide.with(context).clear(civCrateSpiltAvatar)
                        civCrateSpiltAvatar.setImageResource(R.mipmap.icon_default_avatar)
                    }
                }
            }
        }


        // Integer division drops the fraction: 1550 displays as "15%", and 99 as "0%".
        holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
        val ivAdd = holder.getView<LinearLayout>(R.id.iv_crate_spilt_day_add)
        val ivSub = holder.getView<LinearLayout>(R.id.iv_crate_spilt_day_sub)

        // Type 1 rows get no step controls; INVISIBLE keeps their space so columns stay aligned.
        if (item.type == 1) {
            ivAdd.visibility = View.INVISIBLE
            ivSub.visibility = View.INVISIBLE
        } else {
            ivAdd.visibility = View.VISIBLE
            ivSub.visibility = View.VISIBLE
            canAddAndSub(item.percentage, ivSub, ivAdd)
        }

        // No upper bound is checked here; the share can only grow while canAddAndSub has left this
        // button enabled, that is while ownNum is above 0.
        ivAdd.setOnClickListener {
            item.percentage += 100
            // saveNum must run before canAddAndSub, because the add button's state reads ownNum
            // after TaskNumDataManger.refresh() has run.
            saveNum(item)
            holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
            canAddAndSub(item.percentage, ivSub, ivAdd)
            // Rebinding every row lets the other rows' add buttons follow the changed ownNum too.
            notifyData()
        }

        ivSub.setOnClickListener {
            // Example: a row at 500 becomes 400 and shows "4%"; the sub button is disabled once
            // the value reaches 0.
            item.percentage -= 100
            saveNum(item)
            holder.setText(R.id.tv_crate_spilt_day_num, "${item.percentage / 100}%")
            canAddAndSub(item.percentage, ivSub, ivAdd)
            notifyData()
        }

        val ivDelete = holder.getView<AppCompatImageView>(R.id.iv_crate_spilt_delete)
        // Only type 2 rows are deletable; other rows keep the icon's space but hide it.
        if (item.type == 2) {
            ivDelete.visibility = View.VISIBLE
        } else {
            ivDelete.visibility = View.INVISIBLE
        }
        ivDelete.setOnClickListener {
            onDeleteListener?.onDeleteSpilt(item)
        }

    }

    /**
     * Sub stays enabled while this row's own share is above zero; add depends on the shared
     * ownNum, not on the row.
     */
    internal fun canAddAndSub(num: Int, sub: LinearLayout, add: LinearLayout) {
        sub.isEnabled = num > 0
        add.isEnabled = TaskNumDataManger.ownNum > 0
    }

    /**
     * Writes a row's share back to TaskNumDataManger by its type (0 photographer, 2 beneficiary,
     * 3 platform) and recomputes ownNum from it.
     */
    private fun saveNum(item: BeneficiaryResult) {
        // Type 1 is not written back, so a type 1 row's value only changes in the row itself.
        when (item.type) {
            0 -> TaskNumDataManger.photographerNum = item.percentage
            2 -> TaskNumDataManger.beneficiary[item.user_uuid] = item.percentage
            3 -> TaskNumDataManger.setUpDataPlatForNum(item.percentage)
        }
        TaskNumDataManger.refresh()
    }

    /**
     * Rebinds all rows rather than one, since a change in one share can change ownNum, which every
     * row's add button reads.
     */
    fun notifyData() {
        notifyDataSetChanged()
    }


}
