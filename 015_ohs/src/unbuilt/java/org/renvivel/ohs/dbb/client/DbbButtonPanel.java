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

/**
 * DbbButtonPanel.
 * <p>
 * A panel that extends JPanel and includes some basic buttons used   
 * to issue SQL statements to a database.   
 * By default, the following buttons are added to the panel:
 * <ul>
 *   <li>Query    ... (Visible: yes)   (Enabled: yes)
 *   <li>Count    ... (Visible: yes)   (Enabled: yes)
 *   <li>Break    ... (Visible: yes)   (Enabled: no)    
 *   <li>Sort     ... (Visible: yes)   (Enabled: yes)
 *   <li>Clear    ... (Visible: yes)   (Enabled: yes)
 * </ul>
 */

public class DbbButtonPanel extends JPanel  
{

    /**
     * Display debugging info if true
     */ 
    public boolean debug = false; 

    /**
     * Query button.
     */ 
    protected JButton startQueryButton_; 
    /**
     * Count button.
     */ 
    protected JButton countQueryButton_; 
    /**
     * Break button.
     */
    protected JButton stopQueryButton_; 
    /**
     * Sort button.
     */
    protected JButton sortTableButton_; 
    /**
     * Clear button.
     */
    protected JButton resetQueryButton_; 

    /**
     * The panel where optional buttons go.
     */
    protected JPanel optionalButtons_;

    // Local class with distincte type
    private QueryActionListener startQueryListener_;

    /**
     * This holds the buttons given to addButton so that setEnabled reaches them as well as the
     * fixed buttons.
     */
    private Vector additionalButtonList_ = new Vector();

    /** 
     * Event when start button pressed.
     */
    protected DbbQueryStarted startEvent_;

    /** 
     * Event when count button pressed.
     */
protected DbbCountStarted countEvent_;

    /** 
     * Event when break button pressed.
     */
    protected DbbQueryStopped stopEvent_;

    /** 
     * Event when clear button pressed.
     */
    protected DbbQueryReset resetEvent_;

    /** 
     * Event when sort button pressed.
     */
    protected DbbTableSortEvent sortTableEvent_;

    /**
     * List of listeners.
     */
    protected EventListenerList listenerList_ = 
                                        new EventListenerList();


/** 
 * Constructor for a Button Panel.
 * Buttons are defined and put in a panel using a horizontal BoxLayout.
 * Listeners are registered for all the buttons.
 */
public DbbButtonPanel() 
{
    super(true /*double buffered*/);

    optionalButtons_ = new JPanel(true);
    optionalButtons_.setLayout(new BoxLayout(optionalButtons_, BoxLayout.X_AXIS));

    startQueryButton_ = new JButton("Query");
    // The Query listener is kept in a field so that removeStartQueryListener can detach it. The
    // other buttons use anonymous listeners that cannot be removed later.
    startQueryListener_ = new QueryActionListener();
    startQueryButton_.addActionListener(startQueryListener_);
    // Count the entries matching a query
    countQueryButton_ = new JButton("Count");
    ActionListener countListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
		 if( debug ) 
		     System.out.println("Count");
		 fireDbbCountStartedAction();
             }
    };
    countQueryButton_.addActionListener(countListener);
    stopQueryButton_ = new JButton("Break");
    ActionListener breakListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
		 if( debug ) 
		     System.out.println("Break");
		 fireDbbQueryStoppedAction();
             }
     };
    stopQueryButton_.addActionListener(breakListener);
    // Break starts disabled. setEnabled always gives it the opposite state to every other button.
    stopQueryButton_.setEnabled(false);
    sortTableButton_ = new JButton("Sort");
    ActionListener sortListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
		 if( debug ) 
		     System.out.println("Sort");
		 fireDbbTableSortAction();
             }
     };
    sortTableButton_.addActionListener(sortListener);
    resetQueryButton_ = new JButton("Clear");
    ActionListener clearListener = new ActionListener() {
             public void actionPerformed(ActionEvent e) {
		 if( debug ) 
		     System.out.println("Clear");
		 fireDbbQueryResetAction();
             }
     };
    resetQueryButton_.addActionListener(clearListener);

    setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );

    // Left side of the panel
    add(startQueryButton_);  
    add(countQueryButton_);
    add(stopQueryButton_); 
    // Optional buttons sit between Break and the glue, so they stay on the left group in the order
    // they were added.
    add(optionalButtons_);
    
    // Right side of the panel    
    add(Box.createGlue());
    // Sort and Clear come after the glue, so the extra width pushes them to the right edge.
    add(sortTableButton_);
    add(resetQueryButton_);
}


/** 
 * Enable or disable all buttons at once.
 * The Break button always gets the opposite state.
 * @param enable 'true' (resp. 'false') means the button will be enabled 
 *               (resp. disabled)
 */
public void setEnabled(boolean enable) 
{
    startQueryButton_.setEnabled(enable);
    countQueryButton_.setEnabled(enable);
    // Break is inverted, so it is usable exactly when the other buttons are not.
    stopQueryButton_.setEnabled(!enable);
    sortTableButton_.setEnabled(enable);
    resetQueryButton_.setEnabled(enable);

    // Added buttons follow the flag directly, not inverted.
    for(int i=0; i<additionalButtonList_.size(); i++) {
	JButton b = (JButton)additionalButtonList_.elementAt(i);
	b.setEnabled(enable);
    }
}

/** 
 * Add a new optional button.
 */
public void addButton(JButton b) 
{
    // A button goes both into the visible panel and into the list that setEnabled walks. No method
    // removes it again.
    optionalButtons_.add(b);

    additionalButtonList_.addElement(b);
}


/**
 * setEnabled later overrides any state set directly on the returned button.
 */
public JButton getStopButton() 
{
    return stopQueryButton_;
}


public JButton getQueryButton() 
{
    return startQueryButton_;
}


/** 
 * Remove the ActionListener associated to the Start button.
 */ 
public void removeStartQueryListener() 
{
    if( startQueryListener_ != null) 
	startQueryButton_.removeActionListener(startQueryListener_);
} 


/** 
 * By default, the "count" button is visible, unless you call 
 * the (hideCountButton) method explicitly  
 */ 
public void hideCountButton() 
{
    // Hidden buttons are still enabled and disabled by setEnabled.
    countQueryButton_.setVisible(false);
}


/** 
 * By default, the "break" button is visible, unless you call 
 * the (hideStopButton) method explicitly  
 */ 
public void hideStopButton() 
{
    stopQueryButton_.setVisible(false);
}


/** 
 * By default, the "sort" button is visible, unless you call 
 * the (hideSortButton) method explicitly  
 */ 
public void hideSortButton() 
{
    sortTableButton_.setVisible(false); 
}


/** 
 * By default, the "clear" button is visible, unless you call 
 * the (hideResetButton) method explicitly  
 */ 
public void hideResetButton() 
{
    resetQueryButton_.setVisible(false);
}


/** 
 * By default, the "Query" button is visible, unless you call 
 * the (hideQueryButton) method explicitly.
 */ 
public void hideQueryButton() 
{
    startQueryButton_.setVisible(false); 
}


public void addListener(DbbSqlListener l) 
{
    // The listener type is resolved by name once and cached in a static field. The fire methods
    // compare against this same Class object with ==, so registration and dispatch must use the
    // same key.
    listenerList_.add
	(sqlListenerClass != null ? sqlListenerClass : 
	 (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener"))
	 , l);
}


public void removeListener(DbbSqlListener l) 
{
    listenerList_.remove
	(sqlListenerClass != null ? sqlListenerClass : 
	 (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener"))
	 , l);
}

/**
 * Table listeners share listenerList_ with SQL listeners and are told apart only by the class key.
 */
public void addTableListener(DbbTableListener l) 
{
    listenerList_.add
        (tableListenerClass != null ? tableListenerClass : 
         (tableListenerClass = 
          classForName("org.renvivel.ohs.dbb.client.DbbTableListener")), l);
}


public void removeTableListener(DbbTableListener l) 
{
    listenerList_.remove
        (tableListenerClass != null ? tableListenerClass : 
         (tableListenerClass = 
          classForName("org.renvivel.ohs.dbb.client.DbbTableListener")), l);
}


/**
 * Propagate the event : warn all listeners the Query button 
 * has been pressed.
 */
protected void fireDbbQueryStartedAction() 
{
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList_.getListenerList();
    // EventListenerList keeps a flat array of (class, listener) pairs. Stepping by 2 from the end
    // visits the listeners newest first; with 3 listeners the length is 6 and i takes the values
    // 4, 2, 0.
    for (int i = listeners.length-2; i>=0; i-=2) {
	if (listeners[i] == (sqlListenerClass != null ? sqlListenerClass : 
           (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))
	    ) { 
	    // One event object is created lazily and then reused for every listener and every later
	    // press, so listeners receive the same instance each time.
	    if (startEvent_==null)
		startEvent_ = new DbbQueryStarted(this);
	    ((DbbSqlListener)listeners[i+1]).sqlStartAction(startEvent_);
	}
    }
}


/**
 * Propagate the event : warn all listeners the Count button 
 * has been pressed.
 */
protected void fireDbbCountStartedAction() 
{
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
	if (listeners[i] == (sqlListenerClass != null ? sqlListenerClass : 
           (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))
	    ) { 
	    if (countEvent_==null)
		countEvent_ = new DbbCountStarted(this);
	    ((DbbSqlListener)listeners[i+1]).sqlCountAction(countEvent_);
	}
    }
}


/**
 * Propagate the event : warn all listeners the Break button 
 * has been pressed.
 */
protected void fireDbbQueryStoppedAction() 
{
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
	if (listeners[i] == (sqlListenerClass != null ? sqlListenerClass : 
           (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))
	    ) { 
	    if (stopEvent_==null)
		stopEvent_ = new DbbQueryStopped(this);
	    ((DbbSqlListener)listeners[i+1]).sqlStopAction(stopEvent_);
	}
    }
}


/**
 * Propagate the event : warn all listeners the Clear button has   
 * been pressed.
 */
protected void fireDbbQueryResetAction() 
{
    Object[] listeners = listenerList_.getListenerList();
    for (int i = listeners.length-2; i>=0; i-=2) {
	if (listeners[i] == (sqlListenerClass != null ? sqlListenerClass : 
           (sqlListenerClass = classForName("org.renvivel.ohs.dbb.sql.DbbSqlListener")))
	    ) { 
	    if (resetEvent_==null)
		resetEvent_ = new DbbQueryReset(this);
	    ((DbbSqlListener)listeners[i+1]).sqlResetAction(resetEvent_);
	}
    }
}


/**
 * Warn all DbbTableListener listeners that the Sort button   
 * has been pressed.
 */
protected void fireDbbTableSortAction() 
{
    Object[] listeners = listenerList_.getListenerList();
    for(int i = listeners.length-2; i>=0; i-=2) {
	// Only DbbTableListener entries get the sort event; SQL listeners in the same list are skipped
	// by the class comparison.
	if(listeners[i] == (tableListenerClass != null ? tableListenerClass : 
           (tableListenerClass = classForName("org.renvivel.ohs.dbb.client.DbbTableListener")))
	    ) { 
	    if(sortTableEvent_ == null)
		sortTableEvent_ = new DbbTableSortEvent(this);
	    ((DbbTableListener)listeners[i+1]).tableSortAction(sortTableEvent_);
	}
    }
}


/**
 * Test the DbbButtonPanel class.
 */
public static void main(String args[]) 
{
    JFrame frame = new JFrame();
    frame.setTitle("Test DbbButtonPanel");

    DbbButtonPanel p = new DbbButtonPanel();
    p.debug = true;

    frame.getContentPane().add(p);

    frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
		System.out.println("Exiting...");
		// Closing the test window ends the whole JVM.
		System.exit(0);
            }
		});

    frame.pack();
    frame.setVisible(true);
}


/**
 * Inner class to treat query (start action) event.
 */
private class QueryActionListener implements ActionListener 
{
    public void actionPerformed(ActionEvent e) {
	if( debug ) 
	    System.out.println("Query");
	fireDbbQueryStartedAction();
    }
}


// Listener classes, resolved by name on first use
static Class sqlListenerClass;
static Class tableListenerClass;
/**
 * A missing class is turned into NoClassDefFoundError, an Error, so the add, remove and fire
 * methods declare no checked exception.
 */
static Class classForName(String name) 
{
   try { return Class.forName(name); }
   catch(ClassNotFoundException ce) {
       throw new NoClassDefFoundError(ce.getMessage());
   }
}

} // End of class
