/*
 * Edits visibility plot options in a Swing dialog with four tabs (plot, header, advanced, colors)
 * over a button row. showDialog copies a VisiPlotOptions into the panels with loadSettings, shows
 * the dialog, and, if the user accepted, writes the panel values back into the same object with
 * saveSettings. The OK button only closes with acceptance when checkEntries returns an empty
 * string, and settingsAccepted_ is the state that closeDialog hands back to showDialog. The load
 * and save buttons move settings through a file picked with one shared chooser; loading keeps the
 * start and end time currently shown. Colours are kept as "r,g,b" strings: getRGBColors splits
 * them and the getColor*Value helpers build them.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;

public class VPlotOptionsDialog extends JDialog {

    private JPanel buttonPanel_;

    private JButton okButton_;

    private JButton cancelButton_;

    private JButton loadButton_;

    private JButton saveButton_;

    private JTabbedPane optionsEditorTabPane_;

    private PlotOptionsPanel plotOptionsPanel_; // first tab pane

    private HeaderOptionsPanel headerOptionsPanel_; // second tab pane.

    private MiscOptionsPanel miscOptionsPanel_; // third tab pane.

    private ColorOptionsPanel colorOptionsPanel_; // fourth tab pane.

    /**
     * Static, so one chooser is shared by every instance of this dialog; it is created lazily by
     * getFileChooser on the first load or save.
     */
    private static JFileChooser fileChooser_;

    /**
     * Set only by closeDialog(boolean) and reset to false at the start of each showDialog call, so
     * a dialog closed any other way reads as not accepted.
     */
    private boolean settingsAccepted_ = false;

    /** Creates the options dialog. */
    public VPlotOptionsDialog(Frame parent, boolean modal, boolean disablePlotOptions) {
        // Whether the dialog blocks the caller depends on modal; showDialog only sees the user's
        // choice on return when the dialog is modal.
        super(parent, modal);
        // The panels must exist before pack sizes the dialog, and disablePlotOptions reaches only
        // the plot tab.
        initComponents(disablePlotOptions);
        this.setTitle("Visibility Plot Options");
        pack();
    }

    /**
     * Returns true only if the user pressed OK with valid entries; in that case visiplotOptions
     * has been overwritten with the dialog's values, otherwise it is left as loaded.
     */
    public boolean showDialog(VisiPlotOptions visiplotOptions) {
        // Cleared here so an acceptance from an earlier showing of the same dialog does not carry
        // over.
        settingsAccepted_ = false;
        // load the passed options into the components of the dialog
        loadSettings(visiplotOptions);
        // then show the dialog
        this.show();
        // when it returns check if the user accepted the values. If so store
        // them back to the passed options.
        if (getSettingsAccepted()) {
            // Runs after show returns, so for a modal dialog every panel already holds the user's
            // final values.
            saveSettings(visiplotOptions);
        }

        return getSettingsAccepted();
    }

    /** Builds the button panel and the tabbed option panels. */
    private void initComponents(boolean disablePlotOptions) {
        buttonPanel_ = new JPanel();
        okButton_ = new JButton();
        cancelButton_ = new JButton();
        loadButton_ = new JButton();
        saveButton_ = new JButton();
        optionsEditorTabPane_ = new JTabbedPane();

        buttonPanel_.setLayout(new FlowLayout());

        okButton_.setText("OK");
        okButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // if ok, check entries
                String entries = checkEntries();
                // checkEntries returns "" when all panels are valid; any text means at least one
                // panel reported a problem and the dialog stays open.
                if (entries.length() > 0) {
                    // if error
                    showMessage(entries, "Please correct settings before proceeding");
                } else {
                    // Marks the settings as accepted before hiding, so showDialog sees true.
                    closeDialog(true);
                }
            }
        });
        buttonPanel_.add(okButton_);

        cancelButton_.setText("cancel");
        cancelButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Closes without accepting, so showDialog leaves its options object unchanged.
                closeDialog(false);
            }
        });
        buttonPanel_.add(cancelButton_);

        loadButton_.setText("load settings");
        loadButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The no-argument overload reads a file into the panels; nothing is accepted until
                // OK is pressed.
                loadSettings();
            }
        });
        buttonPanel_.add(loadButton_);

        saveButton_.setText("save settings");
        saveButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The no-argument overload writes the current panel values to a file and does not
                // close the dialog.
                saveSettings();
            }
        });
        buttonPanel_.add(saveButton_);

        // The content pane of a JDialog uses BorderLayout by default, so these string constraints
        // put the buttons below the tabs and let the tabs take the remaining space.
        getContentPane().add(buttonPanel_, "South");

        getContentPane().add(optionsEditorTabPane_, "Center");

        // Passing disablePlotOptions through lets callers open the dialog with the plot tab's
        // controls disabled.
        plotOptionsPanel_ = new PlotOptionsPanel(disablePlotOptions);
        plotOptionsPanel_.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        headerOptionsPanel_ = new HeaderOptionsPanel();
        headerOptionsPanel_.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        miscOptionsPanel_ = new MiscOptionsPanel();
        miscOptionsPanel_.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        colorOptionsPanel_ = new ColorOptionsPanel();
        colorOptionsPanel_.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        buttonPanel_.setBorder(new EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));

        // Tab order here fixes which panel the user sees first; the plot tab is the default
        // selection.
        optionsEditorTabPane_.addTab("plot", plotOptionsPanel_);
        optionsEditorTabPane_.addTab("header", headerOptionsPanel_);
        optionsEditorTabPane_.addTab("advanced", miscOptionsPanel_);
        optionsEditorTabPane_.addTab("colors", colorOptionsPanel_);
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Closing through a window event counts as a cancel, so settingsAccepted_ stays false.
        closeDialog(false);

    }

    /**
     * Delegates to the colors tab, so the caller gets the panel's items as they currently stand.
     */
    public ChartColorItem[] getChartColorItems() {
        return colorOptionsPanel_.getChartColorItems();
    }

    private void closeDialog(boolean acceptSettings) {
        // The flag is stored before setVisible(false) because hiding a modal dialog lets the
        // blocked show call in showDialog return and read it.
        settingsAccepted_ = acceptSettings;
        setVisible(false);
        // dispose frees the window's native resources; a later showDialog can display it again,
        // since Swing recreates them on show.
        dispose();
    }

    // ---------------------------- utility methods -------------------

    private void showMessage(String msg, String title) {
        // Wraps the text in an array so JOptionPane treats it as a single message entry;
        // multi-line text from checkEntries keeps its line breaks.
        JOptionPane.showMessageDialog(this, new Object[] { msg }, title, JOptionPane.ERROR_MESSAGE);
    }

    // -------------------- control methods --------------------
    public boolean getSettingsAccepted() {
        return settingsAccepted_;
    }

    /** Loads settings into the dialog from a file specified with the JFileChooser. Start and end time keep their
     * current values. */
    private void loadSettings() {
        // Reuses the shared chooser, so its current directory carries over from earlier load or
        // save calls in any instance.
        JFileChooser fc = getFileChooser();
        fc.setDialogTitle("Select settings file to load");
        int returnVal = fc.showOpenDialog(this);
        File target = fc.getSelectedFile();
        // Nothing happens unless the user approved a file; cancelling the chooser leaves the
        // panels untouched.
        if ((target != null) && (returnVal == JFileChooser.APPROVE_OPTION)) {
            FileReader fr;
            try {
                fr = new FileReader(target);
                // start and end time are exceptions which are not default from
                // file.
                String startDate = plotOptionsPanel_.getStartTime();
                String endDate = plotOptionsPanel_.getEndTime();

                VisiPlotOptions opts = new VisiPlotOptions(fr);
                // Overwrites the file's times with the ones captured above, so the loadSettings
                // call below does not change the time fields.
                opts.setValue(VisiPlotOptions.startTimeKey, startDate);
                opts.setValue(VisiPlotOptions.endTimeKey, endDate);

                // Only the panels change here; the options object passed to showDialog is only
                // updated if the user later presses OK.
                loadSettings(opts);
                fr.close();
            } catch (IOException e) {
                // Any read error is reported in a dialog and the panels keep the values they had.
                JOptionPane.showMessageDialog(this, new Object[] { "Error reading settings: " + e.getMessage() },
                        "Error reading settings", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Saves the settings from the dialog to a file specified with the JFileChooser. */
    private void saveSettings() {
        // Stays false if writing throws, so the success message is only shown after a complete
        // write and close.
        boolean saved = false;
        // Validation happens before the chooser opens, so invalid settings can never reach a file.
        String entries = checkEntries();
        if (entries.length() > 0) {
            JOptionPane.showMessageDialog(this, new Object[] { entries }, "Please correct settings before saving",
                    JOptionPane.ERROR_MESSAGE);
        } else {
            JFileChooser fc = getFileChooser();
            fc.setDialogTitle("Select file to save settings");
            int returnVal = fc.showSaveDialog(this);
            File target =  fc.getSelectedFile();
            if ((target != null) && (returnVal == JFileChooser.APPROVE_OPTION)) {
                try {
                    final FileWriter fw = new FileWriter(target);
                    // A fresh options object receives only the keys that
                    // saveSettings(VisiPlotOptions) sets, so the file holds exactly the dialog's
                    // current state.
                    final VisiPlotOptions opts = new VisiPlotOptions();
                    saveSettings(opts);
                    opts.writeTo(fw);
                    // Flushed and closed before saved is set, so an error on either step still
                    // counts as a failed save.
                    fw.flush();
                    fw.close();
                    saved = true;
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, new Object[] { "Error saving settings: " + e.getMessage() },
                            "Error saving settings", JOptionPane.ERROR_MESSAGE);
                }
                if (saved) {
                    JOptionPane.showMessageDialog(this, new Object[] { "Options saved to file." }, "Saving settings",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    /** Saves the settings from the dialog to the passed VisiPlotOptions. */
    public void saveSettings(VisiPlotOptions settings) {
        // Every key written here is also read back by loadSettings(VisiPlotOptions), so a save
        // followed by a load restores the same panel state; start and end time are included even
        // though a load from file replaces them with the dialog's current times.
        settings.setValue(VisiPlotOptions.startTimeKey, plotOptionsPanel_.getStartTime());
        settings.setValue(VisiPlotOptions.endTimeKey, plotOptionsPanel_.getEndTime());

        // Each constraint is stored as an enabled flag plus, where the panel has one, a separate
        // value key, which lets a value survive while its constraint is switched off.
        settings.setValue(VisiPlotOptions.airMassConEnabledKey, plotOptionsPanel_.airMassConstraintSelected());
        settings.setValue(VisiPlotOptions.airMassConKey, plotOptionsPanel_.getAirMassConstraint());

        settings.setValue(VisiPlotOptions.obexecConKey, plotOptionsPanel_.execTimeConstraintSelected());

        settings.setValue(VisiPlotOptions.obtimeIntervalConKey, plotOptionsPanel_.timeIntervalConstraintSelected());
        settings.setValue(VisiPlotOptions.obSiderealTimeIntervalConKey,plotOptionsPanel_.siderealTimneIntervalConstraintSelected());

        settings.setValue(VisiPlotOptions.fliConEnabledKey, plotOptionsPanel_.fliConstraintSelected());
        settings.setValue(VisiPlotOptions.fliConKey, plotOptionsPanel_.getFLIConstraint());

        settings.setValue(VisiPlotOptions.groupPlotKey, plotOptionsPanel_.groupIdentOBsConstraintSelected());

        settings.setValue(VisiPlotOptions.moonDistConEnabledKey, plotOptionsPanel_.moonDistConstraintSelected());
        settings.setValue(VisiPlotOptions.moonDistConKey, plotOptionsPanel_.getMoonDistConstraint());

        settings.setValue(VisiPlotOptions.sunConEnabledKey, plotOptionsPanel_.sunConstraintSelected());
        settings.setValue(VisiPlotOptions.sunConKey, plotOptionsPanel_.getSunConstraint());

        settings.setValue(VisiPlotOptions.zenithConKey, plotOptionsPanel_.zenithConstraintSelected());

        // The header tab's choices are stored one key per column, and each is read back with
        // isEnabled.
        settings.setValue(VisiPlotOptions.reportDecKey, headerOptionsPanel_.getDec());
        settings.setValue(VisiPlotOptions.reportExecTimeKey, headerOptionsPanel_.getExecTime());
        settings.setValue(VisiPlotOptions.reportStartTimeKey, headerOptionsPanel_.getStartTime());
        settings.setValue(VisiPlotOptions.reportStartTimeKey, headerOptionsPanel_.getStartTime());
        settings.setValue(VisiPlotOptions.reportFLIKey, headerOptionsPanel_.getFLI());
        settings.setValue(VisiPlotOptions.reportAirMassKey, headerOptionsPanel_.getAirMass());
        settings.setValue(VisiPlotOptions.reportMoonDistKey, headerOptionsPanel_.getMoonDistance());
        settings.setValue(VisiPlotOptions.reportOBIdKey, headerOptionsPanel_.getOBId());
        settings.setValue(VisiPlotOptions.reportProgIdKey, headerOptionsPanel_.getProgId());
        settings.setValue(VisiPlotOptions.reportRAKey, headerOptionsPanel_.getRA());
        settings.setValue(VisiPlotOptions.reportRankKey, headerOptionsPanel_.getRankClass());
        settings.setValue(VisiPlotOptions.reportSeeingKey, headerOptionsPanel_.getSeeing());
        settings.setValue(VisiPlotOptions.reportSkyTransKey, headerOptionsPanel_.getSkyTrans());

        // Sort order is read from the header tab but stored as a plain value, unlike the header
        // column flags.
        settings.setValue(VisiPlotOptions.sortPlotKey, headerOptionsPanel_.getSortOrder());
        settings.setValue(VisiPlotOptions.dataQueryIntKey, miscOptionsPanel_.getPrecision());
        settings.setValue(VisiPlotOptions.printerName, miscOptionsPanel_.getPrinterName());

        settings.setValue(VisiPlotOptions.printerName, miscOptionsPanel_.getPrinterName());

        // Each colour item gives three colours (perimeter, area, labels), each stored under its
        // own key as an "r,g,b" string.
        settings.setValue(VisiPlotOptions.airMassLineColor, getColorLineValue(colorOptionsPanel_.getAirMass()));
        settings.setValue(VisiPlotOptions.airMassAreaColor, getColorAreaValue(colorOptionsPanel_.getAirMass()));
        settings.setValue(VisiPlotOptions.airMassLabelsColor, getColorLabelsValue(colorOptionsPanel_.getAirMass()));

        settings.setValue(VisiPlotOptions.fliLineColor, getColorLineValue(colorOptionsPanel_.getFli()));
        settings.setValue(VisiPlotOptions.fliAreaColor, getColorAreaValue(colorOptionsPanel_.getFli()));
        settings.setValue(VisiPlotOptions.fliLabelsColor, getColorLabelsValue(colorOptionsPanel_.getFli()));

        settings.setValue(VisiPlotOptions.moonDistLineColor, getColorLineValue(colorOptionsPanel_.getMoonDist()));
        settings.setValue(VisiPlotOptions.moonDistAreaColor, getColorAreaValue(colorOptionsPanel_.getMoonDist()));
        settings.setValue(VisiPlotOptions.moonDistLabelsColor, getColorLabelsValue(colorOptionsPanel_.getMoonDist()));

        settings.setValue(VisiPlotOptions.sunLineColor, getColorLineValue(colorOptionsPanel_.getSun()));
        settings.setValue(VisiPlotOptions.sunAreaColor, getColorAreaValue(colorOptionsPanel_.getSun()));
        settings.setValue(VisiPlotOptions.sunLabelsColor, getColorLabelsValue(colorOptionsPanel_.getSun()));

        settings.setValue(VisiPlotOptions.obexecLineColor, getColorLineValue(colorOptionsPanel_.getExecTime()));
        settings.setValue(VisiPlotOptions.obexecAreaColor, getColorAreaValue(colorOptionsPanel_.getExecTime()));
        settings.setValue(VisiPlotOptions.obexecLabelsColor, getColorLabelsValue(colorOptionsPanel_.getExecTime()));

        settings.setValue(VisiPlotOptions.obSiderealTimeIntervalLineColor, getColorLineValue(colorOptionsPanel_.getSidereal()));
        settings.setValue(VisiPlotOptions.obSiderealTimeIntervalAreaColor, getColorAreaValue(colorOptionsPanel_.getSidereal()));
        settings.setValue(VisiPlotOptions.obSiderealTimeIntervalLabelsColor, getColorLabelsValue(colorOptionsPanel_.getSidereal()));

        settings.setValue(VisiPlotOptions.timeLineColor, getColorLineValue(colorOptionsPanel_.getTimeInterval()));
        settings.setValue(VisiPlotOptions.timeAreaColor, getColorAreaValue(colorOptionsPanel_.getTimeInterval()));
        settings.setValue(VisiPlotOptions.timeLabelsColor, getColorLabelsValue(colorOptionsPanel_.getTimeInterval()));
    }

    /**
     * Formats the item's perimeter colour as "r,g,b" in decimal with no spaces, e.g. a colour of
     * (255, 128, 0) gives "255,128,0"; alpha is dropped, which is the form getRGBColors parses.
     */
    private String getColorLineValue(ChartColorItem item) {
        int red = item.getPerimeterColor().getRed();
        int green = item.getPerimeterColor().getGreen();
        int blue = item.getPerimeterColor().getBlue();
        String result = new StringBuffer().append(red).append(",").append(green).append(",").append(blue).toString();
        return result;
    }

    /**
     * Same format as getColorLineValue but for the item's area colour.
     */
    private String getColorAreaValue(ChartColorItem item) {
        int red = item.getAreaColor().getRed();
        int green = item.getAreaColor().getGreen();
        int blue = item.getAreaColor().getBlue();
        String result = new StringBuffer().append(red).append(",").append(green).append(",").append(blue).toString();
        return result;
    }

    /**
     * Same format as getColorLineValue but for the item's labels colour.
     */
    private String getColorLabelsValue(ChartColorItem item) {
        int red = item.getLabelsColor().getRed();
        int green = item.getLabelsColor().getGreen();
        int blue = item.getLabelsColor().getBlue();
        String result = new StringBuffer().append(red).append(",").append(green).append(",").append(blue).toString();
        return result;
    }

    /** Loads the settings from the passed VisiPlotOptions into the dialog. */
    public void loadSettings(VisiPlotOptions settings) {
        plotOptionsPanel_.setStartTime(settings.getValue(VisiPlotOptions.startTimeKey));
        plotOptionsPanel_.setEndTime(settings.getValue(VisiPlotOptions.endTimeKey));

        // The enabled flag and the constraint value are given to the panel together, so each
        // constraint's checkbox and field are set in one call.
        plotOptionsPanel_.setAirMassConstraint(settings.isEnabled(VisiPlotOptions.airMassConEnabledKey), settings.getValue(VisiPlotOptions.airMassConKey));

        plotOptionsPanel_.setExecTimeConstraint(settings.isEnabled(VisiPlotOptions.obexecConKey));

        plotOptionsPanel_.setTimeIntervalConstraint(settings.isEnabled(VisiPlotOptions.obtimeIntervalConKey));
        plotOptionsPanel_.setSiderealTimeIntervalConstraint(settings.isEnabled(VisiPlotOptions.obSiderealTimeIntervalConKey));
        plotOptionsPanel_.setFLIConstraint(settings.isEnabled(VisiPlotOptions.fliConEnabledKey), settings.getValue(VisiPlotOptions.fliConKey));

        plotOptionsPanel_.setGroupIdentOBsConstraint(settings.isEnabled(VisiPlotOptions.groupPlotKey));

        plotOptionsPanel_.setMoonDistConstraint(settings.isEnabled(VisiPlotOptions.moonDistConEnabledKey), settings.getValue(VisiPlotOptions.moonDistConKey));

        plotOptionsPanel_.setSunConstraint(settings.isEnabled(VisiPlotOptions.sunConEnabledKey), settings.getValue(VisiPlotOptions.sunConKey));

        plotOptionsPanel_.setZenithConstraint(settings.isEnabled(VisiPlotOptions.zenithConKey));

        headerOptionsPanel_.setDec(settings.isEnabled(VisiPlotOptions.reportDecKey));
        headerOptionsPanel_.setExecTime(settings.isEnabled(VisiPlotOptions.reportExecTimeKey));
        headerOptionsPanel_.setStartTime(settings.isEnabled(VisiPlotOptions.reportStartTimeKey));
        headerOptionsPanel_.setFLI(settings.isEnabled(VisiPlotOptions.reportFLIKey));
        headerOptionsPanel_.setAirMass(settings.isEnabled(VisiPlotOptions.reportAirMassKey));
        headerOptionsPanel_.setMoonDistance(settings.isEnabled(VisiPlotOptions.reportMoonDistKey));
        headerOptionsPanel_.setOBId(settings.isEnabled(VisiPlotOptions.reportOBIdKey));
        headerOptionsPanel_.setProgId(settings.isEnabled(VisiPlotOptions.reportProgIdKey));
        headerOptionsPanel_.setRA(settings.isEnabled(VisiPlotOptions.reportRAKey));
        headerOptionsPanel_.setRankClass(settings.isEnabled(VisiPlotOptions.reportRankKey));
        headerOptionsPanel_.setSeeing(settings.isEnabled(VisiPlotOptions.reportSeeingKey));
        headerOptionsPanel_.setSkyTrans(settings.isEnabled(VisiPlotOptions.reportSkyTransKey));
        // Sort order is the only header setting passed as a value rather than an enabled flag.
        headerOptionsPanel_.setSortOrder(settings.getValue(VisiPlotOptions.sortPlotKey));

        // colors set
        String lineColor = settings.getValue(VisiPlotOptions.airMassLineColor);
        String areaColor = settings.getValue(VisiPlotOptions.airMassAreaColor);
        String labelsColor = settings.getValue(VisiPlotOptions.airMassLabelsColor);
        // setChartColorItem changes the item it is given and returns that same object, so the set
        // call hands the panel back the item it already owns.
        colorOptionsPanel_.setAirMass(setChartColorItem(colorOptionsPanel_.getAirMass(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.fliLineColor);
        areaColor = settings.getValue(VisiPlotOptions.fliAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.fliLabelsColor);
        colorOptionsPanel_.setFli(setChartColorItem(colorOptionsPanel_.getFli(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.moonDistLineColor);
        areaColor = settings.getValue(VisiPlotOptions.moonDistAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.moonDistLabelsColor);
        colorOptionsPanel_.setMoonDist(setChartColorItem(colorOptionsPanel_.getMoonDist(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.sunLineColor);
        areaColor = settings.getValue(VisiPlotOptions.sunAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.sunLabelsColor);
        colorOptionsPanel_.setSun(setChartColorItem(colorOptionsPanel_.getSun(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.obexecLineColor);
        areaColor = settings.getValue(VisiPlotOptions.obexecAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.obexecLabelsColor);
        colorOptionsPanel_.setExecTime(setChartColorItem(colorOptionsPanel_.getExecTime(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.obSiderealTimeIntervalLineColor);
        areaColor = settings.getValue(VisiPlotOptions.obSiderealTimeIntervalAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.obSiderealTimeIntervalLabelsColor);
        colorOptionsPanel_.setSidereal(setChartColorItem(colorOptionsPanel_.getSidereal(), true, true, lineColor, areaColor, labelsColor));

        lineColor = settings.getValue(VisiPlotOptions.timeLineColor);
        areaColor = settings.getValue(VisiPlotOptions.timeAreaColor);
        labelsColor = settings.getValue(VisiPlotOptions.timeLabelsColor);
        colorOptionsPanel_.setTimeInterval(setChartColorItem(colorOptionsPanel_.getTimeInterval(), true, true, lineColor, areaColor, labelsColor));

        // The default is a String parsed here; it is used when the stored value is not a valid
        // integer.
        int prec = Integer.valueOf(VisiPlotOptions.defaultPrecision).intValue();
        try {
            // getIntValue is expected to throw NumberFormatException for a missing or non-numeric
            // value, and the catch below restores the default in that case.
            prec = settings.getIntValue(VisiPlotOptions.dataQueryIntKey);
        } catch (NumberFormatException e) {
            prec = Integer.valueOf(VisiPlotOptions.defaultPrecision).intValue();
        }
        miscOptionsPanel_.setPrecision(prec);
        miscOptionsPanel_.setPrinterName(settings.getValue(VisiPlotOptions.printerName));
    }

    /**
     * Returns the same item it was given, with its perimeter, area and labels colours replaced;
     * hasArea and hasLabels do not affect the result. Current and new colours are printed to
     * standard output before and after the change.
     */
    private ChartColorItem setChartColorItem(ChartColorItem item, boolean hasArea, boolean hasLabels, String lineColor, String areaColor, String labelsColor) {
        ChartColorItem result = item;
        System.out.println();
        System.out.println(new StringBuffer().append("VPlotOptionsDialog.java: setting ChartColorItem ").append(item.getName()).toString());
        System.out.println(new StringBuffer().append("currentPerimeter: ").append(item.getPerimeterColor().toString()).append(" lineCol: ").append(lineColor).toString());
        System.out.println(new StringBuffer().append("currentArea: ").append(item.getAreaColor().toString()).append(" areaCol: ").append(areaColor).toString());
        System.out.println(new StringBuffer().append("currentLabels: ").append(item.getLabelsColor().toString()).append(" labelsCol: ").append(labelsColor).toString());
        int[] lineRGB;
        // A missing line colour falls back to grey (80, 80, 80), a missing area colour to black
        // (0, 0, 0), and missing labels to (0, 0, 50).
        if (lineColor != null) {
            lineRGB = getRGBColors(lineColor);
        } else {
            lineRGB = new int[] { 80, 80, 80 };
        }
        int[] areaRGB;
        if (areaColor != null) {
            areaRGB = getRGBColors(areaColor);
        } else {
            areaRGB = new int[] { 0, 0, 0 };
        }
        int[] labelsRGB;
        if (labelsColor != null) {
            labelsRGB = getRGBColors(labelsColor);
        } else {
            labelsRGB = new int[] { 0, 0, 50 };
        }
        // java.awt.Color throws IllegalArgumentException if any component is outside 0 to 255, so
        // an out-of-range value in a settings file stops the load at this point.
        Color lineCol = new Color(lineRGB[0], lineRGB[1], lineRGB[2]);
        Color areaCol = new Color(areaRGB[0], areaRGB[1], areaRGB[2]);
        Color labelsCol = new Color(labelsRGB[0], labelsRGB[1], labelsRGB[2]);

        result.setPerimeterColor(lineCol);
        result.setAreaColor(areaCol);
        result.setLabelsColor(labelsCol);

        System.out.println(new StringBuffer().append("currentPerimeter: ").append(item.getPerimeterColor().toString()).append(" lineCol: ").append(lineColor).toString());
        System.out.println(new StringBuffer().append("currentArea: ").append(item.getAreaColor().toString()).append(" areaCol: ").append(areaColor).toString());
        System.out.println(new StringBuffer().append("currentLabels: ").append(item.getLabelsColor().toString()).append(" labelsCol: ").append(labelsColor).toString());
        return result;
    }

    /**
     * Parses "r,g,b" into three ints, e.g. "255,128,0" gives {255, 128, 0}. With fewer than three
     * tokens the remaining entries stay 0; a fourth token throws ArrayIndexOutOfBoundsException,
     * and a non-numeric or space-padded token throws NumberFormatException.
     */
    private int[] getRGBColors(String colorString) {
        // decomposes a string in the format r,g,b into its
        // integer cmps

        int[] result = new int[3];

        // Commas are the only delimiter, so empty parts such as "255,,0" are skipped and produce
        // just two tokens.
        StringTokenizer st = new StringTokenizer(colorString, ",");

        int i = 0;
        while (st.hasMoreElements()) {
            result[i++] = Integer.parseInt(st.nextToken());
        }

        return result;
    }

    /**
     * Creates the shared chooser on first use; later calls return the same instance, so title and
     * directory set by one caller are what the next caller starts from.
     */
    private static JFileChooser getFileChooser() {

        if (fileChooser_ == null) {
            fileChooser_ = new SwingFileChooser();
        }
        return fileChooser_;
    }

    /** checks whether some entries are incorrect. */
    public String checkEntries() {
        // Collects the messages from the plot, header and advanced tabs, each followed by a
        // newline; the colors tab is not checked.
        StringBuffer rc = new StringBuffer();
        String msg;

        msg = plotOptionsPanel_.checkEntries();
        // An empty string from a panel means it is valid, so it adds nothing. For example, if only
        // the plot and advanced tabs return "bad time" and "bad precision", the result is "bad
        // time\nbad precision\n".
        if (msg.length() > 0) {
            rc.append(msg);
            rc.append("\n");
        }

        msg = headerOptionsPanel_.checkEntries();
        if (msg.length() > 0) {
            rc.append(msg);
            rc.append("\n");
        }

        msg = miscOptionsPanel_.checkEntries();
        if (msg.length() > 0) {
            rc.append(msg);
            rc.append("\n");
        }

        // Callers treat an empty result as all entries valid and any other result as a message to
        // show the user.
        return rc.toString();
    }

}
