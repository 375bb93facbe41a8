/*
 * Checks that MaskStatusType turns database status codes into display names and back, and that its
 * two value arrays pair up index by index.
 */
package org.renvivel.ohs.masktracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.Mask;

/**
 * The mask browser's status column: database codes shown as names, names stored as codes.
 */
public class MaskStatusTypeTest {

    @Test
    public void databaseCodeAndDisplayNameConvertBothWays() {
        MaskStatusType type = new MaskStatusType();
        assertEquals("MaskDiscarded", type.fromDatabaseData(Mask.MASK_DISCARDED));
        assertEquals(Mask.MASK_INSERTED, type.toDatabaseData("MaskInserted"));
        // Equal lengths are what let each display name pair with the database code at the same
        // index.
        assertEquals(MaskStatusType.getDisplayValues().length, MaskStatusType.getDatabaseValues().length);
    }

    @Test
    public void unknownOrNullCodeShowsEmpty() {
        MaskStatusType type = new MaskStatusType();
        assertEquals("", type.fromDatabaseData("?"));
        assertEquals("", type.fromDatabaseData(null));
    }

    @Test
    public void everyDisplayedNameMapsBackToItsCode() {
        MaskStatusType type = new MaskStatusType();
        String[] names = MaskStatusType.getDisplayValues();
        String[] codes = new String[names.length];
        // Each display name is converted back; the codes must come out in exactly the order of
        // getDatabaseValues.
        for (int i = 0; i < names.length; i++) {
            codes[i] = (String) type.toDatabaseData(names[i]);
        }
        assertArrayEquals(MaskStatusType.getDatabaseValues(), codes);
    }
}
