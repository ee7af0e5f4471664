/*
 * A JLabel that installs the Metal label UI on every setUI call, ignoring the UI passed in, so
 * report labels keep the Metal rendering under any look and feel.
 */
package belvevan.reports;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.metal.MetalLabelUI;

public class ReportLabel extends JLabel {
	private static final long serialVersionUID = 7551929826709568383L;

	public ReportLabel() {
		super();
		init();
	}

	public ReportLabel(String text) {
		super(text);
		init();
	}

	public ReportLabel(Icon image) {
		super(image);
		init();
	}

	public ReportLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		init();
	}

	public ReportLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		init();
	}

	public ReportLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		init();
	}

	@Override
	public void setUI(LabelUI ui) {
		// The argument is discarded; a fresh Metal UI is created for this label each time.
		super.setUI((LabelUI) MetalLabelUI.createUI(this));
	}

	private void init() {
	}
}
