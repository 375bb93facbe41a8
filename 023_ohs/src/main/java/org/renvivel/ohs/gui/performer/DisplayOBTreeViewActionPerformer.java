/*
 * Fills the OB tree view for the OB selected in an ExecutionSequenceInteractor, loading the data
 * off the Swing event thread. perform reads the selected OB id; if there is one, a SwingWorker
 * fetches the OB with its masks, its scheduling run, the instrument for the OB's instrument name
 * and IP version, and the PI's account id. Its done callback then hands these four values to
 * updateTreeView on the event thread. perform returns null at once without waiting for the worker.
 */
package org.renvivel.ohs.gui.performer;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.executionsequence.ExecutionSequenceInteractor;
import org.renvivel.ohs.instruments.Instrument;

public class DisplayOBTreeViewActionPerformer extends ActionPerformer {

    @Override
    public Object perform() {
        final ExecutionSequenceInteractor interactor = (ExecutionSequenceInteractor) getInteractor();
        final Integer selectedOBId = interactor.getSelectedOBId();
        // With no OB selected nothing is loaded and the current tree view stays as it is.
        if (selectedOBId != null) {
            SwingWorker<Object[], Void> worker = new SwingWorker<Object[], Void>() {

                @Override
                protected Object[] doInBackground() throws Exception {
                    ObsBlock ob = getPhase2Service().findObsBlockWithMasks(selectedOBId);
                    SchedRep run = getPhase2Service().findSchedRep(ob.getSchedRepId());
                    Float ipVersion = ob.getObsDescription().getIpversion();
                    String instrument = ob.getObsDescription().getInstrument();
                    Instrument inst = getPhase2Service().getInstrument(instrument, ipVersion);
                    AccountProposal PI = getPhase2Service().getAccountPI(ob.getObId());
                    Integer piId = PI.getAccountId();
                    // The array order (OB, run, instrument, PI id) must match the casts in done,
                    // which unpack it by position.
                    return new Object[] {ob, run, inst, piId};
                }

                @Override
                protected void done() {
                    try {
                        // get rethrows any exception from doInBackground wrapped in an
                        // ExecutionException.
                        Object[] data = get();
                        interactor.updateTreeView((ObsBlock) data[0], (SchedRep) data[1], (Instrument) data[2],
                                (Integer) data[3]);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        interactor.showErrorMessageWithStackTrace("Error displaying OB tree", e);
                        // Clearing the tree after a failed load keeps it from showing data for an
                        // earlier OB.
                        interactor.clearTreeView();
                    }

                }

            };

            worker.execute();

        }

        return null;

    }

}
