/*
 * Shows a progress bar between a message label and a centred Stop button. A worker moves the bar
 * with setValue or incrementValue and polls shouldStop. Pressing Stop only raises a flag and
 * neither closes the dialog nor halts any work.
 */
package org.renvivel.ohs.gui.widgets;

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

public class StoppableProgressDialog extends JDialog {

  private JProgressBar progressBar_;
  private JButton stopButton_;
  private StopListener stopListener_;

  public int getValue() {
    return progressBar_.getValue();
  }

  public void setValue(int value) {
    progressBar_.setValue(value);
  }

  public void incrementValue(int amount) {
    // JProgressBar clamps to its range, so 95 plus 10 with a maximum of 100 gives 100.
    setValue(amount + getValue());
  }

  public void setMaximum(int newMaximum) {
    progressBar_.setMaximum(newMaximum);
  }

  public boolean shouldStop() {
    return stopListener_.shouldStop();
  }

  public StoppableProgressDialog(Frame frame, String message, int min, int max) {
    super(frame);
    JPanel content = (JPanel) getContentPane();
    content.setLayout(new BorderLayout());

    content.add(new JLabel(message), BorderLayout.NORTH);

    progressBar_ = new JProgressBar(min, max);
    progressBar_.setForeground(Color.blue.darker());
    progressBar_.setStringPainted(true);
    content.add(progressBar_, BorderLayout.CENTER);

    stopButton_ = new JButton("Stop");
    Box buttonBar = Box.createHorizontalBox();
    buttonBar.add(Box.createHorizontalGlue());
    buttonBar.add(stopButton_);
    buttonBar.add(Box.createHorizontalGlue());
    content.add(buttonBar, BorderLayout.SOUTH);

    stopListener_ = new StopListener();
    stopButton_.addActionListener(stopListener_);

    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Border outerBorder = BorderFactory.createEtchedBorder();
    Border innerBorder = BorderFactory.createEmptyBorder(10, 10, 20, 10);
    // The empty 10,10,20,10 margin sits outside the etched line, leaving a gap above the button
    // row.
    progressBar_.setBorder(BorderFactory.createCompoundBorder(innerBorder, outerBorder));

    pack();
    // Needs a non-null frame. The dialog's top-left corner lands on the frame's centre, so a frame
    // at (100,100) sized 800x600 gives (500,400).
    Point location = frame.getLocation();
    Dimension size = frame.getSize();
    location.translate(size.width / 2, size.height / 2);
    setLocation(location);
  }

  private class StopListener implements ActionListener {
    /**
     * Set on the event thread by Stop and read by a polling thread; volatile makes the write
     * visible. Nothing clears it once set.
     */
    private volatile boolean stopPressed_;

    public void actionPerformed(ActionEvent e) {
      stopPressed_ = true;
    }

    public boolean shouldStop() {
      return stopPressed_;
    }

    private final void initFields()
    {
        stopPressed_ = false;
    }

    private StopListener()
    {
        initFields();
    }

  }
}
