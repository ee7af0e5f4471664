/*
 * Fills the inherited tabbed pane with black hole searches, one BlackHolePane per tab, opened when
 * the pane is built and on each new-search request.
 */
package belvevan.search;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import belvevan.MainFrame;

/**
 * Holds BlackHolePane tabs. Every new search opens in a new tab.
 */
public class BlackHoleSummaryPane extends SummaryPane {

	private static final long serialVersionUID = -1482254203987021446L;

	public BlackHoleSummaryPane(MainFrame parent) {
		super(parent);
	}

	@Override
	protected JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// pane already exists here, because the SummaryPane constructor creates it before calling
		// createCenterPanel.
		panel.add(pane, BorderLayout.CENTER);
		return panel;
	}

	@Override
	protected void actionNew() {
		initPane();
		// insertTab has already selected the new tab, so update refreshes that new search.
		update();
	}

	private BlackHolePane initPane() {
		BlackHolePane blackHolePane = new BlackHolePane(parent);
		// getTitle raises the counter before addTab runs, so the number insertTab stores on the
		// tab matches its title.
		pane.addTab(getTitle(), blackHolePane);
		return blackHolePane;
	}

}
