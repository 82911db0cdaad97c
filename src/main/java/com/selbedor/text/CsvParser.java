package com.selbedor.text;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Utility class to use when parsing text files in CSV/RFC4180 format. To use it
 * as a parser, simply create a listener, install it to the parser and pump all
 * characters into the {@link #write(char[], int, int)} method. When all data
 * has been written to the parser, call {@link #close()} to flush any pending
 * data.
 * 
 * 
 */
public class CsvParser extends Writer {

	/**
	 * The defaults are a tab as separator and a double quote as the quote char. They must differ,
	 * which write checks on every call.
	 */
	private char fieldSeparator = '\t';

	private char quote = '"';

	private CsvParserListener listener;

	/* parser state variables */
	private static final int STATE_IN_QUOTE = 0;

	/**
	 * This state means a quote was seen inside a quoted field. The next character decides whether
	 * it closed the field or was the first of a doubled quote.
	 */
	private static final int STATE_EXITING_QUOTE = 1;

	private static final int STATE_NORMAL = 2;

	/**
	 * These track which CR/LF sequence was seen last, so that CRLF or LFCR ends only one line.
	 */
	private static final int LINEEND_CR = 3;

	private static final int LINEEND_LF = 4;

	private static final int LINEEND_CRLF = 5;

	private static final int LINEEND_LFCR = 6;

	private static final int LINEEND_NONE = 7;

	private int state = STATE_NORMAL;

	private int lineEndingState = LINEEND_NONE;

	/* line buffers */
	private StringBuilder stringBuilder = null;

	private LinkedList columns = new LinkedList();

	/**
	 * Sets the field separator.
	 * 
	 * @param fieldSeparator
	 *            The field separator to set; must not be a line ending char.
	 */
	public void setFieldSeparator(char fieldSeparator) {
		if (fieldSeparator == '\r' || fieldSeparator == '\n')
			throw new IllegalArgumentException("Field separator must not be a line ending char.");
		this.fieldSeparator = fieldSeparator;
	}

	/**
	 * Returns the current field separator.
	 * 
	 * @return Current field separator.
	 */
	public char getFieldSeparator() {
		return fieldSeparator;
	}

	/**
	 * Sets the quote char. This character is used to quote fields.
	 * 
	 * @param quote
	 *            The new quote char.
	 */
	public void setQuoteChar(char quote) {
		if (quote == '\r' || quote == '\n')
			throw new IllegalArgumentException("Quote must not be a line ending char.");
		this.quote = quote;
	}

	/**
	 * Returns the current quote char.
	 * 
	 * @return Current quote char.
	 */
	public char getQuoteChar() {
		return quote;
	}

	/**
	 * Sets a listener to be notified about completed lines. When a new line is
	 * read, the data in the buffer is passed to the listener.
	 * 
	 * @param listener
	 *            The listener to use.
	 */
	public void setListener(CsvParserListener listener) {
		this.listener = listener;
	}

	/**
	 * Flushes the complete line to the listener.
	 * 
	 * @throws IOException
	 */
	private void flushLine() throws IOException {
		// A trailing field with no separator or line end after it, such as at end of input, is
		// added here before the line is sent.
		if (stringBuilder != null && stringBuilder.length() > 0) {
			columns.add(stringBuilder.toString());
			stringBuilder = new StringBuilder();
		}
		if (listener != null) {
			String[] cols = new String[columns.size()];
			columns.toArray(cols);
			listener.lineListener(cols);
		}
		// The column list is cleared even when there is no listener, so lines do not pile up.
		columns.clear();
	}

	/**
	 * Close the parser so that all provided data is processed and passed to the
	 * listener. {@link IOException} is thrown when a quoted field is not
	 * closed at the end of the data.
	 * 
	 * @throws IOException
	 *             For invalid file syntax.
	 */
	public void close() throws IOException {
		// If the file ends inside an open quoted field, that is an error. A closing quote at end
		// of input is fine.
		switch (state) {
		case STATE_EXITING_QUOTE:
		case STATE_NORMAL:
			flushLine();
			return;
		default:
			throw new IOException("Unexpected end of CSV file (missing closing quote).");
		}
	}

	/**
	 * There is no effect.
	 */
	public void flush() throws IOException {
		// Nothing to flush here
	}

	/*
	 * Feeds the given characters through the parser state machine, notifying
	 * the listener about each completed line.
	 */
	public void write(char[] buf, int offset, int length) throws IOException {
		char c;

		// This check runs on every write, because the setters can be called in either order and
		// only together must they differ.
		if (quote == fieldSeparator)
			throw new IllegalStateException("Field separator must not be the same as quote char ('" + fieldSeparator
					+ "').");

		if (offset < 0 || length < 0)
			throw new IllegalArgumentException();
		if (offset >= buf.length)
			return;
		// The length is cut to fit the buffer instead of throwing an error.
		if (offset + length > buf.length)
			length = buf.length - offset;
		for (int i = offset; i < offset + length; i++) {
			c = buf[i];
			switch (state) {

			case STATE_EXITING_QUOTE:
				if (c == '\r' || c == '\n' || c == fieldSeparator) {
					state = STATE_NORMAL;
					columns.add(stringBuilder.toString());
					stringBuilder = new StringBuilder();
					if (c == '\r' || c == '\n') {
						processLineEndingState(c);
						flushLine();
					}
				} else {
					// quote not followed by a separator or line end: we will
					// have a quote char in the field
					stringBuilder.append(quote);
					// A doubled quote adds one quote char to the field, for example "a""b" gives
					// a"b.
					if (c == quote) {
						// write quote and stay in quoted mode
						state = STATE_IN_QUOTE;
					} else {
						// there is a mid-token quote: end of quote and something
						// else
						state = STATE_IN_QUOTE;
						// Text after a closing quote is kept as literal: "ab"x gives the field
						// ab"x and stays in quote mode.
						stringBuilder.append(c);
					}
				}
				break;

			case STATE_NORMAL:
				if (c == fieldSeparator) {
					// Field separator reached
					if (stringBuilder != null)
						columns.add(stringBuilder.toString());
					else
						columns.add("");
					// A null builder means nothing was read for this field yet, so it counts as
					// empty.
					stringBuilder = new StringBuilder();
				} else if (c == '\r' || c == '\n') {
					// The second character of a CRLF or LFCR pair returns false, so it adds no
					// empty extra line.
					if (processLineEndingState(c)) {
						// After a separator the last field is added here, even when empty. A line
						// with no separator is left to flushLine, which adds the builder only if
						// it is non-empty, so a blank line gives zero columns.
						if (stringBuilder != null && columns.size() > 0) {
							columns.add(stringBuilder.toString());
							stringBuilder = null;
						}
						flushLine();
					}
				} else {
					// This is called so that a normal character resets the line ending tracking.
					// Otherwise a later CR or LF would be counted as the second half of a pair.
					processLineEndingState(c);
					if (stringBuilder == null)
						stringBuilder = new StringBuilder();
					// A quote opens a quoted field only at the start of the field. In the middle
					// of a field it is taken as a literal.
					if (c == quote && stringBuilder.length() == 0) {
						state = STATE_IN_QUOTE;
					} else
						stringBuilder.append(c);
				}
				break;

			case STATE_IN_QUOTE:
				if (c == quote)
					state = STATE_EXITING_QUOTE;
				else
					stringBuilder.append(c);
				break;

			default:
				throw new IllegalStateException("Invalid parser state: " + state);
			}
		}
	}

	/**
	 * Processes state of the line endings.
	 * 
	 * @param c
	 *            Current character.
	 * @return Returns 'true' if the current character terminates current line.
	 */
	private boolean processLineEndingState(char c) {
		boolean newLine;
		switch (lineEndingState) {
		case LINEEND_NONE:
			if (c == '\r') {
				lineEndingState = LINEEND_CR;
				newLine = true;
			} else if (c == '\n') {
				lineEndingState = LINEEND_LF;
				newLine = true;
			} else
				newLine = false;
			break;
		case LINEEND_CR:
			if (c == '\r') {
				newLine = true;
				lineEndingState = LINEEND_CR;
			} else if (c == '\n') {
				// CR followed by LF is one line end, and the line was already sent on the CR.
				newLine = false;
				lineEndingState = LINEEND_CRLF;
			} else {
				newLine = false;
				lineEndingState = LINEEND_NONE;
			}
			break;
		case LINEEND_LF:
			if (c == '\r') {
				newLine = false;
				lineEndingState = LINEEND_LFCR;
			} else if (c == '\n') {
				newLine = true;
				lineEndingState = LINEEND_LF;
			} else {
				newLine = false;
				lineEndingState = LINEEND_NONE;
			}
			break;
		case LINEEND_LFCR:
		case LINEEND_CRLF:
			// After a full pair, another CR or LF starts a new line end, so CRLFCRLF gives two
			// lines.
			if (c == '\r') {
				newLine = true;
				lineEndingState = LINEEND_CR;
			} else if (c == '\n') {
				newLine = true;
				lineEndingState = LINEEND_LF;
			} else {
				newLine = false;
				lineEndingState = LINEEND_NONE;
			}
			break;
		default:
			throw new IllegalStateException("Illegal line ending state: " + lineEndingState);
		}
		return newLine;
	}

}
