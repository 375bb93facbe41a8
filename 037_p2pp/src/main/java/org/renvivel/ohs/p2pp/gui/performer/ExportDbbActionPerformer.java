/*
 * Exports the dbb files of the run tree nodes the user selected into a local directory chosen from
 * a dialog. perform fetches the selected nodes from the remote service by id and checks that the
 * directory is writable. It then hands the nodes to incrementalExport, which calls doExport once
 * per node while advancing the progress monitor. The user's answer to the overwrite prompts is
 * carried from node to node, so an overwrite-all answer silences later prompts. In its finally
 * block perform completes the progress display and re-enables the dbb actions.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.gui.interactor.ExportInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.ExportActionPerformer;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;

/**
 * 
 * Class handles operations dealing with the Export button of the runs tree tollbar.
 * 
 * 
 */
public class ExportDbbActionPerformer extends ExportActionPerformer {


	/**
	 * Messages are logged under the ExportActionPerformer category rather than under this class's
	 * name.
	 */
	private static final Logger LOG = Logger.getLogger(ExportActionPerformer.class);

	P2ppService remoteService;

	ImportService importService;





	/**
	 * Performs the operations on the objects selected by the interactor. Will iterate over all 
	 * selected nodes and export the dbb to the selected local folder. 
	 * 
	 * <p>If any dbb names are 
	 * duplicated, the user is asked whether to proceed with the export.
	 * 
	 */
	public Object perform() {
		// The export interactor wraps the tree-table interactor; its delegate is cast back to
		// reach warnings, the directory chooser and the progress monitor.
		SchedJXTreeTableInteractor interactor = ((SchedJXTreeTableInteractor)((ExportInteractor)getInteractor()).getDelegate());

		DbbInteractor dbbInteractor = getDbbInteractor();

		try {			
			// get the ids of the selected nodes
			Integer[] remoteIds = getDbbInteractor().getSelectedNodeIds();

			// check if nothing is selected and exist if so.
			if ( remoteIds.length <= 0 )
				return null;

			// start the progress display
			interactor.startLongRunningTask("Exporting...", 0, remoteIds.length);
			interactor.getProgressMonitor().showIndeterminate("Export...");

			// Disable the actions while exporting.
			dbbInteractor.setActionsEnabled(false);

			
			// The ids pass through a HashSet, so a node selected twice is requested only once.
			List<SchedNode> nodes = remoteService.findSchedNodesById(new HashSet<Integer>(Arrays.asList(remoteIds)));


			if ( nodes == null || nodes.size() == 0 ) {
				interactor.displayTitledWarning("Invalid Selection","No objects selected.");
			} else {

				File dir = interactor.chooseDirectory();					
				// With no directory chosen, nothing is exported and no warning is shown.
				if (dir != null) {
					if (!dir.canWrite()) {
						interactor.displayTitledWarning("No write permissions","No write permissions to export to this directory");						
					}
					else {
						incrementalExport(dir, nodes);
					}
				}
			}
		} catch (Throwable e) {
			LOG.error(e,e);
			ErrorHandler.handleThrowable(e);
			getProgressMon().setProgressComplete();
			interactor.handleThrowable (getDbbInteractor().getComponent(), e );
		} finally {

			// This finally block also runs after the early return for an empty selection, so the
			// progress display is completed and the actions are re-enabled on every path.
			interactor.setProgressComplete();

			dbbInteractor.setActionsEnabled(true);

			interactor.getTopLevelFrame().setAlwaysOnTop(false);
		}
		return null;
	}


	/**
	 * overwriteReturn starts at 1, meaning no blanket permission yet, and is passed into and back
	 * out of each doExport call. A 3 ends the loop before the next node. A 1 only skips the node
	 * it came from: with nodes A and B, answering 1 for A still prompts again for B. Cancellation
	 * is checked both before and after each node.
	 */
	protected void incrementalExport(final File dir, final List<SchedNode> nodes) throws ServiceException {
		// answer codes of UiUtils.confirmOverwriteFile: 1 and 3 stop, 2 overwrites all
		int overwriteReturn = 1;
		getProgressMon().startLongRunningTask("Exporting...", 0, nodes.size());
		for (SchedNode node : nodes) {
			
			if (getProgressMon().isOperationCancelled() || overwriteReturn == 3) 
				break;
			
			overwriteReturn = doExport(node, overwriteReturn, dir);	
			getProgressMon().notchUpProgress(1);
			if (getProgressMon().isOperationCancelled()) 
				break;
		}
		getProgressMon().setProgressComplete();
	}


	/**
	 * Returns the answer code, updated if the user was prompted. A node with a blank name or an
	 * unsupported file name is skipped with a warning, and the incoming code is returned
	 * unchanged. Any prompt answered 1 or 3 returns before exportSchedNodeDbb, so none of that
	 * node's files are written. Once 2 is given, both the duplicate prompt and the per-file
	 * prompts are bypassed.
	 */
	private int doExport(final SchedNode schedNode, int overwriteReturn, final File dir) throws ServiceException {
		SchedJXTreeTableInteractor interactor = ((SchedJXTreeTableInteractor)((ExportInteractor)getInteractor()).getDelegate());
		final String nodeName = remoteService.getSchedNodeName(schedNode);
		if ( nodeName == null || nodeName.length() == 0 ) {				
			interactor.displayTitledWarning("Blank Name","Cannot export objects without a name. Please enter a name in the name field.");
			return overwriteReturn;
		}

		List<String> filesToExport = importService.getExportDbbSimpleFilenames(schedNode);
		if ( containsUnsupportedChar(filesToExport) ) {

			MessageSource messageSource = (MessageSource) Application.services().getService(MessageSource.class);
			String text =  messageSource.getMessage("export.errorMessage", null, Locale.getDefault());
			interactor.displayTitledWarning("Unsupported Object Name", text);
			return overwriteReturn;
		}
		boolean hasDuplicates = hasDuplicates(filesToExport);
		if ( hasDuplicates && overwriteReturn != 2) {
			overwriteReturn = UiUtils.confirmOverwriteFile(getProgressMon().getComponent(),"There are objects with the same name. Some files might be overwriten. Do you wish to proceed exporting files? ");
			if ( overwriteReturn == 3 || overwriteReturn == 1)	
				return overwriteReturn;
		}
		for( String file : filesToExport ) {

			boolean fileExists = fileExists(dir, file);
			if ( fileExists && overwriteReturn != 2) { 
				overwriteReturn = UiUtils.confirmOverwriteFile(getProgressMon().getComponent(),"Do you wish to overwrite previously exported file " + file + " ? ");
				if (overwriteReturn == 3 || overwriteReturn == 1)
					return overwriteReturn;
			}

		}

		importService.exportSchedNodeDbb(dir.getAbsolutePath(), schedNode);
		LOG.info("Exported: " + filesToExport);
		return overwriteReturn;
	}

	
	/**
	 * Enabled when at least one node id is selected.
	 */
	public boolean canPerform()	{
		Integer remoteIds[] = getDbbInteractor().getSelectedNodeIds();
		return remoteIds.length > 0;
	}


	public P2ppService getRemoteService() {
		return remoteService;
	}


	public void setRemoteService(P2ppService service) {
		this.remoteService = service;
	}


	public ImportService getimportService() {
		return importService;
	}


	public void setimportService(ImportService importService) {
		this.importService = importService;
	}

}
