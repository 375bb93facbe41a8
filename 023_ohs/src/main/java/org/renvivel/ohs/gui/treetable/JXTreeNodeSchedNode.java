/*
 * Base tree-table node that pairs one SchedEdge from a SchedTreeModel with a list of child nodes
 * built through a JXTreeNodeFactory, and exposes the edge's scheduled node and the edge itself as
 * named properties through BeanUtils. Construction walks the model recursively, so building the
 * root builds the whole subtree. Insert and remove keep each child edge's index equal to its
 * position in the children list. Subclasses supply the name, ids, lock state and editability;
 * several MutableTreeTableNode methods throw instead of being used, and equality is by edge id.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public abstract class JXTreeNodeSchedNode implements MutableTreeTableNode {

	private static Logger stdlog = Logger.getLogger(JXTreeNodeSchedNode.class);

	private Icon icon;

	private String toolTip;

	private SchedEdge edge;

	private JXTreeNodeSchedNode parent;

	/**
	 * Child nodes in display order; after insert or remove, position i matches the index stored on
	 * that child's edge.
	 */
	private List<JXTreeNodeSchedNode> children;
	
	private List<String> nodeCommands;

	/**
	 * Child node classes accepted by allowsChild; stays null until setAllowedChildren is called.
	 */
	private List<Class<?>> allowedChildren;

	private JXTreeNodeFactory jxTreeNodeFactory;

	private Color lockedColor;

	private Color unLockedColor;

	private Color markedColor;
	private Boolean isMarked;

	public JXTreeNodeSchedNode() {
	}

	
	public JXTreeNodeSchedNode(JXTreeNodeFactory jxTreeNodeFactory, SchedTreeModel model) {
        this(jxTreeNodeFactory, model, null);
	}

	
	/**
	 * Fields and the children list must be set before addChildren, because the factory receives
	 * this node as the parent of each new child and each child is appended to the list.
	 */
	public JXTreeNodeSchedNode(JXTreeNodeFactory jxTreeNodeFactory,
			SchedTreeModel model, JXTreeNodeSchedNode parent) {
		this.jxTreeNodeFactory = jxTreeNodeFactory;
		this.parent = parent;
		this.edge = model.getSchedEdge();
		this.children = new ArrayList<JXTreeNodeSchedNode>();
		addChildren(model);
	}

	
	/**
	 * Each child model gets a node from the factory; a null result drops that child and its whole
	 * subtree from the tree.
	 */
	private void addChildren(SchedTreeModel model) {
		List<SchedTreeModel> modelChildren = model.getChildren();
        
		for (SchedTreeModel node : modelChildren) {
			JXTreeNodeSchedNode schedJXTreeNode = jxTreeNodeFactory.getSchedJXTreeNode(node,this);
			if(schedJXTreeNode != null)
                children.add(schedJXTreeNode);
		}
	}

	public List<String> getNodeCommands() {
		return nodeCommands;
	}
	public void setNodeCommands(List<String> nodeCommands) {
		this.nodeCommands = nodeCommands;
	}
 
	 public Enumeration<? extends MutableTreeTableNode> children() {
		return new IteratorEnumeration(children.listIterator());
	}

	 /**
	  * Returns the internal list itself; changes made through it skip the edge renumbering done by
	  * insert and remove.
	  */
	 public List<JXTreeNodeSchedNode> getChildrenList() {
		 return children;
	}

	public SchedEdge getSchedEdge() {
		return edge;
	}

	public void setSchedEdge(SchedEdge value) {
		edge = value;
	}

	public Icon getIcon() {
		return icon;
	}


	public void setIcon(Icon icon) {
		this.icon = icon;
	}


	public String getToolTip() {
		return toolTip;
	}


	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}


	public abstract String getName();


	public abstract void setName(String name);


	public abstract Integer getLocalId();
 

	public abstract Integer getRemoteId();


	/**
	 * Matches on the exact runtime class, so a subclass of an allowed class is not accepted.
	 */
	public boolean allowsChild(JXTreeNodeSchedNode node) {
		Class<? extends JXTreeNodeSchedNode> nodeClass = node.getClass();
		return allowsChild(nodeClass);
	}


	public boolean allowsChild(Class<?> nodeClass){
		return allowedChildren.contains(nodeClass);
	}

	
	/**
	 * True when the scheduled node's bean description has the property, else when the edge's does;
	 * exceptions are logged and give false.
	 */
	public boolean hasProperty(String propertyName) {
		try {
			SchedNode schedNode = getSchedEdge().getSchedNode();
			Map<?, ?> nodeProps = BeanUtils.describe(schedNode);
			if (nodeProps.containsKey(propertyName)) {
				return true;
			}
			SchedEdge edge = getSchedEdge();
			Map<?, ?> edgeProps = BeanUtils.describe(edge);
			if (!edgeProps.containsKey(propertyName)) {
				return false;
			}

		} catch (Exception e) {
			stdlog.error(e);
			return false;
		}
		return true;
	}


	/**
	 * remoteId, localId and status are answered before any bean lookup, status always as an empty
	 * string. Other names come from the scheduled node, then the edge, as BeanUtils strings, or
	 * null if neither has them or a lookup throws.
	 */
	public Object getProperty(String propertyName) {
		try {

			if (stdlog.isDebugEnabled()) {
				stdlog.debug("propertyName:" + propertyName);
			}

			SchedNode schedNode = getSchedEdge().getSchedNode();
			Map<?, ?> nodeProps = BeanUtils.describe(schedNode);

			if (propertyName.equals("remoteId")) {
				return getRemoteId();
			}

			if (propertyName.equals("localId")) {
			    return getLocalId();
			}
				

			if (propertyName.equals("status")) {
				return "";
			}

			if (nodeProps.containsKey(propertyName)) {
				Object value = BeanUtils.getProperty(schedNode, propertyName);
				return value;
			}
			SchedEdge edge = getSchedEdge();
			Map<?, ?> edgeProps = BeanUtils.describe(edge);
			if (!edgeProps.containsKey(propertyName)) {
				return null;
			}

			Object value = BeanUtils.getProperty(edge, propertyName);
			return value;
		} catch (Exception e) {
			stdlog.error(e);
			return null;
		}
	}

	/**
	 * Sets the property on the scheduled node when it has it, otherwise on the edge when it has
	 * it; an unknown name changes nothing and failures are only logged.
	 */
	public void setProperty(String propertyName, Object value) {
		try {
			SchedNode schedNode = getSchedEdge().getSchedNode();
			Map<?, ?> nodeProps = BeanUtils.describe(schedNode);
			if (nodeProps.containsKey(propertyName)) {
				BeanUtils.setProperty(schedNode, propertyName, value);
			} else {
				SchedEdge edge = getSchedEdge();
				Map<?, ?> edgeProps = BeanUtils.describe(edge);
				if (edgeProps.containsKey(propertyName)) {
					BeanUtils.setProperty(edge, propertyName, value);
				}

			}

		} catch (Exception e) {
			stdlog.error(e);
		}
	}

	public abstract boolean isEditable(int column);



	public JXTreeNodeSchedNode getChildAt(int aIndex) {
		return children.get(aIndex);
	}


	public int getChildCount() {
		return children.size();
	}


	/**
	 * indexOf uses equals, which compares edge ids, so a different node over the same edge id
	 * reports the same position.
	 */
	public int getIndex(TreeNode aNode) {
		int index = children.indexOf(aNode);
		return index;
	}


	public JXTreeNodeSchedNode getParent() {
		return parent;
	}


	/**
	 * A node is a leaf exactly when it has no children, regardless of allowedChildren.
	 */
	public boolean isLeaf() {
		return children.size() <= 0;
	}

	
	/**
	 * Sets the parent, places the child, then renumbers edges from index onward so stored indexes
	 * track positions; e.g. with three children, inserting at 1 moves the old 1 and 2 to 2 and 3
	 * and sets indexes 1 to 3. An index at or past the end appends, and the returned position is
	 * found with indexOf.
	 */
	public int insert(JXTreeNodeSchedNode child, int index) {

		child.setParent(this);
		int insertIndex;

		if (index < children.size()) {
			children.add(index, child);
			insertIndex = index;
		} else {
			children.add(child);
			insertIndex = children.indexOf(child);
		}

		for (int i = index; i < children.size(); i++) {
			SchedEdge edge = children.get(i)
			.getSchedEdge();
			edge.setIndex(i);
		}

		return insertIndex;
	}
	
	/**
	 * Casts, so a node of any other MutableTreeTableNode type raises ClassCastException.
	 */
	public void insert(MutableTreeTableNode child, int index) {
		JXTreeNodeSchedNode treeNodeChild = (JXTreeNodeSchedNode) child;
		insert(treeNodeChild, index);
	}
	
	/**
	 * Only children after the removed position move, so renumbering starts at index.
	 */
	public void remove(int index) {
		children.remove(index);
		for (int i = index; i < children.size(); i++) {
			SchedEdge edge = children.get(i)
			.getSchedEdge();
			edge.setIndex(i);
		}
	}

	
	/**
	 * The removed position is not known here, so every remaining child is renumbered from 0, even
	 * when the node was not a child.
	 */
	public void remove(JXTreeNodeSchedNode node) {
		children.remove(node);
		for (int i = 0; i < children.size(); i++) {
			SchedEdge edge = children.get(i)
			.getSchedEdge();
			edge.setIndex(i);
		}
	}
	
	public void remove(MutableTreeTableNode node) {
		remove((JXTreeNodeSchedNode) node);
	}

	
	/**
	 * A root has a null parent, so calling this on it throws NullPointerException.
	 */
	public void removeFromParent() {
		parent.remove(this);
	}

	
	/**
	 * insert calls this on the child; on its own it leaves both the old and the new parent's
	 * children lists unchanged.
	 */
	public void setParent(JXTreeNodeSchedNode newParent) {
		parent = newParent;
	}
		
	public void setParent(MutableTreeTableNode newParent) {
		setParent((JXTreeNodeSchedNode) newParent);
	}
		
	
	/**
	 * Ignores the object; node content comes from the edge.
	 */
	public void setUserObject(Object object) {
	}

	
	public List<Class<?>> getAllowedChildren() {
		return allowedChildren;
	}

	
	public void setAllowedChildren(List<Class<?>> allowedChildren) {
		this.allowedChildren = allowedChildren;
	}

	
	/**
	 * Walks up the parent chain and reports whether anotherNode is on it; null or this node itself
	 * gives false, so a node is not its own ancestor here.
	 */
	public boolean isNodeAncestor(MutableTreeTableNode anotherNode) {

		if (anotherNode == null) {
			return false;
		}

		if(this == anotherNode)
			return false;
		
		MutableTreeTableNode ancestor = this;

		do {
			if (ancestor == anotherNode) {
				return true;
			}
		} while ((ancestor = (MutableTreeTableNode)ancestor.getParent()) != null);

		return false;
	}

	
	/**
	 * Replaces in place without setting the new node's parent or updating its edge index.
	 */
	public void setChildAt(JXTreeNodeSchedNode node, int index) {
		children.set(index, node);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[" + this.getClass().getName() + ",");
		buffer.append("name = " + getName());
		buffer.append("]");

		return buffer.toString();
	}
	
	/**
	 * getValueAt and setValueAt below throw, so column values go through getProperty and
	 * setProperty instead.
	 */
	public int getColumnCount() {
		return 0;
	}


	/**
	 * JXTreeNodeObsBlock and JXTreeNodeTimeLink override this; reaching the base version raises a
	 * RuntimeException.
	 */
	public boolean getAllowsChildren() {
		throw new RuntimeException("No supposed to be called");
	}


	public Object getUserObject() {
		throw new RuntimeException("No supposed to be called");
	}


	public Object getValueAt(int arg0) {
		throw new RuntimeException("No supposed to be called");
	}


	public void setValueAt(Object arg0, int arg1) {
		throw new RuntimeException("No supposed to be called");
	}

	/**
	 * Counts ancestors that are not JXTreeNodeFolder instances and returns true only for zero;
	 * e.g. a folder parent under a root folder gives 0 and true, a time-link parent gives 1 and
	 * false. A node with no parent also gives true.
	 */
	protected boolean isNodeRunChild(JXTreeNodeSchedNode node) {
		JXTreeNodeSchedNode nodeParent = node.getParent();
		int numNodes = 0;
		while(nodeParent != null) {
			if(!(nodeParent instanceof JXTreeNodeFolder))
				numNodes++;
			nodeParent = nodeParent.getParent();
		}
		if(numNodes == 0)
			return true;
		else 
			return false;

	}
	
	public abstract boolean isLocked();

	/**
	 * So far instanced are in the same tree if the
	 * edges are the same
	 *  
	 */
	public boolean equals(Object obj) {
		// Requires the same class; two null edges are equal, and when both edges have ids those
		// ids decide. If either id is null it falls back to Object identity, already known false
		// at that point. The children list relies on this in indexOf and remove.
		if(this == obj)
			return true;
		
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JXTreeNodeSchedNode other = (JXTreeNodeSchedNode) obj;
		if (edge == null) {
			if (other.edge != null)
				return false;
			return true;
		}
			else {
				
				Integer thisEdgeId = getSchedEdge().getEdgeId();
				Integer otherEdgeId = other.getSchedEdge().getEdgeId();
				if(thisEdgeId != null && otherEdgeId != null) {
					return thisEdgeId.equals(otherEdgeId);
				}
			}
		
		return super.equals(other);
		
		
	}

	public Color getLockedColor() {
		return lockedColor;
	}

	public void setLockedColor(Color lockedColor) {
		this.lockedColor = lockedColor;
	}


	public Color getUnlockedColor() {
		return unLockedColor;
	}


	public void setUnLockedColor(Color unLockedColor) {
		this.unLockedColor = unLockedColor;
	}

	public Color getMarkedColor() {
		return markedColor;
	}

	public void setMarkedColor(Color markedColor) {
		this.markedColor = markedColor;
	}
	
	/**
	 * Unboxes the Boolean, so it throws NullPointerException until setMarked stores a non-null
	 * value.
	 */
	public boolean isMarked() {
		return isMarked;
	}

	public void setMarked(Boolean isMarked) {
		this.isMarked = isMarked;
	}
}
