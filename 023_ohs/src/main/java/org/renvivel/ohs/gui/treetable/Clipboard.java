/*
 * Holds the nodes last copied or cut together with a CopyType that says what part of them was
 * copied. copy with an array resets the type to NODE, while copy with one node wraps it in a
 * one-element array with the given type. cut keeps whatever type was set before.
 */
package org.renvivel.ohs.gui.treetable;

public class Clipboard {
	/**
	 * Public, so code may replace the nodes directly without touching the cut flag or the type.
	 */
	public JXTreeNodeSchedNode[] nodes;

	public enum CopyType {
		NODE("NODE"), OB_COMMENTS("OB_COMMENTS"), OB_INSTR_COMMENTS("OB_INSTR_COMMENTS"), OB_ACQUISITON(
				"OB_ACQUISITON"), OB_TARGET("OB_TARGET"), OB_CONSTR_SET(
				"OB_CONSTR_SET"), OB_OBS_DESC("OB_OBS_DESC"), OB_FCHARTS(
				"OB_FCHARTS"), OB_TIME_INTS("OB_TIME_INTS"), OB_SID_TIME_INTS(
				"OB_SID_TIME_INTS");

		private String code;

		public String toString() {
			return this.code;
		}

		private CopyType(String code) {
			this.code = code;
		}
	}

	private boolean cut = false;

	private CopyType type = CopyType.NODE;

	public void copy(JXTreeNodeSchedNode[] nodes) {
		this.nodes = nodes;
		this.type = CopyType.NODE;
		cut = false;
	}

	public void cut(JXTreeNodeSchedNode[] nodes) {
		this.nodes = nodes;
		// The type is not reset, so a cut after copy(node, OB_TARGET) still reports OB_TARGET.
		cut = true;
	}

	public JXTreeNodeSchedNode[] getCopiedNodes() {
		return nodes;
	}

	public boolean isCut() {
		return cut;
	}

	public CopyType getType() {
		return type;
	}

	public void setType(CopyType type) {
		this.type = type;
	}

	public void copy(JXTreeNodeSchedNode treeNodeSchedNode, CopyType copyType) {
		nodes = new JXTreeNodeSchedNode[] { treeNodeSchedNode };
		type = copyType;
		cut = false;
	}

	public void clear() {
		// Leaves an empty array rather than null, and keeps the cut flag and the type as they
		// were.
		nodes = new JXTreeNodeSchedNode[0];
	}
}
