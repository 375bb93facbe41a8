/*
 * Builds an admin window of labelled text fields for the CCS connection settings. The left half
 * holds the local OT entries (environment name, process name, status, type). The right half holds
 * the remote VCS entries, split into template server and scheduling parameters server panels, each
 * with an environment and a process name. The window is packed and shown as soon as it is
 * constructed. The fields are private, and no method here reads or fills them.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An admin GUI to set parameters for CCS connection
 */
public class CCSSetupView extends JFrame{
    /**
     * Fields for the local OT side; each is added after its label in buildOTPanel.
     */
    private JTextField otEnvNameTF = new JTextField();
    private JTextField otProcNameTF = new JTextField();
    private JTextField otStatusTF = new JTextField();
    private JTextField otTypeTF = new JTextField();

    /**
     * Template server and scheduling server fields each hold an environment name and a process
     * name.
     */
    private JTextField tsEnvNameTF = new JTextField();
    private JTextField tsProcNameTF = new JTextField();

    private JTextField spEnvNameTF = new JTextField();
    private JTextField spProcNameTF = new JTextField();


    /**
     * Constructing the frame is enough to display it, because the constructor calls pack and
     * setVisible(true) itself.
     */
    public CCSSetupView() {
        super("CCS Setup");
        getContentPane().add(buildLayout());
        pack();
        setVisible(true);

    }

    private JPanel buildLayout() {
        // One row, two columns: the OT panel on the left and the VCS remote panel on the right, in
        // the order they are added.
        JPanel buildPanel = new JPanel(new GridLayout(1,2));
        buildPanel.add(buildOTPanel());
        buildPanel.add(buildVCSRemotePanel());
        return buildPanel;
    }

    private JPanel buildOTPanel() {
        JPanel otPanel = new JPanel(new BorderLayout());
        String title = "OT - LOCAL";
        JPanel entries = new JPanel();
        otPanel.add(new JLabel(title), BorderLayout.NORTH);
        otPanel.add(entries, BorderLayout.CENTER);
        // GridLayout(0,2) gives two columns and as many rows as needed, so each label and the
        // field added after it form one row; adding them out of order would misalign the pairs.
        entries.setLayout(new GridLayout(0,2));
        entries.add(new JLabel("EnvName"));
        entries.add(otEnvNameTF);
        entries.add(new JLabel("ProcName"));
        entries.add(otProcNameTF);
        entries.add(new JLabel("Status"));
        entries.add(otStatusTF);
        entries.add(new JLabel("Type"));
        entries.add(otTypeTF);
        return otPanel;
    }

    private JPanel buildVCSRemotePanel() {
        JPanel vcsCSPanel = new JPanel(new BorderLayout());
        // Here the two-column grid places the whole template server panel and the whole scheduling
        // panel side by side, not label and field pairs.
        JPanel entries = new JPanel(new GridLayout(0,2));
        vcsCSPanel.add(new JLabel("VCS REMOTE"), BorderLayout.NORTH);
        vcsCSPanel.add(entries, BorderLayout.CENTER);

        entries.add(buildTemplateServerPanel());
        entries.add(buildSchedulingPanel());

        return vcsCSPanel;
    }

    private JPanel buildTemplateServerPanel() {
        JPanel tsPanel = new JPanel(new BorderLayout());
        JPanel entries = new JPanel();
        tsPanel.add(new JLabel("TEMPLATE SERVER"), BorderLayout.NORTH);
        tsPanel.add(entries, BorderLayout.CENTER);
        entries.setLayout(new GridLayout(0,2));
        entries.add(new JLabel("EnvName"));
        entries.add(tsEnvNameTF);
        entries.add(new JLabel("ProcName"));
        entries.add(tsProcNameTF);
        return tsPanel;
    }
    JPanel buildSchedulingPanel() {
        JPanel schedulingPanel = new JPanel(new BorderLayout());
        JPanel entries = new JPanel();
        schedulingPanel.add(
                new JLabel("SCHEDULING PARAMETERS SERVER"), BorderLayout.NORTH);

        schedulingPanel.add(entries, BorderLayout.CENTER);
        entries.setLayout(new GridLayout(0,2));
        entries.add(new JLabel("EnvName"));
        entries.add(spEnvNameTF);
        entries.add(new JLabel("ProcName"));
        entries.add(spProcNameTF);
        return schedulingPanel;
    }
}
