// Stand-in for Android-PickerView's TimePickerView (com.contrarywind, not served by any registry here).
// The app's layout (setLayoutRes) holds six WheelViews, in order year, month, day, hour, minute, second; each
// wheel offers only the values that keep the date inside the range, setType hides wheels, and returnData()
// hands the chosen date to the OnTimeSelectListener. The picker is shown over the decor view; a tap outside
// the layout dismisses it when outSideCancelable is set, the back key when setKeyBackCancelable(true).
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder options;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final View contentView;
    private final List<WheelView> wheels = new ArrayList<>();
    private final int[] values = new int[6];
    private final Calendar start, end;
    private boolean keyBackCancelable = true;

    public TimePickerView(TimePickerBuilder builder) {
        options = builder;
        decorView = builder.decorView != null ? builder.decorView
                : (ViewGroup) ((Activity) builder.context).getWindow().getDecorView().findViewById(android.R.id.content);
        start = builder.startDate != null ? builder.startDate : calendar(1900, 0, 1, 0, 0, 0);
        end = builder.endDate != null ? builder.endDate : calendar(2100, 11, 31, 23, 59, 59);
        rootView = new FrameLayout(builder.context);
        rootView.setBackgroundColor(builder.outSideColor);
        rootView.setOnClickListener(v -> {
            if (options.outSideCancelable) dismiss();
        });
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP || !keyBackCancelable) return false;
            dismiss();
            return true;
        });
        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutRes, rootView, false);
        contentView.setClickable(true);
        rootView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (builder.customListener != null) builder.customListener.customLayout(contentView);
        findWheels(contentView);
        for (int i = 0; i < wheels.size(); i++) {
            final int index = i;
            WheelView wheel = wheels.get(i);
            wheel.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            wheel.setTextSize(builder.textSize);
            wheel.setDividerColor(builder.dividerColor);
            wheel.setOnItemSelectedListener(item -> {
                values[index] = lowest(index) + item;
                refresh();
            });
        }
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
    }

    private static Calendar calendar(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, mo, d, h, mi, s);
        return c;
    }

    /**
     * Wheels are collected depth first, in the order they appear in the layout, whatever their
     * IDs. Android-PickerView instead looks them up by its own view IDs for year, month, day,
     * hour, minute and second.
     */
    private void findWheels(View view) {
        if (view instanceof WheelView) wheels.add((WheelView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findWheels(((ViewGroup) view).getChildAt(i));
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) values[i] = date.get(FIELDS[i]);
        refresh();
    }

    /** Lowest value wheel i offers, given the values chosen on the wheels before it. */
    private int lowest(int i) {
        for (int j = 0; j < i; j++) if (values[j] != start.get(FIELDS[j])) return i == 2 ? 1 : 0;
        return start.get(FIELDS[i]);
    }

    /** Clamps every value into the range its wheel offers (which depends on the wheels before it) and refills the wheels. */
    private void refresh() {
        Calendar c = Calendar.getInstance();
        c.clear();
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = lowest(i);
            int hi = atEnd ? Math.min(end.get(FIELDS[i]), c.getActualMaximum(FIELDS[i])) : c.getActualMaximum(FIELDS[i]);
            values[i] = Math.max(lo, Math.min(hi, values[i]));
            c.set(FIELDS[i], values[i]);
            atEnd &= values[i] == end.get(FIELDS[i]);
            if (i < wheels.size()) {
                List<String> items = new ArrayList<>();
                for (int v = lo; v <= hi; v++) items.add((i == 1 ? v + 1 : v) + options.labels[i]);
                wheels.get(i).setItems(items, values[i] - lo);
            }
        }
    }

    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        for (int i = 0; i < 6; i++) c.set(FIELDS[i], values[i]);
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(c.getTime(), null);
    }

    public void show(boolean withAnim) {
        if (isShowing()) return;
        decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.requestFocus();
        if (withAnim) {
            contentView.setAlpha(0f);
            contentView.animate().alpha(1f);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * The picker is removed at once, with no exit animation, unlike Android-PickerView, which
     * animates it out before removing it.
     */
    public void dismiss() {
        decorView.removeView(rootView);
    }

    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
    }
}
