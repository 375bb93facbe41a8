/*
 * Immutable holder of two values; both references are set once in the constructor and may be null.
 */
package org.renvivel.util.archive;

/**
 * Two values held together, e.g. a file id and the file it was retrieved to.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Pair<A, B>
{
    private final A first;

    private final B second;

    /**
     * equals and hashCode are not overridden, so two pairs holding equal values are still
     * different keys in a map.
     */
    public Pair(final A first, final B second)
    {
        this.first = first;
        this.second = second;
    }

    public A getFirst()
    {
        return first;
    }

    public B getSecond()
    {
        return second;
    }
}
