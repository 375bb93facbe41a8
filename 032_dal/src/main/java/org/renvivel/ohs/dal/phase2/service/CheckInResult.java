/*
 * Holds the outcome of checking in one node: the resulting node, association ids, at most one
 * verification report, and error and warning messages.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.domain.phase2.SchedNode;

public class CheckInResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private SchedNode resultNode;
	private List<AssociationId> assocIds;
	private VerificationReport verificationReport;
	private List<String> errors;
	private List<String> warnings;
	public CheckInResult(){
		this.assocIds=new ArrayList<AssociationId>();
		this.errors=new ArrayList<String>();
		this.warnings=new ArrayList<String>();
	}
	
	public void setResultNode(SchedNode resultNode){
		this.resultNode=resultNode;
	}
	
	@Override
	public String toString() {
		// Falls back to fixed text when no result node has been set.
		return resultNode==null?"no result node":resultNode.toString();
	}

	public List<AssociationId> getAssocIds() {
		return assocIds;
	}

	/**
	 * Success needs no errors and either no verification report or a passing one; warnings never
	 * affect it.
	 */
	public boolean isSuccessful() {
		return (errors.isEmpty() && 
			   (verificationReport==null || verificationReport.passedVerification())	
			   ) ? true:false;
	}

	public List<String> getErrors() {
		return errors;
	}
	public VerificationReport getVerificationReport() {
		return verificationReport;
	}

	public void addAssocId(AssociationId assocId){
		this.assocIds.add(assocId);
	}

	public void setVerificationReport(VerificationReport verificationReport) {
		// Replaces any earlier report; only the last one set is seen by isSuccessful.
		this.verificationReport = verificationReport;
	}

	public SchedNode getResultNode(){
		return this.resultNode;
	}

	public void addError(String error) {
		this.errors.add(error);
		
	}

	public void addWarning(String warning) {
		this.warnings.add(warning);
		
	}

	public List<String> getWarnings() {
		return warnings;
	}

}
