/*
 * Binds upload entries to grid cells, showing a thumbnail of the local file with overlays that
 * follow each entry's upload state. UPLOAD shows the dimming overlay and the progress ring. ERROR
 * shows the overlay and the error icon. Any other state shows only the image. Every branch sets
 * each overlay's visibility explicitly, so a recycled cell never keeps a previous item's state.
 */
package com.fenrivio.zhefan.upload

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.service.FileUUidBean
import com.fenrivio.zhefan.service.UploadState
import com.fenrivio.zhefan.utils.RoundProgressBar
import com.fenrivio.zhefan.weight.SquareImageView

class UploadImageAdapter : BaseQuickAdapter<FileUUidBean, BaseViewHolder>(R.layout.item_upload_picture) {
    override fun convert(holder: BaseViewHolder, item: FileUUidBean) {
        val uploadContentView = holder.getView<SquareImageView>(R.id.iv_upload_content)
        Glide.with(uploadContentView.context)
            .load(item.file)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transforms(
                CenterCrop(),
                RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.dp_4))
            )
            .placeholder(R.mipmap.ic_loading)
            .error(R.mipmap.ic_loading)
            .into(uploadContentView)
        // setGone with true hides the view, so the error icon appears only for ERROR.
        holder.setGone(R.id.iv_upload_error, item.uploadState != UploadState.ERROR)
        if (item.uploadState == UploadState.UPLOAD || item.uploadState == UploadState.ERROR) {
            holder.setGone(R.id.iv_upload_occlusion, false)
        } else {
            holder.setGone(R.id.iv_upload_occlusion, true)
        }

        val progressView = holder.getView<RoundProgressBar>(R.id.iv_upload_progress)
        if (item.uploadState == UploadState.UPLOAD) {
            // loadingIndex is converted with toInt before it is given to the ring.
            progressView.progress = item.loadingIndex.toInt()
            progressView.visibility = View.VISIBLE
        } else {
            progressView.visibility = View.GONE
            // Progress is zeroed when the ring is hidden, so it holds no value from an earlier
            // item.
            progressView.progress = 0
        }
    }
}
