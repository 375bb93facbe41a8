/*
 * Swing action that copies one named property of the object shown in an object selector onto the
 * shared local property clipboard, wrapped in a BOSelection tagged with a flavor for that
 * property. The property_ string picks the branch: for an ObservationBlock it is
 * "TemplateSignature", "TimeIntervals", "STTimeIntervals" or "FindingCharts", and for a
 * CalibrationBlock it is "UserComments". Any other combination copies nothing, but listeners still
 * get the change event fired at the end.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FCS;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TIS;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.PropertyClipboard;

public class CopyPropertyAction extends ActionSuperclass {


    /**
     * Compared case-sensitively with equals against the fixed names below.
     */
    private String property_;
    private ObjectSelector objSelector_;


    public CopyPropertyAction(ObjectSelector objSelector_, JFrame frame, String prop, String text) {
        super(frame, text);
        property_ = prop;
        // The parameter shares the field's name, so this. is needed to reach the field.
        this.objSelector_ = objSelector_;
    }

    public void actionPerformedImpl(java.awt.event.ActionEvent actionEvent) {
        MainWindow.view_.getOneWin();
        PropertyClipboard clipboard = LocalClipboard.CLIPBOARD;
        BusinessObject bo = objSelector_.getDisplayedObject();
        if (bo instanceof ObservationBlock) {

            if (property_.equals("TemplateSignature")) {
                TemplateSignature ts = new TemplateSignature(((ObservationBlock) bo).getTemplateSignature());
                BOSelection boSel = new BOSelection(ts, LocalClipboard.TEMPLATE_FLAVOR);
                clipboard.setContents(boSel, boSel);
            }

            // These are independent ifs rather than else-ifs, but property_ can equal only one
            // name, so at most one branch runs.
            if (property_.equals("TimeIntervals")) {
                TimeInterval[] tis = ((ObservationBlock) bo).getTimeIntervals();
                TIS thisTIS = new TIS(tis);
                BOSelection boSel = new BOSelection(thisTIS, LocalClipboard.TIS_FLAVOR);
                clipboard.setContents(boSel, boSel);
            }

            if (property_.equals("STTimeIntervals")) {
                TimeInterval[] tis = ((ObservationBlock) bo).getSTTimeIntervals();
                TIS thisTIS = new TIS(tis);
                // A separate flavor keeps ST intervals apart from plain time intervals on the
                // clipboard.
                BOSelection boSel = new BOSelection(thisTIS, LocalClipboard.ST_TIS_FLAVOR);
                clipboard.setContents(boSel, boSel);
            }

            if (property_.equals("FindingCharts")) {
                FindingChart[] fcs = ((ObservationBlock) bo).getFindingCharts();
                OHSPersistence omngr = (OHSPersistence) OHSPersistence.getObjectManager();
                ObservationBlock thisOB = (ObservationBlock) bo;
                try {
                    // The charts are stored together with the root folder path of the OB's
                    // observing run. If that lookup throws ObjectNotFoundException, an error is
                    // shown with no parent window and the clipboard is left unchanged.
                    String root = omngr.getRootFolderPath(thisOB.getObsRun());
                    FCS thisFCS = new FCS(fcs, root);
                    BOSelection boSel = new BOSelection(thisFCS, LocalClipboard.FCS_FLAVOR);
                    clipboard.setContents(boSel, boSel);
                } catch (ObjectNotFoundException e) {
                    ErrorMessages.announceNoObject(null, e);
                    e.printStackTrace();
                }
            }


        }
        if (bo instanceof CalibrationBlock) {
            if (property_.equals("UserComments")) {
                String st = new String(((CalibrationBlock) bo).getUserComments());
                BOSelection boSel = new BOSelection(st, LocalClipboard.OB_COMMENT_FLAVOR);
                clipboard.setContents(boSel, boSel);
            }
        }
        // Fired on every call, including when no branch matched and nothing was copied.
        clipboard.firePropertyChangeEvent();


    }
}
