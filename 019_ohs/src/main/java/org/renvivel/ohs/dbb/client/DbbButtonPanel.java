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

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;

/**
 * Standard Dbb button panel builder.  A button panel contains the Query,
 * Count, Break, Sort and Clear buttons plus any optional buttons.
 * The Query, Count, Break and Clear buttons fire DbbQueryStarted,
 * DbbCountStarted, DbbQueryStopped and DbbQueryReset events, respectively.
 * The Sort button can be used to sort the order of records in the result
 * table.
 */
public class DbbButtonPanel extends JPanel {

  /** Cvs ID. */
  private static final String rcsid = "$Id: DbbButtonPanel.java,v 1.14 2003/07/03 08:49:48 ddorigo Exp $";
  
  

  /** 
   * Standard log.  This object is used to log the informations according 
   * to a defined log level.
   */
  private static Category stdlog_ = Category.getInstance(DbbButtonPanel.class);
 
    



  // Buttons displayed on this panel
  // _______________________________
 
  /** The Query button. */
  protected JButton startQueryButton_;
  
  /** The Count button. */
  protected JButton countQueryButton_;

  /** The Stop button. */
  protected JButton stopQueryButton_;

  /** The Sort table button. */
  protected JButton sortTableButton_;
  
  /** The Reset query button. */
  protected JButton resetQueryButton_;
  
  
  /** An extra button bar. */
  protected JPanel optionalButtons_;


  /** Listener for the Start Query button. */
  private QueryActionListener startQueryListener_;
  
  /** A list of optional buttons. */
  private Vector additionalButtonList_;
  
  
  
  // Events and listeners
  // ____________________
  
  /** Flags that a certain query started. */
  protected DbbQueryStarted startEvent_;

  /** Signal that a certain count is started. */
  protected DbbCountStarted countEvent_;

  /** Signal that a certain query is stopped. */
  protected DbbQueryStopped stopEvent_;
  
  /** Signal that a certain query is reset. */
  protected DbbQueryReset resetEvent_;

  /** Signal that a certain table should be sorted. */
  protected DbbTableSortEvent sortTableEvent_;
  
  


  /** Listeners list. */
  protected javax.swing.event.EventListenerList listenerList_;
  
  
  


  /**
   * Enable/disable this button panel. The enable state is propagated to all
   * the buttons hosted by this panel.
   * 
   * N.B. The Stop button always takes the opposite state of the other
   * buttons.
   * 
   * @param   state   enable/disable
   */
  public void setEnabled(boolean state) {
  
    // The Break button always takes the opposite state, so disabling the panel while a query runs
    // leaves only Break usable. The panel's own enabled flag is not changed, only its buttons'.
    startQueryButton_.setEnabled(state);
    countQueryButton_.setEnabled(state);
    stopQueryButton_.setEnabled(!state);
    sortTableButton_.setEnabled(state);
    resetQueryButton_.setEnabled(state);
    
    // Apply the status to additional buttons
    
    for (int i = 0; i < additionalButtonList_.size(); i++) {
    
      // Optional buttons follow the Query button's state, not the Break button's.
      JButton anyButton = (JButton)additionalButtonList_.elementAt(i);
      anyButton.setEnabled(state);
    }
  }
  
  
  
  
  
  /**
   * Add an optional button to this panel.
   */
  public void addButton(JButton aButton) {
  
    // The button goes into the sub-panel for layout and into the list so that setEnabled reaches
    // it. It sits after Break and before the glue.
    optionalButtons_.add(aButton);
    additionalButtonList_.addElement(aButton);
  }



  /**
   * Get the stop button. This can be useful to connect it to some query engine.
   * 
   * @return    stop button
   */
  public JButton getStopButton() { return stopQueryButton_; }
 

  /**
   * Get the query (start) button. This can be useful to connect it to some
   * remote query engine.
   * 
   * @return    query button
   */
  public JButton getQueryButton() { return startQueryButton_; }


  /**
   * Remove the internal listener that fires the query started event when
   * the <i>Query</i> button is pressed.
   */
  public void removeStartQueryListener() {

    // This detaches only the listener created in the constructor. Afterwards Query fires no
    // DbbQueryStarted, so the caller must wire its own action through getQueryButton. Calling this
    // twice does nothing more.
    if (startQueryListener_ != null)
      startQueryButton_.removeActionListener(startQueryListener_);
  }

  
  /**
   * Hide the count query button.
   */
  public void hideCountButton() {
  
    // Hiding changes only visibility. setEnabled still toggles the hidden button, and BoxLayout
    // leaves no gap for it.
    countQueryButton_.setVisible(false);
  }
 
 
  /**
   * Hide the stop query button.
   */
  public void hideStopButton() {
  
    stopQueryButton_.setVisible(false);
  }
 
 
  /**
   * Hide the sort query button.
   */
  public void hideSortButton() {
  
    sortTableButton_.setVisible(false);
  }
 
 
  /**
   * Hide the reset query button.
   */
  public void hideResetButton() {
  
    resetQueryButton_.setVisible(false);
  }
 
 
  /**
   * Hide the start query button.
   */
  public void hideQueryButton() {
  
    startQueryButton_.setVisible(false);
  }
  
 
  
  
  // Adding or removing listeners (bean methods).
  // ____________________________________________

  /**
   * Add the given Dbb SQL listener.
   */
  public void addListener(org.renvivel.ohs.dbb.sql.DbbSqlListener listener) {

    // SQL and table listeners share one list keyed by class. A DbbSqlListener gets Query, Count,
    // Break and Clear events but never Sort.
    listenerList_.add(org.renvivel.ohs.dbb.sql.DbbSqlListener.class,
                      listener);
  }
  

  /**
   * Remove the given Dbb SQL listener.
   */
  public void removeListener(org.renvivel.ohs.dbb.sql.DbbSqlListener listener) {
  
    listenerList_.remove(org.renvivel.ohs.dbb.sql.DbbSqlListener.class,
                         listener);
  }
  

  /**
   * Add the given Dbb table listener.
   */
  public void addTableListener(DbbTableListener listener) {

    listenerList_.add(DbbTableListener.class,
                      listener);
  }
  

  /**
   * Remove the given Dbb table listener.
   */
  public void removeTableListener(DbbTableListener listener) {
  
    listenerList_.remove(DbbTableListener.class,
                         listener);
  }
  
 


  // Firing Dbb actions.
  // This is a set of methods acting as delegates to report action events of
  // some sort.
  // ___________________
  
  /**
   * Fire a new event signaling that some query has started.
   */
  protected void fireDbbQueryStartedAction() {
  
    org.renvivel.ohs.dbb.sql.DbbSqlListener listener;
    Object[] listeners = listenerList_.getListenerList();
    
    // EventListenerList keeps (class, listener) pairs in one flat array. Stepping back by 2 from
    // the end notifies the most recently added listener first. With two listeners the array length
    // is 4, so i visits 2 and then 0.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
                 
      if (listeners[i] == org.renvivel.ohs.dbb.sql.DbbSqlListener.class) {
      
        // The event is built lazily, only when a matching listener exists, and then reused for
        // every later press. Listeners must not expect a fresh event object each time.
        if (startEvent_ == null)
          startEvent_ = new DbbQueryStarted(this);
        
        listener = (org.renvivel.ohs.dbb.sql.DbbSqlListener)listeners[ i + 1];
        // If a listener throws, the listeners that would follow it are not notified.
        listener.sqlStartAction(startEvent_);
      }
    }
  }

  
  /**
   * Fire a new event signaling that a count query has started.
   */
  protected void fireDbbCountStartedAction() {
  
    org.renvivel.ohs.dbb.sql.DbbSqlListener listener;
    Object[] listeners = listenerList_.getListenerList();
    
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
                 
      if (listeners[i] == org.renvivel.ohs.dbb.sql.DbbSqlListener.class) {
      
        if (countEvent_ == null)
          countEvent_ = new DbbCountStarted(this);
        
        listener = (org.renvivel.ohs.dbb.sql.DbbSqlListener)listeners[ i + 1];
        listener.sqlCountAction(countEvent_);
      }
    }
  }

  
  /**
   * Fire a new event signaling the user has selected "Stop Query".
   */
  protected void fireDbbQueryStoppedAction() {
  
    org.renvivel.ohs.dbb.sql.DbbSqlListener listener;
    Object[] listeners = listenerList_.getListenerList();
    
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
                 
      if (listeners[i] == org.renvivel.ohs.dbb.sql.DbbSqlListener.class) {
      
        if (stopEvent_ == null)
          stopEvent_ = new DbbQueryStopped(this);
        
        listener = (org.renvivel.ohs.dbb.sql.DbbSqlListener)listeners[ i + 1];
        listener.sqlStopAction(stopEvent_);
      }
    }
  }


  /**
   * Fire a new event signaling the reset of all query parameters.
   */
  protected void fireDbbQueryResetAction() {
  
    org.renvivel.ohs.dbb.sql.DbbSqlListener listener;
    Object[] listeners = listenerList_.getListenerList();
    
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
                 
      if (listeners[i] == org.renvivel.ohs.dbb.sql.DbbSqlListener.class) {
      
        if (resetEvent_ == null)
          resetEvent_ = new DbbQueryReset(this);
        
        listener = (org.renvivel.ohs.dbb.sql.DbbSqlListener)listeners[ i + 1];
        listener.sqlResetAction(resetEvent_);
      }
    }
  }

  
  /**
   * Fire an event to sort the current result table.
   */
  protected void fireDbbTableSortAction() {
  
    DbbTableListener tableListener;
    Object[] listeners = listenerList_.getListenerList();
    
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
                 
      // Only DbbTableListener entries match, so sorting never reaches the SQL listeners.
      if (listeners[i] == DbbTableListener.class) {
      
        if (sortTableEvent_ == null)
          sortTableEvent_ = new DbbTableSortEvent(this);
        
        tableListener = (DbbTableListener)listeners[ i + 1];
        tableListener.tableSortAction(sortTableEvent_);
      }
    }
  }

  

  // Main testing program.
  // ____________________

  /**
   * Test.
   */
  public static void main(String argv[]) {    
    
    // Create the test frame
    JFrame frame = new JFrame();
    frame.setTitle("Test DbbButtonPanel");
    DbbButtonPanel buttons = new DbbButtonPanel();
    frame.getContentPane().add(buttons);

    // Exit on close
    frame.addWindowListener(new WindowAdapter() {
      // Closing the test frame ends the whole JVM.
      public final void windowClosing(WindowEvent e) { System.exit(0); } });

    // Let's go
    frame.pack();
    frame.setVisible(true);
  }
    
    
    
  // Query Listener
  // ______________
  
  /**
   * An internal class informed when the Query button is pressed.
   */
  private class QueryActionListener implements ActionListener {

    /**
     * Implement the action listener interface.
     * 
     * @param anyEvent  this argument is ignored.
     */
    public void actionPerformed(ActionEvent anyEvent) {
      
      if (stdlog_.isDebugEnabled())
        stdlog_.debug("Query");

      // An Action event for the query must be fired.
      fireDbbQueryStartedAction();
    }
  }



  /**
   * Runs first in the constructor. setEnabled and addButton rely on the list being non-null, and
   * the fire methods rely on listenerList_.
   */
  private final void initializeFields() {
    additionalButtonList_ = new Vector();
    startEvent_ = null;
    countEvent_ = null;
    stopEvent_ = null;
    resetEvent_ = null;
    sortTableEvent_ = null;
    listenerList_ = new EventListenerList();
  }



  // Constructor
  // ___________
 
    
  /**
   * Standard constructor. This method creates a button panel with
   * five buttons: Query, Count, Break, Clear and Sort Table. Buttons
   * push actions fire <tt>Dbb<verb>Action</tt> events to other
   * registered listeners.
   * 
   * @see org.renvivel.ohs.dbb.sql.DbbSqlListener
   * @see DbbTableListener
   */
  public DbbButtonPanel() {
  
    // true turns on double buffering.
    super(true);

    // Initialize fields
    initializeFields();
    

    // Additional buttons
    // ------------------

    // Optional button panel
    optionalButtons_ = new JPanel(true);
    // The optional panel exists before any button, so addButton works at any time after
    // construction. Extra buttons line up horizontally inside it.
    optionalButtons_.setLayout(new BoxLayout(optionalButtons_, BoxLayout.X_AXIS));


    // Query Button
    // ------------

    // The Query button
    startQueryButton_ = new JButton("Query");

    // Add a listener for execute queries
    startQueryListener_ = new QueryActionListener();
    // The listener is kept in a field so removeStartQueryListener can detach exactly this one. The
    // other buttons use anonymous listeners that cannot be removed.
    startQueryButton_.addActionListener(startQueryListener_);
    

    // The Count button
    // ----------------
        
    // The Count button
    countQueryButton_ = new JButton("Count");
    
    // Count action listener (anonymous class)
    ActionListener pcl = new ActionListener() {
      public final void actionPerformed(ActionEvent anyEvent) {
        
        if (stdlog_.isDebugEnabled())
          stdlog_.debug("Count");

        // An Action event for the count must be fired.
        fireDbbCountStartedAction();
      }
    };
    
    // Listen for count actions
    countQueryButton_.addActionListener(pcl);
    

    // The Stop button
    // ---------------
    
    // The Stop button (query)
    stopQueryButton_ = new JButton("Break");
    
    // Stop query action listener (anonymous class)
    pcl = new ActionListener() {
      public final void actionPerformed(ActionEvent anyEvent) {
      
        if (stdlog_.isDebugEnabled())
          stdlog_.debug("Break");

        // An Action event for the stop must be performed
        fireDbbQueryStoppedAction();
      }
    };
    
    // Listen for stop query actions
    stopQueryButton_.addActionListener(pcl);
    
    // Initially disabled the stop button
    stopQueryButton_.setEnabled(false);
    

    // The Sort Table button
    // ---------------------

    // The Sort Table button
    sortTableButton_ = new JButton("Sort");

    // Sort Table action listener (anonymous class)
    pcl = new ActionListener() {
      public final void actionPerformed(ActionEvent anyEvent) {
      
        if (stdlog_.isDebugEnabled()) {
          stdlog_.debug("Sort");
        }

        // An Action event for the sort must be performed.
        fireDbbTableSortAction();
      }
    };
    
    // Listen for sort table actions.
    sortTableButton_.addActionListener(pcl);
    
 
    // The Reset Query button
    // ----------------------
    
    // The Reset Query button
    resetQueryButton_ = new JButton("Clear");
    
    // Reset Query action listener (anonymous class)
    pcl = new ActionListener() {
      public final void actionPerformed(ActionEvent anyEvent) {
      
        if (stdlog_.isDebugEnabled()) {
          stdlog_.debug("Clear");
        }

        // An Action event for the reset query must be fired.
        fireDbbQueryResetAction();    
      }
    };
    
    // Listen for reset query actions
    resetQueryButton_.addActionListener(pcl);
    


    // Compose the button panel
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // The add order gives the left-to-right order. The glue takes the spare width, which pushes
    // Sort and Clear to the right edge.
    this.add(startQueryButton_);
    this.add(countQueryButton_);
    this.add(stopQueryButton_);
    this.add(optionalButtons_);
    this.add(Box.createGlue());
    this.add(sortTableButton_);
    this.add(resetQueryButton_);
  }
}
