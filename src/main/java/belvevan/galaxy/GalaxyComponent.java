/*
 * Draws one planetary system, chosen by the stored galaxy and system numbers, over that galaxy's
 * background image, and turns clicks, the popup menu and arrow keys into actions. paintComponent
 * empties three rectangle-to-item maps and then runs drawSun, drawPlanets and decoratePlanets.
 * Each draw step queries the DataManager and adds click targets in component coordinates, which
 * mouseClicked later looks up. getPosition repeats the drawing geometry to find the slot under the
 * mouse for the tooltip, the double-click note box and the popup menu. The popup stores its planet
 * in menuPlanet, which the action handlers then read to fill a summary tab.
 */
package belvevan.galaxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import belvevan.DataManager;
import belvevan.Resources;
import belvevan.components.Building;
import belvevan.components.Defense;
import belvevan.components.Flavor;
import belvevan.components.NoteBox;
import belvevan.components.PlanetData;
import belvevan.components.PlanetarySystem;
import belvevan.components.Position;
import belvevan.components.Ship;
import belvevan.components.Status;
import belvevan.persistence.BattleReport;
import belvevan.persistence.BlackHole;
import belvevan.persistence.Notable;
import belvevan.persistence.Planet;
import belvevan.persistence.Player;
import belvevan.persistence.SpyReport;
import belvevan.reports.BattleReportView;
import belvevan.reports.SpyReportParser;
import belvevan.reports.SpyReportView;
import belvevan.search.BattleReportSummaryPane;
import belvevan.search.PlanetSummaryPane;
import belvevan.search.SpyReportSummaryPane;

public class GalaxyComponent extends JComponent
{
    private static final long serialVersionUID = 4025295210952509026L;

    // size of the clickable area around the sun
    private static final int toolTipWidth = 40;

    /**
     * Supplies the data manager, the main frame with its tabs, the current position for key
     * navigation and the label refresh after painting.
     */
    protected GalaxyView parent;
    protected DataManager dataManager;

    // position
    private int galaxy = 1;
    /**
     * Together with galaxy, this selects the background image and the SystemData coordinates used
     * by painting and hit testing; only setSystem changes them after construction.
     */
    private int system = 1;

    /**
     * The three fonts are derived once by initFont in the constructor, so they follow the look and
     * feel that is active at that time.
     */
    private Font baseFont;
    private Font boldFont;
    private Font dialogFont;

    /**
     * Menu items are created once and reused by every popup; their texts are reset by updateLabel
     * each time a popup is shown.
     */
    private JMenuItem popupAlliance = new JMenuItem();
    private JMenuItem popupPlayer = new JMenuItem();
    private JMenuItem popupSystem = new JMenuItem();
    private JMenuItem popupSpyReports = new JMenuItem();
    private JMenuItem popupBattleReports = new JMenuItem();

    /**
     * Planet under the cursor when the last popup opened; the action handlers read it, so it must
     * be set before any menu item can fire.
     */
    private Planet menuPlanet = null;

    /**
     * Keys are 12x12 or 13x13 rectangles in component coordinates, each mapped to the first report
     * for its planet or moon; the entries are only valid for the last painted system.
     */
    private Map<Rectangle, SpyReport> spyReports = new LinkedHashMap<Rectangle, SpyReport>();
    private Map<Rectangle, BattleReport> battleReports = new LinkedHashMap<Rectangle, BattleReport>();
    /**
     * Holds the planets whose note text is not blank, keyed by the rectangle of their note icon.
     */
    private Map<Rectangle, Notable<Planet>> notes = new LinkedHashMap<Rectangle, Notable<Planet>>();

    // rotation correction to horizontal alignment
    private static final double corr = 0.19198621771937624;

    // the view does not start at the upper left corner of the galaxy image
    private static final int display_x_offset = 20;
    private static final int display_y_offset = 15;

    public GalaxyComponent(GalaxyView parent)
    {
        super();

        // Must run before any painting, because drawSun and decoratePlanets use boldFont and
        // baseFont without checking them.
        initFont(11.0f);

        this.parent = parent;
        // The data manager is captured once, and every later query and i18n lookup goes through
        // this reference.
        this.dataManager = parent.getDataManager();

        setOpaque(true);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // The text itself is never shown; getToolTipText below supplies the real text for each
        // mouse position.
        setToolTipText(" "); // enable tooltip

        // Key events only arrive while this component has focus, which is why a plain click asks
        // for focus below.
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                eventKeyPressed(event);
            }
        });

        popupAlliance.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionShowAlliance(e);
            }
        });

        popupPlayer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionShowPlayer(e);
            }
        });

        popupSystem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionShowSystem(e);
            }
        });

        popupBattleReports.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionShowBattleReports(e);
            }
        });

        popupSpyReports.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionShowSpyReports(e);
            }
        });

        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Stays true only when no dialog was opened, so a click on empty space gives the
                // component keyboard focus for arrow key navigation.
                boolean focusRequest = true;

                // Every rectangle that contains the point opens its own viewer, and the rectangles
                // come from the most recent paint.
                if (e.getClickCount() == 1 && spyReports.size() > 0)
                {
                    for (Map.Entry<Rectangle, SpyReport> entry : spyReports.entrySet())
                    {
                        if (entry.getKey().contains(e.getX(), e.getY()))
                        {
                            SpyReportView spyReportViewer = new SpyReportView(entry.getValue(), parent.getMainFrame());
                            spyReportViewer.setVisible(true);
                            focusRequest = false;
                        }
                    }
                }
                if (e.getClickCount() == 1 && battleReports.size() > 0)
                {
                    for (Map.Entry<Rectangle, BattleReport> entry : battleReports.entrySet())
                    {
                        if (entry.getKey().contains(e.getX(), e.getY()))
                        {
                            BattleReportView battleReportViewer = new BattleReportView(entry.getValue(), parent.getMainFrame());
                            battleReportViewer.setVisible(true);
                            focusRequest = false;
                        }
                    }
                }
                if (e.getClickCount() == 1 && notes.size() > 0)
                {
                    for (Map.Entry<Rectangle, Notable<Planet>> entry : notes.entrySet())
                    {
                        if (entry.getKey().contains(e.getX(), e.getY()))
                        {
                            NoteBox<Planet> noteBox = new NoteBox<Planet>(parent, parent.getMainFrame(), entry.getValue());
                            noteBox.setVisible(true);
                            focusRequest = false;
                        }
                    }
                }

                // AWT first sends a double click as a click with count 1, so the single-click
                // checks above have already run for the same point.
                if (e.getClickCount() > 1)
                {
                    Position position = getPosition(e);
                    if (position != null)
                    {
                        Planet planet = null;
                        try
                        {
                            planet = dataManager.getPlanetHere(position.getId());
                        }
                        catch (SQLException e1)
                        {
                            // When the query fails, planet stays null and no note box opens.
                            e1.printStackTrace();
                        }
                        if (planet != null)
                        {
                            NoteBox<Planet> noteBox = new NoteBox<Planet>(parent, parent.getMainFrame(), planet);
                            noteBox.setVisible(true);
                            focusRequest = false;
                        }
                    }
                }
                if (focusRequest)
                {
                    requestFocusInWindow();
                }
            }

            @Override
            public void mousePressed(MouseEvent event)
            {
                // Both press and release are checked because platforms differ in which of the two
                // events is the popup trigger.
                if (event.isPopupTrigger())
                {
                    showPopup(event);
                }
            }

            @Override
            public void mouseReleased(MouseEvent event)
            {
                if (event.isPopupTrigger())
                {
                    showPopup(event);
                }
            }

            private void showPopup(MouseEvent event)
            {
                Position position = getPosition(event);
                if (position != null)
                {
                    // Cleared before the lookup so that a failed query cannot leave the previous
                    // planet in place for the handlers.
                    menuPlanet = null;
                    try
                    {
                        menuPlanet = dataManager.getPlanetHere(position.getId());
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                    if (menuPlanet != null)
                    {
                        JPopupMenu popup = new JPopupMenu();
                        // The player entry is offered only when an owner exists, and the alliance
                        // entry only when that owner has an alliance, so the matching handlers see
                        // non-null values when called from this menu.
                        if (menuPlanet.getOwner() != null)
                        {
                            popup.add(popupPlayer);
                            if (menuPlanet.getOwner().getAlliance() != null)
                            {
                                popup.add(popupAlliance);
                            }
                        }
                        popup.add(popupSystem);
                        popup.add(popupSpyReports);
                        popup.add(popupBattleReports);
                        popup.pack();
                        // Texts are refreshed from the i18n source on every popup, so a change of
                        // language shows up the next time the menu opens.
                        updateLabel();
                        popup.show(event.getComponent(), event.getX(), event.getY());
                    }
                }
            }
        });
    }

    @Override
    public JToolTip createToolTip()
    {
        return new JToolTip()
        {
            private static final long serialVersionUID = 4237963755955028539L;

            @Override
            public void updateUI()
            {
                // updateUI is called whenever the tooltip installs its UI, so the custom UI and
                // its data manager are set again after a look-and-feel change.
                GalaxyComponentToolTipUI ui = GalaxyComponentToolTipUI.createUI(this);
                ui.setDataManager(dataManager);
                setUI(ui);
            }
        };
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        // Returning null over empty space makes Swing show no tooltip there.
        String toolTipText = null;
        Position position = getPosition(event);
        if (position != null)
        {
            toolTipText = position.toString();
        }
        return toolTipText;
    }

    // preferred size of the galaxy view
    private static Dimension galaxySize = new Dimension(805, 630);

    @Override
    public Dimension getPreferredSize()
    {
        // A fixed size is returned, shared by all instances through the static field.
        return galaxySize;
    }

    /**
     * Get the position of a point in the galaxy component.
     * @param event the MouseEvent containing the coodinates.
     * @return the position containing the MouseEvent or null if no
     * position could be derived.
     */
    private Position getPosition(MouseEvent event)
    {
        // Tests planet slots 1 to 16 in order and returns the first match, with inclusive bounds
        // of half the icon size around the same point drawPlanets uses. For example, data (100,
        // 200) with a 30x30 icon gives the center (120, 215), which matches x 105..135 and y
        // 200..230. If no planet matches, a 40x40 box for the sun is tested, and its result has
        // planet number 0.
        Position position = null;

        int mouseX = event.getX();
        int mouseY = event.getY();

        for (int planet = 1; planet <= 16; planet++)
        {
            Position p = new Position(galaxy, system, planet);
            PlanetData data = SystemData.getPlanetData(dataManager.getFlavor(), p);

            int baseX = data.getX() + display_x_offset;
            int baseY = data.getY() + display_y_offset;

            ImageIcon icon = getPlanetIcon(planet);
            int w2 = icon.getIconWidth() / 2;
            int h2 = icon.getIconHeight() / 2;

            if (mouseX >= baseX - w2 && mouseX <= baseX + w2
                    && mouseY >= baseY - h2 && mouseY <= baseY + h2)
            {
                position = p;
                break;
            }
        }
        if (position == null)
        {
            // check sun
            Position p = new Position(galaxy, system, 0);
            PlanetData data = SystemData.getSunData(dataManager.getFlavor(), p);

            int baseX = data.getX() + display_x_offset;
            // Sun box example: sun data (400, 300) gives x 400..440 and y 275..315, after one 20
            // px shift left and two 20 px shifts up.
            baseX -= 20;

            int baseY = data.getY() + display_y_offset;
            baseY -= 20;
            baseY -= 20;

            if (mouseX >= baseX && mouseX <= baseX + toolTipWidth
                    && mouseY >= baseY && mouseY <= baseY + toolTipWidth)
            {
                position = p;
            }
        }

        return position;
    }

    protected void actionShowSpyReports(ActionEvent e)
    {
        // The tab is found by its localized title; if no tab has that title the index is -1 and
        // nothing happens. The cast assumes the tab holds a SpyReportSummaryPane.
        JTabbedPane pane = parent.getMainFrame().getTabbedPane();
        int tabIndex = pane.indexOfTab(dataManager.getI18nText("MainFrame.spyReports"));
        if (tabIndex >= 0)
        {
            SpyReportSummaryPane summaryPane = (SpyReportSummaryPane) pane.getComponentAt(tabIndex);
            summaryPane.actionNew(menuPlanet);
            pane.setSelectedIndex(tabIndex);
        }
    }

    protected void actionShowSystem(ActionEvent e)
    {
        JTabbedPane pane = parent.getMainFrame().getTabbedPane();
        int tabIndex = pane.indexOfTab(dataManager.getI18nText("MainFrame.planets"));
        if (tabIndex >= 0)
        {
            PlanetSummaryPane summaryPane = (PlanetSummaryPane) pane.getComponentAt(tabIndex);
            // The planet stores its position as a numeric id, which is turned back into a Position
            // for the search.
            summaryPane.actionNew(Position.createFromId(menuPlanet.getPosition()));
            pane.setSelectedIndex(tabIndex);
        }
    }

    protected void actionShowPlayer(ActionEvent e)
    {
        JTabbedPane pane = parent.getMainFrame().getTabbedPane();
        int tabIndex = pane.indexOfTab(dataManager.getI18nText("MainFrame.planets"));
        if (tabIndex >= 0)
        {
            PlanetSummaryPane summaryPane = (PlanetSummaryPane) pane.getComponentAt(tabIndex);
            summaryPane.actionNew(menuPlanet.getOwner());
            pane.setSelectedIndex(tabIndex);
        }
    }

    protected void actionShowAlliance(ActionEvent e)
    {
        JTabbedPane pane = parent.getMainFrame().getTabbedPane();
        int tabIndex = pane.indexOfTab(dataManager.getI18nText("MainFrame.planets"));
        if (tabIndex >= 0)
        {
            PlanetSummaryPane summaryPane = (PlanetSummaryPane) pane.getComponentAt(tabIndex);
            summaryPane.actionNew(menuPlanet.getOwner().getAlliance());
            pane.setSelectedIndex(tabIndex);
        }
    }

    protected void actionShowBattleReports(ActionEvent e)
    {
        JTabbedPane pane = parent.getMainFrame().getTabbedPane();
        int tabIndex = pane.indexOfTab(dataManager.getI18nText("MainFrame.battleReports"));
        if (tabIndex >= 0)
        {
            BattleReportSummaryPane summaryPane = (BattleReportSummaryPane) pane.getComponentAt(tabIndex);
            summaryPane.actionNew(menuPlanet);
            pane.setSelectedIndex(tabIndex);
        }
    }

    protected void eventKeyPressed(KeyEvent event)
    {
        // Starts from the parent's position rather than this component's fields. Each arrow key
        // moves by one and stops at the flavor's bounds; for example, pressing left in system 1
        // leaves it at 1.
        Position position = parent.getPosition();
        int galaxy = position.getGalaxy();
        int system = position.getSystem();

        switch (event.getKeyCode())
        {
        case KeyEvent.VK_LEFT:
            if (system > 1)
            {
                system--;
            }
            break;
        case KeyEvent.VK_UP:
            if (galaxy < Position.getUpperGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()))
            {
                galaxy++;
            }
            break;
        case KeyEvent.VK_RIGHT:
            if (system < Position.getUpperSystemBound(dataManager.getFlavor()))
            {
                system++;
            }
            break;
        case KeyEvent.VK_DOWN:
            if (galaxy > Position.getLowerGalaxyBound(dataManager.getFlavor(), dataManager.isOutpost()))
            {
                galaxy--;
            }
            break;
        }
        // The parent is only asked to switch when a value actually changed, so keys at a bound
        // cause no reload.
        if (galaxy != position.getGalaxy() || system != position.getSystem())
        {
            parent.setSystem(galaxy, system);
        }
    }

    /**
     * Only stores the values; the new system appears on the next paint, which update() can
     * request.
     */
    protected void setSystem(int galaxy, int system)
    {
        this.galaxy = galaxy;
        this.system = system;
    }

    private void initFont(float size)
    {
        UIDefaults uiDefaults = UIManager.getDefaults();
        String key = "Panel.font";
        // The cast assumes the look and feel defines Panel.font as a Font.
        Font font = (Font) uiDefaults.get(key);
        baseFont = font.deriveFont(size);
        boldFont = baseFont.deriveFont(Font.BOLD);
        // Font.decode(null) gives the default Dialog font, which is made bold and one point
        // smaller; with 11 that is 10 points, used for the planet numbers.
        dialogFont = Font.decode(null).deriveFont(Font.BOLD, size - 1.0f);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // click areas are rebuilt for the currently drawn system
        spyReports.clear();
        battleReports.clear();
        notes.clear();

        // Without an active account nothing is drawn beyond the cleared background, and the empty
        // maps make single clicks do nothing.
        if (dataManager.getActiveAccount() == null)
        {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        StringBuilder path = new StringBuilder();
        path.append("/galaxy");
        // Pads the galaxy number to two digits: galaxy 3 gives /galaxy03.jpg and galaxy 12 gives
        // /galaxy12.jpg.
        if (galaxy < 10)
        {
            path.append('0');
        }
        path.append(galaxy);
        path.append(".jpg");
        ImageIcon icon = Resources.getIcon(path.toString());

        g.drawImage(icon.getImage(), 0, 0, null);

        try
        {
            // The order matters, because decorations are painted over the planets. An SQLException
            // skips the remaining steps, shows the error and may leave the click maps partly
            // filled.
            drawSun(g2);
            drawPlanets(g2);
            decoratePlanets(g2);
            parent.updateLabel();
        }
        catch (SQLException ex)
        {
            parent.getMainFrame().showErrorInfo(ex);
        }
    }

    private void drawSun(Graphics2D g) throws SQLException
    {
        // Each draw method restores this copy at the end, so its translations and rotations do not
        // carry over into the next step.
        AffineTransform originalTransform = (AffineTransform) g.getTransform().clone();

        Position position = new Position(galaxy, system, 0);
        PlanetData data = SystemData.getSunData(dataManager.getFlavor(), position);

        BlackHole blackHole = dataManager.getBlackHole(position.getId());

        int baseX = data.getX() + display_x_offset;
        int baseY = data.getY() + display_y_offset;
        // The sun is drawn 20 px above its data point, and its label is centered about 29 px below
        // the image center.
        baseY -= 20;
        g.translate(baseX, baseY);

        String path;
        if (blackHole != null)
        {
            // The black hole's level selects the image file that replaces the sun.
            path = "/blackhole" + blackHole.getLevel() + ".png";
        }
        else
        {
            path = "/sun.png";
        }
        ImageIcon icon = Resources.getIcon(path);

        int w2 = icon.getIconWidth() / 2;
        int h2 = icon.getIconHeight() / 2;

        g.drawImage(icon.getImage(), -w2, -h2, null);

        String sun = dataManager.getI18nText("GalaxyView.sun");
        g.setColor(Color.white);
        g.setFont(boldFont);
        w2 = g.getFontMetrics().stringWidth(sun) / 2;
        g.drawString(sun, -w2 + 2, 29);

        g.setTransform(originalTransform);
    }

    private void drawPlanets(Graphics2D g) throws SQLException
    {
        AffineTransform originalTransform = (AffineTransform) g.getTransform().clone();

        Flavor flavor = dataManager.getFlavor();

        PositionSet localSystem;
        // Flavors with missing planets draw only the slots SystemData reports as visible; all
        // other flavors draw the full PositionSet of the system.
        if (flavor.hasMissingPlanets())
        {
            localSystem = SystemData.getVisiblePlanets(flavor, new Position(galaxy, system, 0));
        }
        else
        {
            localSystem = new PositionSet(galaxy, system);
        }

        g.setFont(dialogFont);

        for (Position position : localSystem)
        {
            int planet = position.getPlanet();

            PlanetData data = SystemData.getPlanetData(flavor, position);

            int baseX = data.getX() + display_x_offset;
            int baseY = data.getY() + display_y_offset;

            g.translate(baseX, baseY);

            ImageIcon icon = getPlanetIcon(planet);
            int w2 = icon.getIconWidth() / 2;
            int h2 = icon.getIconHeight() / 2;

            // The icon is turned toward the sun and turned back at once, so the planet number to
            // the right of the icon stays upright.
            double theta = getRotation(position);
            g.rotate(theta);

            g.drawImage(icon.getImage(), -w2, -h2, null);

            g.rotate(-theta);

            g.setColor(Color.white);
            g.drawString(Integer.toString(planet), (w2 + 2), h2);

            // scan report available?
            Planet dummy = new Planet(); // only account and position, for the queries
            dummy.setAccount(dataManager.getActiveAccount().getId());
            dummy.setPosition(Position.createId(galaxy, system, planet));

            Collection<SpyReport> spyReports = dataManager.getSpyReportsForPlanet(dummy);
            // Only the first report in the collection is used, both for the marker and for the
            // click target.
            if (spyReports.size() > 0)
            {
                icon = Resources.getIcon("/scroll.png");
                g.drawImage(icon.getImage(), -w2 - 8, h2 - 10, null);
                SpyReport spyReport = spyReports.iterator().next();
                // The scroll is drawn at (-w2 - 8, h2 - 10) relative to the planet center, and
                // adding baseX and baseY turns that into component coordinates. No rotation is
                // needed because it was already undone.
                this.spyReports.put(new Rectangle(baseX - w2 - 8, baseY + h2 - 10, 12, 12), spyReport);

                // The result maps ships, defenses and buildings to counts or levels, and the three
                // helpers below inspect it.
                Map<?, Long> scanResults = SpyReportParser.scanSpyReport(spyReport, dataManager);
                if (hasFleet(scanResults))
                {
                    icon = Resources.getIcon("/fleet.png");
                    g.drawImage(icon.getImage(), w2 + 10, -h2, null);
                }
                if (hasDefense(scanResults))
                {
                    g.setColor(Color.white);
                    g.drawOval(-w2 - 2, -h2 - 3, 2 * w2 + 4, 2 * h2 + 4);
                }
                // Silver means some mine level of 21 to 30 and gold means 31 or more; for example,
                // level 25 gives (25 - 1) / 10 = 2, which is silver.
                switch (industryLevel(scanResults))
                {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        icon = Resources.getIcon("/silver.png");
                        g.drawImage(icon.getImage(), -icon.getIconWidth() / 2, -icon.getIconHeight() / 2, null);
                        break;
                    default:
                        icon = Resources.getIcon("/gold.png");
                        g.drawImage(icon.getImage(), -icon.getIconWidth() / 2, -icon.getIconHeight() / 2, null);
                        break;
                }
            }
            Collection<BattleReport> battleReports = dataManager.getBattleReportsForPlanet(dummy);
            if (battleReports.size() > 0)
            {
                icon = Resources.getIcon("/battle.png");
                g.drawImage(icon.getImage(), -w2 + 4, h2 - 10, null);
                this.battleReports.put(new Rectangle(baseX - w2 + 4, baseY + h2 - 10, 12, 12), battleReports.iterator()
                        .next());
            }

            // Restored for each planet so that the next translate starts again from the
            // component's origin.
            g.setTransform(originalTransform);
        }
    }

    private void decoratePlanets(Graphics2D g) throws SQLException
    {
        AffineTransform originalTransform = (AffineTransform) g.getTransform().clone();

        Flavor flavor = dataManager.getFlavor();

        // This local variable hides the field, which is why the system number is read as
        // this.system from here on.
        PlanetarySystem system = dataManager.getSystem(galaxy, this.system);
        if (system != null)
        {
            long now = System.currentTimeMillis();

            Collection<Planet> planets = system.getPlanets();
            Iterator<Planet> it = planets.iterator();
            FontMetrics metrics = g.getFontMetrics(baseFont);
            FontMetrics boldMetrics = g.getFontMetrics(boldFont);

            while (it.hasNext())
            {
                Planet planet = it.next();

                // The planet number is taken as the last two decimal digits of the position id;
                // for example, an id ending in 07 gives slot 7.
                int pl = planet.getPosition() % 100;
                PlanetData data = SystemData.getPlanetData(flavor, new Position(galaxy, this.system, pl));

                int baseX = data.getX() + display_x_offset;
                int baseY = data.getY() + display_y_offset;

                g.translate(baseX, baseY);

                ImageIcon icon = getPlanetIcon(pl);
                int w2 = icon.getIconWidth() / 2;
                int h2 = icon.getIconHeight() / 2;

                if (planet.isEvent())
                {
                    icon = Resources.getIcon("/planet_event.png");
                    g.drawImage(icon.getImage(), -icon.getIconWidth() / 2, -icon.getIconHeight() / 2, null);
                }

                // Only planets updated before the system's newest update time are tinted. The tint
                // color comes from the age in milliseconds and is drawn with alpha 75, so the
                // planet shows through.
                if (planet.getUpdateTime() < system.getHighTime())
                {
                    long updateInterval = now - planet.getUpdateTime();
                    Color base = GalaxyOverview.getColor(updateInterval);
                    Color color = new Color(base.getRed(), base.getGreen(), base.getBlue(), 75);
                    g.setColor(color);
                    g.fillOval(-w2 - 4, -h2 - 4, 2 * w2 + 4, 2 * h2 + 4);
                }

                Player owner = planet.getOwner();

                // Falls back to none when there is no owner or the owner has no status, so the
                // asteroid ring check always has a value to compare.
                Status status = Status.none;
                if (owner != null && owner.getStatus() != null)
                {
                    status = owner.getStatus();
                }

                // asteroid(s) in orbit
                if (planet.hasAsteroid())
                {
                    decorateAsteroid(g, planet, baseX, baseY, w2, h2, status);
                }
                if (planet.getDebris() != null)
                {
                    icon = Resources.getIcon("/debris.png");
                    g.drawImage(icon.getImage(), w2 / 2, -h2 - 5, null);
                }
                // The click target is registered only when the note icon is drawn, which requires
                // note text that is not blank.
                if (planet.getNotes() != null && planet.getNotes().getText().trim().length() > 0)
                {
                    icon = Resources.getIcon("/notes-small.png");
                    g.drawImage(icon.getImage(), -w2 + 16, h2 - 10, null);
                    notes.put(new Rectangle(baseX - w2 + 16, baseY + h2 - 10, 12, 12), planet);
                }

                int posX = -w2 - 2;
                int posY = h2 + 12;
                if (owner != null)
                {
                    Color statusColor = status.getColor();
                    // A locked owner is shown in the secondary status color when one is set and
                    // differs from none.
                    if (status == Status.locked)
                    {
                        Status secondaryStatus = owner.getSecondaryStatus();
                        if (secondaryStatus != null && secondaryStatus != Status.none)
                        {
                            statusColor = secondaryStatus.getColor();
                        }
                    }
                    g.setColor(statusColor);
                    g.setFont(boldFont);
                    g.drawString(planet.getName(), posX, posY);

                    // The line height comes from the bold metrics and is used for both following
                    // lines; the points line sits 2 px closer.
                    int height = boldMetrics.getMaxAscent() + boldMetrics.getMaxDescent() + 1;

                    posY += height;
                    g.setColor(Color.white);
                    g.setFont(baseFont);
                    g.drawString("(", posX, posY);
                    g.setColor(statusColor);

                    posX += metrics.stringWidth("(");
                    // The name with its title is drawn in the status color, between white
                    // parentheses placed by measuring each piece.
                    String title = updateTitle(owner.getTitle(), owner.getName());
                    g.drawString(title, posX, posY);

                    posX += metrics.stringWidth(title);
                    g.setColor(Color.white);
                    g.drawString(")", posX, posY);

                    g.setColor(statusColor);
                    posX = -w2;
                    posY += height - 2;
                    g.drawString(DataManager.format(owner.getPoints()), posX, posY);
                }

                g.setTransform(originalTransform);
            }
        }
    }

    /**
     * Called while the transform is still translated to the planet center. Translating by (-w2,
     * -h2) centers the moon on the top-left corner of the planet icon, and the moon is rotated by
     * the same angle as its planet. The click rectangles add baseX - w2 and baseY - h2 to the
     * local icon offsets and are one pixel larger on each side.
     */
    private void decorateAsteroid(Graphics2D g, Planet planet, int baseX, int baseY, int w2, int h2, Status status) throws SQLException
    {
        AffineTransform originalTransform = (AffineTransform) g.getTransform().clone();

        ImageIcon icon = Resources.getIcon("/moon.png");

        int astroW = icon.getIconWidth();
        int astroH = icon.getIconHeight();
        
        int astroX = (-astroW/2);
        int astroY = (-astroH/2);
        
        g.translate(-w2, -h2);

        double theta = getRotation(Position.createFromId(planet.getPosition()));

        g.rotate(theta);
        g.drawImage(icon.getImage(), astroX, astroY, null);
        g.rotate(-theta);

        // Only enemy, noob and strong owners get a ring around the moon, and all three use the
        // enemy color.
        switch (status)
        {
        case enemy:
        case noob:
        case strong:
            g.setColor(Status.enemy.getColor());
            g.drawOval(astroX - 2, astroY - 2, astroW + 1, astroH + 1);
            break;
        default:
            break;
        }

        // scan report available?
        Collection<SpyReport> spyReports = dataManager.getSpyReportsForAsteroid(planet);
        if (spyReports.size() > 0)
        {
            icon = Resources.getIcon("/scroll.png");
            g.drawImage(icon.getImage(), astroX - 10, astroY + 6, null);
            SpyReport spyReport = spyReports.iterator().next();
            // Example: the scroll is drawn at local (astroX - 10, astroY + 6), and the rectangle
            // starts one pixel left and above that point with size 13, so it covers the icon.
            this.spyReports.put(new Rectangle(baseX + astroX - w2 - 11, baseY + astroY - h2 + 5, 13, 13), spyReport);

            Map<?, Long> scanResults = SpyReportParser.scanSpyReport(spyReport, dataManager);
            if (hasFleet(scanResults))
            {
                icon = Resources.getIcon("/fleet.png");
                g.drawImage(icon.getImage(), astroX + 10, astroY - 8, null);
            }
            if (hasDefense(scanResults))
            {
                g.setColor(Color.white);
                g.drawOval(astroX - 2, astroY - 2, astroW + 5, astroH + 5);
            }
        }
        Collection<BattleReport> battleReports = dataManager.getBattleReportsForAsteroid(planet);
        if (battleReports.size() > 0)
        {
            icon = Resources.getIcon("/battle.png");
            g.drawImage(icon.getImage(), astroX + 2, astroY + 6, null);
            this.battleReports.put(new Rectangle(baseX + astroX - w2 + 1, baseY + astroY - h2 + 5, 13, 13), battleReports
                    .iterator().next());
        }

        g.setTransform(originalTransform);
    }

    private ImageIcon getPlanetIcon(int planet)
    {
        // Pads the slot number like the background: planet 7 gives /planet07.png. getPosition uses
        // the same icon, so hit boxes match the drawn size.
        StringBuilder path = new StringBuilder();
        path.append("/planet");
        if (planet < 10)
        {
            path.append('0');
        }
        path.append(planet);
        path.append(".png");
        return Resources.getIcon(path.toString());
    }

    /**
     * Returns the angle from the planet to the sun, with y pointing down, plus the fixed
     * correction. For example, a sun directly to the right gives atan2(0, dx) = 0, so the result
     * is just corr. The display offsets are left out because they cancel in the difference.
     */
    private double getRotation(Position position)
    {
        PlanetData sun = SystemData.getSunData(dataManager.getFlavor(), position);
        PlanetData planet = SystemData.getPlanetData(dataManager.getFlavor(), position);
        double dx = sun.getX() - planet.getX();
        double dy = sun.getY() - planet.getY();
        return Math.atan2(dy, dx) + corr;
    }

    /**
     * Any ship key present counts as a fleet, whatever its value, because only the presence of the
     * key is checked.
     */
    private boolean hasFleet(Map<?, Long> scanResults)
    {
        boolean result = false;

        for (Ship ship : Ship.ships())
        {
            if (scanResults.containsKey(ship))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True as soon as one defense type is present in the scan result, whatever its count.
     */
    private boolean hasDefense(Map<?, Long> scanResults)
    {
        boolean result = false;

        for (Defense defense : Defense.values())
        {
            if (scanResults.containsKey(defense))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * EnumSet.range includes both ends in declaration order. The result is the highest (level - 1)
     * / 10 over the mines found; level 0 gives 0 because integer division truncates toward zero,
     * and missing mines are ignored.
     */
    private int industryLevel(Map<?, Long> scanResults)
    {
        int result = 0;

        for (Building building : EnumSet.range(Building.ironMine, Building.spiceMine))
        {
            Long level = scanResults.get(building);
            if (level != null)
            {
                int value = (level.intValue() - 1) / 10;
                if (result < value)
                {
                    result = value;
                }
            }
        }

        return result;
    }

    private void updateLabel()
    {
        popupAlliance.setText(dataManager.getI18nText("Popup.showAlliance"));
        popupPlayer.setText(dataManager.getI18nText("Popup.showPlayer"));
        popupSystem.setText(dataManager.getI18nText("Popup.showSystem"));
        popupSpyReports.setText(dataManager.getI18nText("Popup.spyReports"));
        popupBattleReports.setText(dataManager.getI18nText("Popup.battleReports"));
    }

    /**
     * Replaces every %name% with the player name, so "Lord %name%" becomes "Lord X" for name X. A
     * title without the placeholder is returned unchanged.
     */
    static String updateTitle(String title, String name)
    {
        if (title.isEmpty() || title.contains("<div"))
        {
            // empty or HTML titles fall back to the plain name
            title = "%name%";
        }
        title = title.replace("%name%", name);
        return title;
    }

    /**
     * Every repaint clears the click maps and runs all the report queries again for the current
     * system.
     */
    public void update()
    {
        // trigger repaint
        revalidate();
        repaint();
    }
}
