/*
 * Base for clickable text spans that, when given a color, paint the link text in that color with
 * underline on or off as chosen. With no color the paint is left untouched, because the superclass
 * styling is not called. Subclasses supply onClick.
 */
package com.fenrivio.zhefan.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class OriginalDrawStatusClickSpan extends ClickableSpan {

    private final Integer mColor;
    private final boolean isUnderlineText;

    public OriginalDrawStatusClickSpan() {
        this(null, true);

    }

    public OriginalDrawStatusClickSpan(Integer color) {
        this(color, true);
    }

    public OriginalDrawStatusClickSpan(Integer color, boolean isUnderLineText) {
        super();
        this.mColor = color;
        this.isUnderlineText = isUnderLineText;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The underline flag is applied only together with a color, so the no-color constructor
        // ignores it.
        if (mColor != null) {
            textPaint.setColor(mColor);
            textPaint.setUnderlineText(isUnderlineText);
        }
    }
}
