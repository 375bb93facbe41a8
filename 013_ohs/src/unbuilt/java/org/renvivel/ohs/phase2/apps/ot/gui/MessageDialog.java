/*
 * Shows a one-line message in a single shared, static frame centred on screen, replacing earlier
 * content on each call; hide only makes it invisible so it is reused.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog {

    private static JFrame dialog = new JFrame("Message");

    public static void show(String message) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        JLabel label = new JLabel(" " + message);
        dialog.getContentPane().removeAll();
        dialog.getContentPane().add(label);
        dialog.pack();
        // After pack the label has its laid-out size; a 200×16 label gives a 230×116 window.
        Dimension window = new Dimension(label.getSize().width + 30, label.getSize().height + 100);
        dialog.setSize(window);

        int x = (screen.getSize().width - window.getSize().width) / 2;
        int y = (screen.getSize().height - window.getSize().height) / 2;

        dialog.setLocation(x, y);

        dialog.setVisible(true);
        dialog.repaint();
    }

    public static void hide() {
        dialog.setVisible(false);
    }
}
