package com.selbedor.text;

import java.io.IOException;

/**
 * Listener to be notified about parsed lines in CSV.
 * 
 * 
 */
public interface CsvParserListener {

	/**
	 * Called when a new parsed line is available.
	 * 
	 * @param cols
	 *            Values separated by individual columns.
	 * 
	 * @throws IOException
	 *             An I/O error can be signalled to user.
	 */
	public void lineListener(String[] cols) throws IOException;

}
