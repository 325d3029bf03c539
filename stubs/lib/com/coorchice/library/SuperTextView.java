// Stand-in for SuperTextView (com.github.chenBingX, not served by any registry here): a TextView whose two
// state drawables (setDrawable / setDrawable2) show as the left and right compound drawables.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class SuperTextView extends AppCompatTextView {

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setDrawable(@DrawableRes int drawableRes) {
        Drawable[] d = getCompoundDrawablesRelative();
        // The drawable becomes the start compound drawable at its intrinsic size here, whereas
        // SuperTextView draws its state drawable itself, placed by its drawable mode.
        setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), drawableRes), d[1], d[2], d[3]);
        return this;
    }

    public SuperTextView setDrawable2(@DrawableRes int drawableRes) {
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], ContextCompat.getDrawable(getContext(), drawableRes), d[3]);
        return this;
    }
}
