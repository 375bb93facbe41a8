/*
 * Base class for scheduling tree nodes: it keeps the node id, the owning SchedRep id and a status
 * that starts as NEW, and leaves the name and export file extension to subclasses.
 * getContainerType maps the runtime subclass to a container code by instanceof tests, and
 * compareTo orders nodes by id. A status is stored as one character through toChar and is read
 * back with valueOf(char).
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/*
 * A node of the scheduling tree of a run (SchedRep): an observation block node or one of
 * the containers holding nodes (folder, group, concatenation, time link). The nodes are
 * joined by SchedEdges, from the container to the node it holds.
 */
public abstract class SchedNode implements Serializable, Cloneable, Comparable<SchedNode> {

	private static final long serialVersionUID = 1L;

	/** The user priority a node has when none was given. */
	public static final Integer USER_PRIORITY_DEF = Integer.valueOf(1);

	/**
	 * Where the node stands between the local store and the repository; each constant is
	 * stored under a one-character code.
	 */
	public enum SchedNodeStatus {
		NEW('N'),
		CHECKED_OUT('O'),
		CHECK_OUT_PROGRESS('o'),
		CHECKED_IN('I'),
		CHECK_IN_PROGRESS('i');

		/**
		 * Lowercase codes mark a check-out or check-in still in progress, and uppercase codes the
		 * settled states. The lookup is case-sensitive, so 'o' and 'O' are different statuses.
		 */
		private char code;

		SchedNodeStatus(char code) {
			this.code = code;
		}

		public char toChar() {
			return code;
		}

		/**
		 * Returns the status with the given code, or null if none matches.
		 */
		public static SchedNodeStatus valueOf(char code) {
			for (SchedNodeStatus status : SchedNodeStatus.values()) {
				if (status.code == code) {
					return status;
				}
			}
			return null;
		}
	}

	protected Integer nodeId;

	private Integer schedRepId;

	private SchedNodeStatus status = SchedNodeStatus.NEW;

	public SchedNode() {
	}

	public SchedNode(Integer schedRepId) {
		this.schedRepId = schedRepId;
	}

	public Integer getNodeId() {
		return nodeId;
	}

	public void setNodeId(Integer nodeId) {
		this.nodeId = nodeId;
	}

	public Integer getSchedRepId() {
		return schedRepId;
	}

	public void setSchedRepId(Integer schedRepId) {
		this.schedRepId = schedRepId;
	}

	public SchedNodeStatus getStatus() {
		return status;
	}

	public void setStatus(SchedNodeStatus status) {
		this.status = status;
	}

	/** Nodes are ordered by their id (the sets and maps of parent nodes the DAOs build). */
	public int compareTo(SchedNode other) {
		// Compares boxed ids, so both nodes need a nodeId; a node with no id yet throws
		// NullPointerException here.
		return nodeId.compareTo(other.nodeId);
	}

	public boolean isCheckedIn() {
		// equals is called on the constant, so a null status reads as not checked in instead of
		// throwing.
		return SchedNodeStatus.CHECKED_IN.equals(status);
	}

	/** The name shown for the node; containers have their own. */
	public abstract String getName();

	/** The user priority of the node; containers have their own. */
	public Integer getUserPriority() {
		return USER_PRIORITY_DEF;
	}

	/** The extension of the file the node is exported to. */
	public abstract String getFileExtension();

	/**
	 * The code of the kind of container this node is (the string form of
	 * SchedEdge.ContainerType), null for a node that holds no other nodes.
	 */
	public String getContainerType() {
		// The chain tests the four container classes in a fixed order and stops at the first
		// match; any other node leaves type null.
		SchedEdge.ContainerType type = null;
		if (this instanceof FolderNode) {
			type = SchedEdge.ContainerType.FOLDER;
		} else if (this instanceof Group) {
			type = SchedEdge.ContainerType.GROUP;
		} else if (this instanceof Concatenation) {
			type = SchedEdge.ContainerType.CONCATENATION;
		} else if (this instanceof TimeLink) {
			type = SchedEdge.ContainerType.TIME_LINK;
		}
		// For a Group this returns "G", the ContainerType code, not the enum name "GROUP".
		return type == null ? null : type.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy that shares every referenced object with the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "nodeId = " + nodeId + "    schedRepId = " + schedRepId + "    status = " + status;
	}
}
