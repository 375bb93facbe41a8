/*
 * Shows and edits the time intervals of an observation block as five rows, each with a start and
 * an end text field and a check box that marks the row active. TIView binds a DocView to the
 * block's "TimeIntervals" property through TimeIntervalsGUI, which turns the active rows into
 * {start, end} pairs in seconds and back. Each IntervalGUI formats and parses its fields with a
 * yyyy-MM-dd'T'HH:mm:ss pattern, recolors them as text changes, and forwards each edit to property
 * change listeners. Whether fields are editable follows the inherited isAllowedToModify check,
 * which is run again on every property change.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.Convert;

public class TIView extends ObjectView implements PropertyChangeListener {
  private static Category stdlog_ = Category.getInstance(TIView.class);
  /**
   * Block currently shown; it is null until setObject receives one, and it can be set back to
   * null.
   */
  private ObservationBlock currentOB_;
  private TimeIntervalsGUI tiGui_;
  private DocView timeIntervals_;
  
  public TIView() {
    setLayout(new BorderLayout());
    tiGui_=new TimeIntervalsGUI(this);
    timeIntervals_=new DocView(new TimeIntGuiAdaptor(tiGui_),tiGui_);
    add(timeIntervals_,BorderLayout.CENTER);
    
    // Binding null up front leaves the DocView attached with no block, and setObject skips the
    // enable check in that case.
    this.setObject(null);
    
  }
  
  /**
   * The null check covers calls that arrive before tiGui_ is assigned in the constructor.
   */
  public void setEnabled(boolean enabled) {
    if(null!=tiGui_) tiGui_.setEnabled(enabled);
  }
  public BusinessObject getObject() {
    return (BusinessObject) currentOB_;
  }
  
  public void setObject(BusinessObject ob) {
    // The cast throws ClassCastException for any BusinessObject that is not an ObservationBlock,
    // while null passes through.
    setObject((ObservationBlock) ob);
    
  }
  
  public void setObject(ObservationBlock ob) {
    // currentOB_ is assigned first because IntervalGUI.setActive reads it back through the view
    // during the binding below.
    currentOB_=ob;
    
    timeIntervals_.setObjectProperty(currentOB_,"TimeIntervals");
    if(null!=currentOB_) setEnabled(isAllowedToModify(currentOB_));
    
  }
  /**
   * Runs the modification check again for the current block whenever a row reports a change;
   * currentOB_ may be null here.
   */
  public void propertyChange(PropertyChangeEvent e) {
    setEnabled(isAllowedToModify(currentOB_));
  }
  /**
   * Holds a fixed column of IntervalGUI rows and converts between them and a long[][] of {start,
   * end} pairs in seconds; focus and property listeners registered here are added to every row.
   */
  public static class TimeIntervalsGUI extends JPanel implements DocViewObject {
    private IntervalGUI[] rows_;
    private final TIView view;
    
    public TimeIntervalsGUI(TIView view) {
        this.view=view;
	// Five rows cap how many intervals setValue accepts.
	rows_ = new IntervalGUI[5];
	setLayout(new GridLayout(0,1));
        for(int i=0; i<rows_.length; i++) {
	  rows_[i] = new IntervalGUI(view);
	  add(rows_[i]);
	}
    }  
    
    public void setEnabled(boolean b) {
      // rows_ is still null if this runs before the constructor body has created the rows.
      if(null==rows_) return;
      for(int i=0; i<rows_.length; i++)
	{
	  rows_[i].setEnabled(b);
	} 
    }
    public void addFocusListener(FocusListener focusListener) {
      if(null==rows_) return;
      for(int i=0;i<rows_.length;i++)
	rows_[i].addFocusListener(focusListener);
    }
    
    public void removeFocusListener(FocusListener focusListener) {
      if(null==rows_) return;
      for(int i=0;i<rows_.length;i++)
	rows_[i].removeFocusListener(focusListener);
    }
    /**
     * Collects only the active rows, in row order, so there is one pair per checked row; for
     * example, with rows 0 and 3 active the result is a 2-by-2 array. Each getter parses field
     * text, so bad text yields fallback values and not an exception.
     */
    public long[][] getValue() {
      Vector times = new Vector();
      for(int i=0; i<rows_.length; i++) {
	if(rows_[i].isActive()) {
	  long[] time = new long[2];
	  time[0] = rows_[i].getStart();
	  time[1] = rows_[i].getEnd();
	  times.addElement(time);
	}
      }
      long[][] ret = new long[times.size()][];
      times.copyInto(ret);
      return ret;
    }
    
    /**
     * More than five pairs throw. Rows past the given count are unchecked and reset to 0 and
     * Integer.MAX_VALUE seconds, so an empty array clears all five rows.
     */
    public void setValue(long[][] timeIntervals) {
      if(timeIntervals.length > rows_.length)
	throw new IllegalArgumentException("Too many TimeIntervals");
      for(int i=0; i<rows_.length; i++) {
	IntervalGUI row = rows_[i];
	if(i < timeIntervals.length) {
	  row.setActive(true);
	  row.setStart(timeIntervals[i][0]);
	  row.setEnd(timeIntervals[i][1]);
	} else {
	  row.setActive(false);
	  row.setStart(0);
	  row.setEnd(Integer.MAX_VALUE);
	}
      }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        for(int i=0; i<rows_.length; i++) 
	  rows_[i].addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
	for(int i=0; i<rows_.length; i++)
	  rows_[i].removePropertyChangeListener(listener);
    }
  }
  
  /**
   * One interval row: a start field, an end field and an activity check box, with its own listener
   * list for property change notifications.
   */
  public static class IntervalGUI extends JPanel {
    private boolean isActive_;
    private JTextField startTime_;
    private JTextField endTime_;
    private JCheckBox  checkBox_;
    private SimpleDateFormat timeFormat_;
    private EventListenerList listenerList;
    /**
     * A single event with no property name and no values is reused for every notification, so
     * listeners learn only that this row changed.
     */
    private PropertyChangeEvent propertyChangeEvent;
    private final TIView view;
    
    private class ChkBoxListener implements ActionListener {
        /**
         * Syncs isActive_ with the box only when they differ, then notifies listeners in either
         * case.
         */
        public void actionPerformed(ActionEvent e) {
            if(isActive() != checkBox_.isSelected())
                setActive(checkBox_.isSelected());
            
            firePropertyChangeEvent();
        }
    }
    
    private class DateTimeDocumentListener implements DocumentListener {
      public void changedUpdate(DocumentEvent e) {
	verify();
	firePropertyChangeEvent();
      }
      
      public void insertUpdate(DocumentEvent e) {
	verify();
	firePropertyChangeEvent();
      }
      
      /**
       * Deletions notify listeners without recoloring the fields.
       */
      public void removeUpdate(DocumentEvent e) {
	firePropertyChangeEvent();
      }
    }
    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     * @see EventListenerList
     */
    protected void firePropertyChangeEvent() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Index i holds the registered class and i+1 the listener; only PropertyChangeListener
            // entries are added to this list.
            PropertyChangeListener pcl = (PropertyChangeListener) listeners[i+1];
            if (listeners[i]==PropertyChangeListener.class) (pcl).propertyChange(propertyChangeEvent);
        }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listenerList.add(PropertyChangeListener.class,listener);
    }
        
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listenerList.remove(PropertyChangeListener.class,listener);
    }
    
    /**
     * Builds the full row, which starts active; setActive here reads the owning view's current
     * block, and that block is null while TIView is still being built.
     */
    public IntervalGUI(TIView view) {
      this.view=view;
      listenerList = new EventListenerList();
      propertyChangeEvent = new PropertyChangeEvent(this,null,null,null);
      JPanel panel = new JPanel(new GridLayout(1,0,2,2));
      setLayout(new BorderLayout());
      
      startTime_ = new JTextField();
      endTime_ = new JTextField();
      checkBox_ = new JCheckBox();
      timeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      
      panel.add(startTime_);
      panel.add(endTime_);
      add(panel,BorderLayout.CENTER);
      add(checkBox_,BorderLayout.EAST);
      checkBox_.setSelected(true);
      checkBox_.addActionListener(new ChkBoxListener());
      DocumentListener listener = new DateTimeDocumentListener();
      startTime_.getDocument().addDocumentListener(listener);
      endTime_.getDocument().addDocumentListener(listener);
      
      setActive(true);
    }
    
    /**
     * Sets up only the listener list, the event and the formatter; no text fields or check box are
     * created here.
     */
    public IntervalGUI(TIView view, boolean isActive) {
        this.view=view;
	listenerList = new EventListenerList();
        propertyChangeEvent = new PropertyChangeEvent(this,null,null,null);
	timeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }
    
    /**
     * A field is editable only when it is enabled and the row is active; the check box follows the
     * enabled flag alone, so an inactive row can still be reactivated.
     */
    public void setEnabled(boolean enabled) {
      startTime_.setEnabled(enabled&&isActive_);
      endTime_.setEnabled(enabled&&isActive_);
      checkBox_.setEnabled(enabled);
    }
    
    public boolean isActive() {
      return isActive_;
    }
    
    public void setActive(boolean isActive) {
      isActive_ = isActive;
      // Fields follow the active flag only if the view permits changes to its block or the
      // configuration is in operations mode; otherwise both stay disabled.
      if(view.isAllowedToModify(view.currentOB_) || Config.getCfg().isInOperationsMode())  {
        startTime_.setEnabled(isActive_);
        endTime_.setEnabled(isActive_);
      }         
      else {
        startTime_.setEnabled(false);
        endTime_.setEnabled(false);
      }        
      checkBox_.setSelected(isActive_);
    }
    
    private void setTime(JTextField textField, long time) {
      // text field should never have a date string < 19 chrs
      String text;
      // Times are seconds since the epoch; multiplying by 1000 gives the milliseconds Date
      // expects, and the formatter applies the default time zone.
      Date tmpDate = new Date(time*1000);
      
      text=timeFormat_.format(tmpDate);
      
      textField.setText(text);
    }
    
    /**
     * Completes partial text with Convert.completeISODateString. If that throws, it falls back to
     * the default date string and turns the text red. It then parses the result to seconds since
     * the epoch.
     */
    private long getTime(JTextField textField, boolean isBegin) {
      SimpleDateFormat timeFormat = timeFormat_;
      // A fresh position is needed on each call because parse advances it.
      ParsePosition currentPosition = new ParsePosition(0);
      
      Date tmpDate;	
      String text = textField.getText();
      
      String dateString;
      
      try {
	
	dateString = Convert.completeISODateString(text,mk_default_dt(isBegin) );
        textField.setForeground(Color.black);
      } catch (Exception ee) {
	// create a default begin or end date
	// something like: "yyyy-MM-'T'20:00:00","yyyy-MM-'T'03:14:07 ");
	textField.setForeground(Color.red);
	dateString = mk_default_dt(isBegin);
      }
      tmpDate = timeFormat.parse(dateString,currentPosition);
        
      // an unparsable date falls back to the earliest or the greatest date
      if ((tmpDate == null) && (isBegin)) {
            return 0;
      } else if ((tmpDate == null)) {
            return Integer.MAX_VALUE; // the greatest date...
      } else {
            // Converts milliseconds to whole seconds; any fraction is dropped.
            return (tmpDate.getTime()) / 1000;
      }
      
    }
      
    /* create a default date string for either start time or 
     * end time
     */
    public String mk_default_dt(boolean isBegin) {
      SimpleDateFormat timeFormat;
      long	time;	// time in seconds after EPOCH
      Date	tmpDate;
      String	text;
      
      timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      timeFormat = timeFormat_;
      
      
      // Begin defaults start from the current date. End defaults use Integer.MAX_VALUE seconds,
      // the same value an inactive row's end is reset to.
      time = System.currentTimeMillis()/1000; // Int. sec. after Epoch
      
      if (!isBegin) 
	time = Integer.MAX_VALUE; // the greatest date 
      
      tmpDate = new Date(time*1000);
      text = timeFormat.format(tmpDate);
      int index;
      index=0;
      
      // Keeps the date part before the last "T" and replaces the clock time with a fixed one, so
      // the begin default is the current date at 20:00:00.
      String dateTimePart = text.substring(index,text.lastIndexOf("T"));
            
      // create a default begin or end date
      // something like: "yyyy-MM-'T'20:00:00","yyyy-MM-'T'03:14:07 ");
      
      if (isBegin){
	text =dateTimePart+"T20:00:00";
      } else {
	text =dateTimePart+ "T03:14:07";
      }	
      return text;
    }
    
    public void setStart(long start) {
      setTime(startTime_,start);
    }
    public long getStart() {
      return getTime(startTime_,true);
    }
    public void setEnd(long end) {
      setTime(endTime_,end);
    }
    public long getEnd() {
      return getTime(endTime_,false);
    }
    
    public void addFocusListener(FocusListener focusListener) {
      // Rows built by the two-argument constructor have no fields, so registration is skipped for
      // them.
      if(null==startTime_) return;
      startTime_.addFocusListener(focusListener);
      endTime_.addFocusListener(focusListener);
      checkBox_.addFocusListener(focusListener);
      
    }
    
    public void removeFocusListener(FocusListener focusListener) {
      if(null==startTime_) return;
      startTime_.removeFocusListener(focusListener);
      endTime_.removeFocusListener(focusListener);
      checkBox_.removeFocusListener(focusListener);
      
    }
    /**
     * Recolors both fields after an edit. The last start-versus-end comparison sets both colors,
     * so the text ends red only when start is later than end; for example, start 200 and end 100
     * turn both fields red.
     */
    private void verify() {
      long start = getTime(startTime_,true);
      long end   = getTime(endTime_,false);
      
      // The (long) cast keeps Integer.MAX_VALUE+1 from overflowing to a negative int.
      if(start >= (long)Integer.MAX_VALUE+1)
	startTime_.setForeground(Color.red);
      else
	startTime_.setForeground(Color.black);
      if(start >= (long)Integer.MAX_VALUE+1)
	endTime_.setForeground(Color.red);
      else
	endTime_.setForeground(Color.black);
      if(start > end) {
	endTime_.setForeground(Color.red);
	startTime_.setForeground(Color.red);
      }
      else {
	endTime_.setForeground(Color.black);
	startTime_.setForeground(Color.black);
      }
    }
  }   

}
