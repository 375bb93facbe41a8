package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;
import org.renvivel.ohs.phase2.apps.ipacman.IPACMAN;
import org.renvivel.ohs.phase2.apps.ipacman.IPacManException;

/**
 *
 * InsertEditIP
 * <br>
 * Base class of the add and edit actions (e.g. EditIPAction)
 * , which constructs a dialog box with a variety of information about 
 * the IP being added or edited.
 * <br>A JList is used for the Associated Periods component
 * <br>
 */
public abstract class InsertEditIP extends ActionSuperclass {

    /** log4j logger */
    protected static Logger stdlog_ = Logger.getLogger(InsertEditIP.class);

    /** visible table 'view' chosen by the user, located in the DbWin object*/
    protected DbbView view_;
    
    /**The main application window to which this dialog Belongs*/
    protected DbWin dbWin_;

    

    private String dlgType_;
    /** The JDialog object constructed by calls to createComponents() */
    protected JDialog dlg_;
    
    
    
    /**
     * Subclasses must set this before calling createComponents, since createButtonPanel reads it
     * only once when the button is built.
     */
    protected String okButtonText_;
    
    /** first available period is the greater of 60 or the first valid MIPS period */
    protected int firstPeriod_;
    
    /**
    * last available period: the current period + 10
    */
    protected int lastPeriod_;

    protected JTextField instrument_;
    protected JTextField iPVersion_;
    protected JTextField date_;
    protected JTextField addedBy_;
    protected JTextField userComments_;
    protected JList periodWidget_;
    protected JButton okButton_;
    protected JButton cancelButton_;

    /**
     * These are the two fixed rows, "None" and "60", that come before the generated range in the
     * period list.
     */
    private final int numSpecialPeriods = 2;

        


    public InsertEditIP(DbWin dbWin, DbbView view, String dlgType) {
	
	super(view, dlgType);
	stdlog_.debug("InsertEditIP ctor: "+dlgType);
	dbWin_ = dbWin;
	
	view_ = view;
	dlgType_ = dlgType;
	
	//set the range for the associated period selection
	//from the first valid MIPS period (at least 60) to now + 10 more
	int firstPeriod = 60 < IPACMAN.firstMipsPeriod ? 
		IPACMAN.firstMipsPeriod : 60;
	
	firstPeriod_ = firstPeriod;
	lastPeriod_ = Period.getPeriod() + 10;
        
	
    }
    
    
    /**
     * createComponents
     * <br>subclasses should be instantiated by calling this method at the end of the constructor
     * <br>Children of the InsertEditIP class need only call createComponents()
     * to pop up a dialog. These methods do the basic configuration:
     * <br>All the contents are added to a JDialog component so that the subclass can use setVisible()
     */
    public void createComponents() {

	JPanel top = new JPanel();
	top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
	
	// The base class returns null, so the file chooser panel is added only by subclasses that
	// override it.
	JPanel fc = createFileChooserPanel();
	if (fc != null) {
	    top.add(fc);
	}
	top.add( createIPPanel() );		//create 'IP Details' Panel
	top.add( createInfoPanel() );	//create 'Info' Panel
		

	//Builds the main dialog box
	JPanel dlgPanel = new JPanel();	//Main Panel
	dlgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	dlgPanel.setLayout(new BorderLayout());
	dlgPanel.add(top, BorderLayout.NORTH);

	//Associated Periods  
	dlgPanel.add(createPeriodPanel(), BorderLayout.CENTER);
	dlgPanel.add(createButtonPanel(), BorderLayout.SOUTH);
	
	// The dialog is non-modal, so actionPerformedImpl returns while the dialog is still open and
	// the OK handler does the rest of the work.
	dlg_ = new JDialog(dbWin_, false);
	    
	dlg_.getContentPane().add(dlgPanel);

	//<Escape> cancels the dialog
	dlgPanel.registerKeyboardAction(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		// doClick(200) shows the Cancel button as pressed for 200 ms before it fires, so Escape
		// gives the same visual feedback as a mouse click.
		cancelButton_.doClick(200);
	    }
	}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
	    JComponent.WHEN_IN_FOCUSED_WINDOW);
	    
	
	  
	Dimension dlgSize = dlg_.getPreferredSize();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	dlg_.setSize(dlgSize);
	// Dividing by 3 puts the dialog above and left of the screen centre, not exactly centred.
	dlg_.setLocation((screenSize.width - dlgSize.width)/3,(screenSize.height - dlgSize.height)/3);
	dlg_.setTitle(dlgType_ + " Instrument Package");
	dlg_.getRootPane().setDefaultButton(okButton_);	//the default button responds when <Return> is pressed
    }

    protected JPanel createFileChooserPanel() {
    	return null;
    }
    
    /**
     * InsertEditIP.createIPPanel
     * <br>builds the "IP Details" sub panel for the main dialog
     * @return Panel which can be added to the dlgPanel
     */
    protected JPanel createIPPanel() {

	
	//Instrument Info - left hand labels:
	JLabel instrL = new JLabel(" Instrument ");
	instrument_ = new JTextField();
	instrument_.setEditable(false);
	instrument_.setFocusable(false);
	instrument_.setBackground(Color.lightGray);
	JLabel iPVersionL = new JLabel(" IP Version ");
	iPVersion_ = new JTextField();
	iPVersion_.setEditable(false);
	iPVersion_.setFocusable(false);
	iPVersion_.setBackground(Color.lightGray);
	JLabel dateL = new JLabel(" Date");
	date_ = new JTextField();
	date_.setEditable(false);
	date_.setFocusable(false);
	date_.setBackground(Color.lightGray);
	// Blank text gives the read-only date field a preferred width before any date is set, since
	// the dialog is sized from preferred sizes.
	date_.setText("                         ");
	    
	JPanel iPDetailPanel = new JPanel();
	iPDetailPanel.setLayout(new GridLayout(0, 2, 0, 5));
	iPDetailPanel.setBorder(BorderFactory.createTitledBorder(
	    new EtchedBorder(), 
	    "IP Details"));
	    
	iPDetailPanel.add(instrL);
	iPDetailPanel.add(instrument_);
	iPDetailPanel.add(iPVersionL);
	iPDetailPanel.add(iPVersion_);
	iPDetailPanel.add(dateL);
	iPDetailPanel.add(date_);

	return iPDetailPanel;

    }
    

    /**
     * InsertEditIP.createInfoPanel
     * <br>builds the "Info" panel for the main dialog
     * <br>Added By: ___________________
     * <br>Comments: __________________
     * @return Panel which can be added to the main dialog
     */
    protected JPanel createInfoPanel() {

	//User Info - left hand labels
	JLabel addedByL = new JLabel(" Added by ");
	JLabel uCommentsL = new JLabel(" Comments ");
	addedBy_ = new JTextField();
	userComments_ = new JTextField();

	JPanel infoPanel = new JPanel();
	infoPanel.setLayout(new GridLayout(0, 2, 0, 5));
	infoPanel.setBorder(BorderFactory.createTitledBorder(
	    new EtchedBorder(),
	    "Info"));
	infoPanel.add(addedByL);
	infoPanel.add(addedBy_);
	infoPanel.add(uCommentsL);
	infoPanel.add(userComments_);

	return infoPanel;
    }


    /**
     *
     * Selection Pane lets user add periods:
     * @return Panel containing a JList widget
     */
    protected JPanel createPeriodPanel() {

	//Associated Period  
	//" Period   |____________________________"
	//"          |____________________________"
	//"          |____________________________"

	String allPeriods[] = new String[lastPeriod_ - firstPeriod_ + 1 + numSpecialPeriods];

	allPeriods[0] = "None";     
	// "60" is listed as a fixed row even when firstPeriod_ is 60, so in that case it also appears
	// again in the generated range.
	allPeriods[1] = "60";     

	int ix = 2;
	for (int period=firstPeriod_; period <= lastPeriod_; period++) {
	    allPeriods[ix++] = ""+period;
	}
	periodWidget_ = new JList(allPeriods);

	JScrollPane periodScroller = new JScrollPane(periodWidget_);
	JPanel periodPanel = new JPanel();
	periodPanel.setLayout(new BorderLayout());
	periodPanel.setBorder(BorderFactory.createTitledBorder(
	    new EtchedBorder(),
	    "Associated Period"));
	periodPanel.add(new JLabel(" Period   "), BorderLayout.WEST);
	periodPanel.add(periodScroller, BorderLayout.CENTER);
	   
	return periodPanel;
    }
  
    /**
     * createButtonPanel
     * <br> the OK and Cancel buttons are displayed
     * <br>The OK button (click) causes the okButtonClick() method to be called,
     * which is specific to the Add or Edit dialogs and causes the main IpManager frame
     * to be refreshed with a call to <code> dbWin_.resetDbbView() </code>
     * <br>The Cancel button (click) causes the main dialog window to be closed with
     * a call to <code> closeInsertEditIPDialog() </code>
     * @return panel containing the OK and Cancel buttons
     */
    protected JPanel createButtonPanel() {
	    
	okButton_ = new JButton();
	okButton_.setText(okButtonText_);
	okButton_.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent ae) {
		dlg_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		okButtonClick();	//subclass methods, AddIPAction or EditIPAction
		dlg_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	    }
	});	
		

	cancelButton_ = new JButton();
	cancelButton_.setText("Cancel");
	cancelButton_.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
		closeInsertEditIPDialog();
	    }
	});

	JPanel buttonPanel = new JPanel();
	buttonPanel.add(okButton_);
	buttonPanel.add(cancelButton_);

	return buttonPanel;
    }
	
  
    /**
     * okButtonClick
     * <br>called when the main dialog OK button is pressed
     * <br>Defined in both cases in subclass
     */
    protected abstract void okButtonClick();



    //-----------------------------------------------------------------
    /**
     *  Gets the Period integer or integers from the hit list
     */
    protected int[] getSelectedPeriods() throws IPacManException {

	// Values come back in list order, so "None", if chosen, is always the first element.
	Object selected[] = periodWidget_.getSelectedValues();
	stdlog_.debug("#new = "+selected.length);
	
	
	int[] newPeriods = new int[selected.length];
	
	
	String selectionError = "Please select either 'None' or\none or more Associated Periods";
	if (selected.length ==0 ) {
	    errorMsg("Selection Error", selectionError);
	    throw new IPacManException("No periods selected");
	}
	
	
	for (int ix=0; ix < selected.length; ix++) {
		
	    String period = (String)selected[ix];
	    
	    // "None" mixed with other periods is rejected; "None" alone yields an empty array, which
	    // means no associated periods.
	    if (period.equals("None")) {
		//The user MUST select 'None' if no other valid selections are made
		if (selected.length == 1) {
		    return (new int[0]);   
		}
		errorMsg("Selection Error", selectionError);
		throw new IPacManException("Illegal Selection");
	    } 

	    stdlog_.debug(" add: "+period);
	    // Every row other than "None" holds a decimal integer, so the parse here cannot fail.
	    newPeriods[ix] = Integer.parseInt(period); 
		
	}
	return newPeriods;
	
    }
    

    /** Selects the JList entries that correspond to the Integer periods
     *  in the specified Vector; an empty Vector selects "None".
     *
     * The JList rows look like this:
     * <br>None
     * <br>60
     * <br>61
     * <br>62
     * <br>63
     * and so on.{...
     * <br>
     * <br>Use of static offsets is not great: "None" is the zeroth
     * row in the JList and 60 is the 1 row, followed by the periods
     * from firstPeriod_ to lastPeriod_.
     *
     */
    protected void setSelectedPeriods(Vector periods) {

	int size = periods.size();
	if (size == 0) {
	    periodWidget_.setSelectedIndex(0);
	    return;
	}
	
	//selectedIndices is the array of JList row selection indices
	//period firstPeriod_ is at row numSpecialPeriods (2)
	int[] selectedIndices = new int[size];
	
	for (int ix=0; ix<size; ix++) {
		
	    int period = ((Integer)periods.elementAt(ix)).intValue();
		
	    // Period 60 always maps to the fixed row 1, even when it also lies in the generated range.
	    if ( period == 60 ) {
		selectedIndices[ix] = 1;
	    
	    } else if (firstPeriod_ <= period && period <= lastPeriod_) {
		// For example, with firstPeriod_ 60, period 75 maps to row 75 - 60 + 2 = 17.
		selectedIndices[ix] = period - firstPeriod_ + numSpecialPeriods;			
		    
	    } else {
		//can't make this selection
		stdlog_.error("can't select period "+period);
	    }
	    
	}
	periodWidget_.setSelectedIndices(selectedIndices);
    }



    protected void closeInsertEditIPDialog() {
	dlg_.setVisible(false);
    }

    protected void errorMsg(String title, String msg) {
	// The cursor is reset here because the OK handler set a wait cursor that stays until
	// okButtonClick returns.
	dlg_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	JOptionPane.showMessageDialog(dlg_, msg, title, JOptionPane.ERROR_MESSAGE);
	stdlog_.error(msg);
	
    }
    


}
