/*
 * Swaps the separator sequences "," and "],[" and ":" in JSON text for the single characters with
 * codes 10, 11 and 12, and back again. The two swap methods undo each other only for text that
 * held none of those three characters beforehand. A third method round-trips a string through
 * UTF-8.
 */
package com.melmerix.tank.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class JsonEscapeUtil {

    public static String escapeJsonSeparators(String json) {
        try {
            String[] escapeCharSet = {
                    new String(new byte[]{10}, "UTF-8"),
                    new String(new byte[]{11}, "UTF-8"),
                    new String(new byte[]{12}, "UTF-8")};
            // These are regular expressions; the backslashes make the brackets literal, so
            // ["a","b"] becomes ["a, then character 10, then b"].
            String[] targetCharSet = {"\",\"", "\"\\],\\[\"", "\":\""};
            for (int i = 0; i < escapeCharSet.length; i++) {
                String escapeChar = escapeCharSet[i];
                String targetChar = targetCharSet[i];
                json = json.replaceAll(targetChar, escapeChar);
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json;
    }

    public static String unescapeJsonSeparators(String json) {
        try {
            String[] escapeCharSet = {
                    new String(new byte[]{10}, "UTF-8"),
                    new String(new byte[]{11}, "UTF-8"),
                    new String(new byte[]{12}, "UTF-8")};
            // Here the same strings serve as replacement text, where a backslash escapes the next
            // character, so character 11 turns back into the literal "],[".
            String[] targetCharSet = {"\",\"", "\"\\],\\[\"", "\":\""};
            for (int i = 0; i < targetCharSet.length; i++) {
                String escapeChar = escapeCharSet[i];
                String targetChar = targetCharSet[i];
                json = json.replaceAll(escapeChar, targetChar);
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json;
    }

    /**
     * Encodes to UTF-8 and decodes again, so unpaired surrogate characters come back as '?'.
     * Returns "" if the charset lookup fails.
     */
    public static String normalizeUtf8(String json) {
        String ok = "";
        try {
            ok = new String(json.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ok;
    }
}
