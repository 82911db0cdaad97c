package com.selbedor.text;

import com.selbedor.util.NoElementsIterator;
import com.selbedor.util.TreeIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Mapping class to allow for a very fast indexing in a String -> Object table.
 * Items can be looked up by exact key, by key prefix or by approximate key.
 * 
 * @param <T>
 *            type of data being searched for
 * 
 */
public class FastSearch<T> {
	/**
	 * hashCode and equals dereference key and item, so neither may be null when this is hashed or
	 * compared.
	 */
	public static class SearchItem<T> {
		String key;
		T item;

		public SearchItem(String key, T item) {
			super();
			this.key = key;
			this.item = item;
		}

		public SearchItem() {
		}

		public int hashCode() {
			return key.hashCode() ^ item.hashCode();
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof SearchItem))
				return false;
			@SuppressWarnings("unchecked")
			SearchItem<T> other = (SearchItem<T>) obj;
			if (!(other.item.equals(item)))
				return false;
			if (!(other.key.equals(key)))
				return false;
			return true;
		}

		public String toString() {
			return key + ": " + item;
		}
	}

	private CharState<List<T>> tree = new CharState<List<T>>();
	private Vector<SearchItem<T>> allItems = new Vector<SearchItem<T>>();

	/**
	 * 
	 * Create a new entry into the hash.
	 * 
	 * @param key
	 *            the string which act as the key
	 * @param item
	 *            the item which is located at key.
	 */
	public void add(String key, T item) {
		SearchItem<T> element = new SearchItem<T>();
		element.key = key;
		element.item = item;
		// Even fill a list for a direct search
		allItems.addElement(element);
		CharState<List<T>> state = tree.createState(key);
		if (state.data == null)
			state.data = new LinkedList<T>();
		state.data.add(item);
	}

	/**
	 * Adds entry for key into the search tree, so that it can be found with any
	 * substring of size minLength or more.
	 * 
	 * @param minLength
	 *            Minimum length of the substring that has to be matched for key
	 *            to be found (length of the smallest searched substring).
	 */
	public void addContains(String key, T item, int minLength) {
		if (minLength < 1)
			throw new IllegalArgumentException();
		// The number of suffixes is key.length() - minLength + 1. For "abcd" with minLength 2 that
		// is abcd, bcd and cd. A key shorter than minLength adds nothing. Because suffixes are
		// stored, findStartingWith finds any substring.
		for (int i = 0; i < key.length() - minLength + 1; i++) {
			add(key.substring(i), item);
		}
	}

	/**
	 * 
	 * Removes an entry from the hash.
	 * 
	 * @param key
	 *            the string which act as the key
	 * @param item
	 *            the item which is located at key.
	 */
	public void remove(String key, T item) {
		// If the key was never added, getState returns null, or data is null for a state that is
		// only a prefix, and this throws a NullPointerException. Only matching items are removed,
		// from the tree and from the list that findFuzzy reads, and tree nodes stay.
		CharState<List<T>> state = tree.getState(key);
		Iterator<T> iter = state.data.iterator();
		while (iter.hasNext()) {
			T elem = iter.next();
			if (elem.equals(item))
				iter.remove();
		}
		allItems.removeAll(Collections.singleton(new SearchItem<T>(key, item)));
	}

	/**
	 * Removes the entries added for key by
	 * {@link #addContains(String, Object, int)}.
	 * 
	 * @param minLength
	 *            Minimum length of the substring that has to be matched for key
	 *            to be found (length of the smallest searched substring).
	 */
	public void removeContains(String key, T item, int minLength) {
		if (minLength < 1)
			throw new IllegalArgumentException();
		for (int i = 0; i < key.length() - minLength + 1; i++) {
			remove(key.substring(i), item);
		}
	}

	private Iterator<T> findItem(String key, CharState<List<T>> current, boolean exact) {
		CharState<List<T>> state = current.getState(key);
		if (state == null) {
			return new NoElementsIterator<T>();
		}
		if (exact) {
			if (state.data == null) {
				return new NoElementsIterator<T>();
			}
			return state.data.iterator();
		}
		// A prefix search returns the items at the state and everything under it, in breadth-first
		// order.
		return new StartsWithIterator<T>(state);
	}

	/**
	 * Iterates List of States
	 * 
	 */
	public static class FuzzyIterator<T> implements Iterator<T> {
		int listPos = 0;
		Iterator<T> root = new NoElementsIterator<T>();
		List<CharState<List<T>>> roots;

		public FuzzyIterator(Set<CharState<List<T>>> startStates) {
			roots = new LinkedList<CharState<List<T>>>(startStates);
			if (roots.size() == 0)
				return;
			// roots comes from a Set, so the order of the states is not defined.
			if (roots.get(listPos).data == null)
				root = new NoElementsIterator<T>();
			else
				root = roots.get(listPos).data.iterator();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			if (root.hasNext())
				return true;
			// This skips states with no data, and states whose lists are empty, until an item is
			// found.
			while (listPos + 1 < roots.size()) {
				listPos++;
				if (roots.get(listPos).data == null)
					continue;
				root = roots.get(listPos).data.iterator();
				if (root.hasNext())
					return true;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#next()
		 */
		public T next() {
			return root.next();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			root.remove();

		}

	}

	/**
	 * Finds the data associated with key exactly or close to, according to
	 * fuzziness of key.
	 */
	public Iterator<T> findItemFuzzy(String key, CharState<List<T>> current, int fuzziness) {
		Set<CharState<List<T>>> stateList = current.getStateFuzzy(key, fuzziness);
		// getStateFuzzy never returns null, so this branch is not reached.
		if (stateList == null) {
			return new NoElementsIterator<T>();
		}
		return new FuzzyIterator<T>(stateList);
	}

	/**
	 * Finds the data associated with a given key (a string).
	 * 
	 * @param key
	 *            the string which act as the key (up to 'fuzziness' edits are
	 *            allowed)
	 * @return Iterator over the data associated with 'key'.
	 */
	public Iterator<T> findFuzzy2(String key, int fuzziness) {
		return findItemFuzzy(key, tree, fuzziness);
	}

	/**
	 * Finds the data associated with a given key (a string).
	 * 
	 * @param key
	 *            the string which act as the key, the string must be matched
	 *            exactly.
	 * @return Iterator over the data associated with 'key'.
	 */
	public Iterator<T> findExact(String key) {
		return findItem(key, tree, true);
	}

	/**
	 * Returns items whose keys start with the given string.
	 * 
	 * @param keyStart
	 *            the string which act as a prefix.
	 * @return Iterator over the data associated with keys that start with
	 *         'keyStart'.
	 */
	public Iterator<T> findStartingWith(String keyStart) {
		return findItem(keyStart, tree, false);
	}

	/*
	 * Computing Longest Common subsequence
	 */
	private int LCS(String key1, String key2) {
		// The table is sized to the key lengths, so keys of any length can be compared.
		int i, j, s1 = key1.length(), s2 = key2.length();
		int[][] lcs = new int[s1 + 1][s2 + 1];
		for (i = 1; i <= s1; i++)
			for (j = 1; j <= s2; j++) {
				if (key1.charAt(i - 1) == key2.charAt(j - 1))
					lcs[i][j] = lcs[i - 1][j - 1] + 1;
				else
					lcs[i][j] = Math.max(lcs[i - 1][j], lcs[i][j - 1]);
			}

		return lcs[s1][s2];
	}

	/**
	 * Finds a given key thanks to the Longest Common Subsequence
	 * 
	 * @param key
	 *            The string to search
	 * @param fuzziness
	 *            The tolerance to change
	 * @return an Iterator
	 */
	public Iterator<SearchItem<T>> findFuzzy(String key, int fuzziness) {
		List<SearchItem<T>> results = new LinkedList<SearchItem<T>>();
		// Test for the string in the array
		for (int k = 0; k < allItems.size(); k++) {
			// Fuzziness is the number of key characters that are not in the common subsequence.
			// For "abc" against "axc", LCS is 2, so the distance is 1. Extra characters in the
			// stored key are not counted.
			if (key.length() - LCS(key, allItems.elementAt(k).key) <= fuzziness)
				results.add(allItems.elementAt(k));
		}
		return results.iterator();
	}

	/**
	 * A special iterator for a search iterator that returns objects arranged in
	 * lists.
	 * 
	 * @param <T>
	 * 
	 */
	public static class StartsWithIterator<T> extends TreeIterator<T, CharState<List<T>>> {
		/**
		 * Create a new iterator that iterates over all objects under a certain
		 * tree node.
		 * 
		 * @param root
		 */
		public StartsWithIterator(CharState<List<T>> root) {
			// Breadth-first order gives shorter keys, which are closer to the prefix, before
			// longer ones.
			super(root, Order.BreadthFirst);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.selbedor.util.TreeIterator#getChildren(java.lang.Object)
		 */
		protected Iterator<CharState<List<T>>> getChildren(CharState<List<T>> obj) {
			return obj.targetStateIterator();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.selbedor.util.TreeIterator#getIterator(java.lang.Object)
		 */
		protected Iterator<T> getIterator(CharState<List<T>> obj) {
			if (obj.data == null) {
				return new NoElementsIterator<T>();
			} else {
				return obj.data.iterator();
			}
		}
	}
}
