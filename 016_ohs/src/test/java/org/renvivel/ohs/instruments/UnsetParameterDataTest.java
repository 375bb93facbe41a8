package org.renvivel.ohs.instruments;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnsetParameterDataTest {

    @Test
    public void numberParameterWithoutRangeAcceptsAnyNumber() {
        NumberParameter p = new NumberParameter(new ParamMetaData("DET.DIT"));
        assertTrue(p.verifyValue("2.5"));
    }

    @Test
    public void pixelParameterWithoutRangeRejectsTheValue() {
        PixelParameter p = new PixelParameter(new ParamMetaData("DET.WIN"));
        assertFalse(p.verifyValue("10 20"));
    }
}
