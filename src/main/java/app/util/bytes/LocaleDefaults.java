/*
 * Holds `Locale.US` as a shared default locale in a public, reassignable static field.
 */
package app.util.bytes;

import java.util.Locale;

public final class LocaleDefaults {

	public static Locale defaultLocale = get_usa_locale();

	private static Locale get_usa_locale() {
		Locale set_locale = Locale.US;
		return set_locale;
	}
	
}
