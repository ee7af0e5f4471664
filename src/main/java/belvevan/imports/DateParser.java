package belvevan.imports;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import belvevan.DataManager;

/**
 * Thread-safe reading and writing of report dates in the default time zone.
 */
public final class DateParser {
	/**
	 * DateTimeFormatter is immutable, so shared static instances may be used from any thread. The
	 * patterns are tried in this order.
	 */
	private static final DateTimeFormatter[] formats = { DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
			DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss") };

	private DateParser() {
	}

	/**
	 * Accepts "yyyy-MM-dd HH:mm:ss" and "dd.MM.yyyy HH:mm:ss", optionally with ", " between date and
	 * time.
	 * 
	 * @return epoch milliseconds
	 * @throws IllegalArgumentException for null or unparsable text
	 */
	public static long parse(String text) {
		if (text != null) {
			// Only the first comma and the spaces after it are replaced. For example, "dd.MM.yyyy,
			// HH:mm:ss" becomes "dd.MM.yyyy HH:mm:ss".
			String value = text.trim().replaceFirst(",\\s*", " ");
			for (DateTimeFormatter format : formats) {
				try {
					// The local time is read in the machine's zone, so the same text gives
					// different epoch values on machines in different zones.
					return LocalDateTime.parse(value, format).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				} catch (DateTimeParseException e) {
					// try the next pattern
				}
			}
		}
		throw new IllegalArgumentException("Unparsable date: " + text);
	}

	/**
	 * Formats with the pattern of DataManager.getDateFormat().
	 */
	public static String format(long time) {
		// A new formatter is built on each call, so a changed pattern applies at once.
		DateTimeFormatter format = DateTimeFormatter.ofPattern(DataManager.getDateFormat().toPattern());
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).format(format);
	}
}
