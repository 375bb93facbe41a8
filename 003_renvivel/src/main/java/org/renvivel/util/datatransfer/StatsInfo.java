package org.renvivel.util.datatransfer;

/**
 * What a message tells the statistics keeper of the transfers it stands for.
 */
public interface StatsInfo
{
    /** @return true if the message carries statistics to keep */
    boolean canProcessInfo();

    /** @return the number of transfer requests */
    int getNumRequests();

    /** @return the number of bytes transferred */
    long getSize();

    /** @return when the transfers started, in milliseconds since the epoch */
    long getStartTime();
}
