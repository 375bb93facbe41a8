/*
 * Computes execution times (ETCS) for observation blocks and verifies them, either for a single
 * obs block or for a selection of scheduling nodes. A selection can mix loose obs blocks with
 * containers (groups, time links, concatenations and folders). Collection paths split or load the
 * nodes, pre-verify each obs block with the instrument check and the simple verifier, fill in
 * template type and acquisition time from the instrument service, resolve sched reps, and pass
 * maps of obs block to parent container to the injected ObsBlockVerifier. Problems are gathered in
 * the returned report; null or empty node collections throw IllegalArgumentException. The four
 * service setters must be called before any other method.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockVerifier;
import org.renvivel.ohs.dal.phase2.verification.SimpleObVerifier;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * This is the main front end DAL interface that should be used by clients that
 * wish to perform verification operations.
 */
public class VerificationServiceImpl implements VerificationService {

/**
 * Debug entry and exit messages are wrapped in isDebugEnabled, so their strings are built only
 * when debug logging is on.
 */
public static final Logger LOG = Logger.getLogger(VerificationServiceImpl.class);

/**
 * Holds the instrument name and IP version fixed by the loose-obs pass, so the container pass can
 * hold its obs blocks to the same instrument. It is a non-static inner class, so each instance
 * keeps a reference to its enclosing service.
 */
public class InstrumentIpValue {
String instrumentName;
Float ipVersion;

/**
 * The constructor does not set this field; it stays null unless setSchedRep is called.
 */
SchedRep schedRep = null;
 

public SchedRep getSchedRep() {
	return schedRep;
}
public void setSchedRep(SchedRep schedRep) {
	this.schedRep = schedRep;
}
public String getInstrumentName() {
	return instrumentName;
}
public void setInstrumentName(String instrumentName) {
	this.instrumentName = instrumentName;
}
public Float getIpVersion() {
	return ipVersion;
}
public void setIpVersion(Float ipVersion) {
	this.ipVersion = ipVersion;
}
/**
 * Leaves schedRep null; either argument may be null when no obs block fixed the instrument.
 */
public InstrumentIpValue(String instrumentName, Float ipVersion) {
	super();
	this.instrumentName = instrumentName;
	this.ipVersion = ipVersion;
}

}


/**
 * All three services are injected through setters and stay null until set. Most public methods
 * dereference phase2Service or instrumentService without checking for null.
 */
private InstrumentService instrumentService;
private Phase2Service phase2Service;
private ObservingRunService observingRunService;

/**
 * Performs the actual ETCS calculation and verification. It must be injected through setEvmImpl
 * before any calculate or verify call.
 */
private ObsBlockVerifier evmImpl = null;

/**
 * A batch is flushed once it holds more than MAX_OBS ids, so a full batch holds 31. For example,
 * 70 loose nodes are fetched in batches of 31, 31 and 8.
 */
private static final int MAX_OBS = 30;
 
// simple verifier
private SimpleObVerifier simpleObVerifier = new SimpleObVerifier();

/**
 * Template enrichment and the sched rep lookup come before the calculation, which writes into a
 * fresh report. A ServiceException from any of these steps becomes an "exception: " message and is
 * not thrown. updateTime is unboxed, so it must not be null.
 */
public ExecutionTimeReport calculateETCS(ObsBlock obsBlock, Boolean updateTime) {
    if (LOG.isDebugEnabled()) {
	LOG.debug("-> calculateETCS");
    }

    if (obsBlock == null) {
	throw new IllegalArgumentException("obs block must not be null");
    }

    ExecutionTimeReport report = new ExecutionTimeReport();
    try {
	// This must run before evmImpl.calculateETCS, because it sets each template's type and
	// acquisition time.
	this.addAditionalTemplateInformation(obsBlock);
	SchedRep schedRep = this.getSchedRepForObsBlock(obsBlock);
	this.evmImpl.calculateETCS(obsBlock, report, schedRep);
	// The if/else that follows, without braces, is the whole body of this if. An obs block with no
	// status is saved with updateWithoutState, and any other with updateObLight.
	if (updateTime)
	if (obsBlock.getStatus()==null)
		phase2Service.updateWithoutState(obsBlock);
	else
		phase2Service.updateObLight(obsBlock);
    } catch (ServiceException e) {
	LOG.error(e, e);
	report.addErrorMessage("exception: " + e.getMessage());
    }

    if (LOG.isDebugEnabled()) {
	LOG.debug("<- calculateETCS");
    }

    return report;
}

/**
 * Loads and pre-verifies every obs block and container in one go, then calculates all of them in a
 * single evmImpl call. Obs blocks are saved only when pre-verification left no errors and
 * updateTime is true. A ServiceException adds its bare message to the report.
 */
public ExecutionTimeReport calculateETCS(Collection<SchedNode> schedNodes,Boolean updateTime) {
	if (LOG.isDebugEnabled()) {
		LOG.debug("-> calculateETCS");
	}

	if ((schedNodes == null) || schedNodes.isEmpty()) {
		throw new IllegalArgumentException("no sched nodes were supplied");
	}

	ExecutionTimeReport report = new ExecutionTimeReport();
	try {
		// Passing an ExecutionTimeReport where a VerificationReport is expected means pre-verify
		// and template errors land in the same report that is returned.
		ObsBlockContainerFactory preparer = this.prepareObsBlocksAndContainers(
				schedNodes, report);
	
		// Any pre-verification or template error skips both the calculation and the saving of obs
		// blocks.
		if (report.getErrorMessages().length()==0)
		{
			Map<ObsBlock, ObsBlockContainer> obsBlocksAndParents = preparer
					.getObsBlocksAndParents();
			evmImpl.calculateETCS(obsBlocksAndParents, preparer
					.getContainers(), preparer.getSchedReps(), report);
			if (updateTime){
			// update the obs block times
			for (ObsBlock obsBlock : obsBlocksAndParents.keySet()) {
				// The logged times are the values evmImpl.calculateETCS just set on the obs block,
				// which updateObLight then saves.
				LOG.info("ETCS updated to value:"+obsBlock.getExecutionTime()+" and "+obsBlock.getExposureTime()+ " OB id:"+obsBlock.getObId());
				phase2Service.updateObLight(obsBlock);
			}
			}
			else
			{
				LOG.info("ETCS NOT updated.");
			}
		}
		else{
			LOG.info("ETCS NOT updated.");			
		}
	} catch (ServiceException e) {
		report.addErrorMessage( e.getMessage());
	}
	
	if (LOG.isDebugEnabled()) {
		LOG.debug("<- calculateETCS");
	}
	
	return report;	
}


/**
 * Nothing is calculated or verified here; the report only collects the execution and exposure
 * times already stored. Loose obs blocks are read first, then containers, with both sharing one
 * progress monitor. Cancelling stops early and returns whatever was appended so far.
 */
public ExecutionTimeReport calculateOT_ETCS(Collection<SchedNode> schedNodes,ProgressMon progressMon){
	if (LOG.isDebugEnabled()) {
		LOG.debug("Start calculateETCS:"+Calendar.getInstance().getTime());
	}
	
	ExecutionTimeReport totalreport = new ExecutionTimeReport();
	if (null == schedNodes || schedNodes.isEmpty()) {
		throw new IllegalArgumentException("no sched nodes were supplied");
	}
	
	// Any node that is not an ObsBlockNode is handled as a container.
	List<ObsBlockNode> obSchedNodes = new ArrayList<ObsBlockNode>();
	List<SchedNode> containerSchedNodes = new ArrayList<SchedNode>();
	for (SchedNode schedNode : schedNodes) {
		if (schedNode instanceof ObsBlockNode) {
			obSchedNodes.add((ObsBlockNode) schedNode);			
		} else {
				containerSchedNodes.add(schedNode);			
		}
	}

	try {
		buildReportTimeForLooseObs(totalreport,
				obSchedNodes, false, progressMon);
		buildReportTimeForContainerObs(totalreport,
				containerSchedNodes, false, progressMon);
	} catch (ServiceException e) {
		totalreport.addErrorMessage( e.getMessage());
	}

	if (LOG.isDebugEnabled()) {
		LOG.debug("End calculateETCS:"+Calendar.getInstance().getTime());
	}
	return totalreport;
}

	
	/**
	 * Handles each container in turn. It builds the container with full obs blocks, attaches the
	 * sched rep of its first child, pre-verifies the children and checks their instrument, fills
	 * in template data, then calculates and optionally verifies into a report for that container
	 * alone. Each container's report is appended to totalreport. A mismatched instrument throws,
	 * which ends the loop, but reports already appended stay in totalreport.
	 */
	private void buildReportForContainerObs(ExecutionTimeReport totalreport,
			List<SchedNode> containerSchedNodes, InstrumentIpValue instrIpVersion, boolean shouldVerify
			,ProgressMon progressMon) throws ServiceException {
		 // loop through each container checking and adding edges
		   Map<Integer, SchedRep> schedRepMap = new HashMap<Integer, SchedRep>();
			List<Integer> tempObList = new ArrayList<Integer>();
			String instrumentName = null;
			Float ipVersion = null;
			// instrIpVersion is null when the loose-obs pass was cancelled. Its name is null when
			// there were no loose obs blocks; the first error-free child then fixes the
			// instrument.
			if (instrIpVersion !=null)  {
				instrumentName= instrIpVersion.getInstrumentName();
				ipVersion= instrIpVersion.getIpVersion();
			}						
			for (SchedNode containerNode : containerSchedNodes) {
				// Cancellation is checked before each container, so the container in progress is
				// never half-appended. Progress advances by 1 for each container.
				if (progressMon!=null) {
				   if (progressMon.isOperationCancelled()) {
					   return;
				   }
				   progressMon.notchUpProgress(1.0);
				}
				ExecutionTimeReport report = new ExecutionTimeReport();
				ObsBlockContainer obContainer = buildContainer(containerNode);
				// The sched rep is taken from the first child only and applied to the whole
				// container; an empty container gets none. Reps are cached by id across
				// containers, so three containers whose first children share rep 12 cause one
				// fetch.
				if (obContainer.getChildObsBlocks().size()>0){
					Integer schedRepId = obContainer.getChild(0).getSchedRepId();
					SchedRep schedRep = schedRepMap.get(schedRepId);
					if (null == schedRep) {
						schedRep = phase2Service
								.getSchedRepWithPhaseOneTargets(schedRepId);
						schedRepMap.put(schedRepId, schedRep);
					}								
					obContainer.setSchedRep(schedRep);	
				}
				
				for (ObsBlock obsBlock : obContainer.getChildObsBlocks()){
					preVerify(obsBlock,report);
					// The report collects errors for the whole container, so once one child fails
					// pre-verification, the later children are still pre-verified but skip the
					// instrument check and template enrichment.
					if (report.getErrorMessages().length()==0) {
						// init vars
						if (instrumentName == null) {
							instrumentName = obsBlock.getObsDescription()
									.getInstrument();
							ipVersion = obsBlock.getObsDescription().getIpversion();
						}
						// here we throw an exception
						String insName = obsBlock.getObsDescription().getInstrument();
						Float ipv = obsBlock.getObsDescription().getIpversion();
						// A mismatch throws rather than adding a report message, so the caller's
						// catch ends the whole run.
						if (!insName.equals(instrumentName)
									|| !ipv.equals(ipVersion)) {
							throw new ServiceException(
									"can't call evmVerify() on a collection of obs blocks for different instruments: "
										+ instrumentName + " " + ipVersion+" and "+insName+" "+ipv);
						}
						addAditionalTemplateInformation(obsBlock);
					}
				}
				// For a container, pre-verification only records the container id in the report.
				preVerify(obContainer,report);
			if (LOG.isDebugEnabled()) {
			LOG.debug(report.toString());
			}
			
			// A container with any error is not calculated, but its report is still appended below
			// so its errors reach the caller.
			if(report.getErrorMessages().length()==0){
			
			// Each child maps to this one container. schedRepMap holds every rep fetched so far,
			// including those of earlier containers.
			Map<ObsBlock, ObsBlockContainer> obsBlocksAndParents = new HashMap<ObsBlock, ObsBlockContainer>();
			for (ObsBlock ob : obContainer.getChildObsBlocks()){
				obsBlocksAndParents.put(ob, obContainer);
			}
			Collection<ObsBlockContainer> containers = new ArrayList<ObsBlockContainer>();
			containers.add(obContainer);		
			evmImpl.calculateETCS(obsBlocksAndParents, 
					containers, schedRepMap, report);
			
			// Verification runs only if the calculation passed; otherwise the calculation errors
			// are added again with an explanatory prefix.
			if (shouldVerify) {
				if (report.passedVerification()) {
					evmImpl.verify(obsBlocksAndParents	,
							containers, schedRepMap, report);
				} else {
					report
							.addErrorMessage("Failed to calculate the execution time: "
									+ report.getErrorMessages());
				}
			}
			}
			totalreport.appendReport(report);
			tempObList.clear();
			}
	}

/**
 * Uses light obs blocks and their stored times; nothing is recalculated. Each child's execution
 * and exposure times are recorded, and the container gets their sums. For example, children with
 * execution times 600, null and 1200 give the container 1800.
 */
private void buildReportTimeForContainerObs(ExecutionTimeReport totalreport,
		List<SchedNode> containerSchedNodes, boolean shouldVerify ,ProgressMon progressMon) throws ServiceException {
		// loop through each container and collect the stored times
   Map<Integer, SchedRep> schedRepMap = new HashMap<Integer, SchedRep>();
	List<Integer> tempObList = new ArrayList<Integer>();
	for (SchedNode containerNode : containerSchedNodes) {
		if (progressMon!=null) {
		   if (progressMon.isOperationCancelled()) {
			   return;
		   }
		   progressMon.notchUpProgress(1.0);
		}
		ExecutionTimeReport report = new ExecutionTimeReport();
		ObsBlockContainer obContainer = buildLightContainer(containerNode);
		// As in the full container pass, the sched rep comes from the first child and is cached by
		// id. Here it is found with findSchedRep instead of the variant that loads phase one
		// targets.
		if (obContainer.getChildObsBlocks().size()>0){
			Integer schedRepId = obContainer.getChild(0).getSchedRepId();
			SchedRep schedRep = schedRepMap.get(schedRepId);
			if (null == schedRep) {
				schedRep = phase2Service
						.findSchedRep(schedRepId);
				schedRepMap.put(schedRepId, schedRep);
			}								
			obContainer.setSchedRep(schedRep);						
		}
	
			Map<ObsBlock, ObsBlockContainer> obsBlocksAndParents = new HashMap<ObsBlock, ObsBlockContainer>();
			// Both sums start at 0, so a container without children reports 0 for both times.
			Integer exposureTimeContainer=0; Integer executionTimeContainer=0;
			for (ObsBlock ob : obContainer.getChildObsBlocks()){
				obsBlocksAndParents.put(ob, obContainer);
				// The child's stored values are recorded as they are, including null.
				report.setExecutionExposureTime(ob,ob.getExecutionTime(),ob.getExposureTime());
				
				// A child with no stored execution or exposure time adds nothing to the sums.
				if (ob.getExecutionTime() != null)
					executionTimeContainer += ob.getExecutionTime();
				if (ob.getExposureTime() != null)
					exposureTimeContainer += ob.getExposureTime();
			}
			report.setExecutionTime(obContainer, executionTimeContainer);
			report.setExposureTime(obContainer, exposureTimeContainer);
			Collection<ObsBlockContainer> containers = new ArrayList<ObsBlockContainer>();
			containers.add(obContainer);		

			totalreport.appendReport(report);
			tempObList.clear();
	}
}

	
	/**
	 * Fetches the loose obs blocks in batches. For each batch it pre-verifies every obs block,
	 * then checks they share one instrument and fills in template data, then calculates with no
	 * parent container and optionally verifies. Sched reps are cached by id across batches. It
	 * returns the instrument and version fixed by the first batch, or null if cancelled; with no
	 * nodes, both values in the result are null.
	 */
	private InstrumentIpValue buildReportForLooseObs(ExecutionTimeReport totalreport,
			List<ObsBlockNode> obSchedNodes, boolean shouldVerify, ProgressMon progressMon ) throws ServiceException  {
		List<ObsBlock> obsBlockList;
		 // loop through each loose ob, in batches of at most MAX_OBS + 1
	   Map<Integer, SchedRep> schedRepMap = new HashMap<Integer, SchedRep>();
		List<Integer> tempObList = new ArrayList<Integer>();
		String instrumentName = null;
		Float ipVersion = null;
		
		for (int i=0; i< obSchedNodes.size(); i++){
			ObsBlockNode obNode = obSchedNodes.get(i);
			if (progressMon!=null) {
			   if (progressMon.isOperationCancelled()) {
				   return null;
			   }
			   progressMon.notchUpProgress(1.0);
			}
		
			// build a set of obs blocks for verifying
			tempObList.add(obNode.getObId());
			
			// Flushes when the batch exceeds MAX_OBS or when the last node has been added. This
			// makes sure the final partial batch is processed too.
			if(tempObList.size()>MAX_OBS || i==obSchedNodes.size()-1){
				ExecutionTimeReport report = new ExecutionTimeReport();
				Integer[] tempObArray = tempObList.toArray(new Integer[tempObList.size()]);
				obsBlockList = phase2Service.findObsBlocks(tempObArray);
	
				// The instrument is fixed once, from the first obs block of the first batch,
				// whether or not that obs block passes pre-verification.
				if ( instrumentName == null) {
					instrumentName = obsBlockList.get(0).getObsDescription()
							.getInstrument();
					ipVersion = obsBlockList.get(0).getObsDescription().getIpversion();
				}				

				// Every obs block in the batch is pre-verified before any enrichment, so one error
				// keeps the whole batch from being enriched or calculated.
				for (ObsBlock nextOb : obsBlockList) {
					this.preVerify(nextOb,report);
				}

				if ((report.getErrorMessages().length()==0)){
					for (ObsBlock obsBlock : obsBlockList) {
							// here we throw an exception
							String insName = obsBlock.getObsDescription().getInstrument();
							Float ipv = obsBlock.getObsDescription().getIpversion();
							// instrumentName persists across batches, so obs blocks in later
							// batches are also checked against the first batch.
							if (!insName.equals(instrumentName)
										|| !ipv.equals(ipVersion)) {
								throw new ServiceException(
										"can't call report of obs blocks for different instruments: "
											+ instrumentName + " " + ipVersion+" and "+insName+" "+ipv);
							}
							addAditionalTemplateInformation(obsBlock);
						} 
				}

				// do the evm
				if (report.getErrorMessages().length()==0) {
					// Loose obs blocks map to a null parent, and the containers collection passed
					// on stays empty.
					Map<ObsBlock, ObsBlockContainer> obsBlocksAndParents = new HashMap<ObsBlock, ObsBlockContainer>();
					Collection<ObsBlockContainer> containers = new ArrayList<ObsBlockContainer>();
					for (ObsBlock obsBlock : obsBlockList) {
						Integer schedRepId = obsBlock.getSchedRepId();
						SchedRep schedRep = schedRepMap.get(schedRepId);
						if (null == schedRep) {
							schedRep = phase2Service
									.getSchedRepWithPhaseOneTargets(schedRepId);
							schedRepMap.put(schedRepId, schedRep);
						}							
						obsBlocksAndParents.put(obsBlock, null);
					}
						
					evmImpl.calculateETCS(obsBlocksAndParents, containers,
							schedRepMap, report);
					
					if (shouldVerify) {
						if (report.passedVerification()) {
							evmImpl.verify(obsBlocksAndParents, containers,
									schedRepMap, report);
						} else {
							report.addErrorMessage("Failed to calculate the execution time: "
											+ report.getErrorMessages());
						}
					}
				}
				// The batch report is appended even when it holds errors. Clearing the id list
				// starts the next batch.
				totalreport.appendReport(report);					
				tempObList.clear();			
			}
		}
		// returning the instrument values because it is called from a differnt place
		return new InstrumentIpValue(instrumentName,ipVersion);
	}

	/**
	 * Uses the same batching as the full pass but fetches light obs blocks and only records their
	 * stored execution and exposure times. It returns null in every case, so no instrument is
	 * fixed for the container pass.
	 */
	private InstrumentIpValue buildReportTimeForLooseObs(
			ExecutionTimeReport totalreport, List<ObsBlockNode> obSchedNodes,
			boolean shouldVerify, ProgressMon progressMon) throws ServiceException {
		List<ObsBlock> obsBlockList;
		// loop through each loose ob, in batches of at most MAX_OBS + 1
		List<Integer> tempObList = new ArrayList<Integer>();
		
		for (int i = 0; i < obSchedNodes.size(); i++) {
			ObsBlockNode obNode = obSchedNodes.get(i);
			if (progressMon != null) {
				if (progressMon.isOperationCancelled()) {
					return null;
				}
				progressMon.notchUpProgress(1.0);
			}

			// build a set of obs blocks for verifying
			tempObList.add(obNode.getObId());

			if (tempObList.size() > MAX_OBS || i == obSchedNodes.size() - 1) {
				ExecutionTimeReport report = new ExecutionTimeReport();
				Integer[] tempObArray = tempObList.toArray(new Integer[tempObList
						.size()]);
				obsBlockList = phase2Service.findObsBlockLights(tempObArray);
				for (ObsBlock obsBlock : obsBlockList) {
					report.setExecutionExposureTime(obsBlock, obsBlock.getExecutionTime(), obsBlock.getExposureTime());
				}

				totalreport.appendReport(report);
				tempObList.clear();
			}
		}
		return null;
	}

	/**
	 * The container type comes from the node's subclass. Only folders are built without a user
	 * priority. For an unknown subclass, the error is logged and container stays null.
	 */
	private ObsBlockContainer buildContainer (SchedNode schedNode) throws ServiceException{
		ObsBlockContainer container =null;
		if (schedNode instanceof Group) {
			Group groupNode = (Group) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.GROUP,groupNode.getNodeId(),groupNode.getName()
					,groupNode.getUserPriority());
		} else if (schedNode instanceof TimeLink) {
			TimeLink timeLinkNode = (TimeLink) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.TIME_LINK,timeLinkNode.getNodeId(),timeLinkNode.getName(),
					timeLinkNode.getUserPriority());
		} else if (schedNode instanceof Concatenation) {
			Concatenation concatenationNode = (Concatenation) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.CONCATENATION,concatenationNode.getNodeId(),concatenationNode.getName(),
					concatenationNode.getUserPriority());
		} else if (schedNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.FOLDER,folderNode.getNodeId(),folderNode.getName());
		} else {
			LOG.error("can't handle unknown SchedNode type: "
					+ schedNode.getClass().getName());
		}
	
		// now get its children. Note that they could be from different obsdesc etc
		List<Integer> tempObList = new ArrayList<Integer>();			
		List<SchedEdge> edges = phase2Service.findChildren(schedNode);
		Map<Integer,SchedEdge> edgesMap = new HashMap<Integer,SchedEdge>();
		for (SchedEdge nextEdge : edges) {
			// The cast requires every child edge to point at an ObsBlockNode. Edges are keyed by
			// obs block id, so each fetched obs block is paired with its own edge; a repeated id
			// keeps the last edge.
			ObsBlockNode childNode = (ObsBlockNode) nextEdge.getSchedNode();
			tempObList.add(childNode.getObId());
			edgesMap.put(childNode.getObId(), nextEdge);
		}				
		Integer[] tempObArray = tempObList.toArray(new Integer[tempObList.size()]);
		// Children are added in the order findObsBlocks returns them, not the edge order.
		List<ObsBlock> obsBlockList = phase2Service.findObsBlocks(tempObArray);
		for (ObsBlock obsBlock : obsBlockList) {
			container.addChild(obsBlock,edgesMap.get(obsBlock.getObId()));
		}		
		
		return container;
	}
	
	/**
	 * Builds the container exactly as buildContainer does, except that the children are loaded
	 * with findObsBlockLights.
	 */
	private ObsBlockContainer buildLightContainer (SchedNode schedNode) throws ServiceException{
		ObsBlockContainer container =null;
		if (schedNode instanceof Group) {
			Group groupNode = (Group) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.GROUP,groupNode.getNodeId(),groupNode.getName()
					,groupNode.getUserPriority());
		} else if (schedNode instanceof TimeLink) {
			TimeLink timeLinkNode = (TimeLink) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.TIME_LINK,timeLinkNode.getNodeId(),timeLinkNode.getName(),
					timeLinkNode.getUserPriority());
		} else if (schedNode instanceof Concatenation) {
			Concatenation concatenationNode = (Concatenation) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.CONCATENATION,concatenationNode.getNodeId(),concatenationNode.getName(),
					concatenationNode.getUserPriority());
		} else if (schedNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) schedNode;
			container = new ObsBlockContainer(SchedEdge.ContainerType.FOLDER,folderNode.getNodeId(),folderNode.getName());
		} else {
			LOG.error("can't handle unknown SchedNode type: "
					+ schedNode.getClass().getName());
		}
	
		// now get its children. Note that they could be from different obsdesc etc
		List<Integer> tempObList = new ArrayList<Integer>();			
		List<SchedEdge> edges = phase2Service.findChildren(schedNode);
		Map<Integer,SchedEdge> edgesMap = new HashMap<Integer,SchedEdge>();
		for (SchedEdge nextEdge : edges) {
			ObsBlockNode childNode = (ObsBlockNode) nextEdge.getSchedNode();
			tempObList.add(childNode.getObId());
			edgesMap.put(childNode.getObId(), nextEdge);
		}				
		Integer[] tempObArray = tempObList.toArray(new Integer[tempObList.size()]);
		List<ObsBlock> obsBlockList = phase2Service.findObsBlockLights(tempObArray);
		for (ObsBlock obsBlock : obsBlockList) {
			container.addChild(obsBlock,edgesMap.get(obsBlock.getObId()));
		}		
		
		return container;
	}
	
	/**
	 * Looks up the instrument by name and IP version, and throws if it is unknown. It then updates
	 * each template in place: the type is converted from the signature's template type string, and
	 * the acquisition time comes from the signature.
	 */
	private void addAditionalTemplateInformation(ObsBlock obsBlock)
			throws ServiceException {
		ObsDescription obsBlockDescription = obsBlock.getObsDescription();
		String instrumentName = obsBlockDescription.getInstrument();
		Float instrumentVersion = obsBlockDescription.getIpversion();

		Instrument instrument = this.instrumentService.getInstrument(
				instrumentName, instrumentVersion);
		if (null == instrument) {
			throw new ServiceException("Instrument details for "
					+ instrumentName + ", " + instrumentVersion
					+ " not available");
		}

		Collection<Template> templates = obsBlockDescription
				.getTemplateSignatures();
		for (Template nextTemplate : templates) {
			String templateName = nextTemplate.getItemName();
			TemplateSignature signature = this.instrumentService
					.getTemplateSignature(templateName, instrument);
			String templateType = signature.getTemplateType();
			int acquisitionTime = signature.getAcquisitionTime();

			nextTemplate.setType(Template.convertTemplateType(templateType));
			nextTemplate.setAcquisitionTime(acquisitionTime);

		}

	}
	
	/**
	 * First checks that all loose and container obs blocks share one instrument and version, then
	 * enriches each of them. A ServiceException stops the remaining enrichment and is recorded as
	 * an "exception: " message. The same report object is returned either way.
	 */
	private VerificationReport addAdditionalTemplateInformation(Set<ObsBlock> looseObs,
			LinkedHashSet<ObsBlockContainer> containers, VerificationReport report) {
		try {
			verifyInstrumentAndVersions(looseObs, containers);
			for (ObsBlock obsBlock : looseObs) {
				addAditionalTemplateInformation(obsBlock);
			}
			for (ObsBlockContainer obsBlockContainer : containers) {
				for (ObsBlock obsBlock : obsBlockContainer
						.getChildObsBlocks()) {
					addAditionalTemplateInformation(obsBlock);
				}
			}	
			return report;
		} catch (ServiceException e) {
			report
					.addErrorMessage("exception: " + e.getMessage());
		}
		return report;
	}
	
	/**
	 * Flattens loose obs blocks and container children into one list and compares each against the
	 * first. An empty list passes without a check.
	 */
	private void verifyInstrumentAndVersions(Collection<ObsBlock> looseObs,
			Collection<ObsBlockContainer> containers) throws ServiceException {
		List<ObsBlock> obList = new ArrayList<ObsBlock>();
		obList.addAll(looseObs);
		for (ObsBlockContainer nextContainer : containers) {
			obList.addAll(nextContainer.getChildObsBlocks());
		}

		if (obList.size() > 0) {
			String instrumentName = obList.get(0).getObsDescription()
					.getInstrument();
			Float ipVersion = obList.get(0).getObsDescription().getIpversion();

			for (ObsBlock obsBlock : obList) {
				String insName = obsBlock.getObsDescription().getInstrument();
				Float ipv = obsBlock.getObsDescription().getIpversion();
				if (!insName.equals(instrumentName)
						|| !ipv.equals(ipVersion)) {
					throw new ServiceException(
							"can't call evmVerify() on a collection of obs blocks for different instruments: "
								+ instrumentName + " " + ipVersion+" and "+insName+" "+ipv);
				}
			}
			return;
		}		
	}	

	public void setEvmImpl(ObsBlockVerifier evmImpl) {
		this.evmImpl = evmImpl;
	}

	/**
	 * Also hands the instrument service to the simple verifier, so simpleVerify and preVerify see
	 * the same instrument data.
	 */
	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
		this.simpleObVerifier.setInstrumentService(instrumentService);
	}

	/**
	 * Returns the simple verifier's message for the obs block; preVerify treats any non-empty
	 * result as an error.
	 */
	public String simpleVerify(ObsBlock ob) {
		return simpleObVerifier.verifyObsBlock(ob);
	}

	/**
	 * Enriches the templates and resolves the sched rep, then calculates into a separate
	 * ExecutionTimeReport. When shouldUpdateTime is true, the obs block is saved before the
	 * calculation result is checked. The full verification runs only if the calculation passed.
	 */
	public VerificationReport verify(ObsBlock ob, boolean shouldUpdateTime) {
		VerificationReport report = new VerificationReport();
		try {
			if (report.getErrorMessages().length() == 0) {
				this.addAditionalTemplateInformation(ob);
				SchedRep schedRep = this.getSchedRepForObsBlock(ob);
				ExecutionTimeReport executionTimeReport = new ExecutionTimeReport();
				evmImpl.calculateETCS(ob, executionTimeReport, schedRep);

				if (shouldUpdateTime) {
					// update the obs block with this new time
					phase2Service.updateObLight(ob);
				} else {
					LOG.info("exec time not updated");
				}

				if (executionTimeReport.passedVerification()) {
					evmImpl.verify(ob, report, schedRep);
				} else {
					report
							.addErrorMessage("Failed to calculate the execution time: "
									+ executionTimeReport.getErrorMessages());
				}
			}
		} catch (ServiceException e) {
			report
					.addErrorMessage( e.getMessage());
		}

		return report;
	}

	// find the schedrep linked to this ob, throw exception if not found
	private SchedRep getSchedRepForObsBlock(ObsBlock ob)
			throws ServiceException {
		// The single-obs-block paths resolve the sched rep through observingRunService, while the
		// batched paths use phase2Service.
		SchedRep schedRep = observingRunService.findSchedRepById(ob
				.getSchedRepId());
		if (null == schedRep) {
			throw new ServiceException("No SchedRep found for " + ob);
		}
		return schedRep;
	}

	/**
	 * Throws instead of recording an obs block error. Because preVerify calls it, an unknown
	 * instrument package aborts the whole operation.
	 */
	private void checkIP(ObsBlock ob) throws ServiceException {
		String instrumentName = ob.getObsDescription().getInstrument();
		Float ipVersion = ob.getObsDescription().getIpversion();

		Instrument instrument = instrumentService.getInstrument(
				instrumentName, ipVersion);
		if (null == instrument) {
			throw new ServiceException(
					"Instrument package not found: " + instrumentName
							+ " version:" + ipVersion);
		}

	}

	
/**
 * The batched verification path: loose obs blocks first, then containers held to the instrument
 * the loose obs blocks fixed. Both calculation and verification results go into one
 * ExecutionTimeReport, which is returned as a VerificationReport. No obs block times are saved
 * here.
 */
public VerificationReport verifyOt(Collection<SchedNode> schedNodes,ProgressMon progressMon) {
	if (LOG.isDebugEnabled()) {
		LOG.debug("-> verify");
	}
	if ((null == schedNodes) || schedNodes.isEmpty()) {
		throw new IllegalArgumentException("no sched nodes were supplied");
	}

	List<ObsBlockNode> obSchedNodes = new ArrayList<ObsBlockNode>();
	List<SchedNode> containerSchedNodes = new ArrayList<SchedNode>();
	for (SchedNode schedNode : schedNodes) {
		if (schedNode instanceof ObsBlockNode) {
			obSchedNodes.add((ObsBlockNode) schedNode);
		} else {
			containerSchedNodes.add(schedNode);
		}
	}

	ExecutionTimeReport executionTimeReport = new ExecutionTimeReport();
	
	try {
		// Passing the loose-obs instrument on makes the whole selection share one instrument and
		// version, unless the loose pass found no obs blocks.
		InstrumentIpValue instrIpVersion = buildReportForLooseObs(
				executionTimeReport, obSchedNodes, true, progressMon);
		buildReportForContainerObs(executionTimeReport,
				containerSchedNodes, instrIpVersion, true, progressMon);
	} catch (ServiceException e) {
		LOG.error(e, e);
		executionTimeReport.addErrorMessage(e.getMessage());
	}

	if (LOG.isDebugEnabled()) {
		LOG.debug("<- verify");
	}
	return executionTimeReport;
}
	
	/**
	 * Loads everything with the container factory and calculates into a separate report, then
	 * verifies into the returned report. Obs block times are saved only when the calculation
	 * passed and shouldUpdateTime is true. Unlike calculateETCS, calculation errors here come back
	 * with a "Failed to calculate" prefix.
	 */
	public VerificationReport verify(Collection<SchedNode> schedNodes, boolean shouldUpdateTime) {
	    if (LOG.isDebugEnabled()) {
		LOG.debug("-> verify");
	    }

	    if ((null == schedNodes) || schedNodes.isEmpty()) {
		throw new IllegalArgumentException("no sched nodes were supplied");
	    }

	    VerificationReport report = new VerificationReport();
	    try {
		ObsBlockContainerFactory preparer = this.prepareObsBlocksAndContainers(schedNodes, report);

		// Pre-verification or template errors stop here; they are logged and left in the report.
		if (report.getErrorMessages().isEmpty()) {
		    ExecutionTimeReport executionTimeReport = new ExecutionTimeReport();

		    Map<ObsBlock, ObsBlockContainer> obsBlocksAndParents = preparer.getObsBlocksAndParents();

		    evmImpl.calculateETCS(obsBlocksAndParents, preparer.getContainers(), preparer.getSchedReps(),
		  		executionTimeReport);

		    if (executionTimeReport.passedVerification()) {
			evmImpl.verify(obsBlocksAndParents, preparer.getContainers(), preparer.getSchedReps(), report);

			if (shouldUpdateTime) {
			    // update the obs block times
			    for (ObsBlock obsBlock : obsBlocksAndParents.keySet()) {
				phase2Service.updateObLight(obsBlock);
			    }
			} else {
			    LOG.info("exec time not updated");
			}
		    } else {
			report.addErrorMessage("Failed to calculate the execution time: "
				+ executionTimeReport.getErrorMessages());
		    }
		} else {
		    LOG.error("stopping verification: " + report.getErrorMessages());
		}
	    } catch (ServiceException e) {
		LOG.error(e, e);
		report.addErrorMessage(e.getMessage());
	    }

	    if (LOG.isDebugEnabled()) {
		LOG.debug("<- verify");
	    }
	    return report;
	}

	/*
	 * load up the obs blocks and containers. Perform some simple
	 * analysis/verifiation of the sched nodes
	 */
	private ObsBlockContainerFactory prepareObsBlocksAndContainers(Collection<SchedNode> schedNodes,
						VerificationReport report)
			throws ServiceException {

		// The factory loads the obs blocks, their parent containers and sched reps for the given
		// nodes; this must happen before its getters are read.
		ObsBlockContainerFactory preparer = new ObsBlockContainerFactory(phase2Service, observingRunService);
		preparer.prepareForVerification(schedNodes);
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("performing simple verify on selected nodes");
		}

		// Every obs block and container is pre-verified before templates are enriched. Enrichment
		// is attempted only if no errors were recorded, and its own errors go into the same
		// report.
		for (ObsBlock nextOb : preparer.getObsBlocksAndParents().keySet()) {
			this.preVerify(nextOb, report);
		}

		for (ObsBlockContainer nextContainer : preparer.getContainers()) {
			this.preVerify(nextContainer, report);
		}

		if(LOG.isDebugEnabled()){
			LOG.debug(report.toString());
		}
		
		if (report.getErrorMessages().length()==0) {
			this.addAdditionalTemplateInformation(preparer.getObsBlocksAndParents().keySet(), preparer.getContainers(), report);
		}

		return preparer;
	}

    /**
     * Marks the obs block as being verified, runs the instrument check, which can throw, and then
     * the simple verifier. A non-empty message is recorded as an error for that obs block id.
     */
    private void preVerify(ObsBlock obsBlock, VerificationReport report) throws ServiceException {
		report.verifyingOb(obsBlock.getObId().toString());
		this.checkIP(obsBlock);
		String simpleReport = simpleObVerifier.verifyObsBlock(obsBlock);

		if (!simpleReport.isEmpty()) {
			report.addObError(obsBlock.getObId(), simpleReport);
		}
	}

		/**
		 * Only records the container id; no container rules are checked here.
		 */
		private void preVerify(ObsBlockContainer container, VerificationReport report)
			throws ServiceException {
		report.verifyingContainer(container.getId());
	}


	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	public void setObservingRunService(ObservingRunService observingRunService) {
		this.observingRunService = observingRunService;
	}

	/**
	 * Delegates directly to phase2Service, which must have been set.
	 */
	public boolean isVimosMosOb(ObsBlock obsBlock) throws ServiceException {
		return phase2Service.isVimosMosOb(obsBlock);
	}
	
	
}
