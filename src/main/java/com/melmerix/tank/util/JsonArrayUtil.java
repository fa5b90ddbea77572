/*
 * Builds JSON text from string arrays by concatenation, and parses or trims JSON arrays. Each
 * value is placed between quotes as it is, with no escaping, so a quote or backslash inside an
 * element reaches the output unchanged. The Escaped variants write a backslash before every quote
 * they add, for text that will itself sit inside a JSON string.
 */
package com.melmerix.tank.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUtil {

    /**
     * {"a","b"} gives ["a","b"], and an empty array gives [].
     */
    public static String toJsonArray(String[] source) {
        String result = "[";
        for (int i = 0; i < source.length; i++) {
            if (i == source.length - 1) {
                result += "\"" + source[i] + "\"";
            } else {
                result += "\"" + source[i] + "\",";
            }
        }
        result += "]";
        return result;
    }

    /**
     * {"a","b"} gives [\"a\",\"b\"], with each added quote preceded by a backslash.
     */
    public static String toEscapedJsonArray(String[] source) {
        String result = "[";
        for (int i = 0; i < source.length; i++) {
            if (i == source.length - 1) {
                result += "\\\"" + source[i] + "\\\"";
            } else {
                result += "\\\"" + source[i] + "\\\",";
            }
        }
        result += "]";
        return result;
    }

    /**
     * Reads the array as alternating keys and values: {"k1","v1","k2","v2"} gives
     * {"k1":"v1","k2":"v2"}. An odd length returns null, and an empty array gives {}.
     */
    public static String toJsonObject(String[] source) {
        String result = null;
        if (source.length % 2 != 0) {
            Logger.logInfo("data format is error!");
            return null;
        }
        result = "{";
        for (int i = 0; i < source.length; i++) {
            if (i % 2 == 0) {
                result += "\"" + source[i] + "\":";
            } else {
                if (i == source.length - 1) {
                    result += "\"" + source[i] + "\"";
                } else {
                    result += "\"" + source[i] + "\",";
                }
            }
        }

        result += "}";

        return result;
    }

    /**
     * Pairs keys and values like toJsonObject, but writes every value except the last without
     * quotes, so numbers and nested JSON pass through: {"n","5","s","x"} gives {"n":5,"s":"x"}.
     * The final value is always quoted.
     */
    public static String toJsonObjectRaw(String[] source) {
        String result = null;
        if (source.length % 2 != 0) {
            Logger.logInfo("data format is error!");
            return null;
        }
        result = "{";
        for (int i = 0; i < source.length; i++) {
            if (i % 2 == 0) {
                result += "\"" + source[i] + "\":";
            } else {
                if (i == source.length - 1) {
                    result += "\"" + source[i] + "\"";
                } else {
                    result += source[i] + ",";
                }
            }
        }

        result += "}";

        return result;
    }

    /**
     * Pairs keys and values like toJsonObject, with a backslash-quote in place of each quote.
     */
    public static String toEscapedJsonObject(String[] source) {
        String result = null;
        if (source.length % 2 != 0) {
            Logger.logInfo("data format is error!");
            return null;
        }
        result = "{";
        for (int i = 0; i < source.length; i++) {
            if (i % 2 == 0) {
                result += "\\\"" + source[i] + "\\\":";
            } else {
                if (i == source.length - 1) {
                    result += "\\\"" + source[i] + "\\\"";
                } else {
                    result += "\\\"" + source[i] + "\\\",";
                }
            }
        }

        result += "}";

        return result;
    }

    /**
     * Returns null, not an empty array, when jsonString does not parse as a JSON array.
     */
    public static String[] parseStringArray(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            String[] result = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                String regionStr = jsonArray.getString(i);
                result[i] = regionStr;
            }
            return result;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Copies every element except the one at idx into a new array and leaves arr unchanged. An idx
     * outside 0 to length-1 gives a full copy.
     */
    public static JSONArray removeAt(JSONArray arr, int idx) {
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < arr.length(); i++) {
                if (i != idx) {
                    result.put(arr.get(i));
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
