/*
 * A TextView that applies a regular-weight Roboto asset when inflated from XML.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextviewRegular extends TextView {

    private static final String asset = "roboto/Roboto-Regular.ttf";

    /**
     * Keeps the default typeface, because only the constructors with attributes apply the asset.
     */
    public CustomTextviewRegular(Context context) {
        super(context);
    }

    public CustomTextviewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomTextviewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, asset);
    }

    /**
     * The asset argument hides the field, so callers can apply any font path. It always returns
     * true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = TextTypeFace.get(ctx, asset);
        setTypeface(typeface);

        return true;
    }
}
