/*
 * Inserts a whole value with 25 hours into an empty RightAscensionModel and expects the document
 * to stay empty, because the insert is refused.
 */
package org.renvivel.ohs.gui.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A right ascension field refuses hours from 24 on, also in a pasted hh:mm:ss value.
 */
public class RightAscensionModelTest {

    @Test
    public void pastedHoursAboveTwentyFourAreRejected() throws Exception {
        RightAscensionModel model = new RightAscensionModel();
        model.insertString(0, "25:00:00", null);
        assertEquals(0, model.getLength());
    }
}
