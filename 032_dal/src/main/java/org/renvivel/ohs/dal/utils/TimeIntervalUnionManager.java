/*
 * Gathers time intervals per observation block id and merges all of them into a sorted list of
 * disjoint intervals. Calls to addObData can come in any order. Each call to
 * generateUnionTimeIntervalList rebuilds the union from everything held, so it can be called any
 * number of times.
 */
package org.renvivel.ohs.dal.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * Collects the time intervals of several observation blocks (e.g. the sidereal windows of the
 * members of a concatenation) and builds their union: overlapping or touching intervals are
 * merged into one.
 */
public class TimeIntervalUnionManager {

    /**
     * LinkedHashMap keeps blocks in insertion order, and the sort below is stable, so intervals
     * with equal starts keep that order.
     */
    private final Map<Integer, List<TimeInterval>> obData = new LinkedHashMap<Integer, List<TimeInterval>>();

    /**
     * Adds the intervals of one observation block; adding a block again replaces its intervals.
     * A null list adds none.
     */
    public void addObData(Integer obId, List<TimeInterval> timeIntervals) {
        obData.put(obId, timeIntervals == null ? new ArrayList<TimeInterval>() : timeIntervals);
    }

    /**
     * @return new intervals (copies, unattached), sorted by start, that cover exactly the times
     *         covered by any interval added; the type of each is that of the first interval it
     *         starts with
     */
    public List<TimeInterval> generateUnionTimeIntervalList() {
        List<TimeInterval> all = new ArrayList<TimeInterval>();
        for (List<TimeInterval> list : obData.values()) {
            for (TimeInterval interval : list) {
                if (interval != null) {
                    all.add(interval);
                }
            }
        }
        // Sorting by start lets one left-to-right pass merge everything: each interval either
        // extends the current run or starts a new one.
        Collections.sort(all, new Comparator<TimeInterval>() {
            public int compare(TimeInterval t1, TimeInterval t2) {
                return t1.getStartInterval() < t2.getStartInterval() ? -1
                        : (t1.getStartInterval() == t2.getStartInterval() ? 0 : 1);
            }
        });
        List<TimeInterval> union = new ArrayList<TimeInterval>();
        TimeInterval current = null;
        for (TimeInterval interval : all) {
            // The test uses <=, so touching intervals merge: [1,5], [3,8], [8,10] and [12,14] give
            // [1,10] and [12,14].
            if (current != null && interval.getStartInterval() <= current.getEndInterval()) {
                current.setEndInterval(Math.max(current.getEndInterval(), interval.getEndInterval()));
            } else {
                // Only the clone held in current gets its end moved. Its tiIndex is set to its
                // position in the result, so the example above yields indices 0 and 1.
                current = (TimeInterval) interval.clone();
                current.setTiIndex(union.size());
                union.add(current);
            }
        }
        return union;
    }
}
