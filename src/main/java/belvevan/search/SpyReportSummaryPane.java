/*
 * Hosts spy report searches as tabs: each new action adds a fresh SpyReportPane to the inherited
 * tabbed pane, optionally preset to search one planet's system, and then refreshes the view.
 */
package belvevan.search;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import belvevan.MainFrame;
import belvevan.persistence.Planet;

public class SpyReportSummaryPane extends SummaryPane {

    private static final long serialVersionUID = 5648446370033603635L;

    public SpyReportSummaryPane(MainFrame parent) {
        super(parent);
    }
        
    protected JPanel createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pane, BorderLayout.CENTER);
        return panel;
    }
    
    public void actionNew(Planet planet) {
        initPane().setPlanet(planet);
        update();
    }
    
    protected void actionNew() {
        initPane();
        update();
    }

    /**
     * Adds the new pane under getTitle() and returns it so actionNew(Planet) can preset it.
     */
    private SpyReportPane initPane() {
        SpyReportPane reportPane = new SpyReportPane(parent);
        pane.addTab(getTitle(), reportPane);
        return reportPane;
    }

}
