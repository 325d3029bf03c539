/*
 * Binds each sub-event row: its QR code image and a nested vertical list that shows all of the
 * sub-event's photos as a single row of SubPictureDetailItemAdapter. A new nested adapter and
 * layout manager are made on every bind, replacing whatever the recycled view held.
 */
package com.fenrivio.zhefan.live.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.SubEvent
import com.fenrivio.zhefan.api.result.SubPhotoBean

class SubPictureDetailAdapter : BaseQuickAdapter<SubEvent, BaseViewHolder>(R.layout.item_sub_pic_detail, null) {

    override fun convert(holder: BaseViewHolder, item: SubEvent) {
        Glide
            .with(context)
            .load(item.qr_code_image_url)
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(holder.getView<ImageView>(R.id.iv_item_sub_pic_detail_qrcode))

        val rclv_item_sub_pic_detail = holder.getView<RecyclerView>(R.id.rclv_item_sub_pic_detail)
        val subPictureDetailItemAdapter = SubPictureDetailItemAdapter()

        rclv_item_sub_pic_detail.layoutManager = LinearLayoutManager(context)
        rclv_item_sub_pic_detail.adapter = subPictureDetailItemAdapter
        // The nested adapter takes one list per row, so the photos are copied into a list and
        // wrapped in a one-element list, giving exactly one row.
        val arrayListOf = arrayListOf<MutableList<SubPhotoBean>>()
        arrayListOf.add(item.photos.toMutableList())
        subPictureDetailItemAdapter.setNewInstance(arrayListOf)
    }
}
