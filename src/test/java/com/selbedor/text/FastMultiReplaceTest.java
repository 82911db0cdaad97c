/*
 * Tests for FastMultiReplace, which replaces every added key in one pass over the text. It refuses
 * an empty key and any key that is a prefix of another.
 */
package com.selbedor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class FastMultiReplaceTest {

	@Test
	public void replacesInOnePass() {
		FastMultiReplace replace = new FastMultiReplace();
		replace.addReplacement("abc", "1");
		replace.addReplacement("bd", "2");
		replace.addReplacement("x", "XY");
		// At "abd", the match for "abc" fails at 'd', so 'a' is kept and "bd" matches. Each 'x'
		// becomes "XY".
		assertEquals("a2 1 XYXY.", replace.replace("abd abc xx."));
	}

	@Test
	public void rejectsPrefixesAndEmptyStrings() {
		FastMultiReplace replace = new FastMultiReplace();
		replace.addReplacement("abc", "1");
		assertThrows(IllegalArgumentException.class, () -> replace.addReplacement("ab", "2"));
		assertThrows(IllegalArgumentException.class, () -> replace.addReplacement("abcd", "2"));
		assertThrows(IllegalArgumentException.class, () -> replace.addReplacement("", "2"));
	}
}
