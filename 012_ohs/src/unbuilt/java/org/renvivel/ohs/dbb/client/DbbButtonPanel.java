/*
 * Builds a row of query buttons (Query, Count, Break, Sort, Clear) with a slot for extra buttons,
 * and turns each press into an event for registered listeners. Query, Count, Break and Clear go to
 * DbbSqlListener objects, and Sort goes to DbbTableListener objects; both kinds share one
 * EventListenerList keyed by listener class. Each event object is made on first firing and reused
 * after that. setEnabled keeps Break in the opposite state to the other buttons, and Break starts
 * disabled.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;

public class DbbButtonPanel extends JPanel {

  /**
   * True by default, so each press prints the button name to standard output.
   */
  public boolean debug = true;

  protected JButton startQueryButton_;
  protected JButton countQueryButton_;
  protected JButton stopQueryButton_;
  protected JButton sortTableButton_;
  protected JButton resetQueryButton_;
  /**
   * Extra buttons are laid out here, between Break and the glue.
   */
  protected JPanel optionalButtons_; // other buttons
  /**
   * Keeps the extra buttons so that setEnabled can switch them along with the built-in ones.
   */
  private Vector additionalButtonList_ = new Vector();
  
  /**
   * These events are made on first use and reused, so every listener gets the same object on each
   * firing.
   */
  protected DbbQueryStarted  startEvent_;
  protected DbbCountStarted  countEvent_;
  protected DbbQueryStopped  stopEvent_;
  protected DbbQueryReset    resetEvent_;
  protected DbbTableSortEvent  sortTableEvent_;

  /**
   * Holds class and listener pairs, so SQL and table listeners can share it and be told apart by
   * class.
   */
  protected EventListenerList listenerList_ = new EventListenerList();

  public DbbButtonPanel() {
    // true makes the panel double-buffered.
    super(true);

    optionalButtons_ = new JPanel(true);
    optionalButtons_.setLayout(new BoxLayout(optionalButtons_, BoxLayout.X_AXIS));

    // start search button
    startQueryButton_ = new JButton("Query");
    ActionListener search_al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (debug) System.out.println("Query");
        fireDbbQueryStartedAction();
      }
    };
    startQueryButton_.addActionListener(search_al);

    // start count button
    countQueryButton_ = new JButton("Count");
    ActionListener count_al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (debug) System.out.println("Count");
        fireDbbCountStartedAction();
      }
    };
    countQueryButton_.addActionListener(count_al);

    // stop search button
    stopQueryButton_ = new JButton("Break");
    ActionListener stop_al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (debug) System.out.println("Break");
        fireDbbQueryStoppedAction();
      }
    };
    stopQueryButton_.addActionListener(stop_al);
    // Disabled at first, which matches the state setEnabled(true) would give.
    stopQueryButton_.setEnabled(false);

    // Sort table button.
    sortTableButton_ = new JButton("Sort");
    ActionListener sort_al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (debug) System.out.println("Sort");
        fireDbbTableSortAction();
      }
    };
    sortTableButton_.addActionListener(sort_al);

    // reset search button
    resetQueryButton_ = new JButton("Clear");
    ActionListener reset_al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (debug) System.out.println("Clear");
        fireDbbQueryResetAction();
      }
    };
    resetQueryButton_.addActionListener(reset_al);

    // add buttons to button panel
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(startQueryButton_);
    add(countQueryButton_);
    add(stopQueryButton_);
    add(optionalButtons_);
    // The glue pushes Sort and Clear to the right end of the row.
    add(Box.createGlue());
    add(sortTableButton_);
    add(resetQueryButton_);

  }

  /**
   * Enable or disable all buttons in this button panel.
   * The stop button always gets the opposite state.
   * @param enabled Enable or disable all buttons.
   */
  public void setEnabled(boolean enabled) {
    // Enable query, count, sort and reset
    startQueryButton_.setEnabled(enabled);
    countQueryButton_.setEnabled(enabled);
    // Break gets the opposite state: it is enabled only while the other buttons are disabled.
    stopQueryButton_.setEnabled(!enabled);
    sortTableButton_.setEnabled(enabled);
    resetQueryButton_.setEnabled(enabled);
    // Only buttons added through addButton are switched here.
    for (int i=0; i<additionalButtonList_.size(); i++)
      ((JButton)additionalButtonList_.elementAt(i)).setEnabled(enabled);
  }

  /**
   * Add a button.
   * @param jb JButton to add to the button panel.
   */
  public void addButton(JButton jb) {
    // The button goes into both the layout panel and the list, so it is both shown and enabled
    // along with the others.
    optionalButtons_.add(jb);
    additionalButtonList_.addElement(jb);
  }

  public JButton getStopButton() { return stopQueryButton_; }

  /** Hide the count button. */
  public void hideCountButton() { countQueryButton_.setVisible(false); }

  /** Hide the stop button. */
  public void hideStopButton() { stopQueryButton_.setVisible(false); }

  /** Hide the sort button. */
  public void hideSortButton() { sortTableButton_.setVisible(false); }

  /** Hide the reset button. */
  public void hideResetButton() { resetQueryButton_.setVisible(false); }

  //===========================================================================

  public void addListener(DbbSqlListener listener) {
    // The class key is looked up once and cached in a static field; add, remove and the fire
    // methods must use the same key, or removal and delivery will miss.
    listenerList_.add(sqlListenerClass != null ? sqlListenerClass :
    (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")),listener);
  }
  public void removeListener(DbbSqlListener listener) {
    listenerList_.remove(sqlListenerClass != null ? sqlListenerClass :
    (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")),listener);
  }

  // =============================
  // Code for sorting a table.    |
  // =============================
  public void addTableListener(DbbTableListener listener) {
    // Table listeners use their own class key, so only fireDbbTableSortAction reaches them.
    listenerList_.add(tableListenerClass != null ? tableListenerClass :
    (tableListenerClass = classForName("org.renvivel.ohs.dbb.client.DbbTableListener")),listener);
  }
  public void removeTableListener(DbbTableListener listener) {
    listenerList_.remove(tableListenerClass != null ? tableListenerClass :
    (tableListenerClass = classForName("org.renvivel.ohs.dbb.client.DbbTableListener")),listener);
  }
  
    /** Storage for a button listener class. */
    static Class sqlListenerClass;
  
    /** Storage for a table listener class. */
    static Class tableListenerClass;
  
  
  //===========================================================================
  protected void fireDbbQueryStartedAction() {
    Object[] listeners = listenerList_.getListenerList();
    // The array holds pairs, class then listener, so stepping back by 2 from length-2 visits each
    // class entry; with two listeners, length 4 gives i = 2, then 0. Listeners added last are told
    // first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      // The class is compared by identity, which skips table listeners kept in the same list.
      if (listeners[i]==(sqlListenerClass != null ? sqlListenerClass : (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))) {
        if (startEvent_==null) {
          startEvent_=new DbbQueryStarted(this);
        }
        ((DbbSqlListener)listeners[i+1]).sqlStartAction(startEvent_);
      }
    }
  }

  protected void fireDbbCountStartedAction() {
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==(sqlListenerClass != null ? sqlListenerClass : (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))) {
        if (countEvent_==null) {
          countEvent_=new DbbCountStarted(this);
        }
        ((DbbSqlListener)listeners[i+1]).sqlCountAction(countEvent_);
      }
    }
  }

  protected void fireDbbQueryStoppedAction() {
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==(sqlListenerClass != null ? sqlListenerClass : (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))) {
        if (stopEvent_==null) {
          stopEvent_=new DbbQueryStopped(this);
        }
        ((DbbSqlListener)listeners[i+1]).sqlStopAction(stopEvent_);
      }
    }
  }

  protected void fireDbbQueryResetAction() {
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==(sqlListenerClass != null ? sqlListenerClass : (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))) {
        if (resetEvent_==null) {
          resetEvent_=new DbbQueryReset(this);
        }
        ((DbbSqlListener)listeners[i+1]).sqlResetAction(resetEvent_);
      }
    }
  }

  // ================================================
  // Code for sorting a table on button press.
  // ================================================
  protected void fireDbbTableSortAction() {
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
      // Matches only table listeners, so SQL listeners never receive the sort event.
      if (listeners[i]==(tableListenerClass != null ? tableListenerClass : (tableListenerClass = classForName("org.renvivel.ohs.dbb.client.DbbTableListener")))) {
        if (sortTableEvent_==null) {
          sortTableEvent_=new DbbTableSortEvent(this);
        }
        ((DbbTableListener)listeners[i+1]).tableSortAction(sortTableEvent_);
      }
    }
  }

 //===========================================================================

  public static void main(String args[]) {

    // Standalone test: shows the panel alone in a frame.
    final JFrame frame = new JFrame();
    frame.setTitle("Test DbbButtonPanel");

    final DbbButtonPanel buttonPanel = new DbbButtonPanel();
    // debug is already true by default, so this only makes the setting explicit.
    buttonPanel.debug = true;

    frame.getContentPane().add(buttonPanel);

    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.out.println("Exiting...");
        // Closing the window ends the whole JVM.
        System.exit(0);
      }
    });
    frame.pack();
    frame.setVisible(true);
  }

    // class utility methods
    static Class classForName(String s) {
      // A missing class becomes NoClassDefFoundError, an Error, so callers do not declare a
      // checked exception.
      try { return Class.forName(s); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }


}
