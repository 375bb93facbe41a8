/*
 * Runs the server side of check-in and check-out for scheduling trees, and also handles readmes
 * and run submission. Check-in copies client nodes, edges and observing blocks into the store
 * through Phase2Service. It reuses server ids the client already holds and returns the
 * local-to-server id pairs in a CheckInResult. Check-out is a stepwise walk: each call marks one
 * node of the tree CHECK_OUT_PROGRESS and returns it, and the client passes back the last id it
 * received until the whole tree is sent; non-executed nodes are then deleted and the rest marked
 * CHECKED_OUT. Readme check-in and check-out change version and status and mail the run's staff
 * address, and every collaborator is injected through setters before use.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.log4j.Logger;
import org.renvivel.ohs.ApplicationDescriptor;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.SecurityCheckException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.RunService;
import org.renvivel.ohs.dal.phase2.dao.UsgStaffDao;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.AssociationId.Type;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeChange;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SchedNode.SchedNodeStatus;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.user.Account;

/**
 * Keeps no per-call state apart from the lazily cached submit address; each method works only from
 * the ids and objects passed in and from the injected services.
 */
public class CheckInOutServiceServerImpl implements  CheckInOutServiceServer {
	private static Logger LOG = Logger.getLogger(CheckInOutServiceServerImpl.class);

	/**
	 * OB statuses counted as executed or in execution. A node whose OBs all have one of these is
	 * treated as executed by isExecuted, which blocks check-out and keeps the node from being
	 * replaced during edge check-in.
	 */
	private final Status[] executedStatus = new Status[]{Status.CANCELLED,
			Status.TERMINATED, Status.COMPLETED, Status.EXECUTED, Status.FAILED,
			Status.STARTED, Status.REVISIONED};

	private Phase2Service phase2Service;

	private AccountService accountService;
	private ObEventRegisterService obEventRegisterService;
    /**
     * Set to 'G' by the constructor and written, together with the host name, into every OB event
     * created on check-in.
     */
    private Character sitecode;
    /**
     * Resolved once at construction and set to "unknown" when the local host name cannot be
     * resolved, so event creation never receives null here.
     */
    private String hostname;
    private ApplicationDescriptor applicationDescriptor;

    private ReadmeService readmeService;
    private MailService mailService;
    private UsgStaffDao usgStaffDao;

    /**
     * Read from configuration on the first submitRun and kept for later calls.
     */
    private String submitToAddress;
    private RunService runService;
    
    /**
     * Site code and host name are fixed here because every OB event created later reuses them.
     */
    public CheckInOutServiceServerImpl() {
    	LOG.debug("Creating check-in service...");
        sitecode = 'G';
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            LOG.error("unknown hostname: " + uhe.getMessage());
            hostname = "unknown";
        }
    }
    
    /**
     * Checks in one container node. With finished true the node must already be on the server:
     * only its child edge indexes are renumbered, and the result carries no node and no id pair.
     * Otherwise the server node is updated when remoteNodeId names an existing node, created with
     * that same id when it does not, or created with a new id when remoteNodeId is null.
     */
    @Override
    public CheckInResult checkIn(Integer remoteNodeId, SchedNode localNode,
            boolean finished) throws ServiceException {
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> checkIn(" + remoteNodeId + ", " + localNode.getNodeId() + ", " + finished + ")");
        }
        
        CheckInResult report = new CheckInResult();
        SchedNode resultNode = null;

        if (finished) {
            resultNode = phase2Service.findSchedNode(remoteNodeId);
            updateEdgeConsistency(resultNode);
        } else {
            if (remoteNodeId != null) {
                resultNode = phase2Service.findSchedNode(remoteNodeId);
                if (resultNode == null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("creating new server sched node");
                    }
                    resultNode = createAndSaveResultNodeWithId(remoteNodeId,
                            localNode);
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("reusing existing server sched node");
                    }
                    updateAndSaveResultNode(resultNode, localNode);
                }
            } else {
                resultNode = createAndSaveResultNode(localNode);
            }
            // Lets the client swap its local node id for the server one; for example, local node 5
            // is reported as server node 120.
            AssociationId assocIdNode = new AssociationId();
            assocIdNode.setLocalId(localNode.getNodeId());
            assocIdNode.setRemoteId(resultNode.getNodeId());
            assocIdNode.setType(Type.SCHED_NODE);
            report.addAssocId(assocIdNode);
            report.setResultNode(resultNode);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- checkIn");
        }
        return report;
    }

    /**
     * Rewrites child edge indexes as 0..n-1 in the order findChildren returns them, so indexes 0,
     * 2, 5 become 0, 1, 2. Every edge is saved, even when its index did not change.
     */
    private void updateEdgeConsistency(SchedNode schedNode) throws ServiceException {
         List<SchedEdge> edges = phase2Service.findChildren(schedNode);
         int index = 0;
         for (SchedEdge schedEdge : edges) {
             schedEdge.setIndex(index);
             phase2Service.saveOrUpdateEdge(schedEdge);
             index++;
         }
    }

    /**
     * Used when the client holds a server id that is not in the store. The clone keeps that id and
     * is saved with it, so ids the client kept from earlier check-ins stay valid.
     */
    private SchedNode createAndSaveResultNodeWithId(Integer remoteNodeId,
            SchedNode localNode) throws ServiceException {
        try {
            SchedNode resultNode = (SchedNode)localNode.clone();
            resultNode.setNodeId(remoteNodeId);
            resultNode.setStatus(SchedNodeStatus.CHECKED_IN);
            phase2Service.saveWithAssignedId(resultNode);
            return resultNode;
        } catch (CloneNotSupportedException e) {
            LOG.error(e, e);
            throw new ServiceException(e);
        }
    }

    /**
     * cloneAndSave gives the copy a store-assigned id. The status is set afterwards, so the node
     * is saved a second time to persist CHECKED_IN.
     */
    private SchedNode createAndSaveResultNode(SchedNode localNode)
            throws ServiceException {
        SchedNode resultNode = phase2Service.cloneAndSave(localNode);
        resultNode.setStatus(SchedNodeStatus.CHECKED_IN);
        phase2Service.saveOrUpdateNode(resultNode);
        return resultNode;
    }

    /**
     * Copies only the name and user priority for containers, and only the user priority for OB
     * nodes; children and all other fields stay as stored. The local node must be the same kind as
     * the server node or the casts fail, and any other kind throws before the status is touched.
     */
    private void updateAndSaveResultNode(SchedNode resultNode, SchedNode localNode) throws ServiceException {
        if (resultNode instanceof Group) {
            Group resultGroup = (Group)resultNode;
            Group localGroup = (Group)localNode;
            resultGroup.setName(localGroup.getName());
            resultGroup.setUserPriority(localGroup.getUserPriority());
        } else if (resultNode instanceof TimeLink) {
            TimeLink resultTimeLink = (TimeLink)resultNode;
            TimeLink localTimeLink = (TimeLink)localNode;
            resultTimeLink.setName(localTimeLink.getName());
            resultTimeLink.setUserPriority(localTimeLink.getUserPriority() );
        } else if (resultNode instanceof Concatenation) {
            Concatenation resultConcatenation = (Concatenation)resultNode;
            Concatenation localConcatenation = (Concatenation)localNode;
            resultConcatenation.setName(localConcatenation.getName());
            resultConcatenation.setUserPriority(localConcatenation.getUserPriority());
        } else if (localNode instanceof ObsBlockNode) {
            ObsBlockNode resultObNode = (ObsBlockNode)resultNode;
            ObsBlockNode localObNode = (ObsBlockNode)localNode;
            resultObNode.setUserPriority(localObNode.getUserPriority());
        } else {
            throw new ServiceException("Node type not expected: " +
                    resultNode.getClass().getName() );
        }
        resultNode.setStatus(SchedNodeStatus.CHECKED_IN);
        phase2Service.saveOrUpdateNode(resultNode);
    }

	/**
	 * Checks in one OB node with its OB and, when parentNodeid is given, the edge that hangs it
	 * under that server parent. The parent must already be checked in, so a tree is checked in
	 * from the top down.
	 */
	@Override
	public CheckInResult checkIn(Integer remoteNodeId, Integer parentNodeid, SchedEdge localEdge, 
				ObsBlock clientOB, Integer remoteObId, ObsBlockNode clientNode)
					throws ServiceException {
		
        // Used only in the debug line; checkInObsBlockNode reads the user again for the account
        // lookup.
        Authentication auth = getAuthentication();
   
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> checkIn(" + remoteNodeId + ", " + parentNodeid +", " +
              	"(" + localEdge.getEdgeId() + ", " + localEdge.getIndex() + "), " +
				"(" + clientOB.getObId() + ", " + clientOB.getItemName() + "), " 
				+ remoteObId + ", " + "(" + clientNode.getObId() + ", " + auth.getName() + ")" );
        }
		
        SchedNode checkedInChild = null;
        CheckInResult report = new CheckInResult();
        
        // A remote OB id whose OB is found on the server means this OB was checked in before.
        if (remoteObId != null){ 
        	ObsBlock oblight = phase2Service.findObsBlockLight(remoteObId);
        	if ( oblight != null ){
        		LOG.debug("remoteId is not null");
	        	// Only an OB still in DEFINED or REJECTED goes through the full OB check-in again;
	        	// in any other status the stored OB is left alone.
	        	if((oblight.getStatus() == Status.DEFINED ) || (oblight.getStatus() == Status.REJECTED)) {
	        		LOG.debug("rejected or defined");

	        		checkedInChild = checkInObsBlockNode(remoteNodeId, 
	        				remoteObId, clientNode, clientOB, report);
	        	}
	        	// In both cases the server node remoteNodeId is reloaded and set CHECKED_IN, so
	        	// for an OB past DEFINED or REJECTED only the node status is refreshed.
	        	checkedInChild = phase2Service.findSchedNode( remoteNodeId );
	        	checkedInChild.setStatus(SchedNodeStatus.CHECKED_IN);
	        	phase2Service.saveOrUpdateNode(checkedInChild);

        	}
        }
        
        // Reached when there is no remote OB id or its OB is not in the store: node and OB are
        // created, with the client's remote ids when given, otherwise with new ones.
        if( checkedInChild == null){
        	LOG.debug("impossible");
        	checkedInChild = checkInObsBlockNode(remoteNodeId, 
    				remoteObId, clientNode, clientOB, report);
		} 
        // Without a parent id the node is checked in as a root and no edge is written.
        if(parentNodeid != null && checkedInChild != null)
        	checkInSchedEdge(parentNodeid, localEdge, checkedInChild,
				report);
        
		report.setResultNode(checkedInChild);
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- checkIn");
        }
		return report;
	}
	

	
	/**
	 * Makes sure an edge from the parent to the checked-in child exists. Both ends must already be
	 * CHECKED_IN, otherwise a ServiceException is thrown and nothing is written. An edge already
	 * under the parent that points at the child's id is kept; if none is found, the client's edge
	 * is cloned, bound to the server parent and child, and saved.
	 */
	private void checkInSchedEdge(Integer parentNodeid, SchedEdge localEdge,
			SchedNode checkedInChild, CheckInResult report) throws ServiceException {
        
		if (LOG.isDebugEnabled()) {
            LOG.debug("-> checkInSchedEdge(" + parentNodeid + ", (" 
            + localEdge.getEdgeId() + ", " + localEdge.getIndex() + "), "
            + "(" + checkedInChild.getNodeId() + ", " + checkedInChild.getStatus() + ")" );
        }
		SchedNode checkedInParentNode = phase2Service.findSchedNode( parentNodeid );
        
		if (!checkedInParentNode.isCheckedIn()) {
            throw new ServiceException(checkedInParentNode.toString() + 
                    " is not checked-in. Cannot check in the edge.");
        }
        
        if (!checkedInChild.isCheckedIn()) {
            throw new ServiceException(checkedInChild.toString() + 
                    " is not checked-in. Cannot check in the edge.");
        }
        
        try {    
            List<SchedEdge> children = phase2Service.findChildren( checkedInParentNode );
            
            SchedEdge newEdge = null;
        
            if (LOG.isDebugEnabled()) {
                LOG.debug( "looking through children for node id: " + checkedInChild.getNodeId() );
            }
        
            for (SchedEdge child : children) {
                
            	if (LOG.isDebugEnabled()) {
                    LOG.debug( "child index: " + child.getIndex() );
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug( "    child node id: " + ((ObsBlockNode)child.getSchedNode()).getNodeId() );
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug( "    child ob id: " + ((ObsBlockNode)child.getSchedNode()).getObId() );
                }
                
                // Children are matched by node id; the client's edge id plays no part in the
                // lookup.
                if (checkedInChild.getNodeId().equals(child.getSchedNode().getNodeId()))
                {
                    if (LOG.isDebugEnabled()) LOG.debug( "found");
                    newEdge = child;
                    break;
                }
            }
            
            // If the node held by the matched edge differs from the child, the outcome depends on
            // execution. An executed node keeps its edge, and a new edge is added for the child.
            // Otherwise the edge is pointed at the child, the old node is deleted and a warning is
            // added to the report.
            if( newEdge != null){
            	SchedNode currentNode = newEdge.getSchedNode();
            	boolean duplicated = !checkedInChild.getNodeId().equals(
            			currentNode.getNodeId());
            	if(duplicated){
            		if (isExecuted(currentNode)) {
            			newEdge = null;
            			
            		} else { 
                        newEdge.setSchedNode(checkedInChild);
                        phase2Service.saveOrUpdateEdge(newEdge);
                        phase2Service.deleteNode(currentNode);
                        report.addWarning(currentNode + " was deleted from the database and " +
                        		"replaced with " + checkedInChild);
            		}
            	}           	
            }

            if (newEdge == null) {
                newEdge = (SchedEdge)localEdge.clone();
                newEdge.setParentNode(checkedInParentNode);
                newEdge.setSchedNode(checkedInChild);
                // The id is cleared so the store assigns a fresh one; parent and child are the
                // server instances, not the client's.
                newEdge.setEdgeId(null);
                phase2Service.saveOrUpdateEdge(newEdge);
            }
        } catch (CloneNotSupportedException e) {
            throw new ServiceException(e);
        }
        
        if (LOG.isDebugEnabled()) LOG.debug("<- checkInSchedEdge");
    }
	
    /**
     * Creates or reuses the server OB node and OB for one client node. The local node must not be
     * checked in, and remoteObId and remoteNodeId must be both null or both set, so remoteObId 7
     * with a null remoteNodeId fails. The user's account must exist, and the OB's scheduling
     * report must be the latest one of its run with the same IP version, otherwise a
     * SecurityCheckException stops the call before anything is saved.
     */
    private SchedNode checkInObsBlockNode(Integer remoteNodeId,
                   Integer remoteObId, ObsBlockNode localNode,
                   ObsBlock localOB, CheckInResult report) throws ServiceException {
            
            SchedNode resultNode = null;
            if (localNode.isCheckedIn()) throw new ServiceException("Node is already checked-in");
            if ((remoteObId == null && remoteNodeId != null) ||
                    (remoteObId != null && remoteNodeId == null)) {
                throw new ServiceException("Parameters remoteObId and remoteNodeId should be both null or both not null.");
            }
            
            try {
                String username = getAuthentication().getName();
                Account account = accountService.findAccount(username);
                if(account == null) throw new ServiceException("Account: " + username 
                        + " not found" );
                
                Integer schedRepId = localOB.getSchedRepId();
	            SchedRep obSchedRep = phase2Service.findSchedRep(schedRepId);
	            SchedRep runSchedRep = phase2Service.findLatestSchedRepForRun(obSchedRep.getObsRun());
	            boolean sameSchedRep = obSchedRep.getId().equals(runSchedRep.getId());
	            // The float IP version is widened to an exact BigDecimal and rounded to two places
	            // before comparing: 1.1f becomes 1.10000002384185791015625 and then 1.10.
	            // BigDecimal.equals also compares scale, so 1.10 does not equal 1.1.
	            BigDecimal obVersion = new BigDecimal(localOB.getObsDescription().getIpversion().floatValue() );
	            obVersion = obVersion.setScale(2, RoundingMode.HALF_EVEN);
	            boolean sameIpVersion = obVersion.equals(runSchedRep.getIpversion());
	            
                if(!sameSchedRep || !sameIpVersion) {
	            	throw new SecurityCheckException("It's not possible to check-in." +
	                " The Observing run has a new Instrument Package version. \n" +
	                "Please Download/Refresh obs. runs and edit the OBs." );
	            }

                // keep detached copies of the finding charts;
                // they are attached to the saved OB below
                Set<FindingChart> localFcharts = new TreeSet<FindingChart>();
                // Each copy loses its id so it can be saved as new or swapped for an existing
                // chart; the TreeSet orders the copies and keeps only one of any that compare
                // equal.
                for (FindingChart fChart : localOB.getFindingCharts()) {
                    FindingChart fc = (FindingChart)fChart.clone();
                    fc.setFcId(null);
                    localFcharts.add(fc);
                }

                // The local OB is emptied of charts before it is copied or saved, so charts reach
                // the store only through the checksum matching below.
                localOB.getFindingCharts().clear();
                
                if (remoteObId != null) {
                	ObsBlock obLight = phase2Service.findObsBlockLight(remoteObId);
                	ObsBlock resultObsBlock= null;
                	if(obLight != null){
                		if ( LOG.isDebugEnabled() ) LOG.debug("found an ob light for ID " + remoteObId);
                		resultObsBlock= phase2Service.findObsBlock(remoteObId);
	                }
                	resultNode = phase2Service.findSchedNode( remoteNodeId );
                	if(resultObsBlock == null){
                		if (LOG.isDebugEnabled()) {
                			LOG.debug("no result obs block for remoteId: " + remoteObId);
                		}
                    // The OB id is not on the server, so node and OB are created under the
                    // client's remote ids.
                    resultNode = createAndSaveResultObsBlockNodeWithId(remoteNodeId, remoteObId, account, localNode, localOB);
                	} else {
                		if ( LOG.isDebugEnabled() ) LOG.debug("re-checking in");
                		
                		// The stored OB is not changed here and only a warning is reported; the
                		// charts, masks and event below are still processed.
                		updateAndSaveResultNode(resultNode, resultObsBlock, localNode, localOB, report);
                	}
                } else {
                	if ( LOG.isDebugEnabled() ) LOG.debug("no remote Id");
                	resultNode = createAndSaveNewResultObsBlockNode(account, localNode, localOB);
                }
                
                // save proper finding charts
                ObsBlockNode savedObsBlockNode = (ObsBlockNode) resultNode;
                // Reloaded so the charts attach to the stored OB and not to the client's copy.
                ObsBlock savedOB = phase2Service.findObsBlock(savedObsBlockNode.getObId());
                for (FindingChart fc : localFcharts) {
                    // A chart with the same checksum already stored for this run is shared rather
                    // than stored again; only charts without such a match are added as the
                    // detached copies.
                    FindingChart fchart = phase2Service.getFindingChartSameChecksumSameRunOrNull(savedOB, fc.getFcChecksum());
                    if(fchart != null){ // it exists then associate
                        savedOB.getFindingCharts().add(fchart);
                    } else{
                        savedOB.getFindingCharts().add(fc);
                    }
                }
                phase2Service.saveOrUpdate(savedOB);
                
                // Masks are created only for OB type OBS_BLOK; every other type is skipped.
                if (savedOB.getType().equals(ObsBlock.Type.OBS_BLOK) ) {
                    phase2Service.createAndSaveMasks(savedOB);
                } else {
                    LOG.debug("This is a calibration block. No masks will be created: " + savedOB.getObId());
                }

                // report the mapping between the local and remote IDs for
                // the SchedNode and the ObsBlock
                AssociationId assocIdOBNode = new AssociationId();
                assocIdOBNode.setLocalId(localNode.getNodeId());
                assocIdOBNode.setRemoteId(savedObsBlockNode.getNodeId() );
                assocIdOBNode.setType(Type.SCHED_NODE);
                AssociationId assocIdOB = new AssociationId();
                assocIdOB.setLocalId( localNode.getObId() );
                assocIdOB.setRemoteId( savedObsBlockNode.getObId() );
                assocIdOB.setType( Type.OBS_BLOCK );
                
                report.addAssocId(assocIdOBNode);
                report.addAssocId(assocIdOB);
                
                // The event records the OB's status after saving, which is DEFINED for a newly
                // created OB, along with site code, host name, user id and application name.
                Integer resultOBid = savedObsBlockNode.getObId();
                ObsBlock resultOB = phase2Service.findObsBlockLight(resultOBid);
                ObEvent event = obEventRegisterService.createEvent(sitecode, hostname,account.getId(),
						resultOB.getStatus(), applicationDescriptor.getDisplayName(), "", resultOB.getObId(),
                new Date());
                
                obEventRegisterService.save(event);
                
            } catch (ServiceException e) {
                LOG.error(e);
                throw new ServiceException(e);
            }
                
            return resultNode;
}

    /**
     * Saves node and OB under the ids the client supplied, then sets the OB to DEFINED and owned
     * by the checking-in account. The account id goes through intValue before it becomes a Long.
     */
    private SchedNode createAndSaveResultObsBlockNodeWithId(Integer remoteNodeId,
    		Integer remoteObId, 
    		Account account, ObsBlockNode localNode,
    		ObsBlock localOB) throws ServiceException {
        SchedNode resultNode = phase2Service.cloneAndSave(remoteNodeId, remoteObId, localNode, localOB);
        resultNode.setStatus(SchedNode.SchedNodeStatus.CHECKED_IN);
        phase2Service.saveOrUpdateNode(resultNode);

        ObsBlockNode obNode = (ObsBlockNode)resultNode;
        ObsBlock ob = phase2Service.findObsBlock(obNode.getObId());
        ob.setStatus(Status.DEFINED);
        ob.setUserId(new Long(account.getId().intValue()));
        phase2Service.saveOrUpdate(ob);
        
        return resultNode;
    }

    /**
     * Handles re-check-in of an OB already on the server: the stored node and OB stay as they are,
     * and only a warning naming the node goes back to the client.
     */
    private void updateAndSaveResultNode(SchedNode resultNode, ObsBlock resultObsBlock,
    		ObsBlockNode localNode , ObsBlock localOB, CheckInResult report)
    				throws ServiceException {
    	
    	report.addWarning(resultNode + " is already in the Database. ");
    }

    /**
     * Works like the id-keeping variant, except that the store assigns new node and OB ids. The OB
     * is loaded light before its status and owner are set.
     */
    private SchedNode createAndSaveNewResultObsBlockNode(Account account,
					ObsBlockNode localNode,
                                   ObsBlock localOB) throws ServiceException {
        SchedNode resultNode = phase2Service.cloneAndSave(localNode, localOB);
        resultNode.setStatus(SchedNode.SchedNodeStatus.CHECKED_IN);
        phase2Service.saveOrUpdateNode(resultNode);

        ObsBlockNode obNode = (ObsBlockNode)resultNode;
        ObsBlock obLight = phase2Service.findObsBlockLight(obNode.getObId());
        obLight.setStatus(Status.DEFINED);
        obLight.setUserId(new Long(account.getId().intValue()));
        phase2Service.saveOrUpdate(obLight);
        
        return resultNode;
    }

	/**
	 * Sends one node per call. A call with previousNodeId null starts the walk, provided
	 * canBeCheckedOut reports nothing, and returns the root; later calls pass the last id received
	 * and get the next node in pre-order. When every node is CHECK_OUT_PROGRESS, numLocalNodes
	 * equals the tree size and previousNodeId is the last id, the walk ends and the tree is
	 * cleaned up. A missing root gives a block flagged true with a warning and changes nothing.
	 */
	@Override
	public CheckOutBlock checkOut(Integer rootNodeId, Integer previousNodeId, Integer numLocalNodes) throws ServiceException {
		
		CheckOutBlock res = null;
		
		SchedNode rootNode = phase2Service.findSchedNode(rootNodeId);
		
		if (rootNode == null) {
			res = new CheckOutBlock(true);
			res.addWarning("No object found in the Database with the ID = "+rootNodeId+". Perhaps it was checked-out already?");
		} else { // the root node exists in the database
			LinkedList<Integer> ids = new LinkedList<Integer>();  
			allIds(rootNode, ids);
			
			// Example: root 10 with children 11 (holding 12) and 13 gives ids [10, 11, 12, 13].
			// After 13 is sent, the client calls with previousNodeId 13 and numLocalNodes 4, which
			// ends the check-out.
			Integer totalNodes = ids.size();
			if( allCheckOutInProgress(rootNode)){
				Integer lastId = ids.getLast();
				if(numLocalNodes != null && previousNodeId != null && 
				numLocalNodes.equals(totalNodes) && previousNodeId.equals(lastId)){
					res = new CheckOutBlock(true, new FolderEdge(rootNode, null, 0));
				}
			}
			
			/* Before starting a fresh check-out, verify that the node
			 * can be checked out. */
			if(res == null &&  previousNodeId == null) {
				String errors = canBeCheckedOut(rootNode);
				// Any text from canBeCheckedOut blocks the start; no node status has been changed
				// at this point.
				if (errors.length() > 0) {
					res = new CheckOutBlock(false);
					res.addError(errors);
				} 					
			}
				 
			if(res == null) {
				res = nextNodeToCheckOut(rootNodeId, rootNode, previousNodeId, ids);
				// Null means previousNodeId is not in the tree, or it was the last node while the
				// end test above failed; either way the client's copy no longer matches the server
				// tree.
				if (res == null) {
					res = new CheckOutBlock(false);
					res.addError("Data inconsistency. Please delete your local copy of " +
							"the container a retry the check-out");
				}
			}
			// Non-executed nodes are deleted first. The root is then reloaded because it may
			// itself have been deleted, and whatever remains is marked CHECKED_OUT.
			if (res.isFinished() ) {
				this.deleteNonExecuted(rootNode);
				
				SchedNode node = this.phase2Service.findSchedNode(rootNode.getNodeId());
				if(node != null){
					markCheckedOut(node);
				}
			}
		}
		return res;
	}


	private void deleteNonExecuted(SchedNode rootNode) throws ServiceException {
		phase2Service.deleteNonExecuted(rootNode);
	}

	/**
	 * True only when this node and every descendant are CHECK_OUT_PROGRESS, meaning each has been
	 * sent in this walk; the search stops at the first node that is not.
	 */
	private boolean allCheckOutInProgress(SchedNode node) throws ServiceException {
		boolean res = true;
		SchedNodeStatus status = node.getStatus();
		if(status.equals(SchedNodeStatus.CHECK_OUT_PROGRESS)){
			List<SchedEdge> children = phase2Service.findChildren(node);
			for(SchedEdge child : children){
				res = allCheckOutInProgress(child.getSchedNode());
				if(!res){
					break;
				}
			}
		} else {
			res = false;
		}
		
		return res;
	}

	
	
	/**
	 * Collects node ids depth first, parent before children, in findChildren order. Every
	 * check-out call rebuilds this list, so the walk relies on findChildren returning children in
	 * the same order each time.
	 */
	private void allIds(SchedNode node,
			LinkedList<Integer> ids) throws ServiceException {
		ids.add(node.getNodeId());
		List<SchedEdge> children = phase2Service.findChildren(node);
		for(SchedEdge child : children){
			allIds(child.getSchedNode(), ids);
		}
	}



	/**
	 * Sets CHECKED_OUT on the node and all its descendants, saving each one.
	 */
	private void markCheckedOut(SchedNode node) throws ServiceException {
		node.setStatus(SchedNodeStatus.CHECKED_OUT);
		phase2Service.saveOrUpdateNode(node);
		
		List<SchedEdge> children = phase2Service.findChildren(node);
		for( SchedEdge child : children){
			markCheckedOut(child.getSchedNode());
		}
		
	}

	/**
	 * Packs one node for the client together with the edge that hangs it under its parent. A node
	 * with no parent edge, such as the root, gets a FolderEdge with no parent and index 0. For an
	 * OB node already CHECKED_OUT the loaded OB is given PARTIALLY_DEFINED; this method does not
	 * save that change.
	 */
	private CheckOutBlock createCheckOutBlock(SchedNode node) throws ServiceException {
		SchedEdge edge = phase2Service.findEdge(node.getNodeId());
		
		if (edge == null) {
			edge = new FolderEdge(node, null, 0);
		}
		
		CheckOutBlock res = null;
		
		if (node instanceof ObsBlockNode) {
			ObsBlockNode obNode = (ObsBlockNode)node;
			ObsBlock ob = phase2Service.findObsBlock(obNode.getObId());
            if(node.getStatus().equals(SchedNodeStatus.CHECKED_OUT)) {
                ob.setStatus(OBStatus.Status.PARTIALLY_DEFINED);
            }
			res = new CheckOutBlock(false, edge, ob);
		} else { // node instanceof container
			res = new CheckOutBlock(false, edge);
		}
		
		return res;			
	}

	/**
	 * The first call marks the root CHECK_OUT_PROGRESS and returns it. Later calls find
	 * previousNodeId in ids, then mark and return the node after it: with ids [10, 11, 12, 13] and
	 * previousNodeId 11, node 12 is sent.
	 */
	private CheckOutBlock nextNodeToCheckOut(Integer rootId, SchedNode rootNode, Integer previousNodeId, LinkedList<Integer> ids) throws ServiceException {
		
		CheckOutBlock res = null;
		
		if (previousNodeId == null) {
			SchedNode node = phase2Service.findSchedNode(rootId);
			node.setStatus(SchedNodeStatus.CHECK_OUT_PROGRESS);
			phase2Service.saveOrUpdateNode(node);
			
			res = createCheckOutBlock(node);
			
			return res;
		}
		
		// indexOf gives -1 when the id is not in the tree.
		int previousIndex = ids.indexOf(previousNodeId);
		
		if (previousIndex > -1 && previousIndex < (ids.size()-1)) { // an element was obtained from the ids list and there are more elements unchecked
			Integer nodeId = ids.get(previousIndex + 1);
			SchedNode node = phase2Service.findSchedNode(nodeId);
			node.setStatus(SchedNodeStatus.CHECK_OUT_PROGRESS);
			phase2Service.saveOrUpdateNode(node);
			
			res = createCheckOutBlock(node);
			
			return res;
		}
		
		if (previousIndex == ids.size()) {// check-out is finished
			res = new CheckOutBlock(true, new FolderEdge(rootNode, null, 0));
			
			return res;
		}
		
		return null;
	}

		
    /**
     * For an OB node, checks its own OB. For a container, checks only the OBs of its direct child
     * OB nodes and skips child containers, so a container with no OB children yields true.
     */
    private boolean allHaveStatus(SchedNode node, OBStatus.Status[] statuses)
			throws ServiceException {
		
		boolean res = true;
		
		if( !( node instanceof ObsBlockNode)) {
			List<SchedEdge> children = phase2Service.findChildren(node);
			for( SchedEdge child : children ){
				if( child.getSchedNode() instanceof ObsBlockNode) {
					ObsBlockNode childOBNode = (ObsBlockNode)child.getSchedNode();
					ObsBlock childOB = phase2Service.findObsBlockLight(childOBNode.getObId());
					
					OBStatus.Status obStatus = childOB.getStatus();
					if(!equalsOneOf(obStatus, statuses) ) {
						res = false;
						break;
					}
				}
			}
		} else {
			// node is an ob
			ObsBlockNode obNode = (ObsBlockNode)node;
			ObsBlock ob = phase2Service.findObsBlockLight(obNode.getObId());
			OBStatus.Status obStatus = ob.getStatus();
			if(!equalsOneOf(obStatus, statuses)){
				res = false;
			}
		}
		return res;
	}



	/**
	 * Linear scan; returns false for an empty array.
	 */
	private boolean equalsOneOf(OBStatus.Status obStatus,
			OBStatus.Status[] statuses) {
		boolean res = false;
		for(OBStatus.Status status : statuses ) {
			if (status.equals(obStatus)) {
				res = true;
				break;
			}
		}
		return res;
	}

	
	/**
	 * A node counts as executed when every OB that allHaveStatus checks is in executedStatus, for
	 * example all COMPLETED or CANCELLED.
	 */
	private boolean isExecuted(SchedNode node) throws ServiceException {
		boolean executed = allHaveStatus(node, executedStatus);
		return executed;
	}


    /**
    * Verifies if the node can be checked out, in terms of the queues and of the
    * status and masks of the Obs Blocks within the node.
    * @return An empty String if the node is valid to be checked-out. If not, it returns an error message.
    */
	private String canBeCheckedOut(SchedNode node) throws ServiceException {
            
            // Errors are collected into one string; checkOut treats any non-empty result as a
            // refusal.
            StringWriter res = new StringWriter();
            
            // A node with OBs still queued for observation is refused at once, and no other check
            // is made.
            List<Integer> obIdsReferedInQueues = obsValidToCheckoutInQueues(node);
            if(obIdsReferedInQueues.size() > 0){
            	res.append(node + " cannot be checked-out, because the following OB(s) are queued to be observed\n ");
            	res.append(obIdsReferedInQueues.toString());
            } else if( !(node instanceof ObsBlockNode) ) {
                    // For a container, an executed state is reported, but the child checks still
                    // run and may add more text.
                    if(isExecuted(node)) {
                        res.append(node + " cannot be checked-out. It is already executed");
                    }
                    
                    List<SchedEdge> children = phase2Service.findChildren(node);
                    // Only direct children are examined; OBs inside nested containers are not
                    // loaded here.
                    for( SchedEdge child : children) {
                            if( child.getSchedNode() instanceof ObsBlockNode) {
                                ObsBlockNode childOBNode = (ObsBlockNode)child.getSchedNode();
                                ObsBlock childOB = phase2Service.findObsBlockLight(childOBNode.getObId());
                                
                                if (childOB != null) {
                                    // An observable status ends the scan with this first error.
                                    if(OBStatus.Status.isObservableStatus(childOB.getStatus())) {
                                        res.append("ObsBlock id = " + childOB.getObId() +" Status= "+childOB.getStatus() + " cannot be checked-out.");
                                            break; // only return the 1st occurence of error
                                    } else if(hasManufacturedMasks(childOB)){
                                        res.append("ObsBlock id = " + childOB.getObId() + " cannot be checked-out.\n " +
                                        		"Masks for this ObsBlock have been manufactured, but are " +
                                        		"not discarded. There is no other ObsBlock sharing the same " +
                                        		"set of masks in the database. ");
                                    }
                                    // Runs for every child not stopped above, even after the
                                    // single-user mask error. A manufactured mask shared only by
                                    // DEFINED or REJECTED OBs of one container ends the scan.
                                    if(hasManufacturedMasks(childOB, node)){
                                        res.append("Container check-out forbidden because the last OB containing " +
                                        		"a manufactured mask cannot be checked-out.");
                                            break;
                                    }
                                } else {
                                    res.append("Inconsistent state in found the database. OBNode id= "
                                                    + childOBNode.getNodeId()
                                                    + " refers to the OB id= "
                                                    + childOBNode.getObId()
                                                    + " which was not found in the DB.");
                                }
                            }
                    }
            } else { //ob nodes
                    ObsBlockNode obNode = (ObsBlockNode)node;
                    ObsBlock ob = phase2Service.findObsBlockLight(obNode.getObId());
                    OBStatus.Status status = ob.getStatus();
                    // A null status is thrown as bad data rather than reported as text; a single
                    // OB may be checked out only in DEFINED or REJECTED.
                    if (status == null) {
                        throw new ServiceException("OB status is null or invalid.");
                    }
                    if (!status.equals( OBStatus.Status.DEFINED )
                            && !status.equals( OBStatus.Status.REJECTED )) {
                            res.append("ObsBlock id = " + ob.getObId() + " Status = "+ status + " cannot be checked-out");
	                    } else if(hasManufacturedMasks(ob)){
	                    	res.append("ObsBlock id = " + ob.getObId() + " cannot be checked-out.\n " +
	                    			"Masks for this ObsBlock have been manufactured, but are " +
	                    			"not discarded. There is no other ObsBlock sharing the same " +
	                    			"set of masks in the database. ");
	                    }
            }
            
            return res.toString();
        }

        /**
         * An obsBlock has Manufactured mask it its status is not
         * "Not_Manufactured"...
         * And when it has maskids...
         * And.. the mask in the master table has not other obs_block_masks
         * @param ob
         * @return mask is manufactured status over 1 obBlock
         * @throws ServiceException
         */
        private boolean hasManufacturedMasks(ObsBlock ob) throws ServiceException {
            Map<Integer, Mask> masksMap = phase2Service.loadMasks(ob);
            Collection<Mask> masksList = masksMap.values();
            for (Mask mask : masksList) {
                    String maskStatus = mask.getMaskStatus();
                    boolean isMaskManufactured = !(Mask.isNotManufacturedStatus(maskStatus));
                    if(isMaskManufactured){
                        List<ObsBlock> obsBlockMaskList = phase2Service.findObsBlocksListByMaskId(mask.getId());
                        // True only when exactly one OB refers to the manufactured mask; a mask
                        // shared by two OBs does not count.
                        if(!obsBlockMaskList.isEmpty() && obsBlockMaskList.size() == 1){
                            return true;
                        }
                    }
            }
            return false;
        }
        
        /**
         * An obsBlock has Manufactured mask it its status is not
         * "Not_Manufactured"...
         * And when it has maskids...
         * And.. the masks are shared with other obs_block_masks
         * all those obs-blocks belong to the same container to check out
         * and are all in checked out state
         * @param ob
         * @param parentNode
         * @return true if a manufactured mask is shared only by checked out obBlocks of the same container
         * @throws ServiceException
         */
        private boolean hasManufacturedMasks(ObsBlock ob, SchedNode parentNode) throws ServiceException {
            Map<Integer, Mask> masksMap = phase2Service.loadMasks(ob);
            Collection<Mask> masksList = masksMap.values();
            for (Mask mask : masksList) {
                    String maskStatus = mask.getMaskStatus();
                    boolean isMaskManufactured = !(Mask.isNotManufacturedStatus(maskStatus));
                    if(isMaskManufactured){
                        List<ObsBlock> obsBlockMaskList = phase2Service.findObsBlocksListByMaskId(mask.getId());
                        List<Integer> obsBlockMaskIds = new ArrayList<Integer>();
                        for(ObsBlock obMask: obsBlockMaskList){
                            obsBlockMaskIds.add(obMask.getObId());
                        }
                        // The ids of every OB using the mask are passed to
                        // allBelongToSameContainer in one call.
                        boolean belongToSameContainer = phase2Service.allBelongToSameContainer(obsBlockMaskIds.toArray(new Integer[obsBlockMaskIds.size()]));
                        boolean areAllCheckOut = true;
                        for(ObsBlock obsMask: obsBlockMaskList){
                            // Any user of the mask outside DEFINED or REJECTED makes this mask not
                            // count.
                            if(!(obsMask.getStatus().equals(OBStatus.Status.DEFINED) || obsMask.getStatus().equals(OBStatus.Status.REJECTED))){
                                areAllCheckOut = false;
                        }
                        }
                        // Returns at the first manufactured mask that passes both tests; masks not
                        // yet manufactured are ignored.
                        if(belongToSameContainer && areAllCheckOut){
                            return true;
                        }
                    } 
            }
            return false;
        }
        
    	
        /**
         * Asks the store for the OB ids under this node that are referred to in observing queues;
         * an empty list means none are.
         */
        private List<Integer> obsValidToCheckoutInQueues(SchedNode node)
				throws ServiceException {
    		List<Integer> referred = phase2Service.findInQueuesOBsValidToCheckOut(node.getNodeId());
    		
    		return referred;
    	}
    	

		public Phase2Service getRemotePhase2Service() {
			return phase2Service;
		}

		/**
		 * Every store lookup and save in this class goes through this service, so it must be
		 * injected before any call.
		 */
		public void setRemotePhase2Service(Phase2Service remotePhase2Service) {
			this.phase2Service = remotePhase2Service;
		}

		public AccountService  getAccountService() {
			return accountService;
		}

		public void setAccountService(AccountService  accountService) {
			this.accountService = accountService;
		}

		public void setObEventRegisterService(
				ObEventRegisterService obEventRegisterService) {
			this.obEventRegisterService = obEventRegisterService;
		}

	    public void setApplicationDescriptor(ApplicationDescriptor applicationDescriptor) { 
	        this.applicationDescriptor = applicationDescriptor;
	    }

    /**
     * True only when the run's stored readme has a higher version than the client's: client 3 and
     * stored 4 gives true, while equal versions or no stored readme give false.
     */
    @Override
    public boolean hasNewerReadme(Readme readme) throws ServiceException {
        Readme currentStoredReadme = readmeService.getReadme(readme.getRunId());
        if (currentStoredReadme == null)
             return false;
        if (readme.getVersion() < currentStoredReadme.getVersion())
            return true;
        else
            return false;
    }
    
    /**
     * Accepted only when no readme is stored for the run or the stored one is CHECKED_OUT. The
     * field differences from the stored copy are saved, the version rises by one (3 becomes 4) and
     * the status becomes DEFINED. The status change is then logged with applicationId, and the
     * run's staff address is notified.
     */
    @Override
    public Readme checkInReadme(Readme readme, String applicationId) throws ServiceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> checkInReadme");
        }
        
        Readme currentStoredReadme = this.readmeService.getReadme(readme.getRunId());
        
        if(currentStoredReadme != null && currentStoredReadme.getStatus() != Readme.Status.CHECKED_OUT) {
            throw new ServiceException("Can't check the readme file in." +
                    " It is already checked-in on the server. Save your changes and refresh the runs.");
        }
        List<ReadmeChange> changes = this.readmeService.difference(readme, currentStoredReadme);
        if (!changes.isEmpty()) {
            this.readmeService.save(changes);
        }
        readme.setVersion(readme.getVersion() + 1);
        readme.setStatus(Readme.Status.DEFINED);
        this.readmeService.saveOrUpdate(readme);
        this.readmeService.saveStatusChange(readme, applicationId);
        sendChangeNotifications(readme, true);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- checkInReadme");
        }

        return readme;
    }

    /**
     * Builds the title and body from the run code and readme version and mails them to the run's
     * staff address; a run with no address is only logged. Any failure, including from the run
     * lookup or the mail service, comes back as a ServiceException.
     */
    private void sendChangeNotifications(Readme readme, boolean checkIn) throws ServiceException {

        try {
            ObsRun obsRun = this.runService.findByRunId(readme.getRunId());
            String inOrOut = checkIn ? "in" : "out";
            String title = "Readme for run " + obsRun.getRunCode() + " was checked " + inOrOut;
            String body = "Readme for run " + obsRun.getRunCode() + " was checked " + inOrOut + ". Version = " + readme.getVersion() +
                    "\n Please run OT for details.";
            String emailAddress = this.usgStaffDao.getEmailAddressForRun(readme.getRunId());
            if (emailAddress == null) {
                LOG.error("readme checked " + inOrOut + " for run " + obsRun.getRunCode() +
                        "(" + readme.getRunId() +
                        ")" + ", but no USD staff member was assigned to this run, no email can be sent.");
            } else {
                this.mailService.send(emailAddress, title, body);
            }
        } catch (DAOException e) {
            throw new ServiceException(e);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Marks the run's stored readme CHECKED_OUT, the state checkInReadme requires before it
     * accepts a new version, and sends the check-out notice.
     */
    @Override
    public Readme checkOutReadme(Integer obsRunId) throws ServiceException {
        Readme readme = this.readmeService.getReadme(obsRunId);

        readme.setStatus(Readme.Status.CHECKED_OUT);
        this.readmeService.saveOrUpdate(readme);
        
        sendChangeNotifications(readme, false);
        
        return readme;
    }

    public void setReadmeService(ReadmeService requestService) { 
        this.readmeService = requestService;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }
    
    public void setUsgStaffDao(UsgStaffDao usgStaffDao) {
        this.usgStaffDao = usgStaffDao;
    }

    /**
     * Refuses a run with no OBs, then mails the submit address with the run code as subject and
     * the application and user in the body. The user comes from the current security context, so
     * the caller must be authenticated.
     */
    @Override
    public void submitRun(Integer runId, String applicationId) throws  ServiceException {
        String username = getAuthentication().getName();
       
        int numObsBlocks = phase2Service.countObsBlocks(runId);
        
        if (numObsBlocks == 0)
            throw new ServiceException("The run cannot be submitted. It has no observing blocks.");
        
        // Loaded from configuration once and kept in the field for later submissions.
        if (null == this.submitToAddress) {
            this.submitToAddress = Configuration.getStringParam(ConfigurationKeys.SUBMIT_TO_ADDRESS).getValue();
        }
        
        ObsRun obsRun = this.runService.findByRunId(runId);
        
        String message = "Observing run has been submitted from " + applicationId + " by " + username;
        this.mailService.send(this.submitToAddress, obsRun.getRunCode(), message);
    }     

    public void setRunService(RunService runService) {
        this.runService = runService;
    }

    /**
     * Reads the Authentication bound to the current thread's security context; OB check-in and run
     * submission take the user name from it.
     */
    public Authentication getAuthentication() {
        Authentication am = SecurityContextHolder.getContext().getAuthentication();    
        return am;
    }

    /**
     * Returns the edges under the server node with this id.
     */
    @Override
    public List<SchedEdge> findChildrenForRemoteId(Integer remoteNodeId) throws ServiceException {
        SchedNode node = this.phase2Service.findSchedNode(remoteNodeId);
        return this.phase2Service.findChildren(node);
    }

    /**
     * Hands detaching the edge's child from its parent to the store service.
     */
    @Override
    public void removeNodeFromParent(SchedEdge schedEdge) throws ServiceException {
       this.phase2Service.removeFromParent(schedEdge);
    }

    /**
     * Configuration key for the address that run submissions are mailed to.
     */
    public static final class ConfigurationKeys {
        public static final String SUBMIT_TO_ADDRESS = "SUBMIT.TO_ADDRESS";
    }
}
