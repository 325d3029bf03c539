/*
 * Shows each photo full screen in a zoomable PhotoView on black, one page per list entry, loading
 * origin_url with Glide. instantiateItem builds the page view, adds it and returns that view as
 * the page key. isViewFromObject matches by identity against the key, and destroyItem removes the
 * same view.
 */
package com.fenrivio.zhefan.select.adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.luck.picture.lib.photoview.PhotoView

/**
 * 全屏查看活动照片
 */
class ImageViewPagerAdapter(private val photos: ArrayList<Photo>) : PagerAdapter() {

    override fun getCount(): Int = photos.size

    override fun isViewFromObject(view: View, o: Any): Boolean = view == o

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)
        photoView.setBackgroundColor(ContextCompat.getColor(container.context, R.color.picture_color_black))
        // The loading image is also the error image, so a failed load looks the same as one still
        // in progress.
        Glide.with(container).load(photos[position].origin_url)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(photoView)
        container.addView(photoView)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        container.removeView(o as View)
    }
}
