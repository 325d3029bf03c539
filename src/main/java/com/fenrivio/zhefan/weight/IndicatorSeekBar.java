/*
 * A vertical LinearLayout that holds a TextView above a SeekBar, both built in code. The inner
 * SeekBar's listener moves the label and forwards every callback to the optional
 * OnIndicatorSeekBarChangeListener, adding the label's x offset to progress changes. getProgress
 * and setProgress go straight to the inner SeekBar, so setProgress also moves the label and calls
 * the listener.
 */
package com.fenrivio.zhefan.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar (0 to 100) with its value shown above the thumb.
 */
public class IndicatorSeekBar extends LinearLayout {
    private final TextView indicator;
    private final SeekBar seekBar;
    private OnIndicatorSeekBarChangeListener listener;

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new TextView(context);
        seekBar = new SeekBar(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is moved before the listener runs, so the offset the listener receives
                // matches where the label now sits.
                float offset = moveIndicator();
                if (listener != null) listener.onProgressChanged(seekBar, progress, offset);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(seekBar);
            }
        });
        // At construction both widths are 0, so this call only sets the text; the real position
        // comes from onLayout.
        moveIndicator();
    }

    /** Puts the value label over the thumb and returns its x offset. */
    private float moveIndicator() {
        indicator.setText(String.valueOf(seekBar.getProgress()));
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // For example, a seek bar 300 wide with padding 20 on each side has a 260 track. At 50 of
        // 100 the thumb is at 150, and a 30-wide label is shifted to 135.
        float offset = seekBar.getPaddingLeft() + track * seekBar.getProgress() / (float) seekBar.getMax()
                - indicator.getWidth() / 2f;
        indicator.setTranslationX(offset);
        return offset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout pass, which picks up the first real sizes and any label whose
        // width changed with its text.
        moveIndicator();
    }

    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
