/*
 * Shows a stored spy report in a window. createCenterPanel is called from ReportView's
 * constructor: it sets the title, fills a StarPanel from either the JSON document or the plain
 * text, and wraps the panel in a scroll pane with a capped size. Both paths produce stacked
 * single-line labels and tables built by getMultiColumnComponent. The JSON path first builds
 * tab-joined rows with header, row and table, then places the tables side by side with createRow.
 * Priority changes from the base bar reach updateDb, which saves and commits. A double click on
 * the notes label opens the note editor and refreshes the label afterwards.
 */
package belvevan.reports;

import com.fasterxml.jackson.jr.ob.JSON;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.Defense;
import belvevan.components.NoteBox;
import belvevan.components.Position;
import belvevan.components.Resource;
import belvevan.components.Ship;
import belvevan.imports.DateParser;
import belvevan.json.spyreport.LevelBean;
import belvevan.json.spyreport.LevelMap;
import belvevan.json.spyreport.PlanetBean;
import belvevan.json.spyreport.SpyReportBean;
import belvevan.json.spyreport.TeleporterBean;
import belvevan.persistence.SpyReport;

/**
 * Shows one stored spy report, either as parsed JSON or as plain text with tab-separated tables,
 * inside a scroll pane.
 */
public class SpyReportView extends ReportView<SpyReport> {
	private static final long serialVersionUID = 8412036619526417253L;
	/**
	 * A tab marks a table row in plain text. header and row also join cells with it, so JSON
	 * sections use the same table builder.
	 */
	private static final String multiColumnLineMarker = "\t";
	private MainFrame mainFrame;

	public SpyReportView(SpyReport report, MainFrame mainFrame) throws HeadlessException {
		super(report, mainFrame.getDataManager());
		// mainFrame is set only after super returns, so createCenterPanel and the methods it calls
		// cannot use it. They use dataManager and report, which ReportView sets before that call.
		this.mainFrame = mainFrame;

		// A double click on the notes area opens the modal note editor.
		notes.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent evt) {
				// A triple click fires again with a count of 3 and opens the editor a second time.
				if (evt.getClickCount() >= 2) {
					NoteBox<SpyReport> box = new NoteBox<SpyReport>(SpyReportView.this, mainFrame, report);
					mainFrame.showModalBox(box);

					// These run after showModalBox returns, so the label shows the note as it is
					// at that point.
					updateIcon();
					mainFrame.updatePane();
				}
			}
		});
	}

	@Override
	protected JComponent createCenterPanel(SpyReport report, DataManager dataManager) {
		// This runs inside the super constructor, before pack, so the title is set when the window
		// is sized.
		setTitle(dataManager.getI18nText("SpyReport.spyreport") + ' ' + Position.createFromId(report.getPosition()) + ' '
				+ DateParser.format(report.getCreationTime()));

		JPanel centerPanel = new StarPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		// isJSON checks for null first, so null data leaves the panel empty.
		if (SpyReportParser.isJSON(report.getData())) {
			fillJSON(centerPanel);
		} else if (report.getData() != null) {
			fillText(centerPanel);
		}
		JScrollPane sp = new JScrollPane(centerPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
			private static final long serialVersionUID = -6150934360931962264L;

			// Height capped at 600 and width at least 800, as for battle reports.
			public Dimension getPreferredSize() {
				// For example, a preferred size of 700x900 becomes 800x600: the height is capped
				// at 600, and the width grows to 725 and is then raised to 800.
				Dimension size = super.getPreferredSize();
				if (size.height > 600) {
					size.height = 600;
				}
				size.width += 25;
				if (size.width < 800) {
					size.width = 800;
				}
				return size;
			}
		};
		sp.setBackground(Color.black);
		return sp;
	}

	private JComponent getSingleLineComponent(String line, boolean header) {
		JLabel row = new ReportLabel();
		row.setHorizontalAlignment(SwingConstants.LEFT);
		row.setText(line);
		row.setForeground(header ? headerFg : fg);
		row.setFont(header ? bold : font);
		// An alignment of 0.5 centres the label in the panel's Y_AXIS BoxLayout.
		row.setAlignmentX(0.5f);
		return row;
	}

	/**
	 * Every argument is one row of tab-separated cells; row 0 is the header and column 0 of the
	 * other rows their label. Short rows are padded with empty cells.
	 */
	private JComponent getMultiColumnComponent(String... tableRows) {
		JPanel table = new JPanel(new FlowLayout(FlowLayout.CENTER));
		table.setOpaque(false);
		// String.split drops trailing empty strings, so "A\tB\t\t" gives two cells and adds no
		// extra columns.
		int columns = 1;
		for (String tableRow : tableRows) {
			columns = Math.max(columns, tableRow.split(multiColumnLineMarker).length);
		}
		// Each row adds exactly `columns` labels, so GridLayout fills the grid row by row without
		// shifting.
		JPanel rows = new JPanel(new GridLayout(tableRows.length, columns, 0, 0));
		rows.setOpaque(false);
		for (int j = 0; j < tableRows.length; j++) {
			String[] parts = tableRows[j].split(multiColumnLineMarker);
			for (int i = 0; i < columns; i++) {
				JLabel label = new ReportText();
				label.setText(i < parts.length ? parts[i] : "");
				// Row 0 uses section colours, column 0 of the other rows uses label colours, and
				// all other cells use plain colours.
				label.setForeground(j == 0 ? sectionFg : i == 0 ? columnFg : fg);
				label.setBackground(j == 0 || i == 0 ? sectionBg : defaultBg);
				label.setFont(j == 0 || i == 0 ? bold : font);
				rows.add(label);
			}
		}
		table.add(rows);
		table.setAlignmentX(0.5f);
		return table;
	}

	/**
	 * Plain text: runs of lines containing tabs become tables, other lines single rows; the first
	 * line is the heading.
	 */
	private void fillText(JPanel panel) {
		BufferedReader br = new BufferedReader(new StringReader(report.getData()));
		boolean first = true;
		try {
			String line = br.readLine();
			while (line != null) {
				if (line.contains(multiColumnLineMarker)) {
					List<String> tableRows = new ArrayList<>();
					// The inner loop reads until a line without a tab. That line stays in `line`,
					// so the outer loop handles it without another readLine.
					while (line != null && line.contains(multiColumnLineMarker)) {
						// trim also strips tabs, so "\tA\tB" becomes "A\tB" and its cells move one
						// column left.
						tableRows.add(line.trim());
						line = br.readLine();
					}
					panel.add(getMultiColumnComponent(tableRows.toArray(new String[tableRows.size()])));
				} else {
					// Blank lines are skipped and do not use up the heading flag.
					if (line.trim().length() > 0) {
						panel.add(getSingleLineComponent(line, first));
						first = false;
					}
					line = br.readLine();
				}
			}
		} catch (IOException e) {
			// cannot happen with a StringReader
		}
	}

	private void fillJSON(JPanel panel) {
		try {
			// A parse error or a missing part ends the panel; the rows added so far stay.
			SpyReportBean bean = JSON.std.beanFrom(SpyReportBean.class, report.getData());
			PlanetBean planet = bean.getPlanet();
			panel.add(getSingleLineComponent(dataManager.getI18nText("SpyReport.spyreport") + ": " + bean.getInsertDate(), true));
			String kind = dataManager.getI18nText(report.isAsteroid() ? "SpyReport.asteroid" : "SpyReport.planet");
			panel.add(getSingleLineComponent(kind + " " + (planet != null && planet.getName() != null ? planet.getName() : report.getPlanetName()) + " "
					+ Position.createFromId(report.getPosition()), true));
			panel.add(getSingleLineComponent(dataManager.getI18nText("SpyReport.chance", bean.getChance()) + "   "
					+ dataManager.getI18nText("SpyReport.destroyed", bean.getDestroyed()), false));
			// Without a planet, only the three header lines are shown.
			if (planet == null) {
				return;
			}

			List<JComponent> upper = new ArrayList<>();
			if (planet.getResources() != null) {
				List<String> rows = header("SpyReport.resources", "SpyReport.amount");
				Resource[] resources = Resource.values();
				// Resources are matched by position: entry i is labelled with
				// Resource.values()[i], and entries beyond the enum's length are dropped.
				for (int i = 0; i < planet.getResources().size() && i < resources.length; i++) {
					rows.add(row(dataManager.getI18nText(resources[i].name()), planet.getResources().get(i)));
				}
				upper.add(table(rows));
			}
			addLevels(upper, "SpyReport.buildings", planet.getBuildings());
			addLevels(upper, "SpyReport.researches", planet.getResearches());
			// createRow is added even when no table exists, which gives a row holding only glue.
			panel.add(createRow(upper));

			List<JComponent> lower = new ArrayList<>();
			if (planet.getShips() != null) {
				List<String> rows = header("SpyReport.ships", "SpyReport.amount");
				for (Map.Entry<String, Long> entry : planet.getShips().entrySet()) {
					Ship ship = Ship.fromId(entry.getKey());
					// Unknown ship ids are shown by their raw key instead of a translated name.
					rows.add(row(ship == Ship.none ? entry.getKey() : dataManager.getI18nText(ship.name()), entry.getValue()));
				}
				lower.add(table(rows));
			}
			if (planet.getDefense() != null) {
				List<String> rows = header("SpyReport.defense", "SpyReport.amount");
				for (Map.Entry<String, Long> entry : planet.getDefense().entrySet()) {
					Defense defense = Defense.fromId(entry.getKey());
					rows.add(row(defense == null ? entry.getKey() : dataManager.getI18nText(defense.name()), entry.getValue()));
				}
				lower.add(table(rows));
			}
			panel.add(createRow(lower));

			TeleporterBean teleporter = planet.getTeleporter();
			if (teleporter != null) {
				String state = dataManager.getI18nText(teleporter.isActive() ? "SpyReport.teleporter.active" : "SpyReport.teleporter.inactive");
				panel.add(getSingleLineComponent(dataManager.getI18nText("SpyReport.teleporter", state, teleporter.getEnergy()), false));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addLevels(List<JComponent> tables, String titleKey, LevelMap levels) {
		if (levels != null) {
			List<String> rows = header(titleKey, "SpyReport.level");
			for (Map.Entry<String, LevelBean> entry : levels.entrySet()) {
				LevelBean level = entry.getValue();
				if (level != null) {
					// The name from the JSON is preferred; a null or blank name falls back to the
					// map key.
					String name = level.getName() != null && !level.getName().isBlank() ? level.getName() : entry.getKey();
					rows.add(row(name, level.getLevel()));
				}
			}
			tables.add(table(rows));
		}
	}

	/**
	 * Places tables side by side, centred and aligned at their tops.
	 */
	private JPanel createRow(List<JComponent> tables) {
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.setOpaque(false);
		row.setAlignmentX(0.5f);
		row.add(Box.createHorizontalGlue());
		for (JComponent table : tables) {
			// Component 0 is the leading glue, so struts go only between tables. Three tables give
			// glue, table, strut, table, strut, table, glue.
			if (row.getComponentCount() > 1) {
				row.add(Box.createHorizontalStrut(12));
			}
			table.setAlignmentY(0f);
			// Capping the maximum size at the preferred size keeps BoxLayout from stretching a
			// table, so the glue takes the spare width.
			table.setMaximumSize(table.getPreferredSize());
			row.add(table);
		}
		row.add(Box.createHorizontalGlue());
		return row;
	}

	private List<String> header(String titleKey, String valueKey) {
		List<String> rows = new ArrayList<>();
		rows.add(dataManager.getI18nText(titleKey) + multiColumnLineMarker + dataManager.getI18nText(valueKey));
		return rows;
	}

	private String row(String name, Long value) {
		// A null value is shown as "-".
		return name + multiColumnLineMarker + (value != null ? DataManager.format(value) : "-");
	}

	/**
	 * A section without entries shows a dash below its header.
	 */
	private JComponent table(List<String> rows) {
		// A size of 1 means only the header row exists.
		if (rows.size() == 1) {
			rows.add("-" + multiColumnLineMarker + "-");
		}
		return getMultiColumnComponent(rows.toArray(new String[rows.size()]));
	}

	@Override
	protected void updateDb() {
		try {
			// If save or commit throws, the error is shown, and updatePane still runs.
			dataManager.save(report);
			dataManager.commit();
		} catch (SQLException ex) {
			mainFrame.showErrorInfo(ex);
		}
		mainFrame.updatePane();
	}
}
