/*
 * Checks GradeType's conversion in both directions between grades stored as integer tenths and the
 * one-decimal text shown to users, including the negative stored value that means no grade.
 */
package org.renvivel.ohs.phrs.paneltool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GradeTypeTest {

    private final GradeType type = new GradeType();

    @Test
    public void storedTenthsShowWithOneDecimalAndNegativeAsNoGrade() {
        assertEquals("2.5", type.fromDatabaseData(new Integer(25)));
        assertEquals("0.0", type.fromDatabaseData(new Integer(0)));
        assertEquals("4.0", type.fromDatabaseData(new Integer(40)));
        assertEquals("", type.fromDatabaseData(new Integer(-1)));
        // A Double is first rounded to whole tenths, so 23.6 becomes 24 and is shown as "2.4".
        assertEquals("2.4", type.fromDatabaseData(new Double(23.6)));
    }

    @Test
    public void typedGradeIsStoredAsTenths() {
        assertEquals(new Integer(25), type.toDatabaseData("2.5"));
        // A grade typed without decimals is still scaled, so "3" is stored as 30.
        assertEquals(new Integer(30), type.toDatabaseData("3"));
    }

    @Test
    public void noGradeIsStoredAsNegativeAndShownAgainAsNoGrade() {
        assertEquals(GradeType.NULL_VALUE, type.fromDatabaseData(type.toDatabaseData(GradeType.NULL_VALUE)));
    }
}
