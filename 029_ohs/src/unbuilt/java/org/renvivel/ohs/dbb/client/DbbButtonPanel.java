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
 * Creates a set of buttons associated with the choices sent to the
 * DbbSqlEngine:
 * <DL>
 * <DD>startQueryButton -> query database
 * <DD>countQueryButton -> count number of rows satisfying the query
 * <DD>stopQueryButton  -> stop the query associated with the 'count'
 * <DD>sortTableButton  -> sort according to the latest "order by" criterion
 * <DD>resetQueryButton -> reset the table
 * </DL>
 */
public class DbbButtonPanel extends JPanel {

    /**
     * A String containing the version identification of this class defined as
     * an RCS revision number, followed by its date and time,
     * and the login name of the user who committed it.
     */
    private static final String rcsid =
        "$Id: DbbButtonPanel.java,v 1.14 2003/07/03 08:49:48 jdoe Exp $";

    /**
     * A class for logging and debugging
     */
    private static Category stdlog_ =
        Category.getInstance(DbbButtonPanel.class);
	
	protected JButton startQueryButton_;		// Starts the query
	protected JButton countQueryButton_;		// Counts the results
	protected JButton stopQueryButton_;			// Stop the count
	protected JButton sortTableButton_;		// Sort table
	protected JButton resetQueryButton_;		// Reset the table
	protected JPanel optionalButtons_;			// Panel for additional buttons
    
    /**
     * A class that listen for actionPerformed occuring on startQueryButton_
     */
    private QueryActionListener startQueryListener_;
    
    /**
     * Keep track of buttons added after instantiation, to deactivate them
     * when stopping
     */
    private Vector additionalButtonList_ = new Vector();

	/**
	 * Event on start query
	 */
	protected DbbQueryStarted startEvent_ = null;
	/**
	 * Event on count query
	 */
	protected DbbCountStarted countEvent_ = null;
	/**
	 * Event on stop query
	 */
	protected DbbQueryStopped stopEvent_ = null;
	/**
	 * Event on gui reset
	 */
	protected DbbQueryReset resetEvent_ = null;
	/**
	 * Event on table sorting
	 */
	protected DbbTableSortEvent sortTableEvent_ = null;

	/**
	 * List of listeners
	 */
	protected EventListenerList listenerList_ = new EventListenerList();

	/**
	 * Creates the button panel
	 */
	public DbbButtonPanel() {
		// Passing true asks Swing to double-buffer this panel.
		super(true);
		// Creates the optional buttons panel
		optionalButtons_ = new JPanel(true);
		// The extra buttons get their own horizontal panel so they stay grouped between Break and
		// the glue.
		optionalButtons_.setLayout(new BoxLayout(optionalButtons_, BoxLayout.X_AXIS));

		// Addes the query button
		startQueryButton_ = new JButton("Query");
        // The listener is kept in a field so removeStartQueryListener can detach exactly this one
        // and leave any listeners that callers added to the Query button.
        startQueryListener_ = new QueryActionListener();
		startQueryButton_.addActionListener(startQueryListener_);
		// Addes the Count button
		countQueryButton_ = new JButton("Count");
			// Counts the rows of the query
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stdlog_.isDebugEnabled()) stdlog_.debug("Count");
				fireDbbCountStartedAction();
			}
		};
		countQueryButton_.addActionListener(al);
		// Addes the Stop button
		stopQueryButton_ = new JButton("Break");
			// Stop button action listener
		al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stdlog_.isDebugEnabled()) stdlog_.debug("Break");
				fireDbbQueryStoppedAction();
			}
		};
		stopQueryButton_.addActionListener(al);
		// Break starts disabled; setEnabled keeps it the opposite of all the other buttons, so
		// either Break or the rest is usable, never both.
		stopQueryButton_.setEnabled(false);
		// Addes the Sort Table button
		sortTableButton_ = new JButton("Sort");
			// Sorting will be according to the latest order by value
		al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stdlog_.isDebugEnabled()) stdlog_.debug("Sort");
				fireDbbTableSortAction();
			}
		};
		sortTableButton_.addActionListener(al);
		// Addes the Reset Query button
		resetQueryButton_ = new JButton("Clear");
			// Reset the screen
		al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stdlog_.isDebugEnabled()) stdlog_.debug("Clear");
				fireDbbQueryResetAction();
			}
		};
		resetQueryButton_.addActionListener(al);

		// Addes all the buttons in the following order
		// Query, Count, Break, optionalButtons_, <glue>, Sort, Reset
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(startQueryButton_);
		add(countQueryButton_);
		add(stopQueryButton_);
		add(optionalButtons_);
		// The glue takes up any spare width, which pushes Sort and Clear to the right edge.
		add(Box.createGlue());
		add(sortTableButton_);
		add(resetQueryButton_);
	}

    /**
     * Enable or disable this button panel
     *
     * @param value if value == false this button panel disables all buttons
     * except the stop button, which is enabled.
     * If value == true (enable the panel) disable stop button
     */
    public void setEnabled(boolean value) {
        // Buttons added through addButton follow the same state as Query. Hidden buttons are still
        // switched here; hiding changes only visibility.
        startQueryButton_.setEnabled(value);
        countQueryButton_.setEnabled(value);
        stopQueryButton_.setEnabled(!value);
        sortTableButton_.setEnabled(value);
        resetQueryButton_.setEnabled(value);
        for (int i = 0; i < additionalButtonList_.size(); i++) {
            ((JButton)additionalButtonList_.elementAt(i)).setEnabled(value);
        }
    }
	
	/**
	 * Addes a new button to this panel
	 *
	 * @param button A button to be addes to this panel,
	 * associated action must be set outside
	 */
	public void addButton(JButton button) {
		// Recording the button here is what lets setEnabled switch it; a button added straight to
		// optionalButtons_ would not be switched.
		optionalButtons_.add(button);
        additionalButtonList_.addElement(button);
	}

    /**
     * Get the button for query interruption
     *
     * @return button for query interruption
     */
    public JButton getStopButton() {
        return stopQueryButton_;
    }

    /**
     * Get teh button for query submission
     *
     * @return button for query submission
     */
    public JButton getQueryButton() {
        return startQueryButton_;
    }

    /**
     * Remove the listener associated with the query button
     *
     */
    public void removeStartQueryListener() {
        // Calling this more than once does no harm, because Swing ignores removal of a listener
        // that is not registered.
        if (startQueryListener_!=null) {
            startQueryButton_.removeActionListener(startQueryListener_);
        }
    }

    /**
     * Hide the count button. Use when a count query must not be allowed.
     */
    public void hideCountButton() {
        countQueryButton_.setVisible(false);
    }

    /**
     * Hide the stop button. Use when a stop query must not be allowed.
     */
    public void hideStopButton() {
        stopQueryButton_.setVisible(false);
    }

    /**
     * Hide the sort button. Use when a sort query must not be allowed.
     */
    public void hideSortButton() {
        sortTableButton_.setVisible(false);
    }

    /**
     * Hide the reset button. Use when a reset query must not be allowed.
     */
    public void hideResetButton() {
        resetQueryButton_.setVisible(false);
    }

    /**
     * Hide the start button. Use when a start query is not desired,
     * maybe you want to do this only automatically at start of the window.
     */
    public void hideQueryButton() {
        startQueryButton_.setVisible(false);
    }

	/**
	 * Add a new listener
	 * @param listener A listener
	 */	
	public void addListener(DbbSqlListener listener) {
		// The Class object is loaded on first use and cached in a static field. EventListenerList
		// keys each entry by this object, so add, remove and the fire methods must all use the
		// same one, or listeners are never matched.
		listenerList_.add(dbbSqlListenerClass == null? 
                          dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass,listener);
	}
	
	/**
	 * Removes listener
	 * @param listener A listener
	 */	
	public void removeListener(DbbSqlListener listener) {
		listenerList_.remove(dbbSqlListenerClass == null? 
                             dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass,listener);
	}

	/**
	 * Add a new listener
	 * @param listener A listener
	 */	
	public void addTableListener(DbbTableListener listener) {
		// Listeners registered here receive only sort events; they are stored under a different
		// key from the SQL listeners.
		listenerList_.add(dbbTableListenerClass == null? 
                          dbbTableListenerClass = loadClass("org.renvivel.ohs.dbb.client.DbbTableListener") : dbbTableListenerClass,listener);
	}

	/**
	 * Removes listener
	 * @param listener A listener
	 */	
	public void removeTableListener(DbbTableListener listener) {
		listenerList_.remove(dbbTableListenerClass == null? 
                             dbbTableListenerClass = loadClass("org.renvivel.ohs.dbb.client.DbbTableListener") : dbbTableListenerClass,listener);
	}

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireDbbQueryStartedAction() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList_.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// The list is a flat array of (class, listener) pairs: even indexes hold the class and
			// i+1 holds the listener. Starting at length-2 and stepping back by 2 notifies the
			// most recently added listener first.
			if (listeners[i]== (dbbSqlListenerClass == null? 
                                dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass)) {
				// The event is created on the first firing and reused on every later one.
				// Listeners get the same object each time, and its source is always this panel.
				if (startEvent_== null)
					startEvent_= new DbbQueryStarted(this);
				((DbbSqlListener)listeners[i+1]).sqlStartAction(startEvent_);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireDbbCountStartedAction() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList_.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]== (dbbSqlListenerClass == null? 
                                dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass)) {
				if (countEvent_== null)
					countEvent_= new DbbCountStarted(this);
				((DbbSqlListener)listeners[i+1]).sqlCountAction(countEvent_);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireDbbQueryStoppedAction() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList_.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]== (dbbSqlListenerClass == null? 
                                dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass)) {
				if (stopEvent_== null)
					stopEvent_= new DbbQueryStopped(this);
				((DbbSqlListener)listeners[i+1]).sqlStopAction(stopEvent_);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireDbbQueryResetAction() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList_.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]== (dbbSqlListenerClass == null? 
                                dbbSqlListenerClass = loadClass("org.renvivel.ohs.dbb.sql.DbbSqlListener") : dbbSqlListenerClass)) {
				if (resetEvent_== null)
					resetEvent_= new DbbQueryReset(this);
				((DbbSqlListener)listeners[i+1]).sqlResetAction(resetEvent_);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireDbbTableSortAction() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList_.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// Only DbbTableListener entries are matched, so SQL listeners never see sort clicks.
			if (listeners[i]== (dbbTableListenerClass == null? 
                                dbbTableListenerClass = loadClass("org.renvivel.ohs.dbb.client.DbbTableListener") : dbbTableListenerClass)) {
				if (sortTableEvent_== null)
					sortTableEvent_= new DbbTableSortEvent(this);
				((DbbTableListener)listeners[i+1]).tableSortAction(sortTableEvent_);
			}
		}
	}
	
	/**
	 * test method
	 * @param args The command argument
	 */
	public static void main(String[] args) {
		// Shows the panel alone in a window; closing the window exits the JVM.
		JFrame testFrame = new JFrame();
		testFrame.setTitle("Test DbbButtonPanel");
		DbbButtonPanel contentPane = new DbbButtonPanel();
		testFrame.getContentPane().add(contentPane);
		testFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		testFrame.pack();
		testFrame.setVisible(true);
	}
	
	
	/**
	 * Cached listener classes, loaded on first use
	 */
	static Class dbbSqlListenerClass;
	static Class dbbTableListenerClass;
	
	/**
	 * ClassNotFoundException is turned into an Error, so callers such as the field initialisers
	 * need no checked-exception handling.
	 */
	static Class loadClass(String className) {
  		try {
 			Class cls = Class.forName(className);
       		return cls;
   	    }
   	    catch (java.lang.ClassNotFoundException ex) {
    		    String message = ex.getMessage();
    		    throw new java.lang.NoClassDefFoundError(message);
    	    }
	}
    
    /**
     * Class implementing the <code>ActionListener</code> interface to add this
     * object as <code>ActionListener</code> of the query button. The aim is to
     * be able to remove this listener when needed without removing other
     * listeners.
     *
     * Only use the <code>actionPerformed</code> method as needed.
     */
    private class QueryActionListener implements ActionListener {
        
        /**
         * Called when the user click on the query button.
         *
         * @param e   The event
         */
        public void actionPerformed(ActionEvent e) {
            if (stdlog_.isDebugEnabled()) stdlog_.debug("Query");
            // Query clicks reach the listeners only through this object, which is why removing it
            // disables querying from the button.
            fireDbbQueryStartedAction();
        }
    }
}
