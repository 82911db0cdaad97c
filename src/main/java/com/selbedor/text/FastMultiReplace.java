package com.selbedor.text;

/**
 * A replace class for fast replacement of substrings in a char string. It uses
 * an internal finite-state machine to find the strings to replace. A string
 * can not be added if it is a prefix of an already added string or has an
 * already added string as its prefix.
 * 
 * 
 */
public class FastMultiReplace {
	private static final int INITIAL_STATE_LENGTH = 10;

	private CharState<String> root = new CharState<String>();
	/**
	 * curStates and depths are parallel arrays that grow together. depths[i] is how many
	 * characters curStates[i] has matched.
	 */
	private CharState<String>[] curStates = new CharState[INITIAL_STATE_LENGTH];
	private int[] depths = new int[INITIAL_STATE_LENGTH];
	private int nCurStates = 0;

	/**
	 * Adds a string that will be replaced by {@link #replace(String)} method
	 * with a new string.
	 * 
	 * @param what
	 *            The string to look for and replace.
	 * @param with
	 *            The string to replace the matched string with.
	 */
	public void addReplacement(String what, String with) {
		if ((what == null) || (what.length() == 0))
			throw new IllegalArgumentException("String to replace must be non-empty.");
		if (with == null)
			throw new IllegalArgumentException("String to replace with must be non-null.");

		CharState<String> s = root;
		for (int i = 0; i < what.length(); i++) {
			char c = what.charAt(i);
			s = s.addChar(c);
			// If any prefix of what already has a replacement, it would always match first, so
			// what could never be reached.
			if (s.data != null)
				throw new IllegalArgumentException("Can not search for '" + what + "' because its substring '"
						+ what.substring(0, i + 1) + "' is already being searched for.");
		}
		// A node with transitions is a prefix of a longer key. Storing data there would shadow
		// that key.
		if (!s.isTerminalState())
			throw new IllegalArgumentException("Can not search for '" + what
					+ "' because it is a substring of an already added string.");
		s.data = with;
	}

	/**
	 * Replaces all substrings in the input string that are a match for one of
	 * the added substrings ({@link #addReplacement(String, String)}.
	 * 
	 * @param in
	 *            Input string to run replace.
	 * @return Output string with replacements.
	 */
	public String replace(String in) {
		if (in == null)
			throw new IllegalArgumentException("String must not be 'null'.");
		nCurStates = 0;
		StringBuffer sb = new StringBuffer();
		int lastPos = 0;

		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			// A new match may start at every position, so a fresh root candidate is added before
			// advancing.
			addState(root);
			int stateIdx = advanceStates(c);

			if (stateIdx != -1) {
				CharState<String> s = curStates[stateIdx];
				int depth = depths[stateIdx];
				// This is where the match starts. For example, matching "ab" with i=5 and depth=2
				// gives 4.
				int startPos = i - depth + 1;
				if (startPos > lastPos)
					sb.append(in.substring(lastPos, startPos));
				sb.append(s.data);
				lastPos = i + 1;
				// All other partial matches are dropped after a replacement, so matches never
				// overlap and the first one to finish wins.
				nCurStates = 0;
			}
		}

		if (lastPos < in.length())
			sb.append(in.substring(lastPos, in.length()));

		return sb.toString();
	}

	private void addState(CharState<String> s) {
		if (nCurStates >= curStates.length) {
			// Doubling starts from the initial length of 10, so it never gets stuck at zero.
			CharState<String>[] s2 = new CharState[nCurStates * 2];
			System.arraycopy(curStates, 0, s2, 0, nCurStates);
			curStates = s2;

			int[] d2 = new int[nCurStates * 2];
			System.arraycopy(depths, 0, d2, 0, nCurStates);
			depths = d2;
		}

		curStates[nCurStates] = s;
		depths[nCurStates] = 0;
		nCurStates++;
	}

	private int advanceStates(char c) {
		for (int i = 0; i < nCurStates;) {
			CharState<String> state = curStates[i].getChar(c);
			if (state == null) {
				// A dead candidate is removed by moving the last one into its slot. i is not
				// advanced, so the moved entry is checked next. This does not keep the order.
				curStates[i] = curStates[nCurStates - 1];
				depths[i] = depths[nCurStates - 1];
				nCurStates--;
			} else {
				curStates[i] = state;
				depths[i]++;
				if (curStates[i].data != null)
					return i;
				i++;
			}
		}
		return -1;
	}

}
