/*
 * Serves the guide-camera channel from the schedule tree table. It reads the single OB selected in
 * the tree and returns its program, coordinates, PI name, OB name, instrument and instrument mode.
 * It also writes a new name, coordinates and acquisition-template keywords, or a finding chart, to
 * every selected OB. The services arrive through setters; obsRunService and accountService must be
 * set before getOBInfo or setOBInfo is called. Reading one OB prefers the copy open in
 * ObsBlockDocument when its id matches. Failures go back to the caller as message strings, not
 * exceptions.
 */
package org.renvivel.ohs.p2pp.guidecam.rmi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.guideCamChannel.rmi.GuideCamInput;
import org.renvivel.guideCamChannel.rmi.OBGuideCamP2PPChannel;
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
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class OBGuideCamP2PPChannelImpl extends SchedJXTreeActionPerformer implements OBGuideCamP2PPChannel
{
	/**
	 * Template names are split on this character to find the instrument mode.
	 */
	private static final char instrumentSeparator = '_';

	private static Logger LOG = Logger.getLogger(OBGuideCamP2PPChannelImpl.class);

	private OBDService obdService;

    private ObservingRunService obsRunService;

    private AccountService accountService;


   	public void setAccountService(AccountService accountService) {
            this.accountService = accountService;
        }

        public void setObsRunService(ObservingRunService obsRunService) {
            this.obsRunService = obsRunService;
        }

    public GuideCamInput getOBInfo()
    {
        // This empty object is what gets returned if a ServiceException occurs before it is
        // replaced below.
        GuideCamInput guideCam = new GuideCamInput();

        try
        {
            ObsBlock selectedOB = getSelectedOB();
            if (selectedOB != null)
            {
                // Grab the schedrep
                SchedRep schedRep = obsRunService.findSchedRepById(selectedOB.getSchedRepId());

                // Get the obs run
                ObsRun run = schedRep.getObsRun();

               // grab the pi's profile
                Profile piProfile = accountService.findProfileById(run.getProposal().getProfileId());

                // Fill the guidecam object
                // ra radians
                double raRadians = Convert.milliarcsecsToRadians(
                                            selectedOB.getTargetPackage().getRa().intValue());
                // dec radians
                double decRadians = Convert.milliarcsecsToRadians(
                                            selectedOB.getTargetPackage().getDec().intValue());
                // ra hh:mm:ss
                String raHHMMSS = Convert.milliarcsecToHHMMSS(
                                            selectedOB.getTargetPackage().getRa().intValue());
                // dec dd:mm:ss
                String decDDMMSS = Convert.milliarcsecToDDMMSS(
                                            selectedOB.getTargetPackage().getDec().intValue());


                // This replaces the empty default.
                guideCam = new GuideCamInput(schedRep.getProgid(),
                                    raRadians,
                                    decRadians,
                                    raHHMMSS,
                                    decDDMMSS,
                                    piProfile.getFullName(),
                                    selectedOB.getItemName(),
                                    schedRep.getInst());

                // Guess the instrument mode from the acquisition template name:
                // it is the part between the first two separators.
                    String templateName = getObdService().acquisitonTemplateName(selectedOB);
                    if (templateName == null) {
                    	guideCam.setErrorMessage("No acquisition template defined.");
                    } else {
                        String instModeName = "";
                        // For "A_B_C" the first separator is at index 1 and the second at index 3,
                        // giving "B". The mode stays "" when the name has only one separator, or
                        // when its first separator is at index 0.
                        int startInstModeName = templateName.indexOf(instrumentSeparator);
                        if (startInstModeName > 0)
                        {
                            int endInstModeName = templateName.indexOf(instrumentSeparator, startInstModeName + 1);
                            if (endInstModeName > 0)
                            {
                                instModeName = templateName.substring(startInstModeName + 1, endInstModeName);
                            }
                        }
                        guideCam.setInstrumentMode(instModeName);
                    }
            } else
            {
                guideCam.setErrorMessage("No OB selected.");

            }
        } catch (ServiceException e)
        {
           // The caller still gets the default object, or the partly filled one, with no error
           // message set.
           e.printStackTrace();
        }
        return guideCam;
    }

	/**
	 * Always returns null.
	 */
	public Object perform()
	{
		return null;
	}

	private List<ObsBlock> getSelectedOBs()
	{
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		ArrayList<ObsBlock> obList = new ArrayList<ObsBlock> ();
		try
		{
			JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
			// Nodes are loaded only when areObsObsBlockType passes and areLocked fails for the
			// whole selection; otherwise the list comes back empty.
			if (areObsObsBlockType(nodes) && !areLocked(nodes))
			{
				for (JXTreeNodeSchedNode node : nodes)
				{
					ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();
					ObsBlock ob = getObsBlockService().findById(obsBlockNode.getObId());
					obList.add(ob);
				}
			}
		} catch (Throwable e)
		{
			LOG.error(e);
			ErrorHandler.handleThrowable(e);
			interactor.normalCursor();
		}
		return obList;
	}

	private ObsBlock getSelectedOB() throws ServiceException
	{
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		ObsBlock ob = null;
		JXTreeNodeSchedNode node = interactor.getSelectedNode();
		if (node != null)
		{
			// An OB is returned only for a single selected node that passes allLocked and
			// isTreeNodeAObsBlock; any other case yields null.
			if (!allLocked(node))
			{
				if (isTreeNodeAObsBlock(node))
				{
					ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();

					// must find the ob there!
					ob = ObsBlockDocument.getObsBlockLatest();
					// The OB held by ObsBlockDocument is used only when its id matches the node's
					// id; otherwise the OB is loaded by id from the service.
					if (ob == null || !ob.getObId().equals(obsBlockNode.getObId()))
					{
						ob = getObsBlockService().findById(obsBlockNode.getObId());
					}
					if (ob == null)
					{
						LOG.error("OB id = " + obsBlockNode.getObId() +
						" not found in the Database");
						return null;
					}
				}
			}
		}
		return ob;
	}

	public OBDService getObdService()
	{
		return obdService;
	}

	/**
	 * Setter for bean property
	 *
	 * @param obdService
	 */
	public void setObdService(OBDService obdService)
	{
		this.obdService = obdService;
	}


	/**
	 * Adds a finding chart to a ob
	 * @param fcFile finding chart file.
	 * @return an error message if it fails, otherwise it is empty
	 */
	public String addFindingChart(File fcFile)
	{
		// Each OB's message is appended, so an empty result means every attach succeeded. An empty
		// selection also gives "".
		List<ObsBlock> obList = getSelectedOBs();
		StringBuffer errorReport = new StringBuffer();
		for (ObsBlock ob : obList)
		{
			errorReport.append(attachFindingChart(fcFile, ob));
		}
		return errorReport.toString();
	}

	/**
	 * Update selected OB, values will be applied to all selected obs.
	 * @param tplKeywords map of parameters names to parameter values
	 * @param obInfo info
	 * @return ERROR report, empty if no error
	 */
	public String setOBInfo(Map<String, String> tplKeywords, GuideCamInput obInfo)
	{
		StringBuffer errorMessage = new StringBuffer();

		try
		{
			List<ObsBlock> obList = getSelectedOBs();
			for(ObsBlock ob: obList) {
				obInfo.getRunId();

                SchedRep schedRep = obsRunService.findSchedRepById(ob.getSchedRepId());

                // Get the obs run
                ObsRun run = schedRep.getObsRun();
                // The run-code check runs for each OB before anything is saved.
                if (!obInfo.getRunId().equals(run.getRunCode())) {
                    // Returns at once, so the saves below are skipped for every OB.
                    return "OB "+ob.getObId()+" has wrong run code";
                }

				// Change name
				ob.setItemName(obInfo.getObName());

				// change ra, dec
				ob.getTargetPackage().setRa(
						org.renvivel.ohs.core.utilities.Convert.HHMMSSToMilliarcsec(
								obInfo.getRaHHMMSS()));
				ob.getTargetPackage().setDec(
						org.renvivel.ohs.core.utilities.Convert.DDMMSSToMilliarcsec(
								obInfo.getDecDDMMSS()));
			}

			// Template keywords are saved for the whole list in one call, before each OB itself is
			// saved.
			getObsBlockService().saveParamAquisitionTemplate(tplKeywords, obList);

			for(ObsBlock ob: obList) {
				// After each save, the tree row is refreshed from a fresh summary and the OB view
				// is shown.
				getObsBlockService().saveOrUpdate(ob);
				// publish changes
				SummaryObsBlock summary = getObsBlockService().findSummaryObsBlock(ob.getObId(), true);
				SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
				interactor.updateObsBlockSummary(summary);
				displayObsBlockView(ob.getObId());
			}
		} catch (Exception e)
		{
			// OBs saved before the failure stay saved; the message names only the exception text.
			errorMessage.append("\n cannot update OB:"+e.getMessage());
			LOG.error("cannot update OB",e);
		}

		return errorMessage.toString();
	}

	/**
	 * Helper method for addFindingChart
	 * @param fcFile finding chart file.
	 * @param ob ob which must be edited
	 * @return an error message if it fails, otherwise it is empty
	 */
	private String attachFindingChart(File fcFile, ObsBlock ob)
	{
		try
		{
			// try to do nice error handling here
			int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();
			int maxFChartsSize = Configuration.getIntParam("MAX_FCHARTS_SIZE", 1024*1024).getValue();

			Set<FindingChart> findingCharts = ob.getFindingCharts();
			// The count is checked before creating the new chart; with a limit of 5, an OB that
			// already has 5 charts is refused.
			if (findingCharts.size() >= maxFCharts)
			{
				return "\nToo many finding charts for ob:" + ob.getObId() +
						"\n please remove some from p2pp";
			} else
			{
				// The chart is created first, because its size, name and checksum are needed for
				// the checks that follow.
				FindingChart fc = getObsBlockService().createFindingChart(ob, fcFile);

				// check the size
				if (fc.getFindingChartSize().intValue() > maxFChartsSize)
				{
					return "\nFinding chart size too big for ob:" + ob.getObId() +
							"\n max size:" + maxFChartsSize;
				}

				for (FindingChart findingChart : findingCharts)
				{
					// check the name
					if (findingChart.getFcName().equals(fc.getFcName()))
					{
						return "\nFinding chart name '" + fc.getFcName() +
								"' already used in ob:" + ob.getObId() +
								"\n please remove it from p2pp or change file name";
					}
					// check the checksum
					if (findingChart.getFcChecksum().equals(fc.getFcChecksum()))
					{
						return "\nFinding chart " + findingChart.getFcName() +
						" has the same check sum in ob:" + ob.getObId() +
								"\n please remove it from p2pp or change file content";
					}
				}
				// all checks pass, save finding chart
				getObsBlockService().attachFindingCharts(ob, new FindingChart[]{fc});
			}
		} catch (Exception e)
		{
			LOG.error(e);
			return "error adding finding chart:"+e.getMessage();
		}
		return "";
	}
}
