/*
 * Checks how instrument parameters whose meta data has no value or no range set behave when they
 * verify, store, display and compare values.
 */
package org.renvivel.ohs.instruments;

import static org.junit.Assert.*;

import org.junit.Test;

public class UnsetParameterDataTest {

    @Test
    public void numberParameterWithoutRangeAcceptsAnyNumber() {
        NumberParameter p = new NumberParameter(new ParamMetaData("DET.DIT"));
        // Without a range, any number is accepted.
        assertTrue(p.verifyValue("2.5"));
    }

    @Test
    public void pixelParameterWithoutRangeRejectsTheValue() {
        PixelParameter p = new PixelParameter(new ParamMetaData("DET.WIN"));
        // Without a range, a pixel value is rejected, which is the opposite of the number
        // parameter.
        assertFalse(p.verifyValue("10 20"));
    }

    @Test
    public void numericRangeOfAStringParameterIncludesItsBounds() {
        ParamMetaData meta = new ParamMetaData("DET.WIN.NX");
        // With a range of "1-9", both bounds are accepted: 9 passes and 10 fails.
        meta.setRange("1-9");
        StringParameter p = new StringParameter(meta);
        assertTrue(p.verifyValue("9"));
        assertFalse(p.verifyValue("10"));
    }

    @Test
    public void shortParameterFileContentReadsBackWhole() {
        ParamFileParameter p = new ParamFileParameter(new ParamMetaData("INS.PARFILE"));
        // Short parameter-file content is stored and read back unchanged, quotes and semicolon
        // included.
        p.setValue("PAF.NAME \"a\";");
        assertEquals("PAF.NAME \"a\";", p.getValue());
    }

    @Test
    public void displayStringOfAnUnsetValue() {
        StringParameter p = new StringParameter(new ParamMetaData("OBS.NAME"));
        // An unset value shows as the name, two tabs, empty quotes and a newline.
        assertEquals("OBS.NAME\t\t\"\"\n", p.toDisplayOBDParameterString());
    }

    @Test
    public void parametersWithoutValuesCompare() {
        StringParameter a = new StringParameter(new ParamMetaData("OBS.NAME"));
        StringParameter b = new StringParameter(new ParamMetaData("OBS.NAME"));
        // Two parameters with the same meta-data name and no values are equal.
        assertTrue(a.equals(b));
    }
}
