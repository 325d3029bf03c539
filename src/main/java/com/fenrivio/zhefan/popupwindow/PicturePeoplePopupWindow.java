/*
 * Shows a focusable popup that closes on an outside touch and holds a vertical RecyclerView list
 * of EventPhotographer items, then reports the tapped item through the nested onClick callback.
 * The constructor copies the given list into its own photographers list, and the
 * PhotographerAdapter is built on that list. refreshData later clears and refills the same list
 * and notifies the adapter, so the adapter is never replaced. The callback can be set before or
 * after construction, because it is read only when an item is tapped.
 */
package com.fenrivio.zhefan.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.result.EventPhotographer;
import com.fenrivio.zhefan.popupwindow.adapter.PhotographerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PicturePeoplePopupWindow extends PopupWindow {

    /**
     * Listener for item selection. It stays null until setOnClick is called, and until then taps
     * do nothing.
     */
    private onClick onClick;

    public void setOnClick(PicturePeoplePopupWindow.onClick onClick) {
        this.onClick = onClick;
    }

    private RecyclerView content;
    private PhotographerAdapter photographerAdapter;
    /**
     * Handed to the adapter at construction. It is only ever cleared and refilled, never
     * reassigned, so it stays the same list object the adapter was given.
     */
    private List<EventPhotographer> photographers = new ArrayList<>();

    public PicturePeoplePopupWindow(Context context, List<EventPhotographer> photographers) {
        super(context);

        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_white_4));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pic_photograph, null,
            false);
        setContentView(contentView);
        content = contentView.findViewById(R.id.content);
        content.setLayoutManager(new LinearLayoutManager(context));
        content.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL));
        // A null argument leaves the list empty, which gives an empty popup instead of an
        // exception.
        if (photographers != null) {
            this.photographers.clear();
            this.photographers.addAll(photographers);
        }
        photographerAdapter = new PhotographerAdapter(this.photographers);
        content.setAdapter(photographerAdapter);
        photographerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Ignores positions outside the current list. For example, a tap that arrives with
                // position 2 after refreshData cut the list from 3 items to 1 is dropped.
                if (position < 0 || position >= PicturePeoplePopupWindow.this.photographers.size()) {
                    return;
                }
                if (onClick != null) {
                    onClick.onSelect(photographerAdapter.getItem(position));
                }
            }
        });
    }

    /**
     * Replaces the shown items with data. A null argument is ignored and the current items stay,
     * while an empty list clears them.
     */
    public void refreshData(List<EventPhotographer> data) {
        if (data == null) {
            return;
        }
        this.photographers.clear();
        photographers.addAll(data);
        photographerAdapter.notifyDataSetChanged();
    }

    public interface onClick {
        void onSelect(EventPhotographer eventPhotographer);
    }

}
