package org.renvivel.ohs.phrs.paneltool;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.docview.gui.SpinnerIntAdaptor;
import org.renvivel.ohs.gui.models.AssignedTimeModel;
import org.renvivel.ohs.gui.models.GradeModel;
import org.renvivel.ohs.gui.widgets.jspinner.DefaultSpinModel;
import org.renvivel.ohs.phrs.common.DecimalValue;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The class <CODE>PanelObsRunView</CODE> is a graphical panel
 * that presents a <CODE>PanelObsRun</CODE>.
 */

public class PanelObsRunView
    extends JPanel
    implements PropertyChangeListener
{
    /* =============================================================
       private static attributes
       ============================================================= */
    
    /**
     * This holds a <CODE>Category</CODE> for logging
     */
    private static Category stdlog_ = 
	Category.getInstance(PanelObsRunView.class);

    /* =============================================================
       data members
       ============================================================= */
    
    /** 
     * Color to be used for disabled background.
     */
    private Color disableBgColor_;
    /** 
     * Color to be used for enabled background.
     */
    private Color enableBgColor_;
    
    /** 
     * Reference to displayed object
     */
    private PanelObsRun currentPanelObsRun_;
    /**
     * Displayer for the Id
     */
    private DocView fieldRunId_;
    /**
     * Displayer for the grade
     */
    private DocView fieldGrade_;
    /**
     * Displayer for the Rank
     */
    private DocView fieldRank_;
    /**
     * Displayer for the nights allocation
     */
    private DocView fieldNights_;
    /**
     * Displayer for the Sigma
     */
    private DocView fieldSigma_;
    /**
     * Displayer for the Average Grade
     */
    private DocView fieldAvgGrade_;
    /**
     * Displayer for the Average Nigths
     */
    private DocView fieldAvgNights_;
    /**
     * Displayer for the Telescope
     */
    private DocView fieldTelescope_;
    /**
     * Displayer for the Instrument
     */
    private DocView fieldInstrument_;
    /**
     * Displayer for the Requested Time
     */
    private DocView fieldReqTime_;
    /**
     * Displayer for the Month
     */
    private DocView fieldMonth_;
    /**
     * Displayer for the Moon
     */
    private DocView fieldMoon_;
    /**
     * Displayer for the Seeing
     */
    private DocView fieldSeeing_;
    /**
     * Displayer for the Sky Transparency
     */
    private DocView fieldSkyTransparency_;
    /**
     * Displayer for the Title
     */
    private DocView fieldTitle_;
    /**
     * Displayer for the Applicants list
     */
    private DocView fieldApplicants_;
    /**
     * The save button: currently unused
     */
    private JButton saveButton_;
    /**
     * Text field of the grade, made available through
     * getGradeTextField()
     */
    private JTextField gradeTextField_;
    /**
     * Text field of the allocated time, made available through
     * getNightTextField()
     */
    private JTextField nightTextField_;
    /**
     * Text field of the sigma, made available through
     * getSigmaTextField()
     */
    private JTextField sigmaTextField_;
    /**
     * Text field for the rank: currently unused
     */
    private JTextField rankTextField_;
    /**
     * Special field for displaying and setting the rank
     * in the range minRank,maxRank 
     */
    private JSpinnerInt rankSpinnerField_;
    
    /**
     * Special field for displaying and setting the obsMode
     */
    private JComboBox obsModeComboBox_;
    
     /**
     * Special Time Label for setting the obs time unit
     */
    private JLabel timeLabel_;
    
    /**
     * Meant for text field properly adjusted to start (left) 
     * when long text is displayed.
     */
    private java.util.Vector longTextFieldList_ = new java.util.Vector();
    
    /**
     * Array of references to the vote fields built in createVotePanel().
     */
    private JTextField  [] voteFields_;
    
    /**
     * Hashtable to store vote. Key is RunId, Element is a Vector of String.
     * Elements in Vector are the  elements of array voteFields_ returned by getText() .
     */
    private Hashtable voteTable_;
    
    private JButton vote_button;
    private JButton reset_button;

    /* =============================================================
       protected static attributes
       ============================================================= */
    
    /**
     * Formatter used to round the computed grade and sigma.
     */
    protected static final DecimalValue decimalFormat_ = 
	new DecimalValue(1);

    /* ===========================================================
       constructors
       =========================================================== */
    
    /**
     * Builds the viewer for PanelObsRun objects.
     */
    public PanelObsRunView() 
    { 
	/*
	  Get the enabled and disabled colors from the OHSConfig.
	*/
	OHSConfig ohsconfig = OHSConfig.getInstance();
	
	disableBgColor_ = getColor(ohsconfig.getValue("phrs.paneltool.disableBackground"));
	enableBgColor_ =  getColor(ohsconfig.getValue("phrs.paneltool.enableBackground"));

	
	// Two panels holding the run properties.
	
	JPanel top = new JPanel(new GridBagLayout());
	JPanel bottom = new JPanel(new GridBagLayout());
	
	add(top);
	add(bottom);
	
	// Build the editing components
	
	JLabel runIdLabel = new JLabel("Run Id: ");
	JTextField t = new JTextField(20);
	t.setEditable(false);	    
	fieldRunId_ = new DocView(t);
	fieldRunId_.setBackground(disableBgColor_);
	addLabelAndWidget(top,runIdLabel, fieldRunId_);
	
	
	JLabel l = new JLabel("Grade: ");
	JTextField g = new JTextField(); 
	g.setDocument(new GradeModel());
	g.setEditable(true);
	fieldGrade_ = new DocView(g);
	fieldGrade_.setBackground(enableBgColor_);
	addLabelAndWidget(top,l, fieldGrade_);
	gradeTextField_ = g;
	
	
	JLabel rankLabel = new JLabel("Rank: ");
	// This is a placeholder range. The real range is set for each run in setObject.
	rankSpinnerField_ = new JSpinnerInt(1,1,1,1,true);
	rankSpinnerField_.setEnabled(false);
	SpinnerIntAdaptor rankAdaptor = new SpinnerIntAdaptor(rankSpinnerField_);
	fieldRank_ = new DocView(rankAdaptor, rankSpinnerField_);
	rankAdaptor.addDocView(fieldRank_);
	rankSpinnerField_.setBg(disableBgColor_); // if it is disabled this fake the disabled state
	
	addLabelAndWidget(top,rankLabel, fieldRank_);

	l = new JLabel("Sigma: ");
	g = new JTextField(); 
	fieldSigma_ = new DocView(g);
	addLabelAndWidget(top,l, fieldSigma_);

	sigmaTextField_ = g;    

	// Create the lable with the <obsUnit>
	timeLabel_ = new JLabel("Time: ");
	// timeLabel_ must exist before this call, because modeUpdate writes its text.
	modeUpdate("v");

	// Use a AssignedTimeModel
	g = new JTextField(); 
	g.setEditable(true);
	g.setDocument(new AssignedTimeModel());
	fieldNights_ = new DocView(g);
	fieldNights_.setBackground(enableBgColor_);
	addLabelAndWidget(top,timeLabel_, fieldNights_);
	nightTextField_ = g;

	l = new JLabel("Req. Time: ");
	JTextField rt = new JTextField(); 
	rt.setEditable(false);
	fieldReqTime_ = new DocView(rt);
	fieldReqTime_.setBackground(disableBgColor_);
	addLabelAndWidget(top,l, fieldReqTime_);
		
	l = new JLabel("Obs. Mode: ");
	String [] items = {"v","s"};
	obsModeComboBox_ = new JComboBox(items);
	
	// Add ActionListener to be notified when the item changes.
	

	ActionListener obsModeComboAction = 
	    new ActionListener() {
		    public void actionPerformed(ActionEvent ev) {
			String obsUnit = 
			    (String)obsModeComboBox_.getSelectedItem();
			modeUpdate(obsUnit);
		    }
		};
	obsModeComboBox_.addActionListener(obsModeComboAction);
	obsModeComboBox_.setEditable(false);
	obsModeComboBox_.setOpaque(false);
	obsModeComboBox_.setBackground(disableBgColor_);
	
	addLabelAndWidget(top,l, obsModeComboBox_);

	// Plug some white space
	addLabelAndWidget(top,new JLabel(" "),new JPanel());
	addLabelAndWidget(top,new JLabel(" "),new JPanel());


	// Now do the Bottom panel
	l = new JLabel("Avg. Grade: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldAvgGrade_ = new DocView(rt);
	fieldAvgGrade_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldAvgGrade_);

	l = new JLabel("Avg. Time: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldAvgNights_ = new DocView(rt);
	fieldAvgNights_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldAvgNights_);
	
	l = new JLabel("Telescope: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldTelescope_ = new DocView(rt);
	fieldTelescope_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldTelescope_);

	l = new JLabel("Instrument: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldInstrument_ = new DocView(rt);
	fieldInstrument_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldInstrument_);
	
	l = new JLabel("Month: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldMonth_ = new DocView(rt);
	fieldMonth_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldMonth_);

	l = new JLabel("Moon: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldMoon_ = new DocView(rt);
	fieldMoon_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldMoon_);

	l = new JLabel("Seeing: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldSeeing_ = new DocView(rt);
	fieldSeeing_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldSeeing_);

	l = new JLabel("Sky Transparency: ");
	rt = new JTextField(); 
	rt.setEditable(false);   
	fieldSkyTransparency_ = new DocView(rt);
	fieldSkyTransparency_.setBackground(disableBgColor_);
	addLabelAndWidget(bottom,l, fieldSkyTransparency_);

	
	l = new JLabel("Title: ");
	rt = new JTextField(30); 
	rt.setEditable(false);   
	rt.setCaretPosition(0);   
	fieldTitle_ = new DocView(rt);
	fieldTitle_.setBackground(disableBgColor_);
	longTextFieldList_.addElement(rt);
	addLabelAndWidget(bottom,l, fieldTitle_);

        l = new JLabel("PI & CoIs: ");
	rt = new JTextField(30); 
	rt.setEditable(false);   
	rt.setCaretPosition(0);   
	fieldApplicants_ = new DocView(rt);
	fieldApplicants_.setBackground(disableBgColor_);
	longTextFieldList_.addElement(rt);
	addLabelAndWidget(bottom,l, fieldApplicants_);

	// Construct the vote panel.
	createVotePanel();


	setObject((PanelObsRun)null);
    }
    /**
     * Builds the viewer and displays the given run.
     */
    public PanelObsRunView(PanelObsRun phase1) 
    { 
	this();
	setObject(phase1);
    }

    /* ===========================================================
       methods
       =========================================================== */
    /**
     *Add a Label and a JComponent on the two side of the target panel
     */
    private void addLabelAndWidget(JPanel target, JLabel l, JComponent c) {
	// Right allign the label
	l.setHorizontalAlignment(SwingConstants.RIGHT);
	    
	// Get the Target constraints (do not change directly)
	GridBagLayout layout = 
	    (GridBagLayout)target.getLayout();
	// The constraints are read from the panel's layout rather than built here.
	GridBagConstraints gb = 
	    layout.getConstraints(target);
	    
	// Now set the params for the JLabel
	gb.gridx = 0;
	gb.fill = GridBagConstraints.HORIZONTAL;
	// The label gets little extra width and the widget most of it, because of the 0.1 and 5.0
	// weights.
	gb.weightx = 0.1;
	target.add(l,gb);
	
	// Now set the params for the Component
	gb.gridx ++;
	gb.weightx = 5.0;
	target.add(c,gb); 
	gb.gridy++;
    }

    /**
     * Returns a Color object's instance denoted by
     * the receiver string .
     * @param color is the name of the color available as pre defined
     * value of the class java.awt.Color, for example
     * "CYAN", "BLACK"
     * They must be properties of the Color class with the flag
     * (public, static, final).
     * @return the Color.
     */
    protected Color getColor(String color) {
	// Unknown or null names fall back to white.
	Color c=Color.white;
	Class        color_class;
	try {
	    color_class = java.lang.Class.forName("java.awt.Color");
	    if( color_class != null ) {
		// Retrieve all the Color Field
		Field [] fields = 
		    color_class.getFields();
		// Look for the required color            
		for(int i=0; i< fields.length; i++) {
		    // The name is matched exactly against the public static Color fields, so "white" and
		    // "WHITE" both work, but "White" does not.
		    if( (fields[i].getType().getName()).equals("java.awt.Color") &&
			(fields[i].getName()).equals(color) ) {
			c = (Color)fields[i].get(null);
		    }
		}
	    }
	}catch(ClassNotFoundException e) {
	    stdlog_.error("Class Color not found",e);
	}
	catch(IllegalAccessException e) {
	    stdlog_.error(
		(new StringBuffer()).append("field \"").append(color).append("\" not accessible").toString(),
		e);
	}
	return c;
    }

    /**
     * Method called to create the voting panel
     */
    private void createVotePanel() {

	JTextField reference =null;
	// There are 8 vote fields in all. GridLayout takes rows first, so the grid shows 4 rows of 2.
	int numberOfRow= 2, numberOfColumn = 4;
	int size = numberOfRow*numberOfColumn;
	voteFields_= new JTextField[size];
	
	voteTable_ = new Hashtable();

	Vector votVector = new Vector();
	
	
	JPanel votingPanel = new JPanel();
	votingPanel.setLayout(new BoxLayout(votingPanel,BoxLayout.Y_AXIS));
	JPanel votingAreaPanel = new JPanel(new GridLayout(numberOfColumn, numberOfRow));
	
	for(int i = 0; i < numberOfRow; i ++) {
	    for(int j = 0; j < numberOfColumn ; j++) {
		reference = new JTextField(4);
		reference.setDocument(new GradeModel());
		
		votingAreaPanel.add(reference);
		
		// voteFields_ keeps the same order in which the fields are added to the grid.
		votVector.addElement(reference);
	    }
	}
	for(int i = 0; i < size; i++) {
	    voteFields_[i] = (JTextField) votVector.elementAt(i) ;
	}
	 
	// Handle here creation of the complete voting panel.
	vote_button = new JButton("Calculate");

	ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    voteObsRun();
		}};

	vote_button.addActionListener(al);
	vote_button.setMnemonic('C');
	// Ctrl+C runs the calculation, and Ctrl+R below runs the reset, whenever the window has focus,
	// not only when the button does.
	votingPanel.registerKeyboardAction(al,
					   KeyStroke.getKeyStroke(KeyEvent.VK_C,
								  InputEvent.CTRL_MASK),
					   JComponent.WHEN_IN_FOCUSED_WINDOW);

	reset_button = new JButton("Reset");
	al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    resetVote();
		}};
	reset_button.addActionListener(al);
	reset_button.setMnemonic('R');
	votingPanel.registerKeyboardAction(al,
					   KeyStroke.getKeyStroke(KeyEvent.VK_R,
								  InputEvent.CTRL_MASK),
					   JComponent.WHEN_IN_FOCUSED_WINDOW);

	 // Handle here creation of the complete voting panel.
	votingPanel.add(new JLabel("Voting Area"));	
	votingPanel.add(votingAreaPanel);	
	votingPanel.add(Box.createGlue());	
	votingPanel.add(vote_button);	
	votingPanel.add(reset_button);	

	add(Box.createGlue());
	add(votingPanel);

    }

    public JTextField getGradeTextField() 
    { 
	return gradeTextField_; 
    }

    public JTextField getNightTextField() 
    { 
	return nightTextField_; 
    }
    
    public JTextField getSigmaTextField() 
    { 
	return sigmaTextField_; 
    }
	
     /**
     * <p>
     * This method updates the time label and converts the allocated
     * time of the current run depending of what is selected
     * in the obsModeComboBox_.
     * <P> 
     */ 
    public void modeUpdate(String mode) {
	// Convert the allocated time between the two observing modes.
		
	int quarterToSemesterFactor = 10; // Default
	String phrsTime = "(nights)";
	
	// Without a run, only the label is updated. This is why the constructor can call it before any
	// run exists.
	if(currentPanelObsRun_ != null) { // I need the field
	    // Set the conversion factor
	    if(currentPanelObsRun_.getPeriod() % 2 == 0) {
		quarterToSemesterFactor = 8;
	    } else {
		quarterToSemesterFactor = 10;
	    }

	    // This code convert the nights
	    String ClassObsMode = currentPanelObsRun_.getObsMode();
	    
	    if(mode != null) {
		if(ClassObsMode != null && !ClassObsMode.equals(mode)) {
		    float nigths = currentPanelObsRun_.getNights();
		    if(mode.equals("v")) {
			nigths = nigths / (float) quarterToSemesterFactor;
		    } else if (mode.equals("s")) {
			nigths = nigths * (float) quarterToSemesterFactor;
		    }
		    currentPanelObsRun_.setNights(nigths);
		}
	    } 
		
	    // "s" shows hours. A telescope property equal to "SEST" also shows hours, whatever the
	    // mode.
	    if(mode != null && mode.equals("s")) {
		phrsTime = " (hours)";
	    }
	    
	    // Set the time to hours in case of
	    // singe dish telescope
	    String tele = currentPanelObsRun_.getTelescope();
	    if(tele != null && tele.equals("SEST")) {
		phrsTime = " (hours)";
	    }
	    // The mode must be stored after the conversion above. Otherwise the next call would see
	    // matching modes and skip the conversion.
	    currentPanelObsRun_.setObsMode(mode);
	}
	timeLabel_.setText(new StringBuffer().append("Time ").append(phrsTime).toString());
    }

    /**
     * Method called to calculate the grade and the dispersion on the voting.
     * The values come from the vote fields and the result is stored
     * in the current run.
     */
    public void voteObsRun() {
	
	int limit = voteFields_.length;
	int success_count = 0;
	Double numericValue;
	// The result is the plain mean of the filled vote fields and their sample standard deviation
	// (divisor n-1). For example, votes 2.0 and 3.0 give a mean of 2.5, srq = 0.25 + 0.25 = 0.5
	// and a sigma of sqrt(0.5 / 1), about 0.707, before rounding.
	double grade = 0., srq = 0., emptysqr= 0., valuem= 0.,sav = 0.;
	float calculatedGrade =0.0F;
	
	Vector vec = new Vector();
	int count = 0;
	// Empty fields are skipped, so only the filled ones count toward the mean and the sigma. A
	// non-numeric text makes new Double throw NumberFormatException.
	for(int i =0; i<limit; i++) {
	    vec.addElement(voteFields_[i].getText());
	    String value = voteFields_[i].getText();
	    if( value != null && !value.equals("") ) {
		count = 1; // Field filled
		numericValue = new Double(value);
		double dval = numericValue.doubleValue();
		stdlog_.debug(
			         (new StringBuffer()).append("Vote [")
			         .append(i)
			         .append("] = ")
			         .append(numericValue).toString());
		grade += dval;
		success_count++;
	    }
	}

	// When no vote field is filled, the method returns without touching the grade or the sigma of
	// the current run.
	if(count == 0) { // No field filled.
	    return;
	}

	if(success_count == 0) success_count=1;
	
	// Calculate the grade

	sav = (grade / (double) success_count);

	// This is a second pass because the deviations need the mean, and the mean is only known after
	// the first loop.
	for(int i =0; i<limit; i++) {
	    String value = voteFields_[i].getText();
	    if( value != null && !value.equals("") ) {
		valuem = ((new Double(value)).doubleValue() - sav);
		srq = srq + (valuem * valuem);
	    }
	}
	// With a single vote the n-1 divisor would be zero, so the sigma is set to 0.0 instead.
	if ( success_count > 1) {
	    emptysqr= Math.sqrt(srq / (double) (success_count - 1));
	} else {
	    emptysqr= 0.0;
	}

	// Store the grade and the sigma in the current run
	
	calculatedGrade = decimalFormat_.round(sav);
	float esigma = decimalFormat_.round(emptysqr);
	
	// A run must already be set, because currentPanelObsRun_ is used here without a null check.
	currentPanelObsRun_.setGrade(calculatedGrade);
	currentPanelObsRun_.setSigma(esigma);
			
	stdlog_.debug("Grade = "+sav+" Sigma = "+emptysqr);
	stdlog_.debug("Grade = "+calculatedGrade+" Sigma = "+esigma);
    }

    /**
     * Method for reseting the voting panel
     */
    public void resetVote() {
	int limit = voteFields_.length;

	for(int i =0; i<limit; i++) {
	    voteFields_[i].setText("");
	}
    }

    public void enableVote(boolean yesno) {
	
	vote_button.setEnabled(yesno);
	reset_button.setEnabled(yesno);

	int limit = voteFields_.length;
	Color bgColor = enableBgColor_;

	// Disabled vote fields and buttons also switch to the disabled background color.
	if(!yesno) {
	    bgColor = disableBgColor_;
	}

	for(int i =0; i<limit; i++) {
	    voteFields_[i].setEnabled(yesno);
	    voteFields_[i].setBackground(bgColor);
	}
    }
    
    /**
     * Method to force the commit of the ObsMode selection by the user
     */ 
    public void forceSetObsMode() {

	// This commits the combo selection without calling modeUpdate, so no nights conversion happens
	// here. A run must be set.
	String observationModality = (String)obsModeComboBox_.getSelectedItem();

	currentPanelObsRun_.setObsMode(observationModality);
	
	for(int i =0; i < longTextFieldList_.size(); i ++) {
	    ((JTextField)longTextFieldList_.elementAt(i)).setCaretPosition(0);
	}
    }
    public BusinessObject getObject() {
	return currentPanelObsRun_;
    }
    public void setObject(BusinessObject value) {
	setObject((PanelObsRun)value);
    }
    public void setEnabled(boolean value) {
	super.setEnabled(value);

	// Only grade, nights, sigma and obs mode follow the enabled state. The other fields stay
	// read-only.
	fieldGrade_.setEnabled(value);
	fieldNights_.setEnabled(value);
	fieldSigma_.setEnabled(value);
	obsModeComboBox_.setEnabled(value);

	Color bg = enableBgColor_;
	if(!value) bg = disableBgColor_;
	fieldGrade_.setBackground(bg);
	fieldNights_.setBackground(bg);
	fieldSigma_.setBackground(bg);
	obsModeComboBox_.setBackground(bg);
    }

    public void propertyChange(PropertyChangeEvent ev) {
	// This only logs notifications that arrive while no run is displayed.
	if(currentPanelObsRun_ == null) 
	    {
		stdlog_.debug((new StringBuffer())
			      .append("@@ ??? Property change for 'null' OB??: ")
			      .append(ev.getSource()).toString());
		return;
	    }
    }

    public void setObject(PanelObsRun phase1) {
	// A null run is ignored and the previous run stays displayed, so the constructor's
	// setObject(null) leaves the view empty.
	if(phase1 == null) {
	    return;
	}
	// Save the votes and remove listening on the old run
	if(currentPanelObsRun_ != null) {

	    // The vote texts are kept per RunId, so switching back to a run restores what was typed
	    // for it.
	    Vector vec= new Vector(); 
	    for(int i =0; i< voteFields_.length; i++) {
		vec.addElement(voteFields_[i].getText());
	    }
	    
	    voteTable_.put(currentPanelObsRun_.getRunId(),vec);
	    // The listener is moved from the old run to the new one at the end, so only the displayed
	    // run notifies this view.
	    currentPanelObsRun_.removePropertyChangeListener(this);
	}
	currentPanelObsRun_ = phase1;

	// If nights lies between -1 and 0 use the requested time
	
	if(currentPanelObsRun_.getNights() < 0.0F && currentPanelObsRun_.getNights() > -1.0F) {
	    float numReqTime = currentPanelObsRun_.getNumReqTime();
	    currentPanelObsRun_.setNights(numReqTime);
	}
	
	fieldRunId_.setObjectProperty(currentPanelObsRun_,"RunId");
	fieldGrade_.setObjectProperty(currentPanelObsRun_,"Grade");
	fieldRank_.setObjectProperty(currentPanelObsRun_,"Rank");
	fieldNights_.setObjectProperty(currentPanelObsRun_,"Nights");
	fieldSigma_.setObjectProperty(currentPanelObsRun_,"Sigma");
	fieldAvgGrade_.setObjectProperty(currentPanelObsRun_,"AvgGrade");
	fieldAvgNights_.setObjectProperty(currentPanelObsRun_,"AvgNights");
	fieldTelescope_.setObjectProperty(currentPanelObsRun_,"Telescope");
	fieldInstrument_.setObjectProperty(currentPanelObsRun_,"Instrument");
	fieldReqTime_.setObjectProperty(currentPanelObsRun_,"ReqTime");
	fieldMonth_.setObjectProperty(currentPanelObsRun_,"Month");
	fieldMoon_.setObjectProperty(currentPanelObsRun_,"Moon");
	fieldSeeing_.setObjectProperty(currentPanelObsRun_,"Seeing");
	fieldSkyTransparency_.setObjectProperty(currentPanelObsRun_,"SkyTransparency");
	fieldTitle_.setObjectProperty(currentPanelObsRun_,"Title");
	fieldApplicants_.setObjectProperty(currentPanelObsRun_,"Applicants");

	// Selecting the item fires the combo's ActionListener, which calls modeUpdate with the same
	// mode. Because that first call stores the mode, this second call does not convert the nights
	// again.
	obsModeComboBox_.setSelectedItem(currentPanelObsRun_.getObsMode());
	modeUpdate(currentPanelObsRun_.getObsMode());
	
	    
	
	Vector elementv= ((Vector)voteTable_.get(currentPanelObsRun_.getRunId()));

	// A run with no saved votes starts with all vote fields blank. Saved votes are restored up to
	// the number of fields.
	if(elementv == null) {
	    for(int i =0; i< voteFields_.length; i++) {
		voteFields_[i].setText("");
	    }
	} else {
			
	    for(int jk =0, j=elementv.size(); jk < j &&  jk < voteFields_.length; jk++) {
		voteFields_[jk].setText((String)elementv.elementAt(jk));
	    }
	}

	
	// The caret is moved back to 0 so long titles and applicant lists show their beginning instead
	// of their end.
	for(int i =0; i < longTextFieldList_.size(); i ++) {
	    ((JTextField)longTextFieldList_.elementAt(i)).setCaretPosition(0);
	}

	// Pick up the grade and the rank do disposition as well
	float grade = currentPanelObsRun_.getGrade();
	int rank = currentPanelObsRun_.getRank();
	int maxRank = currentPanelObsRun_.getMaxRank();
	int minRank = currentPanelObsRun_.getMinRank();
	int direction = 0;
	
	int lRank = 0, hRank = 0;
	// A graded run with maxRank > minRank gets an editable spinner limited to [minRank, maxRank].
	if( grade > 0.0F && maxRank > minRank ) {
	    
	    lRank = minRank;
	    hRank = maxRank;
	    rankSpinnerField_.setEnabled(true);
	    rankSpinnerField_.setBg(enableBgColor_);
	}
	else {
	    // Otherwise the spinner is disabled and its range is widened by one on each side, with
	    // defaults of 10 for the top and 0 for the bottom. For example, min 3 and max 3 give 2..4.
	    if(maxRank > 0) {
		hRank = maxRank + 1;
	    }
	    else
		hRank = 10;
	    
	    if( minRank > 0 ) {
		lRank = minRank - 1;
	    }
	    else
		lRank = 0;
		
	    rankSpinnerField_.setEnabled(false);
	    rankSpinnerField_.setBg(disableBgColor_);
	}

	int rankInitial;
	
	// A rank of zero or below is shown as 0.
	if(rank > 0) {
	    rankInitial = rank;
	}
	else
	    rankInitial = 0;
	    
	DefaultSpinModel rModel = new DefaultSpinModel(rankInitial,1.0,lRank,hRank,true);
	
	// The spinner's model is replaced while its listeners are kept, so the DocView binding made
	// above keeps receiving updates.
	rankSpinnerField_.setModelKeepListeners(rModel);

	if(currentPanelObsRun_ != null) {
	    currentPanelObsRun_.addPropertyChangeListener(this);
	}
	// Put the focus to the Grade field
	fieldGrade_.requestFocus();
    }
    

    /* =============================================================
       main
       ============================================================= */

    /**
     * Static method to display an instance of this class.
     */
    public static void main(String[] args) {
        JFrame frame  = new JFrame("PanelObsRun Test");
        PanelObsRunView panel1 = new PanelObsRunView();
	
	frame.setContentPane(panel1);
	// This is a demo entry point that shows an empty PanelObsRun.
	panel1.setObject(new PanelObsRun());
        frame.setBounds(300,400,150,600);
	
        frame.setVisible(true);
	
    }
}
