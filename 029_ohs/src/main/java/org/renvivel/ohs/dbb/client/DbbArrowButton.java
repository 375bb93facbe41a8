package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;

/**
 * A widget for sort buttons
 * Extends the class <code>DbbWidget</code>.
 *
 * Uses a <code>DbbArrowIcon</code> which can be <code>NULL</code> (2 clicks),
 * "ascending" or "descending"
 *
 */
public class DbbArrowButton extends DbbWidget
    implements ActionListener {

    /**
     * A String containing the version identification of this class defined as
     * an RCS revision number, followed by its date and time,
     * and the login name of the user who committed it.
     */
    private static final String rcsid =
        "$Id: DbbArrowButton.java,v 1.10 2003/07/03 08:49:48 jdoe Exp $";

    /**
     * A class for logging and debugging
     */
    private static Category stdlog_ =
        Category.getInstance(DbbArrowButton.class);
	
	/**
	 * Create an arrow button
     * default state is 0 (null)
     * @see org.renvivel.ohs.dbb.gui.DbbArrowIcon
	 * @param label Label next to the box
	 * @param sqlChunk The chunk associated to this widget
	 */
	public DbbArrowButton(final String label,
                          final DbbSqlChunk sqlChunk) {
        this(label, sqlChunk, 0);
	}

	/**
	 * Create an arrow button, choose Arrow orientation
     * @see org.renvivel.ohs.dbb.gui.DbbArrowIcon
	 * @param label Label next to the box
	 * @param sqlChunk The chunk associated to this widget
     * @param mode One of 0,1,2 (Arrow orientation)
	 */
	public DbbArrowButton(final String label,
                          final DbbSqlChunk sqlChunk,
                          int mode) {
		super(label, sqlChunk);
        // The icons are passed in state order 0, 1, 2, matching the values set() accepts.
        widget_ = new DbbThreeStateButton(new DbbArrowIcon(0),
                                          new DbbArrowIcon(1),
                                          new DbbArrowIcon(2));
        ((DbbThreeStateButton)widget_).set(mode);
		// The default is read back after the mode is applied, so mode 1 gives the default "1".
		setDefault(get());
		label_.setLabelFor(widget_);
        ((DbbThreeStateButton)widget_).addActionListener(this);

	}
	
	/**
	 * Create an arrow button (gets label from the chunk)
	 * @param sqlChunk The associated sql chunk
	 */
	public DbbArrowButton(final DbbSqlChunk sqlChunk) {
		this(sqlChunk.getLabel(),sqlChunk);
	}
	

	
	/**
	 * Gets the value of this widget
	 * @return the value of this widget
	 */
	public String get() {
		return String.valueOf(((DbbThreeStateButton)widget_).get());
	}
	
	/**
	 * Sets the value of this widget
	 * @param value The value
	 */
	public void set(String value) {
		// Null or empty input leaves both the state and the chunk's operator unchanged.
		if (value == null || value.trim().equals("")) return;
		value = value.trim();
		// Only the first character after trimming counts: "2 desc" selects state 2, while "3" or
		// "x" fall back to state 0.
		switch(value.charAt(0)) {
        case '0':
        case '1':
        case '2':
            ((DbbThreeStateButton)widget_).set(Integer.parseInt(value.substring(0, 1)));
            break;
        default:
            ((DbbThreeStateButton)widget_).set(0);
		}
		setSqlOperator();
	}
	
	public boolean isEmpty() {
		// State 0 means no sort order is chosen.
		if((((DbbThreeStateButton)widget_).get() == 0))
            return true;
        else
            return false;
	}
	
	/**
     * Utility function to set one of:
     * 0 null
     * 1 ascending
     * 2 descending
	 * using the associated SQL operator
	 */
	protected void setSqlOperator() {
		DbbSqlOperator operator = null;
        try {
            // State 0 takes the default branch too, so the chunk gets "ascending" even with no
            // order chosen; isEmpty is what tells that state apart.
            switch (((DbbThreeStateButton)widget_).get())
            {
            case 2:
                operator = new DbbSqlOperator("descending");
                break;
            default:
                operator = new DbbSqlOperator("ascending");
            }
            sqlChunk_.setOperator(operator);
        }catch (Exception e) {
            // A failure here is only logged, and the chunk keeps whatever operator it had before.
            stdlog_.warn("", e);
        }
	}
	
    /**
     * The operator is updated before listeners are notified, so they see the new sort direction.
     */
    public void actionPerformed(ActionEvent event) {
        this.setSqlOperator();
        fireDbbWidgetAction();
    }

}
