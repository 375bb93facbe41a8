package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Phase1TargetSet as presented to the script environment in read-only mode.
 * 
 */
public interface Phase1TargetSetAPI {
    /**
     * get the phase 1 target at the given index.
     * 
     * @param index  the index of the required target
     * 
     * @return the phase 1 target at the given index.
     */
    Phase1TargetAPI getTarget(int index);

    /**
     * get the number of phase 1 targets.
     * 
     * @return the number of phase 1 targets.
     */
    int getNumberOfTargets();
}
