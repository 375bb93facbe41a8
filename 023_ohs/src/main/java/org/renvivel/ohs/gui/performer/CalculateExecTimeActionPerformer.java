/*
 * Recomputes an observation block's execution time through the verification service and shows
 * either the result or an error. perform commits any pending table edit, tells the current block
 * document its changes are finished, runs the calculation with the shouldUpdate flag, then checks
 * both the verification report and the resulting time before displaying it. The interactor, the
 * service and the flag are set through setters and must be in place before perform runs.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.CalculateExecTimeInteractor;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

public class CalculateExecTimeActionPerformer extends
        SchedJXTreeActionPerformer {

    private static final Logger LOG = Logger
            .getLogger(CalculateExecTimeActionPerformer.class);

    private CalculateExecTimeInteractor calcExecInteractor;
    private VerificationService verificationService;
    private Boolean shouldUpdate;

    /**
     * Lets the performer serve as a Swing action listener; the Boolean result is dropped.
     */
    public void actionPerformed(ActionEvent e) {
        perform();
    }

    public Object perform() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> perform");
        }
        Boolean updated = Boolean.FALSE;
        try {
            // finish any pending cell edit first
            if (calcExecInteractor.getColumnCount() != 0)
                calcExecInteractor.stopCellEditing();

            ObsBlockDocument obsBlockDocument = calcExecInteractor
                    .getCurrentObsBlock();
            if (obsBlockDocument != null) {
                obsBlockDocument.onChangesFinished();
                VerificationReport report = verificationService.calculateETCS(
                        obsBlockDocument.getObsBlock(), shouldUpdate);
                Integer execTimeSeconds = obsBlockDocument.getExecutionTime();
                // Seconds are turned into milliseconds before the validity check, e.g. 120 s
                // becomes 120000.
                Integer execTimeMillisecs = execTimeSeconds * 1000;
                Boolean validExecTime = Convert.isValidDec(execTimeMillisecs);
                // Both the report and the time must pass; otherwise the error text is shown and
                // the display is cleared with null.
                if (report.passedVerification() && validExecTime) {

                    calcExecInteractor.updateDisplay(obsBlockDocument
                            .getExecutionTime());
                } else {
                    if (!validExecTime) {
                        report.addErrorMessage("Execution time not valid");
                    }
                    LOG.error("could not calculate exposure time: " + report);

                    String message = "The execution time could not be calculated.";
                    String details = report.getErrorMessages();
                    // Falls back to a generic hint when the report carries no error text.
                    if (details == null || details.trim().isEmpty()) {
                        details = "\n\nMake sure that all the required template nparameters have been correctly filled in.";
                    }
                    calcExecInteractor.reportError(message, details);
                    calcExecInteractor.updateDisplay(null);
                }
                // True whenever a document was present, even when the calculation failed; false
                // means there was no document or an exception was thrown.
                updated = Boolean.TRUE;
                obsBlockDocument.setExecutionTime(obsBlockDocument
                        .getExecutionTime());

            }

        } catch (Throwable ex) {
            LOG.error(ex, ex);
            ErrorHandler.handleThrowable(ex);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- perform: " + updated);
        }

        return updated;
    }

    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    public Interactor getCalcExecInteractor() {
        return calcExecInteractor;
    }

    /**
     * Rejects any interactor that is not a CalculateExecTimeInteractor with an
     * IllegalArgumentException, so the field can be used later without casts.
     */
    public void setCalcExecInteractor(Interactor interactor) {
        if (!(interactor instanceof CalculateExecTimeInteractor)) {
            throw new IllegalArgumentException(
                    "interactor must be of type CalculateExecTimeInteractorImpl");
        }
        calcExecInteractor = (CalculateExecTimeInteractor) interactor;
    }

    public void setShouldUpdate(Boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

}
