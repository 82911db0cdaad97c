/*
 * Tests I18N.messages, which returns an implementation of an interface whose methods give text
 * from a CSV resource beside it for a locale. Missing translations fall back to default text or to
 * a "not localized" notice. An interface with no resource is rejected.
 */
package com.selbedor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Locale;

import org.junit.Test;

public class I18NTest {

	/** Messages read from Greetings.csv beside this class. */
	public interface Greetings {
		String hello(String name);

		String bye();

		String unknown();
	}

	/** An interface with no resource. */
	public interface Unlisted {
		String hello();
	}

	@Test
	public void localizesWithFallback() {
		Greetings german = I18N.messages(Greetings.class, Locale.GERMAN);
		assertEquals("Hallo Ann!", german.hello("Ann"));
		assertEquals("Bye", german.bye());
		assertEquals("Property unknown not localized for locale de.", german.unknown());
		// French has no entry here, so the default "Hello" text is used, with the name still
		// filled in.
		assertEquals("Hello Ann!", I18N.messages(Greetings.class, Locale.FRENCH).hello("Ann"));
	}

	@Test
	public void rejectsInterfaceWithNoResource() {
		assertThrows(IllegalArgumentException.class, () -> I18N.messages(Unlisted.class, Locale.GERMAN));
	}
}
