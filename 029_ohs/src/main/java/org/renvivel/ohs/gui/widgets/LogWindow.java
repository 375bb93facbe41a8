package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.SystemStatus;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * <p>This window displays messages.
 */
public class LogWindow extends JFrame {

	/**
	 * Hides the given window rather than disposing it, so the log can be shown again with its
	 * messages.
	 */
	private static class Closer extends AbstractAction {
		final LogWindow window;
		private Window wdw_;

		public void actionPerformed(ActionEvent event) {
			try {
				wdw_.setVisible(false);
			} catch (OutOfMemoryError error) {
				stdlog_.error(error);
				OutOfMemoryReport.showMessage();
				throw error;
			}
		}

		/**
		 * Creates a new instance of <code>Closer</code>
		 */
		public Closer(LogWindow window, Window wdw) {
			super("Close");
			this.window = window;

			wdw_ = wdw;
		}
	}

	private static class ClearListener extends AbstractAction {
		final LogWindow window;

		public void actionPerformed(ActionEvent event) {
			try {
				window.clearMessages();
			} catch (OutOfMemoryError error) {
				stdlog_.error(error);
				OutOfMemoryReport.showMessage();
				throw error;
			}
		}

		/**
		 * Creates a new instance of <code>ClearListener</code>
		 */
		public ClearListener(LogWindow window) {
			super("Clear");
			this.window = window;
		}
	}
	//---------------------------------------

	/**
	 * Used for logging and tracing
	 */
	private static Category stdlog_ = Category.getInstance(LogWindow.class);

	//---------------------------------------
	// Instance Methods

	private final void initialise() {
		addClose();
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(new JScrollPane(buffer_), BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setLocation(30, 30);
		setSize(700, 300);
		SystemStatus.addSystemStatusListener(new SystemStatusListener() {
			public final void systemStatusChange(SystemStatusEvent event) {
				// Status type 3 hides the window; other types are ignored.
				if (event.getType() == 3) {
					setVisible(false);
				}
			}
		});
		buffer_.setEditable(false);
	}

	/**
	 * Adds a File menu containing a Close option
	 */
	public void addClose() {
		String s = "File";
		JMenuBar menubar = getJMenuBar();
		JMenu menu = new JMenu(s);
		if (menubar == null) {
			menubar = new JMenuBar();
			setJMenuBar(menubar);
		}
		menubar.add(menu);
		// Ctrl+W triggers the Close action from the File menu.
		menu.add(new Closer(this, this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false));
	}

	/**
	 * Clears all messages.
	 */
	public void clearMessages() {
		// -1 in first_ marks the ring buffer as empty; updateBuffer relies on it.
		first_ = -1;
		last_ = -1;
		for (int i = 0; i < msgs_.length; ++i)
			msgs_[i] = null;
		updateBuffer();
	}

	/**
	 * Adds a new message. If the maximum number of new messages has been been reached the least recent message will be dropped.
	 * @param s The message to be added.
	 */
	public void addMessage(String s) {
		// Messages are kept in a ring of msgs_.length (10) entries. first_ is the oldest and last_
		// the newest.
		if (first_ == -1) {
			last_ = 0;
			first_ = 0;
			msgs_[first_] = s;
		} else {
			last_ = (++last_) % msgs_.length;
			// When the ring is full the newest overwrites the oldest. Example: with 10 held,
			// first_=0 and last_=9; the eleventh gives last_=0, so first_ moves to 1.
			if (first_ == last_) {
				first_ = (++first_) % msgs_.length;
			}
			msgs_[last_] = s;
		}
		updateBuffer();
	}

	/**
	 * Updates the text displayed in the window.
	 */
	private final void updateBuffer() {
		// Walks from oldest to newest, wrapping at the array end, separating messages with a blank
		// line.
		int n = first_;
		StringBuffer sb = new StringBuffer();
		if (first_ != -1) {
			while (n != last_) {
				sb.append(msgs_[n]);
				sb.append("\n\n");
				n = (++n) % msgs_.length;
			}
			sb.append(msgs_[last_]);
		}
		buffer_.setText(sb.toString());
		// Every update, including clearing, makes the window visible.
		if (!isVisible()) {
			setVisible(true);
		}
	}

	//=======================================
	// Constructors
	private final void initFields() {
		// Capacity is 10 messages; changing it needs no other edits since all index arithmetic
		// uses msgs_.length.
		msgs_ = new String[10];
		first_ = -1;
		last_ = -1;
		buffer_ = new JTextArea();
	}

	/**
	 * Creates a new instance of <code>LogWindow</code>
	 */
	public LogWindow() {
		super();
		initFields();
		initialise();
	}

	/**
	 * Creates a new instance of <code>LogWindow</code>
	 */
	public LogWindow(String title) {
		super(title);
		initFields();
		initialise();
	}

	//=======================================
	// Instance Variables
	private String[] msgs_;
	private int first_;
	private int last_;
	private JTextArea buffer_;
}
