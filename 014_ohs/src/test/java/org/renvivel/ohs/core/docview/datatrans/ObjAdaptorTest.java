package org.renvivel.ohs.core.docview.datatrans;

import org.junit.Test;

public class ObjAdaptorTest {

    public static class Target {
        public String getName() { return "NGC 253"; }
        public void setName(String name) { }
    }

    @Test(expected = IllegalArgumentException.class)
    public void switchingToAPropertyWithoutGetterIsRejected() {
        StringAdaptor adaptor = new StringAdaptor();
        adaptor.setObject(new Target());
        adaptor.setProperty("Name");

        adaptor.setProperty("Comment");
    }
}
