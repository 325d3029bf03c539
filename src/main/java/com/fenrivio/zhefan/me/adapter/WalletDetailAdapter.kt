/*
 * Fills each row of the item_wallet_detail layout from one Journal entry, showing an icon, a
 * title, the time, a signed amount and a coloured state bar. LoadMoreModule adds load-more paging
 * to the list.
 */
package com.fenrivio.zhefan.me.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Journal
import com.fenrivio.zhefan.utils.NumberUtils

// dataList is not handed to the base adapter; the adapter starts without data.
class WalletDetailAdapter(dataList: List<Journal>) :
    BaseQuickAdapter<Journal, BaseViewHolder>(R.layout.item_wallet_detail), LoadMoreModule {
    /**
     * Runs once for each bound row. A purpose_type of 4 picks the withdrawal title, a minus sign
     * and colour c_FE6379. Any other value picks the income title, a plus sign and c_04CA3A. The
     * icon depends only on type, not on purpose_type.
     */
    override fun convert(holder: BaseViewHolder, item: Journal) {
        // Formatted once and reused, so the amount text is the sign, a space, then this value.
        val price = NumberUtils.formatPrice(item.amount)
        // Each BaseViewHolder setter returns the holder, which lets the calls chain.
        holder
            .setImageResource(
                R.id.iv_item_wallet_detail_icon,
                if (item.type == 0) R.mipmap.ic_reflect else R.mipmap.ic_income
            )
            .setText(
                R.id.tv_item_wallet_detail_title,
                if (item.purpose_type == 4) "提现" else "收入"
            )
            .setText(
                R.id.tv_item_wallet_detail_time,
                item.created_at
            ).setText(
                R.id.tv_item_wallet_detail_money,
                if (item.purpose_type == 4) "- $price" else "+ $price"
            ).setBackgroundColor(
                R.id.view_item_wallet_detail_state, if (item.purpose_type == 4)  ContextCompat.getColor(
                    context,
                    R.color.c_FE6379
                ) else  ContextCompat.getColor(
                    context,
                    R.color.c_04CA3A
                )
            )

    }
}
