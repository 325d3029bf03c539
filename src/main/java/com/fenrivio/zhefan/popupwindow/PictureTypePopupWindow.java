/*
 * Shows a focusable popup of six filter labels and turns a tap on one of them into a type number
 * from 0 to 5 passed to onSelectType. The popup itself is the click listener for all six labels,
 * and onClick maps the view id to the type. It neither dismisses itself nor recolors labels, so
 * the caller has to call setType to move the highlight. setType uses the same numbering to give
 * exactly one label the opaque color and dim the other five.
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

public class PictureTypePopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView tvInit;
    private TextView tvFace;
    private TextView tvTime;
    private TextView tvNum;
    private TextView tvMorePeople;
    private TextView tvFree;

    /**
     * Stays null until setOnClick is called, and until then taps produce no callback.
     */
    private PictureTypePopupWindow.onClick onClick;

    public void setOnClick(PictureTypePopupWindow.onClick onClick) {
        this.onClick = onClick;
    }

    public PictureTypePopupWindow(Context context) {
        super(context);

        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_white_4));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pic_type, null,
            false);
        setContentView(contentView);
        tvInit = contentView.findViewById(R.id.tv_init);
        tvFace = contentView.findViewById(R.id.tv_face);
        tvTime = contentView.findViewById(R.id.tv_time);
        tvNum = contentView.findViewById(R.id.tv_num);
        tvMorePeople = contentView.findViewById(R.id.tv_more_people);
        tvFree = contentView.findViewById(R.id.tv_free);
        // The listener is set without a null check, so each of the six ids must exist in
        // popup_pic_type.
        tvInit.setOnClickListener(this);
        tvFace.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvNum.setOnClickListener(this);
        tvMorePeople.setOnClickListener(this);
        tvFree.setOnClickListener(this);
    }

    /**
     * Any value outside 0 to 5 falls to the default branch and highlights tvInit, just like type
     * 0. For example, setType(7) gives tvInit the opaque color and dims the other five.
     */
    public void setType(int type) {
        switch (type) {
            case 0:
                setViewSelect(tvInit);
                setViewNormal(tvFace);
                setViewNormal(tvTime);
                setViewNormal(tvNum);
                setViewNormal(tvMorePeople);
                setViewNormal(tvFree);
                return;
            case 1:
                setViewNormal(tvInit);
                setViewSelect(tvFace);
                setViewNormal(tvTime);
                setViewNormal(tvNum);
                setViewNormal(tvMorePeople);
                setViewNormal(tvFree);
                return;
            case 2:
                setViewNormal(tvInit);
                setViewNormal(tvFace);
                setViewSelect(tvTime);
                setViewNormal(tvNum);
                setViewNormal(tvMorePeople);
                setViewNormal(tvFree);
                return;
            case 3:
                setViewNormal(tvInit);
                setViewNormal(tvFace);
                setViewNormal(tvTime);
                setViewSelect(tvNum);
                setViewNormal(tvMorePeople);
                setViewNormal(tvFree);
                return;
            // As in onClick, type 4 is tvMorePeople and type 5 is tvFree.
            case 4:
                setViewNormal(tvInit);
                setViewNormal(tvFace);
                setViewNormal(tvTime);
                setViewNormal(tvNum);
                setViewSelect(tvMorePeople);
                setViewNormal(tvFree);
                return;
            case 5:
                setViewNormal(tvInit);
                setViewNormal(tvFace);
                setViewNormal(tvTime);
                setViewNormal(tvNum);
                setViewNormal(tvMorePeople);
                setViewSelect(tvFree);
                return;
            default:
                setViewSelect(tvInit);
                setViewNormal(tvFace);
                setViewNormal(tvTime);
                setViewNormal(tvNum);
                setViewNormal(tvMorePeople);
                setViewNormal(tvFree);
        }
    }

    /**
     * Marks a label as current by giving it the opaque color. A null label is ignored.
     */
    public void setViewSelect(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(Color.parseColor("#1a1a1a"));
    }

    /**
     * Dims a label with the same color at alpha 0x80. A null label is ignored.
     */
    public void setViewNormal(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(Color.parseColor("#801a1a1a"));
    }

    @Override
    public void onClick(View v) {
        // Every listed case assigns type and the default branch returns, so type always has a
        // value before the callback runs.
        int type;
        switch (v.getId()) {
            case R.id.tv_init://综合
                type = 0;
                break;
            case R.id.tv_face://人脸
                type = 1;
                break;
            case R.id.tv_time://最新
                type = 2;
                break;
            case R.id.tv_num://热门
                type = 3;
                break;
            case R.id.tv_more_people://多人照
                type = 4;
                break;
            case R.id.tv_free://免费
                type = 5;
                break;
            // Ids other than the six labels return early with no callback.
            default:
                return;
        }
        // The popup stays open after a selection, and the highlight stays unchanged until the
        // caller calls setType.
        if (onClick != null) {
            onClick.onSelectType(type);
        }
    }

    public interface onClick {

        void onSelectType(int type);
    }
}
