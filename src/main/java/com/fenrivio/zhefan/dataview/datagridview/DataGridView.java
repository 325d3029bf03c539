/*
 * Builds a table inside a vertical layout: a header row of string resources, then one row per data
 * item. Each column's cells come from a view class set per column, and their text comes from the
 * item field named for that column, read by reflection. The setters only store values, so
 * initDataGridView must run afterwards, and again after any change, to rebuild every row. Gaps
 * between cells and rows let the gray background show through as divider lines.
 */
package com.fenrivio.zhefan.dataview.datagridview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格：表头 + 数据行，每格按字段名从数据对象中反射取值
 */
public class DataGridView<T> extends LinearLayout {
    /**
     * Number of columns. headerIds, fieldNames, cellViews and any weights need at least this many
     * entries.
     */
    private int colunms;
    private int[] headerIds;
    private String[] fieldNames;
    private Class<? extends View>[] cellViews;
    private float[] weights;
    private int selectedMode;
    /**
     * Heights are pixels or a LayoutParams constant, and both default to wrap content.
     */
    private int rowHeight = LayoutParams.WRAP_CONTENT;
    private int headerHeight = LayoutParams.WRAP_CONTENT;
    private int dividerSize;
    /**
     * When true, the rows scroll under a fixed header.
     */
    private boolean slidable;
    /**
     * Kept by reference, not copied, and must not be null when the grid is built.
     */
    private List<T> dataSource = new ArrayList<>();
    /**
     * The highlighted row in single-select mode, or null before any click.
     */
    private LinearLayout selectedRow;

    public DataGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#ededed"));
    }

    public void setColunms(int colunms) {
        this.colunms = colunms;
    }

    public void setHeaderContentByStringId(int[] headerIds) {
        this.headerIds = headerIds;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public void setCellContentView(Class<? extends View>[] cellViews) {
        this.cellViews = cellViews;
    }

    /** 0：不可选中；1：单选一行 */
    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public void setColunmWeight(float[] weights) {
        this.weights = weights;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
    }

    public void initDataGridView() {
        removeAllViews();
        // The old rows were just removed, so the stale selection is dropped.
        selectedRow = null;
        LinearLayout header = newRow(headerHeight);
        for (int i = 0; i < colunms; i++) {
            // setText with an int reads a string resource, so headerIds must be resource ids.
            addCell(header, new TextView(getContext()), i).setText(headerIds[i]);
        }
        addView(header);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(VERTICAL);
        for (T item : dataSource) {
            LinearLayout row = newRow(rowHeight);
            for (int i = 0; i < colunms; i++) {
                View cell = addCell(row, newCell(i), i);
                // Cells that aren't TextViews get no value and are left as constructed.
                if (cell instanceof TextView) {
                    ((TextView) cell).setText(valueOf(item, fieldNames[i]));
                }
            }
            // Only mode 1 makes rows clickable; any other value leaves them inert.
            if (selectedMode == 1) {
                row.setOnClickListener(v -> {
                    // The cells are painted rather than the row, because each cell's own white
                    // background would hide a row color.
                    if (selectedRow != null) paintRow(selectedRow, Color.WHITE);
                    paintRow((LinearLayout) v, Color.parseColor("#f5f5f5"));
                    selectedRow = (LinearLayout) v;
                });
            }
            body.addView(row);
        }
        if (slidable) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.addView(body);
            // Height 0 with weight 1 gives the scroll view all the height left below the header.
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            addView(body);
        }
    }

    private void paintRow(LinearLayout row, int color) {
        for (int i = 0; i < row.getChildCount(); i++) row.getChildAt(i).setBackgroundColor(color);
    }

    private LinearLayout newRow(int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // The margin exposes the background as a line. dividerSize 2 gives a 2 px gap under every
        // row, the header included.
        params.bottomMargin = dividerSize;
        row.setLayoutParams(params);
        return row;
    }

    private View newCell(int colunm) {
        try {
            // Needs a public constructor taking only a Context, and any failure becomes
            // IllegalStateException.
            return cellViews[colunm].getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private <V extends View> V addCell(LinearLayout row, V cell, int colunm) {
        // Width 0 with a weight splits the row by weight, so weights {1, 2} make the second column
        // twice as wide. Without weights, every column gets 1.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, weights == null ? 1f : weights[colunm]);
        // Only cells after the first get a left gap, so there is no gap at the row's start.
        if (colunm > 0) params.leftMargin = dividerSize;
        cell.setBackgroundColor(Color.WHITE);
        if (cell instanceof TextView) {
            ((TextView) cell).setGravity(Gravity.CENTER);
            ((TextView) cell).setTextColor(Color.parseColor("#1a1a1a"));
        }
        row.addView(cell, params);
        return cell;
    }

    private String valueOf(T item, String fieldName) {
        try {
            // getDeclaredField looks only at the item's own class, not its superclasses, so
            // inherited fields fail here.
            Field field = item.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(item);
            // A null field shows as an empty cell, and a missing field throws
            // IllegalArgumentException carrying the field name.
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }
}
