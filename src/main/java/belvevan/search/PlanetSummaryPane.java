package belvevan.search;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import belvevan.MainFrame;
import belvevan.components.Position;
import belvevan.persistence.Alliance;
import belvevan.persistence.Player;

/**
 * Holds PlanetPane tabs. Every new search opens in a new tab; the galaxy view opens searches for
 * a system, a player or an alliance here.
 */
public class PlanetSummaryPane extends SummaryPane {

	private static final long serialVersionUID = 2938416720345967783L;

	public PlanetSummaryPane(MainFrame parent) {
		super(parent);
	}

	@Override
	protected JPanel createCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(pane, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Opens a new tab searching the planets of the given position's system.
	 */
	public void actionNew(Position position) {
		// initPane selects the new tab and setPosition runs its update and search. update then
		// refreshes the buttons and titles.
		initPane().setPosition(position);
		update();
	}

	/**
	 * Opens a new tab searching the planets of the given player.
	 */
	public void actionNew(Player player) {
		initPane().setPlayer(player);
		update();
	}

	/**
	 * Opens a new tab searching the planets of the given alliance's members.
	 */
	public void actionNew(Alliance alliance) {
		initPane().setAlliance(alliance);
		update();
	}

	@Override
	protected void actionNew() {
		// This also runs from the SummaryPane constructor, opening the first tab.
		initPane();
		update();
	}

	private PlanetPane initPane() {
		PlanetPane planetPane = new PlanetPane(parent);
		pane.addTab(getTitle(), planetPane);
		return planetPane;
	}

}
