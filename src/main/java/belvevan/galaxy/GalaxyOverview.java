/*
 * Draws one cell per system of the view's galaxy, in rows of 20, and fills each cell by the age of
 * that system's oldest stored update; the view's own system gets an outline. The oldest times are
 * read from the data manager once and cached until reload, and painting and tooltips both use that
 * cache. A click or tooltip maps the mouse position back to a system number.
 */
package belvevan.galaxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import javax.swing.JPanel;

import belvevan.DataManager;
import belvevan.components.Position;

/**
 * Every system of the current galaxy as a small cell, coloured by the age of its oldest stored
 * planet; grey cells have no data. A click moves the galaxy view to that system.
 */
public class GalaxyOverview extends JPanel
{
    private static final long serialVersionUID = -4693265386203412547L;

    private static final long day = 24L * 60 * 60 * 1000;
    private static final int columns = 20;
    private static final int cell = 12;
    private static final Color noData = new Color(45, 45, 45);

    private final GalaxyView view;

    /** Oldest update time per system id; null until loaded again. */
    private Map<Integer, Long> minTimes = null;

    /**
     * @param age milliseconds since the update; under a day green, under three days yellow, under
     * a week orange, older red
     */
    public static Color getColor(long age)
    {
        // Times in the future give a negative age, which counts as fresh. For example, an age of
        // two days falls in the yellow band.
        age = Math.max(0, age);
        Color color;
        if (age < day)
        {
            color = Color.green;
        }
        else if (age < 3 * day)
        {
            color = Color.yellow;
        }
        else if (age < 7 * day)
        {
            color = Color.orange;
        }
        else
        {
            color = Color.red;
        }
        return color;
    }

    public GalaxyOverview(GalaxyView view)
    {
        super();
        this.view = view;
        setOpaque(true);
        setBackground(Color.black);
        // A non-null tooltip text registers the panel with the tooltip manager, so
        // getToolTipText(MouseEvent) is asked for each mouse position.
        setToolTipText("");
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int system = getSystem(e);
                if (system > 0)
                {
                    // Only the system changes; the galaxy stays the view's own.
                    view.setSystem(view.getPosition().getGalaxy(), system);
                }
            }
        });
    }

    /**
     * Drops the loaded times; they are read again on the next paint.
     */
    public void reload()
    {
        minTimes = null;
        repaint();
    }

    private int getSystems()
    {
        return Position.getUpperSystemBound(view.getDataManager().getFlavor());
    }

    @Override
    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        // Rows round up, so 499 systems in 20 columns need (499 + 19) / 20 = 25 rows.
        int rows = (getSystems() + columns - 1) / columns;
        return new Dimension(columns * cell + insets.left + insets.right, rows * cell + insets.top + insets.bottom);
    }

    @Override
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    /**
     * @return the system under the mouse, or 0
     */
    private int getSystem(MouseEvent e)
    {
        Insets insets = getInsets();
        int x = e.getX() - insets.left;
        int y = e.getY() - insets.top;
        int system = 0;
        // The width check stops points to the right of the grid from wrapping into the next row.
        // Below the grid, the count check returns 0.
        if (x >= 0 && y >= 0 && x < columns * cell)
        {
            // For example, x 30 and y 15 with 12-pixel cells is row 1, column 2, so the system is
            // 1 * 20 + 2 + 1 = 23.
            system = (y / cell) * columns + x / cell + 1;
            if (system > getSystems())
            {
                system = 0;
            }
        }
        return system;
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        int system = getSystem(event);
        if (system == 0)
        {
            return null;
        }
        int galaxy = view.getPosition().getGalaxy();
        DataManager dataManager = view.getDataManager();
        // The keys are ids of slot 0 of each system, matching the ids used in paintComponent.
        Long time = loadTimes().get(Position.createId(galaxy, system, 0));
        String age = time != null ? DataManager.getDateFormat().format(time) : dataManager.getI18nText("GalaxyView.noData");
        return "[" + galaxy + ":" + system + "] " + age;
    }

    private Map<Integer, Long> loadTimes()
    {
        if (minTimes == null)
        {
            // Set before the query, so a missing account or a failed query leaves an empty map
            // cached, and nothing is queried again until reload.
            minTimes = Collections.emptyMap();
            if (view.getDataManager().getActiveAccount() != null)
            {
                try
                {
                    minTimes = view.getDataManager().findMinTimes();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return minTimes;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Insets insets = getInsets();
        Position position = view.getPosition();
        Map<Integer, Long> times = loadTimes();
        // One time is taken per paint, so all cells are aged against the same moment.
        long now = System.currentTimeMillis();
        int systems = getSystems();
        for (int s = 1; s <= systems; s++)
        {
            int x = insets.left + ((s - 1) % columns) * cell;
            int y = insets.top + ((s - 1) / columns) * cell;
            Long time = times.get(Position.createId(position.getGalaxy(), s, 0));
            g.setColor(time != null ? getColor(now - time) : noData);
            // The one-pixel inset leaves a gap between cells and room for the white outline drawn
            // over the cell's full bounds.
            g.fillRect(x + 1, y + 1, cell - 2, cell - 2);
            if (s == position.getSystem())
            {
                g.setColor(Color.white);
                g.drawRect(x, y, cell - 1, cell - 1);
            }
        }
    }
}
