/*
 * sortQueueItems takes the given ids out and puts them, in the given order, where the first of
 * them stood in the current order; 1 2 3 4 5 sorted by 5 3 gives 1 2 5 3 4, since 3 stood at index
 * 2. Items appended without a type list their own ids as unique ids.
 */
package org.renvivel.ohs.dfs;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class QueueTest {

    @Test
    public void sortedOBsMoveToTheFirstSelectedPosition() {
        Queue q = new Queue();
        q.appendQueueItems(new long[] {1, 2, 3, 4, 5});
        q.sortQueueItems(new long[] {5, 3});
        assertArrayEquals(new long[] {1, 2, 5, 3, 4}, q.getAllOBIds());
    }

    @Test
    public void itemsWithoutATypeGiveTheirUniqueIds() {
        Queue q = new Queue();
        q.appendQueueItems(new long[] {1, 2});
        assertArrayEquals(new long[] {1, 2}, q.getAllUniqueOBIds());
    }
}
