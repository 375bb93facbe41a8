/*
 * Shows a short text message in one shared, reused frame, sized to the text and centred on the
 * screen, and hides it on request; each call to show replaces the previous message.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog {
	private static JFrame dialog = new JFrame("Message");

	public MessageDialog() {
	}

	public static void show(String msg) {
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

		JLabel label = new JLabel(" " + msg);

		dialog.getContentPane().removeAll();
		dialog.getContentPane().add(label);
		dialog.pack();

		// The label has its size only after pack, and the frame adds margins to it: a 200x16 label
		// gives a 230x116 frame, which on a 1920x1080 screen is placed at (845, 482).
		Dimension dialogDimension = new Dimension(label.getSize().width + 30, label.getSize().height + 100);
		dialog.setSize(dialogDimension);

		int centerW = (screenDimension.getSize().width - dialogDimension.getSize().width) / 2;
		int centerH = (screenDimension.getSize().height - dialogDimension.getSize().height) / 2;
		dialog.setLocation(centerW, centerH);
		dialog.setVisible(true);
		dialog.repaint();
	}

	public static void hide() {
		dialog.setVisible(false);
	}
}
