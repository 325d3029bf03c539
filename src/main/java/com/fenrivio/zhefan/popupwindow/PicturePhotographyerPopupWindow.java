/*
 * Shows a focusable popup that lists photographer nicknames as TextViews built in code inside a
 * LinearLayout, and reports the tapped photographer through the nested onClick callback. The
 * constructor inflates the layout and finds llRoot before it calls refreshData. That order is
 * needed because refreshData clears and fills llRoot. Each refreshData call copies the data into
 * photographers, removes every existing child view and rebuilds the rows through setView, so
 * repeated calls do not pile up duplicate rows.
 */
package com.fenrivio.zhefan.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.result.EventPhotographer;
import com.fenrivio.zhefan.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PicturePhotographyerPopupWindow extends PopupWindow {

    private onClick onClick;

    public void setOnClick(PicturePhotographyerPopupWindow.onClick onClick) {
        this.onClick = onClick;
    }

    private List<EventPhotographer> photographers = new ArrayList<>();
    /**
     * Kept so the row and divider views created later in setView can be built with the popup's
     * context.
     */
    private Context mContext;

    public PicturePhotographyerPopupWindow(Context context,
        List<EventPhotographer> photographers) {
        super(context);
        mContext = context;
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_white_4));
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_pic_people, null,
            false);
        setContentView(contentView);
        llRoot = contentView.findViewById(R.id.ll_root);
        // An empty list builds no rows at construction. Rows appear only after a later
        // refreshData.
        if (!photographers.isEmpty()) {
            refreshData(photographers);
        }
    }

    public void refreshData(List<EventPhotographer> data) {
        if (data == null) {
            return;
        }
        this.photographers.clear();
        photographers.addAll(data);
        llRoot.removeAllViews();
        setView();
    }

    /**
     * Adds one 94dp x 30dp text row per photographer, in list order. Only after the last row does
     * it append a single 94dp x 1dp divider view. With three photographers the children are text,
     * text, text, divider; with none, nothing is added.
     */
    private void setView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ScreenUtil.dip2px(94), ScreenUtil.dip2px(30));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
            ScreenUtil.dip2px(94), ScreenUtil.dip2px(1));
        for (int i = 0; i < photographers.size(); i++) {
            if (i == photographers.size() - 1) {
                llRoot.addView(creatTextView(photographers.get(i)), layoutParams);
                llRoot.addView(createLineView(), layoutParams2);
            } else {
                llRoot.addView(creatTextView(photographers.get(i)), layoutParams);
            }
        }
    }

    /**
     * Builds one centered, single-line row that cuts long text with an ellipsis at the end. A null
     * photographer or null nickname shows empty text, but the row still gets a click listener that
     * passes that same, possibly null, object to onSelect.
     */
    private View creatTextView(EventPhotographer eventPhotographer) {
        TextView textView = new TextView(mContext);
        if (eventPhotographer != null && eventPhotographer.getNickname() != null) {
            textView.setText(eventPhotographer.getNickname());
        } else {
            textView.setText("");
        }
        textView.setTextColor(Color.parseColor("#1a1a1a"));
        textView.setTextSize(12);
        textView.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(5), 0);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onSelect(eventPhotographer);
                }
            }
        });
        return textView;
    }

    /**
     * Plain colored View used as the divider. Its size comes from the LayoutParams that setView
     * passes in.
     */
    private View createLineView() {
        View lineView = new View(mContext);
        lineView.setBackgroundColor(Color.parseColor("#EDEDED"));
        return lineView;
    }

    /**
     * Container for the generated rows. It is assigned in the constructor, and refreshData calls
     * methods on it, so it must be set before any refresh.
     */
    private LinearLayout llRoot;

    public interface onClick {

        void onSelect(EventPhotographer eventPhotographer);
    }
}
