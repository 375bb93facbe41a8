/*
 * Exports a tree of sched nodes to a directory, fetching each node's observation block, children
 * and names from the remote service, and lists the file names such an export produces.
 * exportSchedNode dispatches on node type: observation block nodes go to the inherited OB or CB
 * export, folders only recurse, and groups, concatenations and time links go to the container
 * export. Filename listing walks the same child tree. remoteService must be set before any export
 * or listing call.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.Utils;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;

/**
 * This class is responsible for exporting sched node structures from a particular phase 2 proposal
 * through the DBB.
 */
class ImpexExportDbb extends ImpexExport {

	private static Logger stdlog = Logger.getLogger(ImpexExportDbb.class);
	/**
	 * Stays null until setRemoteService is called, so every export or filename call before then
	 * fails with a NullPointerException.
	 */
	private P2ppService remoteService;

	@Override
	void exportSchedNode(String dir, SchedNode node) throws ServiceException {

		if (node instanceof ObsBlockNode) {
			ObsBlockNode obsBlockNode = (ObsBlockNode) node;
			// get ob
			ObsBlock ob = remoteService.findObById(obsBlockNode.getObId());
			stdlog.debug("Exporting object to the directory: " + dir);

			// export OB
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				// Only the OBS_BLOK type takes the OB path; every other block type is exported as
				// a CB.
				exportOB(dir, ob, obsBlockNode.getUserPriority());
			}
			else {
				exportCB(dir, ob, obsBlockNode.getUserPriority());
			}
		}
		else {
			try {
				if (node instanceof FolderNode) {
					exportFolder(dir, node);
				}
				else if (node instanceof Group
				         || node instanceof Concatenation
				         || node instanceof TimeLink) {
					exportContainerNode(dir, node);
				}
				else {
					// An unsupported node type stops the export with an error rather than being
					// skipped.
					throw new ServiceException("Export not implemented for: "
					                           + node.getClass());
				}
			}
			catch (IOException e) {
				// Only this branch wraps IOException; the block branch above throws
				// ServiceException directly.
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * This method exports a folder node.
	 */
	private void exportFolder(String dir, SchedNode node) throws ServiceException {
		// now recurse the children

		List<SchedEdge> children = remoteService
		                .findChildrenForRemoteId(node.getNodeId());

		// Children are exported into the same dir the folder was given, so folders produce no file
		// or subdirectory of their own.
		for (SchedEdge schedEdge : children) {
			exportSchedNode(dir, schedEdge.getSchedNode());
		}

	}

	@Override
	List<String> getExportSimpleFilenames(SchedNode node) throws ServiceException {

		List<String> filenames = new ArrayList<String>();
		recursiveGetFilenames(node, filenames);
		return filenames;
	}

	private void recursiveGetFilenames(SchedNode node, List<String> filenames) throws ServiceException {

		// Folders are skipped because getExportFilename throws for them; their children are still
		// listed. A folder holding a group with two blocks yields the group's .grp name, then the
		// two .obx names.
		if (!(node instanceof FolderNode)) {
			// append the current filename
			String name = getExportFilename(node);
			filenames.add(name);
		}

		// get the children
		List<SchedEdge> children = remoteService
		                .findChildrenForRemoteId(node.getNodeId());
		for (SchedEdge schedEdge : children) {
			SchedNode child = schedEdge.getSchedNode();
			recursiveGetFilenames(child, filenames);
		}
	}

	/**
	 * Export the children.
	 * 
	 * @param dir
	 * @param f
	 * @param node
	 * @throws ServiceException
	 */
	@Override
	protected void exportChildren(String dir, PafFile f, SchedNode node) throws ServiceException {

		List<SchedEdge> children = remoteService
		                .findChildrenForRemoteId(node.getNodeId());
		Integer numChildren = children.size();
		// With no children neither the NUMCHILDREN line nor the blank line is written.
		if (numChildren > 0) {
			String escapedValue = TextUtils
			                .escapedString(numChildren.toString());
			f.writeLine("NUMCHILDREN  \"" + escapedValue + "\"");
			f.writeLine("\n");

			int i = 0;
			for (SchedEdge schedEdge : children) {
				// The index counts from zero in the order the remote service returned the edges;
				// three children are written as 0, 1 and 2.
				exportChild(dir, f, schedEdge, i);
				i++;
			}
		}
	}

	@Override
	protected String getChildName(SchedNode schedNode) throws ServiceException {
		return remoteService.getSchedNodeName(schedNode);
	}

	@Override
	protected String getExportFilename(SchedNode node) throws ServiceException {
		// Each supported type maps to its own extension, .obx, .grp, .con or .tlk, after
		// unsupported file name characters are removed.
		if (node instanceof ObsBlockNode) {
			ObsBlockNode obsBlockNode = (ObsBlockNode) node;
			// get ob
			ObsBlock ob = remoteService.findObById(obsBlockNode.getObId());

			// remove unsupported characters
			String filename = Utils.removeUnsupportedFileNameChars(ob.getItemName());

			// append the extension
			return filename + ".obx";
		}
		else if (node instanceof Group) {
			Group group = (Group) node;
			return Utils.removeUnsupportedFileNameChars(group.getName()) + ".grp";
		}
		else if (node instanceof Concatenation) {
			Concatenation conc = (Concatenation) node;
			return Utils.removeUnsupportedFileNameChars(conc.getName()) + ".con";
		}
		else if (node instanceof TimeLink) {
			TimeLink timeLink = (TimeLink) node;
			return Utils.removeUnsupportedFileNameChars(timeLink.getName())
			       + ".tlk";
		}
		else {
			throw new ServiceException("Export not implemented for: "
			                           + node.getClass());
		}
	}

	public P2ppService getRemoteService() {
		return remoteService;
	}

	public void setRemoteService(P2ppService remoteService) {
		this.remoteService = remoteService;
	}
}
