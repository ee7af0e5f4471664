package belvevan.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.ModulePane;

/**
 * Main tab holding one search per inner tab, with buttons to open a new search and to close the
 * selected one. Starts with one search.
 */
public abstract class SummaryPane extends JPanel implements ModulePane {

	private static final long serialVersionUID = -6314770457019245431L;

	protected MainFrame parent;
	protected JTabbedPane pane;

	private JButton newButton;
	private JButton closeButton;
	/** Running number of the tab titles. */
	private int count;
	/** Client property of a search tab holding the number of its title. */
	private static final String NUMBER = "SummaryPane.number";

	public SummaryPane(MainFrame parent) {
		super(new BorderLayout());
		this.parent = parent;
		pane = new JTabbedPane() {
			private static final long serialVersionUID = 2104917337562373808L;

			@Override
			public void insertTab(String title, Icon icon, Component component, String tip, int index) {
				super.insertTab(title, icon, component, tip, index);
				// The number of the title is kept, so update() can retitle the tab in another language.
				if (component instanceof JComponent) {
					((JComponent) component).putClientProperty(NUMBER, Integer.valueOf(count));
				}
				// A new search is shown at once, so update() reaches it.
				setSelectedComponent(component);
			}
		};
		// Each inner tab is refreshed when it comes to the front, e.g. after an account change.
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				update();
			}
		});

		newButton = new JButton();
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionNew();
			}
		});
		closeButton = new JButton();
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2));
		buttonPanel.add(newButton);
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.NORTH);

		add(createCenterPanel(), BorderLayout.CENTER);
		// Called last, because update, reached through the change listener, uses the buttons
		// created above.
		actionNew();
	}

	protected abstract JPanel createCenterPanel();

	/**
	 * Opens a new search in its own tab.
	 */
	protected abstract void actionNew();

	/**
	 * Closes the selected search; the last one stays.
	 */
	protected void actionClose() {
		int index = pane.getSelectedIndex();
		// The last tab is never removed, and the close button is disabled then.
		if (index >= 0 && pane.getTabCount() > 1) {
			pane.removeTabAt(index);
		}
		update();
	}

	/**
	 * Title of the next new tab, numbered in order of creation.
	 */
	protected String getTitle() {
		// Never decreases, so numbers of closed tabs are not reused, and the first tab is 1.
		count++;
		return parent.getDataManager().getI18nText("SummaryPane.title", Integer.valueOf(count));
	}

	/**
	 * Forwards to the selected search and refreshes the button texts.
	 */
	@Override
	public void update() {
		Component c = pane.getSelectedComponent();
		if (c instanceof ModulePane) {
			((ModulePane) c).update();
		}
		DataManager dataManager = parent.getDataManager();
		newButton.setText(dataManager.getI18nText("SummaryPane.new"));
		closeButton.setText(dataManager.getI18nText("SummaryPane.close"));
		closeButton.setEnabled(pane.getTabCount() > 1);
		for (int i = 0; i < pane.getTabCount(); i++) {
			Component tab = pane.getComponentAt(i);
			Object number = tab instanceof JComponent ? ((JComponent) tab).getClientProperty(NUMBER) : null;
			if (number != null) {
				// The stored number lets the title follow a change of language.
				pane.setTitleAt(i, dataManager.getI18nText("SummaryPane.title", number));
			}
		}
	}
}
