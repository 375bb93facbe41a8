/*
 * Drives PasteToClipboardAction against a minimal OBContainer that records the ids appended to it.
 * OTClipboard is the static shared source, filled by each test and cleared after it. The tests
 * cover pasting after existing entries in copy order, a later copy replacing an earlier one, and a
 * null copy pasting nothing.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.renvivel.ohs.phase2.apps.ot.gui.OBContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.OTClipboard;

/**
 * The OT's Paste: the OB ids last copied to the OT clipboard are appended to the queue.
 */
public class PasteToClipboardActionTest {

    /** A queue that only records the OB ids appended to it. */
    private static class Queue implements OBContainer {
        final List<Integer> obIds = new ArrayList<Integer>();
        /**
         * Returns what addAll returns. Only appendOBs and getObId use the recorded ids; the other
         * methods exist to satisfy the interface.
         */
        public boolean appendOBs(List<Integer> ids) { return obIds.addAll(ids); }
        public Integer[] getSelectedObs() { return new Integer[0]; }
        public void removeSelectedObs() { }
        public Integer getObId(int rowIndex) { return obIds.get(rowIndex); }
        public void setEnabled(boolean b) { }
    }

    @After
    public void clearClipboard() {
        // The clipboard is static, so clearing it keeps one test's copy out of the next.
        OTClipboard.clear();
    }

    @Test
    public void pasteAppendsTheCopiedObsInTheirOrder() {
        Queue queue = new Queue();
        queue.appendOBs(Arrays.asList(100));
        OTClipboard.insert(new Integer[] { 203, 201 });
        // The action is given a null event.
        new PasteToClipboardAction(queue).actionPerformed(null);
        assertEquals(Arrays.asList(100, 203, 201), queue.obIds);
    }

    @Test
    public void aNewCopyReplacesTheOldOneAndNothingCopiedPastesNothing() {
        OTClipboard.insert(new Integer[] { 1, 2 });
        OTClipboard.insert(new Integer[] { 3 });
        Queue queue = new Queue();
        new PasteToClipboardAction(queue).actionPerformed(null);
        assertEquals(Arrays.asList(3), queue.obIds);

        // After a null insert the paste must find nothing to append, so the new queue stays empty.
        OTClipboard.insert(null);
        Queue other = new Queue();
        new PasteToClipboardAction(other).actionPerformed(null);
        assertEquals(0, other.obIds.size());
    }
}
