/*
 * Renders journal rows in a paginated list and picks how to fill each row from the item's runtime
 * subtype. Month and all-time summary items show a date and a receipt total with a plus sign. Day
 * items show their creation time and an amount whose sign depends on the item's type. The count
 * view is hidden in every handled case. An item of any other subtype gets none of these calls, so
 * its recycled row keeps whatever the previous item left in it.
 */
package com.fenrivio.zhefan.statistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.JournalAllBean
import com.fenrivio.zhefan.api.result.JournalBean
import com.fenrivio.zhefan.api.result.JournalDayBean
import com.fenrivio.zhefan.api.result.JournalMonthBean
import com.fenrivio.zhefan.utils.NumberUtils

class StatisticsMonthAdapter : BaseQuickAdapter<JournalBean, BaseViewHolder>(R.layout.item_statistics_data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: JournalBean) {
        when {
            item is JournalMonthBean -> {
                holder.setGone(R.id.tv_statistics_date, false)
                holder.setText(R.id.tv_statistics_date, item.date)
                holder.setGone(R.id.tv_statistics_num, true)
                holder.setText(R.id.tv_statistics_money, "+" + NumberUtils.formatPrice(item.receipt))
            }
            item is JournalDayBean -> {
                holder.setGone(R.id.tv_statistics_num, true)
                holder.setGone(R.id.tv_statistics_date, false)
                holder.setText(R.id.tv_statistics_date, item.created_at)
                // Only type 1 gets a plus sign. Every other value, including unexpected ones such
                // as 2 or 0, puts "-" before the formatted amount.
                if (item.type == 1) {
                    holder.setText(R.id.tv_statistics_money, "+" + NumberUtils.formatPrice(item.amount))
                } else {
                    holder.setText(R.id.tv_statistics_money, "-" + NumberUtils.formatPrice(item.amount))
                }
            }
            item is JournalAllBean -> {
                holder.setGone(R.id.tv_statistics_date, false)
                holder.setText(R.id.tv_statistics_date, item.date)
                holder.setGone(R.id.tv_statistics_num, true)
                holder.setText(R.id.tv_statistics_money, "+" + NumberUtils.formatPrice(item.receipt))
            }
        }
    }
}
