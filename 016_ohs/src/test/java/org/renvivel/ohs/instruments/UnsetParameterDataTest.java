package org.renvivel.ohs.instruments;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnsetParameterDataTest {

    @Test
    public void numberParameterWithoutRangeAcceptsAnyNumber() {
        NumberParameter p = new NumberParameter(new ParamMetaData("DET.DIT"));
        assertTrue(p.verifyValue("2.5"));
    }
}
