/*
 * Exposes a TimeLinkEdge's earliest and latest delays after the previous item in hours, dividing
 * each stored value by 3600.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * Makes edge constraints accessible to the user. The times are 
 * converted into scripting domain units (hours).
 * 
 */
public class TimeLinkConstraintsAdapter implements TimeLinkConstraintsAPI {
    
    public TimeLinkConstraintsAdapter(TimeLinkEdge edge) {
        this.edge = edge;
    }

    public Float getEarliestAfterPreviousInHours() {
        if (edge.getEarliestAfterPrevious() == null) {
            return null;
        }
        // A missing bound stays null, so scripts can tell it apart from zero. A stored 5400
        // becomes 1.5 hours.
        Float hours = edge.getEarliestAfterPrevious().longValue() / 3600.0f;
        return hours;
    }

    public Float getLatestAfterPreviousInHours() {
        if (edge.getLatestAfterPrevious() == null) {
            return null;
        }
        Float hours = edge.getLatestAfterPrevious().longValue() / 3600.0f;
        return hours;
    }

    private TimeLinkEdge edge;
    
}
