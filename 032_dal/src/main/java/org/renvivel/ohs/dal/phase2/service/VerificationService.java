/*
 * Declares the verification entry points for obs blocks and schedule nodes: checks that return a
 * VerificationReport, execution-time calculations that return an ExecutionTimeReport, and an
 * isVimosMosOb test. The single-block and node-collection forms mirror each other, and the OT
 * variants also take a ProgressMon.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.Collection;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;

public interface VerificationService {
	public ExecutionTimeReport calculateETCS(ObsBlock obsBlock, Boolean isSpecialTime);
	public String simpleVerify(ObsBlock obsBlock);
	public VerificationReport verify(ObsBlock obsBlock, boolean calculateETCS);
	public VerificationReport verify(Collection<SchedNode> nodes, boolean calculateETCS);
	ExecutionTimeReport calculateETCS(Collection<SchedNode> nodes, Boolean isSpecialTime);
	ExecutionTimeReport calculateOT_ETCS(Collection<SchedNode> schedNodes, ProgressMon progressBar);
	VerificationReport verifyOt(Collection<SchedNode> nodes, ProgressMon progress);
	boolean isVimosMosOb(ObsBlock obsBlock) throws ServiceException;
}
