/*
 * Keeps the most recent messages in a fixed ring of ten slots and shows them, separated by blank
 * lines, in a read-only text area inside a frame. addMessage and clearMessages change the ring
 * through first_ and last_, and then updateBuffer rebuilds the whole text and makes the frame
 * visible. Because of that, any new message or clear brings the window back. The frame hides
 * itself when it is closed, or when the File menu's Close item or Ctrl+W is used.
 */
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

import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.SystemStatus;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * The <code>LogWindow</code> provides a simple way to show a few (by default
 * ten last) messages within a window.
 *
 */
public class LogWindow extends JFrame
{
  /**
   * Action that hides the window held in wdw_. An OutOfMemoryError is printed, reported through
   * OutOfMemoryReport, and thrown again so it still propagates.
   */
  private static class Closer extends AbstractAction
  {
    private LogWindow win_;
    private Window wdw_;

    public Closer(LogWindow win, Window wdw)
    {
      super("Close");
      win_ = win;
      wdw_ = wdw;
    }
    public void actionPerformed(ActionEvent ev)
    {
      try {
        wdw_.setVisible(false);
      } catch(OutOfMemoryError e) {
          e.printStackTrace();
          OutOfMemoryReport.showMessage();
          throw e;
      }
    }
  }
  /**
   * Action labelled Clear that empties the log through clearMessages, with the same out-of-memory
   * reporting as Closer.
   */
  private static class ClearListener extends AbstractAction
  {
    private LogWindow win_;

    public ClearListener(LogWindow win)
    {
      super("Clear");
      win_ = win;
    }
    public void actionPerformed(ActionEvent ev)
    {
      try {
        win_.clearMessages();
      } catch(OutOfMemoryError e) {
          e.printStackTrace();
          OutOfMemoryReport.showMessage();
          throw e;
      }
    }
  }
  /**
   * Storage for the message storage.
   */
  private String msgs_[] = new String[10];
  /**
   * Index for the earliest message.
   */
  private int first_ = -1;
  /**
   * Index for the last message.
   */
  private int last_ = -1;
  /**
   * The text buffer containing the messages.
   */
  private JTextArea buffer_ = new JTextArea();

  public LogWindow()
  {
    initialise();
  }
  public LogWindow(String title)
  {
    super(title);
    initialise();
  }
  /**
   * Initialise the window.
   */
  private void initialise()
  {
    addClose();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(buffer_), BorderLayout.CENTER);
    // Closing the frame only hides it, so the ring and the text survive and a later message can
    // show the frame again.
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    setLocation(30, 30);
    setSize(700, 300);
    /*
     * Hide the window on a system status event of type 3.
     * The window will be made visible again if a new message is added.
     */
    SystemStatus.addSystemStatusListener(
      new SystemStatusListener() {
        public void systemStatusChange(SystemStatusEvent event)
        {
          if (event.getType() == 3)
            setVisible(false);
        }
      }
    );
    buffer_.setEditable(false);
  }
  /**
   * Each call appends another File menu. It reuses the frame's menu bar, or creates and installs
   * one when none is set.
   */
  public void addClose()
  {
    String myName = "File";
    JMenuBar bar = getJMenuBar();
    JMenu   men = new JMenu(myName);

    if (bar == null) {
      bar = new JMenuBar();
      setJMenuBar(bar);
    }
    bar.add(men);

    // The file menu.
    men.add(new Closer(this, this)).setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false)
    );
  }

  public void clearMessages()
  {
    // Setting both indexes to -1 is the empty marker that addMessage and updateBuffer test. The
    // slots are also nulled, and the frame is still made visible, with empty text.
    first_ = -1;
    last_  = -1;
    for (int i = 0; i < msgs_.length; ++i)
      msgs_[i] = null;
    updateBuffer();
  }
  public void addMessage(String msg)
  {
    // The first message after construction or a clear goes in slot 0. Otherwise last_ moves
    // forward cyclically, and when it catches up with first_ the oldest slot is dropped by moving
    // first_ as well. Example: with ten messages first_ is 0 and last_ is 9; the eleventh sets
    // last_ to 0, which equals first_, so first_ becomes 1 and the first message is overwritten.
    if (first_ == -1) {
      first_ = 0;
      last_  = 0;
      msgs_[first_] = msg;
    }
    else {
      last_ = (last_ + 1) % msgs_.length;
      if (first_ == last_)
        first_ = (first_ + 1) % msgs_.length;
      msgs_[last_] = msg;
    }
    updateBuffer();
  }
  private void updateBuffer()
  {
    StringBuffer buf = new StringBuffer();
    if (first_ != -1) {
      int i = first_;
      // Walks from first_ to last_ modulo the array length, adding a blank line after each
      // message. The last message is appended after the loop, so the text has no trailing
      // separator and a single message (first_ equal to last_) still shows.
      for (; i != last_; i = (i + 1) % msgs_.length) {
        buf.append(msgs_[i]);
        buf.append("\n\n");
      }
      buf.append(msgs_[i]);
    }
    buffer_.setText(buf.toString());
    // Every update, including a clear, brings the frame back if it was hidden.
    if (!isVisible()) {
      setVisible(true);
    }
  }
}
