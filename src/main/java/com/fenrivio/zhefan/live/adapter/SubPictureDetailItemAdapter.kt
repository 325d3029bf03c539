/*
 * Binds a row of up to six photo thumbnails into fixed image slots, hides the row when there are
 * no photos, and with more than six shows the total count over the sixth slot.
 */
package com.fenrivio.zhefan.live.adapter

import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.SubPhotoBean

class SubPictureDetailItemAdapter : BaseQuickAdapter<MutableList<SubPhotoBean>, BaseViewHolder>(
    R.layout.item_sub_detail_content, null
) {
    /**
     * Each bind appends the six slot views in order iv_img_1 to iv_img_6, and the loop below reads
     * entries 0 to 5.
     */
    var imgList = mutableListOf<ImageView>()
    override fun convert(holder: BaseViewHolder, item: MutableList<SubPhotoBean>) {

        imgList.add(holder.getView(R.id.iv_img_1))
        imgList.add(holder.getView(R.id.iv_img_2))
        imgList.add(holder.getView(R.id.iv_img_3))
        imgList.add(holder.getView(R.id.iv_img_4))
        imgList.add(holder.getView(R.id.iv_img_5))
        imgList.add(holder.getView(R.id.iv_img_6))

        // An empty list hides the whole content container, and the loop below then runs zero
        // times.
        holder.setGone(R.id.cl_item_sub_detail_content, item.isEmpty())


        var viewSize = item.size
        // Only six slots exist, so the count is capped: for 9 photos the first six load and
        // tv_img_6 shows 9. This branch only ever shows the overlay and never hides it.
        if (item.size > 6) {
            viewSize = 6
            holder.setGone(R.id.view_img_6, false).setGone(R.id.tv_img_6, false)
                .setText(R.id.tv_img_6, "" + item.size)
        }

        (0 until viewSize).forEach {
            if (it <= viewSize - 1) {
                imgList[it].isVisible
            } else if (viewSize <= 2) {
                imgList[it].isVisible
            } else {
                imgList[it].isVisible
            }
            // Each photo up to the cap is loaded with the loading image as placeholder and error
            // image, then its slot is made visible; slots past the count are left as they are.
            Glide
                .with(context)
                .load(item[it].url)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(imgList[it])
            imgList[it].isVisible = true
        }

    }
}
