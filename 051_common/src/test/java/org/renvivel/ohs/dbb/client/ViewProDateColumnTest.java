/*
 * Renders one StarCat number through a DbbDataTypeRenderer built for StarcatDate and compares the
 * label with the same instant formatted directly.
 */
package org.renvivel.ohs.dbb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;
import org.renvivel.ohs.phrs.common.StarcatDate;

/**
 * ViewPro's "Date Proc" column is declared with StarcatDate: its table gives the column a
 * DbbDataTypeRenderer when the class is a (dbb.client) DbbDataType, which shows the StarCat number
 * (seconds since 1980) as a date.
 */
public class ViewProDateColumnTest {

    /** 667908000 s after 1980-01-01 (315532800 s after 1970) is 2001-03-01 00:00 UTC. */
    private static final int MARCH_1_2001 = 667908000;

    @Test
    public void theDateColumnShowsADate() {
        assertTrue(DbbDataType.class.isAssignableFrom(StarcatDate.class));
        JLabel cell = (JLabel) new DbbDataTypeRenderer(StarcatDate.class)
                .getTableCellRendererComponent(new JTable(), Integer.valueOf(MARCH_1_2001), false, false, 0, 0);
        // Uses the default locale's MEDIUM format and the default time zone, as the renderer must
        // for the texts to match. 667908000 + 315532800 = 983440800 s, times 1000 for
        // milliseconds.
        String expected = DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(new Date((MARCH_1_2001 + 315532800L) * 1000L));
        assertEquals(expected, cell.getText());
    }
}
