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
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
