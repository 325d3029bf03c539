/*
 * Binds each DemandTaskBean to an item_demand row: it fills the id, title, customer count, start
 * date, location, description and WeChat contact texts, then picks the tv_ing or tv_end marker and
 * the text colour from the status. Two copy buttons put the shown id or WeChat text on the
 * clipboard. The LoadMoreModule interface turns on BaseQuickAdapter's load-more support for the
 * list.
 */
package com.fenrivio.zhefan.me.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.DemandTaskBean
import com.fenrivio.zhefan.utils.StringUtils

class DemandAdapter(dataList: List<DemandTaskBean>) :
    BaseQuickAdapter<DemandTaskBean, BaseViewHolder>(
        R.layout.item_demand
    ), LoadMoreModule {

    /**
     * BaseQuickAdapter calls this for every position it binds, and holders are reused across rows.
     * That is why both status branches set each visibility and colour: if either branch skipped
     * one, a recycled row would keep the previous item's look.
     */
    override fun convert(holder: BaseViewHolder, item: DemandTaskBean) {
        val tvIng = holder.getView<TextView>(R.id.tv_ing)
        val tvEnd = holder.getView<TextView>(R.id.tv_end)
        val tvId = holder.getView<TextView>(R.id.tv_id)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNum = holder.getView<TextView>(R.id.tv_num)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val tvLocation = holder.getView<TextView>(R.id.tv_location)
        val tvModel = holder.getView<TextView>(R.id.tv_model)
        val tvWx = holder.getView<TextView>(R.id.tv_wx)
        val tvWxCopy = holder.getView<SuperTextView>(R.id.tv_wx_copy)
        val tvIdCopy = holder.getView<SuperTextView>(R.id.tv_id_copy)
        tvId.text = item.id.toString()
        tvDate.text = item.start_date
        tvLocation.text = item.location
        tvModel.text = item.description
        tvWx.text = item.contact_wechat.toString()
        tvTitle.text = item.title
        tvNum.text = item.customer_count.toString()

        // Only status 1 shows tv_ing with opaque #1a1a1a text. Any other value, such as 0, 2 or an
        // unknown code, hides tv_ing, shows tv_end and fades the text.
        if (item.status == 1) {
            tvIng.visibility = View.VISIBLE
            tvEnd.visibility = View.GONE

            tvId.setTextColor(Color.parseColor("#1a1a1a"))
            tvTitle.setTextColor(Color.parseColor("#1a1a1a"))
            tvNum.setTextColor(Color.parseColor("#1a1a1a"))
            tvDate.setTextColor(Color.parseColor("#1a1a1a"))
            tvLocation.setTextColor(Color.parseColor("#1a1a1a"))
            tvModel.setTextColor(Color.parseColor("#1a1a1a"))
        } else {
            tvIng.visibility = View.GONE
            tvEnd.visibility = View.VISIBLE
            // This colour is ARGB, with alpha 0x66 = 102 of 255, so it is black at about 40%
            // opacity.
            tvId.setTextColor(Color.parseColor("#66000000"))
            tvTitle.setTextColor(Color.parseColor("#66000000"))
            tvNum.setTextColor(Color.parseColor("#66000000"))
            tvDate.setTextColor(Color.parseColor("#66000000"))
            tvLocation.setTextColor(Color.parseColor("#66000000"))
            tvModel.setTextColor(Color.parseColor("#66000000"))
        }

        // The listeners are replaced on every bind and read the view text when clicked, so they
        // copy this row's values. For example, an item with id 42 copies "42". Each click then
        // shows a short "copied" toast.
        tvWxCopy.setOnClickListener {
            StringUtils.copyText(holder.itemView.context, tvWx.text.toString())
            ToastUtils.s(holder.itemView.context, "已复制")
        }
        tvIdCopy.setOnClickListener {
            StringUtils.copyText(holder.itemView.context, tvId.text.toString())
            ToastUtils.s(holder.itemView.context, "已复制")
        }
    }
}
