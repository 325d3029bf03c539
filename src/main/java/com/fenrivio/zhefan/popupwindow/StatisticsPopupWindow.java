/*
 * Shows a focusable popup with three period choices: day, month and total. Each choice calls its
 * own method on the nested onClick callback and then dismisses the popup. setType only recolors
 * the three labels to mark the current period. It uses its own numbering, in which 2 means month,
 * 3 means total and any other value means day.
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

public class StatisticsPopupWindow extends PopupWindow {

    private TextView tvDay;
    private TextView tvMonth;
    private TextView tvTotal;

    private onClick onClick;

    public void setOnClick(StatisticsPopupWindow.onClick onClick) {
        this.onClick = onClick;
    }

    public StatisticsPopupWindow(Context context) {
        super(context);

        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_white_4));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        View contentView = LayoutInflater.from(context)
            .inflate(R.layout.popup_statistics, null, false);
        setContentView(contentView);
        tvDay = contentView.findViewById(R.id.tv_popup_day);
        // A view missing from the layout is skipped, so that period simply has no click handling
        // instead of causing a crash.
        if (tvDay != null) {
            tvDay.setOnClickListener(v -> {
                //日
                if (onClick != null) {
                    onClick.onDay();
                }
                // Dismisses even when no listener is set, so any tap on a period closes the popup.
                this.dismiss();
            });
        }
        tvMonth = contentView.findViewById(R.id.tv_popup_month);
        if (tvMonth != null) {
            tvMonth.setOnClickListener(v -> {
                //月
                if (onClick != null) {
                    onClick.onMonth();
                }
                this.dismiss();
            });
        }
        tvTotal = contentView.findViewById(R.id.tv_popup_total);
        if (tvTotal != null) {
            tvTotal.setOnClickListener(v -> {
                //总
                if (onClick != null) {
                    onClick.onTotal();
                }
                this.dismiss();
            });
        }
    }

    /**
     * Gives exactly one label the opaque color and the other two the alpha 0x80 version. For
     * example, setType(0) and setType(1) both fall to the final else branch and highlight tvDay,
     * while setType(3) highlights tvTotal.
     */
    public void setType(int type) {
        if (type == 2) {
            if (tvMonth != null) {
                tvMonth.setTextColor(Color.parseColor("#1a1a1a"));
            }
            if (tvDay != null) {
                tvDay.setTextColor(Color.parseColor("#801a1a1a"));
            }
            if (tvTotal != null) {
                tvTotal.setTextColor(Color.parseColor("#801a1a1a"));
            }
        } else if (type == 3) {
            if (tvMonth != null) {
                tvMonth.setTextColor(Color.parseColor("#801a1a1a"));
            }
            if (tvDay != null) {
                tvDay.setTextColor(Color.parseColor("#801a1a1a"));
            }
            if (tvTotal != null) {
                tvTotal.setTextColor(Color.parseColor("#1a1a1a"));
            }
        } else {
            if (tvMonth != null) {
                tvMonth.setTextColor(Color.parseColor("#801a1a1a"));
            }
            if (tvDay != null) {
                tvDay.setTextColor(Color.parseColor("#1a1a1a"));
            }
            if (tvTotal != null) {
                tvTotal.setTextColor(Color.parseColor("#801a1a1a"));
            }
        }
    }

    /**
     * Callback for the three periods. Each method runs from the label's click listener just before
     * the popup is dismissed.
     */
    public interface onClick {

        void onDay();

        void onMonth();

        void onTotal();
    }
}
