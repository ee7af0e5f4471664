/*
 * Builds galaxy-view tooltips as a two-column table of stored facts about the position named in
 * the tip text. getPreferredSize does the work: it takes the first "[g:s:p]" coordinate in the
 * text, gathers rows for the planet or black hole there, and keeps a configured JTable in
 * toolTipArea. paint then draws that table through the CellRendererPane. A single instance serves
 * every tooltip through createUI, so toolTipArea and dataManager are shared, and nothing is shown
 * until setDataManager has supplied a data manager.
 */
package belvevan.galaxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import belvevan.DataManager;
import belvevan.components.Cost;
import belvevan.components.Position;
import belvevan.components.Resource;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.persistence.BlackHole;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.table.AlternateLineTableCellRenderer;

public class GalaxyComponentToolTipUI extends BasicToolTipUI
{
	/**
	 * Returned by createUI for every tooltip, so all tooltips share this object's table and data
	 * manager.
	 */
	private static GalaxyComponentToolTipUI sharedInstance = new GalaxyComponentToolTipUI();
    /**
     * Replaced by each installUI call, so on the shared instance it holds the pane of the most
     * recently installed tooltip.
     */
    protected CellRendererPane rendererPane;

    /**
     * Rebuilt only when a tip resolves to table data; otherwise the previously built table is
     * kept.
     */
    private JTable toolTipArea;

    private DataManager dataManager = null;
    
	/**
	 * Matches text such as "[3:120:7]", giving groups "3", "120" and "7"; the third group is \w+
	 * so it also accepts the "x" form used for a black hole slot.
	 */
	private Pattern positionPattern = Pattern.compile("\\[(\\d+):(\\d+):(\\w+)\\]");
	
	private static final Color bgColor = new Color(30, 55, 85);

	private AlternateLineTableCellRenderer cellRenderer = new AlternateLineTableCellRenderer();
	
    /**
     * Ignores the component and hands back the shared instance.
     */
    public static GalaxyComponentToolTipUI createUI(JComponent c)
    {
        return sharedInstance;
    }
    
    public GalaxyComponentToolTipUI()
    {
    	// White text so cells stay readable on the dark table background.
    	cellRenderer.setForeground(Color.white);
    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        // The pane is added as a child so the table can be painted through it without joining the
        // tooltip's layout.
        rendererPane = new CellRendererPane();
        c.add(rendererPane);
    }

    @Override
    public void uninstallUI(JComponent c)
    {
        super.uninstallUI(c);
        c.remove(rendererPane);
        rendererPane = null;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
    	Dimension size = c.getSize();
        g.setColor(c.getBackground());
        // Fills the whole tip first, leaving a one-pixel frame of the tooltip background around
        // the table drawn next.
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        // Draws the table inset by 1 pixel on each side, matching the 2 pixels added to the
        // preferred size.
        rendererPane.paintComponent(g, toolTipArea, c, 1, 1, size.width - 2, size.height - 2, true);
    }

    @Override
    public Dimension getMinimumSize(JComponent c)
    {
        // Minimum and maximum equal the preferred size, so the tip is always exactly as large as
        // the table.
        return getPreferredSize(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c)
    {
        return getPreferredSize(c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        // Stays 0x0 when there is no text, no data manager, no coordinate match, no table data, or
        // a database error.
        Dimension dim = new Dimension(0, 0);
		String tipText = ((JToolTip) c).getTipText();
		if (tipText != null && dataManager != null)
			try
			{
				Matcher m = positionPattern.matcher(tipText);
				// find uses the first coordinate in the text; any later ones are ignored.
				if (m.find())
				{
					int gal = Integer.parseInt(m.group(1));					
					int sys = Integer.parseInt(m.group(2));					
					// A third group containing 'x' means the black hole slot, so "[2:45:x]" gives
					// galaxy 2, system 45, planet 0.
					int pla = m.group(3).indexOf('x')>-1?0:Integer.parseInt(m.group(3));					
					Vector<String> columnTitles = new Vector<String>();
					// The JTable constructor needs column names; the header is not painted because
					// the table is drawn directly rather than inside a scroll pane.
					columnTitles.add("A");
					columnTitles.add("B");
					Vector<Vector<String>> tableData = null;
					if (pla == 0)
						tableData = getBlackHoleTableData(gal, sys);
					else
						tableData = getPlanetTableData(gal, sys, pla);
						
					// Only the black hole lookup returns null, when no set-up hole is stored,
					// which leaves the tip empty.
					if (tableData != null)
					{
						toolTipArea = new JTable(tableData, columnTitles);
						toolTipArea.setDefaultRenderer(Object.class, cellRenderer);
						toolTipArea.setBackground(bgColor);
						TableColumnModel columnModel = toolTipArea.getColumnModel();
						TableColumn column = columnModel.getColumn(0);
						// Both columns are pinned to fixed widths, so the table is always 105 +
						// 160 = 265 pixels wide and the tip 267.
						int width = 105;
						column.setMinWidth(width);
						column.setMaxWidth(width);
						column.setPreferredWidth(width);
						column = columnModel.getColumn(1);
						width = 160;
						column.setMinWidth(width);
						column.setMaxWidth(width);
						column.setPreferredWidth(width);
			            dim = toolTipArea.getPreferredSize();
			            // The 2 extra pixels hold the one-pixel frame left by paint.
			            dim.height += 2;// account for border
			            dim.width += 2;// account for border
					}
				}
			}
			catch (SQLException e) 
			{
				// The error is only printed; dim is still 0x0, so no tip appears.
				e.printStackTrace();
			}
        return dim;
    }

	private Vector<Vector<String>> getPlanetTableData(int gal, int sys, int pla) throws SQLException
	{
		Vector<Vector<String>> tableData = new Vector<Vector<String>>();
		Position position = new Position(gal, sys, pla);
		Planet planet = dataManager.getPlanetHere(position.getId());
		
		// The temperature comes from the flavour's static system data, so it is shown even for
		// slots with no stored planet, e.g. 25 becomes "25°C".
		String temperature = Integer.toString(SystemData.getPlanetData(dataManager.getFlavor(), new Position(gal, sys, pla)).getTemperature()) + '\u00B0' + "C";
				
		// No stored planet gives just two rows: the position marked uninhabited, and the
		// temperature.
		if (planet == null)
		{
			Vector<String> rowData = new Vector<String>();
			rowData.add(position.toString());
			rowData.add(dataManager.getI18nText("GalaxyView.uninhabited"));
			tableData.add(rowData);					
			rowData = new Vector<String>();
			rowData.add(dataManager.getI18nText("GalaxyView.temperature"));
			rowData.add(temperature);
			tableData.add(rowData);						
		}
		else
		{
			Vector<String> rowData = new Vector<String>();
			rowData.add(position.toString());
			// A stored planet may have no owner when it was kept only for debris or an event, so
			// it is labelled uninhabited.
			if (planet.getOwner() != null)
				rowData.add(planet.getName());
			else
				rowData.add(dataManager.getI18nText("GalaxyView.uninhabited"));
			tableData.add(rowData);
			if (planet.getOwner() != null)
			{
				Player owner = planet.getOwner();
				rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("GalaxyView.owner"));
				rowData.add(GalaxyComponent.updateTitle(owner.getTitle(), owner.getName()));
				tableData.add(rowData);
				rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("GalaxyView.specialization"));
				rowData.add(owner.getSpecialization());
				tableData.add(rowData);
				rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("GalaxyView.points"));
				rowData.add(DataManager.format(owner.getPoints()));
				tableData.add(rowData);
				rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("GalaxyView.spiceValue"));
				rowData.add(DataManager.format(owner.getSpiceValue()));
				tableData.add(rowData);
			}
			rowData = new Vector<String>();
			rowData.add(dataManager.getI18nText("GalaxyView.position"));
			// The position is rebuilt from its id, so this row shows the id-based rendering of the
			// same coordinates.
			rowData.add(Position.createFromId(Position.createId(gal, sys, pla)).toString());
			tableData.add(rowData);
			rowData = new Vector<String>();
			rowData.add(dataManager.getI18nText("GalaxyView.temperature"));
			rowData.add(temperature);
			tableData.add(rowData);
			if (planet.getOwner() != null)
			{
				Player owner = planet.getOwner();
				if (owner.getAlliance() != null)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText("GalaxyView.alliance"));
					rowData.add(owner.getAlliance().getName());
					tableData.add(rowData);
				}
				// A player's own status is not listed; any other non-null status is shown
				// translated by its enum name.
				if (owner.getStatus() != null && owner.getStatus() != Status.own) 
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText("GalaxyView.status"));
					rowData.add(dataManager.getI18nText(owner.getStatus().name()));
					tableData.add(rowData);
				}
			}
			Cost debris = planet.getDebris();
			// A header row with an empty first cell is followed by one row per resource with a
			// positive amount.
			if (debris != null && !debris.isEmpty())
			{
				rowData = new Vector<String>();
				rowData.add("");
				rowData.add(dataManager.getI18nText("GalaxyView.debris"));
				tableData.add(rowData);				
				if (debris.getIron()>0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(Resource.iron.name()));
					rowData.add(DataManager.format(debris.getIron()));
					tableData.add(rowData);										
				}
				if (debris.getMetal()>0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(Resource.metal.name()));
					rowData.add(DataManager.format(debris.getMetal()));
					tableData.add(rowData);										
				}
				if (debris.getKryptonite()>0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(Resource.kryptonite.name()));
					rowData.add(DataManager.format(debris.getKryptonite()));
					tableData.add(rowData);										
				}
				if (debris.getSpice()>0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(Resource.spice.name()));
					rowData.add(DataManager.format(debris.getSpice()));
					tableData.add(rowData);										
				}
			}
			// An update time of zero or less is treated as unknown and the row is left out.
			if (planet.getUpdateTime() > 0)
			{
				rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("GalaxyView.lastUpdated"));
				rowData.add(DataManager.getDateFormat().format(planet.getUpdateTime()));
				tableData.add(rowData);										
			}
			
		}
		return tableData;
	}

	/**
	 * Returns null unless the stored hole is set up, so an unset or missing hole shows no tooltip.
	 */
	private Vector<Vector<String>> getBlackHoleTableData(int gal, int sys) throws SQLException
	{
		Vector<Vector<String>> tableData = null;
		BlackHole blackHole = dataManager.getBlackHole(Position.createId(gal, sys, 0));
		if (blackHole != null && blackHole.isSetup())
		{
			tableData = new Vector<Vector<String>>();
			if (blackHole.getPower() > 0)
			{
				Vector<String> rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("BlackHole.power"));
				rowData.add(DataManager.format(blackHole.getPower()));
				tableData.add(rowData);					
			}
			if (blackHole.getShips().size() > 0)
			{
				Vector<String> rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("BlackHole.ships"));
				rowData.add("");
				tableData.add(rowData);					
				for (Map.Entry<Ship, Long> ship : blackHole.getShips().entrySet())
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(ship.getKey().name()));
					rowData.add(DataManager.format(ship.getValue()));
					tableData.add(rowData);					
				}
			}
			// The rewards header appears only when at least one reward is positive; each positive
			// reward then gets its own row.
			if (blackHole.getStars() + blackHole.getEmblems() + blackHole.getSpice() > 0)
			{
				Vector<String> rowData = new Vector<String>();
				rowData.add(dataManager.getI18nText("BlackHole.rewards"));
				rowData.add("");
				tableData.add(rowData);					
				if (blackHole.getSpice() > 0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText(Resource.spice.name()));
					rowData.add(DataManager.format(blackHole.getSpice()));
					tableData.add(rowData);										
				}
				if (blackHole.getEmblems() > 0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText("BlackHole.rewards.emblems"));
					rowData.add(DataManager.format(blackHole.getEmblems()));
					tableData.add(rowData);										
				}
				if (blackHole.getStars() > 0)
				{
					rowData = new Vector<String>();
					rowData.add(dataManager.getI18nText("BlackHole.rewards.stars"));
					rowData.add(DataManager.format(blackHole.getStars()));
					tableData.add(rowData);										
				}
			}
		}
		
		return tableData;
	}
	
	/**
	 * On the shared instance this sets the data manager for every tooltip; until it is called,
	 * getPreferredSize always returns 0x0.
	 */
	protected void setDataManager(DataManager dManager) 
	{
		dataManager = dManager;
	}

}
