package org.renvivel.ohs.phrs.tablebrowser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Types;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Category;
import org.renvivel.ohs.gui.models.FloatModel;
import org.renvivel.ohs.gui.models.IntModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;

/**
 * Manages a panel containing the columns' labels and data items for a table.
 * The usual layout is as follows:
 * <pre>
 *                       Table Name
 *              Column1  [ *** data *** ]
 *              Column2  [ *** data *** ]
 *              Column3  [ *** data *** ]
 *              ...
 *              ColumnN  [ *** data *** ]
 * </pre>
 * A ColumnDescriptor array, passed to the constructor, provides the labels
 * for the individual columns.
**/

public class TableView extends JPanel {
    private static final String rcsid =
	"$Id: TableView.java,v 1.1 2002/01/07 16:47:48 author1 Exp $" ;

    private static Category stdlog_ = Category.getInstance (TableView.class);

    /**
     * Maximum column size (in characters); any columns bigger
     * than this get truncated.
    **/

    private static final int MAX_FIELD_WIDTH = 50;

    /**
          The maximum size of text fields used
     **/

    private static final int MAX_TEXT_SIZE = 512;

    /**
          Horizontal gap between neighboring columns.
     **/

    private static final int HGAP = 5;

    /** Vertical gap between neighboring rows. **/
    private static final int VGAP = 5;

    /** Columns displayed by this view. **/
    private ColumnDescriptor[] columns_;

    /** Text fields displaying data **/
    private JTextField[] fields_;
    
    /**
     * Creates a panel containing a Table heading, followed by a list of columns
     * naming each column in the table. After constructing this panel, users
     * of this class may use the displayData() method to display a row
     * of data items.
     * @param columns The columns to be displayed by this view.
    **/
    
    public TableView (ColumnDescriptor[] columns) {
	// One GridBagConstraints object is reused for every component, so each field it sets must be
	// set again before each setConstraints call, or the last value carries over.
	GridBagLayout layout = new GridBagLayout ();
	GridBagConstraints cns = new GridBagConstraints ();
	cns.anchor = GridBagConstraints.NORTHWEST;
	cns.ipadx = HGAP;
	cns.insets = new Insets (0, 5, 0, 5);
	setLayout (layout);

	// fields_ is indexed like columns, which is what lets displayData pair data[i] with
	// fields_[i].
	fields_ = new JTextField [columns.length];
	for (int i=0; i < columns.length; i++) {
	    ColumnDescriptor column = columns[i];
	    int size = column.getColumnSize ();
	    // Caps the visible width only; a column of size 80 gets a 50-character field, while its
	    // document still takes the full column size.
	    int width = (size > MAX_FIELD_WIDTH) ? MAX_FIELD_WIDTH : size;
	    stdlog_.debug (column.getName() + ": " + width);

	    // column name

	    JLabel lab = new JLabel (column.getName());
	    lab.setHorizontalAlignment (SwingConstants.RIGHT);
	    cns.fill = GridBagConstraints.BOTH;
	    cns.gridx = 0;
	    // Data rows start at row 1 because row 0 is kept for the table name label added after the
	    // loop.
	    cns.gridy = i + 1;
	    layout.setConstraints (lab, cns);
	    add (lab);

	    // field

	    JTextField tf = new JTextField (width);
	    tf.setDocument (getModel(column));
	    tf.setEnabled (getEnabled(column));
	    // NONE keeps each text field at its preferred width instead of stretching it to fill the
	    // cell.
	    cns.fill = GridBagConstraints.NONE;
	    cns.gridx = 1;
	    cns.gridy = i + 1;
	    layout.setConstraints (tf, cns);
	    add (tf);
	    
	    fields_[i] = tf;
	}

	// table name
	
	JLabel lab = new JLabel (columns[0].getFullTableName());
	lab.setHorizontalAlignment (SwingConstants.CENTER);
	cns.fill = GridBagConstraints.BOTH;
	cns.gridx = 0;
	cns.gridy = 0;
	// Set last so the loop above never sees REMAINDER; the title spans both the label and field
	// columns.
	cns.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints (lab, cns);
	add (lab);

	columns_ = columns;
    }
    
    /**
     * Returns the PlainDocument we want to use to model the data type of the 
     * specified column.
    **/
    
    private PlainDocument getModel (ColumnDescriptor column) {
	// Each call returns a new document, so no two fields share a model.
	PlainDocument model = null;
	switch (column.getDataType()) {
        case Types.CHAR:
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.BIT:
            model = new LimitedCharsModel (column.getColumnSize());
	    break;
        case Types.BIGINT:
            model = new IntModel ();
            break;
        case Types.INTEGER:
            model = new IntModel ();
            break;
        case Types.SMALLINT:
            model = new IntModel ();
            break;
        case Types.TINYINT:
            model = new IntModel ();
            break;
        case Types.REAL:
            model = new FloatModel ();
            break;
        case Types.FLOAT:
            model = new FloatModel ();
            break;
        case Types.DOUBLE:
            model = new FloatModel ();
            break;
        case Types.DECIMAL:
            model = new FloatModel ();
            break;
        case Types.NUMERIC:
            model = new FloatModel ();
	    break;
        case Types.DATE:
            // Date and time columns are given a character model so separators are kept.
            model = new LimitedCharsModel (column.getColumnSize());  //@XXX@ not handling dates yet!
            break;
        case Types.TIME:
            model = new LimitedCharsModel (column.getColumnSize());
            break;
        case Types.TIMESTAMP:
            model = new LimitedCharsModel (column.getColumnSize());
            break;
        case Types.NULL:
        case Types.OTHER:
            // A size of zero is passed for NULL and OTHER types.
            model = new LimitedCharsModel (0);
	    break;
        default:
            model = new LimitedCharsModel (column.getColumnSize());
	    break;
	}
	return model;
    }

    /**
     * Returns the "enabled" status to be used with the data fields for
     * the specified column. The data fields we want to use are enabled
     * if they can be used for user input.
    **/
    
    private boolean getEnabled (ColumnDescriptor column) {
	// Binary, BIT, LONGVARCHAR and any unlisted type fall through to false, so those fields show
	// data but take no input.
	boolean b = false;
	switch (column.getDataType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.NUMERIC:
	case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
	    b = true;
	    break;
        default:
	    b = false;
	}
	return b;
    }
    
    /**
     * Displays a set of data items in this view. Data items are expected to
     * be in the same order as the columns set through the constructor.
     * @param data A string array containing the data items to be displayed
     *        by this view.
     * @throws IllegalArgumentException if the data array's length does not
     *         match that of the columns passed to the constructor.
     * @see #TableView
    **/

    public void displayData (String[] data) throws IllegalArgumentException {
	// Rejects null and any length mismatch before touching a field, so no field is changed on bad
	// input.
	if (data == null || data.length != fields_.length) {
	    String msg = "Expected " + fields_.length + "data items; got ";
	    if (data == null)
		msg += 0;
	    else
		msg += data.length;
	    throw new IllegalArgumentException (msg);
	}
	// A null item clears that field's text.
	for (int i=0; i < data.length; i++) {
	    String item = (data[i] == null) ? "" : data[i];
	    JTextField tf = fields_[i];
	    boolean savedEnableStatus = tf.isEnabled();
	    if (item != null) {

		// truncate long fields
		
		if (item.length() > MAX_FIELD_WIDTH)
		    item = item.substring(0, MAX_FIELD_WIDTH - 4) + "...";

		// replace new line characters with arrows

		char[] chars = new char [item.length()];
		item.getChars (0, item.length(), chars, 0);
		for (int j=0; j < chars.length; j++)
		    if (chars [j] == '\n') chars [j] = '\u2794';
		item = new String (chars);
		    
		// The field is briefly enabled around setText and then set back to its saved state.
		if (!savedEnableStatus)
		    tf.setEnabled (true);
		tf.setText (item);
		if (!savedEnableStatus)
		    tf.setEnabled (false);
	    }
	}
    }
}
