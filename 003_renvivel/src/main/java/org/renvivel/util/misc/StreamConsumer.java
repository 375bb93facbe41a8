/*
 * Package-private subclass that adds no behaviour of its own. It only passes an optional thread
 * name to StreamConsumptionThread.
 */
package org.renvivel.util.misc;

/**
 * Consumes the output streams of the commands run by a {@link SystemCommand},
 * one stream after the other, on a thread of its own.
 */
class StreamConsumer extends StreamConsumptionThread {

  /** Creates a consumer on an unnamed thread. */
  StreamConsumer() {
    // A null name is handed to the superclass as it is.
    super(null);
  }

  /** @param threadName the name of the consumer's thread */
  StreamConsumer(final String threadName) {
    super(threadName);
  }
}
