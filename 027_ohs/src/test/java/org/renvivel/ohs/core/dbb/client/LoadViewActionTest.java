/*
 * Calls LoadViewAction's gTreeToArrayList through reflection to check how saved column entries are
 * ordered by their position child.
 */
package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.DefaultGTreeNode;

public class LoadViewActionTest {

    private static DefaultGTreeNode entry(String name, String position) {
        DefaultGTreeNode node = new DefaultGTreeNode("widget" + name);
        node.addChild(new DefaultGTreeNode("name", name));
        node.addChild(new DefaultGTreeNode("position", position));
        return node;
    }

    @Test
    public void savedPositionsWithAGapKeepEveryEntryInOrder() throws Exception {
        DefaultGTreeNode saved = new DefaultGTreeNode("columns");
        // Positions 2 and 0 leave a gap at 1 and arrive out of order, yet the result must still
        // hold both names in order of position.
        saved.addChild(entry("Title", "2"));
        saved.addChild(entry("Prog Id", "0"));

        LoadViewAction action = new LoadViewAction(new JFrame(), "Load", null, null, null, null);
        Method m = LoadViewAction.class.getDeclaredMethod("gTreeToArrayList",
                org.renvivel.ohs.core.utilities.GTreeNode.class, Vector.class);
        // setAccessible lets the reflective call reach the method even though it is not public.
        m.setAccessible(true);

        // An empty widget vector is passed, and the expected result is the names alone: "Prog Id"
        // first, then "Title".
        assertEquals(Arrays.asList("Prog Id", "Title"), m.invoke(action, saved, new Vector<DbbWidget>()));
    }
}
