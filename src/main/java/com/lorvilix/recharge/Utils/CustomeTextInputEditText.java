/*
 * A TextInputEditText that applies a regular Roboto font asset when it is inflated from layout
 * XML.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class CustomeTextInputEditText extends TextInputEditText {

    private static final String asset = "roboto/Roboto-Regular.ttf";

    /**
     * Keeps the default typeface, because only the AttributeSet constructors call setCustomFont.
     */
    public CustomeTextInputEditText(Context context) {
        super(context);
    }

    public CustomeTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomeTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, asset);
    }

    /**
     * Loads the asset path given through TextTypeFace and applies it. It always returns true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = TextTypeFace.get(ctx, asset);
        setTypeface(typeface);

        return true;
    }
}
