package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.RefereeContainer;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;

/**
 * This class implements a button allowing to change referees having a conflict
 * of interest, respecting some rules (e.g. transfer not possible to referees that
 * already received the proposal to rate). The rules for program types are checked in
 * "checkType" method.
 */
public class ConflictOfIntRefereeAction extends ShowRefereeAction 
{
    /** Parent frame to use for all messages. */
    private JFrame parentFrame_;

    /**
     * The same view is also passed to the superclass. It is kept here for reading the selected row
     * and for the refresh in endOfAction.
     */
    private DbbView view_;

    private static Logger stdlog_ = Logger
            .getLogger(ConflictOfIntRefereeAction.class);

    /** Constructor. */
    public ConflictOfIntRefereeAction(JFrame f, DbbView view, String iconName) 
    {
        super(f, view, iconName);
        parentFrame_ = f;
        view_ = view;
    }

    /** Reassigns the selected programme away from the referees having a conflict of interest. */
    public void actionPerformedImpl(ActionEvent ae) 
    {
        // Only the first selected row is handled.
        int row = view_.getSelectedRow();
        ObsProgramme progr = null;

        // Check that we have rows selected.
        if (row < 0) 
        {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return;
        }

        // Set the mouse cursor to busy.
        Cursor originalCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The "DB ID" column must hold an Integer, or the cast throws. The id is used only in
        // messages and logs.
        long id = ((Integer) view_.getValueAt(row, "DB ID")).longValue(); 
        
        stdlog_.debug(" id "+id);
        
        try 
        {
            progr = retrieveProgramme(row);
            checkType(progr);
            // Only runList[0] is used to find referees with a conflict and referees who already
            // rated. An empty run list would throw here.
            ObsRun[] runList = getRunList(progr);

            // Referees that must not be proposed again
            Vector previousRef = new Vector();

            // get the referees having conflict for the program
            OpcReferee[] refWithConflict = getRefereesWithConflict(runList[0],
                    progr.getCycle());

            // get the referees that already received the proposal
            OpcReferee[] refRatedProposal = getRatedReferees(runList[0], progr.getCycle());
            
            // add them to the previousRef vector 
            CollectionUtils.addAll(previousRef, refRatedProposal);

            // get all referees in the panel
            OpcReferee[] allPanelReferees = getAllPanelReferees(progr);

            // get the chair
            OpcReferee chair = null;

            // The first referee marked as chair is used. If there is none, chair stays null and
            // the e-mail step would fail.
            for (int i = 0; i < allPanelReferees.length; i++) 
            {
                if (allPanelReferees[i].getChair()) 
                {
                    chair = allPanelReferees[i];
                    break;
                }
            }

            // loop over referees with conflict to reassign
            for (int iref = 0; iref < refWithConflict.length; iref++) 
            {
                OpcReferee ref = refWithConflict[iref];
                boolean canBeReassigned = false;
                boolean stop = false;

                // The candidates are tried in panel order until one is accepted. A "No" answer
                // moves on to the next candidate.
                for (int i = 0; (!canBeReassigned) && (i < allPanelReferees.length); i++) 
                {
                    OpcReferee newRef = allPanelReferees[i];
                    stdlog_.debug(" CONTAINS "+previousRef.contains(newRef));
                    stdlog_.debug(" conflict "+notConflict(progr, newRef));
                    // A candidate must pass the conflict check, still be able to edit report
                    // cards, and not have been offered already.
                    if (notConflict(progr, newRef) && canEditRC(newRef)
                            && (!previousRef.contains(newRef))) 
                    {
                        // The candidate is marked as used before the user answers, so a declined
                        // referee is not offered again for later conflicts.
                        previousRef.addElement(newRef);

                        int answer = JOptionPane
                                .showConfirmDialog(null,
                                        "Confirm to reassign Program "
                                                + progr.getProposalCode()
                                                + " \n" + "from referee "
                                                + ref.getRefereeAcronym()
                                                + " \n" + "to referee "
                                                + newRef.getRefereeAcronym());
                        if (answer == JOptionPane.YES_OPTION) 
                        {
                            reassignProgForConflict(progr, runList, chair, ref, newRef);
                            canBeReassigned = true;
                        } 
                        else if (answer == JOptionPane.CANCEL_OPTION) 
                        {
                            // Cancel ends the whole process, including the referees with a
                            // conflict that have not been handled yet.
                            stop = true;
                            break;
                        }
                    }
                }

                if (stop)
                    break;

                // This message is shown only when no candidate was accepted. It is not shown after
                // a Cancel, which has already left the loop.
                if (!canBeReassigned) 
                {
                    JOptionPane.showMessageDialog(parentFrame_, "Error:  Cannot reassign program "
                       + id+ " \n" +" There are not available referees " +
                            "(or they have already submitted them report cards)");
                }

            }
            // build the window with the actual situation
            buildRefStatus(progr, runList[0]).show();

        } 
        catch (ObjectNotFoundException ex) 
        {
            JOptionPane.showMessageDialog(parentFrame_,
                    "Error:  change of referees having conflict of interest for program "
                            + id + " \n" + ex.getMessage());
        } 
        catch (ObjectIOException ex) 
        {
            JOptionPane.showMessageDialog(parentFrame_,
                    "Error:  change of referees having conflict of interest for program "
                            + id + " \n" + ex.getMessage());
        }

        // This runs after errors as well, but a runtime exception would skip it and the cursor
        // reset.
        endOfAction();

        // Reset cursor.
        parentFrame_.setCursor(originalCursor);
    }

    /**
     * Reassigns the report card to a new referee and sends the email to the involved
     * parties. It should be called only after checking the overlapping rules.
     * 
     * @param progr
     *            the involved program
     * @param runList
     *            the runs of the program
     * @param chair
     *            of the panel
     * @param oldRef
     *            referee with conflict of interest
     * @param newRef
     *            new referee
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     */
    public void reassignProgForConflict(ObsProgramme progr, ObsRun[] runList,
            OpcReferee chair, OpcReferee oldRef, OpcReferee newRef)
            throws ObjectNotFoundException, ObjectIOException 
    {
        // move the report card of every run to the new referee
        for (int i = 0; i < runList.length; i++) 
        {
            // The run's table id is used as the due date key that identifies the report card.
            long dueDate = runList[i].getTableId();

            // Every run is moved before any message or e-mail is sent. If one update fails, the
            // earlier runs stay moved.
            reassignCard(oldRef, newRef, dueDate);

        }

        String messg1 = "Program " + progr.getProposalCode() + " \n"
                + "reassigned from referee " + oldRef.getRefereeAcronym()
                + " \n" + "to referee " + newRef.getRefereeAcronym() + "";

        JOptionPane.showMessageDialog(parentFrame_, messg1);

        // send email to the involved parties (chair, old referee, new referee)
        sendEmail(progr, oldRef, newRef, chair);

        // This message is shown even when sendEmail caught a mail error.
        String messg2 = "An email was sent to the referee with conflict "
                + oldRef.getRefereeAcronym() + "\n" + " the new assigned referee: "
                + newRef.getRefereeAcronym() + " \n" + " and the chair "
                + chair.getRefereeAcronym() + "";

        JOptionPane.showMessageDialog(parentFrame_, messg2);

    }

    /**
     * @param ref the involved referee
     * @return true is the editing of report card is possible
     */
    private boolean canEditRC(OpcReferee ref) 
    {
        boolean result = false;
        try 
        {
            String sqlCheck = Phase1SelectStmt.selWotEditRcFlag(ref.getUserId());
            int test = DBdataHelper.getInstance().readIntValue(sqlCheck);
            // Any nonzero flag allows editing. A database error counts as "cannot edit", so that
            // referee is skipped.
            if (test != 0) 
            {
                result = true;
            }

        } 
        catch (ObjectIOException ex1) 
        { // do nothing
        }
        return result;
    }


    /*---------------------------------------------------------------------------------------------
     *  Methods for application rules and checks
     -------------------------------------------------------------------------------------------*/
    /**
     * 
     * @param prog 
     *            the program under study
     * @throws ObjectIOException if the type is not applicable
     */
    private void checkType(ObsProgramme prog) throws ObjectIOException 
    {
        // Large and DDT programmes are refused with an exception. The caller then shows its
        // message, and nothing is reassigned.
        if (prog.getGto() == ProposalType.LARGE_INT.intValue()) 
        {
            throw new ObjectIOException("This operation doesn't apply to LARGE programs");
        }
        else if (prog.getGto() == ProposalType.DDT_INT.intValue()) 
        {
            throw new ObjectIOException("This operation doesn't apply to DDT programs");
        }
    }

    /*-------------------------------------------------------------------------------------------
     *  Method to notify the old referee, the new referee and the chair by email
     -------------------------------------------------------------------------------------------*/
    /**
     * 
     * @param prog 
     *           the program involved
     * @param oldRef
     *           the old referee with conflict
     * @param newRef   
     *           the new selected referee
     * @param chair 
     *           of the panel
     * @throws ObjectNotFoundException - no data found
     * @throws ObjectIOException       - DB error
     */
    private void sendEmail(ObsProgramme prog,
            OpcReferee oldRef, OpcReferee newRef, OpcReferee chair) 
            throws ObjectNotFoundException, ObjectIOException 
    {
        MailManagement mailMgr = null;

        try 
        {
            // If the mail setup fails it is only logged. mailMgr stays null, and the post below
            // would then throw NullPointerException.
            mailMgr = new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));
        } 
        catch (Exception e) 
        {
            stdlog_.error("", e);
        }// Unexpected.
        // Get the PI of the proposal
        EsoUser pi = (EsoUser) OpcDbaseMgr.getInstance().getObj(
                Phase1SelectStmt.wcUsersFormPropIdsTable(),
                Phase1SelectStmt.wcUsersFormPropIds(prog.getTableId()),
                EsoUser.class)[0];

        StringBuffer sb = new StringBuffer();
        sb.append("Dear User,\n");
        sb.append("\n");
        sb.append("This is an automatic acknowledgment.\n");
        sb.append("The Report Card regarding the ESO Proposal \n");
        sb.append(" ID: " + prog.getProposalCode() + "\n");
        sb.append(" Title: " + prog.getTitle() + "\n");
        sb.append(" PI: " + pi.getItemName() + " " + pi.getSurnameDL() + "\n");
        sb.append(" was re-assigned from referee "
                + oldRef.getRefereeAcronym() + " to referee "
                + newRef.getRefereeAcronym() + ".\n");
        sb.append(" In case you are connected to WOT, please exit and enter again to see the change.");

        String message = sb.toString();

        // Send the confirmation e-mail to all.
        String header1 = "";
        header1 += " Report Card for Programme ";
        header1 += prog.getProposalCode() + " reassigned. ";

        // Both referees are in the recipient list, and the chair is passed as the second address.
        String toList = oldRef.getEmail() + ", " + newRef.getEmail();

        try 
        {
            // The subject is the header text repeated twice.
            mailMgr.postTextPlainMail(toList, chair.getEmail(), header1 + header1, message);
        } 
        catch (MessagingException ex) 
        {
            String msg = "cannot send the email to the referees \n "+ toList;
            stdlog_.error(msg,ex);
            JOptionPane.showMessageDialog(parentFrame_,msg);
        }
    }

    /*-------------------------------------------------------------------------------------------
     *  Methods to find the referees that already rated the run
     -------------------------------------------------------------------------------------------*/
    /**
     * Methods to find the referees that already received the run to rate
     * @param rn the run to be rated
     * @param cycle the cycle
     * @return the list of referees that already received the run
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    private OpcReferee[] getRatedReferees(ObsRun rn, int cycle) 
        throws ObjectNotFoundException, ObjectIOException {
        OpcReferee ratedRef[] =null;
        // Referees found here were already sent this run to rate. They are added to the exclusion
        // list before candidates are searched.
        StorableObject[] storableRated = OpcDbaseMgr.getInstance().getObj(
                Phase1SelectStmt.wcRefRatedTables(),
                Phase1SelectStmt.wcRefRated(rn.getTableId(),cycle),
                OpcReferee.class);

        ratedRef = new OpcReferee[storableRated.length];

        for (int j = 0; j < storableRated.length; j++) 
        {
            ratedRef[j] = (OpcReferee) storableRated[j];
        }

        return ratedRef;
    }

    /*-------------------------------------------------------------------------------------------
     *  Methods to reassign a referee report card from one referee to another
     -------------------------------------------------------------------------------------------*/

    /**
     * Method that copies a report card (comment) to another referee and deletes it from the old referee.
     * @param oldRef the referee losing the report card
     * @param newRef the referee receiving the report card
     * @param dueDateId the run table ID
     * @throws ObjectIOException
     */
    private void reassignCard(OpcReferee oldRef, OpcReferee newRef, long dueDateId)
            throws ObjectIOException  
    {
        // reassign report card
        DBdataHelper.getInstance().execUpdate(
                Phase1SelectStmt.copyRatedComment(
                        oldRef.getUserId(),
                        newRef.getUserId(), 
                        dueDateId));

        // delete report card from old referee
        DBdataHelper.getInstance().execUpdate(
                Phase1SelectStmt.deleteRatedComment(
                        oldRef.getUserId(), 
                        dueDateId));
    }

    /*-------------------------------------------------------------------------------------------
     *  Methods to check if a referee has conflict or not
     -------------------------------------------------------------------------------------------*/

    /**
     * 
     * @param progr the program under rate
     * @param newRef the new possible reviewer 
     * @return true if the referee can rate the program with no conflict faced 
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    private boolean notConflict(ObsProgramme progr, OpcReferee newRef) 
        throws ObjectNotFoundException, ObjectIOException
    {
        
        RefereeContainer refCont = new  RefereeContainer(newRef);
        ProgrammeContainer progCont = new ProgrammeContainer(progr);
        
        // The returned value is used directly as "no conflict". A true result lets the referee be
        // chosen.
        boolean conflict = ProgDistributionManagerImpl.checkRefereeAgainstPiCois(refCont,progCont);        
        return conflict;
        
    }
    /*-------------------------------------------------------------------------------------------
     *  Methods to find all the referee of a panel
     -------------------------------------------------------------------------------------------*/

    /**
     * Get all the referees of the programme's panel
     * @param pr - the programme on rate
     * @return  array of referees
     * @throws ObjectNotFoundException   - no data found
     * @throws ObjectIOException           - DB error
     */
    private OpcReferee[] getAllPanelReferees(ObsProgramme pr) 
        throws ObjectNotFoundException, ObjectIOException 
    {
        // Get all referees
        StorableObject[] referees = OpcDbaseMgr.getInstance().getObj(null,
                Phase1SelectStmt.wcReferees(pr.getCycleLabel(), pr.getPanel()
                        .charAt(0), pr.getOpcSubpanel()),
                OpcReferee.class);

        OpcReferee[] refArray = new OpcReferee[referees.length];

        for (int j = 0; j < referees.length; j++)
            refArray[j] = (OpcReferee) referees[j];

        return refArray;
    }
    
    /*-------------------------------------------------------------------------------------------
     *  Methods to find all the referee having conflicts
     -------------------------------------------------------------------------------------------*/
    /**
     *  get the referees having conflict with the program
     * @param rn the run 
     * @param cycle the cycle 
     * @return array of referees 
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    private OpcReferee[] getRefereesWithConflict(ObsRun rn, int cycle) throws ObjectNotFoundException, ObjectIOException 
    {
        StorableObject[] referees = OpcDbaseMgr.getInstance().getObj(
                Phase1SelectStmt.wcRefWithConflictsTables(),
                Phase1SelectStmt.wcRefWithConflicts(rn.getTableId(),cycle),
                OpcReferee.class);

        OpcReferee[] refWithConflict = new OpcReferee[referees.length];
        
        for (int j = 0; j < referees.length; j++)
            refWithConflict[j] = (OpcReferee) referees[j];

        return refWithConflict;
    }

    /** Do whatever has to be done after action is executed. */

    public void endOfAction() 
    {
        // This re-runs the view's query so the table shows the new assignments.
        view_.fireDbbQueryStartedAction();
    }
}
