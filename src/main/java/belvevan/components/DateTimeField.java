package belvevan.components;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Date and time input (yyyy-MM-dd HH:mm:ss), starting at the current time.
 */
public class DateTimeField extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Default model: the current time, with no lower or upper bound.
	 */
	private final SpinnerDateModel model = new SpinnerDateModel();

	public DateTimeField() {
		super(new BorderLayout());
		JSpinner spinner = new JSpinner(model);
		// The pattern is used both to show the date and to read typed input.
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
		add(spinner, BorderLayout.CENTER);
	}

	/**
	 * @return the chosen time, never null
	 */
	public Date getDate() {
		return model.getDate();
	}
}
