package com.selbedor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the first entries of an array.
 * 
 * @param <T>
 *            type of the array elements
 */
public class ArrayIterator<T> implements Iterator<T> {
	private final T[] array;
	private final int count;
	private int index = 0;

	/**
	 * Creates an iterator over the first count entries of the array.
	 * 
	 * @param array
	 *            The array to iterate; may be null when count is 0.
	 * @param count
	 *            The number of entries to return.
	 */
	public ArrayIterator(T[] array, int count) {
		this.array = array;
		// count must not exceed array.length. Entries past count are never returned.
		this.count = count;
	}

	/**
	 * @return True iff there are more entries.
	 */
	public boolean hasNext() {
		return index < count;
	}

	/**
	 * @return The next entry of the array.
	 */
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		// The array is read only after the count check, which is why a null array works with count
		// 0.
		return array[index++];
	}
}
