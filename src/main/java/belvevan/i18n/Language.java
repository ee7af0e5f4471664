package belvevan.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

import belvevan.DataManager;

/**
 * Language of an account's texts. The names are stored, so they must stay stable.
 */
public enum Language {
	english(Locale.ENGLISH), german(Locale.GERMAN);

	private final Locale locale;

	private Language(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * @throws java.util.MissingResourceException if no bundle exists
	 */
	public ResourceBundle getResourceBundle() {
		// A bundle is looked up on every call. ResourceBundle caches loaded bundles, so repeated
		// calls stay cheap.
		return ResourceBundle.getBundle(DataManager.resourcePath, locale);
	}
}
