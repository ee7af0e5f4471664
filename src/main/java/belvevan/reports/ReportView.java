package belvevan.reports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import belvevan.DataManager;
import belvevan.Resources;
import belvevan.components.EnumWrapper;
import belvevan.components.Priority;
import belvevan.persistence.Note;
import belvevan.persistence.Report;

/**
 * Non-modal window that shows one stored report. The subclass builds the centre panel and opens the
 * note editor; this class adds the bar with the notes label and the priority selector. The window
 * is packed but not shown by the constructor.
 */
public abstract class ReportView<T extends Report<T>> extends JFrame {
	private static final long serialVersionUID = 5307405126425826342L;

	protected T report;
	protected DataManager dataManager;
	protected JLabel notes;

	protected Font font;
	protected Font bold;

	protected Color fg = new Color(220, 220, 220);
	protected Color headerFg = new Color(255, 200, 60);
	protected Color sectionFg = Color.white;
	protected Color sectionBg = new Color(30, 55, 85);
	protected Color columnFg = new Color(150, 200, 255);
	protected Color defaultBg = new Color(15, 25, 40);

	public ReportView(T report, DataManager dataManager) throws HeadlessException {
		super();
		this.report = report;
		this.dataManager = dataManager;
		// The look-and-feel label font; a plain 12 pt dialog font is used where the look and feel
		// gives none.
		font = UIManager.getFont("Label.font");
		if (font == null) {
			font = new Font(Font.DIALOG, Font.PLAIN, 12);
		}
		bold = font.deriveFont(Font.BOLD);
		notes = new JLabel(dataManager.getI18nText("ReportView.notes")) {
			private static final long serialVersionUID = 1L;

			// A long note is cut off with "..." instead of widening the window.
			@Override
			public Dimension getPreferredSize() {
				Dimension size = super.getPreferredSize();
				// Caps the preferred width at 400 px; the height is unchanged.
				size.width = Math.min(size.width, 400);
				return size;
			}
		};

		// The notes label must exist before this point, because createBar and updateIcon use it.
		JComponent center = createCenterPanel(report, dataManager);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(createBar(), BorderLayout.SOUTH);
		// Sets the initial notes text before pack, so the packed size includes it.
		updateIcon();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(Resources.getIcon("/symbol.png").getImage());
		// Packed after all content is added; the frame still has to be made visible by the caller.
		pack();
		setLocationByPlatform(true);
	}

	/**
	 * The priority selector starts at the report's flag (no selection while the flag is null); a
	 * choice by the user is stored through updateDb.
	 */
	private JPanel createBar() {
		JComboBox<EnumWrapper<Priority>> priority = new JComboBox<>();
		for (Priority p : Priority.values()) {
			priority.addItem(new EnumWrapper<Priority>(dataManager, p));
		}
		if (report.getFlag() != null) {
			priority.setSelectedItem(new EnumWrapper<Priority>(dataManager, report.getFlag()));
		} else {
			// An index of -1 leaves nothing selected.
			priority.setSelectedIndex(-1);
		}
		// Added after the initial selection is set, so setting the initial value does not write to
		// the database.
		priority.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object item = priority.getSelectedItem();
				// Choosing the priority the report already has causes no write.
				if (item instanceof EnumWrapper<?> && ((EnumWrapper<?>) item).getBase() != report.getFlag()) {
					report.setFlag((Priority) ((EnumWrapper<?>) item).getBase());
					updateDb();
				}
			}
		});

		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		right.add(new JLabel(dataManager.getI18nText("priority")));
		right.add(priority);
		JPanel bar = new JPanel(new BorderLayout());
		bar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 2));
		bar.add(notes, BorderLayout.CENTER);
		bar.add(right, BorderLayout.EAST);
		return bar;
	}

	/**
	 * While the report has a non-blank note, the notes area shows the notes icon and the note on
	 * one line (lines joined by " / "), with the whole note as tooltip; otherwise the edit hint.
	 */
	protected void updateIcon() {
		Note note = report.getNotes();
		// A null note, null text and whitespace-only text all count as no note.
		String text = note != null && note.getText() != null ? note.getText().trim() : "";
		if (text.isEmpty()) {
			notes.setIcon(null);
			notes.setText(dataManager.getI18nText("ReportView.notes"));
			notes.setToolTipText(null);
		} else {
			notes.setIcon(Resources.getIcon("/notes-small.png"));
			// The leading blank keeps a note that starts with "<html>" from being rendered as HTML.
			notes.setText(" " + text.replaceAll("\\s*\\R\\s*", " / "));
			// & is escaped first so that the entities produced for < and > are not escaped again.
			String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
			notes.setToolTipText("<html>" + html + "</html>");
		}
	}

	/**
	 * Builds the centre component. Called from the constructor of this class, so fields of the
	 * subclass are not yet set.
	 */
	protected abstract JComponent createCenterPanel(T report, DataManager dataManager);

	/**
	 * Stores a change made inside the view, such as the priority.
	 */
	protected abstract void updateDb();
}
