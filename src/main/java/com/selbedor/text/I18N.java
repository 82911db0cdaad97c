/*
 * Builds and caches a proxy that implements a caller-supplied interface, where each method returns
 * a localized string read from a CSV resource stored next to that interface. The messages method
 * ranks locale candidates and opens the most specific resource it finds. It parses that resource
 * with CsvParser, and the listener fills a key-to-text map that an invocation handler serves.
 * Results are kept per interface and locale in a static map, which the synchronized method guards.
 */
package com.selbedor.text;

import com.selbedor.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class I18N {
	public static synchronized <T> T messages(Class<T> type, Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();
		TypeLocaleKey key = new TypeLocaleKey(type, locale);
		// The cache is a plain static HashMap, guarded by this synchronized method. Each type and
		// locale pair is parsed once and kept for the life of the class.
		if (map.containsKey(key))
			return (T) map.get(key);
		// Candidates run from most to least specific and always end with "en". For example,
		// Locale("de","AT") gives ["de_AT","de","en"]. The same list picks the resource file and
		// the preferred CSV column.
		String[] localeStrings = localeStrings(locale);
		String resourceName = type.getSimpleName();
		String resourceExt = ".csv";
		InputStream is = null;
		for (int i = 0; i < localeStrings.length; i++) {
			is = type.getResourceAsStream(resourceName + "_" + localeStrings[i] + resourceExt);
			if (is != null)
				break;
		}
		// When no locale-suffixed resource exists, the plain name such as Foo.csv is used before
		// giving up.
		if (is == null)
			is = type.getResourceAsStream(resourceName + resourceExt);
		if (is == null)
			throw new IllegalArgumentException("Internationalization resource " + resourceName + " not found.");
		Map<String, String> properties = new HashMap<String, String>();
		CsvParser parser = new CsvParser();
		parser.setListener(new PropertiesParserListener(properties, localeStrings));
		InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
		try {
			IoUtils.pumpReader(isr, parser);
			parser.close();
		} catch (IOException e) {
			throw new IllegalStateException("Error reading localization properties.", e);
		}
		// The proxy dispatches every interface method to one handler that looks up text by method
		// name only, so overloaded methods share a single entry.
		Object result = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
				new PropertiesInvocationHandler(properties, locale.toString()));
		map.put(key, result);
		return (T) result;
	}

	/**
	 * The array is sized to exactly the parts present, so the index i fills it without gaps. With
	 * an empty language the result is just ["en"].
	 */
	private static String[] localeStrings(Locale locale) {
		int i = 0;
		String[] result;
		String language = locale.getLanguage();
		if (language == null || language.isEmpty())
			result = new String[1];
		else {
			String country = locale.getCountry();
			if (country == null || country.isEmpty())
				result = new String[2];
			else {
				String variant = locale.getVariant();
				if (variant == null || variant.isEmpty())
					result = new String[3];
				else {
					result = new String[4];
					result[i++] = language + "_" + country + "_" + variant;
				}
				result[i++] = language + "_" + country;
			}
			result[i++] = language;
		}
		result[i++] = "en";
		return result;
	}

	private static Map<TypeLocaleKey, Object> map = new HashMap<TypeLocaleKey, Object>();

	private static class PropertiesInvocationHandler implements InvocationHandler {
		private final Map<String, String> properties;
		private final String locale;

		public PropertiesInvocationHandler(Map<String, String> properties, String locale) {
			this.properties = properties;
			this.locale = locale;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String localizedProperty = properties.get(method.getName());
			// A key with no text yields a readable placeholder message instead of an exception.
			// MessageFormat is applied only when arguments are passed.
			if (localizedProperty == null)
				return MessageFormat.format("Property {0} not localized for locale {1}.", method.getName(), locale);
			if (args != null && args.length > 0)
				return MessageFormat.format(localizedProperty, args);
			else
				return localizedProperty;
		}
	}

	private static class PropertiesParserListener implements CsvParserListener {
		private boolean firstLine = true;
		private final Map<String, String> properties;
		private final String[] localeStrings;
		private int[] indices;

		public PropertiesParserListener(Map<String, String> properties, String[] localeStrings) {
			this.properties = properties;
			this.localeStrings = localeStrings;
			this.indices = new int[localeStrings.length];
		}

		public void lineListener(String[] cols) throws IOException {
			if (firstLine) {
				for (int i = 0; i < cols.length; i++)
					for (int j = 0; j < indices.length; j++) {
						// Each header cell is used as a regular expression against a locale
						// string, and a later matching column overwrites an earlier one. A locale
						// that matches nothing keeps index 0.
						if (localeStrings[j].matches(cols[i]))
							indices[j] = i;
					}
				firstLine = false;
				return;
			}
			for (int j = 0; j < indices.length; j++) {
				int column = indices[j];
				// Column 0 holds the key, so an index of 0 means "no column". Locales are tried in
				// preference order, and the first non-empty cell wins. For example, with an empty
				// "de" cell, "de" falls back to the "en" text.
				if (column > 0 && column < cols.length && !cols[column].isEmpty()) {
					properties.put(cols[0], cols[column]);
					break;
				}
			}
		}
	}

	private static class TypeLocaleKey {
		private final Class<?> type;
		private final Locale locale;

		public TypeLocaleKey(Class<?> type, Locale locale) {
			this.type = type;
			this.locale = locale;
		}

		/**
		 * Type and locale together form the key, so one interface gets a separate cached proxy for
		 * each locale.
		 */
		public int hashCode() {
			return type.hashCode() ^ locale.hashCode();
		}

		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (!(obj instanceof TypeLocaleKey))
				return false;
			TypeLocaleKey other = (TypeLocaleKey) obj;
			return type.equals(other.type) && locale.equals(other.locale);
		}

	}
}
