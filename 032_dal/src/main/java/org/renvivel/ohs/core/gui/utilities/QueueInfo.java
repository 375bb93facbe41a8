/*
 * Immutable value holding a queue name and id. Ordering, equality and hashCode all use both
 * fields, so they agree with each other, while toString gives only the name. compareTo, equals and
 * hashCode call methods on both fields, so neither may be null.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.io.Serializable;

/**
 * A queue of observation blocks as the lists and queries of the OT see it: its name and its
 * id in the repository. Queues sort by name, then id; the name is what a list shows.
 */
public class QueueInfo implements Comparable<QueueInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String queue;

	private final Integer queueId;

	public QueueInfo(String queue, Integer queueId) {
		this.queue = queue;
		this.queueId = queueId;
	}

	public String getQueue() {
		return queue;
	}

	public Integer getQueueId() {
		return queueId;
	}

	public int compareTo(QueueInfo other) {
		int byName = queue.compareTo(other.queue);
		// Compares by name first, then by id: ("A",2) sorts before ("B",1), and ("A",1) sorts
		// before ("A",2).
		return byName != 0 ? byName : queueId.compareTo(other.queueId);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QueueInfo)) {
			return false;
		}
		QueueInfo other = (QueueInfo) obj;
		return queue.equals(other.queue) && queueId.equals(other.queueId);
	}

	@Override
	public int hashCode() {
		return queue.hashCode() * 31 + queueId.hashCode();
	}

	@Override
	public String toString() {
		// Two queues with the same name but different ids print alike.
		return queue;
	}
}
