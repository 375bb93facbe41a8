/*
 * Checks the adaptors that read and write a bean property named by its suffix, such as "Ratio" for
 * getRatio and setRatio, as text.
 */
package org.renvivel.ohs.core.docview.datatrans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjAdaptorTest {

    /**
     * Name has a getter and a setter; there is no Comment property at all.
     */
    public static class Target {
        public String getName() { return "NGC 253"; }
        public void setName(String name) { }
        private float ratio_;
        public float getRatio() { return ratio_; }
        public void setRatio(float ratio) { ratio_ = ratio; }
    }

    @Test
    public void aLargeFloatIsShownAsTextItCanReadBack() {
        Target target = new Target();
        FloatAdaptor adaptor = new FloatAdaptor(target, "Ratio");
        adaptor.setValue("1234.5");
        assertEquals("1234.5", adaptor.getValue());
        // Writing the displayed text back must restore the same float exactly.
        adaptor.setValue(adaptor.getValue());
        assertEquals(1234.5f, target.getRatio(), 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void switchingToAPropertyWithoutGetterIsRejected() {
        StringAdaptor adaptor = new StringAdaptor();
        adaptor.setObject(new Target());
        adaptor.setProperty("Name");

        // Target has no getComment, so switching to this property must throw.
        adaptor.setProperty("Comment");
    }
}
