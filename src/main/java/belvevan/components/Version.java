/*
 * An immutable version triple with a lenient parser, value equality over all three parts and
 * dotted text output.
 */
package belvevan.components;

/**
 * Program or file version in the form major.minor.micro.
 */
public class Version {
	private final int major;
	private final int minor;
	private final int micro;

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/**
	 * Lenient parse: missing or unreadable parts count as 0, so null or "" gives 0.0.0.
	 */
	public static Version valueOf(String text) {
		int[] parts = new int[3];
		if (text != null) {
			String[] split = text.trim().split("\\.");
			// Parsing stops at the first unreadable part, so "1.x.3" gives 1.0.0 and "2.5" gives
			// 2.5.0. Any parts beyond the third are ignored.
			for (int i = 0; i < parts.length && i < split.length; i++) {
				try {
					parts[i] = Integer.parseInt(split[i].trim());
				} catch (NumberFormatException e) {
					break;
				}
			}
		}
		return new Version(parts[0], parts[1], parts[2]);
	}

	public int getMajor() {
		return major;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Version)) {
			return false;
		}
		Version other = (Version) obj;
		return major == other.major && minor == other.minor && micro == other.micro;
	}

	@Override
	public int hashCode() {
		// Equal versions give equal hashes, since equals compares the same three fields.
		return (major * 31 + minor) * 31 + micro;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
