package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class OutOfMemoryReport implements java.lang.Runnable {

	/**
	 * Built once in the static initializer, at class load and before memory runs out.
	 */
	private static JFrame outOfMemDialog_;

	private static OutOfMemoryReport instance_;

	// Only allow the re-check cycle to get started if it has not yet been
	// started.
	private static boolean alreadyQuitting_ = false;

	/**
	 * The re-check loop only starts once an instance exists.
	 */
	public OutOfMemoryReport() {
		instance_ = this;
	}

	public static void showMessage() {
		// Lets try a garbage collection
		System.gc();

		// centre the dialog on the screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame was made displayable by addNotify, so its preferred size is available here.
		// For example, a 1280x1024 screen and a 400x120 window give a location of (440, 452).
		Dimension window = outOfMemDialog_.getPreferredSize();
		int x = (screen.width - window.width) / 2;
		int y = (screen.height - window.height) / 2;

		outOfMemDialog_.setLocation(x, y);
		outOfMemDialog_.pack();
		outOfMemDialog_.setVisible(true);

		// Start the periodic re-check of the dialog, once only.
		if (instance_ != null && !alreadyQuitting_) {
			alreadyQuitting_ = true;
			javax.swing.SwingUtilities.invokeLater(instance_);
		}
	}

	static {
		initOutOfMemoryMessage();
	}

	/* Wait five seconds and then hand the runner back to the event thread.
	 */
	public static class SlightPause extends Thread {
		Runnable runner_;

		public SlightPause(java.lang.Runnable run) {
			runner_ = run;
			start();
		}

		public void run() {
			try {
				// On interrupt the stack trace is printed and the interrupt flag is cleared. The
				// runner is requeued anyway.
				sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
				interrupted();
			}
			SwingUtilities.invokeLater(runner_);
		}
	}

	/**
	 * Runs on the event thread. Each cycle starts a new SlightPause thread, which requeues this
	 * after 5 s, so the loop never ends.
	 */
	public void run() {
		// keep the dialog up while it is still showing
		if (outOfMemDialog_.isVisible()) {
			outOfMemDialog_.setVisible(true);
		}

		if (instance_ != null) {
			new SlightPause(instance_);
		}
	}

	/*
	 * The out-of-memory dialog panel is initialised.
	 * Ideally, this is done at the start of the system to
	 * avoid having to initialise the dialog on a 'no memory'
	 * system.
	 */

	public static synchronized void initOutOfMemoryMessage() {
		outOfMemDialog_ = new JFrame("No memory");
		final JButton ok = new JButton("OK");
		final JButton quit = new JButton("Quit");

		outOfMemDialog_.getContentPane().setLayout(new GridLayout(0, 1));
		outOfMemDialog_.getContentPane().add(
				new JLabel(" The system does not have enough memory for that action "));
		outOfMemDialog_.getContentPane()
				.add(
						new JLabel(
								" You may find it useful to quit and restart the program. "));
		outOfMemDialog_.getContentPane().add(new JLabel(""));

		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(ok);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(quit);
		buttons.add(Box.createHorizontalGlue());

		outOfMemDialog_.getContentPane().add(buttons);

		outOfMemDialog_.addNotify();
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				outOfMemDialog_.setVisible(false);
			}
		});
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Exits the JVM with status 1.
				System.exit(1);
			}
		});
	}

	/**
	 * Each array holds the previous one in slot 0, so none can be collected. The loop only ends by
	 * OutOfMemoryError.
	 */
	public static void useUpAllMemory() {
		Object[] current = null;
		Object[] previous = null;

		// Repeatedly allocate arrays chained to each other
		// until the system runs out of memory.
		while (true) {
			previous = current;
			current = new Object[10 * 1024];
			current[0] = previous;
		}
	}

	public static void main(String[] args) {
		useUpAllMemory();
	}

}
