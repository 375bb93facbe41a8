package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.core.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;

/**
 * Creates a three state button showing arrows. This button is intended to be
 * added to a table header column in order to initiate a sort on that column.
 * The DESCENDING state sorts a resultset in sql descending order, any other
 * state in ascending order.
 */

public class DbbArrowButton extends DbbWidget implements ActionListener {

    /**
     * These states must match the char codes below, because set() turns the first character into
     * the state with Integer.valueOf.
     */
    public static final int DESCENDING = 2;
    public static final int ASCENDING = 1;    
    public static final int DISABLED = 0;
 
    public static final char DESCENDING_CHAR = '2';
    public static final char ASCENDING_CHAR = '1';	
    public static final char DISABLED_CHAR = '0';

    private static Logger stdlog_ = Logger.getLogger(DbbArrowButton.class);


    /**
     * Constructor.
     * The initial state is DISABLED.
     * @param labeltext String label for this widget.
     * @param chunk DbbSqlChunk instance this widgets stands for.
     */
    public DbbArrowButton(String labeltext, DbbSqlChunk chunk) {
        this(labeltext,chunk, DISABLED);
    }

    public DbbArrowButton(String labeltext, DbbSqlChunk chunk, int initState) {

        super(labeltext,chunk);

        // There is one icon for each state, in the order disabled, ascending, descending.
        widget = new DbbThreeStateButton(new DbbArrowIcon(DISABLED), new DbbArrowIcon(ASCENDING),new DbbArrowIcon(DESCENDING)); 

        ((DbbThreeStateButton)widget).set(initState);

        // remember the default.
        setDefault(get());

        // set the name of the widget 
        widget.setName(labeltext);

        // Associate the lable with the widget.
        label.setLabelFor(widget);

        // When the button is clicked - set the constraint
        ((DbbThreeStateButton)widget).addActionListener(this);
    }

    /**
     * The label text is taken from the bound chunk.
     */
    public DbbArrowButton(DbbSqlChunk aBinding) {
        this(aBinding.getLabel(),aBinding);
    }

    /**
     * @return the state stored in this widget as a String.
     */
    public String get() {
        return String.valueOf(((DbbThreeStateButton)widget).get());
    }


    /**
     * Set the arrows to the possition specified by constraint. The first
     * character of the constraint should be '1', '2' or '0'; anything else
     * sets the button to DISABLED.
     * <code>
     *  DbbArrowButton db = new DbbArrowButton("sort",chunk,DbbArrowButton.ASCENDING);
     * </code>
     * This class automatically set's the constraint of this widget when it's set.
     * @param aConstraint the method used to restrict the resultset.
     */
    public void set(String aConstraint) {

        // Null or empty input leaves both the button state and the chunk operator unchanged.
        if (aConstraint == null || aConstraint.trim().equals("")) return;

        String str = aConstraint.trim();
        // Only the first character counts, so "2abc" selects DESCENDING.
        char c = str.charAt(0);

        switch(c) {
        case DESCENDING_CHAR:
        case ASCENDING_CHAR:
        case DISABLED_CHAR:
            {
			    // For example, "1" gives Integer 1, which is ASCENDING.
			    Integer valcon = Integer.valueOf(str.substring(0,1));
			    ((DbbThreeStateButton)widget).set(valcon);
                break;
        	}
        // Any other leading character resets the button to DISABLED, and the operator below is
        // still updated.
        default:			
			((DbbThreeStateButton)widget).set(DISABLED);                		
        }

        // At the end set the constraint.
        setSqlOperator();
    }

    /**
     * The widget is deemed to be empty if it's in the DISABLED state.
     * @return true if the button is DISABLED, false if not.
     */
    public boolean isEmpty() {

        int val = ((DbbThreeStateButton)widget).get();

        if(val==DISABLED) {
		   return true;
		 } else { 
		 	return false;
		 }		 
    }


    /**
     * Sets the constraint according to the button state and notifies
     * the widget listeners.
     */
    public void actionPerformed(ActionEvent ev) {

        // The operator is updated before listeners are notified, so they see the new sort
        // direction.
        setSqlOperator();
        fireDbbWidgetAction();
    }


    /**
     * Sets the sql operator of the bound chunk: descending for the
     * DESCENDING state, ascending otherwise.
     */
    protected void setSqlOperator() {

        try {

            DbbSqlOperator op = null;

            int val = ((DbbThreeStateButton)widget).get();

            // DISABLED also maps to ascending here; isEmpty() is what marks an unsorted column.
            switch(val) {
            case DESCENDING: 
                op = new DbbSqlOperator("descending");
                break;
        	 default:       
                op = new DbbSqlOperator("ascending");
            }

            sqlChunk_.setOperator(op);

        } catch (Exception e) {
            // A failure is only logged; the button keeps its new state even if the chunk operator
            // was not changed.
            stdlog_.warn("",e);
        }
    }
}
