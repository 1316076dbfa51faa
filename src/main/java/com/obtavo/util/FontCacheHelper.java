/*
 * Caches one Typeface per font name so each asset file is loaded once.
 */
package com.obtavo.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts shipped in assets/fonts/ (NAME.ttf) once each.
 */
public class FontCacheHelper {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized because the HashMap is shared; the key is the name alone, so later calls get
     * the cached font whatever AssetManager they pass.
     */
    public static synchronized Typeface getFont(AssetManager pAssets, String pName) {
        Typeface lTypeface = CACHE.get(pName);
        if (lTypeface == null) {
            lTypeface = Typeface.createFromAsset(pAssets, "fonts/" + pName + ".ttf");
            CACHE.put(pName, lTypeface);
        }
        return lTypeface;
    }
}
