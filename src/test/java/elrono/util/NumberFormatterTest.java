/*
 * Checks the number and text helpers: NumberFormatter padding, rounding, hex and tolerance, plus
 * StringReplacer, StringUtil and HtmlEscaper for durations, literal replacement, ids, email
 * checks, null-safe equality and HTML escaping.
 */
package elrono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFormatterTest {

    /** Whole numbers are zero padded, never cut; decimals round half up to a fixed count. */
    @Test
    public void formatsNumbers() {
        assertEquals("0007", NumberFormatter.format(7, 4));
        // A width smaller than the digit count leaves all five digits.
        assertEquals("12345", NumberFormatter.format(12345, 2));
        // The minus sign is not counted in the width: -7 padded to 2 gives -07.
        assertEquals("-07", NumberFormatter.zeroPad(-7, 2));
        assertEquals("2.35", NumberFormatter.format(2.345, 2));
        // 11.96 rounds up across the decimal point to 12.0, and -0.04 rounds to 0.0 without a
        // minus sign.
        assertEquals("12.0", NumberFormatter.format(11.96f, 1));
        assertEquals("0.0", NumberFormatter.format(-0.04, 1));
        assertEquals("0028", NumberFormatter.toHex(0x28, 4));
        assertEquals("7FE0", NumberFormatter.toHex(0x7fe0, 4));
        // A difference of 0.004 is within the 0.01 tolerance; 0.02 is not.
        assertTrue(NumberFormatter.isClose(1.004, 1.0, 0.01));
        assertFalse(NumberFormatter.isClose(1.02, 1.0, 0.01));
    }

    /** Durations, literal replacement and unique names used for file names. */
    @Test
    public void formatsTextAndNames() {
        // 3665000 ms is 3665 s, that is 1 h, 1 min and 5 s; a negative duration clamps to zero.
        assertEquals("1:01:05", StringReplacer.formatDuration(3665000L));
        assertEquals("0:00:00", StringReplacer.formatDuration(-5L));
        assertEquals("a%2Fb.c", StringReplacer.replace("a/b.c", "/", "%2F"));
        // Replacement is literal: the dot is not a regex wildcard and $1 is not a group reference.
        assertEquals("x$1y", StringReplacer.replace("x.y", ".", "$1"));
        assertNotEquals(StringReplacer.uniqueId(), StringReplacer.uniqueId());
        // Surrounding spaces are ignored, while a@b is rejected.
        assertTrue(StringReplacer.isValidEmail(" a.b@example.org "));
        assertFalse(StringReplacer.isValidEmail("a@b"));
        assertTrue(StringUtil.areEqual(null, null));
        assertFalse(StringUtil.areEqual("a", null));
        assertEquals("&lt;b&gt; &amp; &quot;", HtmlEscaper.escape("<b> & \""));
    }
}
