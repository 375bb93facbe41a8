package org.renvivel.ohs.phrs.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgrammeFlagTypesTest {

    @Test
    public void eachTypeReadsItsOwnPositionOfTheFlags() {
        // XMM at 0, OPTICON at 1, RRM at 2, as PhrsWriter sets them
        String flags = "01100000000000000";
        assertEquals("0", new XmmType().fromDatabaseData(flags));
        assertEquals("1", new OpticonType().fromDatabaseData(flags));
        assertEquals("1", new RrmType().fromDatabaseData(flags));
        assertEquals("0", new RrmType().fromDatabaseData("01"));
        assertEquals("0", new OpticonType().fromDatabaseData(null));
        assertEquals("01000000000000000", new OpticonType().toDatabaseData("1"));
    }
}
