package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.core.dbb.sql.DbbSqlListener;

/**
 * This class generates a panel containing a set of buttons for executing
 * a number of different actions.
 * <ul>
 * <li>Query - start a query using the current selected set of criteria 
 * for the database.</li>
 * <li>Count - start a count using the current criteria.</li>
 * <li>Break - stop the currently executing query.</li>
 * <li>Sort - sort the table.</li>
 * <li>Clear - reset the query conditions.</li>
 * </ul>
 * <pre>        
 * DbbButtonPanel buttonPanel = new DbbButtonPanel();
 * buttonPanel.addListener(this);
 * myPanel.add(buttonPanel);
 * </pre>
 */

public class DbbButtonPanel  extends JPanel {

    private static final long serialVersionUID=1L; 
    
    /**
     * Kept as a field so that removeStartQueryMouseListener can detach this same instance.
     */
    private MouseClickListener startMouseListener_;	

    // This is the stdlog logger (org.apache.log4j.Logger)
    private static Logger stdlog_ = Logger.getLogger(DbbButtonPanel.class); 

    /**
     * Constant associated with the name of the  declared JButton Query.
     * The value is assigned to the <code>name</code> field of the instantiated
     * JButton. 
     */
    public static final String FID_BTN_QUERY = new String("btnQuery");

	/**
     * Constant associated with the name of the  declared JButton Count.
     * The value is assigned to the <code>name</code> field of the instantiated
     * JButton. 
     */
    public static final String FID_BTN_COUNT = new String("btnCount");

    /**
     * Constant associated with the name of the  declared JButton Break.
     * The value is assigned to the <code>name</code> field of the instantiated
     * JButton. 
     */
    public static final String FID_BTN_BREAK = new String("btnBreak"); 

    /**
     * Constant associated with the name of the  declared JButton Sort.
     * The value is assigned to the <code>name</code> field of the instantiated
     * JButton. 
     */
    public static final String FID_BTN_SORT = new String("btnSort"); 

    /**
     * Constant associated with the name of the  declared JButton Clear.
     * The value is assigned to the <code>name</code> field of the instantiated
     * JButton. 
     */
    public static final String FID_BTN_CLEAR  = new String("btnClear"); 

    /**
     * This button will start a query using the current conditions on the server.
     */
    protected JButton startQueryButton_;    

    /**
     * This button will start a count using the current conditions on the server.
     */
    protected JButton countQueryButton_;

    /**
     * This button notifies the listeners that the running query should stop.
     */
    protected JButton stopQueryButton_;

    /**
     * This button sorts a table
     */
    protected JButton sortTableButton_;    

    /**
     * This button resets the conditions on the queryBar
     */
    protected JButton resetQueryButton_;

    /**
     * optional panel where user may add extra buttons.
     */
    protected JPanel optionalButtons_;

	/** 
     * this listener is empty
     */
    private QueryActionListener startQueryListener_;

    /**
     * Buttons added through addButton().
     */
    private Vector<AbstractButton> additionalButtonList = new Vector<AbstractButton>();
 
    /**
     * this event can be reused 
     */
    protected DbbQueryStarted startEvent_ = null;

    /**
     * this event can be reused 
     */
    protected DbbCountStarted countEvent_ = null;

     /**
     * this event can be reused 
     */
    protected DbbQueryStopped stopEvent_ = null;

	/**
     * this event can be reused 
     */
    protected DbbQueryReset resetEvent_ = null;

    /**
     * this event can be reused
     */
    protected DbbTableSortEvent sortTableEvent_ = null;

    /**
     * The registered Sql and table listeners.
     */
    protected EventListenerList listenerList_ = new EventListenerList();

   
    
    /**
     * Constructor. Initialises some fields and sets up the constraints for 
     * the various buttons.
     */
    public DbbButtonPanel() {

        // true makes the panel double-buffered, and the same applies to the optional-buttons
        // panel.
        super(true);

        optionalButtons_ = new JPanel(true);
        optionalButtons_.setLayout(new BoxLayout(optionalButtons_, BoxLayout.X_AXIS));

        // This is the 'Start Query' button.
        startQueryButton_ = new JButton("Query");
        // Button names are set from the FID constants so the buttons can be found by name.
        startQueryButton_.setName(FID_BTN_QUERY);
		startMouseListener_ = new MouseClickListener();
        // Query reacts to mouse clicks, not to action events, so keyboard activation does not
        // start a query. Only the first click of a double click starts a query.
        startQueryButton_.addMouseListener(startMouseListener_);
       
		// This button count's the database
        countQueryButton_ = new JButton("Count");
        countQueryButton_.setName(FID_BTN_COUNT);
        // Provide the button with a listener.
        ActionListener count_listener = 
            new ActionListener() {
           
            public void actionPerformed(ActionEvent event) {
                if (stdlog_.isDebugEnabled() == true)
                    stdlog_.debug("Count");
				fireDbbCountStartedAction();
            }
        }; 
        countQueryButton_.addActionListener(count_listener);

        // This button will stop a query while it's in execution mode.
        stopQueryButton_ = new JButton("Break");
        stopQueryButton_.setName(FID_BTN_BREAK);
        // Provide the button with a listener.
        ActionListener stop_listener = 
            new ActionListener() {
           
            public void actionPerformed(ActionEvent event) {

                if (stdlog_.isDebugEnabled() == true)
                    stdlog_.debug("Break");
                fireDbbQueryStoppedAction();                
            }
        }; 
        stopQueryButton_.addActionListener(stop_listener);
        // Break starts disabled and becomes usable only when setEnabled(false) is called while a
        // query runs.
        stopQueryButton_.setEnabled(false);
        
       
        // This button sorts a table
        sortTableButton_ = new JButton("Sort");
        sortTableButton_.setName(FID_BTN_SORT);
        ActionListener sort_listener = 
            new ActionListener() {
           
            public void actionPerformed(ActionEvent event) {

                if (stdlog_.isDebugEnabled() == true)
                    stdlog_.debug("Sort");
                fireDbbTableSortAction();                
            }
        }; 
        sortTableButton_.addActionListener(sort_listener);
       

        // This button will reset the query-Bar.        
		resetQueryButton_ = new JButton("Clear");
        resetQueryButton_.setName(FID_BTN_CLEAR);
        
        ActionListener reset_listener = 
            new ActionListener() {
           
            public void actionPerformed(ActionEvent event) {

                if (stdlog_.isDebugEnabled() == true)
                    stdlog_.debug("Clear");

                fireDbbQueryResetAction();
            }
        }; 
        resetQueryButton_.addActionListener(reset_listener);        

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // Add the buttons in the correct order.	        
        add(startQueryButton_);
        add(countQueryButton_);
        add(stopQueryButton_);
        // Buttons passed to addButton go into this sub-panel, after Break and before the glue.
        add(optionalButtons_);
        // The glue pushes Sort and Clear to the right-hand edge.
        add(Box.createGlue());
        add(sortTableButton_);
        add(resetQueryButton_);
		        
    }

    /**
     * Enables or disables the buttons; the Break button
     * is set to the opposite state.
     *
     * This will alter the GUI so it must be run in the AWT thread.
     */
    public void setEnabled(final boolean enable) {

	    // Every change is queued on the AWT event thread. The call returns before the buttons
	    // change, even when it is made on that thread.
	    Runnable setEnabledButtons = new Runnable() {
            
                public void run() {
                    startQueryButton_.setEnabled(enable);
                    countQueryButton_.setEnabled(enable);	         
                    // Break is always set opposite to the other buttons, so it is usable only
                    // while they are disabled.
                    stopQueryButton_.setEnabled(!enable);
                    sortTableButton_.setEnabled(enable);
                    resetQueryButton_.setEnabled(enable);

		            // Buttons added through addButton follow the same state as Query.
		            for (int i=0; i< additionalButtonList.size();i++) {
		                AbstractButton button = additionalButtonList.elementAt(i);
		                button.setEnabled(enable);
		            }
                }
            };

        SwingUtilities.invokeLater(setEnabledButtons);
       
    }



    /**
     * Upper layers of the application can add their new buttons that will be 
     * placed in the button panel box.
     */
    public void addButton(AbstractButton new_button) {

        // The button is added to the optional panel so it is shown, and to the list so setEnabled
        // reaches it.
        optionalButtons_.add(new_button);
        additionalButtonList.addElement(new_button);

       
    }

   /******************************** access methods ********************************/
	public JButton getStopButton() {
		return stopQueryButton_;
	}
	public JButton getClearButton() {
		return resetQueryButton_;
	}
	public JButton getQueryButton() {
		return startQueryButton_;
	}

	public void removeStartQueryListener() {
		if (startMouseListener_ != null) {
			startQueryButton_.removeMouseListener(startMouseListener_);		
		}
	}

	/**
	 * After this call, clicking Query fires nothing unless another listener is attached.
	 */
	public void removeStartQueryMouseListener() {
		if (startMouseListener_ != null) {
			startQueryButton_.removeMouseListener(startMouseListener_);		
		}
	}
   /**
    * Hide the count button on the GUI.
    */
   public void hideCountButton() {
         // A hidden button stays in the layout list, and setEnabled still toggles it; use
         // removeCountButton to take it out of the panel.
         countQueryButton_.setVisible(false);
   }

   /**
   * Remove the count Button from the panel
   * This will alter the GUI so it must be run in the AWT thread.
   */
   public void removeCountButton() {
         // Container.remove does not refresh a visible panel, so the caller must revalidate and
         // repaint it.
         remove(countQueryButton_);
   }
   /**
    * Hide the stop button on the GUI.
    */
   public void hideStopButton() {
         stopQueryButton_.setVisible(false);
   }
   /**
    * Hide the sort button on the GUI.
    */
   public void hideSortButton() {
         sortTableButton_.setVisible(false);
   }

   /**
	* Remove the sort Button from the panel
    * This will alter the GUI so it must be run in the AWT thread.
    */
   public void removeSortButton() {
        remove(sortTableButton_);
   }
   /**
    * Hide the reset button on the GUI.
    */
   public void hideResetButton() {
	     resetQueryButton_.setVisible(false);
   }

   /**
	* Remove the reset Button from the panel
    * This will alter the GUI so it must be run in the AWT thread.
    */
   public void removeResetButton() {
               remove(resetQueryButton_); 
   }

   /**
	* Hide the start button on the GUI.
    */
   public void hideQueryButton() {
   		 startQueryButton_.setVisible(false);
   }
	
    /********** listener actions ***********/
    /** no action is taken */
    private class QueryActionListener implements ActionListener {
     
        public void actionPerformed(ActionEvent event) {
            
        }
    }

  /********** listener actions ***********/
    /** 
    * Starts a query when the Query button is clicked;
    * this listener can be removed if needed
    */
    private class MouseClickListener implements MouseListener {

        /**
        * implemented 
        */
	    public void mouseClicked(MouseEvent event) {
            if (!startQueryButton_.isEnabled() || event.getClickCount() > 1)
                return;
            if (stdlog_.isDebugEnabled() == true)
                 stdlog_.debug("Query");
          // Query listeners are notified directly from the AWT event thread.
          fireDbbQueryStartedAction();
         }

         /**
         * not implemented 
         */
        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }
 
	
	/*************************** Listener methods ***************************************/
   

    public void addListener(DbbSqlListener dbbListener) {
		// SQL listeners and table listeners share one EventListenerList and are told apart by the
		// class key stored with each entry.
		listenerList_.add(DbbSqlListener.class, dbbListener);
	}

    public void removeListener(DbbSqlListener dbbListener){
		listenerList_.remove(DbbSqlListener.class, dbbListener);
	}

     public void addTableListener(DbbTableListener dbbListener) {
        listenerList_.add(DbbTableListener.class, dbbListener);
    }

    public void removeTableListener(DbbTableListener dbbListener){
        listenerList_.remove(DbbTableListener.class, dbbListener);    
    }
   
     /**
	 * Inform the Sql Listeners that the query is about to start
	 */
	  
    public void fireDbbQueryStartedAction() {

		Object[] listeners = listenerList_.getListenerList();

        // The array holds class and listener pairs. Walking back from the end in steps of two
        // notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {

            if (listeners[i]==DbbSqlListener.class) {

                // The event is created the first time there is a listener and then reused, so
                // every notification passes the same instance.
                if (startEvent_ == null) {
                    startEvent_ = new DbbQueryStarted(this);
                }
                ((DbbSqlListener)listeners[i+1]).sqlStartAction(startEvent_);                
            }              
        }        		  
	}

     /**
	 * Inform the Sql Listeners that the count is about to start
	 */
	  
    protected void fireDbbCountStartedAction() {

		Object[] listeners = listenerList_.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2) {

            if (listeners[i]==DbbSqlListener.class) {

                if (countEvent_ == null) {
                    countEvent_ = new DbbCountStarted(this);
                }                                 

                ((DbbSqlListener)listeners[i+1]).sqlCountAction(countEvent_);
            }              
        }        		
	}

	 /**
	 * Inform the Sql Listeners that the query has stopped
	 */	  
     protected void fireDbbQueryStoppedAction() {
		     
        Object[] listeners = listenerList_.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2) {

            if (listeners[i]==DbbSqlListener.class) {

                if (stopEvent_ == null) {
                    stopEvent_ = new DbbQueryStopped(this);
                }               
                ((DbbSqlListener)listeners[i+1]).sqlStopAction(stopEvent_);
            }            
        }        
	}

    /**
	 * Inform the Sql Listeners that the query has been reset
	 */   
    protected void fireDbbQueryResetAction() {

        Object[] listeners = listenerList_.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2) {

            // This is printed for every entry, table listeners included, before the type check.
            System.out.println("LISTENER :"+listeners[i].getClass().getName());

            if (listeners[i]==DbbSqlListener.class) {

                if (resetEvent_ == null) {
    		        resetEvent_ = new DbbQueryReset(this);
                }
                ((DbbSqlListener)listeners[i+1]).sqlResetAction(resetEvent_);
            }            
        }
    }
        
	/**
     * Inform the table listeners that a sort of the table was requested
     */
    protected void fireDbbTableSortAction() {

		Object[] listeners = listenerList_.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2) {
			
            // Only table listeners receive sort requests; SQL listeners are skipped.
            if (listeners[i]==DbbTableListener.class) {

                if (sortTableEvent_ == null) {
	    		    sortTableEvent_ = new DbbTableSortEvent(this);
				}
				
                ((DbbTableListener)listeners[i+1]).tableSortAction(sortTableEvent_);
            }            
        }        
		
    }

	
    /**
     * Shows the panel in a frame for manual testing.
     */
    public static void main(String[] args)
    {
        final JFrame frame = new JFrame();
        frame.setTitle("Test DbbButtonPanel");
        frame.setName("panelDbb");

        DbbButtonPanel test = new DbbButtonPanel();
        frame.getContentPane().add(test);

        /**
        * A WindowListener which closes the JFrame when the 'x' button
        * is pressed on the GUI.
        */
        WindowListener closeListener = 
            new WindowAdapter() 
            { 
            public void windowClosing(WindowEvent event) 
            {
                // Closing this test frame ends the whole JVM.
                System.exit(0);
            } 
        };
        frame.addWindowListener(closeListener);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * return the Vector containing all the additional buttons added to the button panel
     */
 
	public Vector<AbstractButton>  getAdditionalButtonList() {
		// This returns the live Vector. Changing it alters which buttons setEnabled toggles, but
		// not what the panel shows.
		return additionalButtonList;
	}
}
