/*
 * Checks a RangeSlider whose bounds are 20 and 200. Both ends start at the bounds, moving one end
 * leaves the other where it is, and a move past the other end or outside the bounds is clamped.
 */
package org.renvivel.ohs.core.gui.utilities.slider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The seeing range of the ranking wizard: the two ends never cross and
 * stay within the slider's bounds.
 */
public class RangeSliderTest {

    @Test
    public void startsOverTheWholeRangeAsTheWizardBuildsIt() {
        RangeSlider slider = new RangeSlider(20, 200, 180);
        assertEquals(20, slider.getValue());
        assertEquals(200, slider.getUpperValue());
    }

    @Test
    public void movingOneEndKeepsTheOther() {
        RangeSlider slider = new RangeSlider(20, 200, 180);
        slider.setValue(80);
        assertEquals(200, slider.getUpperValue());
        slider.setUpperValue(150);
        assertEquals(80, slider.getValue());
        assertEquals(150, slider.getUpperValue());
    }

    @Test
    public void endsDoNotCrossNorLeaveTheBounds() {
        RangeSlider slider = new RangeSlider(20, 200, 180);
        slider.setUpperValue(100);
        slider.setValue(150);
        // The upper end is at 100, so asking the lower end for 150 stops it at 100.
        assertEquals(100, slider.getValue());
        slider.setUpperValue(50);
        // The lower end now sits at 100, so the upper end cannot drop to 50.
        assertEquals(100, slider.getUpperValue());
        slider.setUpperValue(500);
        // 500 is clamped to the upper bound 200, and 0 is clamped to the lower bound 20 just
        // below.
        assertEquals(200, slider.getUpperValue());
        slider.setValue(0);
        assertEquals(20, slider.getValue());
    }
}
