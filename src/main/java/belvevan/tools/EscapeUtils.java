package belvevan.tools;

/**
 * XML entity escaping; unescapeXml(escapeXml(s)) gives s back for any text. null stays null.
 */
public final class EscapeUtils {

	private EscapeUtils() {
	}

	/**
	 * Replaces & < > " ' by their entities.
	 */
	public static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Resolves the five named entities and numeric ones (&#NN; and &#xHH;) in a single pass, so
	 * "&amp;lt;" becomes "&lt;". Unknown or broken entities are kept as they are.
	 */
	public static String unescapeXml(String text) {
		// Text without an '&' comes back as the same instance, with no copy.
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// An '&' starts an entity only if a ';' follows somewhere. "&;" gives an empty name,
			// which resolves to null and is kept.
			int end = c == '&' ? text.indexOf(';', i) : -1;
			String resolved = end > i ? resolve(text.substring(i + 1, end)) : null;
			if (resolved != null) {
				sb.append(resolved);
				// Going on after the ';' keeps resolved text out of the scan, so "&amp;lt;" yields
				// "&lt;" and not "<".
				i = end + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static String resolve(String entity) {
		switch (entity) {
		case "amp": return "&";
		case "lt": return "<";
		case "gt": return ">";
		case "quot": return "\"";
		case "apos": return "'";
		}
		if (entity.startsWith("#") && entity.length() > 1) {
			try {
				boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
				// NumberFormatException is an IllegalArgumentException, as is the error toChars
				// throws for a negative or too large code point. So "&#x;" and "&#-1;" stay as
				// written.
				int code = hex ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
