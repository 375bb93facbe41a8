/*
 * Lets the user pick one Phase 1 target from a modal list and assign it to every selected
 * observation block. perform first rejects locked selections and any node that is not an
 * ObsBlockNode. It then gathers the blocks, loads the targets of the selected scheduling
 * representation whose run references include its run description, and sorts them by right
 * ascension. A selection listener on the list maps the chosen row back to the sorted target list,
 * calls the obs block service, refreshes each block's summary and view, and hides the dialog. The
 * itsRow field is shared by a mouse motion listener and the cell renderer so the row under the
 * pointer is drawn highlighted.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Assigns a Phase One Target to a Ob component
 * 
 */
public class AssignPhaseOneTargetActionPerformer extends
        SchedJXTreeActionPerformer {

    private static final Logger LOG = Logger
            .getLogger(PasteActionPerformer.class);

    private static JPopupMenu popupTargets = new JPopupMenu(
            "Assign Phase One Targets");

    /**
     * Jx Tree Action Performer
     */
    public Object perform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        // first clear the menu
        popupTargets.removeAll();
        // A ServiceException raised while collecting blocks or targets ends the action with a log
        // entry only; no message is shown to the user.
        try {
            // get the selected node
            JXTreeNodeSchedNode[] dest = interactor.getSelectedNodes();
            // could be a JXTreeNodeObsBlockGroup
            if (areLocked(dest)) {
                interactor
                        .displayTitledWarning("Invalid operation",
                                "Node is checked-in or check-in is in progress.");
                interactor.normalCursor();
                return null;
            }

            // An empty selection returns at once; otherwise the first node that is not an
            // ObsBlockNode aborts the whole action with a warning, so blocks are assigned all
            // together or not at all.
            if (dest.length > 0) {

                for (JXTreeNodeSchedNode treeNodeSchedNode : dest) {
                    // only OB nodes can get a target assigned
                    SchedNode node = treeNodeSchedNode.getSchedEdge()
                            .getSchedNode();
                    if (!(node instanceof ObsBlockNode)) {
                        interactor
                                .displayTitledWarning("Invalid selection",
                                        "Please select only Observation/Calibration Blocks");
                        return null;
                    }
                }

            } else {
                return null;
            }

            // collect any of the OB's
            Collection<ObsBlock> destObs = getObsLightFromSelectedNodes(dest);

            // Copied element by element into a typed array because toArray() gives Object[] and
            // assignPhase1Target takes ObsBlock[]; the selection listener later reads this same
            // array.
            Object[] destObsObjArray = destObs.toArray();
            ObsBlock[] destObsArray = new ObsBlock[destObsObjArray.length];
            for (int i = 0; i < destObsArray.length; i++) {
                destObsArray[i] = (ObsBlock) destObsObjArray[i];
            }

            // now get the targets for the OB's sched. rep.
            // the selectedSchedRep
            SchedRep schedRep = getSelectedSchedRep();

            List<Target> targetsPerRunRef = getPhaseOneTargets(schedRep);
            final List<Target> targets = new ArrayList<Target>(
                    targetsPerRunRef);

            Collections.sort(targets, new TargetRASorter());

            ArrayList<Target> dataTList = new ArrayList<Target>();
            ArrayList<String> dataAList = new ArrayList<String>();
            // dataTList keeps the same order as targets: it is filled from the already sorted list
            // and sorted again with the same comparator by the stable Collections.sort, so display
            // row i always names element i of targets, which the selection listener relies on.
            for (final Target target : targets) {
                dataTList.add(target);
            }

            Collections.sort(dataTList, new TargetRASorter());

            for (Target target : dataTList) {
                Integer ra = target.getrA();

                // A missing RA or Dec shows the fixed placeholder string instead of a converted
                // value; each row reads as RA, Dec and item name joined by " :: ".
                String raView = (ra == null) ? "00:00:00.0000" : Convert
                        .milliarcsecToHHMMSS(ra.intValue());
                Integer dec = target.getDec();
                String decView = (dec == null) ? "00:00:00.0000" : Convert
                        .milliarcsecToDDMMSS(dec.intValue());

                dataAList.add(raView + " :: " + decView + " :: "
                        + target.getItemName());
            }

            // now create a dialog with a scrolled list in it
            final JDialog popupAssignTarget = new JDialog(interactor
                    .getTopLevelFrame());
            popupAssignTarget.setTitle("Select Phase 1 Target to Assign");

            String[] data = dataAList.toArray(new String[] {});

            final javax.swing.JList dataList = new javax.swing.JList(data);
            ListCellRenderer aRender = new TargetListCellRenderer();
            dataList.setCellRenderer(aRender);

            // Stores the row under the pointer in itsRow and repaints, so the renderer highlights
            // that row as a hover effect; locationToIndex gives -1 for an empty list, which
            // matches no row.
            dataList.addMouseMotionListener(new MouseMotionListener() {

                public void mouseMoved(MouseEvent event) {
                    itsRow = dataList.locationToIndex(event.getPoint());
                    dataList.repaint();
                }

                public void mouseDragged(MouseEvent event) {
                }

            });

            // Fires on a selection change. The selected index is looked up in targets, which has
            // the same order as the displayed strings. The target goes to every collected block in
            // one service call, and each block's summary and view are then refreshed. The finally
            // hides the dialog even when the service fails, which releases the modal setVisible
            // call below.
            dataList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        Target target = (Target) targets.toArray()[dataList
                                .getSelectedIndex()];
                        getObsBlockService().assignPhase1Target(target,
                                destObsArray);

                        // update the ob summaries for each of the obs blocks in
                        // the array
                        for (int i = 0; i < destObsArray.length; i++) {
                            SummaryObsBlock summary = getObsBlockService()
                                    .findSummaryObsBlock(
                                            destObsArray[i].getObId(), true);
                            interactor.updateObsBlockSummary(summary);

                            displayObsBlockView(destObsArray[i].getObId());
                        }

                    } catch (ServiceException e1) {
                        LOG.error(e1, e1);
                        interactor.displayErrorMessage(e1);
                    } finally {
                        popupAssignTarget.setVisible(false);
                    }
                }

            });

            JScrollPane scrollPane = new JScrollPane(dataList);
            popupAssignTarget.getContentPane().add(scrollPane);
            // Modal, so setVisible(true) at the end blocks perform until the listener hides the
            // dialog; the fixed 400 by 600 size replaces the packed size.
            popupAssignTarget.setModal(true);
            popupAssignTarget.pack();
            popupAssignTarget.setSize(400, 600);
            JFrame tlf = interactor.getTopLevelFrame();
            popupAssignTarget.setLocationRelativeTo(tlf);
            popupAssignTarget.setVisible(true);

        } catch (ServiceException e) {
            LOG.error(e, e);

        }

        return null;
    }

    /**
     * Returns true if the selected node is an obs block.
     */
    public boolean canPerform() throws ServiceException {

        // Enabled only when every selected node is an obs block, belongs to the selected
        // scheduling representation and is unlocked, that representation has an instrument, and at
        // least one Phase 1 target matches its run; a ServiceException disables the action. With
        // no nodes selected the loop checks nothing, so only the instrument and target tests
        // decide.
        try {
            // can have more than one node selected so confirm they
            // are all of the same type
            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

            SchedRep schedRep = getSelectedSchedRep();
            Integer schedRepId = schedRep.getId();

            for (JXTreeNodeSchedNode treeNode : nodes) {
                if (!isTreeNodeAObsBlock(treeNode)) {
                    return false;
                }
                if (!treeNode.getSchedEdge().getSchedNode().getSchedRepId()
                        .equals(schedRepId)) {
                    return false;
                }
                if (treeNode.isLocked()) {
                    return false;
                }
            }

            // the sched. rep. must have an instrument
            if (getInstrument(schedRep) == null) {
                return false;
            }

            List<Target> phase1TargetList = getPhaseOneTargets(schedRep);
            if (phase1TargetList.isEmpty()) {
                return false;
            }

            return true;
        } catch (ServiceException e) {
            LOG.error(e, e);
            return false;
        }
    }

    /*
     * Collect the phase targets that reference the runDesc of the supplied
     * schedRep.
     */
    protected List<Target> getPhaseOneTargets(SchedRep schedRep)
            throws ServiceException {
        // Returns a new list on each call, empty when schedRep is null; a target is kept only when
        // its run references contain this run's description, so targets of other runs in the same
        // proposal are left out.
        List<Target> targetsPerRunRef = new ArrayList<Target>();
        // get the phase 1 targets for that run
        if (schedRep != null) {

            ObsRun run = schedRep.getObsRun();
            Proposal proposal = run.getProposal();
            Set<Target> targetList = proposal.getTargets();
            for (Target target : targetList) {
                if (target.getRunReferences().contains(run.getRunDesc())) {
                    targetsPerRunRef.add(target);
                }
            }

        }
        return targetsPerRunRef;
    }

    /**
     * Sorts by ascending RA. Targets with no RA sort before all others.
     */
    public class TargetRASorter implements Comparator<Target> {
        /*
         * Sorts on right ascension
         */
        public int compare(Target o1, Target o2) {
            // Null RAs sort first, e.g. RAs null, 5000, 3000 order as null, 3000, 5000; two null
            // RAs compare equal.
            Integer ra1 = o1.getrA();
            Integer ra2 = o2.getrA();
            if (ra1 == null) {
                return (ra2 == null) ? 0 : -1;
            }
            if (ra2 == null) {
                return 1;
            }
            return ra1.compareTo(ra2);
        }

    }

    public class TargetListCellRenderer extends JLabel implements
            ListCellRenderer {

        /**
         * Opaque so the background colour set for each cell is actually painted; this single label
         * is reused for every cell.
         */
        public TargetListCellRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, // value
                                                                                // to
                                                                                // display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {
            // Highlights the hovered row (itsRow) with the selection colours rather than using
            // isSelected; every other row gets the list's normal colours.
            if (index == itsRow) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            String s = value.toString();
            setText(s);

            return this;
        }

    }

    /**
     * Index of the row under the mouse, written by the mouse motion listener and read by the
     * renderer; it starts at 0, so the first row is highlighted until the pointer moves.
     */
    private int itsRow = 0;

}
