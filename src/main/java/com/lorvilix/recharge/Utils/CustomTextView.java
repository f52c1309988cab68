/*
 * A TextView that applies a medium-weight Roboto asset when inflated from XML.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private static final String asset = "roboto/Roboto-Medium.ttf";

    /**
     * Keeps the default typeface, because only the XML-inflation constructors call setCustomFont.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, asset);
    }

    /**
     * Loads the asset path given through TextTypeFace and sets it. It always returns true,
     * whatever the load gives.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = TextTypeFace.get(ctx, asset);
        setTypeface(typeface);

        return true;
    }
}
