/*
 * A count of 40 days plus 3600 seconds must format as 40T01:00:00, with the full day count before
 * the T and the rest as hours, minutes and seconds.
 */
package org.renvivel.ohs.dfs.docviewdatatrans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeDurationAdaptorTest {

    @Test
    public void fortyDaysShowAsFortyDays() {
        long seconds = 40L * 86400 + 3600;
        assertEquals("40T01:00:00", new TimeDurationAdaptor().fromMetaLevelObject(new Long(seconds)));
    }
}
