/*
 * Renders the photo-live event list, one card per EventBean, with paging through LoadMoreModule.
 * convert fills in the title, location, photo count, price and promotion text, income split,
 * revenue, creator, last-modified time and cover image, and it hooks up the delete button.
 * Visibility is set again on every bind because ViewHolders are reused across items. Deletion is
 * only reported to the OnDeleteListener given to setOnDeleteListener, so removing the item is left
 * to that listener.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.EventBean
import com.fenrivio.zhefan.utils.NumberUtils

class PictureLiveAdapter : BaseQuickAdapter<EventBean, BaseViewHolder>(R.layout.item_picture_live),
    LoadMoreModule {

    private var onDeleteListener: OnDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: EventBean) {
        // 标题
        holder.setText(R.id.tv_item_picture_title, item.title)

        // 地址
        holder.setText(R.id.tv_item_picture_address, item.location)
        // When location is null or empty, the whole location row is hidden rather than showing a
        // blank line.
        if (TextUtils.isEmpty(item.location)) {
            holder.setGone(R.id.ll_location, true)
        } else {
            holder.setGone(R.id.ll_location, false)
        }

        // 价格 和 折扣信息
        val singlePrice = NumberUtils.formatPrice(item.photo_price)
        // 数量
        val count = if (item.photo_count > 9999) {
            "9999+张原图"
        } else {
            item.photo_count.toString() + "张原图"
        }
        // Counts above 9999 are capped: 12000 shows "9999+张原图", while 42 shows "42张原图".
        holder.setText(R.id.tv_item_picture_num, count)


        // These views are made visible again on every bind, so a recycled holder does not keep a
        // view hidden by an earlier item.
        holder.setGone(R.id.tv_item_picture_prize, false)
        holder.setGone(R.id.iv_item_picture_discount, false)
        holder.setGone(R.id.tv_item_picture_discount, false)

        // 判断单价和满减
        val promotionResult = item.promotions
        // 重置满减价格
        if (promotionResult == null || promotionResult.isEmpty()) {
            // With no promotions, the text is the unit price plus promotions_description. For
            // example, a price of 5 shows as "5元/张 " followed by that text.
            holder.setText(
                R.id.tv_item_picture_prize,
                singlePrice + "元/张 " + item.promotions_description
            )
        }else{
            // Only the first promotion in the list is displayed, and any others are ignored.
            val bean = promotionResult[0]
            when (bean.benefit_type) {
                // Type 0 is a whole-order discount once qualification photos are bought, and
                // benefit is formatted by formatDiscount into the "折" value.
                0 -> {
                    holder.setText(
                        R.id.tv_item_picture_prize,
                        singlePrice + "元/张 " + "满" + bean.qualification + "张后全单打" + NumberUtils.formatDiscount(
                            bean.benefit
                        ) + "折"
                    )
                }
                // Type 1 is a fixed reduction, so qualification 10 with a benefit formatting to 20
                // reads "满10张减20元".
                1 -> {
                    holder.setText(
                        R.id.tv_item_picture_prize,
                        singlePrice + "元/张 " + "满" + bean.qualification + "张减" + NumberUtils.formatPrice(bean.benefit) + "元"
                    )
                }
                else -> {
                    // Unknown benefit types fall back to the description, here with no space after
                    // "元/张".
                    holder.setText(
                        R.id.tv_item_picture_prize,
                        singlePrice + "元/张" + item.promotions_description
                    )
                }
            }
        }
        // 设置 收益比
        val stringBuilder = StringBuilder()
        stringBuilder.append("总收益")
        stringBuilder.append(item.percentage)
        val infos = item.promotions_description
        // The photographer's share is appended only when promotions_description has non-blank
        // text, so the income line depends on that field and not on the promotions list.
        if (!infos.isNullOrBlank()) {
            stringBuilder.append("+上传照片收益的")
            stringBuilder.append(item.photographer_percentage)
        }
        holder.setText(R.id.tv_item_picture_discount, stringBuilder.toString())
        // The text shows revenue over total order amount, with both values formatted as prices.
        holder.setText(
            R.id.tv_item_picture_divider,
            "¥${NumberUtils.formatPrice(item.revenue)}/¥${NumberUtils.formatPrice(item.order_amount)}"
        )
        // 创建者
        if (item.owner != null) {
            // The non-null check above lets owner be read once here. A null owner hides the
            // creator name so a recycled row does not keep the previous creator.
            val ownerBean = item.owner!!
            holder.setVisible(R.id.tv_item_picture_create, true)
            val createName = ownerBean.nickname
            holder.setText(R.id.tv_item_picture_create, createName)
        }else{
            holder.setVisible(R.id.tv_item_picture_create, false)
        }

        val createTime = item.last_modified
        holder.setText(R.id.tv_item_picture_time, createTime)

        // 封面
        val image = holder.getView<AppCompatImageView>(R.id.iv_item_face)
        // The cover is center-cropped first and then rounded with a dp_8 radius, and failed loads
        // show the loading image.
        Glide.with(context)
            .load(item.cover_image_url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transforms(
                CenterCrop(),
                RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.dp_8))
            )
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(image)

        // 删除按钮
        holder.getView<AppCompatImageView>(R.id.iv_item_picture_delete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Without a registered listener the tap is ignored. Otherwise the bound
                    // EventBean is passed on, so the listener decides what deletion means.
                    onDeleteListener?.onDeleteTask(item)
                }
            })
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnDeleteListener(listener: OnDeleteListener) {
        this@PictureLiveAdapter.onDeleteListener = listener
    }

    interface OnDeleteListener {
        fun onDeleteTask(eventBean: EventBean)
    }
}
