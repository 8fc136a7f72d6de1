/*
 * Provides string helpers that tolerate null or bad input: substring extraction that returns "" on
 * any failure, trimming to a length with an ellipsis, and null-aware equality and defaulting.
 */
package net.sydalor.sdk.ntvutils;

public class StringUtil {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String subStringStart(String string, String key) {
        return subStringStart(string, key, true);
    }

    /**
     * Returns the text from the first occurrence of key, with or without the key itself. Any
     * exception, such as a null argument, yields "". For example, ("a=b;c", "=", false) gives
     * "b;c".
     */
    public static String  subStringStart(String string, String key, boolean includeKeyInfoSubstring) {
        try {
            return string.substring(string.indexOf(key) + (includeKeyInfoSubstring?0:key.length()));

        } catch(Exception x) {
            return "";
        }
    }

    /**
     * Returns the text from key1, included, up to the first key2 after it, excluded. For example,
     * ("x[ab]y", "[", "]") gives "[ab".
     */
    public static String subStringDelimited(String string, String key1, String key2) {
        try {
            String substring = subStringStart(string, key1);
            return substring.substring(0, substring.indexOf(key2));
        } catch(Exception x) {
            return "";
        }
    }

    /**
     * For ("hello big world", 10), the trimmed length 15 exceeds 10. The first 7 characters are
     * "hello b", which is cut back to the last space, giving "hello...". A maxLength of 3 or less
     * leaves no room for the ellipsis, so "" is returned.
     */
    public static String trimToLength(String input, int maxLength) {
        input = input.trim();
        if (input.length() <= maxLength)
            return input;

        if (maxLength <= 3)
            return "";

        String sub = input.substring(0, maxLength - 3);
        int lastWhite = sub.lastIndexOf(' ');
        if (lastWhite > 0)
            sub = sub.substring(0, lastWhite);
        sub += "...";
        return sub;
    }


    /**
     * Returns true only when both arguments are null, or both are Strings with equal content.
     * Non-String objects are never equal here.
     */
    public static boolean isStringEqual(Object s1, Object s2) {

        if (s1 == null)
            return s2 == null;
        else {
            if (s1 instanceof String && s2 instanceof String)
                return s1.equals(s2);

            return false;
        }
    }


    /**
     * An empty value is replaced by the default as well as a null one.
     */
    public static String getValueOrDefaultIfNullOrEmpty(String value, String defaultValue) {

        String selectedValue = value;

        if (isNullOrEmpty(selectedValue))
            selectedValue = defaultValue;

        return selectedValue;
    }

    public static String getValueOrEmpty(String value) {
        return value == null ? "":value;
    }
}
