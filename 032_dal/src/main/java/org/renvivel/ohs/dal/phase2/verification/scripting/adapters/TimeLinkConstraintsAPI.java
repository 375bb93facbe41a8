package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Defines an interface to the TimeLinkEdge constraints.
 * 
 * All the times are in hours.
 * 
 */

public interface TimeLinkConstraintsAPI {

    /**
     * Null means no constraint was set on the edge.
     */
    public Float getEarliestAfterPreviousInHours();
    public Float getLatestAfterPreviousInHours();
}
