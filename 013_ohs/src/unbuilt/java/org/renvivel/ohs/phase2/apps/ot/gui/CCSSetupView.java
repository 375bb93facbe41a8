/*
 * Builds and immediately shows a setup window with two side-by-side columns: a local column of
 * four labelled text fields, and a remote column that splits into two sub-panels of two labelled
 * fields each. The constructor calls buildLayout, which assembles the panels through the builder
 * methods. Each builder wraps a two-column label/field grid under a title label. The text fields
 * are created with the object, and no code here reads or writes their contents.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CCSSetupView extends JFrame
{

   private JTextField otEnvNameTF = new JTextField();
   private JTextField otProcNameTF = new JTextField();
   private JTextField otStatusTF = new JTextField();
   private JTextField otTypeTF = new JTextField();


   private JTextField tsEnvNameTF = new JTextField();
   private JTextField tsProcNameTF = new JTextField();

   private JTextField spEnvNameTF = new JTextField();
   private JTextField spProcNameTF = new JTextField();

    /**
     * Creating an instance is enough to display the window, because the constructor packs it and
     * makes it visible. Pack must run after the content is added so the window is sized to fit the
     * panels.
     */
    public CCSSetupView() {
        super("CCS Setup");
        getContentPane().add(buildLayout());
        pack();
        setVisible(true);
    }

    private JPanel buildLayout() {
        // One row and two columns give the OT panel the left cell and the remote panel the right,
        // each with equal width.
        JPanel topPanel = new JPanel(new GridLayout(1,2));
        topPanel.add(buildOTPanel());
        topPanel.add(buildVCSRemotePanel());
        return topPanel;
    }

    private JPanel buildOTPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel();
        panel.add(new JLabel("OT - LOCAL"), BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);

        // Zero rows with two columns lets the grid add one row per label/field pair, so these
        // eight components make four rows.
        mainPanel.setLayout(new GridLayout(0,2));
        mainPanel.add(new JLabel("EnvName"));
        mainPanel.add(otEnvNameTF);
        mainPanel.add(new JLabel("ProcName"));
        mainPanel.add(otProcNameTF);
        mainPanel.add(new JLabel("Status"));
        mainPanel.add(otStatusTF);
        mainPanel.add(new JLabel("Type"));
        mainPanel.add(otTypeTF);
        return panel;
    }

    private JPanel buildVCSRemotePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Only two sub-panels are added, so this grid holds a single row and each sub-panel gets
        // half the right column.
        JPanel mainPanel = new JPanel(new GridLayout(0,2));
        panel.add(new JLabel("VCS REMOTE"), BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(buildTemplateServerPanel());
        mainPanel.add(buildSchedulingPanel());
        return panel;
    }

    private JPanel buildTemplateServerPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel();
        panel.add(new JLabel("TEMPLATE SERVER"), BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new GridLayout(0,2));
        mainPanel.add(new JLabel("EnvName"));
        mainPanel.add(tsEnvNameTF);
        mainPanel.add(new JLabel("ProcName"));
        mainPanel.add(tsProcNameTF);
        return panel;
    }

    /**
     * Unlike the other builders, this method has package access rather than private.
     */
    JPanel buildSchedulingPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel();
        panel.add(new JLabel("SCHEDULING PARAMETERS SERVER"), BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new GridLayout(0,2));
        mainPanel.add(new JLabel("EnvName"));
        mainPanel.add(spEnvNameTF);
        mainPanel.add(new JLabel("ProcName"));
        mainPanel.add(spProcNameTF);
        return panel;
    }

    
}
