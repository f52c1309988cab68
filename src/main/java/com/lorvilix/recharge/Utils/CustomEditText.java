/*
 * Makes a tap on an edit field's right-hand drawable call a listener, while other touches keep the
 * normal handling.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText whose right-hand drawable is a button: a tap on it goes to the
 * DrawableClickListener instead of moving the cursor.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Stays null until set, and while it is null every touch goes to the normal handling.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable in left, top, right, bottom order; it is null when none is
        // set.
        Drawable drawableRight = getCompoundDrawables()[2];
        // Only the finger lift counts, and only inside the right strip: a width of 300, right
        // padding of 10 and a 24-wide drawable accept x from 266.
        if (event.getAction() == MotionEvent.ACTION_UP && drawableRight != null && clickListener != null
                && event.getX() >= getWidth() - getPaddingRight() - drawableRight.getBounds().width()) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
