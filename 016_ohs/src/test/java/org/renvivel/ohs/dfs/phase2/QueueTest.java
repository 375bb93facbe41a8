/*
 * Checks Queue and MaskQueue step by step, tracing the resulting OB id order and sequence numbers
 * after each append, remove, move and sort.
 */
package org.renvivel.ohs.dfs.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

/**
 * The OT's queue of observation blocks: items are found by OB id, appended once each with the
 * next sequence number, removed by id and moved before or after another OB.
 */
public class QueueTest {

    private static Queue queueOf(Integer... obIds) {
        Queue q = new Queue();
        // A LinkedHashSet keeps the ids in the given order and drops repeats before they reach the
        // queue.
        q.appendQueueItems(new LinkedHashSet<Integer>(Arrays.asList(obIds)));
        return q;
    }

    private static List<Integer> ids(List<QueueItem> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (QueueItem item : items) {
            ids.add(item.getObId());
        }
        return ids;
    }

    @Test
    public void appendSkipsOBsAlreadyQueuedAndNumbersTheNewOnes() {
        Queue q = queueOf(11, 12);
        // OB 12 is already queued and is skipped, and OB 13 becomes the third item with sequence
        // 3. An id that was never queued, such as 99, yields null.
        q.appendQueueItems(new LinkedHashSet<Integer>(Arrays.asList(12, 13)));
        assertEquals(Arrays.asList(11, 12, 13), ids(q.getQueueList()));
        assertEquals(3, q.getSize());
        assertEquals(3, q.getQueueItemFromObId(13).getSequence());
        assertTrue(q.inQueueItems(12));
        assertNull(q.getQueueItemFromObId(99));
    }

    @Test
    public void removeTakesOutTheGivenOBsOnly() {
        Queue q = queueOf(11, 12, 13);
        // Id 99 is not in the queue and is ignored without error; only 12 is removed, which leaves
        // 11 and 13 with size 2.
        q.removeQueueItems(new LinkedHashSet<Integer>(Arrays.asList(12, 99)));
        assertEquals(Arrays.asList(11, 13), ids(q.getQueueList()));
        assertFalse(q.inQueueItems(12));
        assertEquals(2, q.getSize());
    }

    @Test
    public void movedOBsLandBeforeOrAfterTheTarget() {
        Queue q = queueOf(1, 2, 3, 4, 5);
        // OBs 4 and 5 keep their order and go in just before OB 2: 1 4 5 2 3.
        q.moveUpQueueItems(new Integer[] {4, 5}, 2);
        assertEquals(Arrays.asList(1, 4, 5, 2, 3), ids(q.getQueueList()));
        // OB 1 goes in just after OB 2: from 1 4 5 2 3 the order becomes 4 5 2 1 3.
        q.moveDownQueueItems(new Integer[] {1}, 2);
        assertEquals(Arrays.asList(4, 5, 2, 1, 3), ids(q.getQueueList()));
    }

    @Test
    public void sortedOBsMoveToTheFirstSelectedPosition() {
        Queue q = queueOf(1, 2, 3, 4, 5);
        // Of the selected OBs, 3 stands earlier, at index 2, so 5 and 3 are placed there in the
        // given order: 1 2 5 3 4.
        q.sortQueueItems(new Integer[] {5, 3});
        assertEquals(Arrays.asList(1, 2, 5, 3, 4), ids(q.getQueueList()));
    }

    @Test
    public void maskQueueKeepsItsOwnExecutionSequence() {
        MaskQueue q = new MaskQueue();
        // The repeated 7 is dropped, so 7 and 8 get sequences 1 and 2. The plain queue list stays
        // empty, which shows the execution sequence is kept apart.
        q.appendToExecSequence(new Integer[] {7, 8, 7});
        assertEquals(Arrays.asList(7, 8), ids(q.getExecutionSequence()));
        assertEquals(2, q.getExecutionSequence().get(1).getSequence());
        assertTrue(q.getQueueList().isEmpty());
    }
}
