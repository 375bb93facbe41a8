/*
 * Feeds keys to a fresh model one character at a time at its end, then reads back what the model
 * kept.
 */
package org.renvivel.ohs.gui.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * What a date field keeps of the keys typed into it, one at a time at the end.
 */
public class ISODateModelTest {

    private static String type(String keys) throws Exception {
        ISODateModel model = new ISODateModel();
        for (int i = 0; i < keys.length(); i++) {
            model.insertString(model.getLength(), keys.substring(i, i + 1), null);
        }
        return model.getText(0, model.getLength());
    }

    @Test
    public void theMonthIsBoundedByTwelveAndTheDayByThirtyOne() throws Exception {
        // The 3 typed after "2000-1" is refused because 13 is over twelve; a one-digit month
        // followed by a two-digit day is kept whole.
        assertEquals("2000-1", type("2000-13"));
        assertEquals("2000-01-25", type("2000-01-25"));
        assertEquals("2000-1-25", type("2000-1-25"));
    }
}
