/*
 * Feeds keys one at a time to Document models and checks the text each model keeps, so a refused
 * key simply does not appear in the result.
 */
package org.renvivel.ohs.core.gui.models;

import static org.junit.Assert.assertEquals;

import javax.swing.text.Document;

import org.junit.Test;

/**
 * What a field keeps of the keys typed into it, one key at a time at the end.
 */
public class InputModelsTest {

    /**
     * Each key is inserted at the current end, as a user types, and the whole text is returned. A
     * model that refuses an insertion leaves the text as it was.
     */
    private static String type(Document model, String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            model.insertString(model.getLength(), keys.substring(i, i + 1), null);
        }
        return model.getText(0, model.getLength());
    }

    @Test
    public void assignedTimeRejectsANegativeValueOtherThanMinusOne() throws Exception {
        // After "-", the "5" is refused, which leaves only the minus sign.
        assertEquals("-", type(new AssignedTimeModel(), "-5"));
    }

    @Test
    public void floatRangeKeepsALeadingDigitBelowTheMinimum() throws Exception {
        // "1" is kept although it is below 5, and "12" then falls inside 5 to 20.
        assertEquals("12", type(new FloatRangeModel("\\d*(\\.\\d*)?", 5, 20), "12"));
    }

    @Test
    public void isoDateBoundsTheMonthByTwelveAndTheDayByThirtyOne() throws Exception {
        // "3" is refused after "2000-1" because the month would be 13. Months and days of one or
        // two digits within range are kept.
        assertEquals("2000-1", type(new ISODateModel(), "2000-13"));
        assertEquals("2000-01-25", type(new ISODateModel(), "2000-01-25"));
        assertEquals("2000-1-25", type(new ISODateModel(), "2000-1-25"));
    }

    @Test
    public void intRangeKeepsAFirstDigitThatCanStillReachTheRange() throws Exception {
        // "4" is kept although it is below 10, because another digit can still bring the value
        // into 10 to 99.
        assertEquals("42", type(new IntRangeModel("\\d*", 10, 99), "42"));
    }

    @Test
    public void rightAscensionRejectsPastedHoursAboveTwentyFour() throws Exception {
        RightAscensionModel model = new RightAscensionModel();
        // Pasting a whole string whose hours exceed 24 is refused in one step, leaving the model
        // empty.
        model.insertString(0, "25:00:00", null);
        assertEquals(0, model.getLength());
    }
}
