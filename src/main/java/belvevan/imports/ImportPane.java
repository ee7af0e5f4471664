package belvevan.imports;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import belvevan.DataManager;
import belvevan.MainFrame;
import belvevan.components.ModulePane;
import belvevan.datatransfer.DataServer;

/**
 * Lower part of the main window: while clipboard grabbing is on, game JSON documents copied to the
 * system clipboard are imported for the active account, and a short log shows what was taken.
 */
public class ImportPane extends JPanel implements ModulePane {
	private static final long serialVersionUID = -6085369432164880211L;
	/**
	 * javax.swing.Timer fires on the event thread, so poll and the import it starts run there and
	 * may change the Swing models directly.
	 */
	private static final int pollMillis = 750;
	/**
	 * The log keeps only the newest 50 entries.
	 */
	private static final int maxEntries = 50;

	private final MainFrame mainFrame;
	private final DataManager dataManager;
	private final JLabel stateLabel = new JLabel();
	private final DefaultListModel<Entry> log = new DefaultListModel<Entry>();
	private final JList<Entry> logList = new JList<Entry>(log);
	private final Timer timer;
	/**
	 * Text is imported only when it differs from this value, so copying the same document twice in
	 * a row imports it once.
	 */
	private String lastText;
	/**
	 * Whether an account was active at the last update. It is used to detect the switch to active.
	 */
	private boolean active;

	/** One log line: time and the import result. */
	private static class Entry {
		private final long time = System.currentTimeMillis();
		private final DataServer.Result result;

		Entry(DataServer.Result result) {
			this.result = result;
		}
	}

	public ImportPane(MainFrame mainFrame) {
		super(new BorderLayout());
		this.mainFrame = mainFrame;
		this.dataManager = mainFrame.getDataManager();
		timer = new Timer(pollMillis, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				poll();
			}
		});
		logList.setVisibleRowCount(3);
		logList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 4405720811964574536L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Shows the formatted line rather than Entry.toString.
				return super.getListCellRendererComponent(list, format((Entry)value), index, isSelected, cellHasFocus);
			}
		});
		stateLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(stateLabel, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(logList);
		add(scrollPane, BorderLayout.CENTER);
		setMinimumSize(new Dimension(0, 40));
		setPreferredSize(new Dimension(200, 80));
		// Sets the label text and enabled state before the pane is first shown.
		update();
	}

	/**
	 * Starts or stops grabbing. Text already in the clipboard when grabbing starts is not imported.
	 */
	public void setGrabClipboard(boolean grab) {
		// Starts only when the timer is not running, so a repeated "on" does not reset lastText
		// and drop text copied meanwhile.
		if (grab && !timer.isRunning()) {
			lastText = readClipboard();
			timer.start();
		} else if (!grab) {
			timer.stop();
		}
		update();
	}

	@Override
	public void update() {
		boolean isActive = dataManager.getActiveAccount() != null;
		// Text copied while no account was active is not imported once one becomes active.
		if (isActive && !active && timer.isRunning()) {
			lastText = readClipboard();
		}
		active = isActive;
		stateLabel.setText(dataManager.getI18nText(timer.isRunning() ? "ImportPane.grabOn" : "ImportPane.grabOff"));
		stateLabel.setEnabled(isActive);
		logList.setEnabled(isActive);
		logList.repaint();
	}

	private void poll() {
		// Nothing is read while no account is active; update() resets lastText once an account
		// becomes active.
		if (dataManager.getActiveAccount() == null) {
			return;
		}
		String text = readClipboard();
		// Null means no text or a busy clipboard. lastText keeps its value, so the next tick tries
		// again.
		if (text == null || text.equals(lastText)) {
			return;
		}
		// Set before the JSON check, so text that is not JSON is also remembered and not looked at
		// again.
		lastText = text;
		// Only text that looks like a JSON object goes to the importer. Whatever result the
		// importer returns is logged.
		if (text.trim().startsWith("{")) {
			// Newest entries go first.
			log.add(0, new Entry(DataServer.importDocument(mainFrame, text)));
			if (log.size() > maxEntries) {
				// One add leaves at most one entry too many, so removing index 50 keeps exactly
				// 50.
				log.remove(maxEntries);
			}
		}
	}

	/**
	 * @return the clipboard text, or null if there is none or the clipboard is busy
	 */
	private static String readClipboard() {
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return (String)clipboard.getData(DataFlavor.stringFlavor);
			}
		} catch (Exception ex) {
			// busy (IllegalStateException), headless or changed meanwhile: try again next tick
		}
		return null;
	}

	private String format(Entry entry) {
		DataServer.Result result = entry.result;
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("HH:mm:ss").format(new Date(entry.time)));
		if (result.getType() != null) {
			sb.append("  ").append(result.getType());
		}
		if (result.getPosition() != null) {
			sb.append("  ").append(result.getPosition());
		}
		// Each result state needs a text key "ImportPane." + its name in the bundle.
		sb.append("  ").append(dataManager.getI18nText("ImportPane." + result.getState().name()));
		if (result.getDetail() != null) {
			sb.append(": ").append(result.getDetail());
		}
		return sb.toString();
	}
}
