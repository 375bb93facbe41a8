/*
 * Wraps one observation-block summary as a leaf row of the scheduling tree table. Names, ids and
 * most column values are read from the SummaryObsBlock. userPriority and all writes other than
 * name go to the ObsBlockNode reached through the inherited edge, and properties neither side has
 * fall back to the edge itself. Editability follows isLocked, which combines the READONLY
 * configuration flag, the node's checked-in state and the summary's read-only flag.
 */
package org.renvivel.ohs.gui.treetable;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

public class JXTreeNodeObsBlock extends JXTreeNodeSchedNode {

	private SummaryObsBlock summaryObsBlock;

	private static Logger stdlog = Logger.getLogger(JXTreeNodeObsBlock.class);

	/**
	 * Bean description of summaryObsBlock, filled on first use by getNodeProps and kept for all
	 * later lookups.
	 */
	private Map<?, ?> nodeProps;

	public JXTreeNodeObsBlock() {
		super();
	}

	public JXTreeNodeObsBlock(JXTreeNodeFactory jxTreeNodeFactory,
			SchedTreeModel model, SummaryObsBlock summaryObsBlock) {
		super(jxTreeNodeFactory, model);
		this.summaryObsBlock = summaryObsBlock;
	}

	public JXTreeNodeObsBlock(JXTreeNodeFactory jxTreeNodeFactory,
			SchedTreeModel model, JXTreeNodeSchedNode parent, SummaryObsBlock summaryObsBlock) {
		super(jxTreeNodeFactory, model, parent);
		this.summaryObsBlock = summaryObsBlock;
	}


	/**
	 * Always a leaf, so the tree never expands a block row even if the model supplied children.
	 */
	public boolean isLeaf() {
		return true;
	}


	public String toString() {
		return summaryObsBlock.getName() + " id: " +
			summaryObsBlock.getObId();
	}


	public String getName() {
		return summaryObsBlock.getName();
	}


	public void setName(String name) {
		summaryObsBlock.setName(name);
	}


	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isEditable(int column) {
		return ! isLocked();
	}


	/**
	 * Resolves a column value in a fixed order: userPriority, localId and numTimeIntervals are
	 * special cases, then summary bean properties, then edge bean properties. Summary and edge
	 * values come back as BeanUtils strings, and any exception, such as a failed cast of the
	 * scheduled node, yields null.
	 */
	public Object getProperty(String propertyName) {
		try {

			if (stdlog.isDebugEnabled()) {
				stdlog.debug("propertyName:" + propertyName);
			}

			ObsBlockNode obsBlockNode = (ObsBlockNode) getSchedEdge().getSchedNode();
			
			// userPriority is shown only when every ancestor is a folder; e.g. a block directly
			// under a folder gets its priority, while a block under a time link gets null.
			if(propertyName.equals("userPriority")) {
				if(isNodeRunChild(this)) {
					return obsBlockNode.getUserPriority();
				}
				return null;
			}


			if(propertyName.equals("localId")) {
				return getLocalId();
			}

			// Only the row at edge index 0 of a time link shows the interval count, so the count
			// appears once per link; when the edge is not a TimeLinkEdge, this branch is skipped
			// and the summary lookup below handles the name.
			if (propertyName.equals("numTimeIntervals") && getSchedEdge() instanceof TimeLinkEdge) {
				if(getSchedEdge().getIndex() == 0)
					return summaryObsBlock.getNumTimeIntervals();
				return null;
			}

			if (getNodeProps().containsKey(propertyName)) {
				Object value = BeanUtils.getProperty(summaryObsBlock, propertyName);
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
			return null;
		}
	}


	/**
	 * Describes the summary once and caches the map in nodeProps.
	 */
	private Map<?, ?> getNodeProps()
	throws IllegalAccessException,
	InvocationTargetException,
	NoSuchMethodException {
		if (nodeProps == null) {
			nodeProps = BeanUtils.describe(summaryObsBlock);
		}
		return nodeProps;
	}


	/**
	 * Also accepts any property of the summary, which the inherited check on the scheduled node
	 * and edge does not see; errors are logged and count as absent.
	 */
	public boolean hasProperty(String propertyName) {
		boolean superHasProperty = super.hasProperty(propertyName);
		if (superHasProperty)
			return superHasProperty;
		try {

			Map<?, ?> nodeProps = BeanUtils.describe(summaryObsBlock);
			if (!nodeProps.containsKey(propertyName)) {
				return false;
			}

		} catch (Exception e) {
			stdlog.error(e);
			return false;
		}

		return true;
	}


	/**
	 * Writes go to the ObsBlockNode and the edge, not to the summary, except name, which setName
	 * stores on the summary. userPriority needs an Integer value; other names are set on the node
	 * if it has them, else on the edge if it has them, else dropped.
	 */
	public void setProperty(String propertyName, Object value) {
		ObsBlockNode obsBlockNode = (ObsBlockNode) getSchedEdge().getSchedNode();

		if (propertyName.equals("name")) {
			setName(value.toString());
		} else if (propertyName.equals("userPriority")) {
			obsBlockNode.setUserPriority((Integer) value);
		} else
			try {
				Map<?, ?> nodeProps = BeanUtils.describe(obsBlockNode);
				if (nodeProps.containsKey(propertyName)) {
					BeanUtils.setProperty(obsBlockNode, propertyName, value);
				} else {
					SchedEdge edge = getSchedEdge();
					Map<?, ?> edgeProps = BeanUtils.describe(edge);
					if (edgeProps.containsKey(propertyName)) {
						BeanUtils.setProperty(edge, propertyName, value);
					}
				}

			} catch (Exception e) {
			}
	}


	public SummaryObsBlock getSummaryObsBlock() {
		return summaryObsBlock;
	}


	public void setSummaryObsBlock(SummaryObsBlock summaryObsBlock) {
		this.summaryObsBlock = summaryObsBlock;
	}


	public Integer getRemoteId() {
		return summaryObsBlock.getRemoteId();
	}


	/**
	 * Unlocked whenever READONLY is configured false. Otherwise, including when READONLY is absent
	 * and the default true applies, the block is locked if its scheduled node is checked in, else
	 * it follows the summary's read-only flag; e.g. READONLY true, not checked in and summary not
	 * read-only gives unlocked.
	 */
	public boolean isLocked() {

		boolean readonly = true;

		if (Configuration.exists("READONLY")) {
			readonly = Configuration.getBooleanParam("READONLY").getValue().booleanValue();
		}

		if (!readonly) {
			return false;
		}

		if (getSchedEdge().getSchedNode().isCheckedIn()) {
			return true;
		}

		return summaryObsBlock.isReadOnly();

	}


	/**
	 * The local id is the summary's observation-block id, the same value toString shows after the
	 * name.
	 */
	public Integer getLocalId() {
		return summaryObsBlock.getObId();
	}

}
