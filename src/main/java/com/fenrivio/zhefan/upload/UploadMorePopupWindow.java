/*
 * Small popup menu with a single time entry that notifies the OnListener and then closes itself.
 */
package com.fenrivio.zhefan.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenrivio.zhefan.R;

/**
 * 更多
 */
public class UploadMorePopupWindow extends PopupWindow {

    /**
     * Read at click time, so it can be set at any point after construction; it may stay null.
     */
    private OnListener onListener;


    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public UploadMorePopupWindow(Context context) {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable together let a tap outside or the back key dismiss the
        // popup.
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_upload_more, null, false);
        setContentView(view);
        // Layouts without the time item get no click handling.
        if (view.findViewById(R.id.iv_upload_more_time) != null) {
            view.findViewById(R.id.iv_upload_more_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onListener != null) {
                        onListener.onTime();
                    }
                    // Dismisses whether or not a listener is set.
                    dismiss();
                }
            });
        }
    }



    public interface OnListener {
        void onTime();
    }

}
