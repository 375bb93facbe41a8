package org.renvivel.ohs.phase2.visiplot;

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

/**
 * The panel contains constraints evaluations for the visibility plots.
 */

public class PlotOptionsPanel extends JPanel {

    private JLabel startTimeLabel_;
    private JTextField startTimeEdit_;
    private JLabel endTimeLabel_;
    private JTextField endTimeEdit_;
    private JCheckBox groupIdentOBsCheckBox_;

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
     * Blank label that fills the right-hand cell next to the time intervals checkbox, so the
     * seven-by-two grid keeps each checkbox in the left column.
     */
    private JLabel columnHolder_;
    private JCheckBox zenithConstraintCheckBox_;


    /**
     * Creates a new <code>PlotOptionsPanel</code> instance.
     */
    public PlotOptionsPanel(boolean disablePlotOptions) {
        // When disablePlotOptions is true, every constraint widget and both time fields are
        // disabled right after creation. enableOptions is private, so nothing outside this class
        // can enable them again.
        initComponents(disablePlotOptions);
    }



    private void initComponents(boolean disablePlotOptions) {

        // instantiate all fields
        startTimeLabel_ = new JLabel();
        startTimeEdit_ = new JTextField();
        endTimeLabel_ = new JLabel();
        endTimeEdit_ = new JTextField();
        groupIdentOBsCheckBox_ = new JCheckBox();
        airMassConCheckBox_ = new JCheckBox();
        airMassConEdit_ = new JTextField();

        moonDistConCheckBox_ = new JCheckBox();
        moonDistConEdit_ = new JTextField();

        fliConCheckBox_ = new JCheckBox();
        fliConEdit_ = new JTextField();

        sunCheckBox_ = new JCheckBox();
        sunConEdit_ = new JTextField();

        execTimeCheckBox_ = new JCheckBox();
        columnHolder_ = new JLabel();
        timeIntervalCheckBox_ = new JCheckBox();

        siderealTimeIntervalCheckBox_ = new JCheckBox();

        zenithConstraintCheckBox_ = new JCheckBox();

        setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        // Three rows of two: the start label and field, the end label and field, then the group
        // checkbox alone in the last row.
        northPanel.setLayout(new GridLayout(3, 2, 10, 0));
        add(northPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        // Seven rows of two, filled left to right in add order: four checkbox and field pairs,
        // then time intervals, execution time, and finally sidereal beside zenith. Adding or
        // removing a widget moves every later one into the other column unless a filler cell is
        // changed to match.
        centerPanel.setLayout(new GridLayout(7, 2, 10, 0));
        add(centerPanel, BorderLayout.CENTER);

        centerPanel.setBorder(new TitledBorder("Constraints"));

        // initialize panel widgets
        startTimeLabel_.setText("Start Time:");
        startTimeLabel_.setFont(new Font("Dialog", Font.BOLD, 11));
        endTimeLabel_.setText("End Time (not implemented):");
        endTimeLabel_.setFont(new Font("Dialog", Font.BOLD, 11));

        // The end time field is never made editable in this class. setEditable also turns it grey.
        setEditable(endTimeEdit_, false);
        endTimeEdit_.setBackground(Color.gray);
        groupIdentOBsCheckBox_.setText("group identical OBs");

        northPanel.add(startTimeLabel_);
        northPanel.add(startTimeEdit_);
        northPanel.add(endTimeLabel_);
        northPanel.add(endTimeEdit_);

        northPanel.add(groupIdentOBsCheckBox_);

        airMassConCheckBox_.setText("air mass");
        // ChangeListener fires on every model change, including rollover and press, not only on
        // selection. The handler reads isSelected again on each call, so repeated firing does no
        // harm. The same applies to the three listeners below.
        airMassConCheckBox_.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                airMassConRadio_StateChanged(evt);
            }
        });
        centerPanel.add(airMassConCheckBox_);
        centerPanel.add(airMassConEdit_);

        moonDistConCheckBox_.setText("moon distance");
        moonDistConCheckBox_.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                moonDistConRadio_StateChanged(evt);
            }
        });
        centerPanel.add(moonDistConCheckBox_);
        centerPanel.add(moonDistConEdit_);

        fliConCheckBox_.setText("fractional lunar ill.");
        fliConCheckBox_.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                fliConRadio_StateChanged(evt);
            }
        });
        centerPanel.add(fliConCheckBox_);
        centerPanel.add(fliConEdit_);

        sunCheckBox_.setText("sun angle");
        sunCheckBox_.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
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
        // Filler cell so that the sidereal and zenith checkboxes end up together in the last row.
        centerPanel.add(new JLabel());

        siderealTimeIntervalCheckBox_.setText("st time intervals");
        centerPanel.add(siderealTimeIntervalCheckBox_);

        zenithConstraintCheckBox_.setText("zenith constraint");
        centerPanel.add(zenithConstraintCheckBox_);


        if(disablePlotOptions) {
            enableOptions(false);
        }

    }


    /**
     * Disabling is separate from setEditable: a disabled field ignores input whatever its editable
     * flag. groupIdentOBsCheckBox_ is not in this list, so it stays usable.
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


    /**
     * Listener for when the status of the sunConRadio_ changes. Delegated
     * operation at the Java Beans level. Will Enable or disable sunConEdit_
     */
    private void sunConRadio_StateChanged(ChangeEvent evt) {
        setEditable(sunConEdit_, sunCheckBox_.isSelected());
    }


    /**
     * Entry point for the default Start Time constraint.
     */
    public void setStartTime(String startTime) {
        startTimeEdit_.setText(startTime);
    }


    /**
     * Entry point for the default Start Time constraint.
     */
    public String getStartTime() {
        return startTimeEdit_.getText();
    }


    /**
     * Entry point for the default End Time constraint.
     */
    public String getEndTime() {
        return endTimeEdit_.getText();
    }


    /**
     * Entry point for the default End Time constraint.
     */
    public void setEndTime(String endTime) {
        endTimeEdit_.setText(endTime);
    }


    /**
     * Entry point for the default Sun Constraint.
     *
     * @param en Whether the constraint is selected.
     * @param value The value for the constraint.
     */
    public void setSunConstraint(boolean en, String value) {
        sunCheckBox_.setSelected(en);
        // Automatically EnableOrDisable (based on en) sunConEdit_
        setEditable(sunConEdit_, en);

        // A null value keeps the current text, so callers can change only the selection.
        if (value != null) {
            sunConEdit_.setText(value);
        }

    }


    /**
     * Determines if the Sun constraint has been selected.
     *
     * @return selected or not
     */
    public boolean sunConstraintSelected() {
        return sunCheckBox_.isSelected();
    }


    /**
     * Gets the value of the Sun constraint text field.
     *
     * @return the text in the Sun constrant text field
     */
    public String getSunConstraint() {
        return sunConEdit_.getText();
    }


    /**
     * Listener for when the status of the fliConRadio_ changes. Delegated
     * operation at the Java Beans level. Will Enable or disable fliConEdit_
     */
    private void fliConRadio_StateChanged(ChangeEvent evt) {
        setEditable(fliConEdit_, fliConCheckBox_.isSelected());
    }


    /**
     * Sets up the FLI constraint.
     *
     * @param en If true, the constraint is on, otherwise the constraint is off
     * @param value the value of the constraint
     */
    public void setFLIConstraint(boolean en, String value) {
        fliConCheckBox_.setSelected(en);
        setEditable(fliConEdit_, en);

        if (value != null) {
            fliConEdit_.setText(value);
        }

    }


    /**
     * Determines if the FLI constraint has been selected.
     *
     * @return selected or not
     */
    public boolean fliConstraintSelected() {
        return fliConCheckBox_.isSelected();
    }


    /**
     * Gets the FLI constraint text.
     *
     * @return text of the FLI constraint
     */
    public String getFLIConstraint() {
        return fliConEdit_.getText();
    }


    /**
     * Listener for when the status of the moonDistConRadio_ changes. Delegated
     * operation at the Java Beans level. Will automatically Enable or disable
     * moonDistConEdit_
     */
    private void moonDistConRadio_StateChanged(ChangeEvent evt) {
        setEditable(moonDistConEdit_, moonDistConCheckBox_.isSelected());
    }


    /**
     * Selects or clears the moon distance constraint and makes its field editable to match. A null
     * value leaves the text unchanged.
     */
    public void setMoonDistConstraint(boolean en, String value) {
        moonDistConCheckBox_.setSelected(en);
        setEditable(moonDistConEdit_, en);

        if (value != null) {
            moonDistConEdit_.setText(value);
        }

    }


    /**
     * Determines if the moon distance constraint has been selected.
     *
     * @return selected or not
     */
    public boolean moonDistConstraintSelected() {
        return moonDistConCheckBox_.isSelected();
    }



    public boolean zenithConstraintSelected() {
        return zenithConstraintCheckBox_.isSelected();
    }


    public void setZenithConstraint(boolean enabled){
        // Zenith has no text field, so only the selection is stored.
        zenithConstraintCheckBox_.setSelected(enabled);
    }


    /**
     * Gets the moon distance constraint text.
     *
     * @return moon distance text
     */
    public String getMoonDistConstraint() {
        return moonDistConEdit_.getText();
    }


    /**
     * Listener for when the status of the airMassConRadio_ changes. Delegated
     * operation at the Java Beans level. Will Enable or disable
     * airMassConEdit_
     */

    private void airMassConRadio_StateChanged(ChangeEvent evt) {
        setEditable(airMassConEdit_, airMassConCheckBox_.isSelected());

    }


    /**
     * Sets the air mass constraint.
     *
     * @param en If true the constraint is on, otherwise the constraint is off
     * @param value the value of the air mass constraint
     */
    public void setAirMassConstraint(boolean en, String value) {
        airMassConCheckBox_.setSelected(en);
        setEditable(airMassConEdit_, en);

        if (value != null) {
            airMassConEdit_.setText(value);
        }

    }


    /**
     * Determines if the air mass constraint has been selected.
     *
     * @return selected or not
     */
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


    public boolean timeIntervalConstraintSelected() {
        return timeIntervalCheckBox_.isSelected();

    }


    public void setSiderealTimeIntervalConstraint(boolean en) {
        siderealTimeIntervalCheckBox_.setSelected(en);
    }


    public boolean siderealTimneIntervalConstraintSelected() {
        return siderealTimeIntervalCheckBox_.isSelected();
    }


    public void setGroupIdentOBsConstraint(boolean en) {
        groupIdentOBsCheckBox_.setSelected(en);
    }


    public boolean groupIdentOBsConstraintSelected() {
        return groupIdentOBsCheckBox_.isSelected();
    }


    /**
     * Check each text fields for content. Empty value is treated as default
     * value. Start and end time will be checked as well. Will perform range
     * checking for each of the constraints and present a user readable error
     * if the range checking fails
     *
     * @return an error message for any constraints that are out of range, or an
     * empty string if all ranges are ok.
     */
    public String checkEntries() {
        // Errors are collected rather than returned at the first failure, so one call reports
        // every failing entry. An empty result means all checks passed.
        StringBuffer rc = new StringBuffer("");

        // check start time and end time
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date startTime;
        // parse with a ParsePosition returns null on failure instead of throwing ParseException.
        // Only the leading text must match the pattern, so anything after the seconds is ignored.
        // An empty field also gives null.
        startTime = formatter.parse(startTimeEdit_.getText(),
                new ParsePosition(0));

        //check the date format of start time
        if (startTime == null) {
            rc.append("Start time is not ISO format: yyyy-MM-dd'T'HH:mm:ss\n");
        }

        Date endTime;
        endTime = formatter.parse(endTimeEdit_.getText(), new ParsePosition(0));
        //check the date format of end time
        if (endTime == null) {
            rc.append("End time is not ISO format: yyyy-MM-dd'T'HH:mm:ss");
        }

        // A blank field is filled with VisiPlotOptions.useOBValue before validation, so the check
        // below sees that value rather than an empty string. The call writes the value back into
        // the field and also resets the field's editability to the current selection.
        if (getAirMassConstraint().equals("")) {
            setAirMassConstraint(this.airMassConstraintSelected(),
                    VisiPlotOptions.useOBValue);
        }

        // Only a selected constraint is range checked, so an unselected field may hold any text.
        // Values accepted by isReadFromOB skip the numeric check.
        if (this.airMassConstraintSelected()) {
            String val = this.getAirMassConstraint();

            if (!VisiPlotOptions.isReadFromOB(val)
                    && !VisiPlotOptions.validDouble(val, 1.000, 2.50)) {
                rc.append("Air Mass must be a number between 1.0 and 2.5\n");
            }

        }

        // Moon Distance.
        if (getMoonDistConstraint().equals("")) {
            setMoonDistConstraint(this.moonDistConstraintSelected(),
                    VisiPlotOptions.useOBValue);
        }

        if (this.moonDistConstraintSelected()) {
            String val = this.getMoonDistConstraint();

            if (!VisiPlotOptions.isReadFromOB(val)
                    && !VisiPlotOptions.validDouble(val, 0.000, 180.000)) {
                rc.append("Moon Distance must be a number between 0.0 and 180.0.\n");
            }
        }

        // ===========================================================
        // fli constraint
        if (getFLIConstraint().equals("")) {
            setFLIConstraint(this.fliConstraintSelected(),
                    VisiPlotOptions.useOBValue);
        }

        if (this.fliConstraintSelected()) {
            String val = this.getFLIConstraint();

            if (!VisiPlotOptions.isReadFromOB(val)
                    && !VisiPlotOptions.validDouble(val, 0.000, 1.000)) {
                rc.append("Fraction Lunar Illum. must be a number between 0.0 and 1.0.\n");
            }
        }

        // ============================================================
        // sun Constraint
        if (getSunConstraint().equals("")) {
            // Unlike the other three constraints, a blank sun angle is replaced with
            // VisiPlotOptions.defaultSunCon, not useOBValue.
            setSunConstraint(this.sunConstraintSelected(),
                    VisiPlotOptions.defaultSunCon);
        }

        if (this.sunConstraintSelected()) {
            String val = this.getSunConstraint();

            if (!VisiPlotOptions.isReadFromOB(val)
                    && !VisiPlotOptions.validInteger(val, -25, 0)) {
                rc.append("Sunset angle must be an integer between -25 and 0.\n");
            }
        }

        return rc.toString();
    }


    /**
     * Keeps editability and background colour in step: white when editable, grey when not. Calling
     * setEditable on a field directly would leave its colour unchanged.
     */
    private void setEditable(JTextField t, boolean ed) {
        t.setEditable(ed);

        if (ed) {
            t.setBackground(Color.white);
        }
        else {
            t.setBackground(Color.gray);
        }

    }

}
