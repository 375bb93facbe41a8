/*
 * Shows a modal, fixed-size progress dialog with a bar and a Cancel button, centred over a parent
 * frame, and records a stop request that a running task polls through shouldStop. Pressing Cancel
 * or closing the window sets a volatile flag, and each four-argument reset clears it. The
 * one-argument constructor positions the dialog, installs the close listener and makes the bar
 * indeterminate. The four-argument reset then lazily builds the content pane, wires the button and
 * switches the bar to determinate with the given value and maximum.
 */
package org.renvivel.ohs.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A dailog box to show a progress bar
 */

public class ProgressDialog extends JDialog {


    private static final long serialVersionUID = 1L;
    /**
     * Fixed dialog size, used both by setSize and by the centring arithmetic in setPosition.
     */
    private static final Dimension size = new Dimension(200, 150);
    private javax.swing.JPanel jContentPane = null;
    private javax.swing.JProgressBar progressBar = null;
    private javax.swing.JButton button = null;
    /**
     * Written by Swing listeners on the event thread and read by shouldStop from whichever thread
     * polls it, hence volatile.
     */
    private volatile boolean stopPressed = false;

/**
 * This is the default constructor
 */

    public ProgressDialog(final JFrame frame) {
        super(frame);
        setPosition(frame);
        setModal(true);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                stopPressed = true;
            }
        });
        // Creates the progress bar through getProgressBar, so progressBar is non-null once either
        // constructor returns.
        reset(frame);
    }

/**
 * This is the alternate constructor
 */

    public ProgressDialog(JFrame frame, String title, int value, int maximum) {
        this(frame);
        reset(frame, title, value, maximum);
    }

    /*
    This method should always be called with a non-null parentWindow.
     */
    private void setPosition(JFrame frame) {
        Point pt = frame.getLocation();
        Dimension sz = frame.getSize();
        // Offsets the frame's top-left corner by half the frame size minus half the dialog size.
        // For example, a frame at (100, 100) sized 800x600 moves by (400 - 100, 300 - 75), which
        // puts the dialog's corner at (400, 325).
        pt.translate((sz.width / 2) - (size.width / 2), (sz.height / 2) - (size.height / 2));
        setLocation(pt);
    }

    public void reset(final JFrame frame, String title, int value, int maximum) {
        // Only a hidden dialog is repositioned and resized, so resetting while shown does not make
        // it jump.
        if (!isVisible()) {
            setPosition(frame);
            setSize(size);
        }
        // Must precede the listener line: getJContentPane creates the button through getButton,
        // and without it the button field would still be null.
        setContentPane(getJContentPane());
        setTitle(title);
        // Clears any stop request left over from a previous run of the same dialog.
        stopPressed = false;
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopPressed = true;
            }
        });
        getProgressBar().setIndeterminate(false);
        getProgressBar().setValue(value);
        getProgressBar().setMaximum(maximum);
    }

    public void reset(final JFrame topLevelFrame) {
        getProgressBar().setIndeterminate(true);
    }

/**
 * This method initializes jContentPane
 *
 * @return javax.swing.JPanel
 */

    private JPanel getJContentPane() {
        if (jContentPane == null) {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.ipadx = 0;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints1.gridy = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.ipady = 0;
            gridBagConstraints.insets = new Insets(20, 20, 20, 20);
            // The bar goes in row 0 with a 20-pixel margin and stretches horizontally; the button
            // goes in row 1 with a 5-pixel margin.
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 0;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getProgressBar(), gridBagConstraints);
            jContentPane.add(getButton(), gridBagConstraints1);
        }
        return jContentPane;
    }

/**
 * This method initializes progressBar
 *
 * @return javax.swing.JProgressBar
 */

    public JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new javax.swing.JProgressBar();
            progressBar.setBackground(Color.white);
            progressBar.setFont(new Font("Dialog", Font.PLAIN, 10));
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

/**
 * This method initializes button
 *
 * @return javax.swing.JButton
 */

    private JButton getButton() {
        if (button == null) {
            button = new JButton();
            button.setText("Cancel");
        }
        return button;
    }

    public void enableCancel(boolean b) {
        // The button exists only after a four-argument reset has built the content pane, so this
        // relies on that reset having run.
        button.setEnabled(b);
    }

    public void setValue(int i) {
        progressBar.setValue(i);
    }

    public boolean shouldStop() {
        return stopPressed;
    }

}
