package com.selbedor.text;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility listener to be used with CsvParser that knows how to interpret lines
 * with one header line and fetch column values from them.
 * 
 * 
 */
public abstract class CsvHeaderParserListener implements CsvParserListener {

	/**
	 * This maps each header name to its column index. If a header name appears twice, the later
	 * column wins.
	 */
	private Map<String, Integer> columns = new HashMap<String, Integer>();
	private boolean header = true;
	private String[] currentRow;

	/**
	 * The first call is always taken as the header, even if it is empty, and is never passed on to
	 * subclasses.
	 */
	public void lineListener(String[] cols) throws IOException {
		if (header) {
			for (int i = 0; i < cols.length; i++)
				columns.put(cols[i], i);
			header = false;
			return;
		}
		// Empty rows, such as blank lines, are skipped without calling the subclass.
		if (cols.length == 0)
			return;
		currentRow = cols;
		lineListener();
	}

	/**
	 * Fetch string value of a column with a given name. Should only be called
	 * from {@link #lineListener()}.
	 */
	public String getText(String col) {
		// An unknown column name makes columns.get return null, and unboxing it throws a
		// NullPointerException. getDate alone returns null in that case.
		return currentRow[columns.get(col)];
	}

	/**
	 * Fetch signed 32-bit int value of a column with a given name. Should only
	 * be called from {@link #lineListener()}.
	 */
	public int getInt(String col) {
		return Integer.parseInt(currentRow[columns.get(col)]);
	}

	/**
	 * Fetch signed 64-bit int value of a column with a given name. Should only
	 * be called from {@link #lineListener()}.
	 */
	public long getLong(String col) {
		return Long.parseLong(currentRow[columns.get(col)]);
	}

	/**
	 * Fetch Date value of a column with a given name. Should only be called
	 * from {@link #lineListener()}.
	 */
	public Date getDate(String col, DateFormat dateFormat) {
		Integer column = columns.get(col);
		if (column == null)
			return null;
		String text = currentRow[column];
		try {
			return dateFormat.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Fetch Integer value of a column with a given name (or null if parsing
	 * fails). Should only be called from {@link #lineListener()}.
	 */
	public Integer getNullableInt(String col) {
		// A missing column still throws here. Only an empty cell or text that is not a number
		// gives null.
		String s = currentRow[columns.get(col)];
		if (s.length() == 0)
			return null;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Invoked when a row has been fully parsed. Use getters in this class to
	 * fetch typed column values from the current row.
	 */
    protected abstract void lineListener();

}
