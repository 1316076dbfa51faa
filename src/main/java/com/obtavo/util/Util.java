package com.obtavo.util;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for colours, JSON values, API enums and asset files.
 */
public class Util {

    /**
     * Tried in order, most specific first. SimpleDateFormat.parse accepts a matching prefix, so
     * putting "yyyy-MM-dd" earlier would read "2020-01-01T10:00:00" as midnight. Patterns without
     * a zone are read in the device's zone.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * The colour of a hex string (RRGGBB or AARRGGBB, with or without '#'); 0 when it is missing
     * or not a colour.
     */
    public static int findColor(String pColor) {
        if (pColor == null) {
            return 0;
        }
        String lHex = pColor.trim();
        if (lHex.startsWith("#")) {
            lHex = lHex.substring(1);
        }
        // Only 6 or 8 hex digits are accepted; "#FFF" gives 0.
        if (lHex.length() != 6 && lHex.length() != 8) {
            return 0;
        }
        try {
            long lValue = Long.parseLong(lHex, 16);
            // Six digits get full alpha: "FF8800" gives 0xFFFF8800. Parsing as a long lets eight
            // digits above 7FFFFFFF fit before the cast back to int.
            return lHex.length() == 6 ? (int) (0xFF000000L | lValue) : (int) lValue;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The colour of a hex string with its alpha replaced (0 transparent to 1 opaque).
     */
    public static int findColor(String pColor, float pAlpha) {
        int lColor = findColor(pColor);
        // 0.5 gives alpha 128. An unparsable colour has RGB 0, so the result is black at the given
        // alpha.
        return Color.argb(Math.round(pAlpha * 255), Color.red(lColor), Color.green(lColor), Color.blue(lColor));
    }

    /**
     * The constant whose getApiEquivalent() equals the given string, or null.
     */
    public static <E extends Enum<E>> E getApiEnumForString(Class<E> pClass, String pApiString) {
        try {
            // getMethod finds only a public getApiEquivalent(). An enum without one throws
            // IllegalArgumentException instead of returning null.
            Method lMethod = pClass.getMethod("getApiEquivalent");
            for (E lConstant : pClass.getEnumConstants()) {
                Object lApi = lMethod.invoke(lConstant);
                // Matching is exact and case-sensitive, and a null string matches nothing.
                if (lApi != null && lApi.equals(pApiString)) {
                    return lConstant;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(pClass.getName() + " has no getApiEquivalent()", e);
        }
        return null;
    }

    /**
     * A boolean that the server may send as true/false, "true"/"false" or 1/0.
     */
    public static boolean getBool(JSONObject pJson, String pKey) throws JSONException {
        // A missing key throws JSONException. Any other text, and JSON null, reads as false.
        Object lValue = pJson.get(pKey);
        if (lValue instanceof Boolean) {
            return (Boolean) lValue;
        }
        if (lValue instanceof Number) {
            // intValue() truncates, so 0.5 counts as false.
            return ((Number) lValue).intValue() != 0;
        }
        String lText = String.valueOf(lValue).trim();
        return lText.equalsIgnoreCase("true") || lText.equals("1");
    }

    /**
     * A date sent as milliseconds since 1970 or as an ISO 8601 text (yyyy-MM-dd'T'HH:mm:ss, with
     * optional milliseconds and zone); null when absent.
     */
    public static Date getDate(JSONObject pJson, String pKey) throws JSONException {
        // An absent key and an explicit null both give null. Any other value must parse, or the
        // method throws.
        if (!pJson.has(pKey) || pJson.isNull(pKey)) {
            return null;
        }
        Object lValue = pJson.get(pKey);
        if (lValue instanceof Number) {
            // Numbers are read as milliseconds since 1970.
            return new Date(((Number) lValue).longValue());
        }
        String lText = lValue.toString();
        for (String lPattern : DATE_PATTERNS) {
            try {
                // A new formatter is made each time because SimpleDateFormat is not thread-safe.
                return new SimpleDateFormat(lPattern, Locale.US).parse(lText);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new JSONException("Not a date: " + pKey + "=" + lText);
    }

    public static List<JSONObject> arrayJSONToList(JSONArray pArray) throws JSONException {
        List<JSONObject> lList = new ArrayList<>();
        // A null array gives an empty list. An element that is not an object throws JSONException.
        if (pArray != null) {
            for (int i = 0; i < pArray.length(); i++) {
                lList.add(pArray.getJSONObject(i));
            }
        }
        return lList;
    }

    /**
     * The text of a file in the assets, read as UTF-8.
     */
    public static String readAsset(Context pContext, String pName) throws IOException {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream lIn = pContext.getAssets().open(pName)) {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            byte[] lBuffer = new byte[8192];
            for (int n; (n = lIn.read(lBuffer)) > 0; ) {
                lOut.write(lBuffer, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // reads stays whole.
            return lOut.toString("UTF-8");
        }
    }
}
