/*
 * Gives the OB editing tool one entry point to the DAL services: loading, saving and status
 * updates of OBs, their parent containers and events, plus verification, export and schedule
 * lookup. Each service is injected through a setter, and a method reaches a null field if its
 * setter was not called first. Most calls go to phase2Service. Several methods turn the child
 * edges of a Group, TimeLink or Concatenation into an array of OB ids and fetch the light OBs in
 * one batch. Status updates also read the site code, account id and application name from
 * OTAppConfig.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.phase2.apps.ot.gui.ConcatenationInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.GroupInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.SchedInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.TimeLinkInfo;
import org.renvivel.ohs.phase2.apps.ot.wizard.ConstraintType;
import org.renvivel.ohs.phase2.apps.ot.wizard.SchedulePeriod;
import org.renvivel.ohs.phase2.apps.ot.wizard.ScheduleTimeConstraint;

/**
 * Wrapper to access the DAL services for OB edit and save
 * 
 */
public class OBEventManager {

    /**
     * Passed as the hours value to Convert.starcatDateToDateWithHoursSet in loadSchedule, so every
     * schedule entry's start and end date carry this hour.
     */
    private static final int NIGHT_START_DEF = 16;
    private static Logger LOG = Logger.getLogger(OBEventManager.class);
    private Phase2Service phase2Service;

    private VerificationService verificationService;

    /**
     * Declared as an ImportService but used by exportSchedNode to write a sched node to a
     * directory.
     */
    private ImportService exportService;

    private OBDService obdescService;

    private ObservingRunService observingRunService;

    private AccountService accountService;
    
    private ObsBlockService obsBlockService;

  public void setPhase2Service(Phase2Service phase2Service) {
        this.phase2Service = phase2Service;
    }


    public SchedNode loadParent(Integer obId) throws ServiceException {
        SchedNode parentNode = phase2Service.findParent(obId);
        return parentNode;
    }

    public List<TimeLinkEdge> loadTimeLinkEdges(TimeLink parentNode) throws ServiceException{
        List<TimeLinkEdge> edges = phase2Service.findTimeLinkChildren(parentNode);
        return edges;
    }

    public ObsBlock loadOB(long obId) throws ServiceException {
        LOG.debug("load ob " + obId);
        // The long id is narrowed to int for the service lookup, so only ids within int range are
        // found as given.
        ObsBlock ob = phase2Service.findObsBlock((int) obId);
        return ob;
    }

    public ObsBlock loadOBLight(int obId) throws ServiceException {
        LOG.debug("load ob " + obId);
        ObsBlock ob = phase2Service.findObsBlockLight(obId);
        return ob;
    }

    public void saveOB(ObsBlock ob) throws ServiceException {
        phase2Service.saveOrUpdate(ob);
    }

    public void rollBackTimeLink(ObsBlock ob, TimeLink parentNode) throws ServiceException{
        phase2Service.rollbackTimeLink(ob, parentNode);
    }

    /**
     * Every child edge of the concatenation is cast to ObsBlockNode, so a child of another node
     * type throws ClassCastException. Results go into a TreeSet, so they come back in ObIdType
     * order and entries that compare as equal are kept once. Each entry carries the edge's index
     * within the concatenation.
     */
    public TreeSet<ObIdType> getAllConcatenationOB(Concatenation concatenation) throws ServiceException {
        TreeSet<ObIdType> obIdList = new TreeSet<ObIdType>();
        List<ConcatenationEdge> edges = phase2Service.findConcatenationChildren(concatenation);
        for(int i=0; i<edges.size(); i++) {
            ObsBlockNode obNode = (ObsBlockNode) edges.get(i).getSchedNode();
            ObIdType obIdType = new ObIdType(obNode.getObId(), SchedEdge.Type.CONCATENATION, obNode.getNodeId(), edges.get(i).getIndex());
            obIdList.add(obIdType);
        }
        
        return obIdList;
    }
    
    /**
     * Same result as getAllConcatenationOB, but only for OBs whose status counts as observable.
     * The light OBs are fetched in one batch. The map links each fetched OB back to its edge for
     * the node id and index. If one OB id appears on two edges, the later edge wins.
     */
    public TreeSet<ObIdType> getObservableConcatenationOB(Concatenation concatenation) throws ServiceException {
        TreeSet<ObIdType> obIdList = new TreeSet<ObIdType>();
        List<ConcatenationEdge> edges = phase2Service.findConcatenationChildren(concatenation);
        Integer[] obIdConcList = new Integer[edges.size()];
        Map<Integer, SchedEdge> obIdToNode = new HashMap<Integer, SchedEdge>();
        for(int i=0; i<edges.size(); i++) {
            ObsBlockNode obNode = (ObsBlockNode) edges.get(i).getSchedNode();
            obIdConcList[i] = obNode.getObId();
            obIdToNode.put(obNode.getObId(), edges.get(i));
        }
        List<ObsBlock> obsBlockLights = phase2Service.findObsBlockLights(obIdConcList);
        for (ObsBlock obsBlock : obsBlockLights) {
            if(OBStatus.Status.isObservableStatus(obsBlock.getStatus())){
                SchedEdge schedEdge = obIdToNode.get(obsBlock.getObId());
                ObIdType obIdType = new ObIdType(obsBlock.getObId(), SchedEdge.Type.CONCATENATION, schedEdge.getSchedNode().getNodeId(), schedEdge.getIndex());
                obIdList.add(obIdType);
            }
        }
        return obIdList;
    }
    
    /**
     * Every OB in obIdList must have the same status as the first OB the service returns. The
     * method throws on the first mismatch. For example, statuses A, A, B fail at the third OB, and
     * the message names the first and third OBs. Zero or one OB always passes.
     */
    public void validateConcatenationStatus(Concatenation concatenation, TreeSet<Integer> obIdList) throws ServiceException {
        Integer[] obIds = obIdList.toArray(new Integer[obIdList.size()]);
        List<ObsBlock> obList = phase2Service.findObsBlockLights(obIds);
        if(obList.size()>1){
            OBStatus.Status firstConcatenationObStatus = obList.get(0).getStatus();
            for(int i=1; i<obList.size(); i++){
                if(!obList.get(i).getStatus().equals(firstConcatenationObStatus)){
                    String validationRes = "Adding OB rejected: \n The concatenation OBs have inconsistent states."
                            +"\n OB "+obList.get(0).getObId()+" has status "+obList.get(0).getStatus()
                            +".\n OB "+obList.get(i).getObId() + " has status "+obList.get(i).getStatus();
                    LOG.warn("Validation error:" + validationRes);
                    throw new ServiceException(validationRes);        
                }
            }
        }
        
    }
    

    /**
     * Passes false for the validate flag, plus the current site code, account id and app name from
     * OTAppConfig, and returns the ids the service reports.
     */
    public List<Integer> updateSchedContainer(ObsBlock ob, OBStatus.Status oldStatus) throws ServiceException {
        return phase2Service.updateSchedContainerLightData(ob, oldStatus, 
                false, OTAppConfig.getAppConfig().getSitecode(), 
                OTAppConfig.getAppConfig().getAccountId(), 
                OTAppConfig.getAppConfig().getAppName());
    }

    /**
     * Takes a fast path when every OB of the affected containers is in obList: only the light data
     * is updated, and the returned ids are just the input OB ids. Otherwise the container-aware
     * slow path runs, and its own list of ids replaces the input list.
     */
    public List<Integer> updateSchedContainerList(List<ObsBlock> obList, OBStatus.Status oldStatus, Boolean validate) throws ServiceException {
        List<Integer> obIdlist = new ArrayList<Integer>();
        Integer[] obIds = new Integer[obList.size()];
        for (int j = 0; j < obIds.length; j++) {
            obIds[j] = obList.get(j).getObId();
            obIdlist.add(obIds[j]);
        }
        if (phase2Service.isAllContainerOBsIncluded(obIds)) {
            LOG.info("Start update OB status fast");
            phase2Service.updateObsLight(obList);
            LOG.info("End update OB status fast");
        } else {
            // The confirmation is asked only above 100 OBs, so exactly 100 goes straight to the
            // slow path. Answering No (value 1) returns an empty list and changes nothing.
            if(obIds.length>100){
                int confirmDialog = JOptionPane.showConfirmDialog(null, "Selected change of status for "+obIds.length+
                        " OBs. But some Container OBs are not selected.\n" + 
                        " The algorithm can be very slow."+"\nDo you want to continue?","Confirmation",JOptionPane.YES_NO_OPTION);
                if(confirmDialog==1){
                    return new ArrayList<Integer>();
                }
            }
            LOG.info("Start update OB status slow");
            obIdlist = phase2Service.updateSchedContainerLightListData(obList, oldStatus, 
                validate, OTAppConfig.getAppConfig().getSitecode(), 
                OTAppConfig.getAppConfig().getAccountId(), 
                OTAppConfig.getAppConfig().getAppName());
            LOG.info("End update OB status slow");
        }
        return obIdlist;
    }


    /**
     * Returns null when the OB has no parent or the parent is none of the three container types.
     * Otherwise it builds the info object for that type from the children's edges and a map from
     * OB id to light OB.
     */
    public SchedInfo loadParentStructure(int selectedOb) throws ServiceException {
        LOG.debug("startLoading ob");
        SchedInfo schedInfo = null;
        SchedNode parentNode = phase2Service.findParent(selectedOb);
        if (parentNode != null) {
            if (parentNode instanceof Group) {
                Group groupNode = (Group) parentNode;
                List<GroupEdge> edges = phase2Service.findGroupChildren(groupNode);
                HashMap<Integer, ObsBlock> obMap = buildObContainerMap(edges);
                schedInfo = new GroupInfo(groupNode, edges, obMap, selectedOb);
            } else if (parentNode instanceof TimeLink) {
                TimeLink tlNode = (TimeLink) parentNode;
                List<TimeLinkEdge> edges = phase2Service.findTimeLinkChildren(tlNode);
                HashMap<Integer, ObsBlock> obMap = buildObContainerMap(edges);
                schedInfo = new TimeLinkInfo(tlNode, edges, obMap, selectedOb);
            } else if (parentNode instanceof Concatenation) {
                Concatenation concatenation = (Concatenation) parentNode;
                List<ConcatenationEdge> edges = phase2Service.findConcatenationChildren(concatenation);
                HashMap<Integer, ObsBlock> obMap = buildObContainerMap(edges);
                schedInfo = new ConcatenationInfo(concatenation, edges, obMap, selectedOb);
            }
        }
        return schedInfo;
    }

    /**
     * Returns the light OBs of every OB in the same concatenation as obId, the given OB included.
     * A missing parent or any other parent type throws a ServiceException.
     */
    public List<ObsBlock> getConcatenationByObId(Integer obId) throws ServiceException {
        List<ObsBlock> obsBlockLights = new ArrayList<ObsBlock>();
        SchedNode parent = phase2Service.findParent(obId);
        if(parent!=null && parent instanceof Concatenation){
            List<ConcatenationEdge> edges = phase2Service.findConcatenationChildren((Concatenation)parent);
            Integer[] obIdConcList = new Integer[edges.size()];
            for (int i=0;i<edges.size();i++) {
                ObsBlockNode obNode = (ObsBlockNode) edges.get(i).getSchedNode();
                obIdConcList[i] = obNode.getObId();
            }
            obsBlockLights = phase2Service.findObsBlockLights(obIdConcList);
            return obsBlockLights;
        }else{
            throw new ServiceException("OB "+obId+" doesn't belong to a Concatenation");
        }
    }

    /**
     * The wildcard type lets group, time link and concatenation edges share this code. The map
     * holds only the OBs the batch lookup returns, keyed by OB id, so an id the service does not
     * return has no entry.
     */
    private HashMap<Integer, ObsBlock>  buildObContainerMap(List< ? extends SchedEdge> edges) throws ServiceException {
        HashMap<Integer, ObsBlock> obMap = new HashMap<Integer, ObsBlock>();
        Integer[] obIdArray = new Integer[edges.size()];
        for (int i = 0; i < edges.size(); i++) {
            SchedEdge ge = edges.get(i);
            ObsBlockNode obNode = (ObsBlockNode) ge.getSchedNode();
            obIdArray[i] = obNode.getObId();
        }
        List<ObsBlock> obsBlockLights = phase2Service.findObsBlockLights(obIdArray);
        for (int i=0;i<obsBlockLights.size();i++) {
            ObsBlock ob = obsBlockLights.get(i);
            obMap.put(ob.getObId(), ob);
        }
        return obMap;
    }

    public List<ObsBlock> loadObList(Integer[] obIdArray) throws ServiceException {
        List<ObsBlock> obsBlocks = phase2Service.findObsBlocks(obIdArray);
        return obsBlocks;
    }
    
    public List<ObsBlock> loadObLightList(Integer[] obIdArray) throws ServiceException {
        List<ObsBlock> obsBlocks = phase2Service.findObsBlockLights(obIdArray);
        return obsBlocks;
    }
    
    public List<ObsBlock> loadObLightListWithTiList(Integer[] obIdArray) throws ServiceException {
        List<ObsBlock> obsBlocks = phase2Service.findObsBlockLightsWithTiList(obIdArray);
        return obsBlocks;
    }

    public void saveAllObs(ObsBlock[] obsBlocks) throws ServiceException {
        phase2Service.saveOrUpdate(obsBlocks);
    }

    public Phase2Service getPhase2Service() {
        return phase2Service;
    }
    
    /**
     * Saves one event at once through phase2Service.
     */
    public void addEvent(ObEvent event) throws ServiceException {
        phase2Service.saveObEvent(event);
        LOG.debug("All OBHistory.addEvent() SQL commands executed.");
    }

    /**
     * Never throws: any exception is logged, and its message, prefixed with "Error in simple
     * verify of the OB:", is returned in place of the verifier's result.
     */
    public String simpleVerify(ObsBlock ob) {
        String simpleVerify;
        try {
            simpleVerify = verificationService.simpleVerify(ob);
        } catch (Exception e) {
            simpleVerify = "Error in simple verify of the OB:" + e.getMessage();
            LOG.error(simpleVerify,e);
        }
        return simpleVerify;
    }

    /**
     * The empty report made beforehand means a failing verifier still yields a report, with the
     * error recorded against this OB's id.
     */
    public VerificationReport completeVerify(ObsBlock ob) {
        VerificationReport verify = new VerificationReport();
        try {
        	verify = verificationService.verify(ob, false);
        } catch (Exception e) {
            LOG.error("error"+ e.getMessage(),e);
        	verify.addObError(ob.getObId(), "Error while verifying OB:"+e.getMessage());
        }
        return verify;
    }

    public VerificationService getVerificationService() {
        return verificationService;
    }

    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    public void exportSchedNode(String dir, SchedNode schedNode) throws ServiceException {
        exportService.exportSchedNode(dir, schedNode);
     }

    public ImportService getExportService() {
        return exportService;
    }

    public void setExportService(ImportService exportService) {
        this.exportService = exportService;
    }

    public List<GroupEdge> getAllGroupOB(Group groupNode) throws ServiceException {
        List<GroupEdge> edges = phase2Service.findGroupChildren(groupNode);
        return edges;
    }


    /**
     * Scans all children of the time link. If several edges hold the OB, the last match is
     * returned, and null if none does.
     */
    public TimeLinkEdge getTimeLinkEdge(TimeLink parent, long obId) throws ServiceException {
        List<TimeLinkEdge> edges = phase2Service.findTimeLinkChildren(parent);
        TimeLinkEdge resultEdge = null;
        for (TimeLinkEdge timeLinkEdge : edges) {
            ObsBlockNode obNode = (ObsBlockNode) timeLinkEdge.getSchedNode();
            if (obId == obNode.getObId()) {
                resultEdge = timeLinkEdge;
            }
        }
        return resultEdge;
    }

    public OBDService getObdescService() {
        return obdescService;
    }

    public void setObdescService(OBDService obdescService) {
        this.obdescService = obdescService;
    }

    /**
     * Saves events in array order. A ServiceException ends the loop, so events after the failing
     * one are not saved by this call.
     */
    public void addEvents(ObEvent[] events) throws ServiceException {
        for(int i=0; i<events.length; i++){
            phase2Service.saveObEvent(events[i]);
        }

    }

    public void updateObLight(ObsBlock ob) throws ServiceException {
        phase2Service.updateObLight(ob);

    }

    public ObservingRunService getObservingRunService() {
        return observingRunService;
    }


    public void setObservingRunService(ObservingRunService observingRunService) {
        this.observingRunService = observingRunService;
    }


  public void setAccountService(AccountService accountService) {
      this.accountService = accountService;
  }


  public AccountService getAccountService() {
      return accountService;
  }

  /**
   * Builds the schedule from the published entries for the telescope that the run service returns
   * for the start date. An entry is kept only if it is not the service allocation (service title
   * together with the allocation programme id) and is either visitor mode ('v') or has the
   * technical title.
   */
  public SchedulePeriod loadSchedule(String telescope, Date startDate) throws ServiceException {
      List<SchedRep> publishedByTelescopeGtDate = observingRunService.findPublishedByTelescopeGtDate(telescope, startDate);
      SchedulePeriod schedule = new SchedulePeriod();
      List<ScheduleTimeConstraint> scheduleEntries = new ArrayList<ScheduleTimeConstraint>();
      for (SchedRep schedRep : publishedByTelescopeGtDate) {
          // service allocation entries are skipped; only visitor mode and technical entries are kept
          if (!(schedRep.getTitle().trim().equalsIgnoreCase(ConstraintType.SERVICE.getDesc()) && 
                  schedRep.getProgid().trim().equals(ConstraintType.PROG_ID_ALLOCATION)) &&
              (schedRep.getObsMode() == 'v' ||
              schedRep.getTitle().equalsIgnoreCase(ConstraintType.TECHNICAL.getDesc()))) {
              // Kept entries default to VISITOR. A visitor-mode entry with an ordinary title
              // becomes VISITOR, and one with the technical title becomes TECHNICAL.
              ConstraintType scheduleType = ConstraintType.VISITOR;
              if (schedRep.getTitle().equalsIgnoreCase(ConstraintType.TECHNICAL.getDesc())) {
                    scheduleType = ConstraintType.TECHNICAL;
              }
              // The schedule dates are converted with NIGHT_START_DEF as their hour.
              Date dateFrom = Convert.starcatDateToDateWithHoursSet(schedRep.getFromDate(), NIGHT_START_DEF);
              Date dateTo = Convert.starcatDateToDateWithHoursSet(schedRep.getToDate(), NIGHT_START_DEF);
              String instrument = schedRep.getInst();
              ScheduleTimeConstraint scheduleTimeConstraint = new ScheduleTimeConstraint(dateFrom, dateTo, telescope, instrument, scheduleType);
              scheduleEntries.add(scheduleTimeConstraint);
          }
      }
      schedule.setScheduleEntries(scheduleEntries);
      return schedule;
  }

  /**
   * Returns the baseline names in the order the service lists the baselines.
   */
  public List<String> findAllBaselinesName() throws ServiceException {
      List<String> baselinesName = new ArrayList<String>();
      List<Baseline> baselines = phase2Service.findBaselines();
      for (Baseline b : baselines) {
          baselinesName.add(b.getBaselineName());
      }
      return baselinesName;
  }


    public void setObsBlockService(ObsBlockService obsBlockService) {
        this.obsBlockService = obsBlockService;
    }


    public ObsBlockService getObsBlockService() {
        return obsBlockService;
    }

}
