/*
 * Shows battle report panes as tabs in the inherited pane. Each new action adds a fresh
 * BattleReportPane under this pane's title and then refreshes.
 */
package belvevan.search;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import belvevan.MainFrame;
import belvevan.persistence.Planet;

public class BattleReportSummaryPane extends SummaryPane {
	private static final long serialVersionUID = 5648446370033603635L;	
	
	public BattleReportSummaryPane(MainFrame parent) {
		super(parent);	
	}
	
	@Override
	protected JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(pane, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Opens a new tab that is already searched to the given planet's system through setPlanet,
	 * then refreshes this pane.
	 */
	public void actionNew(Planet planet) {
		BattleReportPane reportPane = initPane();
		
		reportPane.setPlanet(planet);
		update();
	}
	
	@Override
	protected void actionNew() {	
		initPane();		
		update();
	}
	
	private BattleReportPane initPane() {
		BattleReportPane reportPane = new BattleReportPane(parent);
		
		pane.addTab(getTitle(), reportPane);
		
		return reportPane;
	}

}
