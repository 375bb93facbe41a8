package org.renvivel.ohs.gui.widgets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import org.apache.log4j.Category;

/**
 * Modal dialog titled "Export" that shows one list backed by a caller-supplied model, with Save
 * and Cancel buttons. Apart from setting getValue, the buttons do nothing until listeners are
 * attached with setOkAction and setCancelAction.
 */
public class SingleListBox extends JDialog {

    private final static String rcsid = "$Id: SingleListBox.java,v 1.1 2003/09/19 08:17:26 asmith Exp $";


    private static Category stdlog_ = Category.getInstance(SingleListBox.class);


    // return Value
    private int returnValue_ ;


    // Labels
    private JLabel	        label1_;
    private JLabel	        label2_;


    // Lists
    private JList		main_;
    private JList		sub_;


    // Default Lists Model
    private DefaultListModel    mainModel_;


    // Buttons to select Ok or Cancel
    private JButton	        ok_;
    private JButton	        cancel_;


    // Layout stuff
    private GridBagConstraints  c_;
    private JPanel	        panel_;


    /**
     * Returns the same model given to the constructor, so elements added through it appear in the
     * list.
     */
    public DefaultListModel getMainModel() {

	return mainModel_;
    }

    /**
     * Starts at -1, set in initFields; Save and Cancel set it to JOptionPane.OK_OPTION and
     * JOptionPane.CANCEL_OPTION.
     */
    public int getValue()
    {
	return returnValue_;
    }


    /**
     * setMainModel - Add Elements to the main list ...
     * @param vec - new elements to add
     */
    public void setMainModel(Vector vec) {

	for (int i=0; i<vec.size(); i++) {
	    mainModel_.addElement( vec.elementAt(i) );
	}
    }

    public void setMainModel(Object[] array) {

	for (int i=0; i<array.length; i++) {
	    mainModel_.addElement( array[i] );
	}
    }



    /**
     * Returns null when nothing is selected. Throws ClassCastException if the selected element is
     * not a String.
     */
    public String getSelMainValue() {

	return (String)main_.getSelectedValue();

    }

    /**
     * Returns an empty array when nothing is selected. Every selected element must be a String or
     * the cast throws.
     */
    public String[] getSelMainValues() {

	Object[] objValues = main_.getSelectedValues();
	String[] tempString = new String[ objValues.length ];

	for (int i=0; i<objValues.length; i++) {
	    tempString[i] = (String)objValues[i];
	}

	return tempString;

    }

    public void setCellRenderers(ListCellRenderer renderer) {
	main_.setCellRenderer(renderer);
	sub_.setCellRenderer(renderer);
    }

    /**
     * Sets the principal String
     * @param message
     */
    public void setMainTitle(String message) {
	label1_.setText(message);
    }

    /**
     * Sets the complementary String
     * @param message
     */
    public void setSubTitle(String message) {
	label2_.setText(message);
    }


    /**
     * Initialize Swing graphics components 
     */
    private void init() {

	// main list
	main_.setModel(mainModel_);
	// Cell width and height are sized from this prototype string instead of measuring every
	// element, so long entries are cut off rather than widening the list.
	main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

	// resulting panel
	panel_.setLayout( new GridBagLayout() );
	// Grid: the label sits at column 0 row 0, the scroll pane at column 0 spanning rows 1-4, and
	// the buttons at row 5 in columns 1 and 2.
	c_.gridx = 0;
	c_.gridy = 0;
	c_.gridwidth = 1;
	c_.gridheight = 1;
	label1_.setText("Main list");

	JScrollPane scrollPane1 = new JScrollPane(main_,
						  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

	label1_.setHorizontalAlignment(label1_.LEFT);
	scrollPane1.setPreferredSize(new Dimension(450, 110));

	panel_.add(label1_, c_);

	c_.gridheight = 4;
	c_.gridy = 1;
	panel_.add(scrollPane1, c_);

	// Leaves fill at BOTH for later additions, so the buttons added by initOKCancel stretch to
	// fill their cells.
	c_.gridx = 1;
	c_.gridy = 1;
	c_.gridheight = 1;
	c_.fill = c_.BOTH;

    }

    /**
     * setOkAction - sets the ActionListener for the OK button
     * @param a - the ActionListener
     */
    public void setOkAction(ActionListener a) {
	// Listeners accumulate; calling this twice runs both. Nothing in this class closes the dialog
	// on click.
	ok_.addActionListener(a);
    }

   
    /**
     * setCancelAction - sets the ActionListener for the Cancel button
     * @param a - the ActionListener
     */
    public void setCancelAction(ActionListener a) {
	cancel_.addActionListener(a);
    }


    /**
     * setOkLabel - sets the label of the OK button
     * @param String
     */
    public void setOkLabel(String a) {
	ok_.setText( a );
    }

   
    /**
     * setCancelLabel - sets the label of the Cancel button
     * @param String
     */
    public void setCancelLabel(String a) {
	cancel_.setText( a );
    }


    /**
     * initOKCancel - Initialize the OK Cancel buttons
     */
    private void initOKCancel() {

	c_.gridheight = 1;
	c_.gridy = 5;
	c_.gridx = 1;
	
	addOKButton();
	// addOKButton has already moved to column 2; this line keeps it explicit.
	c_.gridx = 2;
	addCancelButton();

    }


    /**
     * Places the button wherever c_ currently points and resets its text to "Save". The
     * constructor calls this, so setOkLabel only sticks if called after construction.
     */
    public void addOKButton() {

	ok_.setText("Save");
	panel_.add(ok_, c_);
	c_.gridx = 2;

    }

    public void addCancelButton() {

	cancel_.setText("Cancel");
	panel_.add(cancel_, c_);

    }


    /**
     * Must run before any component is touched; the constructor calls it first.
     */
    private final void initFields()
    {
	returnValue_ = -1;
	label1_ = new JLabel();
	main_ = new JList();
	label2_ = new JLabel();
	sub_ = new JList();
        ok_ = new JButton();
	cancel_ = new JButton();
	c_ = new GridBagConstraints();
	panel_ = new JPanel();
    }

    /**
     * The model is stored, not copied. Order matters: init lays out the list, setContentPane
     * installs the panel, initOKCancel adds row 5, and pack runs last so the size includes the
     * buttons.
     */
    public SingleListBox(JFrame frame, DefaultListModel model)
    {
	super(frame,
	      "Export",
	      true);
	initFields();
	mainModel_ = model;
	main_.setModel(mainModel_);
	main_.setValueIsAdjusting(false);
	init();
	ok_.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    returnValue_ = JOptionPane.OK_OPTION;
		}
	    });
	cancel_.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    returnValue_ = JOptionPane.CANCEL_OPTION;
		}
	    });
	setContentPane(panel_);
	initOKCancel();
	pack();
    }

}
