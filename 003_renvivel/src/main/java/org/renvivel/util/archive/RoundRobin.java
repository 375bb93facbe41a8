/*
 * Cycles endlessly through a list or array, yielding elements in order and wrapping from last to
 * first.
 */
package org.renvivel.util.archive;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RoundRobin<T>
    implements Iterable<T>
{
    private List<T> coll;
    /**
     * Starts at -1 so the first next() returns element 0; held by the outer object, so all its
     * iterators share one position.
     */
    private int index = -1;

    public RoundRobin(List<T> coll)
    {
        this.coll = coll;
    }

    public RoundRobin(T[] array)
    {
        this.coll = Arrays.asList(array);
    }

    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            private T t;

            public T next()
            {
                index = (index + 1) % coll.size();
                return t = coll.get(index);
            }

            public boolean hasNext()
            {
                return true;
            }

            public void remove()
            {
                throw new RuntimeException();
            }
        };
    }
}
