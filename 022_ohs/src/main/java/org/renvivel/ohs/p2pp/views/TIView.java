/*
 * Edits the time intervals of an observation block as five rows, each with a start field, an end
 * field and an active check box. TIView wraps a TimeIntervalsGUI in a DocView and binds it to the
 * block's "TimeIntervals" property. Values go in through setValue as [start, end] pairs of seconds
 * since the epoch, and come out through getValue, which returns only the active rows. Each text
 * edit or check box click in a row notifies the listeners registered through TimeIntervalsGUI.
 * Rows read the view's current block when they decide whether their time fields may be enabled.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.docview.DocViewObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.Convert;

public class TIView extends ObjectView implements PropertyChangeListener {
  private final static Category stdlog_ = Category.getInstance(TIView.class);
  private ObservationBlock currentOB_;

  private TimeIntervalsGUI tiGui_;
  private DocView timeIntervals_;

  public TIView() {
    setLayout(new BorderLayout());
    // Each row keeps this view so that setActive can read currentOB_ and call isAllowedToModify on
    // it.
    tiGui_ = new TimeIntervalsGUI(this);
    // The same TimeIntervalsGUI goes to DocView twice: wrapped in TimeIntGuiAdaptor, and as
    // itself.
    timeIntervals_ = new DocView(
      new TimeIntGuiAdaptor(tiGui_), tiGui_
    );
    add(timeIntervals_, BorderLayout.CENTER);

    // Starts unbound; with null, setObject leaves the enabled state as it is.
    setObject(null);
  }

  public void setEnabled(boolean en) {
    // The null check covers calls made before the constructor has assigned tiGui_.
    if (tiGui_ != null)
      tiGui_.setEnabled(en);
  }

  public BusinessObject getObject() {
    return (BusinessObject) currentOB_;
  }

  public void setObject(BusinessObject o) {
    // The cast throws ClassCastException for any object that is not an ObservationBlock; null
    // passes through.
    setObject((ObservationBlock) o);
  }

  public void setObject(ObservationBlock observationBlock) {
    // The block is assigned before binding, so any row state set during binding already sees the
    // new block.
    currentOB_ = observationBlock;

    timeIntervals_.setObjectProperty(currentOB_, "TimeIntervals");

    // With null, the enabled state from the previous block stays in place.
    if (currentOB_ != null)
      setEnabled(isAllowedToModify(currentOB_));
  }


  /**
   * This method is called if a property changed on the observed object.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Permission is checked again for every event, whichever property changed.
    setEnabled(isAllowedToModify(currentOB_));
  }

  public static class IntervalGUI extends JPanel {

    /**
     * isActive_ follows the box only when the two differ, and that also re-applies field enabling;
     * listeners are notified even when nothing changed.
     */
    private class ChkBoxListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        if (isActive() != checkBox_.isSelected()) {
          setActive(checkBox_.isSelected());
        }
        firePropertyChangeEvent();
      }
    }

    /**
     * Every text change notifies listeners; insertions and attribute changes also recolour both
     * fields through verify.
     */
    private class DateTimeDocumentListener implements DocumentListener {
      public void changedUpdate(DocumentEvent e) {
        verify();
        firePropertyChangeEvent();
      }

      public void insertUpdate(DocumentEvent e) {
        verify();
        firePropertyChangeEvent();
      }

      public void removeUpdate(DocumentEvent e) {
        firePropertyChangeEvent();
      }
    }

    private TIView tiView;

    /**
     * Marks whether this row counts as an interval; getValue skips rows where it is false.
     */
    private boolean isActive_;
    private javax.swing.JTextField startTime_, endTime_;
    private javax.swing.JCheckBox checkBox_;
    /**
     * One pattern serves both display and parsing, so shown text round-trips through getTime in
     * the JVM default time zone.
     */
    private SimpleDateFormat timeFormat_;
    private javax.swing.event.EventListenerList listenerList;
    private java.beans.PropertyChangeEvent propertyChangeEvent;

    public IntervalGUI(TIView view) {
      tiView = view;
      listenerList = new javax.swing.event.EventListenerList();
      // A single event with null name and null values is made once and reused for every
      // notification; listeners can tell which row changed only from its source.
      propertyChangeEvent = new java.beans.PropertyChangeEvent(this, null, null, null);

      // With one grid row, start and end sit side by side with 2-pixel gaps.
      JPanel panel = new JPanel(new GridLayout(1, 0, 2, 2));
      setLayout(new BorderLayout());
      startTime_ = new JTextField();
      endTime_ = new JTextField();
      checkBox_ = new JCheckBox();
      timeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

      panel.add(startTime_);
      panel.add(endTime_);
      add(panel, BorderLayout.CENTER);
      add(checkBox_, BorderLayout.EAST);

      checkBox_.setSelected(true);
      checkBox_.addActionListener(new ChkBoxListener());
      DateTimeDocumentListener dateTimeDocumentListener = new DateTimeDocumentListener();
      startTime_.getDocument().addDocumentListener(dateTimeDocumentListener);
      endTime_.getDocument().addDocumentListener(dateTimeDocumentListener);

      // Also selects the box and sets field enabling from the view's permission.
      setActive(true);
    }

    public IntervalGUI(TIView view, boolean active) {
      tiView = view;
      listenerList = new javax.swing.event.EventListenerList();
      propertyChangeEvent = new java.beans.PropertyChangeEvent(this, null, null, null);

      timeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Enables or disables the interval. The time fields stay disabled
     * while the interval is inactive.
     */
    public void setEnabled(boolean b) {
      // The time fields need both the flag and the active state; the check box follows only b.
      startTime_.setEnabled(b && isActive_);
      endTime_.setEnabled(b && isActive_);
      checkBox_.setEnabled(b);
    }

    /** Returns the "active" state of this time interval.
         */
    public boolean isActive() {
      return isActive_;
    }

    /** Sets the "active" state of this time interval. The time fields are
         * enabled only if the interval is active and may be modified.
         */
    public void setActive(boolean active) {
      isActive_ = active;
      // Edit permission or operations mode lets the fields follow active; otherwise they stay
      // disabled whatever active is.
      if (tiView.isAllowedToModify(tiView.currentOB_) || Config.getCfg().isInOperationsMode()) {
        startTime_.setEnabled(active);
        endTime_.setEnabled(active);
      }
      else {
        startTime_.setEnabled(false);
        endTime_.setEnabled(false);
      }
      // setSelected fires no action event, so ChkBoxListener is not entered again from here.
      checkBox_.setSelected(active);
    }

    private void setTime(JTextField tf, long time) {
      // Input is in seconds; Date takes milliseconds, hence the factor 1000.
      Date date = new Date(time * 1000);
      tf.setText(timeFormat_.format(date));
    }

    /**
     * The text is first completed against the default for its side: on success the field turns
     * black, on failure it turns red and the default string is used. The result is then parsed
     * into seconds.
     */
    private long getTime(JTextField tf, boolean start) {
      String timeString = tf.getText();
      try {
        timeString = Convert.completeISODateString(timeString, mk_default_dt(start));
        tf.setForeground(Color.black);
      }
      catch(Exception e) {
        tf.setForeground(Color.red);
        timeString = mk_default_dt(start);
      }
      // The ParsePosition form of parse returns null on bad text instead of throwing.
      java.text.ParsePosition pos = new java.text.ParsePosition(0);
      Date date = timeFormat_.parse(timeString, pos);

      // If nothing parses, a start becomes 0 and an end becomes Integer.MAX_VALUE, the widest open
      // range.
      if (date == null)
        if (start)
          return 0;
        else
          return Integer.MAX_VALUE;

      // Integer division drops the milliseconds; for example, 1500 ms becomes 1 s.
      return date.getTime() / 1000;
    }

    /**
     * Builds a default string. A start gets today's date with 20:00:00. An end gets the date of
     * Integer.MAX_VALUE seconds in the default zone, with the fixed time 03:14:07.
     */
    public String mk_default_dt(boolean start) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      long ndx = System.currentTimeMillis() / 1000;
      if (!start)
        ndx = Integer.MAX_VALUE;

      String result = null;
      java.util.Date d = new java.util.Date(ndx * 1000);
      String datetime = df.format(d);
      int dndx = 0;
      // Keeps the yyyy-MM-dd part, everything before the 'T'.
      String date = datetime.substring(0, datetime.lastIndexOf("T"));
      if (start) // starts with 8pm
        result = date + "T" + "20:00:00";
      else
        result = date + "T" + "03:14:07";
      return result;
    }

    public void setStart(long time) {
      setTime(startTime_, time);
    }

    /**
     * Passes true so that missing parts are completed with the start default.
     */
    public long getStart() {
      return getTime(startTime_, true);
    }

    public void setEnd(long time) {
      setTime(endTime_, time);
    }

    public long getEnd() {
      return getTime(endTime_, false);
    }

    /**
     * The null check skips rows built by the two-argument constructor, which creates no
     * components.
     */
    public void addFocusListener(FocusListener l) {
      if (startTime_ != null) {
        startTime_.addFocusListener(l);
        endTime_.addFocusListener(l);
        checkBox_.addFocusListener(l);
      }
    }

    public void removeFocusListener(FocusListener l) {
      if (startTime_ != null) {
        startTime_.removeFocusListener(l);
        endTime_.removeFocusListener(l);
        checkBox_.removeFocusListener(l);
      }
    }

    /**
     * Parses both fields through getTime, which also recolours them. The last branch then colours
     * both fields red when start is after end; for example, start 1000 and end 500 gives red.
     */
    private void verify() {
      long start = getTime(startTime_, true);
      long end = getTime(endTime_, false);

      if (start >= 2147483648L)
        startTime_.setForeground(Color.red);
      else
        startTime_.setForeground(Color.black);

      if (start >= 2147483648L)
        endTime_.setForeground(Color.red);
      else
        endTime_.setForeground(Color.black);

      if (start > end) {
        endTime_.setForeground(Color.red);
        startTime_.setForeground(Color.red);
      }
      else {
        endTime_.setForeground(Color.black);
        startTime_.setForeground(Color.black);
      }
    }

    /**
         * Notifies the registered property change listeners that this interval changed.
         */
    protected void firePropertyChangeEvent() {
      // EventListenerList stores alternating class and listener entries, so the loop steps by two
      // from the end and notifies listeners in reverse order of registration.
      Object[] listeners = listenerList.getListenerList();
      // Process the registered listeners.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == PropertyChangeListener.class) {
          ((java.beans.PropertyChangeListener) listeners[i + 1]).propertyChange(propertyChangeEvent);
        }
      }
    }

    /**
         * Adds a property change listener to this interval.
         */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
      listenerList.add(PropertyChangeListener.class, l);
    }

    /**
         * Removes a property change listener from this interval.
         */
    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
      listenerList.remove(PropertyChangeListener.class, l);
    }
  }

  public static class TimeIntervalsGUI extends JPanel implements DocViewObject {
    private TIView tiView;
    private IntervalGUI rows_[];

    public TimeIntervalsGUI(TIView view) {
      tiView = view;
      // Fixed at five intervals; setValue rejects longer input.
      rows_ = new IntervalGUI[5];
      setLayout(new GridLayout(0, 1));
      for (int i = 0; i < rows_.length; i++) {
        // The one-argument constructor is used so that each row has fields and starts active.
        rows_[i] = new IntervalGUI(view);
        add(rows_[i]);
      }
    }
    /**
         * Enables or disables all rows.
         */
    public void setEnabled(boolean b) {
      if (rows_ != null)
        for (int i = 0; i < rows_.length; i++)
          rows_[i].setEnabled(b);
    }
    public void addFocusListener(FocusListener l) {
      if (rows_ != null)
        for (int i = 0; i < rows_.length; i++)
          rows_[i].addFocusListener(l);
    }
    public void removeFocusListener(FocusListener l) {
      if (rows_ != null)
        for (int i = 0; i < rows_.length; i++)
          rows_[i].removeFocusListener(l);
    }
    /**
         * Returns the start and end times of the active intervals.
         */
    public long[][] getValue() {
      // Only active rows are collected, in row order; if rows 0 and 2 are active, the result has
      // two pairs.
      Vector list = new Vector();
      for (int i = 0; i < rows_.length; i++) {
        if (rows_[i].isActive()) {
          list.addElement(new long[] {
                          rows_[i].getStart(),
                          rows_[i].getEnd()});
        }
      }
      long[][] ptr = new long[list.size()][];
      list.copyInto(ptr);
      return ptr;
    }
    /**
         * Shows the given intervals; the remaining rows are deactivated.
         */
    public void setValue(long[][] intervals) {

      // Inactive rows are filled with the full range 0 to Integer.MAX_VALUE.
      long end = Integer.MAX_VALUE;
      long start = 0;

      // This check runs before any row changes, so a rejected call leaves every row as it was.
      if (intervals.length > rows_.length)
        throw new IllegalArgumentException("Too many TimeIntervals");

      for (int i = 0; i < rows_.length; i++) {
        IntervalGUI row = rows_[i];
        // Rows past the given intervals become inactive; with two intervals, rows 2 to 4 are
        // deactivated.
        if (i >= intervals.length) {
          row.setActive(false);
          // Setting the text fires the fields' document listeners, so listeners receive events
          // while values are loaded.
          row.setStart(start);
          row.setEnd(end);
        }
        else {
          row.setActive(true);
          row.setStart(intervals[i][0]);
          row.setEnd(intervals[i][1]);
        }
      }
    }
    /**
         * Adds a property change listener to all rows.
         */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
      // The same listener goes on every row, so it gets one event for each change in any row.
      for (int i = 0; i < rows_.length; i++)
        rows_[i].addPropertyChangeListener(l);
    }

    /**
         * Removes a property change listener from all rows.
         */
    public void removePropertyChangeListener(java.beans.PropertyChangeListener l) {
      for (int i = 0; i < rows_.length; i++)
        rows_[i].removePropertyChangeListener(l);
    }
  }
}
