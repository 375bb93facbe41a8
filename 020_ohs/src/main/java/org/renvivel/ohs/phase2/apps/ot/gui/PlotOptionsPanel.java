/*
 * Builds a Swing panel of plot options: start and end time fields with a group-identical-OBs box
 * at the top, and a "Constraints" grid below it. The grid pairs air mass, moon distance, lunar
 * illumination and sun angle checkboxes with text fields, and adds several checkboxes that have no
 * field. Callers fill the panel through the setters, show it, then call checkEntries and read the
 * getters. Each paired checkbox makes its field editable (white) or read-only (grey), both through
 * a change listener and through its setter. checkEntries also writes defaults into empty
 * constraint fields, so the getters return different text afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.utilities.DateUtils;

/**
Class for input panel of dialog box that asks for plot options
when selecting "view" option in plot module of apps


*/

public class PlotOptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    //components

    private JLabel startTimeLabel_;
    private JTextField startTimeEdit_;
    private JLabel endTimeLabel_;
    private JTextField endTimeEdit_;
    private JCheckBox groupIdentOBsCheckBox_;

    /**
     * Each constraint checkbox is paired with the text field declared after it; the field holds
     * the limit as free text, and within this class only checkEntries validates it.
     */
    private JCheckBox airMassConCheckBox_;
    private JTextField airMassConEdit_;
    private JCheckBox moonDistConCheckBox_;
    private JTextField moonDistConEdit_;

    private JCheckBox fliConCheckBox_;
    private JTextField fliConEdit_;

    private JCheckBox sunCheckBox_;
    private JTextField sunConEdit_;
    private JCheckBox execTimeCheckBox_;
    private JCheckBox timeIntervalCheckBox_;
    private JCheckBox siderealTimeIntervalCheckBox_;
    /**
     * Empty label that fills the right-hand cell beside the time-intervals checkbox so the
     * two-column grid keeps its alignment.
     */
    private JLabel columnHolder_;

    private JCheckBox zenithConstraintCheckBox_;


    /**
    construct the plot options panel
    */

    public PlotOptionsPanel(boolean disablePlotOptions) {
        // When disablePlotOptions is true the panel is fully built and then greyed out through
        // enableOptions(false); enableOptions is private, so nothing here can re-enable it later.
        initComponents(disablePlotOptions);
    }

    /**
    initialise main editor panel
    */

    private void initComponents(boolean disablePlotOptions) {
        // All components are created and named before any layout work. The text fields start
        // editable with their default background, because setEditable only runs once a setter is
        // called or a checkbox changes.
        startTimeLabel_ = new JLabel();
        startTimeEdit_ = new JTextField();
        startTimeEdit_.setName("startTime");

        endTimeLabel_ = new JLabel();
        endTimeEdit_ = new JTextField();
        startTimeEdit_.setName("endTimeEdit");

        groupIdentOBsCheckBox_ = new JCheckBox();
        groupIdentOBsCheckBox_.setName("groupIdentOBsCheckBox");

        airMassConCheckBox_ = new JCheckBox();
        airMassConCheckBox_.setName("airMassConCheckBox");
        airMassConEdit_ = new JTextField();
        airMassConEdit_.setName("airMassConEdit");

        moonDistConCheckBox_ = new JCheckBox();
        moonDistConCheckBox_.setName("moonDistConCheckBox");
        moonDistConEdit_ = new JTextField();
        moonDistConEdit_.setName("moonDistConEdit");

        fliConCheckBox_ = new JCheckBox();
        fliConCheckBox_.setName("fliConCheckBox");
        fliConEdit_ = new JTextField();
        fliConEdit_.setName("fliConEdit");

        sunCheckBox_ = new JCheckBox();
        sunCheckBox_.setName("sunCheckBox");
        sunConEdit_ = new JTextField();
        sunConEdit_.setName("sunConEdit");

        execTimeCheckBox_ = new JCheckBox();
        execTimeCheckBox_.setName("execTimeCheckBox");
        columnHolder_ = new JLabel();

        timeIntervalCheckBox_ = new JCheckBox();
        timeIntervalCheckBox_.setName("timeIntervalCheckBox");

        siderealTimeIntervalCheckBox_ = new JCheckBox();
        siderealTimeIntervalCheckBox_.setName("siderealTimeIntervalCheckBox");

        zenithConstraintCheckBox_ = new JCheckBox();
        zenithConstraintCheckBox_.setName("zenithConstraintCheckBox");
        setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        // Three rows of two cells with a 10-pixel horizontal gap: start label and field, end label
        // and field, then the group checkbox alone in the last row.
        northPanel.setLayout(new GridLayout(3, 2, 10, 0));
        add(northPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        // Seven rows of two cells: the four checkbox/field pairs, then time intervals with a blank
        // filler, execution time with a blank label, and sidereal and zenith sharing the last row.
        // GridLayout fills row by row, so the add order below decides where each component lands.
        centerPanel.setLayout(new GridLayout(7, 2, 10, 0));
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.setBorder(new TitledBorder("Constraints"));

        startTimeLabel_.setText("Start Time:");
        // Font style 1 is Font.BOLD, at 11 points.
        startTimeLabel_.setFont(new Font("Dialog", 1, 11));

        endTimeLabel_.setText("End Time:");
        endTimeLabel_.setFont(new Font("Dialog", 1, 11));
        groupIdentOBsCheckBox_.setText("group identical OBs");

        //initialise components and add to panel
        northPanel.add(startTimeLabel_);
        northPanel.add(startTimeEdit_);
        northPanel.add(endTimeLabel_);
        northPanel.add(endTimeEdit_);
        northPanel.add(groupIdentOBsCheckBox_);

        // Airmass
        airMassConCheckBox_.setText("air mass");
        // A ChangeListener fires on any button-model change, such as rollover or press, not only
        // on selection; the handler just re-reads isSelected, so repeated calls leave the field in
        // the same state.
        airMassConCheckBox_.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    airMassConRadio_StateChanged(evt);
                }
            });

        centerPanel.add(airMassConCheckBox_);
        centerPanel.add(airMassConEdit_);

        // Moon Distance
        moonDistConCheckBox_.setText("moon distance");
        moonDistConCheckBox_.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    moonDistConRadio_StateChanged(evt);
                }
            });

        centerPanel.add(moonDistConCheckBox_);
        centerPanel.add(moonDistConEdit_);

        // FLI
        fliConCheckBox_.setText("fractional lunar ill.");
        fliConCheckBox_.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    fliConRadio_StateChanged(evt);
                }
            });

        centerPanel.add(fliConCheckBox_);
        centerPanel.add(fliConEdit_);

        // Sun Angle
        sunCheckBox_.setText("sun angle");
        sunCheckBox_.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    sunConRadio_StateChanged(evt);
                }
            });

        centerPanel.add(sunCheckBox_);
        centerPanel.add(sunConEdit_);


        timeIntervalCheckBox_.setText("time intervals");
        centerPanel.add(timeIntervalCheckBox_);
        centerPanel.add(columnHolder_);

        execTimeCheckBox_.setText("execution time");
        centerPanel.add(execTimeCheckBox_);
        // This blank cell keeps execution time in the left column, so the last row holds the
        // sidereal and zenith checkboxes side by side.
        centerPanel.add(new JLabel());

        siderealTimeIntervalCheckBox_.setText("st time intervals");
        centerPanel.add(siderealTimeIntervalCheckBox_);

        zenithConstraintCheckBox_.setText("zenith constraint");
        centerPanel.add(zenithConstraintCheckBox_);

        if (disablePlotOptions)
            enableOptions(false);
    }


    /**
     * Disables both time fields, the four constraint pairs and the four plain constraint
     * checkboxes; groupIdentOBsCheckBox_ is not touched here and keeps its current enabled state.
     */
    private void enableOptions(boolean enable) {
        startTimeEdit_.setEnabled(enable);
        endTimeEdit_.setEnabled(enable);
        airMassConCheckBox_.setEnabled(enable);
        airMassConEdit_.setEnabled(enable);
        moonDistConCheckBox_.setEnabled(enable);
        moonDistConEdit_.setEnabled(enable);
        fliConCheckBox_.setEnabled(enable);
        fliConEdit_.setEnabled(enable);
        sunCheckBox_.setEnabled(enable);
        sunConEdit_.setEnabled(enable);
        execTimeCheckBox_.setEnabled(enable);
        timeIntervalCheckBox_.setEnabled(enable);
        siderealTimeIntervalCheckBox_.setEnabled(enable);
        zenithConstraintCheckBox_.setEnabled(enable);
    }

    private void sunConRadio_StateChanged(ChangeEvent evt) {
        setEditable(sunConEdit_, sunCheckBox_.isSelected());
    }

    public void setStartTime(String startTime) {
        startTimeEdit_.setText(startTime);
    }

    public String getStartTime() {
        return startTimeEdit_.getText();
    }

    public String getEndTime() {
        return endTimeEdit_.getText();
    }

    public void setEndTime(String endTime) {
        endTimeEdit_.setText(endTime);
    }

    /**
     * setEditable is applied directly because setSelected fires no change event when the box
     * already has state en, and the field must match the box even then. A null value leaves the
     * existing text in place.
     */
    public void setSunConstraint(boolean en, String value) {
        sunCheckBox_.setSelected(en);
        setEditable(sunConEdit_, en);

        if (value != null) {
            sunConEdit_.setText(value);
        }
    }

    public boolean sunConstraintSelected() {
        return  sunCheckBox_.isSelected();
    }

    public String getSunConstraint() {
        return sunConEdit_.getText();
    }

    // FLI
    private void fliConRadio_StateChanged(ChangeEvent evt) {
        setEditable(fliConEdit_, fliConCheckBox_.isSelected());
    }

    /**
     * Same order as setSunConstraint: select first, then force the field state, then overwrite the
     * text only when value is non-null.
     */
    public void setFLIConstraint(boolean en, String value) {
        fliConCheckBox_.setSelected(en);
        setEditable(fliConEdit_, en);

        if (value != null) {
            fliConEdit_.setText(value);
        }
    }

    public boolean fliConstraintSelected() {
        return fliConCheckBox_.isSelected();
    }

    public String getFLIConstraint() {
        return fliConEdit_.getText();
    }

    // Moon distance

    private void moonDistConRadio_StateChanged(ChangeEvent evt) {
        setEditable(moonDistConEdit_, moonDistConCheckBox_.isSelected());
    }

    public void setMoonDistConstraint(boolean en, String value) {
        moonDistConCheckBox_.setSelected(en);
        setEditable(moonDistConEdit_, en);

        if (value != null) {
            moonDistConEdit_.setText(value);
        }
    }

    public boolean moonDistConstraintSelected() {
        return moonDistConCheckBox_.isSelected();
    }

    public boolean zenithConstraintSelected() {
        return zenithConstraintCheckBox_.isSelected();
    }

    public void setZenithConstraint(boolean enabled) {
        zenithConstraintCheckBox_.setSelected(enabled);
    }

    public String getMoonDistConstraint() {
        return moonDistConEdit_.getText();
    }

    // Airmass

    private void airMassConRadio_StateChanged(ChangeEvent evt) {
        setEditable(airMassConEdit_, airMassConCheckBox_.isSelected());
    }

    public void setAirMassConstraint(boolean en, String value) {
        airMassConCheckBox_.setSelected(en);
        setEditable(airMassConEdit_, en);

        if (value != null) {
            airMassConEdit_.setText(value);
        }
    }

    public boolean airMassConstraintSelected() {
        return airMassConCheckBox_.isSelected();
    }

    public String getAirMassConstraint() {
        return airMassConEdit_.getText();
    }

    public void setExecTimeConstraint(boolean en) {
        execTimeCheckBox_.setSelected(en);
    }

    public boolean execTimeConstraintSelected() {
        return execTimeCheckBox_.isSelected();
    }

    public void setTimeIntervalConstraint(boolean en) {
        timeIntervalCheckBox_.setSelected(en);
    }

    public void setSiderealTimeIntervalConstraint(boolean en) {
        siderealTimeIntervalCheckBox_.setSelected(en);
    }

    public boolean timeIntervalConstraintSelected() {
        return timeIntervalCheckBox_.isSelected();
    }

    public boolean siderealIimeIntervalConstraintSelected() {
        return siderealTimeIntervalCheckBox_.isSelected();
    }

    /** Enable function - not used with this panel
     */
    public boolean getExecutableCheck() {
        return false;
    }

    public void setGroupIdentOBsConstraint(boolean en) {
        groupIdentOBsCheckBox_.setSelected(en);
    }

    public boolean groupIdentOBsConstraintSelected() {
        return groupIdentOBsCheckBox_.isSelected();
    }

    //Check all entries are valid

    public String checkEntries() {
        // Validation messages accumulate in one buffer; an empty returned string means that no
        // check failed.
        StringBuffer rc = new StringBuffer("");

        //check start and times
        SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // parse with a ParsePosition returns null instead of throwing. It starts at index 0 and
        // stops once the pattern is matched, so trailing characters after the seconds are
        // accepted. The default lenient formatter also rolls out-of-range fields over, so month 13
        // becomes January of the next year.
        Date startTime = formatter.parse(startTimeEdit_.getText(), new ParsePosition(0));

        if (startTime == null)
            rc.append("Start time is not ISO format: yyyy-MM-dd'T'HH:mm:ss\n");

        Date endTime = formatter.parse(endTimeEdit_.getText(), new ParsePosition(0));

        if (endTime == null)
            rc.append("End time is not ISO format: yyyy-MM-dd'T'HH:mm:ss");

        // The order and one-hour checks need both dates, so they run only when both strings
        // parsed.
        if (startTime != null && endTime != null) {
            //check endtime is after startime
            if (startTime.after(endTime))
                rc.append("End time must be after start time");

            //check the period covers at least one hour
            if (DateUtils.numHours(startTime, endTime) < 1.0)
                rc.append("Please select a period of at least one hour");
        }

        //check airmass
        if (getAirMassConstraint().equals("")) {
            // An empty field is filled with the handler's use-OB value while the checkbox keeps
            // its state. This rewrites the visible field, so after checkEntries the getter returns
            // that value instead of an empty string.
            setAirMassConstraint(airMassConstraintSelected(), VisiplotOptionsHandler.useOBValue);
        }

        if (airMassConstraintSelected()) {
            String val = getAirMassConstraint();

            // A value accepted by isReadFromOB skips the numeric check; any other value must pass
            // validDouble with bounds 1.0 and 2.5. The whole check runs only while the box is
            // ticked, so a bad number in an unticked row produces no message.
            if (!VisiPlotOptions.isReadFromOB(val) && !VisiPlotOptions.validDouble(val, 1.0, 2.5))
                rc.append("Air Mass must be a number between 1.0 and 2.5\n");
        }

        //check moon distance
        if (getMoonDistConstraint().equals("")) {
            setMoonDistConstraint(moonDistConstraintSelected(), VisiplotOptionsHandler.useOBValue);
        }

        if (moonDistConstraintSelected()) {
            String val = getMoonDistConstraint();

            if (!VisiPlotOptions.isReadFromOB(val) && !VisiPlotOptions.validDouble(val, 0.0, 180.0))
                rc.append("Moon Distance must be a number between 0.0 and 180.0.\n");
        }

        //check FractionalLunarIllumination
        if (getFLIConstraint().equals("")) {
            setFLIConstraint(fliConstraintSelected(), VisiplotOptionsHandler.useOBValue);
        }

        if (fliConstraintSelected()) {
            String val = getFLIConstraint();

            if (!VisiPlotOptions.isReadFromOB(val) && !VisiPlotOptions.validDouble(val, 0.0, 1.0))
                rc.append("Fraction Lunar Illum. must be a number between 0.0 and 1.0.\n");
        }

        // check the sun constraint.
        if (getSunConstraint().equals("")) {
            // The sun default is a number, so concatenating an empty string turns it into text
            // before it is written into the field.
            setSunConstraint(sunConstraintSelected(),
                             VisiplotOptionsHandler.defaultSunCon + "");
        }

        if (sunConstraintSelected()) {
            String val = getSunConstraint();

            // Unlike the other constraints, the sun angle goes through validInteger, with bounds
            // -25 and 0.
            if (!VisiPlotOptions.isReadFromOB(val) && !VisiPlotOptions.validInteger(val, -25, 0))
                rc.append("Sunset angle must be an integer between" + " -25 and 0.\n");
        }

        return rc.toString();
    }

    /**
     * Read-only fields are painted grey and editable ones white, which gives each constraint
     * checkbox its visual cue. setEditable(false) leaves the field enabled, so its text can still
     * be selected and read.
     */
    private void setEditable(JTextField t, boolean ed) {
        t.setEditable(ed);

        if (ed)
            t.setBackground(Color.white);
        else
            t.setBackground(Color.gray);
    }
}
