/*
 * The first test wraps two intervals, [1000, 2000] and [3000, 4000], in a TimeIntervalSetAdaptor
 * and queries it. The second gives the intervals of three blocks to a TimeIntervalUnionManager and
 * checks the merged list it builds.
 */
package org.renvivel.ohs.dal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.domain.phase2.TimeInterval;

/**
 * The time rules the time critical and failed-OB checks and the concatenation windows rest on.
 */
public class TimeIntervalSetAdaptorTest {

    private static TimeInterval interval(long start, long end) {
        TimeInterval t = TimeInterval.createTimeLinkInterval(start, end);
        t.setTiType(TimeInterval.STANDARD_TI_TYPE);
        return t;
    }

    @Test
    public void rankLastEndAndNextStartOfASet() {
        TimeIntervalSetAPI set = new TimeIntervalSetAdaptor(Arrays.asList(interval(1000, 2000), interval(3000, 4000)));
        assertEquals(2000, set.getTotalTimeSeconds());
        assertEquals(4000, set.getLastEndInterval());
        assertEquals(0.0, set.getTimeRank(500), 1e-9);
        // The rank is the share of the set covered up to the given time: at 3500 that is 1000 +
        // 500 of 2000, which gives 0.75; before the set it is 0 and after it 1.
        assertEquals(0.75, set.getTimeRank(3500), 1e-9);
        assertEquals(1.0, set.getTimeRank(5000), 1e-9);
        // A time inside an interval gives that interval's own start, a time in a gap gives the
        // next start, and a time after the set gives -1.
        assertEquals(1000, set.getFutureStartInterval(1500));
        assertEquals(3000, set.getFutureStartInterval(2500));
        assertEquals(-1, set.getFutureStartInterval(4500));
        assertEquals(3000, set.getTimeInterval(1).getStartTime());
        assertNull(set.getTimeInterval(2));
    }

    @Test
    public void unionMergesOverlappingWindowsOfAllBlocks() {
        TimeIntervalUnionManager union = new TimeIntervalUnionManager();
        // The intervals are given out of order and block 3 has none, yet the union still comes
        // back sorted by start.
        union.addObData(1, Arrays.asList(interval(5000, 6000), interval(100, 300)));
        union.addObData(2, Arrays.asList(interval(200, 400), interval(400, 500)));
        union.addObData(3, null);
        List<TimeInterval> result = union.generateUnionTimeIntervalList();
        // [100, 300], [200, 400] and [400, 500] overlap or touch, so they merge into [100, 500],
        // while [5000, 6000] stays apart.
        assertEquals(2, result.size());
        assertEquals(100, result.get(0).getStartInterval());
        assertEquals(500, result.get(0).getEndInterval());
        assertEquals(5000, result.get(1).getStartInterval());
        assertEquals(6000, result.get(1).getEndInterval());
    }
}
