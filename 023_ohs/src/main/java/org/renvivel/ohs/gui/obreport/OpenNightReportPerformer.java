/*
 * Turns observation-block records fetched through the phase-2 service into row objects for the
 * night-report panels: concatenations, failed OBs, time-critical OBs, verify-night OBs,
 * post-observation OBs, container contents and the event history of one OB. Each reader queries
 * the service, walks the returned containers or blocks, formats start times, and fills in
 * instrument and target-package names through two shared helpers that fall back to empty strings.
 * The group score and contribution block appears in three readers and always reloads the parent
 * group and its edges from the service. The only state kept between calls is a username cache
 * filled by the event reader. Most readers log failures and return whatever rows they had built so
 * far; the single-OB and container readers announce errors to the user instead.
 */
package org.renvivel.ohs.gui.obreport;

import alma.obops.perfint.AbstractPerformer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.phase2.service.Phase2Service.ObsBlockTimeCriticalRank;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.FailedOBsData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.NightReportData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.OBEventData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.TimeCriticalData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.VerifyConcatenationData;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.VerifyNightData;

public class OpenNightReportPerformer extends AbstractPerformer
{
    private  static Logger LOG =
    Logger.getLogger( OpenNightReportPerformer.class ) ;
    
    /**
     * Shared by every time-critical row; the pattern always prints two decimals and pads the
     * integer part to at least three digits, so 12.5 becomes "012.50".
     */
    public DecimalFormat simpleFormatter1 = new DecimalFormat ( "000.00" ) ;
    
    private Phase2Service phase2Service ;
    
    private AccountService accountService;

    /**
     * Cache of account id to username, filled only by doRead and kept for the performer's
     * lifetime, so each account is looked up once across calls.
     */
    private Map<Integer, String> accountIdUsernameMap ;
    
    public OpenNightReportPerformer( Phase2Service phase2Service,
            AccountService accountService )
    {
        this.phase2Service = phase2Service ;
        this.accountService = accountService;
        // The cache starts empty; a TreeMap needs non-null Integer keys, so a null account id on
        // an event throws inside doRead.
        this.accountIdUsernameMap = new TreeMap<Integer, String>();
    }
    
    public Object perform()
    {
        return null ;
    }
    
    /**
     * Builds one row per OB returned by the concatenation query, in service order, and stamps each
     * row with a running count of concatenations seen so far. The count rises whenever the
     * concatenation id differs from the previous row's, so it is only a true count when the
     * service returns members of one concatenation next to each other. On any exception the rows
     * built so far are returned.
     */
    public List<VerifyConcatenationData> doReadOBConcatenations ( Long startTime, 
            Long endTime, List<String> instrumentList )
    {
        List<ObsBlockLightContainer> obsBlockList = null ;
        List<VerifyConcatenationData> verifyConcatenationDataList = new ArrayList<VerifyConcatenationData> () ;
        
        int noOfConcatenations = 0 ;
        // Starts at 0, so the first row with a non-zero id counts as concatenation 1, while
        // leading rows with id 0 keep count 0.
        int prevConcatenationId = 0 ;
        int latestConcatenationId = 0 ;
        
        try
        {
            obsBlockList = this.phase2Service.findConcatenationObs(
                    instrumentList, startTime, endTime ) ;
            
            for (ObsBlockLightContainer obsBlock : obsBlockList )
            {
                String parentType = obsBlock.getParent() ;
                Long startedTime = obsBlock.getObLight().getStartedTime() ;
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                latestConcatenationId = obsBlock.getConcatenationId() ;
                // Example: ids 5, 5, 7, 5 give counts 1, 1, 2, 3, because the comparison is only
                // against the previous row.
                if ( prevConcatenationId != latestConcatenationId )
                {
                    prevConcatenationId = latestConcatenationId ;
                    noOfConcatenations ++ ;
                }
                
                // The final empty string fills the last constructor argument for every row.
                verifyConcatenationDataList.add ( new VerifyConcatenationData (
                        obsBlock.getObLight().getObId(),
                        obsBlock.getObLight().getItemName(), 
                        parentType,
                        longToISODate,
                        getInstrument( obsBlock.getObLight() ), 
                        obsBlock.getObLight().getStatus().toString(), 
                        getTargetPackageName( obsBlock.getObLight() ),
                        obsBlock.getConcatenationId(),
                        obsBlock.isSwitchColor(),
                        noOfConcatenations,
                        obsBlock.getParentId(),
                        "" ) ) ;
            }
        }
        catch ( Exception ex )
        {
            LOG.error ( ex.getMessage(), ex ) ;
        }
        return verifyConcatenationDataList ;
    }
    /**
     * Builds one row per time-failed OB and adds the moment of its latest FAILED event, which
     * costs one extra event query per OB. Failures are logged and the partial list is returned.
     */
    public List<FailedOBsData> doReadFailedOBs ( Long startTime, Long endTime, 
            List<String> instrumentList )
    {
        List<ObsBlockLightContainer> obsBlockList = null ;
        List<FailedOBsData> failedOBsDataList = new ArrayList<FailedOBsData> () ;
        
        try
        {
            obsBlockList = this.phase2Service.findTimeFailedObs(
                    instrumentList, startTime, endTime ) ;
            
            for (ObsBlockLightContainer obsBlock : obsBlockList )
            {
                String parentType = obsBlock.getParent() ;
                Long startedTime = obsBlock.getObLight().getStartedTime() ;
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                List<ObEvent> obEventList = null;
                obEventList = phase2Service.findObEventsByObIdAndStatus ( 
                    obsBlock.getObLight().getObId(), Status.FAILED ) ;
                // Stays 0 when the OB has no FAILED events; unlike the start time, that 0 is still
                // passed to longToISODate rather than blanked.
                long timeOfFailure = 0;
                if ( obEventList != null && obEventList.size() > 0 )
                {
                    // Sorting ascending by event time puts the latest failure last, which the next
                    // line picks.
                    Collections.sort ( obEventList, new CompareEvent() ) ;
                    ObEvent obEvent = obEventList.get( obEventList.size()-1) ;
                    timeOfFailure = obEvent.getEventTime() ;
                }
                failedOBsDataList.add ( new FailedOBsData ( 
                        obsBlock.getObLight().getObId(),
                        obsBlock.getObLight().getItemName(),
                        parentType, 
                        longToISODate,
                        getInstrument ( obsBlock.getObLight() ),
                        obsBlock.getObLight().getStatus().toString(),
                        getTargetPackageName( obsBlock.getObLight() ),
                        Convert.longToISODate(timeOfFailure),
                        obsBlock.getParentId(),
                        ""
                         ) ) ;
            }
        }
        catch ( Exception ex )
        {
            LOG.error ( ex.getMessage(), ex ) ;
        }
        return failedOBsDataList ;
    }
    
    /**
     * Lists every event of one OB in the order the service returns them, resolving each event's
     * account id to a username through the shared cache. An exception stops the loop and returns
     * the rows collected so far.
     */
    public List<OBEventData> doRead ( Integer obId )
    {
        List<ObEvent> obEventList = null ;
        List<OBEventData> obEventDataList = new ArrayList<OBEventData> () ;
        
        try
        {
            obEventList = phase2Service.findObEventsByObId ( obId ) ;
            
            for ( ObEvent obEvent : obEventList )
            {
                Integer accountId = obEvent.getObEventRegister().getAccountId();
                String username = this.accountIdUsernameMap.get( accountId );
                // A miss queries the account service; an unknown account is cached as "" so it is
                // not queried again.
                if ( username == null )
                {
                    Account account = accountService.getAccountById( accountId );
                    if ( account != null )
                    {
                        username = account.getUsername();
                    }
                    else
                    {
                        username = "";
                    }
                    this.accountIdUsernameMap.put( accountId, username );
                }
                
                // Grade stays null when the event has no report, and the report itself is passed
                // on as well.
                String grade = null;
                if ( obEvent.getObReport() != null )
                {
                    grade  = obEvent.getObReport().getGrade();
                }
                OBStatus.Status status = obEvent.getObEventRegister().getStatus();
                String statusString = "";
                if ( status != null )
                {
                    statusString = status.toString();
               }
                
                obEventDataList.add ( new OBEventData ( 
                        obEvent.getObEventPK().getObEventId(),
                        statusString,
                        grade,
                        Convert.longToISODate ( obEvent.getEventTime().longValue() ),
                        obEvent.getObEventRegister().getTemplateName(),
                        obEvent.getObEventPK().getSiteCode() + "/" +
                        obEvent.getObEventRegister().getHostname(),
                        obEvent.getObEventRegister().getComponent(),
                        username,
                        obEvent.getObReport()
                                ) ) ;
            }
        }
        catch ( Exception ex )
        {
            LOG.error ( ex.getMessage(), ex ) ;
        }
        return obEventDataList ;
    }
    
    /**
     * Builds rows for time-critical OBs ranked from startTime, keeps only those whose last
     * interval ends at or after startTime, and sorts the result with TimeCriticalData's own
     * natural ordering. A null instrument list returns an empty list without querying.
     */
    public List<TimeCriticalData> doReadTimeCriticalOBs
        ( Long startTime, List<String> instrumentList )
    {
        List<ObsBlockTimeCriticalRank> obsBlockTimeCriticalRankList = null;
        List<TimeCriticalData> timeCriticalDataList = 
            new ArrayList<TimeCriticalData> () ;
        
        if ( instrumentList == null )
        {
            return timeCriticalDataList;
        }
        
        try
        {
            obsBlockTimeCriticalRankList  = 
                phase2Service.findTimeCriticalObs( instrumentList, startTime );
            TimeCriticalData rowData ;
            for ( ObsBlockTimeCriticalRank obsBlockTimeCriticalRank:
                obsBlockTimeCriticalRankList )
            {
                ObsBlockLightContainer obsBlock = obsBlockTimeCriticalRank.getOb();
                String parentType = obsBlock.getParent() ;
                Long startedTime = obsBlock.getObLight().getStartedTime() ;
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                String timeRank = "+0.00%" ;
                // The rank is a fraction converted to a percentage string. Example: 0.125 moves to
                // 12.5, is set to scale 2 as 12.50, and is formatted as "012.50", with "%"
                // appended when the row is built.
                BigDecimal timeRankDec = new BigDecimal ( obsBlockTimeCriticalRank.getRank() ); 
                timeRankDec = timeRankDec.movePointRight(2);
                // HALF_EVEN rounding breaks ties toward the even last digit, so a value exactly
                // halfway is rounded toward the even neighbour.
                timeRankDec = timeRankDec.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                timeRank = simpleFormatter1.format ( timeRankDec );
                String targetName = getTargetPackageName( obsBlock.getObLight() );
                
                //Filter out OBs which cannot be observed anymore for this night.
                if ( obsBlockTimeCriticalRank.getLastEndInterval() >= startTime )
                {
                    String startIntervalDate = Convert.longToISODate( 
                            obsBlockTimeCriticalRank.getStartInterval() );
                    // Requires the container to carry a SchedRep; without one this throws and the
                    // catch ends the whole read.
                    String progId = obsBlock.getSchedRep().getProgid();
                    String pi = obsBlock.getSchedRep().getPiCoi();
                    Float fli = obsBlock.getFli();
                    Integer moond = obsBlock.getMoonDistance();
                    String sky = obsBlock.getSkyTransparency();
                    Float airmass = obsBlock.getAirmass();
                    Float seeing = obsBlock.getSeeing();
                
                    rowData = new TimeCriticalData ( 
                        obsBlock.getObLight().getObId(),
                        obsBlock.getObLight().getItemName(),
                        parentType, 
                        longToISODate,
                        startIntervalDate,
                        obsBlock.getObLight().getObsDescription().getInstrument(),
                        obsBlock.getObLight().getStatus().toString(),
                        targetName,
                        timeRank + "%",
                        Convert.longToISODate( obsBlockTimeCriticalRank.getLastEndInterval() ),
                        obsBlock.getParentId(),
                        progId,
                        pi,
                        fli,
                        moond,
                        sky,
                        airmass,
                        seeing,
                        ""    );
                
                    timeCriticalDataList.add( rowData ) ;
                }
            }
        }
        catch ( Exception ex )
        {
            // The early return skips the sort, so on failure rows come back in service order.
            LOG.error ( ex.getMessage(), ex ) ;
            return timeCriticalDataList;
        }
        Collections.sort( timeCriticalDataList );
        return timeCriticalDataList ;
    }
    
    /**
     * Builds one row per OB returned by the verify-night query, in service order, with no score or
     * event data. Errors are logged and the partial list is returned.
     */
    public List<VerifyNightData> doReadVerifyNights ( Long startTime, 
            Long endTime, List<String> instrumentList )
    {
        List<VerifyNightData> verifyNightDataList = new ArrayList<VerifyNightData> () ;
        try
        {
            List<ObsBlockLightContainer> postOBsReturnedList = 
               this.phase2Service.findVerifyNightObs( instrumentList, startTime, endTime );
            for(ObsBlockLightContainer ob : postOBsReturnedList)
            {
                String parentType = ob.getParent() ;
                Long startedTime = ob.getObLight().getStartedTime() ;
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                verifyNightDataList.add ( new VerifyNightData (
                        ob.getObLight().getObId(),
                        ob.getObLight().getItemName(), 
                        parentType,
                        longToISODate,
                        getInstrument ( ob.getObLight() ), 
                        ob.getObLight().getStatus().toString(), 
                        getTargetPackageName( ob.getObLight() ),
                        ob.getParentId()
                         ) ) ;
            }
        }
        catch ( Exception ex )
        {
            LOG.error ( ex.getMessage(), ex ) ;
        }
        return verifyNightDataList ;
    }
    
    /**
     * Finds the post OBs of the given instruments for the period between
     * startTime and endTime and builds the night report rows for them.
     * 
     * @param startTime The startTime to query from
     * @param endTime The endTime to query from
     * @param instrumentList The instruments to query for
     * @return a list with the data retrieved
     */
    public List<NightReportData> doReadObByStartTime ( Long startTime, 
            Long endTime,
            List<String> instrumentList )
    {
        // Each row's score column holds "contribution / score" for OBs inside a group and "-/-"
        // otherwise.
        List<NightReportData> nightReportDataList = new ArrayList<NightReportData> () ;
        
        try
        {
            List<ObsBlockLightContainer> postOBsReturnedList = 
                this.phase2Service.findPostObsByTimeAndInstrument(
                    startTime, endTime, instrumentList) ;
            for(ObsBlockLightContainer obsBlockLightContainer : postOBsReturnedList)
            {
                String contribution = null;
                BigDecimal score = null;
                
                String grade = obsBlockLightContainer.getObLight().getObsGrade();
                
                Integer obId = obsBlockLightContainer.getObLight().getObId();
                SchedNode obsBlockParentInfo = obsBlockLightContainer.getParentInfo();
                
                // Only group parents get scores; the group is reloaded by OB id so that its edge
                // list, percentage score and final score come from the service rather than from
                // the container.
                if ( obsBlockParentInfo != null && 
                        obsBlockParentInfo instanceof Group )
                {
                    Group group = ( Group ) phase2Service.findParent( obId );
                    List<GroupEdge> groupEdgeList = phase2Service.findGroupChildren(group );
                    score = group.buildPercentageScore( groupEdgeList );
                    int groupFinalScore = group.buildFinalScore(groupEdgeList);
                    // Every child of the group must be an ObsBlockNode; any other node type makes
                    // the cast throw and the catch ends the whole read.
                    for ( GroupEdge groupEdge : groupEdgeList )
                    {
                        ObsBlockNode node = (ObsBlockNode) groupEdge.getSchedNode();
                        if ( node.getObId().equals( obId ))
                        {
                            // The contribution is computed against the group's final score so that
                            // all children share one base; the loop stops at the first edge
                            // holding this OB.
                            contribution = groupEdge.buildPercentageContribution(groupFinalScore);
                            break;
                        }
                    }
                }
                
                Long startedTime = obsBlockLightContainer.getObLight().getStartedTime() ;
                
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                nightReportDataList.add ( new NightReportData (
                        obId,
                        obsBlockLightContainer.getObLight().getItemName(), 
                        obsBlockLightContainer.getParent(),
                        longToISODate,
                        getInstrument ( obsBlockLightContainer.getObLight() ), 
                        obsBlockLightContainer.getObLight().getStatus().toString(), 
                        contribution!=null?contribution + " / " + score: "-/-",
                        String.valueOf(obsBlockLightContainer.getUserPriority()),
                        getTargetPackageName( obsBlockLightContainer.getObLight() ),
                        grade != null? grade :"-",
                        obsBlockLightContainer.getParentId(),
                        obsBlockLightContainer.getPiLastName()
                         ) ) ;
            }
        }
        catch ( Exception ex )
        {
            LOG.error ( ex.getMessage(), ex ) ;
        }
        return nightReportDataList ;
    }
    
    /**
     * Builds one night-report row for a single OB, or returns null when the OB is not found or any
     * lookup fails. Errors are shown to the user through ErrorMessages, and the elapsed time is
     * logged at warn level only on success.
     */
    public NightReportData doReadPostObs( Integer obId)
    {    
        NightReportData nightReportData = null;
        
        long startTaskTime = System.currentTimeMillis();
        LOG.warn("Performer Start Timer " );
        
        try
        {
            ObsBlock obsBlock = this.phase2Service.findObsBlockLight(obId);
            if(obsBlock != null)
            {
                SchedEdge schedEdge = phase2Service.findEdgebyObId ( obId )  ;
                String parentTypeName = "";
                // Parent id 0 and an empty parent type mark an OB that has no scheduling edge.
                Integer parentId = 0;
                if ( schedEdge != null ) 
                {
                    parentTypeName = schedEdge.getParentType().name() ;
                    parentId = schedEdge.getParentNode().getNodeId();
                }
                
                Long startedTime = obsBlock.getStartedTime() ;
                
                //!!!!!!!!!!!!!!!!!!!!!!!! Set panel time to a fixed format
                String longToISODate = "" ;
                if ( startedTime != null && startedTime > 0L )
                {
                    longToISODate = Convert.longToISODate ( startedTime ) ;
                }
                
                String contribution = null;
                BigDecimal score = null;
                // Stays null unless the OB sits in a group, so the row shows "0" for any other
                // parent and for non-positive priorities.
                Integer userPriority = null;
                
                String grade = obsBlock.getObsGrade();
                
                if ( schedEdge != null && schedEdge.getParentType().equals( SchedEdge.ContainerType.GROUP ) )
                {
                    Group group = ( Group ) phase2Service.findParent( obsBlock.getObId() );
                    List<GroupEdge> groupEdgeList = phase2Service.findGroupChildren(group );
                    score = group.buildPercentageScore( groupEdgeList );
                    int groupFinalScore = group.buildFinalScore(groupEdgeList);
                    for ( GroupEdge groupEdge : groupEdgeList )
                    {
                        ObsBlockNode node = (ObsBlockNode) groupEdge.getSchedNode();
                        if ( node.getObId().equals( obId ))
                        {
                            userPriority = node.getUserPriority();
                            contribution = groupEdge.buildPercentageContribution(groupFinalScore);
                            break;
                        }
                    }
                }
                
                String instrument = getInstrument(obsBlock) ;
                String targetPackageName = getTargetPackageName(obsBlock) ;
                // Costs two more service calls, one for the SchedRep and one for the profile last
                // name, and any exception there discards the whole row.
                String piLastName = getPILastName(obsBlock);                
                
                nightReportData = new NightReportData (
                        obsBlock.getObId(),
                        obsBlock.getItemName(), 
                        parentTypeName,
                        longToISODate,
                        instrument, 
                        obsBlock.getStatus().toString(), 
                        contribution!=null?contribution + " / " + score: "-/-",
                        userPriority != null && userPriority > 0? userPriority.toString() : "0",
                        targetPackageName,
                        grade != null? grade :"-",
                        parentId,
                        piLastName
                ) ;
            }
        }
        
        catch ( Exception ex )
        {
            ErrorMessages.announceError( ex.getMessage(), ex ) ;
            return nightReportData;
        }
        
        long elapsedTimeMillis = System.currentTimeMillis();
        // Milliseconds are divided by 1000F to give seconds, so 1500 ms logs as 1.5.
        LOG.warn("Performer elapsed time in seconds : " + (elapsedTimeMillis-startTaskTime)/1000F);
        
        return nightReportData;
    }

    /**
     * Resolves the PI's last name in two lookups: the OB's SchedRep, then the last name of the
     * profile behind that rep's run proposal. Service failures propagate to the caller.
     */
    protected String getPILastName( ObsBlock obsBlock ) throws ServiceException 
    {
        SchedRep sr = this.phase2Service.findSchedRep( obsBlock.getSchedRepId() );
        String profileLastName = this.accountService.findProfileLastNameById( 
                sr.getObsRun().getProposal().getProfileId() );
        return profileLastName;
    }
    
    /**
     * Returns "" when the OB has no target package or the package has no name, so rows never carry
     * null here.
     */
    private String getTargetPackageName ( ObsBlock obsBlock )
    {
        String targetPackageName = "" ;
        TargetPackage targetPkg = obsBlock.getTargetPackage() ;
        if ( targetPkg != null && ( targetPkg.getItemName() != null ) )
        {
            targetPackageName = targetPkg.getItemName(); 
        }
        return targetPackageName ;
    }

    /**
     * Returns "" when the OB has no description or the description names no instrument.
     */
    private String getInstrument ( ObsBlock obsBlock )
    {
        String instrument =  "";
        ObsDescription obDesc = obsBlock.getObsDescription() ;
        if ( obDesc != null && obDesc.getInstrument() != null )
        {
            instrument = obDesc.getInstrument(); 
        }
        return instrument ;
    }

    /**
     * Builds rows for the OB children of one scheduling container, ordered by edge index. The
     * children's OBs are fetched in one batch and matched back by OB id; children the batch does
     * not return are skipped. Every row gets the container id as parent id and one PI last name.
     */
    public List<NightReportData> doReadContainerObs( Integer containerId )
    {    
        List<NightReportData> nightReportDataList = 
                new ArrayList<OpenNightReportInteractor.NightReportData>();
        
        long startTaskTime = System.currentTimeMillis();
        LOG.warn("Performer Start Timer " );
        
        try
        {
            SchedNode schedNode = this.phase2Service.findSchedNode( containerId );
            if ( schedNode != null )
            {
                String parentTypeName = schedNode.getContainerType() ;
                List<SchedEdge> edges = this.phase2Service.findChildren ( schedNode );
                // The TreeMap orders children by edge index, so rows follow index order whatever
                // order the service returns; two edges with the same index keep only the later
                // one.
                Map<Integer, ObsBlockNode> edgeIdMap = new TreeMap<Integer, ObsBlockNode> ();
                Integer[] obIds = new Integer[ edges.size() ];
                int i = 0;
                for (SchedEdge edge : edges )
                {
                    // Every child must be an ObsBlockNode; any other node type makes the cast
                    // throw and the error is announced.
                    ObsBlockNode obsBlockNode = (ObsBlockNode)edge.getSchedNode();
                    edgeIdMap.put( edge.getIndex(), obsBlockNode );
                    obIds[i++] = obsBlockNode.getObId();
                }
                
                List<ObsBlock> obsBlockLights = this.phase2Service.findObsBlockLights ( obIds );
                // The PI is taken from the first fetched OB and reused for every row; if the batch
                // comes back empty, get(0) throws and the catch returns the still-empty list.
                String piLastName = getPILastName ( obsBlockLights.get(0) );
                Map<Integer,ObsBlock> obMap = new TreeMap <Integer,ObsBlock> ();
                for (ObsBlock obsBlock : obsBlockLights )
                {
                    obMap.put( obsBlock.getObId(), obsBlock );
                }

                Collection<ObsBlockNode> obOrderedValues = edgeIdMap.values();
                for (ObsBlockNode obsBlockNode : obOrderedValues )
                {
                    ObsBlock obsBlock = obMap.get( obsBlockNode.getObId() );
                    if ( obsBlock != null )
                    {
                        Long startedTime = obsBlock.getStartedTime() ;
                        String longToISODate = "";
                        if ( startedTime != null && startedTime > 0L )
                        {
                            longToISODate = Convert.longToISODate( startedTime );
                        }

                        String contribution = null;
                        BigDecimal score = null;
                        Integer userPriority = null;

                        String grade = obsBlock.getObsGrade();

                        // For group containers the parent group and its edges are reloaded from
                        // the service for each OB, so a group of n OBs costs n pairs of those
                        // lookups.
                        if ( parentTypeName.equals( 
                                SchedEdge.ContainerType.GROUP.toString() ) )
                        {
                            Group group = ( Group ) phase2Service.findParent( obsBlock.getObId() );
                            List<GroupEdge> groupEdgeList = phase2Service.findGroupChildren(
                                    group );
                            score = group.buildPercentageScore( groupEdgeList );
                            int groupFinalScore = group.buildFinalScore( groupEdgeList );
                            for ( GroupEdge groupEdge : groupEdgeList )
                            {
                                ObsBlockNode node = ( ObsBlockNode ) groupEdge.getSchedNode();
                                if ( node.getObId().equals( obsBlock.getObId() ) )
                                {
                                    userPriority = node.getUserPriority();
                                    contribution = groupEdge.buildPercentageContribution(
                                            groupFinalScore );
                                    break;
                                }
                            }
                        }

                        // Rows with no group contribution show "-/-", and the priority shows "0"
                        // unless the group node holds a positive value.
                        nightReportDataList.add( new NightReportData(obsBlockNode.getObId(), 
                            obsBlock.getItemName(), parentTypeName, longToISODate,
                            getInstrument(obsBlock), 
                            obsBlock.getStatus().toString(), 
                            contribution != null ? contribution + " / " + score : "-/-", 
                            userPriority != null && userPriority > 0 ? 
                                userPriority.toString() : "0", getTargetPackageName(obsBlock),
                                grade != null? grade :"-", containerId, piLastName ));
                    }
                }
            }            
        }
        
        catch ( Exception ex )
        {
            ErrorMessages.announceError( ex.getMessage(), ex ) ;
            return nightReportDataList;
        }
        
        long elapsedTimeMillis = System.currentTimeMillis();
        LOG.warn("Performer elapsed time in seconds : " + (elapsedTimeMillis-startTaskTime)/1000F);
        
        return nightReportDataList;
    }
    
    /**
     * Orders events by ascending event time and reports equal times as 0; a null event time
     * throws, since the first test unboxes both values.
     */
    private final class CompareEvent implements Comparator<ObEvent> 
    {
        public int compare(ObEvent event1, ObEvent event2) 
        {
            if ( event1.getEventTime() < event2.getEventTime() )
            {
                return -1 ;
            }
            if ( event1.getEventTime().equals( event2.getEventTime() ) )
            {
                return 0 ;
            }
            return 1 ;
        }
    }

}
