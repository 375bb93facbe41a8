/*
 * Panel showing two tabs built on the same ObsBlockDocument, standard time intervals first and
 * sidereal time intervals second, and passing enabled and read-only changes down to both.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

public class TimeIntervalsPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private StandardTimeIntervalPanel stdTimeIntervalTable;
    private SiderealTimeIntervalPanel sidTimeIntervalTable;
    private JTabbedPane tabbedPane;

    public TimeIntervalsPanel(ObsBlockDocument obsBlock) 
    {
        initComponents(obsBlock);
    }

    private void initComponents(ObsBlockDocument obsBlock) 
    {

        stdTimeIntervalTable = new StandardTimeIntervalPanel(obsBlock);
        sidTimeIntervalTable = new SiderealTimeIntervalPanel(obsBlock);
        tabbedPane = new JTabbedPane();
        // Each table panel sits in its own BorderLayout wrapper; stiPanel's add without a
        // constraint also places the panel in CENTER.
        JPanel tiPanel = new JPanel(new BorderLayout());        
        tiPanel.add(stdTimeIntervalTable, BorderLayout.CENTER); 
        JPanel stiPanel = new JPanel(new BorderLayout());
        stiPanel.add(sidTimeIntervalTable);
        // The order of these calls gives the standard intervals tab index 0 and the sidereal tab
        // index 1.
        tabbedPane.add(tiPanel,"Time Intervals");
        tabbedPane.add(stiPanel, "Sid. Time Intervals");
        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Only the two child panels change; super.setEnabled is not called, so this panel's own
     * enabled flag stays as it was.
     */
    public void setEnabled(boolean enabled) {
        stdTimeIntervalTable.setEnabled(enabled);
        sidTimeIntervalTable.setEnabled(enabled);
    }

    public void setReadOnly(Boolean isReadOnly) {
        stdTimeIntervalTable.setReadOnly(isReadOnly);
        sidTimeIntervalTable.setReadOnly(isReadOnly);
    }
}
