/*
 * Runs the applet as a desktop program in a JFrame, and closing the frame ends the JVM. The
 * preferred size is set before pack, so the frame wraps a 500 × 500 drawing area. init and start
 * are called only after the frame is visible, on the thread that runs main.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Does the part of the applet's host (browser or applet viewer, gone from Java 17): shows the
 * applet in a frame at the 500 x 500 size it is drawn for, then calls init and start.
 */
public final class GraviroidsFrame {
    public static void main(String[] args) {
        JFrame frame = new JFrame("Graviroids");
        Graviroids applet = new Graviroids();
        applet.setPreferredSize(new Dimension(500, 500));
        frame.add(applet);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
    }
}
