package com.selbedor.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Input and output utilities.
 */
public class IoUtils {

	/**
	 * Copies every character of the reader into the writer until the end of
	 * input. Neither is closed.
	 * 
	 * @param reader
	 *            The reader to read from.
	 * @param writer
	 *            The writer to write to.
	 * @throws IOException
	 *             When reading or writing fails.
	 */
	public static void pumpReader(Reader reader, Writer writer) throws IOException {
		char[] buf = new char[4096];
		int n;
		// Only n characters are written, since a read may fill just part of the buffer. A result
		// of -1 marks the end of input.
		while ((n = reader.read(buf)) != -1)
			writer.write(buf, 0, n);
	}
}
