package belvevan.persistence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import belvevan.DataManager;
import belvevan.MainFrame;

/**
 * Shows the database in use, the properties file it was configured from and the number of stored
 * objects of the active account. The caller shows the dialog.
 */
public class DbInfoBox extends JDialog
{
	private static final long	serialVersionUID	= 3269521735460358112L;
	/** shown for values that are not available */
	private static final String	none				= "\u2013";

	public DbInfoBox(MainFrame owner)
	{
		super(owner);
		DataManager dataManager = owner.getDataManager();
		// the menu text without its trailing dots
		String title = dataManager.getI18nText("MainFrame.menu.tools.dbInfo");
		setTitle(title.endsWith("...") ? title.substring(0, title.length() - 3) : title);
		// Closing through the window frame disposes the dialog, like the close button.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Account account = dataManager.getActiveAccount();
		// keys and counts are parallel arrays: counts[i] is shown under keys[i], so both orders
		// must match.
		String[] keys = { "MainFrame.planets", "players", "alliances", "MainFrame.blackholes",
				"MainFrame.spyReports", "MainFrame.battleReports" };
		// Every count starts as the dash, so a missing account or a failed query still shows a
		// full table.
		String[] counts = { none, none, none, none, none, none };
		// the counts need an active account: countByAccount cannot bind a null account
		if (account != null)
		{
			try
			{
				counts[0] = DataManager.format(dataManager.getCount(Planet.class));
				counts[1] = DataManager.format(dataManager.getCount(Player.class));
				counts[2] = DataManager.format(dataManager.getCount(Alliance.class));
				counts[3] = DataManager.format(dataManager.getCount(BlackHole.class));
				counts[4] = DataManager.format(dataManager.getCount(SpyReport.class));
				counts[5] = DataManager.format(dataManager.getCount(BattleReport.class));
			}
			catch (SQLException ex)
			{
				// After a failed query the counts fetched before it stay and the rest keep the
				// dash; the dialog is still built.
				owner.showErrorInfo(ex);
			}
		}

		JPanel info = new JPanel(new GridBagLayout());
		info.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		// Each addRow takes the next row, so the account and the six counts follow the three
		// header rows.
		int row = 0;
		addRow(info, row++, dataManager.getI18nText("DbInfoBox.database"), dataManager.getDbName());
		addRow(info, row++, dataManager.getI18nText("DbInfoBox.propertiesFile"), dataManager.getConfigFile());
		addRow(info, row++, dataManager.getI18nText("MainFrame.account"), account != null ? account.getName() : null);
		for (int i = 0; i < keys.length; i++)
		{
			addRow(info, row++, dataManager.getI18nText(keys[i]), counts[i]);
		}

		JButton close = new JButton(dataManager.getI18nText("DbInfoBox.close"));
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		// Enter closes the dialog.
		getRootPane().setDefaultButton(close);

		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Sizes the dialog to its rows; must follow the last add.
		pack();
	}

	/**
	 * Adds a label and its value in the given row; a null value is shown as a dash. The label gets
	 * a colon unless its text already ends with one.
	 */
	private void addRow(JPanel panel, int row, String label, String value)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		// The right inset of 10 separates the label column from the value column.
		c.insets = new Insets(2, 0, 2, 10);
		panel.add(new JLabel(label.endsWith(":") ? label : label + ":"), c);
		c.insets = new Insets(2, 0, 2, 0);
		panel.add(new JLabel(value != null ? value : none), c);
	}
}
