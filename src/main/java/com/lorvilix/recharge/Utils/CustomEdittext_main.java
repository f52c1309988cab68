/*
 * An EditText that applies a font asset through TextTypeFace when it is inflated from XML.
 */
package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEdittext_main extends EditText {
    private static final String asset = "fonts/Oswald-RegularItalic.ttf";

    /**
     * Keeps the default typeface, because only the constructors with an AttributeSet call
     * setCustomFont.
     */
    public CustomEdittext_main(Context context) {
        super(context);
    }

    public CustomEdittext_main(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomEdittext_main(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, asset);
    }

    /**
     * The asset parameter hides the field, so any asset path given is applied. It always returns
     * true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = TextTypeFace.get(ctx, asset);
        setTypeface(typeface);

        return true;
    }
}
