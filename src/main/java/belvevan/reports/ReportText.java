package belvevan.reports;

import javax.swing.BorderFactory;

/**
 * One opaque cell of a report table; the caller sets its colours and font.
 */
public class ReportText extends ReportLabel {
	private static final long serialVersionUID = -3316264186340936418L;

	public ReportText() {
		super();
		setOpaque(true);
		// Padding of 2 px above and below and 6 px left and right inside each cell.
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
	}
}
