/*
 * Builds a fixed-size dialog with an icon beside a column of text lines: the program name, the
 * version from the static field, and, when the data manager reports them, the database name and
 * the configuration file, with a Close button that disposes it.
 */
package belvevan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import belvevan.components.Version;

/**
 * Program name, version and database in use.
 */
public class AboutBox extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * One version object shared by every caller of getVersion; the dialog prints its toString
	 * form.
	 */
	private static final Version version = new Version(3, 0, 0);

	public static Version getVersion() {
		return version;
	}

	public AboutBox(MainFrame owner) {
		super(owner);
		DataManager dataManager = owner.getDataManager();
		setTitle(dataManager.getI18nText("AboutBox.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JLabel name = new JLabel("SI Archive");
		// Bold and 1.5 times the label's own size, so a 12-point label font gives an 18-point
		// name.
		name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() * 1.5f));
		// Zero rows and one column lets the grid add one row per label, with 4 pixels between
		// rows.
		JPanel text = new JPanel(new GridLayout(0, 1, 0, 4));
		text.add(name);
		text.add(new JLabel(dataManager.getI18nText("AboutBox.version", version.toString())));
		// The database and configuration lines are left out when their value is null, so the grid
		// holds two to four rows.
		if (dataManager.getDbName() != null) {
			text.add(new JLabel(dataManager.getI18nText("AboutBox.database", dataManager.getDbName())));
		}
		if (dataManager.getConfigFile() != null) {
			text.add(new JLabel(dataManager.getI18nText("AboutBox.config", dataManager.getConfigFile())));
		}

		JPanel center = new JPanel(new BorderLayout(16, 0));
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		center.add(new JLabel(Resources.getIcon("/symbol.png")), BorderLayout.WEST);
		center.add(text, BorderLayout.CENTER);

		JButton close = new JButton(dataManager.getI18nText("Close"));
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter closes the dialog because Close is the default button.
		getRootPane().setDefaultButton(close);
		setResizable(false);
		pack();
	}
}
