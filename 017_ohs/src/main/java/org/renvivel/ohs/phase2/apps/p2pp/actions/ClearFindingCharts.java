/*
 * Swing action that, after an OK/Cancel confirmation, detaches every finding chart from the
 * observation block currently shown by the object selector. The selector is cast to JFrame both
 * for the superclass and as the dialog parent, so it must also be a frame. An OB with no charts
 * gets an error dialog and is left unchanged.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;

public class ClearFindingCharts extends ActionSuperclass {

    static private Logger stdlog_ = Logger.getLogger(ClearFindingCharts.class);

    // This action belongs to the main window
    private ObjectSelector objSelector_;

    public ClearFindingCharts(ObjectSelector os) {
        super((JFrame) os, "Clear Finding Chart");
        objSelector_ = os;
    }

    /**
     * Clears the finding charts of the currently displayed OB.
     *
     * @param e Not used.
     */
    public void actionPerformedImpl(ActionEvent e) {
        // Clear currently displayed OB
        BusinessObject bo = objSelector_.getDisplayedObject();
        // The displayed object must be a non-null ObservationBlock: another type fails this cast,
        // and null fails later at getFindingCharts.
        ObservationBlock ob = (ObservationBlock) bo;

        // Are you sure?
        int answer = JOptionPane.showConfirmDialog((JFrame) objSelector_,
                "Are you sure you wish to clear the finding chart for this OB ?",
                "Clear",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null);
        // Only Cancel or closing the dialog returns; OK has the same value as YES_OPTION (0) and
        // falls through to continue.
        switch (answer) {
            case JOptionPane.CANCEL_OPTION:
            case JOptionPane.CLOSED_OPTION:
                return;
            case JOptionPane.YES_OPTION:
            default:
        }
        FindingChart[] fcs = ob.getFindingCharts();
        // A null array and an empty array are treated alike.
        if ((fcs == null) || (fcs.length == 0)) {
            JOptionPane.showMessageDialog((JFrame) objSelector_,
                    new Object[]{"There are no finding charts to be detached."},
                    "Finding Charts not found",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Delete the finding charts association.
        ob.setFindingCharts(null);
    }

}
