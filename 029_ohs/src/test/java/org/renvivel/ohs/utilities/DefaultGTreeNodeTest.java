/*
 * Builds the three-level tree config, DB, PORT and checks the dotted path names it produces.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The dotted paths of the configuration tree's nodes. */
public class DefaultGTreeNodeTest {

    @Test
    public void theRootNodeHasItsNameAsPathAndNoParentPath() {
        DefaultGTreeNode root = new DefaultGTreeNode("config");
        DefaultGTreeNode db = new DefaultGTreeNode("DB");
        DefaultGTreeNode port = new DefaultGTreeNode("PORT");
        root.addChild(db);
        db.addChild(port);
        assertEquals("config", root.getPathName());
        assertEquals("", root.getPathParentName());
        // The root's name is left out of its descendants' paths, so PORT reads DB.PORT rather than
        // config.DB.PORT.
        assertEquals("DB.PORT", port.getPathName());
    }
}
