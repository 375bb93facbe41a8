/*
 * Swing action that deletes Mask records whose ids are selected in a DbbView table. When
 * triggered, it reads the first column of each selected row as a Long id, asks for confirmation,
 * and on OK hands an IncrementalDeletion to IncrementalActionAutomaton under a "Deleting..."
 * caption. IncrementalDeletion exposes one step per array index. Each step maps its id through
 * Config to a unique id for the Mask class and asks ObjectManager to delete that object from the
 * database medium. Lookup and IO exceptions for a single id are caught inside that step.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.MenuGroups;

public class DeleteMaskAction extends ActionSuperclass
{

    private static final int DELETION_THRESHOLD = 1;

    /**
     * The table this action works on; it is the same component that is passed to the superclass.
     */
    DbbView dbbView_;

    /**
     * Reads column 0 of every selected row and parses its text as a Long, keeping selection order;
     * an empty selection gives an empty array, and a cell whose text is not a decimal number
     * throws NumberFormatException.
     */
    public Long[] getAllSelected()
    {
        int[] allSelectedRows = dbbView_.getSelectedRows();
        Long[] allSelectedIds = new Long[allSelectedRows.length];
        for (int i = 0; i < allSelectedRows.length; i++)
        {
            allSelectedIds[i] = new Long (((dbbView_.getValueAt(allSelectedRows[i],0)).toString()));

        }
        return allSelectedIds;
    }

    /** 
     * Creates a new instance of DeleteMaskAction
     */
    public DeleteMaskAction (DbbView dbbView)
    {
        /* Invoke the constructor of the super-class */
        super (dbbView, "Delete");
        dbbView_ = dbbView;
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.apps.actions.ActionSuperclass#actionPerformedImpl(java.awt.event.ActionEvent)
     */
    public void actionPerformedImpl (ActionEvent ae)
    {
        // The ids are captured before the dialog opens, so the deleted rows are the ones that were
        // selected when the action fired.
        Long[] idLongs = getAllSelected();

        // With OK_CANCEL_OPTION the dialog returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION;
        // closing the window matches no case and, like Cancel, deletes nothing.
        switch (JOptionPane.showConfirmDialog(
            dbbView_.getTopLevelAncestor(),
            "Are you sure you want to delete selected masks ?",
            "Delete",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null))
        {
            // The top-level ancestor is cast to MenuGroups, so this action must sit in a window of
            // that type or a ClassCastException is thrown; with no rows selected the automaton is
            // still started, with zero ids.
            case JOptionPane.OK_OPTION :
                // Delete the selected masks.
                //
                new IncrementalActionAutomaton(
                    new IncrementalDeletion(Media.DBASE, org.renvivel.ohs.dfs.Mask.class, idLongs),
                    (MenuGroups) dbbView_.getTopLevelAncestor(),
                    "Deleting...");
                break;

            case JOptionPane.CANCEL_OPTION :
                // Cancel the delete operation
                //
                break;
        }
    }

    public class IncrementalDeletion implements IncrementalAction
    {

        private Class objType_;
        private Media device_;
        /**
         * Indexed by step number; null entries are allowed and are skipped by performStep.
         */
        private Long[] idLongs_;
        private ObjectManager objMgr = ObjectManager.getObjectManager();

        /** 
         * Creates a new IncrementalDeletion object.
         * 
         * @param device The storage device where the object has to be
         *    found.
         *
         * @param type The java Class of the objects to delete.
         *
         * @param ids The ids of the objects to delete.
         */
        public IncrementalDeletion (
            Media device,
            Class type,
            Long[] ids)
        {
            device_ = device;
            objType_ = type;
            idLongs_ = ids;
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#getNumStepsRemaining(int)
         */
        public int getNumStepsRemaining (int stepsDone)
        {
            // Delegates the remaining count to ObjUtils.howManyNotNull over the id array and the
            // number of steps already done; performStep matches this by ignoring null slots.
            return ObjUtils.howManyNotNull(idLongs_,stepsDone);
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#startOfAction()
         */
        public void startOfAction ()
        {
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#endOfAction()
         */
        public void endOfAction ()
        {
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#performStep(int)
         */
        public void performStep (int step)
        {
            // Skipping null slots keeps a step from dereferencing a missing id.
            if (idLongs_[step] != null)
                doDeletion(idLongs_[step]);
        }

        public void doDeletion (Long idLong)
        {
            try
            {
            	// Writes each id being deleted to standard output.
            	System.out.println("Delete ID LONg "+idLong.longValue());
                // The table-level id is converted by Config into the unique id that ObjectManager
                // expects, both for the Mask class; both checked exceptions are caught here, so
                // neither one leaves performStep.
                ObjectManager.getObjectManager().deleteBusObj(
                    Media.DBASE,
                    Config.getCfg().tableToUniqueId(idLong, org.renvivel.ohs.dfs.Mask.class),
                    org.renvivel.ohs.dfs.Mask.class);
            } catch (ObjectIOException e)
            {
            } catch (ObjectNotFoundException e)
            {
            }

        }

    }
}
