/*
 * Declares verification and execution-time calculation for one obs block or for a batch. The batch
 * forms take a block-to-container map, the containers and the schedule representations by id, and
 * write their results into the given report.
 */
package org.renvivel.ohs.dal.phase2.verification;

import java.util.Collection;
import java.util.Map;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public interface ObsBlockVerifier {

	public void verify(ObsBlock obsBlock, VerificationReport report, SchedRep scheRep);
	public void verify(Map<ObsBlock, ObsBlockContainer> obObResIdMap, 
			Collection<ObsBlockContainer> containers,
			Map<Integer, SchedRep> schedReps,
			VerificationReport report);
	
	public void calculateETCS(ObsBlock obsBlock, ExecutionTimeReport etcsReport, SchedRep scheRep);
	
	public void calculateETCS(Map<ObsBlock, ObsBlockContainer> obObResIdMapint, 
			Collection<ObsBlockContainer> containers,
			Map<Integer, SchedRep> schedReps,
			ExecutionTimeReport etcsReport);
}
