/*
 * Gates the readme check-in and check-out actions, and keeps a readme in step with the instrument
 * package version of the selected run. canPerform runs shared checks in a fixed order and records
 * only the first one that fails: readme panel closed, server reachable, a node selected, then an
 * instrument package with readme data. When all pass, it loads the run's readme and passes it with
 * the selected SchedRep to the subclass's getPreconditionViolations for its own checks.
 * refreshReadme compares the readme's ipVersion with the run's and reloads it through the readme
 * service when they differ.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.math.BigDecimal;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.CheckInOutServiceClient;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

/**
 * Base class for check-in and check-out of readme data.
 *
 */
abstract class ReadmeActionPerformer extends SchedJXTreeActionPerformer implements ServerDependentPerformer {

    /**
     * Starts true, so the server counts as reachable until setServerReachable reports otherwise.
     */
    private boolean isServerReachable = true;

    private ReadmeService readmeService;

    private CheckInOutServiceClient checkInOutService;

    private P2ppService p2ppRemoteService;

    /**
     * Returns true only if violations is still empty at the end, so a caller that passes a list
     * already holding entries always gets false.
     */
    public boolean canPerform(List<String> violations) throws ServiceException {

        ApplicationContext ctx = Application.instance().getApplicationContext();
        ReadmeDialogue readmeDialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");

        // An open readme dialogue blocks the action before anything else is checked, and the
        // method returns at once with only that reason.
        if (readmeDialogue != null && readmeDialogue.isShowing()) {
            violations.add("readme panel is open");
            return false;
        }

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        if (!isServerReachable) {
            violations.add("p2pp server is not reachable");
        } else if (interactor.getSelectedNode() == null) {
            violations.add("no observing run folder has been selected");
        } else {
            SchedRep schedRep = getSelectedSchedRep();
            Instrument instrument = getInstrument(schedRep);
            if (instrument == null) {
                violations.add("no instrument package found");
            } else if (!instrument.hasReadmeData()) {
                violations.add("no readme data exists in the instrument package");
            } else {
                // The readme is looked up by the observing run's id, so this step needs the
                // selected SchedRep to have an ObsRun.
                Readme readme = readmeService.getReadme(schedRep.getObsRun().getId());

                violations.addAll(getPreconditionViolations(readme, schedRep));
            }
        }

        return violations.isEmpty();
    }

    /**
     * The list of conditions that must be true in order for the action to be
     * enabled.
     *
     * @return violations, or empty if there are no violations.
     * @throws ServiceException
     */
    protected abstract List<String> getPreconditionViolations(Readme readme, SchedRep schedRep) throws ServiceException;

    /**
     * If the ip version of the readme differs from the one of the selected
     * observation run, then get the latest readme data from the database.
     */
    public Readme refreshReadme(SchedRep selectedSchedRep, ObsRun run, Readme readme) throws ServiceException {

        // Single-IP mode is read from configuration on every call, not cached.
        boolean isSingleIpMode = Configuration.getBooleanParam("INSTRUMENTS.SINGLEIPMODE").getValue();

        BigDecimal ipVersion = selectedSchedRep.getIpversion();

        String instrumentName = selectedSchedRep.getInst();

        // In single-IP mode, both the version and the name come from the instrument found by the
        // SchedRep's instrument name, replacing the SchedRep's own ipversion; for example, a
        // SchedRep at 90.1 whose instrument version is 91 is compared as 91.
        if (isSingleIpMode) {
            Instrument singleModeInstrument = getInstrument(selectedSchedRep.getInst());
            ipVersion = new BigDecimal(singleModeInstrument.getVersion());
            instrumentName = singleModeInstrument.getInstrumentName();
        }

        // BigDecimal.equals also compares scale, so 1.0 and 1.00 count as different versions here
        // and trigger a reload plus a message to the user.
        if (!readme.getIpVersion().equals(ipVersion)) {
            readme = readmeService.refreshReadme(run, instrumentName, ipVersion);
            ((SchedJXTreeTableInteractor) this.getInteractor()).showMessage("The readme file has been updated to ipVersion " + ipVersion.toString());
        }
        return readme;
    }

    @Override
    public void setServerReachable(boolean isServerReachable) {
        this.isServerReachable = isServerReachable;
    }

    public void setReadmeService(ReadmeService readmeService) {
        this.readmeService = readmeService;
    }

    protected ReadmeService getReadmeService() {
        return readmeService;
    }

    protected CheckInOutServiceClient getCheckInOutService() {
        return checkInOutService;
    }

    public void setCheckInOutService(CheckInOutServiceClient checkInOutService) {
        this.checkInOutService = checkInOutService;
    }

    public P2ppService getP2ppRemoteService() {
        return p2ppRemoteService;
    }

    public void setP2ppRemoteService(P2ppService p2ppRemoteService) {
        this.p2ppRemoteService = p2ppRemoteService;
    }
}
