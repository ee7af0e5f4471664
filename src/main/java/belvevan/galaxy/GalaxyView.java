/*
 * A window that keeps the current galaxy and system, clamps them to the active account's flavor
 * and outpost bounds, and passes them to the galaxy picture and the overview. The spinners feed
 * setSystem through spinnerChanged. setSystem writes the clamped values back into the spinners
 * under the adjusting flag, so a change made by code does not call setSystem again. update
 * reapplies the bounds and reloads the data after the account changes.
 */
package belvevan.galaxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.Resources;
import belvevan.components.Flavor;
import belvevan.components.Position;

/**
 * Window with the galaxy picture of one system, spinners for galaxy and system within the bounds
 * of the active account, and the overview of the current galaxy. Closing only hides it.
 */
public class GalaxyView extends JFrame
{
    private static final long serialVersionUID = -2196871513426590871L;

    private final MainFrame mainFrame;
    private final GalaxyComponent component;
    private final GalaxyOverview overview;

    /**
     * The clamped position that is shown. The spinner models mirror it but are read only in
     * spinnerChanged.
     */
    private int galaxy = 1;
    private int system = 1;

    /**
     * Both start at 1..1. updateFields sets the account's bounds each time setSystem runs, and the
     * system minimum is never changed from 1.
     */
    private final SpinnerNumberModel galaxyModel = new SpinnerNumberModel(1, 1, 1, 1);
    private final SpinnerNumberModel systemModel = new SpinnerNumberModel(1, 1, 1, 1);
    private final JLabel galaxyLabel = new JLabel();
    private final JLabel systemLabel = new JLabel();
    private final JLabel overviewLabel = new JLabel();

    // set while the spinners are changed by code, so their listeners stay quiet
    private boolean adjusting = false;

    public GalaxyView(MainFrame mainFrame)
    {
        super();
        // GalaxyComponent asks for the data manager in its constructor
        this.mainFrame = mainFrame;
        component = new GalaxyComponent(this);
        // Made focusable so that windowActivated can hand it the keyboard focus.
        component.setFocusable(true);
        overview = new GalaxyOverview(this);

        JSpinner galaxyField = new JSpinner(galaxyModel);
        JSpinner systemField = new JSpinner(systemModel);
        // the editors are sized for the first maximum of 1; galaxies have two digits, systems three
        ((JSpinner.DefaultEditor) galaxyField.getEditor()).getTextField().setColumns(2);
        ((JSpinner.DefaultEditor) systemField.getEditor()).getTextField().setColumns(3);
        galaxyField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                spinnerChanged();
            }
        });
        systemField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                spinnerChanged();
            }
        });

        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
        navigation.add(galaxyLabel);
        navigation.add(galaxyField);
        navigation.add(systemLabel);
        navigation.add(systemField);

        JPanel east = new JPanel();
        east.setLayout(new BoxLayout(east, BoxLayout.Y_AXIS));
        east.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        overviewLabel.setAlignmentX(0f);
        overview.setAlignmentX(0f);
        east.add(overviewLabel);
        east.add(overview);

        getContentPane().add(navigation, BorderLayout.NORTH);
        getContentPane().add(component, BorderLayout.CENTER);
        getContentPane().add(east, BorderLayout.EAST);

        // Hidden rather than disposed, so the same window comes back when shown again;
        // windowClosing also tells the main frame.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                mainFrame.closeGalaxyView();
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
                component.requestFocusInWindow();
            }
        });
        setIconImage(Resources.getIcon("/symbol.png").getImage());
        updateLabel();
        pack();
        setLocationByPlatform(true);
    }

    public DataManager getDataManager()
    {
        return mainFrame.getDataManager();
    }

    public MainFrame getMainFrame()
    {
        return mainFrame;
    }

    /**
     * @return the current galaxy and system, slot 0
     */
    public Position getPosition()
    {
        return new Position(galaxy, system, 0);
    }

    /**
     * Moves the view to a system, kept within the bounds of the active account.
     */
    public void setSystem(int galaxy, int system)
    {
        Flavor flavor = getDataManager().getFlavor();
        boolean outpost = getDataManager().isOutpost();
        // The galaxy bounds depend on the outpost flag. An outpost account is held to the single
        // outpost galaxy, while others range from 1 to the flavor's galaxy count.
        this.galaxy = Math.max(Position.getLowerGalaxyBound(flavor, outpost), Math.min(galaxy, Position.getUpperGalaxyBound(flavor, outpost)));
        this.system = Math.max(1, Math.min(system, Position.getUpperSystemBound(flavor)));
        // The component gets the clamped values first, then the spinners are synced, then both
        // views repaint. The title follows through updateLabel, which the component calls while
        // painting.
        component.setSystem(this.galaxy, this.system);
        updateFields();
        component.repaint();
        overview.repaint();
    }

    /**
     * Follows the active account: language, bounds and stored data.
     */
    public void update()
    {
        // Re-clamps the kept position, because the new account may have other bounds or the
        // outpost flag; for example, galaxy 5 becomes the outpost galaxy.
        setSystem(galaxy, system);
        updateLabel();
        component.update();
        overview.reload();
    }

    /**
     * Sets the texts only; GalaxyComponent calls it on every paint, so nothing here may repaint the
     * component.
     */
    public void updateLabel()
    {
        DataManager dataManager = getDataManager();
        String title = dataManager.getI18nText("GalaxyView.title") + " [" + galaxy + ":" + system + "]";
        // Only changed text is set, so calling this from painting does not keep changing the frame
        // or the labels.
        if (!title.equals(getTitle()))
        {
            setTitle(title);
        }
        setText(galaxyLabel, dataManager.getI18nText("GalaxyView.galaxy"));
        setText(systemLabel, dataManager.getI18nText("GalaxyView.system"));
        setText(overviewLabel, dataManager.getI18nText("GalaxyView.overview"));
    }

    private static void setText(JLabel label, String text)
    {
        if (!text.equals(label.getText()))
        {
            label.setText(text);
        }
    }

    private void updateFields()
    {
        Flavor flavor = getDataManager().getFlavor();
        boolean outpost = getDataManager().isOutpost();
        // While this is set, spinnerChanged ignores the change events fired by the model setters
        // below.
        adjusting = true;
        galaxyModel.setMinimum(Position.getLowerGalaxyBound(flavor, outpost));
        galaxyModel.setMaximum(Position.getUpperGalaxyBound(flavor, outpost));
        // Galaxy and system were already clamped by setSystem, so they lie within the bounds set
        // just above.
        galaxyModel.setValue(galaxy);
        systemModel.setMaximum(Position.getUpperSystemBound(flavor));
        systemModel.setValue(system);
        adjusting = false;
    }

    private void spinnerChanged()
    {
        if (!adjusting)
        {
            int g = galaxyModel.getNumber().intValue();
            int s = systemModel.getNumber().intValue();
            // Skips setSystem when the spinners match the kept position, for example after a value
            // was clamped back.
            if (g != galaxy || s != system)
            {
                setSystem(g, s);
            }
        }
    }
}
