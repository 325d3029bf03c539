/*
 * Shows a focusable popup with two choices, photo time and upload time. A tap calls the matching
 * method of the nested onClick callback and then dismisses the popup. setType only recolors the
 * two labels to mark the current choice and never fires the callback.
 */
package com.fenrivio.zhefan.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenrivio.zhefan.R;

public class PictureTimePopupWindow extends PopupWindow {

    private TextView tvPicTime;
    private TextView tvUploadTime;

    private onClick onClick;

    public void setOnClick(PictureTimePopupWindow.onClick onClick) {
        this.onClick = onClick;
    }

    public PictureTimePopupWindow(Context context) {
        super(context);

        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_white_4));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pic_time, null,
            false);
        setContentView(contentView);
        tvPicTime = contentView.findViewById(R.id.tv_pic_time);
        // A view missing from the layout is skipped, so that choice simply has no click handling
        // instead of causing a crash.
        if (tvPicTime != null) {
            tvPicTime.setOnClickListener(v -> {
                //拍照时间
                if (onClick != null) {
                    onClick.onPicTime();
                }
                // Dismisses even when no listener is set, so any tap on a choice closes the popup.
                this.dismiss();
            });
        }
        tvUploadTime = contentView.findViewById(R.id.tv_upload_time);
        if (tvUploadTime != null) {
            tvUploadTime.setOnClickListener(v -> {
                //上传时间
                if (onClick != null) {
                    onClick.onUploadTime();
                }
                this.dismiss();
            });
        }
    }

    /**
     * Type 0 shows the upload-time label in the opaque color and dims the photo-time label with
     * the same color at alpha 0x80. Any other value, such as 1 or -1, does the reverse.
     */
    public void setType(int type) {
        if (type == 0) {
            if (tvUploadTime != null) {
                tvUploadTime.setTextColor(Color.parseColor("#1a1a1a"));
            }
            if (tvPicTime != null) {
                tvPicTime.setTextColor(Color.parseColor("#801a1a1a"));
            }
        } else {
            if (tvUploadTime != null) {
                tvUploadTime.setTextColor(Color.parseColor("#801a1a1a"));
            }
            if (tvPicTime != null) {
                tvPicTime.setTextColor(Color.parseColor("#1a1a1a"));
            }
        }
    }

    public interface onClick {

        void onPicTime();

        void onUploadTime();
    }
}
