/*
 * Accumulates the results of a check-out: errors keyed by message, warnings, ids of successfully
 * checked-out obs blocks and containers, the root node and a cancel flag. toString renders these
 * as text for the user. successful needs no errors and no cancellation; warnings never count
 * against it.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * CheckOutReport object contains Strings describing various statuses of the check-out process.
 */
public class CheckOutReport{
	private Map<String, Throwable> errors;
	private List<String> warnings;
	/**
	 * TreeSets, so an id added twice counts once and the ids stay sorted.
	 */
	private Set<Integer> successfullObIds; 
	private Set<Integer> successfullSchedNodeIds; 
	private SchedNode rootNode;
	private boolean cancelled;
	public CheckOutReport(){
		this.errors=new HashMap<String, Throwable>();
		this.warnings=new ArrayList<String>();
		this.successfullObIds=new TreeSet<Integer>(); 
		this.successfullSchedNodeIds=new TreeSet<Integer>(); 
	}
	
	public boolean successful() {
		return (errors.isEmpty() && !cancelled)?true:false;
	}
	
	/**
	 * @param nodeId {@link SchedNode} node id to lookup
	 * @return {@link boolean} true if the specified schedNode has been checked out successfully, false otherwise.
	 */
	public boolean isSchedNodeSuccessfull(Integer nodeId){
		return successfullSchedNodeIds.contains(nodeId);
	}

	public void addError(String errorMsg){
		errors.put(errorMsg, null);
	}
	public void addError(String errorMsg, Throwable t){
		errors.put(errorMsg, t);
	}

	
	/**
	 * @param id {@link Integer} Obs block id for a successfully checked out OB.
	 */
	public void addSucessfullObId(Integer id){
		successfullObIds.add(id);
	}
	
	/**
	 * @param id {@link Integer} SchedNode id being checked-out.
	 */
	public void addSucessfullSchedNodeId(Integer id){
		successfullSchedNodeIds.add(id);
	}
	
	public void addWarning(String warningMsg){
		this.warnings.add(warningMsg);
	}
	 
	public SchedNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(SchedNode rootNode) {
		this.rootNode = rootNode;
	}
	
	@Override
	public String toString() {
	    StringWriter report=new StringWriter();
	    if(successful()){
	    	// The successful header prints rootNode, so setRootNode must have been called before
	    	// toString on a successful report.
	    	report.append("Check-out successful from node: "+rootNode.toString()+"\n\n");
	    }else if(cancelled){
	    	report.append("Check-out cancelled:\n\n");
	    }else{
	    	report.append("Check-out unsuccessful: \n\n");
	    }
	    // Counts are always printed, even when they are zero.
	    report.append(successfullSchedNodeIds.size() + " Container(s) were checked-out. \n");
	    report.append(successfullObIds.size() + " Obs. Block(s) were checked-out. \n");
		report.append(errors.size()+" Error(s) reported. \n");
		if(errors.size()>0){
			Set<String> errorsSet = errors.keySet();
			int i=1;
			// Errors are numbered from 1 in HashMap iteration order; a throwable's message follows
			// its error line when one was supplied.
			for(String error:errorsSet){
				report.append("Error #"+i+": "+error+"\n");
				Throwable t = errors.get(error);
				if(t!=null){
					report.append(t.getMessage()+"\n");
				}
				i++;
			}
		}
		report.append("\n");
		report.append(warnings.size()+" Warnings(s) reported. \n");
		if(warnings.size()>0){
			// Warnings are numbered starting from 0.
			int i=0;
			for(String warning:warnings){
				report.append("Warning #"+i+": "+warning+"\n");
				i++;
			}
		}
		report.append("\n");
       return report.toString();
	}

	
	public boolean hasErrors() {
		// Unlike successful, cancellation does not count here.
		if(errors.size()>0){
			return true;
		}else{
			return false;
		}
	}

	public void setCancelled() {
		cancelled=true;
		
	}
	
}
