/*
 * Checks that a Logger writes its timestamps in the ECT zone without changing the JVM default
 * zone.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The log's timestamps are in the ECT zone, and building a Logger leaves the JVM's default zone.
 */
public class LoggerTest {

    @Test
    public void timestampsAreInEctAndTheDefaultZoneStays() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            // With UTC as the default, an ECT timestamp differs from one in the default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat ect = new SimpleDateFormat("yyyy-MM-dd'T'HH");
            ect.setTimeZone(TimeZone.getTimeZone("ECT"));
            String before = "[" + ect.format(new Date());
            StringWriter out = new StringWriter();
            new Logger(out).log("hello");
            String line = out.toString();

            assertEquals("UTC", TimeZone.getDefault().getID());
            // Either stamp is accepted, in case the hour turns between formatting and logging.
            assertTrue(line, line.startsWith(before) || line.startsWith("[" + ect.format(new Date())));
        } finally {
            // Restoring the default keeps other tests from seeing UTC.
            TimeZone.setDefault(saved);
        }
    }
}
