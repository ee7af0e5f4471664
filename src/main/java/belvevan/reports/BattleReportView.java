/*
 * Renders one stored battle report as a scrolling column of rows, either by parsing its plain text
 * line by line or by reading its JSON form into beans. Both paths build the same two kinds of row:
 * a single centered label coloured by keywords, and a grid built from tab-separated strings whose
 * first row is a header and whose first column holds row labels. The JSON path runs in report
 * order: both sides with their research levels, an optional first strike, each round as attacker
 * half, defender half and damage footer, then winner, losses, rubble and the asteroid line.
 * Double-clicking the notes area opens a note editor, and updateDb saves and commits the report
 * before refreshing the main frame.
 */
package belvevan.reports;

import com.fasterxml.jackson.jr.ob.JSON;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.Combatant;
import belvevan.components.Defense;
import belvevan.components.NoteBox;
import belvevan.components.Position;
import belvevan.components.Ship;
import belvevan.imports.DateParser;
import belvevan.json.PlanetType;
import belvevan.json.battlereport.AstroBean;
import belvevan.json.battlereport.BattleReportBean;
import belvevan.json.battlereport.CombatantBean;
import belvevan.json.battlereport.DefenderDataBean;
import belvevan.json.battlereport.DestroyedBean;
import belvevan.json.battlereport.FighterBean;
import belvevan.json.battlereport.FirstStrikeBean;
import belvevan.json.battlereport.PlanetBean;
import belvevan.json.battlereport.ResearchesBean;
import belvevan.json.battlereport.RoundBean;
import belvevan.json.battlereport.RoundDataBean;
import belvevan.json.battlereport.StolenBean;
import belvevan.persistence.BattleReport;

public class BattleReportView extends ReportView<BattleReport> {
	private static final long serialVersionUID = -2463243813223802363L;
	/**
	 * Separates columns inside a row string; any stored text line containing it is treated as part
	 * of a table, and the JSON path joins its grid cells with it so both paths share
	 * getMultiColumnComponent.
	 */
	private static final char multiColumnLineMarker = '\t';
	/**
	 * Kept for the note editor, error dialogs and refreshing the main pane after a save.
	 */
	private MainFrame mainFrame;

	public BattleReportView(BattleReport report, MainFrame mainFrame) throws HeadlessException {
		super(report, mainFrame.getDataManager());
		this.mainFrame = mainFrame;

		notes.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent evt) {
				// A double click opens a modal note editor for this report; after showModalBox
				// returns, the notes icon and the main pane are refreshed so the edited note
				// shows.
				if (evt.getClickCount() >= 2) {
					NoteBox<BattleReport> box = new NoteBox<BattleReport>(BattleReportView.this, mainFrame, report);
					mainFrame.showModalBox(box);

					updateIcon();
					mainFrame.updatePane();
				}
			}
		});
	}

	@Override
	protected JComponent createCenterPanel(BattleReport report, DataManager dataManager) {

		StringBuilder sb = new StringBuilder();
		// The window title is the localized label, the position decoded from its id, and the
		// formatted creation time, separated by spaces.
		sb.append(dataManager.getI18nText("BattleReport.battleReport"));
		sb.append(' ');
		sb.append(Position.createFromId(report.getPosition()).toString());
		sb.append(' ');
		sb.append(DateParser.format(report.getCreationTime()));
		setTitle(sb.toString());

		JPanel centerPanel;
		if (report.isJSONData()) {
			centerPanel = getBattlePanelJSON();
		} else {
			centerPanel = getBattlePanel();
		}
		// The preferred size is capped at 600 pixels high, widened by 25 for a scroll bar and held
		// to at least 800 wide; content preferring 700 by 900 yields 800 by 600, so long reports
		// scroll instead of growing the window.
		JScrollPane sp = new JScrollPane(centerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
			private static final long serialVersionUID = 3629371795198306499L;

			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				if (size.height > 600) {
					size.height = 600;
				}
				size.width += 25; // Add the width of a scroll bar.
				if (size.width < 800) {
					size.width = 800;
				}
				return size;
			}
		};
		sp.setBackground(Color.black);
		return sp;
	}

	private JComponent getSingleLineComponent(String line) {
		JLabel row = new ReportLabel();
		row.setHorizontalAlignment(SwingConstants.LEFT);
		row.setText(line);
		Color foreGround;
		// The round keyword is tested first, so a line holding both localized texts gets the
		// header colour; spacer lines of "\n" match neither and use the plain foreground.
		// Centering on the X axis lines rows up under the vertical BoxLayout.
		if (line.contains(dataManager.getI18nText("BattleReport.round"))) {
			foreGround = headerFg;
			row.setFont(bold);
		} else if (line.contains(dataManager.getI18nText("BattleReport.destroyed"))) {
			foreGround = Color.red;
			row.setFont(bold);
		} else {
			foreGround = fg;
		}
		row.setForeground(foreGround);
		row.setAlignmentX(0.5f);
		return row;
	}

	/**
	 * Each argument is one grid row whose cells are separated by the tab marker; the grid gets one
	 * row per string and takes its column count from the first string, the header.
	 */
	private JComponent getMultiColumnComponent(String... tableRows) {
		JPanel table = new JPanel(new FlowLayout(FlowLayout.CENTER));
		table.setOpaque(false);
		String parts[] = tableRows[0].split(Character.toString(multiColumnLineMarker));
		JPanel rows = new JPanel(new GridLayout(tableRows.length, parts.length, 0, 0));
		rows.setOpaque(false);
		for (int j = 0; j < tableRows.length; j++) {
			parts = tableRows[j].split(Character.toString(multiColumnLineMarker));
			for (int i = 0; i < parts.length; i++) {
				JLabel label = new ReportText();
				label.setText(parts[i]);
				// The first row is styled as a header, the first cell of each later row as a bold
				// row label, and every other cell as plain data.
				if (j == 0) {
					label.setForeground(sectionFg);
					label.setBackground(sectionBg);
					label.setFont(bold);
				} else if (i == 0) {
					label.setForeground(columnFg);
					label.setBackground(sectionBg);
					label.setFont(bold);
				} else {
					label.setForeground(fg);
					label.setBackground(defaultBg);
				}
				rows.add(label);
			}
		}
		// The grid sits inside a centered FlowLayout panel so it keeps its preferred size rather
		// than being stretched across the vertical BoxLayout.
		table.add(rows);
		table.setAlignmentX(0.5f);
		return table;
	}

	private JPanel getBattlePanel() {
		JPanel centerPanel = new StarPanel();
		// The plain and bold fonts are taken from the new panel's font before any row is built,
		// since getSingleLineComponent and getMultiColumnComponent apply the bold font.
		font = centerPanel.getFont();
		bold = centerPanel.getFont().deriveFont(Font.BOLD);
		BoxLayout box = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
		centerPanel.setLayout(box);
		centerPanel.setBackground(Color.black);

		String data = report.getData();
		// Text before the localized begin marker is dropped; when the marker is missing, the whole
		// stored text is parsed.
		int pos = data.indexOf(dataManager.getI18nText("BattleReport.beginMarker"));
		if (pos >= 0) {
			data = data.substring(pos);
		}

		BufferedReader br = new BufferedReader(new StringReader(data));
		JComponent row;
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.length() > 0) {
					// A line with a tab starts a table: it and each following line with a tab are
					// collected, trimmed, into one grid. The loop stops on the first line without
					// a tab, which is already read, so the check below shows it as a single row
					// instead of skipping it; at end of input line is null and nothing more is
					// added.
					if (line.indexOf(multiColumnLineMarker) >= 0) {
						List<String> tableRows = new ArrayList<>();
						while (line != null && line.indexOf(multiColumnLineMarker) >= 0) {
							tableRows.add(line.trim());
							line = br.readLine();
						}
						row = getMultiColumnComponent(tableRows.toArray(new String[tableRows.size()]));
						centerPanel.add(row);
					}
					if (line != null) {
						row = getSingleLineComponent(line);
						centerPanel.add(row);
					}
				}
			}
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return centerPanel;
	}

	private JPanel getBattlePanelJSON() {
		JPanel centerPanel = new StarPanel();
		BoxLayout box = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
		centerPanel.setLayout(box);
		centerPanel.setBackground(Color.black);

		String data = report.getData();
		try {
			// Malformed JSON, or any missing bean read below, throws into the catch at the end, so
			// the panel keeps whatever rows were added before the failure.
			BattleReportBean reportBean = JSON.std.beanFrom(BattleReportBean.class, data);
			StringBuilder line = new StringBuilder();

			line.append(dataManager.getI18nText("BattleReport.battleReport")).append(": ").append(reportBean.getInsertDate());
			centerPanel.add(getSingleLineComponent(line.toString()));
			centerPanel.add(getSingleLineComponent("\n"));

			PlanetBean startPlanet = reportBean.getStartPlanet();
			line.setLength(0);
			// A start planet of type MOON is shown with the literal "Asteroid" instead of its
			// name.
			line.append(dataManager.getI18nText("BattleReport.attacker")).append(" ").append(report.getAttacker()).append(" [")
					.append(startPlanet.getCoords()).append("] ").append(startPlanet.getType() == PlanetType.MOON ? "Asteroid" : startPlanet.getName());
			centerPanel.add(getSingleLineComponent(line.toString()));

			line.setLength(0);
			FighterBean attacker = reportBean.getAttacker();
			// Index 0 holds the attacker's research and index 1 the defender's; round passes each
			// to the matching halfRound to scale that side's values.
			ResearchesBean[] researches = new ResearchesBean[2];
			researches[0] = attacker.getResearches();
			// The stored levels are shown by appending "0%", so a damage level of 8 reads "80%".
			line.append(dataManager.getI18nText("BattleReport.damage")).append(": ").append(researches[0].getDamage()).append("0% ").append(" ")
					.append(dataManager.getI18nText("BattleReport.shield")).append(": ").append(researches[0].getShield()).append("0% ").append(" ")
					.append(dataManager.getI18nText("BattleReport.structure")).append(": ").append(researches[0].getStructure()).append("0% ");
			centerPanel.add(getSingleLineComponent(line.toString()));
			centerPanel.add(getSingleLineComponent("\n"));

			FighterBean defender = reportBean.getDefender();
			PlanetBean destinationPlanet = reportBean.getDestinationPlanet();
			line.setLength(0);
			line.append(dataManager.getI18nText("BattleReport.defender")).append(" ").append(report.getDefender()).append(" [")
					.append(destinationPlanet.getCoords()).append("] ").append(destinationPlanet.getType() == PlanetType.MOON ? "Asteroid" : destinationPlanet.getName());
			centerPanel.add(getSingleLineComponent(line.toString()));

			line.setLength(0);
			researches[1] = defender.getResearches();
			line.append(dataManager.getI18nText("BattleReport.damage")).append(": ").append(researches[1].getDamage()).append("0% ").append(" ")
					.append(dataManager.getI18nText("BattleReport.shield")).append(": ").append(researches[1].getShield()).append("0% ").append(" ")
					.append(dataManager.getI18nText("BattleReport.structure")).append(": ").append(researches[1].getStructure()).append("0% ");
			centerPanel.add(getSingleLineComponent(line.toString()));
			centerPanel.add(getSingleLineComponent("\n"));

			FirstStrikeBean firstStrike = reportBean.getFirstStrike();
			// The first strike section appears only when the report contains one.
			if (firstStrike != null) {
				firstStrike(centerPanel, report, firstStrike);
			}

			for (Entry<String, RoundBean> round : reportBean.getRounds().entrySet()) {
				// Each key is parsed as the round number shown in the header, so key "3" gives "-
				// 3 -"; a non-numeric key throws and ends the report at that point.
				round(centerPanel, report, round.getValue(), Integer.parseInt(round.getKey()), researches);
			}

			centerPanel.add(new JSeparator());
			centerPanel.add(getSingleLineComponent("\n"));
			// Winner "1" is the attacker, who also gets a plunder line, "2" the defender and "3" a
			// draw; any other value adds no outcome line.
			switch (reportBean.getWinner()) {
			case "1":
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.winMessage", dataManager.getI18nText("BattleReport._attacker"))));
				StolenBean stolen = reportBean.getStolen();
				List<Long> resources = stolen.getResources();
				// The plunder message takes the first four entries of the stolen resources list,
				// in list order.
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.plunder", resources.get(0), resources.get(1), resources.get(2),
						resources.get(3))));
				break;
			case "2":
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.winMessage", dataManager.getI18nText("BattleReport._defender"))));
				break;
			case "3":
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.drawMessage")));
				break;
			}

			centerPanel.add(getSingleLineComponent("\n"));
			DestroyedBean destroyed = reportBean.getDestroyed();
			long a_units = destroyed.getAttacker().getUnits();
			long d_units = destroyed.getDefender().getUnits();
			centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.loss", dataManager.getI18nText("BattleReport._attacker"), a_units)));
			centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.loss", dataManager.getI18nText("BattleReport._defender"), d_units)));

			centerPanel.add(getSingleLineComponent("\n"));
			List<Long> rubble = reportBean.getRubblefield();
			// Only entries 1 and 2 of the rubble field list are passed to the message.
			centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.rubble", rubble.get(1), rubble.get(2))));
			AstroBean astro = reportBean.getAstro();
			// A created asteroid gets a fixed line; otherwise the chance of one is shown.
			if (astro.isCreated()) {
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.asteroid")));
			} else {
				centerPanel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.astrochance", astro.getChance())));
			}
			centerPanel.add(getSingleLineComponent("\n"));
		} catch (Exception e) {
			// The report is shown as far as it could be read, and the user is told why it ends.
			MainFrame.showErrorInfo(this, dataManager.getI18nText("Warning"), e);
		}

		return centerPanel;
	}

	/**
	 * Adds a first-strike header, a two-row table with the bomber count, a three-row table giving
	 * each defender's amount before and after, and a line with the total destroyed.
	 */
	private void firstStrike(JPanel panel, BattleReport report, FirstStrikeBean firstStrike) {
		StringBuilder line = new StringBuilder();
		line.append(dataManager.getI18nText("BattleReport.round")).append(" - ").append(dataManager.getI18nText("BattleReport.firstStrike")).append(" -");
		panel.add(getSingleLineComponent(line.toString()));

		StringBuilder type = new StringBuilder();
		StringBuilder numberBefore = new StringBuilder();
		StringBuilder numberAfter = new StringBuilder();
		type.append(dataManager.getI18nText("BattleReport.type")).append(multiColumnLineMarker).append(dataManager.getI18nText("BattleReport.bomber"));
		numberBefore.append(dataManager.getI18nText("BattleReport.number")).append(multiColumnLineMarker).append(firstStrike.getBomber());
		panel.add(getMultiColumnComponent(type.toString(), numberBefore.toString()));
		panel.add(getSingleLineComponent("\n"));
		
		type.setLength(0);
		numberBefore.setLength(0);
		type.append(dataManager.getI18nText("BattleReport.type"));
		numberBefore.append(dataManager.getI18nText("BattleReport.numberBefore"));
		numberAfter.append(dataManager.getI18nText("BattleReport.numberAfter"));
		Map<String, DefenderDataBean> data = firstStrike.getDefenderdata();
		// Each defender entry adds one column to all three row strings, so the rows stay aligned
		// in the grid.
		for (DefenderDataBean entry : data.values()) {
			type.append(multiColumnLineMarker);
			numberBefore.append(multiColumnLineMarker);
			numberAfter.append(multiColumnLineMarker);
			type.append(entry.getName());
			numberBefore.append(entry.getAmountBefore());
			numberAfter.append(entry.getAmountAfter());
		}
		panel.add(getMultiColumnComponent(type.toString(), numberBefore.toString(), numberAfter.toString()));
		panel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.bomberResult", firstStrike.getDestroyTotal())));
		panel.add(getSingleLineComponent("\n"));
	}

	/**
	 * Shows the round header, the attacker's and defender's units scaled by their own research,
	 * and then the damage footer for the round.
	 */
	private void round(JPanel panel, BattleReport report, RoundBean round, int index, ResearchesBean[] researches) {
		StringBuilder line = new StringBuilder();
		line.append(dataManager.getI18nText("BattleReport.round")).append(" - ").append(Integer.toString(index)).append(" -");
		panel.add(getSingleLineComponent(line.toString()));
		panel.add(getSingleLineComponent("\n"));

		line.setLength(0);
		line.append(dataManager.getI18nText("BattleReport.attacker")).append(" ").append(report.getAttacker());
		halfRound(panel, line.toString(), round.getAgressor(), researches[0]);

		line.setLength(0);
		line.append(dataManager.getI18nText("BattleReport.defender")).append(" ").append(report.getDefender());
		halfRound(panel, line.toString(), round.getDefender(), researches[1]);

		roundFooter(panel, round.getData());
		panel.add(getSingleLineComponent("\n"));
	}

	private void halfRound(JPanel panel, String name, Map<String, CombatantBean> data, ResearchesBean researches) {
		panel.add(getSingleLineComponent(name));
		panel.add(getSingleLineComponent("\n"));

		// A null unit map means this side had nothing left in the round, so the destroyed text is
		// shown instead, in red because it contains that keyword.
		if (data != null) {
			StringBuilder type = new StringBuilder();
			StringBuilder number = new StringBuilder();
			StringBuilder firepower = new StringBuilder();
			StringBuilder shields = new StringBuilder();
			StringBuilder structure = new StringBuilder();
			type.append(dataManager.getI18nText("BattleReport.type"));
			number.append(dataManager.getI18nText("BattleReport.number"));
			firepower.append(dataManager.getI18nText("BattleReport.firepower"));
			shields.append(dataManager.getI18nText("BattleReport.shields"));
			structure.append(dataManager.getI18nText("BattleReport.structure"));
			for (Entry<String, CombatantBean> entry : data.entrySet()) {
				// The unit id is looked up as a defense first and then as a ship to get its base
				// values.
				Combatant combatant = Defense.fromId(entry.getKey());
				if (combatant == null) {
					combatant = Ship.fromId(entry.getKey());
				}
				type.append(multiColumnLineMarker);
				number.append(multiColumnLineMarker);
				firepower.append(multiColumnLineMarker);
				shields.append(multiColumnLineMarker);
				structure.append(multiColumnLineMarker);
				type.append(entry.getValue().getName());
				number.append(entry.getValue().getLevel());
				// Each research level adds ten percent of the base value: level 5 with base
				// firepower 100 gives (5 + 10) * 100 / 10 = 150.
				firepower.append((researches.getDamage() + 10) * combatant.getFirePower() / 10);
				shields.append((researches.getShield() + 10) * combatant.getShields() / 10);
				structure.append((researches.getStructure() + 10) * combatant.getStructure() / 10);
			}
			panel.add(getMultiColumnComponent(type.toString(), number.toString(), firepower.toString(), shields.toString(), structure.toString()));
		} else {
			panel.add(getSingleLineComponent(dataManager.getI18nText("BattleReport.destroyed")));
		}
		panel.add(getSingleLineComponent("\n"));
	}

	private void roundFooter(JPanel panel, RoundDataBean data) {
		// The footer is skipped when either side's round data is absent.
		if (data.getAgressor() == null || data.getDefender() == null) {
			return;
		}

		long a_shield = data.getAgressor().getShield();
		long a_damage = data.getAgressor().getDamage();
		long d_shield = data.getDefender().getShield();
		long d_damage = data.getDefender().getDamage();

		if (a_damage > 0) {
			panel.add(getSingleLineComponent(
					dataManager.getI18nText("BattleReport.attackMessage", dataManager.getI18nText("BattleReport.attacking"), a_damage)));
			// The shield line shows how much of the attacker's damage the defender's shields could
			// take, capped at the damage dealt: 300 damage against 120 shield shows 120.
			panel.add(getSingleLineComponent(
					dataManager.getI18nText("BattleReport.shieldMessage", dataManager.getI18nText("BattleReport.defending"), Math.min(a_damage, d_shield))));
		}
		// The same pair of lines is produced for the defender's damage against the attacker's
		// shields.
		if (d_damage > 0) {
			panel.add(getSingleLineComponent(
					dataManager.getI18nText("BattleReport.attackMessage", dataManager.getI18nText("BattleReport.defending"), d_damage)));
			panel.add(getSingleLineComponent(
					dataManager.getI18nText("BattleReport.shieldMessage", dataManager.getI18nText("BattleReport.attacking"), Math.min(d_damage, a_shield))));
		}
		panel.add(getSingleLineComponent("\n"));
	}

	@Override
	protected void updateDb() {
		try {
			// The report is saved and committed together; on an SQL error the message is shown,
			// and the pane is refreshed either way.
			dataManager.save(report);
			dataManager.commit();
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
		mainFrame.updatePane();
	}
}
