/*
 * Orders SchedRep objects by period or by programme id, using whichever key the chosen criterion
 * does not name as the tie-breaker.
 */
package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.util.Comparator;

import org.renvivel.ohs.domain.phase1.SchedRep;

/**
 * Orders the scheduled runs (SchedRep) of the run tree by the criterion the user picks: by period,
 * or by programme id; the other one breaks ties.
 */
public class SchedRepComparator implements Comparator<SchedRep>, Serializable {

    private static final long serialVersionUID = 1L;

    /** What the runs are ordered by; the first is the default. */
    public enum Criterion {
        period, progid
    }

    private final Criterion criterion;

    /**
     * @param criterion what to order by; null orders by period
     */
    public SchedRepComparator(Criterion criterion) {
        // Fixing the default here means compare never has to handle a null criterion.
        this.criterion = criterion == null ? Criterion.period : criterion;
    }

    public int compare(SchedRep rep1, SchedRep rep2) {
        // Both keys are computed on every call. For example, periods 80 and 81 with progids "B"
        // and "A" give -1 by period but +1 by progid, so the criterion alone decides the order.
        int byPeriod = rep1.getPeriod() < rep2.getPeriod() ? -1 : (rep1.getPeriod() == rep2.getPeriod() ? 0 : 1);
        int byProgid = compareText(rep1.getProgid(), rep2.getProgid());
        if (criterion == Criterion.progid) {
            return byProgid != 0 ? byProgid : byPeriod;
        }
        return byPeriod != 0 ? byPeriod : byProgid;
    }

    /** A missing text sorts first. */
    private static int compareText(String s1, String s2) {
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        return s2 == null ? 1 : s1.compareTo(s2);
    }
}
