package belvevan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Short help on using the program, in the active account's language (key HelpBox.text, HTML).
 */
public class HelpBox extends JDialog {
	private static final long serialVersionUID = 1L;

	public HelpBox(MainFrame owner) {
		super(owner);
		DataManager dataManager = owner.getDataManager();
		setTitle(dataManager.getI18nText("HelpBox.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The text is HTML held under the HelpBox.text key.
		JEditorPane text = new JEditorPane("text/html", dataManager.getI18nText("HelpBox.text"));
		text.setEditable(false);
		// The HTML text uses the look and feel's (or the chosen) label font rather than a serif default.
		text.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// Read when the box opens, so it shows the font installed at that time.
		text.setFont(UIManager.getFont("Label.font"));
		// Starts the view at the top of the text.
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(560, 440));

		JButton close = new JButton(dataManager.getI18nText("Close"));
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);

		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(close);
		pack();
	}
}
