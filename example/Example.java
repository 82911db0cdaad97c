import com.selbedor.io.IoUtils;
import com.selbedor.text.CsvHeaderParserListener;
import com.selbedor.text.CsvParser;
import com.selbedor.text.FastSearch;

import java.io.InputStreamReader;
import java.util.Iterator;

/**
 * Reads a tab-separated table with a header line from standard input and
 * prints the names that start with the word given, then those within one edit
 * of it.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		final FastSearch<String> search = new FastSearch<String>();
		CsvParser parser = new CsvParser();
		parser.setListener(new CsvHeaderParserListener() {
			protected void lineListener() {
				// The name column serves as both key and item, so each search returns the names
				// themselves.
				search.add(getText("name"), getText("name"));
			}
		});
		IoUtils.pumpReader(new InputStreamReader(System.in, "UTF-8"), parser);
		// Closing lets the parser deliver a last line that has no line end, before any search
		// runs.
		parser.close();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException.
		print("Starting with " + args[0] + ":", search.findStartingWith(args[0]));
		print("Within one edit of " + args[0] + ":", search.findFuzzy2(args[0], 1));
	}

	private static void print(String title, Iterator<String> names) {
		System.out.println(title);
		while (names.hasNext())
			System.out.println("\t" + names.next());
	}
}
