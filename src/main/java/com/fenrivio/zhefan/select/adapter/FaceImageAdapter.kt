/*
 * Binds face photos to a grid, one PhotoFaceBean per cell. Each remote URL loads into a rounded
 * thumbnail, and a mark shows on selected items.
 */
package com.fenrivio.zhefan.select.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.PhotoFaceBean
import com.fenrivio.zhefan.utils.ScreenUtil

/**
 * If the passed list is already mutable at runtime, such as an ArrayList, it is used directly, so
 * the caller's later edits show through. Otherwise a copy is taken.
 */
class FaceImageAdapter(dataList: List<PhotoFaceBean>) :
    BaseQuickAdapter<PhotoFaceBean, BaseViewHolder>(
        R.layout.item_face_photo,
        dataList as? MutableList<PhotoFaceBean> ?: dataList.toMutableList()
    ) {
    override fun convert(holder: BaseViewHolder, item: PhotoFaceBean) {
        val iv = holder.getView<ImageView>(R.id.iv_face)
        Glide.with(context)
            .load(item.url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transforms(
                CenterCrop(),
                RoundedCorners(ScreenUtil.dip2px(4f))
            )
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(iv)
        // The selection mark is gone unless item.isSelect is true.
        holder.setGone(R.id.iv_select, !item.isSelect)
    }
}
