package com.lorvilix.recharge.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads font assets once and keeps them, so each custom view does not read the file again.
 */
public class TextTypeFace {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
            }
            return cache.get(assetPath);
        }
    }
}
