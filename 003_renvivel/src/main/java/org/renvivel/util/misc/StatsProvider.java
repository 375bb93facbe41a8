package org.renvivel.util.misc;

/**
 * A message that carries transfer statistics, gathered by the
 * {@link StatsAccumulatorTask}.
 */
public interface StatsProvider
{
    /** @return true if this message takes part in the statistics. */
    boolean canProvideStats();

    /** @return the number of elements (files) this message stands for. */
    int getNumElements();

    /** @return the size in bytes of the elements this message stands for. */
    long getSize();

    /** @return the time, in milliseconds since the epoch, at which the handling of this message began. */
    long getStartTime();
}
