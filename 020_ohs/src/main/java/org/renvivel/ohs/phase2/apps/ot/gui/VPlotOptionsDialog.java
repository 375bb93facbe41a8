/*
 * Modal Swing dialog that edits a VisiPlotOptions object across four tabs: plot, header, advanced
 * and colors. updateGUI copies an options object into the panels. showDialog then blocks on
 * setVisible until OK or cancel closes the dialog, and it copies the panel values back through
 * saveSettingsFromGUI only when OK was accepted. OK and "save settings" both run checkEntries
 * first and refuse to go on while any panel reports a problem. Loading a file replaces every panel
 * value except the start and end time, which stay as currently shown, and one static file chooser
 * is shared so the last folder is remembered.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.phase2.visiplot.MiscOptionsPanel;

public class VPlotOptionsDialog extends JDialog {
    /** button panel */
    private JPanel buttonPanel_;

    /** ok button */
    private JButton okButton_;

    /** cancel button */
    private JButton cancelButton_;

    /** load button */
    private JButton loadButton_;

    /** save button */
    private JButton saveButton_;

    /** options tabbed pane */
    private JTabbedPane optionsEditorTabPane_;

    /** plot options tab */
    private PlotOptionsPanel plotOptionsPanel_;

    /** header options tab */
    private HeaderOptionsPanel headerOptionsPanel_;

    /** misc (advanced) options tab */
    private MiscOptionsPanel miscOptionsPanel_;

    /** color options tab */
    private ColorOptionsPanel colorOptionsPanel_;

    /** use this to remember current folder during operations */
    private static JFileChooser fileChooser_;

    /**
     * set to true when OK clicked and to false when cancel clicked
     */
    private boolean settingsAccepted_ = false;

    // some default options.
    // obtained through VisiPlotOptions()
    private VisiPlotOptions visiPlotDefaultOptions;

    /**
     * Returns the options instance created in initComponents and handed to the color panel, so it
     * is the same object that panel was built with.
     */
    public VisiPlotOptions getVisiPlotDefaultOptions() {
        return visiPlotDefaultOptions;
    }

    /**
     * disablePlotOptions is passed to both the plot panel and the advanced panel; pack runs after
     * initComponents so the preferred size covers all tabs and the button row.
     */
    public VPlotOptionsDialog(java.awt.Frame parent, boolean modal,
            boolean disablePlotOptions) {
        super(parent, modal);

        initComponents(disablePlotOptions);

        this.setTitle("Visibility Plot Options");

        pack();
    }

    /** shows modal dialog and handles result */
    public void showDialog(VisiPlotOptions visiplotOptions) {
        // Reset so that an OK from an earlier showing of this dialog cannot cause this call to
        // overwrite the caller's options.
        settingsAccepted_ = false;
        updateGUI(visiplotOptions);

        // For a modal dialog this blocks until closeDialog hides it; for a non-modal one it
        // returns at once with the flag still false, so nothing is copied back.
        setVisible(true);

        if (getSettingsAccepted()) {
            saveSettingsFromGUI(visiplotOptions);
        }
    }

    private void initComponents(boolean disablePlotOptions) {
        buttonPanel_ = new JPanel();
        okButton_ = new JButton();
        cancelButton_ = new JButton();
        loadButton_ = new JButton();
        saveButton_ = new JButton();
        optionsEditorTabPane_ = new JTabbedPane();

        buttonPanel_.setLayout(new FlowLayout());

        okButton_.setText("OK"); // NOI18N
        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(
                    ActionEvent evt) {
                // An empty string means every panel passed; any text keeps the dialog open and is
                // shown as an error.
                String entries = checkEntries();
                if (entries.length() > 0) {
                    showMessage(entries,
                            "Please correct settings before proceeding");
                } else {
                    closeDialog(true);
                }
            }
        });
        buttonPanel_.add(okButton_);

        cancelButton_.setText("cancel"); // NOI18N
        cancelButton_.addActionListener(new ActionListener() {

            public void actionPerformed(
                    ActionEvent evt) {
                // Cancel never validates, so invalid entries can always be abandoned.
                closeDialog(false);
            }
        });
        buttonPanel_.add(cancelButton_);

        loadButton_.setText("load settings"); // NOI18N
        loadButton_.addActionListener(new ActionListener() {

            public void actionPerformed(
                    ActionEvent evt) {
                loadSettings();
            }
        });
        buttonPanel_.add(loadButton_);

        saveButton_.setText("save settings"); // NOI18N
        saveButton_.addActionListener(new ActionListener() {

            public void actionPerformed(
                    ActionEvent evt) {
                saveSettings();
            }
        });
        buttonPanel_.add(saveButton_);

        // The content pane uses its default BorderLayout here: buttons along the bottom, the tab
        // pane filling the rest.
        getContentPane().add(buttonPanel_, BorderLayout.SOUTH);

        getContentPane().add(optionsEditorTabPane_, BorderLayout.CENTER);

        plotOptionsPanel_ = new PlotOptionsPanel(disablePlotOptions);
        plotOptionsPanel_
                .setBorder(new javax.swing.border.EmptyBorder(
                        new java.awt.Insets(5, 5, 5, 5)));

        headerOptionsPanel_ = new HeaderOptionsPanel();
        headerOptionsPanel_
                .setBorder(new javax.swing.border.EmptyBorder(
                        new java.awt.Insets(5, 5, 5, 5)));

        miscOptionsPanel_ = new MiscOptionsPanel(disablePlotOptions);
        miscOptionsPanel_
                .setBorder(new javax.swing.border.EmptyBorder(
                        new java.awt.Insets(5, 5, 5, 5)));

        // A fresh default options object seeds the color panel, so its initial colors come from
        // VisiPlotOptions defaults until updateGUI replaces them.
        visiPlotDefaultOptions = new VisiPlotOptions();
        colorOptionsPanel_ = new ColorOptionsPanel(visiPlotDefaultOptions);
        colorOptionsPanel_
                .setBorder(new javax.swing.border.EmptyBorder(
                        new java.awt.Insets(5, 5, 5, 5)));

        buttonPanel_.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        // Tab order and titles are fixed here; the advanced tab is the MiscOptionsPanel.
        optionsEditorTabPane_.addTab("plot", plotOptionsPanel_);
        optionsEditorTabPane_.addTab("header", headerOptionsPanel_);
        optionsEditorTabPane_.addTab("advanced", miscOptionsPanel_);
        optionsEditorTabPane_.addTab("colors", colorOptionsPanel_);
    }

    public ChartColorItem[] getChartColorItems() {
        return colorOptionsPanel_.getChartColorItems();
    }

    /**
     * The flag is set before hiding because the blocked setVisible(true) in showDialog returns as
     * soon as the dialog is hidden and reads it immediately.
     */
    private void closeDialog(boolean acceptSettings) {
        settingsAccepted_ = acceptSettings;
        setVisible(false);
        dispose();
    }

    private void showMessage(String msg, String title) {
        JOptionPane.showMessageDialog(this, new Object[] { msg }, title,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * checks whether settings have been accepted after the dialog
     * has been shown.
     * 
     * @return
     *            true if OK has been pressed
     * 
     *         false if cancel has been pressed
     */
    public boolean getSettingsAccepted() {
        return settingsAccepted_;
    }

    private void loadSettings() {
        JFileChooser fc = getFileChooser();
        fc.setDialogTitle("Select settings file to load");

        // Both the approve result and a non-null selection are required below; cancelling the
        // chooser can still leave an earlier selection in the shared chooser.
        int returnVal = fc.showOpenDialog(this);
        File target = fc.getSelectedFile();

        if (target != null && returnVal == JFileChooser.APPROVE_OPTION) {
            // taking a FileReader to read the
            // ASCII file

            try {
                FileReader fr = new FileReader(target);

                // The time window is read from the panel before the file is parsed and written
                // over the loaded values, so loading a file never changes the displayed start and
                // end time.
                String startDate = plotOptionsPanel_.getStartTime();
                String endDate = plotOptionsPanel_.getEndTime();

                // use handler to read file
                VisiPlotOptions opts = VisiplotOptionsHandler.readFrom(fr);

                // now set the start and end time
                opts.getVisicalcOptions().setStartTime(
                        Convert.ISODateToDate(startDate));
                opts.getVisicalcOptions().setEndTime(
                        Convert.ISODateToDate(endDate));
                fr.close();
                updateGUI(opts);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, new Object[] {
                        "Error reading settings: " + e.getMessage() },
                        "Error reading settings", JOptionPane.ERROR_MESSAGE);
            } catch (java.text.ParseException e) {
                // A start or end time the converter cannot parse is only printed; the panels are
                // then left unchanged.
                e.printStackTrace();
            }
        }

    }

    private void saveSettings() {
        // Validation runs before the chooser opens so invalid settings are never written.
        String entries = checkEntries();
        if (entries.length() > 0) {
            JOptionPane.showMessageDialog(this, new Object[] { entries },
                    "Please correct settings before saving",
                    JOptionPane.ERROR_MESSAGE);
        } else {
            // write current settings to disk file so they can
            // be reloaded In future.
            JFileChooser fc = getFileChooser();
            fc.setDialogTitle("Select file to save settings");
            int returnVal = fc.showSaveDialog(this);
            File target = fc.getSelectedFile();

            if (target != null && returnVal == JFileChooser.APPROVE_OPTION) {
                boolean saved = false;
                try {
                    FileWriter fw = new FileWriter(target);
                    // A new options object is filled only from the panels, so the file reflects
                    // what is on screen, not the object passed to showDialog.
                    VisiPlotOptions opts = new VisiPlotOptions();

                    // load into visiplotOptions
                    saveSettingsFromGUI(opts);

                    VisiplotOptionsHandler.writeTo(fw, opts);

                    fw.flush();
                    fw.close();
                    saved = true;
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, new Object[] {
                            "Error saving settings: " + e.getMessage() },
                            "Error saving settings",
                            JOptionPane.ERROR_MESSAGE);
                }
                // The confirmation appears only when the writer was flushed and closed without an
                // IOException.
                if (saved) {
                    JOptionPane.showMessageDialog(this,
                            new Object[] { "Options saved to file." },
                            "Saving settings",
                            JOptionPane.INFORMATION_MESSAGE);

                }
            }
        }
    }

    /** transfers the settings from the GUI elements into the settings object */
    public void saveSettingsFromGUI(VisiPlotOptions settings) {
        // The three time-related setters share one try: if the start time fails to parse, the
        // executable check and end time are skipped too, while all settings after the catch are
        // still copied.
        try {
            settings.getVisicalcOptions().setStartTime(
                    Convert.ISODateToDate(plotOptionsPanel_.getStartTime()));

            settings.getVisicalcOptions().setExecutableCheck(
                    plotOptionsPanel_.getExecutableCheck());

            settings.getVisicalcOptions().setEndTime(
                    Convert.ISODateToDate(plotOptionsPanel_.getEndTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        settings.getVisicalcOptions().setCalcAirmass(
                plotOptionsPanel_.airMassConstraintSelected());
        // Each constraint is stored as two parts: the enable flag goes into the visicalc options
        // and the threshold value into the options object itself.
        settings.setAirmassValue(plotOptionsPanel_.getAirMassConstraint());
        settings.getVisicalcOptions().setCalcExecTime(
                plotOptionsPanel_.execTimeConstraintSelected());
        settings.getVisicalcOptions().setCalcTimeInterval(
                plotOptionsPanel_.timeIntervalConstraintSelected());
        settings.getVisicalcOptions().setCalcSiderealTimeInterval(
                plotOptionsPanel_
                        .siderealIimeIntervalConstraintSelected());
        settings.getVisicalcOptions().setCalcFli(
                plotOptionsPanel_.fliConstraintSelected());
        settings.setFliValue(plotOptionsPanel_.getFLIConstraint());
        settings
                .setGroupOBs(plotOptionsPanel_
                        .groupIdentOBsConstraintSelected());
        settings.getVisicalcOptions().setCalcMoonDist(
                plotOptionsPanel_.moonDistConstraintSelected());
        settings.setMoonDistanceValue(plotOptionsPanel_
                .getMoonDistConstraint());
        settings.getVisicalcOptions().setCalcSun(
                plotOptionsPanel_.sunConstraintSelected());
        settings.setSunConstraint(plotOptionsPanel_.getSunConstraint());
        settings.getVisicalcOptions().setCalcZenithInvisibility(
                plotOptionsPanel_.zenithConstraintSelected());
        settings.setReportShowDec(headerOptionsPanel_.getDec());
        settings.setReportShowExecTime(headerOptionsPanel_.getExecTime());
        settings.setReportShowStartTime(headerOptionsPanel_.getStartTime());
        settings.setReportShowFLI(headerOptionsPanel_.getFLI());
        settings.setReportShowAirMass(headerOptionsPanel_.getAirMass());
        settings
                .setReportShowMoonDist(headerOptionsPanel_.getMoonDistance());
        settings.setReportShowOBId(headerOptionsPanel_.getOBId());
        settings.setReportShowProgId(headerOptionsPanel_.getProgId());
        settings.setReportShowRA(headerOptionsPanel_.getRA());
        settings.setReportShowRank(headerOptionsPanel_.getRankClass());
        settings.setReportShowSeeing(headerOptionsPanel_.getSeeing());
        settings.setReportShowSkyTrans(headerOptionsPanel_.getSkyTrans());
        // The sort order is taken from the header tab, not the plot tab.
        settings.setSortPlot(headerOptionsPanel_.getSortOrder());
        // The advanced tab's precision becomes the visicalc sampling interval.
        settings.getVisicalcOptions().setInterval(
                miscOptionsPanel_.getPrecision());
        settings.setReportPrinter(miscOptionsPanel_.getPrinterName());

        // For each of the seven constraint kinds, a ChartColorItem supplies area, perimeter and
        // label colors; the perimeter color is stored as the line color.
        ChartColorItem item = colorOptionsPanel_.getAirMass();
        settings.setAirMassAreaColor(item.getAreaColor());
        settings.setAirMassLineColor(item.getPerimeterColor());
        settings.setAirMassLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getFli();
        settings.setFliAreaColor(item.getAreaColor());
        settings.setFliLineColor(item.getPerimeterColor());
        settings.setFliLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getMoonDist();
        settings.setMoonDistAreaColor(item.getAreaColor());
        settings.setMoonDistLineColor(item.getPerimeterColor());
        settings.setMoonDistLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getExecTime();
        settings.setObexecAreaColor(item.getAreaColor());
        settings.setObexecLineColor(item.getPerimeterColor());
        settings.setObexecLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getSun();
        settings.setSunAreaColor(item.getAreaColor());
        settings.setSunLineColor(item.getPerimeterColor());
        settings.setSunLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getTimeInterval();
        settings.setObTimeIntervalAreaColor(item.getAreaColor());
        settings.setObTimeIntervalLineColor(item.getPerimeterColor());
        settings.setObTimeIntervalLabelColor(item.getLabelsColor());

        item = colorOptionsPanel_.getSidereal();
        settings.setObSiderealTimeIntervalAreaColor(item.getAreaColor());
        settings.setObSiderealTimeIntervalLineColor(item.getPerimeterColor());
        settings.setObSiderealTimeIntervalLabelColor(item.getLabelsColor());
    }

    /** initialises the GUI elements of the dialog with settings from the arg */
    public void updateGUI(VisiPlotOptions settings) {
        // Times are passed to the panel as ISO strings, the same format saveSettingsFromGUI later
        // converts back with Convert.ISODateToDate.
        plotOptionsPanel_.setStartTime(settings.getStartTimeISO());
        plotOptionsPanel_.setEndTime(settings.getEndTimeISO());
        plotOptionsPanel_.setAirMassConstraint(settings.getVisicalcOptions()
                .calcAirmass(), settings.getAirmassValue());
        plotOptionsPanel_.setExecTimeConstraint(settings.getVisicalcOptions()
                .calcExecTime());
        plotOptionsPanel_.setTimeIntervalConstraint(settings
                .getVisicalcOptions().calcTimeInterval());
        plotOptionsPanel_.setSiderealTimeIntervalConstraint(settings
                .getVisicalcOptions().calcSiderealTimeInterval());
        plotOptionsPanel_.setFLIConstraint(settings.getVisicalcOptions()
                .calcFli(), settings.getFliValue());
        plotOptionsPanel_.setGroupIdentOBsConstraint(settings.isGroupOBs());
        plotOptionsPanel_.setMoonDistConstraint(settings.getVisicalcOptions()
                .calcMoonDist(), settings.getMoonDistanceValue());
        //native double will be truncated to int
        int sunConstraint = new Double(settings.getVisicalcOptions()
                .getSunConstraint()).intValue();
        plotOptionsPanel_.setSunConstraint(settings.getVisicalcOptions()
                .calcSun(), sunConstraint + "");
        plotOptionsPanel_.setZenithConstraint(settings.getVisicalcOptions()
                .calcZenithInvisibility());

        headerOptionsPanel_.setDec(settings.reportShowDec());
        headerOptionsPanel_.setExecTime(settings.reportShowExecTime());
        headerOptionsPanel_.setStartTime(settings.reportShowStartTime());
        headerOptionsPanel_.setFLI(settings.reportShowFLI());
        headerOptionsPanel_.setAirMass(settings.reportShowAirMass());
        headerOptionsPanel_.setMoonDistance(settings.reportShowMoonDist());
        headerOptionsPanel_.setOBId(settings.reportShowOBId());
        headerOptionsPanel_.setProgId(settings.reportShowProgId());
        headerOptionsPanel_.setRA(settings.reportShowRA());
        headerOptionsPanel_.setRankClass(settings.reportShowRank());
        headerOptionsPanel_.setSeeing(settings.reportShowSeeing());
        headerOptionsPanel_.setSkyTrans(settings.reportShowSkyTrans());
        headerOptionsPanel_.setSortOrder(settings.getSortPlot());

        // The color panel copies its colors from the whole options object rather than being set
        // item by item.
        colorOptionsPanel_.updateSettings(settings);
        colorOptionsPanel_
                .setBorder(new javax.swing.border.EmptyBorder(
                        new java.awt.Insets(5, 5, 5, 5)));
        
        // Precision falls back to the handler's default when the stored interval cannot be read as
        // a number.
        int prec = VisiplotOptionsHandler.defaultPrecision;
        try {
            prec = settings.getInterval();
        } catch (NumberFormatException e) {
            prec = VisiplotOptionsHandler.defaultPrecision;
        }
        
        miscOptionsPanel_.setPrecision(prec);
        miscOptionsPanel_.setPrinterName(settings.getReportPrinter());
    }

    /**
     * Created lazily on first use and kept in a static field, so every dialog instance shares one
     * chooser and its current folder.
     */
    private static JFileChooser getFileChooser() {
        if (fileChooser_ == null) {
            fileChooser_ = new SwingFileChooser();
        }
        return fileChooser_;
    }

    /**
     * checks all constraint values and returns a String describing any
     * constraint violations -- or a zero length string if no constraints were
     * violated.
     */
    public String checkEntries() {

        // Messages from the plot, header and advanced panels are joined, each followed by a
        // newline, e.g. failures in plot and advanced give "msgA\nmsgC\n"; the color panel is not
        // checked.
        StringBuffer rc = new StringBuffer();
        String msg = plotOptionsPanel_.checkEntries();
        if (msg.length() > 0) {
            rc.append(msg + "\n");
        }

        msg = headerOptionsPanel_.checkEntries();
        if (msg.length() > 0) {
            rc.append(msg + "\n");
        }

        msg = miscOptionsPanel_.checkEntries();
        if (msg.length() > 0) {
            rc.append(msg + "\n");
        }

        return rc.toString();

    }
}
