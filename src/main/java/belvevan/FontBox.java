/*
 * Lists the installed font families with a size spinner and a live preview, starting from the
 * current table font. OK or Default disposes the dialog, installs the font through updateFont,
 * stores name and size in the application configuration and commits, then refreshes the main
 * frame's pane. updateFont writes one shared FontUIResource under every component key and, under
 * Nimbus, replaces the look-and-feel instance so that the font takes effect there too.
 */
package belvevan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import belvevan.persistence.ApplicationConfiguration;

/**
 * Chooses the font of the user interface. OK applies and stores the chosen font; Default goes
 * back to the font of the look and feel.
 */
public class FontBox extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The component types whose fonts MainFrame.setLookAndFeel adjusts, plus a few more.
	 */
	private static final String[] keys = { "Label", "TextField", "Button", "RadioButton", "CheckBox", "Menu", "MenuItem",
			"RadioButtonMenuItem", "CheckBoxMenuItem", "ComboBox", "Spinner", "TabbedPane", "Table", "TextArea", "ToolTip", "Panel",
			"List", "TableHeader", "OptionPane" };

	private final MainFrame owner;
	/**
	 * Family names of the local graphics environment, read once when the dialog is built.
	 */
	private final JList<String> families = new JList<String>(
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private final SpinnerNumberModel size;
	private final JLabel preview = new JLabel();

	/**
	 * Installs the font for all component types and updates every open window.
	 */
	public static void updateFont(Font font) {
		UIDefaults defaults = UIManager.getDefaults();
		// A FontUIResource marks the font as a look-and-feel value, so updateComponentTreeUI
		// replaces it on components that still use the default.
		FontUIResource resource = new FontUIResource(font);
		for (String key : keys) {
			// "Label" becomes the key "Label.font", and so on for each entry.
			defaults.put(key + ".font", resource);
		}
		LookAndFeel laf = UIManager.getLookAndFeel();
		if (laf instanceof NimbusLookAndFeel) {
			// Nimbus ignores these keys and compiles its styles once per look-and-feel instance,
			// deriving every font from defaultFont. So a fresh instance gets the font, and the
			// flags changed on the old instance's defaults are carried over.
			UIDefaults old = UIManager.getLookAndFeelDefaults();
			// The old defaults are read before the switch because setLookAndFeel replaces them; if
			// the switch fails, fresh is the same table, so the loop copies nothing and only
			// defaultFont is set.
			try {
				UIManager.setLookAndFeel(laf.getClass().getName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			UIDefaults fresh = UIManager.getLookAndFeelDefaults();
			for (Map.Entry<Object, Object> entry : old.entrySet()) {
				Object value = entry.getValue();
				// Only Boolean and Integer entries are copied, and only where they differ; a key
				// missing from the fresh defaults counts as different.
				if ((value instanceof Boolean || value instanceof Integer) && !value.equals(fresh.get(entry.getKey()))) {
					fresh.put(entry.getKey(), value);
				}
			}
			// Set after the copy, so Nimbus derives its fonts from the chosen one.
			fresh.put("defaultFont", resource);
		}
		for (Window window : Window.getWindows()) {
			// Reinstalls the UI of each window the application has created, so open windows pick
			// up the new font.
			SwingUtilities.updateComponentTreeUI(window);
		}
	}

	public FontBox(MainFrame owner) {
		super(owner);
		this.owner = owner;
		DataManager dataManager = owner.getDataManager();
		setTitle(dataManager.getI18nText("FontBox.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		Font current = UIManager.getFont("Table.font");
		// The table font's size must lie in 6..48, or the SpinnerNumberModel constructor throws.
		size = new SpinnerNumberModel(current.getSize(), 6, 48, 1);
		families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A family missing from the list leaves nothing selected, and the preview keeps the label
		// font.
		families.setSelectedValue(current.getFamily(), true);
		families.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updatePreview();
			}
		});
		size.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updatePreview();
			}
		});
		preview.setText(dataManager.getI18nText("FontBox.preview"));
		preview.setPreferredSize(new Dimension(380, 60));
		preview.setBorder(BorderFactory.createTitledBorder(dataManager.getI18nText("FontBox.previewTitle")));
		updatePreview();

		JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sizePanel.add(new JLabel(dataManager.getI18nText("FontBox.size")));
		sizePanel.add(new JSpinner(size));
		JPanel south = new JPanel(new BorderLayout());
		south.add(sizePanel, BorderLayout.NORTH);
		south.add(preview, BorderLayout.CENTER);

		JScrollPane scroll = new JScrollPane(families);
		scroll.setPreferredSize(new Dimension(380, 220));
		JPanel center = new JPanel(new BorderLayout(0, 6));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		center.add(scroll, BorderLayout.CENTER);
		center.add(south, BorderLayout.SOUTH);

		JButton ok = new JButton(dataManager.getI18nText("OK"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no family selected, the family of the preview's font is used: the last one
				// previewed, or the label font.
				store(families.getSelectedValue() != null ? families.getSelectedValue() : preview.getFont().getFamily(),
						(Integer) size.getValue());
			}
		});
		JButton standard = new JButton(dataManager.getI18nText("FontBox.default"));
		standard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null name selects the look and feel's default font; the size argument is then
				// unused.
				store(null, 0);
			}
		});
		JButton cancel = new JButton(dataManager.getI18nText("Cancel"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(standard);
		buttons.add(cancel);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
	}

	private void updatePreview() {
		String name = families.getSelectedValue();
		// Without a selection the preview keeps its previous font.
		if (name != null) {
			preview.setFont(new Font(name, Font.PLAIN, (Integer) size.getValue()));
		}
	}

	/**
	 * Applies and stores the font; a null name means the look and feel's default font.
	 */
	private void store(String name, int fontSize) {
		DataManager dataManager = owner.getDataManager();
		// For example "Serif" at 14 gives a plain 14-point font; a null name takes the data
		// manager's default font.
		Font font = name != null ? new Font(name, Font.PLAIN, fontSize) : dataManager.getDefaultFont();
		dispose();
		updateFont(font);
		ApplicationConfiguration config = dataManager.getApplicationConfiguration();
		// The name is stored as given, null for Default, while the size always comes from the
		// resulting font.
		config.setFontName(name);
		config.setFontSize(font.getSize());
		try {
			dataManager.save(config);
			dataManager.commit();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				// A failed rollback is only printed, so the save error is the one shown.
				ex1.printStackTrace();
			}
			owner.showErrorInfo(ex);
		}
		// The pane is refreshed even when saving failed, because the font is already installed.
		owner.updatePane();
	}
}
