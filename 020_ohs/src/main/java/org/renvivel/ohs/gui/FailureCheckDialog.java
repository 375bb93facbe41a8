/*
 * Shows a modal dialog where the user picks between running the OB time constraint check now and
 * saving reminder settings. The constructor fills the check box and the period combo from its
 * arguments, and shows the telescope from OTAppConfig in a read-only field. createGuiComponents
 * then lays the widgets out in a grid. Each button stores one of the three choice constants and
 * disposes the dialog. After the dialog closes, the caller reads getUserFailureChoice,
 * isAutomaticCheck and getTimePeriod.
 */
package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.actions.FailureEvent;

/**
 * Dialog to run the OB time constraint check now or save the reminder settings.
 */
public class FailureCheckDialog extends JDialog {
    /**
     * Possible values of getUserFailureChoice.
     */
    public static final int SAVE_ONLY = 2;
    public static final int CHECK_AND_SAVE = 1;
    public static final int CANCEL = 0;

    /**
     * Stays CANCEL when the dialog is closed without pressing any button, for example through the
     * title bar.
     */
    private int returnFailureCheckValue = FailureCheckDialog.CANCEL;
    private JButton cancelJButton;
    private JButton failureCheckJButton;
    private JButton saveJButton;
    private Frame frame;
    private JTextField telField;
    private JCheckBox automaticCheckEnabled;
    private JComboBox periodicityCombo;
    /**
     * Lets the anonymous listeners below dispose the dialog, because inside them this refers to
     * the listener.
     */
    private FailureCheckDialog dialog = this;

    public FailureCheckDialog(Frame frame, boolean enableAutomaticCheck, Integer period) {
        // The true argument makes the dialog modal, so showing it blocks the caller until it is
        // disposed.
        super(frame, "OB Time Constraint Check & Settings. Telescope defined in Options Menu.", true);
        this.frame = frame;
        this.setName("dialogTimeConstraintCheck");
        
        this.setIconImage(OTAppConfig.getAppConfig().getFailedIcon().getImage());
           
        telField = new JTextField();
        telField.setEditable(false);
        telField.setText(OTAppConfig.getTelescope());
        telField.setName("comboTelescopeList");

        automaticCheckEnabled = new JCheckBox();
        automaticCheckEnabled.setBorderPaintedFlat(true);
        automaticCheckEnabled.setSelected(enableAutomaticCheck);
        automaticCheckEnabled.setName("chkAutomaticCheck");

        // The combo lists every TimePeriod value. If the value looked up from period is not one of
        // the items, a non-editable JComboBox keeps its existing selection.
        periodicityCombo = new JComboBox(FailureEvent.TimePeriod.values());
        FailureEvent.TimePeriod currPeriod = FailureEvent.TimePeriod.getObjFromInt(period);
        periodicityCombo.setSelectedItem(currPeriod);
        periodicityCombo.setName("comboPeriodicity");

        createGuiComponents(automaticCheckEnabled, periodicityCombo, telField);
    }

    /**
     * The parameters are the same objects as the fields with these names, so the widgets are set
     * up in place.
     */
    private void createGuiComponents(JCheckBox automaticCheckEnabled, JComboBox periodicityCombo, Component telField) {

        // font for the periodicity combo and the telescope field
        final Font valueFont = new Font("Verdana", Font.PLAIN, 12);
        java.awt.Color blueBlend = new java.awt.Color(55,96,170);

        JPanel jPanel = new javax.swing.JPanel(new GridBagLayout());
        jPanel.setName("panelFailedOBsChecker");
        //creating gridbag
        javax.swing.JLabel jTextLabel;
        // One GridBagConstraints is reused for every cell. Each block below resets the fields it
        // needs before calling add, which takes a copy of the constraints.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.CompoundBorder(
                        new javax.swing.border.EmptyBorder(5,5,5,5),  new org.renvivel.ohs.core.gui.utilities.OvalBorder(7,7)),
                        "OB Time Constraint Check & Settings",
                        javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
                        javax.swing.border.TitledBorder.DEFAULT_POSITION, 
                        new java.awt.Font("Verdana", 0, 12), blueBlend));

        failureCheckJButton = new JButton("Check now ");
        cancelJButton = new JButton("Cancel");
        saveJButton = new JButton("Save settings & Close");

        failureCheckJButton.setName("btnCheckNow");
        cancelJButton.setName("btnCancel");
        saveJButton.setName("btnSaveSettings");

        // Each button records its choice before disposing. The caller reads the choice only after
        // the modal dialog has returned.
        failureCheckJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                returnFailureCheckValue = CHECK_AND_SAVE;
                dialog.dispose();
            }
        });

        cancelJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                returnFailureCheckValue = CANCEL;
                dialog.dispose();
            }
        });

        saveJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                returnFailureCheckValue = SAVE_ONLY;
                dialog.dispose();
            }
        });

        //-- register action for buttons
        jPanel.registerKeyboardAction(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                failureCheckJButton.doClick(150);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Escape anywhere in the window acts like Cancel.
        jPanel.registerKeyboardAction(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelJButton.doClick(150);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);


        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 0;
        // Row 0 holds the reminder label and check box, row 1 the delay label and period combo,
        // row 2 the telescope label and field, and row 3 the three buttons.
        gbc.anchor = GridBagConstraints.LINE_START ;
        gbc.insets = new java.awt.Insets(20, 5, 10, 5);
        gbc.gridwidth = 1; gbc.gridx = 0; gbc.gridy = 0;
        jTextLabel = new JLabel("Remind me to check");
        jPanel.add(jTextLabel, gbc);

        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new java.awt.Insets(20, 0, 10, 5);
        gbc.gridwidth = 1; gbc.gridx = 1; gbc.gridy = 0;
        automaticCheckEnabled.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) 
            {
            }
        });


        jPanel.add(automaticCheckEnabled, gbc);

        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_START ;
        gbc.insets = new java.awt.Insets(0, 5, 10, 5);
        gbc.gridwidth = 1; gbc.gridx = 0; gbc.gridy = 1;
        JLabel label = new JLabel("At a fixed delay");
        jPanel.add(label, gbc);

        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new java.awt.Insets(0, 0, 10, 5);
        // A gridwidth of 8 lets the combo, and the telescope field below it, span the columns that
        // the buttons in row 3 occupy.
        gbc.gridwidth = 8; gbc.gridx = 1; gbc.gridy = 1;
        
        periodicityCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                if ( e.getStateChange() == java.awt.event.ItemEvent.SELECTED )
                {
                }
            }
        });

        periodicityCombo.setFont(valueFont);
        jPanel.add(periodicityCombo, gbc);

        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        // The 110-pixel bottom inset leaves the gap between the telescope row and the buttons.
        gbc.insets = new java.awt.Insets(0, 5, 110, 5);
        gbc.gridwidth = 1; gbc.gridx = 0; gbc.gridy = 2;
        jTextLabel = new JLabel("for telescope");
        jPanel.add(jTextLabel, gbc);

        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.FIRST_LINE_END ;
        gbc.insets = new java.awt.Insets(0, 0, 110, 5);
        gbc.gridwidth = 8; gbc.gridx = 1; gbc.gridy = 2;
        telField.setFont(valueFont);
        jPanel.add(telField, gbc);


        //-----------------------------------------------------------------------------------------------------------------
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LAST_LINE_START ;
        gbc.insets = new java.awt.Insets(0, 5, 5, 5);
        gbc.gridwidth = 1; gbc.gridx = 0; gbc.gridy = 3;
        failureCheckJButton.setIcon(OTAppConfig.getAppConfig().getCheckIcon());
        jPanel.add(failureCheckJButton,gbc);

        gbc.anchor = GridBagConstraints.PAGE_END ;
        gbc.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc.gridwidth = 1; gbc.gridx = 1; gbc.gridy = 3;
        saveJButton.setIcon(OTAppConfig.getAppConfig().getSaveIcon());
        jPanel.add(saveJButton,gbc);

        gbc.anchor = GridBagConstraints.LAST_LINE_END ;
        gbc.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc.gridwidth = 1; gbc.gridx = 2; gbc.gridy = 3;
        cancelJButton.setIcon(OTAppConfig.getAppConfig().getSaveIcon());
        jPanel.add(cancelJButton,gbc);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanel, BorderLayout.CENTER);    


        // setSize(600,300) below replaces the size chosen by pack, and setResizable(false) keeps
        // it fixed.
        this.pack();

        // Gives the initial focus to Cancel.
        cancelJButton.requestFocusInWindow();

        this.setResizable(false);
        this.setSize(600,300);
        this.setLocationRelativeTo(frame);
    }


    /**
     * Returns CANCEL, CHECK_AND_SAVE or SAVE_ONLY, depending on the button last pressed.
     */
    public int getUserFailureChoice() {
        return returnFailureCheckValue;
    }

    /**
     * Reads the check box's current state, so it reflects the user's edits whatever button closed
     * the dialog.
     */
    public boolean isAutomaticCheck() {
        return automaticCheckEnabled.isSelected();
    }

    public FailureEvent.TimePeriod getTimePeriod() {
        // The cast holds because the combo is filled only with TimePeriod values. The result is
        // null if nothing is selected.
        FailureEvent.TimePeriod period = (FailureEvent.TimePeriod)periodicityCombo.getSelectedItem();
        return period;
    }
}
