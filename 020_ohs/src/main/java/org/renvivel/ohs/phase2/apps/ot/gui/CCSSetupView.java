/*
 * Shows a frame titled "CCS Setup" with labelled text fields for environment and process names in
 * three groups. The groups are local OT, which also has status and type fields, the template
 * server, and the scheduling parameters server. The constructor creates and names every field
 * first, then builds nested panels that place those same instances, packs the frame and makes it
 * visible. Constructing the view therefore also displays it. The fields are only placed by the
 * build methods and are not read back here.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CCSSetupView extends JFrame {

    private static final long serialVersionUID = 1L;

    private JTextField otEnvNameTF = null;

    private JTextField otProcNameTF = null;
    
    private JTextField otStatusTF = null;
    
    private JTextField otTypeTF = null;

    private JTextField tsEnvNameTF = null;

    private JTextField tsProcNameTF = null;

    private JTextField spEnvNameTF = null;

    private JTextField spProcNameTF = null;

    public CCSSetupView() {
        super("CCS Setup");
        // Each field gets a component name through setName, which is separate from its label text.
        // The build methods add these exact instances, so every field must exist before
        // buildLayout runs.
        otEnvNameTF = new JTextField();
        otEnvNameTF.setName("otEnvName");
        otProcNameTF = new JTextField();
        otProcNameTF.setName("otProcName");
        otStatusTF = new JTextField();
        otStatusTF.setName("otStatus");
        otTypeTF = new JTextField();
        otTypeTF.setName("otType");
        tsEnvNameTF = new JTextField();
        tsEnvNameTF.setName("tsEnvName");
        tsProcNameTF = new JTextField();
        tsProcNameTF.setName("tsProcName");
        spEnvNameTF = new JTextField();
        spEnvNameTF.setName("spEnvName");
        spProcNameTF = new JTextField();
        spProcNameTF.setName("spProcName");
        // The layout is built only after all eight fields exist. pack sizes the frame to the
        // grids' preferred sizes before setVisible shows it.
        getContentPane().add(buildLayout());
        pack();
        setVisible(true);

    }

    private JPanel buildLayout() {

        // One row and two columns: the local OT panel on the left and the remote panel on the
        // right, each getting half the width.
        JPanel mainPanel = new JPanel(new GridLayout(1, 2));
        mainPanel.add(buildOTPanel());
        mainPanel.add(buildVCSRemotePanel());
        return mainPanel;
    }

    private JPanel buildOTPanel() {

        JPanel panel = new JPanel(new BorderLayout());

        JPanel entryPanel = new JPanel();

        panel.add(new JLabel("OT - LOCAL"), BorderLayout.NORTH);
        panel.add(entryPanel, BorderLayout.CENTER);

        // GridLayout(0, 2) means any number of rows and two columns, so each label followed by its
        // field fills one row. The four pairs below give four rows, and the order of the add calls
        // fixes which label sits beside which field.
        entryPanel.setLayout(new GridLayout(0, 2));
        entryPanel.add(new JLabel("EnvName"));
        entryPanel.add(otEnvNameTF);

        entryPanel.add(new JLabel("ProcName"));
        entryPanel.add(otProcNameTF);
        
        entryPanel.add(new JLabel("Status"));
        entryPanel.add(otStatusTF);
        
        entryPanel.add(new JLabel("Type"));
        entryPanel.add(otTypeTF);

        return panel;
    }

    private JPanel buildVCSRemotePanel() {

        JPanel panel = new JPanel(new BorderLayout());

        // This two-column grid holds two sub-panels rather than label and field pairs, so the
        // template server and scheduling panels sit side by side in a single row.
        JPanel entryPanel = new JPanel(new GridLayout(0, 2));

        panel.add(new JLabel("VCS REMOTE"), BorderLayout.NORTH);
        panel.add(entryPanel, BorderLayout.CENTER);

        entryPanel.add(buildTemplateServerPanel());
        entryPanel.add(buildSchedulingPanel());

        return panel;

    }

    private JPanel buildTemplateServerPanel() {

        JPanel panel = new JPanel(new BorderLayout());

        JPanel entryPanel = new JPanel();

        panel.add(new JLabel("TEMPLATE SERVER"), BorderLayout.NORTH);
        panel.add(entryPanel, BorderLayout.CENTER);

        entryPanel.setLayout(new GridLayout(0, 2));
        entryPanel.add(new JLabel("EnvName"));
        entryPanel.add(tsEnvNameTF);
        entryPanel.add(new JLabel("ProcName"));
        entryPanel.add(tsProcNameTF);

        return panel;
    }

    /**
     * Unlike the other build methods this one is package-visible. Calling it again would move the
     * scheduling fields into the new panel, because a Swing component has only one parent.
     */
    JPanel buildSchedulingPanel() {

        JPanel panel = new JPanel(new BorderLayout());

        JPanel entryPanel = new JPanel();
        panel.add(new JLabel("SCHEDULING PARAMETERS SERVER"), BorderLayout.NORTH);
        panel.add(entryPanel, BorderLayout.CENTER);

        entryPanel.setLayout(new GridLayout(0, 2));
        entryPanel.add(new JLabel("EnvName"));
        entryPanel.add(spEnvNameTF);
        entryPanel.add(new JLabel("ProcName"));
        entryPanel.add(spProcNameTF);

        return panel;
    }

}
