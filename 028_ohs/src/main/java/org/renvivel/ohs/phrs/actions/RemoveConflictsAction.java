/*
 * Clears the conflict rating of every run of the proposal in the selected view row, after the user
 * confirms. actionPerformedImpl reads the row's "DB ID" and loads the ObsProgramme. It then
 * fetches the programme's ObsRun objects and runs one update per run, passing 0 and the run's
 * table id. Lookup and database errors are shown in a dialog and logged. The private helpers look
 * up a referee by acronym in the programme's cycle, require a single pr_flag for that referee
 * across the programme's runs, and format run ids taken from view rows.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Remove conflicts for the selected proposal
 */
public class RemoveConflictsAction extends ActionSuperclass {
    /**
     * oldPrFlag_ uses -1 for "not determined". actionPerformedImpl resets it on every call, and
     * getOldReferee overwrites it.
     */
    private int newRefPrFlag_ = -1, oldPrFlag_ = -1;
    private final static int ACRONYM_WITDH = 3;
    private JFrame parentFrame_;
    private DbbView view_;
    private String oldRef_ = null;
    private String newRef_;


    private static Logger stdlog_ = Logger.getLogger(RemoveConflictsAction.class);
    /**
     * Constructor
     */
    public RemoveConflictsAction(JFrame parentFrame, DbbView view, String actionName) {
        super(parentFrame, actionName);
        parentFrame_ = parentFrame;
        view_ = view;
    }

    /** 
     * Performs the actions when pressing a button
     **/
    public void actionPerformedImpl(ActionEvent ae) {
        oldPrFlag_ = -1;
        int selectedRow = view_.getSelectedRow();
        long obs_prog_id = -1;
        ObsProgramme obsProg = null;
        int i;

        try {
            stdlog_.debug("Remove Conflicts action");
            if (selectedRow < 0) {
                JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
                return;
            }
            // The "DB ID" cell must hold an Integer. Any other type raises a ClassCastException,
            // which neither catch block handles.
            obs_prog_id = ((Integer) view_.getValueAt(selectedRow, "DB ID")).longValue();
            // The view holds the table id, but getObj expects the unique id, so Config converts it
            // for the ObsProgramme class first.
            obsProg = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(
                    obs_prog_id, ObsProgramme.class), ObsProgramme.class);
            StringBuffer info = new StringBuffer();
            // The dialog has no parent and offers yes, no and cancel. No, cancel or closing the
            // dialog all end the action before anything is written.
            int ret = JOptionPane.showConfirmDialog(null, 
                "Confirm to delete conflicts for program "
                        + obsProg.getProposalCode());
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
            // The success message only reports the programme id, which is appended once the user
            // has confirmed.
            info.append("\nProg id ").append(obs_prog_id);
            // Runs are selected by the programme's table id. Each run then gets its own update
            // statement, so a programme with 4 runs leads to 4 execUpdate calls.
            StorableObject so[] = OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt
                    .wcRuns(obs_prog_id), ObsRun.class);
            for (i=0; i<so.length; i++) {
                ObsRun obsRun = (ObsRun) so[i];
                // An ObjectIOException on any run leaves the loop. Later runs are not updated and
                // the success dialog is skipped in favour of the error dialog.
                DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.updateConflictsRated(0, obsRun
                        .getTableId()));
            }
            JOptionPane.showMessageDialog(parentFrame_,
                    "Operation executed successfully: " + info.toString());
        } catch (ObjectIOException e) {
            String msg = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(parentFrame_, msg);
            stdlog_.error("Error: ", e);
        } catch (ObjectNotFoundException e) {
            String msg = "Error: " + e.getMessage();
            JOptionPane.showMessageDialog(parentFrame_, msg);
            stdlog_.error("Error: ", e);
        }
    }
    
    /**
     * Joins every primary referee string read for the programme into one text with ", ". For
     * example, two rows "AB" and "CD" become "AB, CD".
     */
    private String getPrimaryReferee(long obsProgTableId) throws ObjectIOException {
        String prRef = "";
        String[] v = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selPrimaryReferee(obsProgTableId));
        prRef = TextUtils.arrayToString(v, ", ", true);
        return prRef;
    }

    
    /**
     * The pr_flag found is stored in the field oldPrFlag_ rather than returned. Lookup errors from
     * getReferee and verifyPrFlag propagate to the caller.
     */
    private OpcReferee getOldReferee(String oldRef, ObsProgramme obsProg, int oldPrFlag) 
        throws ObjectNotFoundException, ObjectIOException
    {
        OpcReferee ref = getReferee(oldRef, obsProg);
        oldPrFlag_ = verifyPrFlag(ref, obsProg);
        return ref;
    }
    
    /**
     * Exactly one value must come back for the referee. Zero rows, or two values such as {1, 2},
     * show a dialog and then throw an ObjectIOException carrying the same text.
     */
    private int verifyPrFlag(OpcReferee ref, ObsProgramme obsProg)
        throws ObjectIOException
    {
        int prFlag = -1;
        int prFlags[] = getPrFlagArray(ref.getUserId(), obsProg);
        if (prFlags.length != 1) {
            String msg = "The referee \"" + ref.getRefereeAcronym() + 
                    "\" must be present with unique pr_flag in all selected runs.";
            JOptionPane.showMessageDialog(parentFrame_, msg);
            throw new ObjectIOException(msg);
        }
        return prFlags[0];
    }

    private int[] getPrFlagArray(long usrId, ObsProgramme obsProg) throws ObjectIOException {
        int[] prFgs = null;
        prFgs = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selPrFlagFromRun(
            obsProg.getTableId(), usrId));
        return prFgs;
    }
    
    
    /**
     * Builds a ", "-joined list of the hidden run ids in the given view rows. For rows {0, 2}
     * holding run ids 11 and 15, the result is "11, 15".
     */
    private String listRunToString(int[] rowArray) {
        String[] strArray = new String[rowArray.length];
        for (int i=0; i<rowArray.length; i++) {
            strArray[i] = ((Integer) view_.getValueAt(rowArray[i], "RunidHide")).toString();
        }
        return TextUtils.arrayToString(strArray, ", ", false);
    }
 

    /**
     * Looks up the current referee with the given acronym in the programme's cycle. Zero or
     * several matches throw an ObjectIOException naming the cycle label, so the cast below only
     * runs on a single match.
     */
    private OpcReferee getReferee(String refAcr, ObsProgramme obsProg) 
        throws ObjectNotFoundException, ObjectIOException
    {
        OpcReferee oldRef = null;
        String msg = "";
        StorableObject[] soa =  OpcDbaseMgr.getInstance().getObj(null,
            Phase1SelectStmt.wcCurrReferee(obsProg.getCycle(), refAcr), 
            OpcReferee.class);
        if (soa.length != 1) {
            msg = "The referee \"" + refAcr + "\" doesn't exist in cycle " + obsProg.getCycleLabel();
            throw new ObjectIOException(msg);
        }
        return (OpcReferee) soa[0];
    }
}
