/*
 * Describes one parent-to-child link in the scheduling tree, with the child's position and the
 * kind of the parent container. Two enums map container kinds to the one-letter codes they are
 * stored under. They share C, T and G but differ on lookup: ContainerType.fromCode gives null for
 * an unknown code, while Type.fromCode falls back to UNDEFINED. Both toString methods return the
 * code, so string concatenation writes the stored form.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/*
 * Edge of the scheduling tree: joins a container (the parent node) to a node it holds, at
 * a position (index) among the container's children.
 */
public class SchedEdge implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of container on the parent end of an edge, stored under a one-character code.
	 */
	public enum ContainerType {
		FOLDER("F"),
		GROUP("G"),
		CONCATENATION("C"),
		TIME_LINK("T");

		private final String code;

		ContainerType(String code) {
			this.code = code;
		}

		/** Returns the type with the given code, or null if none matches. */
		public static ContainerType fromCode(String code) {
			for (ContainerType type : values()) {
				// equals is called on the constant's code, so a null argument matches nothing and
				// returns null instead of throwing.
				if (type.code.equals(code)) {
					return type;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	/**
	 * The container an observation block is executed in, as the tools show it; its string
	 * form is the container code.
	 */
	public enum Type {
		CONCATENATION("C"),
		TIME_LINK("T"),
		GROUP("G"),
		UNDEFINED("U");

		private final String code;

		Type(String code) {
			this.code = code;
		}

		/** Returns the type with the given code, UNDEFINED if none matches. */
		public static Type fromCode(String code) {
			// A null or unknown code, such as "X", matches no constant and ends at UNDEFINED.
			for (Type type : values()) {
				if (type.code.equals(code)) {
					return type;
				}
			}
			return UNDEFINED;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	private Integer edgeId;

	/**
	 * These three fields are protected, so subclasses and classes in this package can set them
	 * without going through the setters.
	 */
	protected SchedNode schedNode;

	protected SchedNode parentNode;

	protected Integer index;

	private ContainerType parentType;

	public SchedEdge() {
	}

	public SchedEdge(SchedNode schedNode, SchedNode parentNode, Integer index) {
		this.schedNode = schedNode;
		this.parentNode = parentNode;
		this.index = index;
	}

	public Integer getEdgeId() {
		return edgeId;
	}

	public void setEdgeId(Integer edgeId) {
		this.edgeId = edgeId;
	}

	public SchedNode getSchedNode() {
		return schedNode;
	}

	public void setSchedNode(SchedNode schedNode) {
		this.schedNode = schedNode;
	}

	public SchedNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(SchedNode parentNode) {
		this.parentNode = parentNode;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public ContainerType getParentType() {
		return parentType;
	}

	public void setParentType(ContainerType parentType) {
		this.parentType = parentType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy: the copy refers to the same child and parent nodes as the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "edgeId = " + edgeId + "    parentType = " + parentType + "    index = " + index;
	}
}
