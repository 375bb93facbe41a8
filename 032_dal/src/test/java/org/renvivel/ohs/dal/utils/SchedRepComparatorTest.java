/*
 * sorted() sorts a copy of the runs with a SchedRepComparator of the given criterion and turns
 * each run into a "period progid" key, so one assertion checks a whole order.
 */
package org.renvivel.ohs.dal.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.domain.phase1.SchedRep;

/**
 * The order of the runs in the run tree: by the criterion chosen, the other one breaking ties.
 */
public class SchedRepComparatorTest {

    private static SchedRep rep(int period, String progid) {
        SchedRep rep = new SchedRep();
        rep.setPeriod(period);
        rep.setProgid(progid);
        return rep;
    }

    private static List<String> sorted(SchedRepComparator.Criterion criterion, SchedRep... reps) {
        List<SchedRep> list = new ArrayList<SchedRep>(Arrays.asList(reps));
        Collections.sort(list, new SchedRepComparator(criterion));
        List<String> keys = new ArrayList<String>();
        for (SchedRep rep : list) {
            keys.add(rep.getPeriod() + " " + rep.getProgid());
        }
        return keys;
    }

    @Test
    public void byPeriodThenProgidAndTheOtherWayRound() {
        SchedRep a = rep(85, "085.B-0001");
        SchedRep b = rep(84, "085.A-0002");
        SchedRep c = rep(85, "084.C-0003");
        // By period, 84 comes first, and the two runs of period 85 are ordered by progid,
        // 084.C-0003 before 085.B-0001.
        assertEquals(Arrays.asList("84 085.A-0002", "85 084.C-0003", "85 085.B-0001"),
                sorted(SchedRepComparator.Criterion.period, a, b, c));
        // By progid the strings alone decide, so the run of period 84 lands between the two of
        // period 85.
        assertEquals(Arrays.asList("85 084.C-0003", "84 085.A-0002", "85 085.B-0001"),
                sorted(SchedRepComparator.Criterion.progid, a, b, c));
        // A null criterion gives the same order as period.
        assertEquals(sorted(SchedRepComparator.Criterion.period, a, b, c), sorted(null, a, b, c));
    }
}
