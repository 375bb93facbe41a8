/*
 * Connects a guide-camera tool to the OB currently selected in the scheduling tree table.
 * getOBInfo reads the selected OB and returns its program id, coordinates, PI name, instrument and
 * instrument mode. setOBInfo writes new coordinates and acquisition template keywords back to that
 * OB. addFindingChart attaches a chart file to every selected OB after checking count, size, name
 * and checksum. The OBD, observing-run and account services are injected through setters and must
 * be set before these methods run. The selection is always read from the current interactor.
 */
package org.renvivel.ohs.p2pp.guidecam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.guideCamChannel.GuideCamInput;
import org.renvivel.guideCamChannel.OBGuideCamP2PPChannel;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class OBGuideCamP2PPChannelImpl extends SchedJXTreeActionPerformer
        implements OBGuideCamP2PPChannel {
    /**
     * Acquisition template names are split on this character, and the instrument mode is taken
     * from between its first and second occurrences.
     */
    private static final char instrumentSeparator = '_';
    private static Logger LOG = Logger.getLogger(OBGuideCamP2PPChannelImpl.class);

    /** The obd service. */
    private OBDService obdService;

    /** The obs run service. */
    private ObservingRunService obsRunService;

    /** The account service. */
    private AccountService accountService;

    /**
     * Sets the account service.
     *
     * @param accountService
     *            The accountService to set.
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Sets the obs run service.
     *
     * @param obsRunService
     *            The obsRunService to set.
     */
    public void setObsRunService(ObservingRunService obsRunService) {
        this.obsRunService = obsRunService;
    }

    /** {@inheritDoc} */
    public GuideCamInput getOBInfo() {
        // Starts with an empty input so that a non-null value is always returned, whether no OB is
        // selected or a ServiceException occurs; problems found along the way are reported through
        // setErrorMessage.
        GuideCamInput mf = new GuideCamInput();
        try {
            ObsBlock ob = getSelectedOB();
            if (ob != null) {
                // The PI name is reached through the chain OB, then scheduling report, then
                // observing run, then proposal profile id, then profile.
                SchedRep schedRep = obsRunService
                        .findSchedRepById(ob.getSchedRepId());
                ObsRun obsRun = schedRep.getObsRun();

                Profile pi_profile = accountService.findProfileById(obsRun
                        .getProposal().getProfileId());
                // RA and Dec are stored as milliarcseconds; each is converted once to radians and
                // once to a sexagesimal string for the guide-camera input.
                double rasec = Convert.milliarcsecsToRadians(ob.getTargetPackage()
                        .getRa().intValue());
                double decsec = Convert.milliarcsecsToRadians(ob.getTargetPackage()
                        .getDec().intValue());
                String raSec = Convert.milliarcsecToHHMMSS(ob.getTargetPackage()
                        .getRa().intValue());
                String decSec = Convert.milliarcsecToDDMMSS(ob.getTargetPackage()
                        .getDec().intValue());
                mf = new GuideCamInput(schedRep.getProgid(), Double.valueOf(rasec),
                        Double.valueOf(decsec), raSec, decSec, pi_profile
                        .getFullName(), ob.getItemName(),
                        schedRep.getInst());

                String aqTemplateName = getObdService()
                        .acquisitonTemplateName(ob);
                if (aqTemplateName == null) {

                    mf.setErrorMessage("No acquisition template defined.");
                } else {
                    String instModeName = "";

                    // the instrument mode is the part between the first two separators
                    int startInstModeName = aqTemplateName
                            .indexOf(instrumentSeparator);
                    // Example: for "AB_XY_CD", the first separator is at index 2 and the second at
                    // index 5, so substring(3, 5) gives "XY". A name with no separator, or with
                    // one only at index 0, leaves the mode empty.
                    if (startInstModeName > 0) {
                        int endInstModeName = aqTemplateName.indexOf(
                                instrumentSeparator, startInstModeName + 1);

                        // The search starts after the first separator, so -1 is the only value
                        // this test rejects; with a single separator the mode stays empty.
                        if (endInstModeName > 0) {
                            instModeName = aqTemplateName.substring(
                                    startInstModeName + 1, endInstModeName);
                        }
                    }
                    mf.setInstrumentMode(instModeName);
                }
            } else {
                mf.setErrorMessage("No OB selected.");
            }
        } catch (ServiceException e) {
            // Only ServiceException is caught here; mf is then returned as it stood when the
            // exception was thrown.
            e.printStackTrace();
        }
        return mf;
    }

    /**
     * Perform.
     *
     * @return the object
     * @see org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer#perform()
     */
    public Object perform() {
        // Returns null and has no side effects.
        return null;
    }

    /**
     * Gets the selected OBs.
     * 
     * @return the selected OBs
     */
    private List<ObsBlock> getSelectedOBs() {
        // Builds the list of every selected OB, loading each one from the service by its id.
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
        ArrayList<ObsBlock> obList = new ArrayList<>();
        try {
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
            // If the selection fails either check, an empty list is returned and no OB is loaded.
            if (!areObsObsBlockType(nodes) || areLocked(nodes)) {

                return obList;
            }

            ObsBlock ob; // the observing block
            // loop through selected nodes and retrieve its source entities
            for (JXTreeNodeSchedNode node : nodes) {
                final ObsBlockNode obsBlockNode = (ObsBlockNode) node
                        .getSchedEdge().getSchedNode();

                ob = getObsBlockService().findById(obsBlockNode.getObId());
                obList.add(ob);
            }
        } catch (Throwable ex) {
            // On any Throwable the error is logged and handled, and the OBs loaded before the
            // failure are still returned.
            LOG.error(ex);
            ErrorHandler.handleThrowable(ex);
            interactor.normalCursor();
        }
        return obList;
    }

    /**
     * Gets the selected ob.
     *
     * @return the selected ob
     */
    private ObsBlock getSelectedOB() throws ServiceException {
        // Resolves the single selected node to an OB, or returns null when there is no node, when
        // it is locked or not an OB node, or when its id is not found.
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this
                .getInteractor();
        ObsBlock ob = null;
        JXTreeNodeSchedNode node = interactor.getSelectedNode();


        if (node != null
                && (!allLocked(node))
                && isTreeNodeAObsBlock(node)) {
            final ObsBlockNode obsBlockNode = (ObsBlockNode) node
                    .getSchedEdge().getSchedNode();

            // The OB held by ObsBlockDocument is reused when its id matches the selected node;
            // otherwise the OB is reloaded through the service.
            ob = ObsBlockDocument.getObsBlockLatest();
            if ((ob == null)
                    || (!ob.getObId().equals(obsBlockNode.getObId()))) {

                ob = getObsBlockService().findById(obsBlockNode.getObId());
            }
            if (ob == null) {
                LOG.error("OB id = " + obsBlockNode.getObId()
                        + " not found in the Database");
                return null;
            }
        }
        return ob;
    }

    /**
     * Gets the obd service.
     *
     * @return the obd service
     */
    public OBDService getObdService() {
        return obdService;
    }

    /**
     * Sets the obd service.
     *
     * @param obdService            the new obd service
     */
    public void setObdService(OBDService obdService) {
        this.obdService = obdService;
    }

    /** {@inheritDoc} */
    public String addFindingChart(File fcFile) {
        // Each OB's result is appended, and success adds nothing, so an empty string means every
        // chart was attached or no OB was selected.
        List<ObsBlock> obList= getSelectedOBs();
        final StringBuffer errorReport = new StringBuffer();


        for (ObsBlock obsBlock : obList) {
            errorReport.append(attachFindingChart(fcFile,obsBlock));
        }
        return errorReport.toString();
    }

    /** {@inheritDoc} */
    public String setOBInfo(Map<String, String> tplKeywords,GuideCamInput obInfo) {

        final StringBuffer errorMessage = new StringBuffer();
        try {
            ApplicationContext ctx= Application.instance().getApplicationContext();
            // The OB main view is looked up as the "obViewWindow" bean in the rich-client
            // application context, so it gives access to the open OB document.
            OBMainView obMainView  = (OBMainView)ctx.getBean("obViewWindow");

            ObsBlockDocument obsBlockDocument = obMainView.getObsBlockDocument(); 

            List<ObsBlock> obList= getSelectedOBs();
            // Exactly one OB is required, because the coordinates and keywords describe a single
            // target. For example, selecting three returns "Only one OB should be selected.
            // Instead:3".
            if (obList.size() != 1) {
                errorMessage.append("Only one OB should be selected. Instead:"
                        + obList.size());
                return errorMessage.toString();
            }
            ObsBlock obsBlock = obList.get(0);
            // When no document is open, or it shows a different OB, the changes are saved straight
            // through the service. Otherwise they are applied to the open document, so that its
            // view and the database are not edited separately.
            if ((obsBlockDocument==null) || (!obsBlockDocument.getObId().equals(obsBlock.getObId()))) {
                obsBlock.getTargetPackage().setRa(Convert.HHMMSSToMilliarcsec(obInfo
                        .getRaHHMMSS()));
                obsBlock.getTargetPackage().setDec(Convert.DDMMSSToMilliarcsec(obInfo
                        .getDecDDMMSS()));
                getObsBlockService().saveOrUpdate(obsBlock);
                getObsBlockService().saveParamAquisitionTemplate(tplKeywords,
                        obsBlock);                
            } else {
                obsBlockDocument.setTargetDeclination(Convert.DDMMSSToMilliarcsec(obInfo
                        .getDecDDMMSS()));
                obsBlockDocument.setTargetRA(Convert.HHMMSSToMilliarcsec(obInfo
                        .getRaHHMMSS()));
                TemplateSignature tplSig = obsBlockDocument.getAcqTemplateFromOB();
                LOG.debug("The Parameters of the acquision template are:");
                // The existing acquisition parameters are logged before they are overwritten.
                for (Parameter parameter : tplSig.getParamList()) {
                   LOG.info(" param name: " + parameter.getName() + " parameter value: "+ parameter.getValue());
                }                
                // Each keyword overwrites the template parameter of the same name; parameters
                // without a matching keyword keep their values.
                for (String paramName : tplKeywords.keySet()) {
                    String paramValue = tplKeywords.get(paramName);                                        
                    tplSig.setParameterValue(paramName, paramValue);                    
                }
                // The changed signature is set back on the document, and the OB view is then
                // shown.
                obsBlockDocument.setAcqTemplate(tplSig);
                displayObsBlockView(obsBlock.getObId());
            }
            // The summary is reloaded and pushed to the tree row, so the row shows the change on
            // both branches.
            SummaryObsBlock summary = getObsBlockService()
                    .findSummaryObsBlock(obsBlock.getObId(),true); //we want to update fch flag blob
            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this
                    .getInteractor();
            interactor.updateObsBlockSummary(summary); //new fch flag
        } catch (Exception e) {
            // Any exception becomes part of the returned text, so an empty string means the update
            // succeeded.
            errorMessage.append("\n cannot update OB:" + e.getMessage());
            LOG.error("cannot update OB", e);
        }

        return errorMessage.toString();
    }

    /**
     * Attach finding chart.
     *
     * @param fcFile the fc file
     * @param obsBlock the ob
     * @return the string
     */
    private String attachFindingChart(File fcFile,  ObsBlock obsBlock) {


        try {
            // Both limits come from configuration, with defaults of 5 charts and 1048576 for the
            // chart size. For example, an OB that already has 5 charts is rejected before the file
            // is read.
            int maxFCharts = Configuration.getIntParam("MAX_FCHARTS",5).getValue();
            int maxFChartsSize = Configuration.getIntParam("MAX_FCHARTS_SIZE",1024*1024).getValue();

            Set<FindingChart> findingCharts = obsBlock.getFindingCharts();
            if (findingCharts.size() >= maxFCharts) {
                return "\nToo many finding charts for ob:"+obsBlock.getObId()+"\n please remove some from p2pp";
            }
            // The chart size is known only once createFindingChart has built the chart from the
            // file, so the size limit is checked after it. A rejected chart never reaches
            // attachFindingCharts.
            FindingChart fc = getObsBlockService().createFindingChart(obsBlock,fcFile);
            if (fc.getFindingChartSize().intValue()>maxFChartsSize) {
                return "\nFinding chart size too big for ob:"+obsBlock.getObId()+"\n max size:"+maxFChartsSize;
            }

            // Check name and checksum uniqueness
            for (FindingChart findingChart : findingCharts) {
                // The first existing chart with the same name or the same checksum stops the
                // attach. For each chart the name is checked before the checksum.
                if (findingChart.getFcName().equals(fc.getFcName())) {
                    return "\nFinding chart name '"+fc.getFcName()+"' already used in ob:"+obsBlock.getObId()+"\n please remove it from p2pp or change file name";
                }
                if (findingChart.getFcChecksum().equals(fc.getFcChecksum()) ) {
                    return "\nFinding chart "+findingChart.getFcName()+" has the same check sum in ob:"+obsBlock.getObId()+"\n please remove it from p2pp or change file content";
                    }
            }

            // attach the new finding chart to the OB
            getObsBlockService().attachFindingCharts(obsBlock, new FindingChart[] { fc });
            // An empty string signals success, so addFindingChart's concatenated report gains
            // nothing for this OB.
            return "";
        } catch (Exception se) {
           LOG.error(se);
           // Unlike the check messages, this one has no leading newline, so it runs on directly
           // after any earlier message in the report.
           return "error adding finding chart:"+se.getMessage();
        }

    }

}
