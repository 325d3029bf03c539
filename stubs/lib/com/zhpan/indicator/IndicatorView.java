// Stand-in for IndicatorView (io.github.zhpanvip viewpagerindicator, not served by any registry here): draws one
// slider per page, the checked one in its own colour; only the members the app calls.
// Slide mode 0 moves the checked slider on page selection, any other mode makes it follow the scroll.
// Style 4 draws round-cornered bars, 0 circles, others plain bars.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int normalColor = 0xFFCCCCCC, checkedColor = 0xFF666666;
    private float sliderWidth, sliderHeight, sliderGap;
    private int slideMode, indicatorStyle, pageSize, currentPosition;
    private float slideOffset;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        sliderWidth = sliderHeight = sliderGap = 8 * density;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }

    public void setSliderWidth(float sliderWidth) {
        this.sliderWidth = sliderWidth;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every mode but 0 only slides the checked slider along with the scroll here, while the
        // library's other modes, such as worm or scale, also stretch or resize it.
        if (slideMode != 0) {
            currentPosition = position;
            slideOffset = positionOffset;
            invalidate();
        }
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        slideOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageSize * sliderWidth + Math.max(0, pageSize - 1) * sliderGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (indicatorStyle == 0 ? sliderWidth : sliderHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(normalColor);
        for (int i = 0; i < pageSize; i++) drawSlider(canvas, i);
        paint.setColor(checkedColor);
        if (pageSize > 0) drawSlider(canvas, currentPosition + slideOffset);
    }

    private void drawSlider(Canvas canvas, float index) {
        float left = getPaddingLeft() + index * (sliderWidth + sliderGap);
        float height = indicatorStyle == 0 ? sliderWidth : sliderHeight;
        rect.set(left, getPaddingTop(), left + sliderWidth, getPaddingTop() + height);
        float radius = indicatorStyle == 0 || indicatorStyle == 4 ? height / 2 : 0;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
