/*
 * Tests for FastSearch: exact and prefix lookup, substring lookup through addContains, and fuzzy
 * lookup within a number of edits, each followed by removal.
 */
package com.selbedor.text;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FastSearchTest {

	private static <T> List<T> list(Iterator<T> iterator) {
		List<T> result = new ArrayList<T>();
		while (iterator.hasNext())
			result.add(iterator.next());
		return result;
	}

	/** Items of a fuzzy search, which come in no defined order. */
	private static List<String> sorted(Iterator<String> iterator) {
		List<String> result = list(iterator);
		Collections.sort(result);
		return result;
	}

	@Test
	public void findsExactAndByPrefixShortestKeysFirst() {
		FastSearch<String> search = new FastSearch<String>();
		search.add("apple", "apple");
		search.add("apply", "apply");
		search.add("apt", "apt");
		search.add("ap", "ap");
		search.add("banana", "banana");
		assertEquals(Arrays.asList("apple"), list(search.findExact("apple")));
		assertEquals(Arrays.asList(), list(search.findExact("appl")));
		// Prefix results come shortest key first: "ap" (2), then "apt" (3), then the two
		// five-letter keys.
		assertEquals(Arrays.asList("ap", "apt", "apple", "apply"), list(search.findStartingWith("ap")));
		assertEquals(Arrays.asList(), list(search.findStartingWith("c")));
		search.remove("apple", "apple");
		assertEquals(Arrays.asList(), list(search.findExact("apple")));
		// Removing "apple" with its item leaves "apply" findable by prefix.
		assertEquals(Arrays.asList("apply"), list(search.findStartingWith("app")));
	}

	@Test
	public void findsBySubstringOfMinimumLength() {
		FastSearch<String> search = new FastSearch<String>();
		// With a minimum of 3, only parts of "pineapple" at least 3 characters long are findable.
		// "eapp" and "ple" match, but the 2-character "le" does not.
		search.addContains("pineapple", "fruit", 3);
		assertEquals(Arrays.asList("fruit"), list(search.findStartingWith("eapp")));
		assertEquals(Arrays.asList("fruit"), list(search.findStartingWith("ple")));
		assertEquals(Arrays.asList(), list(search.findStartingWith("le")));
		search.removeContains("pineapple", "fruit", 3);
		assertEquals(Arrays.asList(), list(search.findStartingWith("eapp")));
	}

	@Test
	public void findsKeysWithinEdits() {
		FastSearch<String> search = new FastSearch<String>();
		search.add("house", "house");
		search.add("mouse", "mouse");
		// The three one-edit cases: "hose" is "house" with one deletion, "hourse" with one
		// insertion, and "gouse" with one substitution, which matches both keys. "hse" lacks two
		// letters, so it needs a limit of 2.
		assertEquals(Arrays.asList("house"), sorted(search.findFuzzy2("hose", 1)));
		assertEquals(Arrays.asList("house"), sorted(search.findFuzzy2("hourse", 1)));
		assertEquals(Arrays.asList("house", "mouse"), sorted(search.findFuzzy2("gouse", 1)));
		assertEquals(Arrays.asList(), sorted(search.findFuzzy2("hse", 1)));
		assertEquals(Arrays.asList("house"), sorted(search.findFuzzy2("hse", 2)));

		// findFuzzy returns entries written as "key: value". "mouse" is two substitutions from
		// "hoxse", so it appears only with limit 2.
		assertEquals("[house: house]", list(search.findFuzzy("hoxse", 1)).toString());
		assertEquals("[house: house, mouse: mouse]", list(search.findFuzzy("hoxse", 2)).toString());
		search.remove("mouse", "mouse");
		assertEquals("[house: house]", list(search.findFuzzy("hoxse", 2)).toString());
		// A 60-character key, "house" padded with spaces, is still found at distance 0.
		String longKey = String.format("%60s", "house");
		search.add(longKey, "long");
		assertEquals("[" + longKey + ": long]", list(search.findFuzzy(longKey, 0)).toString());
	}
}
