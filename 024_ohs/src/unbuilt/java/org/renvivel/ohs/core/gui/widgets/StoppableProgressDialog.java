package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

/**
 * A <code>StoppableProgressDialog</code> is a dialog that displays
 * the progress of an operation with a progress bar and provides a button
 * to stop it.  There are methods to advance the progress bar, and a
 * method that tells you whether the operation should be abandoned
 * (e.g. the user pressed the Stop button).
 */
public class StoppableProgressDialog  extends JDialog {
  private JProgressBar progressBar_;
  private JButton stopButton_;
  private StopListener stopListener_;

  /**
   * Constructs a new <code>StoppableProgressDialog</code> that will
   * display a progress bar ranging from <code>minimumValue</code> to
   * <code>maximumValue</code>, with <code>label</code> above it, and a Stop
   * button.
   */
  public StoppableProgressDialog(Frame parent, String label, int minimumValue, int maximumValue) {
    // Non-modal, so the caller keeps running its operation while the dialog is shown.
    super(parent);

    JPanel cp = (JPanel) getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add(new JLabel(label), BorderLayout.NORTH);
    progressBar_ = new JProgressBar(minimumValue, maximumValue);
    progressBar_.setForeground(Color.blue.darker());
    progressBar_.setStringPainted(true);
    cp.add(progressBar_, BorderLayout.CENTER);
    stopButton_ = new JButton("Stop");
    Box b = Box.createHorizontalBox();
    b.add(Box.createHorizontalGlue());
    b.add(stopButton_);
    b.add(Box.createHorizontalGlue());
    cp.add(b, BorderLayout.SOUTH);
    stopListener_ = new StopListener();
    stopButton_.addActionListener(stopListener_);

    cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Border border = BorderFactory.createEtchedBorder();
    progressBar_.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10), border));
    pack();
    // parent must not be null. The dialog's top-left corner, not its centre, is placed at the
    // parent's centre.
    Point loc = parent.getLocation();
    Dimension size = parent.getSize();
    loc.translate(size.width / 2, size.height / 2);
    setLocation(loc);
  }

  /**
   * Returns the value the progress bar indicates.
   */
  public int getValue() {
    return progressBar_.getValue();
  }

  /**
   * Sets the value the progress bar indicates.
   */
  public void setValue(int newValue) {
    // The progress bar model clamps values to its minimum and maximum.
    progressBar_.setValue(newValue);
  }

  /**
   * Increments the value the progress bar indicates.
   */
  public void incrementValue(int n) {
    // The result is clamped. For example, at 90 with maximum 100, adding 20 gives 100.
    setValue(n + getValue());
  }

  /**
   * Sets the maximum value that the progress bar can display.
   */
  public void setMaximum(int newMax) {
    progressBar_.setMaximum(newMax);
  }

  /**
   * Returns whether the operation should be stopped
   * (e.g. the Stop button was pressed), as opposed to continuing.
   */
  public boolean shouldStop() {
    return stopListener_.shouldStop();
  }

  /**
   * A simple listener for the Stop button.  It can be queried
   * as to whether the operation should be stopped.
   */
  private class StopListener implements ActionListener {
    /**
     * Once set, it is never cleared, so shouldStop stays true for the life of the dialog.
     */
    private volatile boolean stopPressed_ = false;

    public void actionPerformed(ActionEvent e) {
      stopPressed_ = true;
    }

    public boolean shouldStop() {
      return stopPressed_;
    }
  }
}
