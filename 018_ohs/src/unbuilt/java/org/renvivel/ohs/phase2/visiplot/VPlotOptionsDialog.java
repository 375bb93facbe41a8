/*
 * Shows a Swing dialog for editing visibility plot options on three tabs (plot, header, advanced),
 * with OK, cancel, load and save buttons below them. OK checks the entries of all three panels and
 * closes the dialog only when the combined message is empty, recording whether the settings were
 * accepted. Loading parses a chosen file into a VisiPlotOptions and pushes its values into the
 * panels. Saving first validates the panels, then copies their values into a new VisiPlotOptions
 * and writes it to a chosen file. Both file actions share one lazily created file chooser, and the
 * panels must exist before any of them run.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.gui.widgets.SwingFileChooser;

public class VPlotOptionsDialog extends JDialog {

  private JPanel buttonPanel_;
  private JButton okButton_;
  private JButton cancelButton_;
  private JButton loadButton_;
  private JButton saveButton_;
  private JTabbedPane optionsEditorTabPane_;
  private PlotOptionsPanel plotOptionsPanel_;
  private HeaderOptionsPanel headerOptionsPanel_;
  private MiscOptionsPanel miscOptionsPanel_;
  /**
   * Shared by every instance of this dialog and created on first use by getFileChooser, so the
   * same chooser, with its current directory, is reused for every load and save.
   */
  private static JFileChooser fileChooser_;

  /**
   * False by default. Set as true if the user has pressed the OK button and the settings have passed
   * the checks.
   */
  private boolean settingsAccepted_ = false;

  /**
   * The components are built before pack so that pack can size the window to the tabs and the
   * button row. When modal is true, a caller's setVisible(true) blocks until closeDialog hides the
   * window.
   */
  public VPlotOptionsDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    setTitle("Visibility Plot Options");
    pack();
  }

  private void initComponents() {
    buttonPanel_ = new JPanel();
    okButton_ = new JButton();
    cancelButton_ = new JButton();
    loadButton_ = new JButton();
    saveButton_ = new JButton();
    optionsEditorTabPane_ = new JTabbedPane();

    buttonPanel_.setLayout(new FlowLayout());

    okButton_.setText("OK");
    okButton_.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // An empty string means every panel passed its checks. Any other text keeps the dialog
        // open and shows all collected problems at once.
        String msg = checkEntries();
        if (msg.length() > 0) {
          showMessage(msg,"Please correct settings before proceeding");
        } else {
          closeDialog(true);
        }
      }
    });
    buttonPanel_.add(okButton_);

    cancelButton_.setText("cancel");
    cancelButton_.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Cancelling always resets the acceptance flag to false, even if an earlier OK had set it.
        closeDialog(false);
      }
    });
    buttonPanel_.add(cancelButton_);

    loadButton_.setText("load settings");
    loadButton_.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        loadSettings();
      }
    });
    buttonPanel_.add(loadButton_);

    saveButton_.setText("save settings");
    saveButton_.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        saveSettings();
      }
    });
    buttonPanel_.add(saveButton_);
    // The content pane of a JDialog uses BorderLayout by default, so the buttons sit along the
    // bottom and the tabs fill the rest.
    getContentPane().add(buttonPanel_, java.awt.BorderLayout.SOUTH);
    getContentPane().add(optionsEditorTabPane_, java.awt.BorderLayout.CENTER);

    plotOptionsPanel_ = new PlotOptionsPanel();
    plotOptionsPanel_.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    headerOptionsPanel_ = new HeaderOptionsPanel();
    headerOptionsPanel_.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    miscOptionsPanel_ = new MiscOptionsPanel();
    miscOptionsPanel_.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    // The wider border gives the button row more space than the 5 pixel padding around each tab
    // panel.
    buttonPanel_.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    optionsEditorTabPane_.addTab("plot", plotOptionsPanel_);
    optionsEditorTabPane_.addTab("header", headerOptionsPanel_);
    optionsEditorTabPane_.addTab("advanced", miscOptionsPanel_);
  }

  /**
   * Closes the dialog
   */
  private void closeDialog(java.awt.event.WindowEvent evt) {
    // A window event is treated the same as pressing cancel.
    closeDialog(false);
  }

  private void closeDialog(boolean acceptance) {
    // The flag is set before the window is hidden, so a caller blocked in a modal setVisible(true)
    // already sees the final value when that call returns.
    settingsAccepted_ = acceptance;
    setVisible(false);
    // dispose releases the window's native resources, but the Java objects remain, so
    // getSettingsAccepted and saveSettings(VisiPlotOptions) can still be called afterwards.
    dispose();
  }

  /**
   * Convenience method to display a message dialog.
   */
  private void showMessage(String message,String title){
    // Wrapping the text in an Object array makes JOptionPane show it as one row of the message.
    JOptionPane.showMessageDialog(this,
      new Object[]{message},
      title,
      JOptionPane.ERROR_MESSAGE);
  }

  public boolean getSettingsAccepted() {
    return settingsAccepted_;
  }

  /**
   * Loads an options file.
   */
  private void loadSettings() {
    JFileChooser fileChooser = getFileChooser();
    fileChooser.setDialogTitle("Select settings file to load");
    int result = fileChooser.showOpenDialog(this);
    // A selected file counts only when the user also approved the chooser; otherwise nothing is
    // loaded.
    File theFile = fileChooser.getSelectedFile();
    if (result == JFileChooser.APPROVE_OPTION && theFile != null) {
      try {
        FileReader freader = new FileReader(theFile);
        // The panels are changed only after the whole file has been parsed, so an IOException
        // during reading leaves the current settings untouched.
        loadSettings(new VisiPlotOptions(freader));
        freader.close();
      } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this,
                new Object[] {"Error reading settings: " + ioe.getMessage()},
                "Error reading settings",
                JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Saves the current settings to an options file.
   */
  private void saveSettings() {
    // The same checks as OK are run, so settings that fail them are never written to a file.
    String msg = checkEntries();

    if (msg.length() > 0) {
      JOptionPane.showMessageDialog(this,
        new Object[]{msg},
        "Please correct settings before saving",
        JOptionPane.ERROR_MESSAGE);
    } else {
      JFileChooser fileChooser = getFileChooser();
      fileChooser.setDialogTitle("Select file to save settings");
      int result = fileChooser.showSaveDialog(this);
      File theFile = fileChooser.getSelectedFile();
      if (result == JFileChooser.APPROVE_OPTION && theFile != null) {
        // Keeps the success message from also appearing after an error has been reported.
        boolean errorFlag = false;
        try {
          FileWriter fwriter = new FileWriter(theFile);
          // A fresh options object is used, so the file holds only the keys that
          // saveSettings(VisiPlotOptions) sets.
          VisiPlotOptions voptions = new VisiPlotOptions();
          saveSettings(voptions);
          voptions.writeTo(fwriter);
          fwriter.flush();
          fwriter.close();
        } catch (IOException ioe) {
          errorFlag = true;
          JOptionPane.showMessageDialog(this,
            new Object[]{"Error saving settings: " + ioe.getMessage()},
            "Error saving settings",
            JOptionPane.ERROR_MESSAGE);
        }
        if (!errorFlag) {
          JOptionPane.showMessageDialog(this,
            new Object[]{"Options saved to file."},
            "Saving settings",
            JOptionPane.INFORMATION_MESSAGE);
        }
      }
    }
  }

  /**
   * Save the current settings to the given VisiPlotOptions
   */
  public void saveSettings(VisiPlotOptions options) {
    // Each key written here should have a matching line in loadSettings(VisiPlotOptions); a key
    // handled on only one side will not survive a save and reload.
    options.setValue(VisiPlotOptions.startTimeKey,plotOptionsPanel_.getStartTime());
    options.setValue(VisiPlotOptions.endTimeKey,plotOptionsPanel_.getEndTime());
    options.setValue(VisiPlotOptions.airMassConEnabledKey,plotOptionsPanel_.airMassConstraintSelected());
    options.setValue(VisiPlotOptions.airMassConKey,plotOptionsPanel_.getAirMassConstraint());
    // The exec time, time interval and grouping options are stored only as on/off flags, with no
    // separate value key.
    options.setValue(VisiPlotOptions.obexecConKey,plotOptionsPanel_.execTimeConstraintSelected());
    options.setValue(VisiPlotOptions.obtimeIntervalConKey,plotOptionsPanel_.timeIntervalConstraintSelected());
    options.setValue(VisiPlotOptions.fliConEnabledKey,plotOptionsPanel_.fliConstraintSelected());
    options.setValue(VisiPlotOptions.fliConKey,plotOptionsPanel_.getFLIConstraint());
    options.setValue(VisiPlotOptions.groupPlotKey,plotOptionsPanel_.groupIdentOBsConstraintSelected());
    options.setValue(VisiPlotOptions.moonDistConEnabledKey,plotOptionsPanel_.moonDistConstraintSelected());
    options.setValue(VisiPlotOptions.moonDistConKey,plotOptionsPanel_.getMoonDistConstraint());
    options.setValue(VisiPlotOptions.sunConEnabledKey, plotOptionsPanel_.sunConstraintSelected());
    options.setValue(VisiPlotOptions.sunConKey, plotOptionsPanel_.getSunConstraint());
    options.setValue(VisiPlotOptions.reportDecKey,headerOptionsPanel_.getDec());
    options.setValue(VisiPlotOptions.reportExecTimeKey,headerOptionsPanel_.getExecTime());
    options.setValue(VisiPlotOptions.reportStartTimeKey,headerOptionsPanel_.getStartTime());
    options.setValue(VisiPlotOptions.reportStartTimeKey,headerOptionsPanel_.getStartTime());
    options.setValue(VisiPlotOptions.reportFLIKey,headerOptionsPanel_.getFLI());
    options.setValue(VisiPlotOptions.reportAirMassKey,headerOptionsPanel_.getAirMass());
    options.setValue(VisiPlotOptions.reportMoonDistKey,headerOptionsPanel_.getMoonDistance());
    options.setValue(VisiPlotOptions.reportOBIdKey,headerOptionsPanel_.getOBId());
    options.setValue(VisiPlotOptions.reportProgIdKey,headerOptionsPanel_.getProgId());
    options.setValue(VisiPlotOptions.reportRAKey,headerOptionsPanel_.getRA());
    options.setValue(VisiPlotOptions.reportRankKey,headerOptionsPanel_.getRankClass());
    options.setValue(VisiPlotOptions.reportSeeingKey,headerOptionsPanel_.getSeeing());
    options.setValue(VisiPlotOptions.reportSkyTransKey,headerOptionsPanel_.getSkyTrans());
    options.setValue(VisiPlotOptions.sortPlotKey,headerOptionsPanel_.getSortOrder());
    // The precision is written under the data query key and read back as an integer in
    // loadSettings.
    options.setValue(VisiPlotOptions.dataQueryIntKey,miscOptionsPanel_.getPrecision());
    options.setValue(VisiPlotOptions.printerName,miscOptionsPanel_.getPrinterName());
  }

  /**
   * Set the dialog GUI components using the given VisiPlotOptions
   */
  public void loadSettings(VisiPlotOptions options) {
    // Start and end times, constraint values, sort order and printer name are read as strings with
    // getValue, while every header column is read as a flag with isEnabled.
    plotOptionsPanel_.setStartTime(options.getValue(VisiPlotOptions.startTimeKey));
    plotOptionsPanel_.setEndTime(options.getValue(VisiPlotOptions.endTimeKey));
    // Each constraint that has a value gets its enabled flag and its value in one setter call,
    // mirroring the separate enabled and value keys that saveSettings writes.
    plotOptionsPanel_.setAirMassConstraint(options.isEnabled(VisiPlotOptions.airMassConEnabledKey),
        options.getValue(VisiPlotOptions.airMassConKey));
    plotOptionsPanel_.setExecTimeConstraint(options.isEnabled(VisiPlotOptions.obexecConKey));
    plotOptionsPanel_.setTimeIntervalConstraint(options.isEnabled(VisiPlotOptions.obtimeIntervalConKey));
    plotOptionsPanel_.setFLIConstraint(options.isEnabled(VisiPlotOptions.fliConEnabledKey),
        options.getValue(VisiPlotOptions.fliConKey));
    plotOptionsPanel_.setGroupIdentOBsConstraint(options.isEnabled(VisiPlotOptions.groupPlotKey));
    plotOptionsPanel_.setMoonDistConstraint(options.isEnabled(VisiPlotOptions.moonDistConEnabledKey),
        options.getValue(VisiPlotOptions.moonDistConKey));
    plotOptionsPanel_.setSunConstraint(options.isEnabled(VisiPlotOptions.sunConEnabledKey),
        options.getValue(VisiPlotOptions.sunConKey));
    headerOptionsPanel_.setDec(options.isEnabled(VisiPlotOptions.reportDecKey));
    headerOptionsPanel_.setExecTime(options.isEnabled(VisiPlotOptions.reportExecTimeKey));
    headerOptionsPanel_.setStartTime(options.isEnabled(VisiPlotOptions.reportStartTimeKey));
    headerOptionsPanel_.setFLI(options.isEnabled(VisiPlotOptions.reportFLIKey));
    headerOptionsPanel_.setAirMass(options.isEnabled(VisiPlotOptions.reportAirMassKey));
    headerOptionsPanel_.setMoonDistance(options.isEnabled(VisiPlotOptions.reportMoonDistKey));
    headerOptionsPanel_.setOBId(options.isEnabled(VisiPlotOptions.reportOBIdKey));
    headerOptionsPanel_.setProgId(options.isEnabled(VisiPlotOptions.reportProgIdKey));
    headerOptionsPanel_.setRA(options.isEnabled(VisiPlotOptions.reportRAKey));
    headerOptionsPanel_.setRankClass(options.isEnabled(VisiPlotOptions.reportRankKey));
    headerOptionsPanel_.setSeeing(options.isEnabled(VisiPlotOptions.reportSeeingKey));
    headerOptionsPanel_.setSkyTrans(options.isEnabled(VisiPlotOptions.reportSkyTransKey));
    headerOptionsPanel_.setSortOrder(options.getValue(VisiPlotOptions.sortPlotKey));
    // Falls back to the default when the stored value is not a valid integer. For example, a value
    // of "abc" makes getIntValue throw NumberFormatException, and the default is kept.
    int precision = VisiPlotOptions.defaultPrecision;
    try {
      precision = options.getIntValue(VisiPlotOptions.dataQueryIntKey);
    } catch (NumberFormatException e) {
      // keep the default precision
    }
    miscOptionsPanel_.setPrecision(precision);
    miscOptionsPanel_.setPrinterName(options.getValue(VisiPlotOptions.printerName));
  }

  /**
   * Not synchronized. It is only reached from the load and save button handlers.
   */
  private static JFileChooser getFileChooser() {
    if (fileChooser_ == null) {
      fileChooser_ = new SwingFileChooser();
    }
    return fileChooser_;
  }

  public String checkEntries() {
    // Collects the panel messages in tab order: plot, header, advanced. For example, if the plot
    // panel reports "bad start time" and the advanced panel reports "bad precision", the result is
    // "bad start time\nbad precision\n".
    StringBuffer msg = new StringBuffer();
    String tmpMsg = plotOptionsPanel_.checkEntries();
    // A panel with nothing to report returns an empty string and adds nothing, so a fully valid
    // dialog yields an empty result, which is what the callers test for.
    if (tmpMsg.length() > 0) {
      msg.append(tmpMsg + "\n");
    }
    tmpMsg = headerOptionsPanel_.checkEntries();
    if (tmpMsg.length() > 0) {
      msg.append(tmpMsg + "\n");
    }
    tmpMsg = miscOptionsPanel_.checkEntries();
    if (tmpMsg.length() > 0) {
      msg.append(tmpMsg + "\n");
    }
    return msg.toString();
  }
}
