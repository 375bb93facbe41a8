package org.renvivel.ohs.phrs.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgrammeFlagTypesTest {

    @Test
    public void eachTypeReadsItsOwnPositionOfTheFlags() {
        // XMM at 0, OPTICON at 1, RRM at 2, as PhrsWriter sets them
        String flags = "01100000000000000";
        assertEquals("", new XmmType().fromDatabaseData(flags));
        assertEquals("Y", new OpticonType().fromDatabaseData(flags));
        assertEquals("Y", new RrmType().fromDatabaseData(flags));
        assertEquals("", new RrmType().fromDatabaseData("01"));
        assertEquals("", new OpticonType().fromDatabaseData(null));
    }
}
