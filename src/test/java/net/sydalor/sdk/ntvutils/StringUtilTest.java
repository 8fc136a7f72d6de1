/*
 * Shows by example how StringUtil cuts and trims strings.
 */
package net.sydalor.sdk.ntvutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void cutsBetweenKeysAndToLength() {
        // The result keeps the start key and stops before the end key; when no end key is found it
        // is empty.
        assertEquals("id=42", StringUtil.subStringDelimited("a?id=42&b=1", "id=", "&"));
        assertEquals("", StringUtil.subStringDelimited("a?id=42", "id=", "&"));
        assertEquals("42&b=1", StringUtil.subStringStart("a?id=42&b=1", "id=", false));
        assertEquals("", StringUtil.subStringStart(null, "id="));

        // Trimmed text is cut to whole words plus "..." so the total fits the limit; if even the
        // first word does not fit, the result is empty.
        assertEquals("hello...", StringUtil.trimToLength("  hello big world ", 10));
        assertEquals("hello", StringUtil.trimToLength("hello", 10));
        assertEquals("", StringUtil.trimToLength("hello world", 3));

        assertFalse(StringUtil.isStringEqual(1, 1));
        assertEquals("d", StringUtil.getValueOrDefaultIfNullOrEmpty("", "d"));
    }
}
