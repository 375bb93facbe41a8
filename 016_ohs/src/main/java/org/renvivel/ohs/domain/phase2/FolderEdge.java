/*
 * Places a scheduling node at an index inside a folder: the three-argument constructor passes
 * node, parent and index to SchedEdge and tags the parent as FOLDER, and toString reads both node
 * ids, so both nodes must be set.
 */
package org.renvivel.ohs.domain.phase2;

/*
 * Edge whose parent container is a folder.
 */
public class FolderEdge extends SchedEdge {

	private static final long serialVersionUID = 1L;

	public FolderEdge() {
		super();
	}

	public FolderEdge(SchedNode schedNode, SchedNode parentNode, int index) {
		super(schedNode, parentNode, index);
		setParentType(SchedEdge.ContainerType.FOLDER);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		FolderEdge obj = null;

		obj = (FolderEdge) super.clone();
		return obj;
	}

	@Override
	public String toString() {
		return "FolderEdge parentNode: " + parentNode.getNodeId() + "; "
				+ "schedNode: " + schedNode.getNodeId() + ";" + "index: "
				+ index;
	}
}
