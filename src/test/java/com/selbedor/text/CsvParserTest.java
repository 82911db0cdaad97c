/*
 * Tests for CsvParser, which takes text through write and close and reports each line's columns to
 * a listener. The parse helper records each line as the Arrays.toString form of its columns, so
 * every expected entry is one line, and an empty line shows as "[]".
 */
package com.selbedor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CsvParserTest {

	/** Writes text into the parser, closes it and returns each line's columns. */
	private static List<String> parse(CsvParser parser, String text) throws IOException {
		final List<String> lines = new ArrayList<String>();
		parser.setListener(new CsvParserListener() {
			public void lineListener(String[] cols) {
				lines.add(Arrays.toString(cols));
			}
		});
		parser.write(text);
		parser.close();
		return lines;
	}

	@Test
	public void splitsFieldsOnSeparatorAndQuotes() throws IOException {
		// Tab is the default separator, and "\r\n" ends a line. "c\t" gives a trailing empty
		// field. The quoted field keeps its tab and CRLF, and its doubled quote becomes one quote.
		// The closing newline adds a final empty line.
		assertEquals(Arrays.asList("[a, b]", "[c, ]", "[x\ty\r\nz\"q, r]", "[]"),
				parse(new CsvParser(), "a\tb\r\nc\t\n\"x\ty\r\nz\"\"q\"\tr\n"));
		CsvParser parser = new CsvParser();
		// With ';' as the separator, the tab is plain field text.
		parser.setFieldSeparator(';');
		assertEquals(Arrays.asList("[a, b\tc]", "[]"), parse(parser, "a;b\tc\n"));
	}

	@Test
	public void keepsTheFieldOfOneColumnLines() throws IOException {
		assertEquals(Arrays.asList("[a]", "[b]", "[]"), parse(new CsvParser(), "a\nb\n"));
		// A blank line gives an empty line, and a last line with no line end is still reported.
		assertEquals(Arrays.asList("[a]", "[]", "[b]"), parse(new CsvParser(), "\"a\"\n\nb"));
	}

	@Test
	public void rejectsUnclosedQuoteAndSeparatorEqualToQuote() {
		// The quote opened before "b" is never closed, so the parse fails with an IOException.
		assertThrows(IOException.class, () -> parse(new CsvParser(), "a\t\"b\n"));
		CsvParser parser = new CsvParser();
		parser.setQuoteChar('\t');
		// With the quote character equal to the default tab separator, the parser refuses to
		// write.
		assertThrows(IllegalStateException.class, () -> parser.write("a"));
	}

	@Test
	public void readsTypedColumnsByHeaderName() throws Exception {
		final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final List<Object> rows = new ArrayList<Object>();
		CsvParser parser = new CsvParser();
		parser.setListener(new CsvHeaderParserListener() {
			protected void lineListener() {
				rows.add(Arrays.asList(getText("name"), getInt("age"), getLong("id"), getDate("born", format),
						getNullableInt("score")));
			}
		});
		// Columns are found by header name in any order. Ann's empty score gives null. The id
		// 12345678901 is beyond the int range, so it is read as a long. "soon" is no date, so it
		// gives null, and the blank line adds no row.
		parser.write("score\tname\tage\tid\tborn\n\tAnn\t30\t12345678901\t2001-02-03\n\n7\tBob\t40\t2\tsoon\n");
		parser.close();
		assertEquals(Arrays.asList(Arrays.asList("Ann", 30, 12345678901L, format.parse("2001-02-03"), null),
				Arrays.asList("Bob", 40, 2L, null, 7)), rows);
	}
}
