/*
 * Shows one PanelObsRun record in a Swing panel. It has two columns of label and widget rows and a
 * voting grid beside them. Each widget is wrapped in a DocView, and setObject binds every DocView
 * to a named property of the current run. setObject also registers this view as the run's property
 * change listener, repairs an out-of-range nights value, selects the observing mode and sizes the
 * rank slider. The voting grid averages up to eight typed grades into a mean and a sample standard
 * deviation, then writes both to the run. voteObsRun and forceSetObsMode dereference the current
 * run, so setObject must have been given a non-null run before either is called.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.models.AssignedTimeModel;
import org.renvivel.ohs.gui.models.GradeModel;
import org.renvivel.ohs.phrs.common.DecimalValue;

public class PanelObsRunView extends JPanel implements PropertyChangeListener {
    
    /**
     * The run on display. It stays null until setObject receives a run. setObject compares it by
     * identity, so passing the same instance again rebinds nothing.
     */
    private PanelObsRun currentPanelObsRun_;
    /**
     * Each of these DocView wrappers holds one widget and is bound in setObject to the run
     * property of the matching name, for example "RunId" or "Title".
     */
    private DocView fieldRunId_;
    private DocView fieldGrade_;
    private DocView fieldRank_;
    private DocView fieldNights_;
    private DocView fieldSigma_;
    private DocView fieldAvgGrade_;
    private DocView fieldAvgNights_;
    private DocView fieldObsMode_;
    private DocView fieldTelescope_;
    private DocView fieldInstrument_;
    private DocView fieldReqTime_;
    private DocView fieldMonth_;
    private DocView fieldMoon_;
    private DocView fieldSeeing_;
    private DocView fieldSkyTransparency_;
    private DocView fieldTitle_;
    private DocView fieldApplicants_;
    private JButton saveButton_;
    private JTextField gradeTextField_;
    private JTextField sigmaTextField_;
    private JTextField rankTextField_;
    /**
     * The bounds, value and enabled state of this slider are recomputed from the run's rank range
     * on every setObject.
     */
    private JSlider rankSliderField_;
    /**
     * Read both by the selection listener, which retitles the time row, and by forceSetObsMode,
     * which copies the selection into the run.
     */
    private JComboBox obsModeComboBox_;
    /**
     * The label of the time row, whose unit text setTimeLabel rewrites.
     */
    private JLabel timeLabel_;
    /**
     * Holds the title and applicants fields. Their caret is moved back to 0 after rebinding so
     * that long values show from their beginning.
     */
    private Vector longTextFieldList_ = new Vector();
    /**
     * The eight grade entry fields of the voting grid, indexed in the order they were added to the
     * grid.
     */
    private JTextField[] voteFields_; 
    private JButton vote_button, reset_button;
    /**
     * A shared rounding helper built with argument 1. voteObsRun passes the mean and sigma through
     * it before storing them on the run.
     */
    protected static final DecimalValue decimalFormat_ = new DecimalValue(1);
    
    /**
     * Builds the left column (run id, grade, rank, sigma, time, requested time, mode) and the
     * right column (averages, telescope, instrument, conditions, title, applicants), then the
     * voting area. The closing setObject(null) returns at once because both the argument and the
     * current run are null.
     */
    public PanelObsRunView() {
        
        JPanel panelLeft  = new JPanel(new GridBagLayout());
        JPanel panelRight = new JPanel(new GridBagLayout());
        add(panelLeft);
        add(panelRight);
        
        JLabel labelRunId = new JLabel("Run Id: ");
	
        JTextComponent fieldRunId = new JTextField(20);
        fieldRunId.setEditable(false);
        fieldRunId_ = new DocView(fieldRunId);
        addLabelAndWidget(panelLeft, labelRunId, fieldRunId_);
        
        JLabel labelGrade = new JLabel("Grade: ");
	
	JTextField fieldGrade = new JTextField();
        // The grade field's document is replaced by a GradeModel, so what the field accepts is
        // governed by that model. The vote fields use the same model.
        fieldGrade.setDocument(new GradeModel());
        fieldGrade.setEditable(true);
        fieldGrade_ = new DocView(fieldGrade);
        addLabelAndWidget(panelLeft, labelGrade, fieldGrade_);
        gradeTextField_ = fieldGrade;
        
        JLabel labelRank = new JLabel("Rank: ");
	
	// The slider starts disabled. setObject enables it only for a run with a positive grade and a
	// non-empty rank range.
	rankSliderField_ = new JSlider(); 
        rankSliderField_.setMinorTickSpacing(1);
        rankSliderField_.setMajorTickSpacing(1);
        rankSliderField_.setPaintTicks(true);
        rankSliderField_.setPaintLabels(true);
        rankSliderField_.setEnabled(false);
        fieldRank_ = new DocView(rankSliderField_);
        addLabelAndWidget(panelLeft, labelRank, fieldRank_);
        
        JLabel labelSigma = new JLabel("Sigma: ");
        JTextField fieldSigma = new JTextField();
        fieldSigma_ = new DocView(fieldSigma);
        addLabelAndWidget(panelLeft, labelSigma, fieldSigma_);
	sigmaTextField_ = fieldSigma;
        
        timeLabel_ = new JLabel("Time: ");
        // No run is bound yet and "v" is not "s", so the label first reads "Time (nights)".
        setTimeLabel("v");
        
        JTextComponent fieldNights = new JTextField();
        fieldNights.setEditable(true);
        // The nights field uses an AssignedTimeModel document and is editable, unlike the
        // requested-time field below it.
        fieldNights.setDocument(new AssignedTimeModel());
        fieldNights_ = new DocView(fieldNights);
        addLabelAndWidget(panelLeft, timeLabel_, fieldNights_);
        
        JLabel labelReqTime = new JLabel("Req. Time: ");
	
	JTextComponent fieldReqTime = new JTextField();
        fieldReqTime.setEditable(false);
        fieldReqTime_ = new DocView(fieldReqTime);
        addLabelAndWidget(panelLeft, labelReqTime, fieldReqTime_);
        
        JLabel labelObsMode = new JLabel("Obs. Mode: ");
        
        // Only these two modes are offered. setTimeLabel treats "s" as hours and anything else as
        // nights.
        String[] obsModes = {"v", "s"};
        JComboBox fieldObsMode = new JComboBox(obsModes);
        obsModeComboBox_ = fieldObsMode;
        // Retitles the time row on every selection change. This includes the programmatic
        // setSelectedItem call in setObject.
        fieldObsMode.addActionListener
	(
	    new ActionListener() 
	    {
		public void actionPerformed(ActionEvent ae) 
		{
		    String obsMode = (String)obsModeComboBox_.getSelectedItem();
		    setTimeLabel(obsMode);
		}
	    }
        );
        fieldObsMode.setEditable(false);
        fieldObsMode.setOpaque(false);
        fieldObsMode_ = new DocView(fieldObsMode);
        addLabelAndWidget(panelLeft, labelObsMode,  fieldObsMode_);
        
        // fill
        addLabelAndWidget(panelLeft, new JLabel(" "),  new JPanel());
        addLabelAndWidget(panelLeft, new JLabel(" "),  new JPanel());
        
        // Right ---------------------------------------------------------------------
        JLabel labelAvgGrade = new JLabel("Avg. Grade: ");
        JTextComponent fieldAvgGrade = new JTextField();
        fieldAvgGrade.setEditable(false);
        fieldAvgGrade_ = new DocView(fieldAvgGrade);
        addLabelAndWidget(panelRight, labelAvgGrade, fieldAvgGrade_);
        
        JLabel labelAvgNights = new JLabel("Avg. Time: ");
        JTextComponent fieldAvgNights = new JTextField();
        fieldAvgNights.setEditable(false);
        fieldAvgNights_ = new DocView(fieldAvgNights);
        addLabelAndWidget(panelRight, labelAvgNights, fieldAvgNights_);
        
        JLabel labelTel = new JLabel("Telescope: ");
        JTextComponent fieldTel = new JTextField();
        fieldTel.setEditable(false);
        fieldTelescope_ = new DocView(fieldTel);
        addLabelAndWidget(panelRight, labelTel, fieldTelescope_);
        
        JLabel labelInstrument = new JLabel("Instrument: ");
        JTextComponent fieldInstrument = new JTextField();
        fieldInstrument.setEditable(false);
        fieldInstrument_ = new DocView(fieldInstrument);
        addLabelAndWidget(panelRight, labelInstrument, fieldInstrument_);
        
        JLabel labelMonth = new JLabel("Month: ");
        JTextComponent fieldMonth = new JTextField();
        fieldMonth.setEditable(false);
        fieldMonth_ = new DocView(fieldMonth);
        addLabelAndWidget(panelRight, labelMonth, fieldMonth_);
        
        JLabel labelMoon = new JLabel("Moon: ");
        JTextComponent fieldMoon = new JTextField();
        fieldMoon.setEditable(false);
        fieldMoon_ = new DocView(fieldMoon);
        addLabelAndWidget(panelRight, labelMoon, fieldMoon_);
        
        JLabel labelSeeing = new JLabel("Seeing: ");
        JTextComponent fieldSeeing = new JTextField();
        fieldSeeing.setEditable(false);
        fieldSeeing_ = new DocView(fieldSeeing);
        addLabelAndWidget(panelRight, labelSeeing, fieldSeeing_);
        
        JLabel labelSkyTr = new JLabel("Sky Transparency: ");
        JTextComponent fieldSkyTr = new JTextField();
        fieldSkyTr.setEditable(false);
        fieldSkyTransparency_ = new DocView(fieldSkyTr);
        addLabelAndWidget(panelRight, labelSkyTr, fieldSkyTransparency_);
    
        JLabel labelTitle = new JLabel("Title: ");
        JTextComponent fieldTitle = new JTextField(40);
        fieldTitle.setEditable(false);
        fieldTitle.setCaretPosition(0);
        fieldTitle_ = new DocView(fieldTitle);
        // Registered so that both setObject and forceSetObsMode reset its caret to 0.
        longTextFieldList_.addElement(fieldTitle);
        addLabelAndWidget(panelRight, labelTitle,  fieldTitle_);
        
        JLabel labelApplicants = new JLabel("PI & CoIs: ");
        JTextComponent fieldApplicants = new JTextField(40);
        fieldApplicants.setEditable(false);
        fieldApplicants.setCaretPosition(0);
        fieldApplicants_ = new DocView(fieldApplicants);
        longTextFieldList_.addElement(fieldApplicants);
        addLabelAndWidget(panelRight, labelApplicants,  fieldApplicants_);
        
        createVotePanel();
        
	setObject(null);
    }
    
    public PanelObsRunView(PanelObsRun pro) {
        this();
        setObject(pro);
    }
    
    /**
     * getConstraints returns a copy, so each call starts from default constraints and the closing
     * gridy increment has no lasting effect. Rows stack because gridy stays RELATIVE: column 0 and
     * column 1 each fill their next free row, which keeps every label level with its widget.
     */
    private void addLabelAndWidget(JPanel panel, JLabel label, JComponent widget) {
        
        // 4 is SwingConstants.RIGHT, so the label text sits next to its widget.
        label.setHorizontalAlignment(4);
        
        GridBagLayout gbl = (GridBagLayout)panel.getLayout();
        GridBagConstraints c = gbl.getConstraints(panel);
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
	panel.add( label, c );
        c.gridx++;
        // With weights of 0.1 against 5.0, nearly all extra width goes to the widget rather than
        // to the label.
        c.weightx = 5.0;
	panel.add( widget, c );
        c.gridy++;
    }
    
    /**
     * Creates 2 × 4 = 8 grade fields in a GridLayout of 4 rows and 2 columns, filled row by row in
     * creation order. The Calculate button runs voteObsRun and the Reset button runs resetVote.
     */
    private void createVotePanel() {
        
        int nneleX, nneleY;
        nneleX = 2;
        nneleY = 4;
        voteFields_ = new JTextField[ nneleX*nneleY];
        Vector tmp = new Vector();
        
        Container vote_panel = new JPanel() ;
        vote_panel.setLayout (new BoxLayout (vote_panel, BoxLayout.Y_AXIS));
        Container titled_panel = new JPanel (new GridLayout (nneleY, nneleX));
       
        for (int i = 0; i < nneleX; i++) {
            for (int ii = 0; ii < nneleY; ii++) {
                JTextField fl = new JTextField (5);
                GradeModel gm = new GradeModel();
                fl.setDocument(gm);
                titled_panel.add(fl);
                tmp.addElement(fl);
            }
        }
        
        // Copies the fields into voteFields_ in the same order they were added to the grid, so
        // array index 0 is the top-left field.
        for (int i = 0; i<tmp.size(); i++) {
            voteFields_[i] = (JTextField)tmp.elementAt(i);
        }
	
        vote_button = new JButton("Calculate");
	ActionListener voteListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		voteObsRun();
	    }
	};
        vote_button.addActionListener (voteListener);
       
        reset_button = new JButton("Reset");
	ActionListener resetListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		resetVote();
	    }
	};
        reset_button.addActionListener (resetListener);
       
        vote_panel.add (new JLabel ("Voting Area"));
        vote_panel.add (titled_panel);
        vote_panel.add (Box.createGlue());
        vote_panel.add (vote_button);
        vote_panel.add (reset_button);
        
        // Added after the two columns, so the voting area follows them in this panel's layout.
        this.add (Box.createGlue());
        this.add (vote_panel);
    }
    
    /**
     * Starts from "(nights)". A mode of "s" switches to " (hours)", and a bound run whose
     * telescope is "SEST" forces " (hours)" whatever the mode. For example, mode "v" on a SEST run
     * gives "Time  (hours)", while mode "v" on any other telescope gives "Time (nights)".
     */
    public void setTimeLabel(String obsMode) {
        String label = "(nights)";
        String extra = null;
        
        if (obsMode != null && obsMode.equals("s")) label = " (hours)";
        
        if (currentPanelObsRun_ != null) {
            String telescope = currentPanelObsRun_.getTelescope();
            if (telescope != null && telescope.equals("SEST")) {
                label = " (hours)";
            }
        }
        
        timeLabel_.setText(new StringBuffer("Time ").append(label).toString());
    }
    
    /**
     * The first pass parses each non-empty vote with Double, which throws NumberFormatException on
     * non-numeric text, and sums the votes. With no votes it returns without touching the run. The
     * second pass sums squared deviations from the mean for the sample standard deviation. Votes
     * 2, 3 and 4 give a mean of 3, squares 1 + 0 + 1 = 2, and sqrt(2 / 2) = 1.0. A single vote
     * gives sigma 0.0.
     */
    public void voteObsRun() {
        
        int nelem = voteFields_.length;
        double grade0 = 0;	// Arithmetic mean
        int ngrades0 = 0;	// Number of grades
        double std_dev0 = 0;	// Standard deviation
        double diff = 0, gd;
        boolean flag = false;
        
        for (int i = 0; i<nelem; i++) {
            String cad = voteFields_[i].getText();
            if (cad != null && !cad.equals("")) {
                flag = true;
                gd = (new Double(cad)).doubleValue();
                System.out.println(new StringBuffer("Vote [").
                                   append(i).append("] = ").
                                   append((new Double(gd))).toString());
                grade0 += gd;
                ngrades0++;
            }
        }
        
        if (!flag) { // no votes
            return;
        } else { // there are at least 1 vote
            // flag is set only when a vote was counted, so ngrades0 is at least 1 here. This guard
            // only ensures the division never uses zero.
            if (ngrades0 == 0) ngrades0++;
            
            grade0 = grade0 / ngrades0;
            
            for (int i = 0; i<nelem; i++) {
                String cad = voteFields_[i].getText();
                if (cad != null && !cad.equals("")) {
                    gd = (new Double(cad)).doubleValue();
                    diff = gd - grade0;
                    std_dev0 += (diff*diff);
                }
            }
            
            // Dividing by n − 1 needs at least two votes, so one vote yields 0.0 instead of
            // dividing by zero.
            if (ngrades0>1)
                std_dev0 = Math.sqrt(std_dev0 / (ngrades0 - 1));
            else
                std_dev0 = 0.0;
            
            float f = decimalFormat_.round(grade0);
            float sg = decimalFormat_.round(std_dev0);
            
            // The rounded values are written to the run, not to the vote fields. A null current
            // run throws here.
            currentPanelObsRun_.setGrade(f);
            currentPanelObsRun_.setSigma(sg);
            
            // Prints the raw values and then the rounded values to standard output.
            System.out.println(new StringBuffer().
                               append("Grade = ").append(grade0).
                               append(" Sigma = ").append(std_dev0).toString());
            System.out.println(new StringBuffer().
                               append("Grade = ").append(f).
                               append(" Sigma = ").append(sg).toString());
        }
    }
    
    /**
     * Clears only the eight vote fields. The grade and sigma already stored on the run stay as
     * they are.
     */
    public void resetVote() {
        int nelem = voteFields_.length;
        for (int i=0; i<nelem; i++) {
            voteFields_[i].setText("");
        }
    }
    
    /**
     * Covers the two voting buttons and all eight vote fields. setEnabled leaves these untouched,
     * so the two methods are used independently.
     */
    public void enableVote(boolean flag) {
        vote_button.setEnabled(flag);
        reset_button.setEnabled(flag);
        
        int nelem = voteFields_.length;
        for (int i=0; i<nelem; i++) {
            voteFields_[i].setEnabled(flag);
        }
    }
    
    /**
     * Writes the combo selection straight into the run, then moves the caret of the long text
     * fields back to 0. This needs a bound run, otherwise it throws a NullPointerException.
     */
    public void forceSetObsMode() {
        String obsMode = (String)obsModeComboBox_.getSelectedItem();                
	currentPanelObsRun_.setObsMode(obsMode);
        int fieldcount = longTextFieldList_.size();
        for (int i=0; i<fieldcount; i++) {
            ((JTextField)longTextFieldList_.elementAt(i)).setCaretPosition(0);
        }
    }
     
    public BusinessObject getObject() {
        return currentPanelObsRun_;
    }
    
    /**
     * Any object other than a PanelObsRun, or null, throws ClassCastException on the cast. null
     * passes through. The cast selects the PanelObsRun overload, so this does not recurse.
     */
    public void setObject( BusinessObject obj ) {
        setObject( (PanelObsRun)obj );
    }
    
    /**
     * Propagates only to the grade, nights, sigma, mode and two average DocViews. The rank slider,
     * the other read-only fields and the voting controls keep their own state.
     */
    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	fieldGrade_.setEnabled(enabled);
	fieldNights_.setEnabled(enabled);
	fieldSigma_.setEnabled(enabled);
	fieldObsMode_.setEnabled(enabled);
	fieldAvgGrade_.setEnabled(enabled);
	fieldAvgNights_.setEnabled(enabled);
    }
    
    /**
     * The only action is to log a warning when no run is bound. With a run bound, change events
     * are accepted and ignored.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        
        if (currentPanelObsRun_ == null) {
            System.out.println(new StringBuffer("@@ ??? Property change for 'null' OB??: ").append(ev.getSource()).toString());
            return;
        }
    }

    /**
     * Detaches from the old run before switching. A null argument then returns early, leaving the
     * widgets unbound to any new run. A nights value strictly between -1 and 0 is replaced by the
     * numeric requested time: -0.5 becomes the requested time, while -1 and 0 are kept. The fix-up
     * runs before this view registers as the run's listener.
     */
    public void setObject( PanelObsRun obsRun ) {
        if ( obsRun == currentPanelObsRun_ ) return;
        
        if (currentPanelObsRun_ != null) {
            currentPanelObsRun_.removePropertyChangeListener(this);
	}
	
	currentPanelObsRun_ = (PanelObsRun) obsRun;
        if (currentPanelObsRun_ == null) return;
        
        float nights = currentPanelObsRun_.getNights();
        if (((nights < 0.0f) && (nights > -1.0f))) {
            float reqTime = currentPanelObsRun_.getNumReqTime();
            currentPanelObsRun_.setNights(reqTime);
        }
        
	fieldRunId_.setObjectProperty(
	    currentPanelObsRun_, "RunId");
	
        fieldGrade_.setObjectProperty(
	    currentPanelObsRun_, "Grade");
			
	fieldRank_.setObjectProperty(
	    currentPanelObsRun_, "Rank");
	
	fieldNights_.setObjectProperty(
	    currentPanelObsRun_, "Nights");
	
	fieldSigma_.setObjectProperty(
	    currentPanelObsRun_, "Sigma");
	
	fieldObsMode_.setObjectProperty(
	    currentPanelObsRun_, "ObsMode");
	
	fieldAvgGrade_.setObjectProperty(
	    currentPanelObsRun_, "AvgGrade");
	
	fieldAvgNights_.setObjectProperty(
	    currentPanelObsRun_, "AvgNights");
	
	fieldTelescope_.setObjectProperty(
	    currentPanelObsRun_, "Telescope");
	
	fieldInstrument_.setObjectProperty(
	    currentPanelObsRun_, "Instrument");
	
	fieldReqTime_.setObjectProperty(
	    currentPanelObsRun_, "ReqTime");

        fieldMonth_.setObjectProperty(
	    currentPanelObsRun_, "Month");
        
        fieldMoon_.setObjectProperty(
	    currentPanelObsRun_, "Moon");
        
        fieldSeeing_.setObjectProperty(
	    currentPanelObsRun_, "Seeing");
        
        fieldSkyTransparency_.setObjectProperty(
	    currentPanelObsRun_, "SkyTransparency");
        
        fieldTitle_.setObjectProperty(
	    currentPanelObsRun_, "Title");
        
        fieldApplicants_.setObjectProperty(
	    currentPanelObsRun_, "Applicants");
        
        // Selecting the mode fires the combo listener, which already calls setTimeLabel. The
        // explicit call below still sets the label when the mode is unchanged and no event fires.
        obsModeComboBox_.setSelectedItem(currentPanelObsRun_.getObsMode());
        setTimeLabel(currentPanelObsRun_.getObsMode());
        int fieldcount = longTextFieldList_.size();
        for (int i=0; i<fieldcount; i++) {
            ((JTextField)longTextFieldList_.elementAt(i)).setCaretPosition(0);
        }
        
        float        grade = currentPanelObsRun_.getGrade();
        int        rank = currentPanelObsRun_.getRank();
        int        maxRank = currentPanelObsRun_.getMaxRank();
        int        minRank = currentPanelObsRun_.getMinRank();
        // A graded run with a real range shows exactly [minRank, maxRank] and can be moved.
        // Otherwise the range is widened by one on each side and the slider is disabled: maxRank 5
        // and minRank 2 give 1..6. A maxRank of 0 or less gives a maximum of 10, and a minRank of
        // 0 or less gives a minimum of 0.
        if ((grade > 0.0f) && (maxRank > minRank)) {
            rankSliderField_.setMaximum(maxRank);
            rankSliderField_.setMinimum(minRank);
            rankSliderField_.setEnabled(true);
        } else {
            if (maxRank > 0) rankSliderField_.setMaximum(maxRank + 1);
            else rankSliderField_.setMaximum(10);
            if (minRank > 0) rankSliderField_.setMinimum(minRank - 1);
            else rankSliderField_.setMinimum(0);
            rankSliderField_.setEnabled(false);
        }
        // A non-positive rank is set as 0. The slider's model clamps it to the minimum, so with
        // minRank 2 on an ungraded run the value shows as 1.
        if (rank > 0) rankSliderField_.setValue(rank);
        else rankSliderField_.setValue(0);

        
        if ( currentPanelObsRun_ != null )  {
            currentPanelObsRun_.addPropertyChangeListener(this);
        }
        ((JComponent)fieldGrade_).requestFocus();
    }
    
    /**
     * A manual test harness that shows the view with a new PanelObsRun in a 150 × 600 frame at
     * (300, 400).
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("PanelObsRun Test");
        PanelObsRunView vw = new PanelObsRunView();
        
        frame.setContentPane(vw);
        PanelObsRun ob = new PanelObsRun();
        vw.setObject(ob);
        
        frame.setBounds(300, 400, 150, 600);
        frame.setVisible(true);
    }
   
}
