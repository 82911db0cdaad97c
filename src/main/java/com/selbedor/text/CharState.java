package com.selbedor.text;

import com.selbedor.util.ArrayIterator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Representation of the state of a character in FastSearch tree.
 * 
 * <p>
 * Note on performance: Searching through a tree node is a O(log m) operation
 * where m is the number of transition characters and is therefore much faster
 * then the O(m) operation implemented by a linear search.
 * </p>
 * 
 * 
 */
public class CharState<T> {
	/**
	 * transitionChars and targetStates are parallel arrays; only the first targetStateCount
	 * entries are used, kept sorted by character so binarySearch works. Unused slots stay 0 and
	 * null.
	 */
	private char[] transitionChars;
	private CharState<T>[] targetStates;
	public T data;
	/** current number of target states, array is dynamically enlarged */
	private int targetStateCount = 0;

	/**
	 * Adds a new character transition to this node. The transition only adds
	 * another character to the node with blank associated data. If the
	 * transition character already exists, this is a no-op because its data
	 * also just remains blank.
	 * 
	 * @param c
	 *            The character of the transition. Should not equal the
	 *            character 0, since no new state can be created with that
	 *            character.
	 * 
	 * @return The next state that can be reached from this transition. If the
	 *         character is already added, this method returns the already added
	 *         next state.
	 */
	@SuppressWarnings("unchecked")
	public CharState<T> addChar(char c) {
		// Unused slots of transitionChars hold 0, and getStateFuzzy stops at the first 0, so a
		// real 0 transition would hide every transition after it.
		if (c == 0)
			throw new IllegalArgumentException("Character with code 0 is illegal.");
		if (transitionChars == null) {
			// Both arrays start with two slots on the first insert. A state with no transitions
			// keeps them null, which isTerminalState relies on.
			transitionChars = new char[2];
			targetStates = new CharState[2];
		}
		// Only the filled range is searched, because the zeroed tail is not sorted against the
		// real characters.
		int index = Arrays.binarySearch(transitionChars, 0, targetStateCount, c);
		if (index >= 0)
			return targetStates[index];

		// compute insertion position
		index = -(index + 1);

		// check if need to enlarge array
		if (targetStateCount == transitionChars.length) {
			// Doubling from 2 gives 4, 8, 16 and so on. It never starts from zero because the
			// arrays are created with length 2.
			int newLength = targetStateCount * 2;
			transitionChars = Arrays.copyOf(transitionChars, newLength);
			targetStates = Arrays.copyOf(targetStates, newLength);
		}

		// insert
		System.arraycopy(transitionChars, index, transitionChars, index + 1, targetStateCount - index);
		// Both arrays are shifted by the same amount so each character stays paired with its
		// target state.
		System.arraycopy(targetStates, index, targetStates, index + 1, targetStateCount - index);
		transitionChars[index] = c;
		targetStates[index] = new CharState<T>();
		targetStateCount++;
		return targetStates[index];
	}

	/**
	 * Returns the state associated with the given character.
	 * 
	 * @param c
	 *            The character to search for in the set of transitions.
	 * 
	 * @return The next state when the state machine is in this state and
	 *         receives character c. Returns 'null' if there is no transition
	 *         with the given character.
	 */
	public CharState<T> getChar(char c) {
		int index;
		if (targetStates == null)
			return null;
		// If the arrays are null, targetStateCount is 0 anyway, but the null check stops
		// binarySearch from being called on a null array.
		index = Arrays.binarySearch(transitionChars, 0, targetStateCount, c);
		if (index >= 0)
			return targetStates[index];
		else
			return null;
	}

	/**
	 * Returns the state that corresponds to the given string by repeatedly
	 * calling the {@link #getChar(char)} method and returns null if this state
	 * does not exist.
	 * 
	 * @param prefix
	 *            The string for a state.
	 * @return The state that corresponds to the given string starting from this
	 *         state or 'null' if it does not exist.
	 */
	public CharState<T> getState(String prefix) {
		// An empty prefix returns this state itself.
		CharState<T> current = this;
		for (int i = 0; i < prefix.length(); i++) {
			char c = prefix.charAt(i);
			current = current.getChar(c);
			if (current == null)
				return null;
		}
		return current;
	}

	/**
	 * Returns the states that correspond to the given string, allowing a
	 * number of edits. The returned set can be empty if there is no such key
	 * yet.
	 * 
	 * @param key
	 *            The key to find.
	 * @return A set of {@link CharState}s from which the data can be
	 *         retrieved.
	 */
	public Set<CharState<T>> getStateFuzzy(String key, int swaps, int offset) {
		// Each call tries three branches: skip a key character, take any transition (as an insert
		// or a substitution), and take the exact transition. The same state can be reached by
		// several paths, so the results go into a Set. The work grows exponentially with swaps.
		CharState<T> current = this, newState = this;
		Set<CharState<T>> result = new HashSet<CharState<T>>();
		// Check for Corner Case
		if (offset < key.length()) {

			// ## First Step: Check if we had enough swaps to just skip a
			// char of the key ##
			if (swaps != 0) {
				result.addAll(current.getStateFuzzy(key, swaps - 1, offset + 1));
			}

			// ## Second Step: Look for Transitions = Swap ##
			if (swaps != 0 && current.transitionChars != null) {
				// try and check if we end equal to the length of the string
				for (int i = 0; i < current.transitionChars.length; i++) {
					// This loop walks the whole array rather than just targetStateCount, and
					// relies on the 0 fill to mark the end of the used slots.
					char newCharacter = current.transitionChars[i];
					if (newCharacter == 0)
						break;
					newState = current.targetStates[i];
					// Assume User did not press a key... corresponds to a
					// deletion
					result.addAll(newState.getStateFuzzy(key, swaps - 1, offset));
					// Assume User did press a key here
					if (newCharacter != key.charAt(offset))
						// Means that a different character was typed here
						result.addAll(newState.getStateFuzzy(key, swaps - 1, offset + 1));
				}
			}

			// ## Third Step: Try Getting the User-Char ##
			char ch = key.charAt(offset);
			newState = current.getChar(ch);
			if (newState != null)
				result.addAll(newState.getStateFuzzy(key, swaps, offset + 1));
		} else {
			// Once the whole key is used up, the current state is a match. Remaining swaps are not
			// spent on extra trailing characters.
			result.add(current);
			return result;
		}
		return result;
	}

	/**
	 * Returns the states that correspond to the given string, allowing a
	 * number of edits. The returned set can be empty if there is no such key
	 * yet.
	 * 
	 * @param key
	 *            The key to find.
	 * @return A set of {@link CharState}s from which the data can be
	 *         retrieved.
	 */
	public Set<CharState<T>> getStateFuzzy(String key, int swaps) {
		return getStateFuzzy(key, swaps, 0);
	}

	/**
	 * Creates the states that corresponds to the given string. Creates any
	 * unexisting prefixes in the tree.
	 * 
	 * @param key
	 *            The key to create.
	 * @return The state that now exists for the given string starting from this
	 *         state.
	 */
	public CharState<T> createState(String key) {
		CharState<T> current = this;
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			current = current.addChar(c);
		}
		return current;
	}

	/**
	 * Tests whether this is a terminal state.
	 * 
	 * @return True iff this is a terminal state, i.e. there are no transitions
	 *         from this state.
	 */
	public boolean isTerminalState() {
		// This is true only before the first addChar, because the arrays are never shrunk back to
		// null.
		return transitionChars == null;
	}

	/**
	 * @return An iterator over all state that are targets of this state.
	 */
	public Iterator<CharState<T>> targetStateIterator() {
		// The count limits iteration to the filled slots, so the null tail is not visited.
		return new ArrayIterator<CharState<T>>(targetStates, targetStateCount);
	}
}
