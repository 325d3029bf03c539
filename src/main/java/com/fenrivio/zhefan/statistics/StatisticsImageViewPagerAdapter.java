/*
 * Feeds a ViewPager with full-screen zoomable previews of journal images, one page per entry in
 * the list given to the constructor. instantiateItem inflates a page, loads the image's origin URL
 * into a PhotoView with Glide, shows the photographer's nickname and wires a save button that
 * reports the same URL to the OnDownImageListener; destroyItem removes the page again. The page
 * view itself is the key object, which isViewFromObject compares by identity. The adapter keeps
 * the caller's list reference, so it reads the list as it stands at each call.
 */
package com.fenrivio.zhefan.statistics;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.photoview.PhotoView;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.result.JournalImageBean;
import com.fenrivio.zhefan.api.result.PhotographerBean;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * 任务统计，图片预览
 */
public class StatisticsImageViewPagerAdapter extends PagerAdapter {

    /**
     * The list object the caller passed in; a null list counts as zero pages.
     */
    private List<JournalImageBean> photos;

    /**
     * Optional; save taps do nothing until one is set.
     */
    private OnDownImageListener onDownImageListener;

    public StatisticsImageViewPagerAdapter(List<JournalImageBean> list) {
        this.photos = list;
    }


    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        // Inflated without a parent; the view is attached to the container at the end of this
        // method.
        View view = layoutInflater.inflate(R.layout.view_statistics_image_preview, null);
        // One-element array, so the anonymous Glide listener can store the loaded drawable into a
        // local that must stay effectively final.
        final Drawable[] drawable = {null};
        PhotoView photoView = view.findViewById(R.id.pv_v_image);
        photoView.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.picture_color_black));
        if (photos != null && photos.get(position) != null) {
            String url = photos.get(position).getOrigin_url();
            // The Glide request is tied to the container; the loading image serves as both
            // placeholder and error image.
            Glide.with(container).load(url)
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading).listener(new RequestListener<Drawable>() {
                // Returning false from both callbacks lets Glide go on and put the error image or
                // the loaded image into the PhotoView itself.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    drawable[0] = resource;
                    return false;
                }
            }).into(photoView);
        }
        TextView downTv = view.findViewById(R.id.tv_v_image_save);
        // The URL is read when tapped, not when the page is built, so it reflects the list at
        // click time.
        downTv.setOnClickListener(v -> {
            if (onDownImageListener != null && photos != null && photos.get(position) != null) {
                onDownImageListener.onDownImageSrc(photos.get(position).getOrigin_url());
            }
        });
        // With no nickname the label is set to an empty string; with no photographer at all it
        // keeps its layout text.
        if (photos != null && photos.get(position) != null && photos.get(position).getPhotographer() != null) {
            TextView photographer = view.findViewById(R.id.tv_v_image_photographer);
            PhotographerBean bean = photos.get(position).getPhotographer();
            StringBuilder builder = new StringBuilder();
            if (bean != null && !TextUtils.isEmpty(bean.getNickname())) {
                builder.append("拍摄：");
                builder.append(bean.getNickname());
            }
            photographer.setText(builder.toString());
        }
        // Adding the view and returning it is what isViewFromObject and destroyItem rely on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        container.removeView((View) object);
    }

    public void setOnDownImageListener(OnDownImageListener onDownImageListener) {
        this.onDownImageListener = onDownImageListener;
    }

    /**
     * Host callbacks for saving an image, either by loaded drawable or by its source URL.
     */
    public interface OnDownImageListener {
        void onDownPhoto(Drawable drawable);

        void onDownImageSrc(String path);
    }
}
