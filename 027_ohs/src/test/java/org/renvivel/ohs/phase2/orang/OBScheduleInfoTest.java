/*
 * Checks OBScheduleInfo and ObDataContainer on hand-built data. The helpers make a container
 * holding only a database id, time intervals given in seconds, and an info that wraps a container.
 * The tests read interval positions, observability against the period start, score order, identity
 * by database id, and the wind-distance guard.
 */
package org.renvivel.ohs.phase2.orang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * The schedule information the ranking works on: where a time lies in an OB's time intervals,
 * whether the period start lies in an observable interval, the order of ranking scores, and the
 * OB identity the engine finds OBs by.
 */
public class OBScheduleInfoTest {

    /**
     * Only the database id is set; it is what the equality checks at the end of the ranking test
     * compare.
     */
    private static ObDataContainer ob(long dbaseId) {
        ObTargetConstraintInfo info = new ObTargetConstraintInfo();
        info.setDbaseId(dbaseId);
        return new ObDataContainer(info);
    }

    /**
     * Start and end are in seconds, while the Dates passed to whereInInterval are in milliseconds,
     * hence the * 1000L below.
     */
    private static TimeInterval interval(long startSec, long endSec) {
        TimeInterval ti = new TimeInterval();
        ti.setStartTime(startSec);
        ti.setEndTime(endSec);
        return ti;
    }

    private static OBScheduleInfo info(ObDataContainer ob) {
        OBScheduleInfo info = new OBScheduleInfo();
        info.setOb(ob);
        return info;
    }

    @Test
    public void theShareOfATimeIntervalPassedDecidesTheSecondHalf() {
        ObDataContainer ob = ob(1);
        ob.addTimeInterval(interval(1000, 2000));
        ob.addTimeInterval(interval(5000, 6000));
        OBScheduleInfo info = info(ob);

        // Worked values: 1250 s is 250 of the 1000 s into [1000, 2000], giving 0.25. 6000 s is the
        // end of [5000, 6000], giving 1.0. 3000 s lies in no interval, giving -1.
        assertEquals(0.25, info.whereInInterval(new Date(1250 * 1000L)), 1e-9);
        assertEquals(1.0, info.whereInInterval(new Date(6000 * 1000L)), 1e-9);
        assertEquals(-1.0, info.whereInInterval(new Date(3000 * 1000L)), 1e-9);

        // A start of 5600 s is 0.6 through its interval, past the half. 5500 s is exactly 0.5 and
        // does not count as past it. 3000 s is outside every interval.
        info.setStart(new Date(5600 * 1000L));
        assertTrue(info.isSecondHalfTimeInterval());
        info.setStart(new Date(5500 * 1000L));
        assertFalse(info.isSecondHalfTimeInterval());
        info.setStart(new Date(3000 * 1000L));
        assertFalse(info.isSecondHalfTimeInterval());
    }

    @Test
    public void executableOnlyWhenThePeriodStartsInAnObservableInterval() {
        OBScheduleInfo info = info(ob(2));
        // Dates here are raw milliseconds. With no observable interval, the OB is neither
        // observable nor executable.
        info.setStart(new Date(10000));
        assertFalse(info.isObservable());
        assertFalse(info.isExecutable());

        // The interval from 20000 to 30000 makes it observable, but the start at 10000 lies before
        // that interval, so it is not executable.
        info.addObservableInterval(new Date(20000), new Date(30000));
        assertTrue(info.isObservable());
        assertFalse(info.isExecutable());

        // This interval ends exactly at the start, 10000, which is enough for executable: the end
        // counts as inside.
        info.addObservableInterval(new Date(5000), new Date(10000));
        assertTrue(info.isExecutable());
    }

    @Test
    public void rankingScoresOrderTheOBsAndTheOBIdIdentifiesThem() {
        OBScheduleInfo a = info(ob(3));
        a.setRankingScore("A2");
        OBScheduleInfo b = info(ob(4));
        b.setRankingScore("A1");
        OBScheduleInfo c = info(ob(5));
        c.setRankingScore("B0");
        // Scores order as text: A1, then A2, then B0.
        assertTrue(b.compareTo(a) < 0);
        assertTrue(a.compareTo(c) < 0);
        assertTrue(c.compareTo(b) > 0);

        // The same database id with a different score is still equal, so equality ignores the
        // ranking score.
        OBScheduleInfo sameOb = info(ob(3));
        sameOb.setRankingScore("Z9");
        assertEquals(a, sameOb);
        assertFalse(a.equals(b));
        assertEquals(ob(3), ob(3));
    }

    @Test
    public void aNegativeWindDistanceIsRefused() {
        ObDataContainer ob = ob(6);
        // A new container starts at INVALID_WIND_DIST, and zero is accepted as a distance.
        assertEquals(ObDataContainer.INVALID_WIND_DIST, ob.getWindDistance(), 0);
        ob.setWindDistance(0.0);
        assertEquals(0.0, ob.getWindDistance(), 0);
        try {
            ob.setWindDistance(-5.0);
            fail("a negative distance is refused");
        } catch (IllegalArgumentException e) {
            // The refused negative value leaves the previous 0.0 in place.
            assertEquals(0.0, ob.getWindDistance(), 0);
        }
        // clearWindDistance goes back to the unset marker.
        ob.clearWindDistance();
        assertEquals(ObDataContainer.INVALID_WIND_DIST, ob.getWindDistance(), 0);
    }
}
