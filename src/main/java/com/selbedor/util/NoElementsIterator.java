package com.selbedor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator with no elements.
 * 
 * @param <T>
 *            type of the elements
 */
public class NoElementsIterator<T> implements Iterator<T> {

	/**
	 * @return Always false.
	 */
	public boolean hasNext() {
		return false;
	}

	/**
	 * Always throws {@link NoSuchElementException}.
	 */
	public T next() {
		// This class holds no state, so every instance always gives the same answers.
		throw new NoSuchElementException();
	}
}
