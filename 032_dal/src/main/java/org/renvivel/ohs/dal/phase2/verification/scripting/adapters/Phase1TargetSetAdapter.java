/*
 * Gives scripts indexed, read-only access to a Set of phase 1 targets. getTarget checks the index
 * against getNumberOfTargets, then walks the set's iterator to that position. The element found
 * there is wrapped in a new Phase1TargetAdapter, so index order is the set's iteration order.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase1.Target;

/**
 * Hides access to the Phase1TargetSet for the script domain.
 * 
 */
public class Phase1TargetSetAdapter implements Phase1TargetSetAPI {

    private static final Logger LOG = Logger.getLogger(Phase1TargetSetAdapter.class);

    public Phase1TargetSetAdapter(Set<Target> targets) {
        this.targets = targets;
    }

    public Phase1TargetAPI getTarget(int index) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> getTarget(" + index + ")");
        }

        // An index equal to or above the size fails here; for example, index 2 fails in a
        // two-element set.
        if (index >= getNumberOfTargets()) {
            throw new IndexOutOfBoundsException("attempt to access element "
                + index + " in a collection with " + getNumberOfTargets()
                + " elements");
        }

        Iterator<Target> iter = targets.iterator();
        Target desiredElement = null;

        // A Set has no positional access, so the iterator is advanced index + 1 times; index 0
        // takes one step.
        for (int i = 0; i <= index; i++) {
            desiredElement = iter.next();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- getTarget");
        }

        return (new Phase1TargetAdapter(desiredElement));
    }

    public int getNumberOfTargets() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> getNumberOfTargets");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- getNumberOfTargets: "
                + ((targets == null) ? 0 : targets.size()));
        }

        // A null set counts as zero targets.
        return (targets == null) ? 0 : targets.size();
    }

    private Set<Target> targets;
}
