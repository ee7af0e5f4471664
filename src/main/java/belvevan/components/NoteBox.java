/*
 * Edits a Notable's note text in a dialog built on an owner window that may differ from the main
 * frame, which supplies the data manager, error display and pane refresh. OK writes the trimmed
 * text into the existing Note or a new one and saves the object as its DbObject type. On failure
 * it rolls back and shows the error; in every case it then closes and refreshes the main frame's
 * pane.
 */
package belvevan.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.persistence.DbObject;
import belvevan.persistence.Notable;
import belvevan.persistence.Note;

/**
 * Modal editor for the notes of a planet or report. OK replaces the stored notes (an empty text
 * removes them) and commits; Cancel discards the text. The box sizes itself but is not shown by
 * the constructor.
 */
public class NoteBox<T extends DbObject<T>> extends JDialog {
	private static final long serialVersionUID = 1L;

	private final MainFrame mainFrame;
	private final Notable<T> notable;
	private final JTextArea text = new JTextArea(12, 40);

	public NoteBox(MainFrame mainFrame, Notable<T> notable) {
		// The main frame serves as owner as well.
		this(mainFrame, mainFrame, notable);
	}

	public NoteBox(Window owner, MainFrame mainFrame, Notable<T> notable) {
		// Application modal: the program's other windows are blocked while the box is open.
		super(owner, ModalityType.APPLICATION_MODAL);
		this.mainFrame = mainFrame;
		this.notable = notable;
		DataManager dataManager = mainFrame.getDataManager();
		// A null name gives an empty title argument.
		String name = notable.getName() != null ? notable.getName() : "";
		setTitle(dataManager.getI18nText("NoteBox.title", name));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setText(notable.getNotes() != null ? notable.getNotes().getText() : "");
		text.setCaretPosition(0);

		JButton ok = new JButton(dataManager.getI18nText("OK"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionOk();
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
		buttons.add(cancel);

		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	@SuppressWarnings("unchecked")
	private void actionOk() {
		DataManager dataManager = mainFrame.getDataManager();
		// Whitespace-only text counts as empty: "  " trims to "" and clears the notes.
		String value = text.getText().trim();
		if (value.isEmpty()) {
			notable.setNotes(null);
		} else {
			Note note = notable.getNotes() != null ? notable.getNotes() : new Note();
			note.setText(value);
			notable.setNotes(note);
		}
		// The edited text replaces the stored note instead of being merged into it.
		notable.setRetainNotes(false);
		try {
			// The erased cast needs the notable to be a DbObject as well, or it throws.
			dataManager.save((T) notable);
			dataManager.commit();
		} catch (SQLException ex) {
			try {
				dataManager.rollback();
			} catch (SQLException ex1) {
				ex1.printStackTrace();
			}
			mainFrame.showErrorInfo(ex);
		}
		// Closes and refreshes even after a failed save.
		dispose();
		mainFrame.updatePane();
	}
}
