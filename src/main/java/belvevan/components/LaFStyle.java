package belvevan.components;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Look-and-feel styles offered in the Skins menu, grouped by family in declaration order. Styles
 * of one family can be switched live; the names are stored, so they must stay stable.
 */
public enum LaFStyle {
	/**
	 * Constants of one family must stay next to each other, since the menu groups them in this
	 * order.
	 */
	metalOcean("Metal Ocean", KeyEvent.VK_O, Family.metal, OceanLookAndFeel.class.getName()),
	metalSteel("Metal Steel", KeyEvent.VK_S, Family.metal, SteelLookAndFeel.class.getName()),
	/**
	 * Given as class names, so these classes are loaded only when the style is chosen.
	 */
	nimbus("Nimbus", KeyEvent.VK_N, Family.nimbus, "javax.swing.plaf.nimbus.NimbusLookAndFeel"),
	motif("Motif", KeyEvent.VK_M, Family.motif, "com.sun.java.swing.plaf.motif.MotifLookAndFeel"),
	/**
	 * null makes getClassName ask for the system look and feel.
	 */
	system("System", KeyEvent.VK_Y, Family.system, null);

	public static final LaFStyle defaultLaF = nimbus;

	/**
	 * Styles of one family share their look-and-feel implementation.
	 */
	public enum Family {
		metal, nimbus, motif, system
	}

	private final String name;
	private final int mnemonic;
	private final Family family;
	private final String className;

	private LaFStyle(String name, int mnemonic, Family family, String className) {
		this.name = name;
		this.mnemonic = mnemonic;
		this.family = family;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public int getMnemonic() {
		return mnemonic;
	}

	public Family getFamily() {
		return family;
	}

	/**
	 * The system style is resolved when asked for, so that loading the enum needs no toolkit.
	 */
	public String getClassName() {
		return className != null ? className : UIManager.getSystemLookAndFeelClassName();
	}

	/**
	 * Metal with the Ocean theme. The theme is static in MetalLookAndFeel, so it is set again on
	 * every switch.
	 */
	public static class OceanLookAndFeel extends MetalLookAndFeel {
		private static final long serialVersionUID = 1L;

		public OceanLookAndFeel() {
			// Each new instance resets the static Metal theme, undoing whatever the other Metal
			// style set.
			setCurrentTheme(new OceanTheme());
		}
	}

	/**
	 * Metal with the classic steel theme.
	 */
	public static class SteelLookAndFeel extends MetalLookAndFeel {
		private static final long serialVersionUID = 1L;

		public SteelLookAndFeel() {
			// Resets the static theme that OceanLookAndFeel may have replaced.
			setCurrentTheme(new DefaultMetalTheme());
		}
	}
}
