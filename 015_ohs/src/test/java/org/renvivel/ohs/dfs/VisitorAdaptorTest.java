package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * VisitorAdaptor: a visit it does not handle itself gives back the client's data context.
 */
public class VisitorAdaptorTest {

    @Test
    public void aDefaultVisitReturnsTheDataContext() {
        Object data = new StringBuffer("context");
        assertSame(data, new Queue().accept(new VisitorAdaptor(), data));
    }
}
