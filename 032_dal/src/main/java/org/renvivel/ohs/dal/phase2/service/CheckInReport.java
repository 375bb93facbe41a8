/*
 * Collects the outcome of a check-in run. It holds the ids checked in since the last verification,
 * the verification reports, errors keyed by message, warnings, and network and cancel flags.
 * Callers add OB and container ids through the addSucessfull methods. addVerificationReport then
 * moves those pending ids into the successful or failed lists according to that report. successful
 * and hasErrors summarise the state, mergeWith folds another report in, and toString renders
 * everything as text, including the failing verification reports unless a network error was
 * recorded.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**a report object that contains Strings describing various statuses of the check-in process.
 */
public class CheckInReport  implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Longest part of one failing verification report's text that toString prints; longer text is
	 * cut to this length and followed by " ...", so a 12000-character report shows only its first
	 * 10000 characters.
	 */
	private static final int VERIFICATION_REPORT_MAX_CHARS=10000;
	
	private List<AssociationId> assocIds;
	private List<VerificationReport> verificationReports ;
	/**
	 * Keyed by message, so adding the same message twice keeps one entry holding the last
	 * throwable given; a null value means no exception was supplied.
	 */
	private Map<String, Throwable> errors;
	/**
	 * Pending ids: filled by addSucessfullObId and addSucessfullSchedNodeId, and emptied by
	 * addVerificationReport, which decides whether they count as successful or failed.
	 */
	private List<Integer> checkedInObIds=new ArrayList<Integer>();
	private List<Integer> checkedInSchedNodeIds=new ArrayList<Integer>();
	private List<Integer> successfullObIds=new ArrayList<Integer>(); 
	private List<Integer> successfullSchedNodeIds=new ArrayList<Integer>(); 
	private List<Integer> failedObIds=new ArrayList<Integer>(); 
	private List<Integer> failedSchedNodeIds=new ArrayList<Integer>(); 
	private SchedNode rootNode;
	private List<String> warnings; 
	/**
	 * Set by connectionBroken; when true, toString prints a notice that the server state is
	 * unknown instead of the verification reports.
	 */
	private boolean networkError;
	private boolean cancelled;
	
	public CheckInReport(){
		this.assocIds=new ArrayList<AssociationId>();
		this.verificationReports=new ArrayList<VerificationReport>();
		this.errors=new HashMap<String, Throwable>();
		this.warnings=new ArrayList<String>();
	}
	
	/**When a verification report is added, we add checked-in containers and obs. blocks to either successful or failed lists.
	 * The checked in lists are cleared. 
	 * @param report {@link VerificationReport}
	 */
	public void addVerificationReport(VerificationReport report) {
		// Every pending id is judged by this one report: adding OBs 5 and 7 and then a failing
		// report puts both in failedObIds.
		if(report.passedVerification()){
			successfullObIds.addAll(checkedInObIds);
			successfullSchedNodeIds.addAll(checkedInSchedNodeIds);
		}else{
			failedObIds.addAll(checkedInObIds);
			failedSchedNodeIds.addAll(checkedInSchedNodeIds);
		}
		// Clearing here stops the same ids from being counted again by the next report.
		checkedInObIds.clear();
		checkedInSchedNodeIds.clear();
		verificationReports.add(report);
	}
	
	public void addAssocId(AssociationId id){
		this.assocIds.add(id);
	}

	public List<AssociationId> getAssocIds() {
		return assocIds;
	}

	public List<VerificationReport> getVerificationReports() {
		return verificationReports;
	}

	public boolean successful() {
		// An empty list of verification reports counts as passed, so a report with no errors and
		// no reports is successful unless it was cancelled.
		return (errors.isEmpty() && isPassedVerify() && !cancelled)?true:false;
	}
	
	/**
	 * @param nodeId {@link SchedNode} node id to lookup
	 * @return {@link boolean} true if the specified schedNode has been checked in successfully, false otherwise.
	 */
	public boolean isSchedNodeSuccessfull(Integer nodeId){
		return successfullSchedNodeIds.contains(nodeId);
	}

	private boolean isPassedVerify() {
		for(VerificationReport vr:verificationReports){
			if(!vr.passedVerification()){
				return false;
			}
		}
		return true;
	}
	
	public void addWarnings(String warning){
		this.warnings.add(warning);
	}
	
	public void addError(String errorMsg){
		errors.put(errorMsg, null);
	}
	public void addError(String errorMsg, Throwable t){
		errors.put(errorMsg, t);
	}

	
	/**
	 * @param id {@link Integer} Obs block id for a checked in OB.
	 */
	public void addSucessfullObId(Integer id){
		checkedInObIds.add(id);
	}
	
	/**
	 * @param id {@link Integer} SchedNode id being checked-in.
	 */
	public void addSucessfullSchedNodeId(Integer id){
		checkedInSchedNodeIds.add(id);
	}
	

	public SchedNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(SchedNode rootNode) {
		this.rootNode = rootNode;
	}

	@Override
	public String toString() {
		Formatter formatter=new Formatter(new StringBuilder(), Locale.UK);
		// successful already excludes cancellation, so a cancelled run reaches the second branch
		// and any other failure reaches the third.
		if(successful()){
			formatter.format("Check-in successful:%n");
		}else if(cancelled){
			formatter.format("Check-in cancelled:%n");
		}else{
			formatter.format("Check-in unsuccessful:%n");
		}
		
		if(!successfullSchedNodeIds.isEmpty()){
			// The noun is singular or plural by count: 1 gives "1 Container checked in." and 3
			// gives "3 Containers checked in.".
			String type=successfullSchedNodeIds.size()==1?"Container":"Containers";
			formatter.format("%d %s checked in.%n",successfullSchedNodeIds.size(), type);
		}
		if(!successfullObIds.isEmpty()){
			String type=successfullObIds.size()==1?"Obs. Block":"Obs. Blocks";
			formatter.format("%d %s checked in.%n",successfullObIds.size(), type);
		}
		if(!failedSchedNodeIds.isEmpty()){
			String type=failedSchedNodeIds.size()==1?"Container":"Containers";
			formatter.format("%d %s not checked in - verification failed.%n",failedSchedNodeIds.size(), type);
		}
		if(!failedObIds.isEmpty()){
			String type=failedObIds.size()==1?"Obs. Block":"Obs. Blocks";
			formatter.format("%d %s not checked in - verification failed.%n",failedObIds.size(), type);
		}
		if(!errors.isEmpty()){
			String type=errors.size()==1?"Error":"Errors";
			formatter.format("%n%d %s reported.%n", errors.size(), type);
			Set<String> errorsSet = errors.keySet();
			int i=1;
			// Errors are numbered from 1 in HashMap iteration order, which is not the order in
			// which they were added.
			for(String error:errorsSet){
				formatter.format("Error #%d: %s%n", i++, error);
				Throwable t = errors.get(error);
				// The throwable's message gets its own line only when it is non-null and not
				// blank.
				if(t!=null && t.getMessage()!=null && !t.getMessage().trim().isEmpty()){
					formatter.format("%s%n" , t.getMessage());
				}
			}
		}
		
		if(!warnings.isEmpty()){
			String type=warnings.size()==1?"Warning":"Warnings";
			formatter.format("%n%d %s reported.%n", warnings.size(),type);
			int i=1;
			for(int k = 0 ; k < warnings.size() ; k++){
				formatter.format("Warnings #%d: %s%n", i++, warnings.get(k));
			}
		}
		if(!networkError){
			int numErrs=0;
			int numGood=0;
			formatter.format("%nVERIFICATION REPORTS %s(UT)%n",TextUtils.currentISODateTime());
			formatter.format("==================================================%n%n");
			for(VerificationReport verReport:verificationReports){
				// Only failing reports are printed; passing ones are just counted for the two
				// summary lines below.
				if(!verReport.passedVerification()){
					String verReportString = verReport.toString();
					if(verReportString.length()>VERIFICATION_REPORT_MAX_CHARS){
						formatter.format("%s ...%n", verReportString.substring(0, VERIFICATION_REPORT_MAX_CHARS));
					}else{
						formatter.format("%s%n", verReportString);
					}
					formatter.format("==================================================%n%n");
					numErrs++;
				}else{
					numGood++;
				}
			}
			formatter.format("%n%d Object(s) have verification errors.%n", numErrs);
			formatter.format("%d Object(s) verified successfully.", numGood);
		}else{
			formatter.format("The state of the checked-in OBs / containers on the server is unknown. Please try again.");
		}
		return formatter.toString();
	}

	public boolean hasErrors() {
		// Unlike successful, this ignores cancellation and checks the failed id lists rather than
		// the verification reports themselves.
		return (!errors.isEmpty() || !failedSchedNodeIds.isEmpty() || !failedObIds.isEmpty())?true:false;
	}
	
	public void connectionBroken(AssociationId associationId) {
		// With no association id the root node's id is used, so setRootNode must have been called
		// before a null is passed.
		Integer id = associationId==null?rootNode.getNodeId():associationId.getRemoteId();
		errors.put("server didn't reply to the check-in request for node "+id, null);
		// Ids still pending when the connection broke are counted as successful without any
		// verification report.
		successfullObIds.addAll(checkedInObIds);
		successfullSchedNodeIds.addAll(checkedInSchedNodeIds);
		this.networkError=true;
	}

	/**merges one check-in report with another. 
	 * @param other {@link CheckInReport}
	 */
	public void mergeWith(CheckInReport other) {
		// Only the successful and failed lists are merged; the other report's pending ids and root
		// node are not copied.
		assocIds.addAll(other.assocIds);
		verificationReports.addAll(other.verificationReports);
		errors.putAll(other.errors);
		warnings.addAll(other.warnings);
		successfullObIds.addAll(other.successfullObIds);
		successfullSchedNodeIds.addAll(other.successfullSchedNodeIds);
		failedObIds.addAll(other.failedObIds);
		failedSchedNodeIds.addAll(other.failedSchedNodeIds);
	    // A flag set in either report stays set after the merge.
	    networkError= this.networkError | other.networkError;
	    cancelled = this.cancelled |other.cancelled;
		
	}

	public void setCancelled() {
		this.cancelled=true;
		
	}

	/**
	 * @return boolean true if the server didn't reply to a check-in request, false otherwise
	 */
	protected boolean isNetworkError(){
		return this.networkError;
	}


}
