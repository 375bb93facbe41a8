/*
 * Carries one step of a check-out: an optional edge and obs block, a finished flag fixed at
 * construction, and the errors and warnings collected for that step. The step counts as successful
 * while no error has been added.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;

public class CheckOutBlock implements Serializable {
	private static final long serialVersionUID = 1L;
	private SchedEdge edge;
	private ObsBlock obsBlock;
	private List<String> errors;
	private List<String> warnings;
	private boolean finished;
	
	public CheckOutBlock(boolean finished){
		this.errors=new ArrayList<String>();
		this.warnings=new ArrayList<String>();
		this.finished=finished;
	}
	
	public CheckOutBlock(boolean finished , SchedEdge edge){
		// Constructors chain, so every one starts with empty error and warning lists.
		this(finished);
		this.edge=edge;
	}
	
	public CheckOutBlock(boolean finished , SchedEdge edge, ObsBlock ob){
		this(finished , edge);
		this.obsBlock=ob;
	}

	public ObsBlock getObsBlock() {
		return obsBlock;
	}

	public SchedEdge getSchedEdge() {
		return edge;
	}

	public void addError(String errorMsg) {
		this.errors.add(errorMsg);
		
	}

	public void addWarning(String warning) {
		this.warnings.add(warning);
	}
	
	public boolean isSuccessful(){
		if(errors.size()==0){
			return true;
		}else{
			return false;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public List<String> getErrors() {
		return errors;
	}
	public List<String> getWarnings() {
		return warnings;
	}
	
	@Override
	public String toString(){
	  // Guards against both a missing edge and an edge without a sched node before printing the
	  // node.
	  return edge==null?"no edge":edge.getSchedNode()==null?"no sched node ":edge.getSchedNode().toString();
	}

	public boolean hasErrors() {
		// Gives the opposite of isSuccessful: true once any error has been added.
		return this.errors.isEmpty()==true?false:true;
	}

}
