package org.renvivel.ohs.gui.performer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ImportPafFile;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.PafFileSyntaxException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.ImportReport;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.richclient.application.Application;

/**
 * An action class for importing a file in to the OHS.
 *
 */
public class ImportActionPerformer extends SchedJXTreeActionPerformer {

    private static final Logger LOG = Logger.getLogger(ImportActionPerformer.class);

    /**
     * Service for importing a file in to the OHS.
     */
    private ImportService importService;

    // The ObservingRunService.
    private ObservingRunService obsRunService;

    /** Object Wrapper for account services. */
    private AccountService localAccountService;

    /**
     * Acquires selection and user confirmations. Also maps the results of acquiring the selection and user interactions to instances used to resolve the action.
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    @Override
    public Object perform() {

        // Disabled trigger actions are always re-enabled in the finally block, so every early
        // return and every failure still restores the toolbar state for the current selection.
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        try {
            JXTreeNodeSchedNode node = interactor.getSelectedNode();

            // Check for valid selection.
            if (node == null) {
                interactor.displayTitledWarning("Invalid operation", "No object selected");
                return null;
            }

            // Check if object is locked.
            if (node.isLocked()) {
                interactor.displayTitledWarning("Invalid operation", "Object is already checked-in.");
                return null;
            }

            // Check that selected object allows children.
            if (node.getAllowedChildren().size() > 0) {
                Integer schedRepId = node.getSchedEdge().getSchedNode().getSchedRepId();
                SchedRep schedRep = obsRunService.findSchedRepById(schedRepId);

                File[] files = interactor.chooseImpexFiles();

                String currDir = interactor.getCurrentChooserDir();

                // An empty choice (the chooser was dismissed) skips the import and the report
                // dialog. The finally block still re-enables the triggers.
                if (files.length > 0) {
                    LOG.info("Importing " + files.length + " file(s).");
                    interactor.disableTriggerActions();
                    ImportReport report = importFiles(files, currDir, schedRep, node);

                    // Make sure the target TimeLink has time intervals, if not - delete its
                    // observability intervals.
                    // We check both target node and its immediate children, as import can
                    // add both parent and child.
                    if (hasInvalidTimeConstraints(node)) {
                        TimeLink timeLink = (TimeLink) node.getSchedEdge().getSchedNode();
                        getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
                        reloadNodes(new JXTreeNodeSchedNode[]{node});
                    } else {
                        for (JXTreeNodeSchedNode child : node.getChildrenList()) {
                            if (hasInvalidTimeConstraints(child)) {
                                TimeLink timeLink = (TimeLink) child.getSchedEdge().getSchedNode();
                                // Delete child's time intervals.
                                getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
                                reloadNodes(new JXTreeNodeSchedNode[]{child});
                            }
                        }
                    }
                    
                    // Display the result.
                    displayReports(report);
                }
            } else {
                interactor.displayErrorMessage("This node doesn't allow children");
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            // Re-enable the trigger - disabled during importing.
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
            interactor.enableTriggerActions(nodes);
        }

        return null;
    }


    /**
     * Displays a report on the screen.
     * @param importReport The ImportReport object containing the report.
     */
    public void displayReports(ImportReport importReport) {
        // An empty report produces no dialog, so a silent import shows nothing.
        String textReport = importReport.getReport();
        if (textReport.length() > 0) {
            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
            interactor.displayTextDialog("Import", textReport);
        }
    }

    /**
     * Imports the files contained in the specified list.
     * @param files List of files to be imported.
     * @param dir The directory where to import the files.
     * @param schedRep The schedRep in which to import the files.
     * @param parentNode The parent to which the files are to be imported.
     * @return a ImportReport contains the import report.
     * side-effects: creates the SchedEdge imported in the db.
     */
    protected ImportReport importFiles(File[] files, String dir, SchedRep schedRep, JXTreeNodeSchedNode parentNode) {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        ImportReport report = new ImportReport();
        // The progress range is 0..files.length, and each file moves it by exactly one in the
        // inner finally, whether it succeeds or fails. A cancel or break leaves it short, and the
        // outer finally then completes it.
        interactor.startLongRunningTask("Importing...", 0, files.length);

        try {
            // The Map where the name of the immediate children of the parent node are stored.
            HashMap<String, Set<SchedNode>> children = createNamesMap(parentNode);
            // Variable to keep the user's decision about what to do when we
            // found a name in the parent node for an obBlock being imported.
            // Initialize it to invalid value - we will override it
            // with 'Cancel' if the user selects this option.
            int overWriteValue = -1;

            // Loop on the files to be imported.
            for (File file : files) {
                try {
                    // Cancelling is checked before each file is read, so the file in progress when
                    // the user cancels still finishes.
                    if (interactor.isOperationCancelled()) {
                        // User clicked cancel. Shouldn't proceed with more imports.
                        break;
                    }
                    
                    // Reset edge to null.
                    SchedEdge edge = null;

                    // Read the file.
                    PafFile paf = new ImportPafFile(file.getAbsolutePath());
                    
                    LOG.debug(" doImport: OB Name - trying to get name");
                    // For imported obBlock get the name from the paf file.
                    String name = importService.getNodeNameFromFile(paf);
                    
                    // Names are cut to their first 64 characters before the duplicate lookup. For
                    // example, a 70-character name is matched as its 64-character prefix. A null
                    // name passes through unchanged.
                    if (name != null && name.length() > 64) {
                        name = name.substring(0, 64);
                    }
                    LOG.debug("doImport: Name " + name);

                    // Check if the name of the file follows the OHS naming convention.
                    // First test if file name matches the node type defined in the paf file.
                    String errorString = importService.validateNodeClassFromFile(file.getName());
                    if (errorString.length() > 0) {
                        LOG.error("Filename not validated:" + errorString);
                        throw new IOException(" not validated: " + errorString);
                    }

                    // Get the OB type from the file.
                    String type = importService.getOBType(file.getAbsolutePath());

                    // Get the instance type for the file.
                    Class<?> nodeClass = importService.getNodeClassFromFile(file.getName());
                    
                    // Check if we have a current user.
                    Long currentUserId = getCurrentUserId();
                    // An id of -1 means no user. The IllegalStateException is not caught per file,
                    // so it ends the whole batch and reaches perform()'s Throwable handler.
                    if (currentUserId.longValue() == -1L) {
                    	// No current user. Abort import.
                    	throw new IllegalStateException("No current user.");
                    }
                    
                    if (parentNode.allowsChild(nodeClass)) {
                        // Check if obBlock with the same name was imported in the same container.
                        SchedNode parentSchedNode = parentNode.getSchedEdge().getSchedNode();
                        SchedNode node = findChildWithSameNameAndType(children, name, type, nodeClass);
                        if (node == null) {
                            // No duplicate names found. Proceed with the import.
                            // Import the SchedNode in to OHS DB by calling the service.
                            edge = importService.importSchedNode(dir, file.getName(), parentSchedNode,
                                    null, schedRep, false, report, currentUserId);

                        } else {
                            // Node with same name already exists in the current dir. 
                            // Check if the SchedNode can be overwritten.
                            SchedNode schedNode = node;

                            // Once the answer is 2 (Yes to All), the stored value is reused
                            // instead of asking again.
                            if (overWriteValue != 2) {
                                // The answer to the question 'Yes to All' was not given.
                                // Ask the user if this OB can be overwritten.

                                // Get the reference to the main frame, to be used in the constructing of the dialog.
                                JFrame parent = Application.instance().getActiveWindow().getControl();
                                // Ask the user if this OB can be overwritten.
                                overWriteValue = UiUtils.confirmOverwrite(parent, name);
                            }

                            // Check if user pressed cancel.
                            if (overWriteValue == 3) {
                                // Return the report.
                                return report;
                            }

                            // Flag to indicate if object can be overwritten ('Yes' or 'Yes to All').
                            boolean overwrite = overWriteValue == 0 ||
                                                overWriteValue == 2;

                            // Check if schedNode was checked-in. If so - cannot be overwritten.
                            if (overwrite && isLocked(node)) {
                                report.addFailedImport(file.getName(), node + " is locked. Cannot be overwritten.");
                                continue;
                            }

                            // Import the SchedNode in to OHS DB by calling the service.
                            edge = importService.importSchedNode(dir, file.getName(), parentSchedNode,
                                    schedNode, schedRep, overwrite, report, currentUserId);
                        }
                    } else {
                        String parentNodeClass = parentNode.getSchedEdge().getSchedNode().getClass().getSimpleName();
                        report.addFailedImport(file.getName(), " Couldn't import " + file
                                + " : " + parentNodeClass + " doesn't allow " + nodeClass.getSimpleName() + " as child.");
                    }

                    // Log the status of the import.
                    if (edge != null) {
                        // Add the name of the node to the map storing all names of the nodes in the parent.
                        addNode(children, edge.getSchedNode());
                        report.addSuccessfullImport(file.getName());
                        
                        LOG.info("Imported " + file.getName());

                        // Add the new child node in to the tree.
                        JXTreeNodeSchedNode treeNode = findEdge(parentNode, edge.getEdgeId());
                        if (treeNode == null) {
                        	// No node found in the tree with this id. Insert new node into the tree.

                        	// Build the tree model.
		                    SchedTreeModel newModel = getPhase2Service().buildTreeModel(
		                            edge, null, true);

		                    JXTreeNodeSchedNode newNode = getJxTreeNodeFactory().getSchedJXTreeNode(newModel, parentNode);
		                    interactor.insertNodeInto(newNode, parentNode, edge.getIndex());
		                    
		                    // Check if newNode has valid time constraints.
		                    if (hasInvalidTimeConstraints(newNode)) {
		                        TimeLink timeLink = (TimeLink) newNode.getSchedEdge().getSchedNode();
		                        // Delete node's time intervals.
		                        getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
		                        // Reflect the changes in the tree.
		                        reloadNodes(new JXTreeNodeSchedNode[]{newNode});
		                    }
                        } else {
                        	// Node already exists in the tree. Simply reload it.
                            
                            // Check if node has valid time constraints.
                            if (hasInvalidTimeConstraints(treeNode)) {
                                TimeLink timeLink = (TimeLink) treeNode.getSchedEdge().getSchedNode();
                                // Delete node's time intervals.
                                getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
                            }

                        	// Reflect the changes in the tree.
                        	reloadNodes(new JXTreeNodeSchedNode[]{treeNode});
                        }
                    }

                } catch (IOException e) {
                    LOG.error(e);
                    report.addFailedImport(file.getName(), e.getMessage());
                } catch (PafFileSyntaxException e) {
                    LOG.error(e);
                    report.addFailedImport(file.getName(), e.getMessage());
                } finally {
                    interactor.notchUpProgress(1);
                }
            }

            return report;
        } catch (ServiceException e) {
            LOG.error(e);
            interactor.displayErrorMessage(e.toString(), e);
            return report;
        } finally {
            interactor.setProgressComplete();
        }
    }

    /**
     * Creates the map of names of the immediate children of the specified node.
     *
     * @param parentNode Parent whose children will be looked.
     * @return the Map where the names of the children are stored.
     * @exception ServiceException Thrown on any system error.
     */
    private HashMap<String, Set<SchedNode>> createNamesMap(JXTreeNodeSchedNode parentNode) throws ServiceException {
        // Names map to every child node that has that name, because siblings may share a name
        // while differing in class or OB type.
        HashMap<String, Set<SchedNode>> names = new HashMap<>();
        List<SchedEdge> children = getPhase2Service().findChildren(parentNode.getSchedEdge().getSchedNode());

        for (SchedEdge schedEdge : children) {
            SchedNode child = schedEdge.getSchedNode();
            addNode(names, child);
        }

        return names;
    }


    /**
     * Adds a schedNode to the map storing the children of the parent node.
     *
     * @param names The Map where names are stored.
     * @param child The child node whose name needs to be added to the names map.
     * @exception ServiceException Thrown on any system error.
     */
    private void addNode(HashMap<String, Set<SchedNode>> names, SchedNode child) throws ServiceException {
        // We need the name of the schedNode to insert it in map.
        String childName = getPhase2Service().getSchedNodeName(child);

        // Find out if there were nodes with the same name that were already added.
        Set<SchedNode> nodesWithTheSameName = names.get(childName);
        // A TreeSet orders its elements, so SchedNode must be comparable. Nodes that compare as
        // equal collapse into one entry.
        if (nodesWithTheSameName == null) {
            // First node with the same name was observed. Create a new set of nodes.
            nodesWithTheSameName = new TreeSet<SchedNode>();
        }
        nodesWithTheSameName.add(child);
        // add (replace) the entry.
        names.put(childName, nodesWithTheSameName);
    }

    /**
     * Checks if the specified node is checked-in or, for an OB, read-only.
     *
     * @param node Node to be evaluated.
     * @return true if the node is checked-in, or it is an ObsBlockNode whose OB
     * is read-only - this means that it cannot be overwritten.
     * @exception ServiceException Thrown on any system error.
     */
    private boolean isLocked(SchedNode node) throws ServiceException {
        // Checked-in nodes are locked. For OBs, the read-only flag of the stored summary also
        // counts as locked.
        if (node.isCheckedIn()) {
            return true;
        } else if (node instanceof ObsBlockNode) {
            ObsBlockNode obNode = (ObsBlockNode) node;
            SummaryObsBlock summary = getPhase2Service().findSummaryObsBlock(obNode.getObId(), false);
            return summary.isReadOnly();
        }
        return false;
    }

    /**
     * Finds whether the new edge already exist as a child of the parentNode
     * @param parentNode Parent in which 'children' lookup will be executed
     * @param edgeId Id of the edge to find
     * @return the child tree node holding the edge; null if there is none
     */
    private JXTreeNodeSchedNode findEdge(JXTreeNodeSchedNode parentNode, Integer edgeId) {
        JXTreeNodeSchedNode res = null;
            for (JXTreeNodeSchedNode node : parentNode.getChildrenList()) {
                // Matching is by edge id, and only among the direct children of parentNode.
                if (node.getSchedEdge().getEdgeId().equals(edgeId)) {
                    res = node;
                    break;
                }
            }
        return res;
    }

    /**
     * Finds whether the a schedNode with the same name and type exist in the map.
     *
     * @param children List of the names of the children.
     * @param name Name to check in the list of children.
     * @param type OB type (only meaningful for OBs).
     * @param nodeClass Class of the node to import.
     * @return a SchedNode whose name and type are 'name' and 'type' or null is
     * there is no such child.
     * @exception ServiceException Thrown on any system error.
     */
    private SchedNode findChildWithSameNameAndType(HashMap<String, Set<SchedNode>> children, String name, String type, Class<?> nodeClass) throws ServiceException {
        // Get all nodes for the given name in the nodes to be imported.
        Set<SchedNode> nodes = children.get(name);
        
        // OBs match on summary name plus OB type. Other nodes match on name plus exact runtime
        // class. The first match in set order is returned.
        if (nodes != null) {
            for (SchedNode child : nodes) {
                if (child instanceof ObsBlockNode) {
                    ObsBlockNode obNode = (ObsBlockNode) child;
                    SummaryObsBlock summary = getPhase2Service().findSummaryObsBlock(obNode.getObId(), false);
                    String obName = summary.getName();
                    String obType = summary.getType();
                    if (obType.equals(type) && obName.equals(name)) {
                        return obNode;
                    }
                } else {
                    String nodeName = getPhase2Service().getSchedNodeName(child);
                    if (nodeName.equals(name) && child.getClass().getName().equals(nodeClass.getName())) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Check for valid conditions for this action to execute.
     * @return true if the action can be executed.
     */
    @Override
    public boolean canPerform() {
        // Assume action can be performed.
        boolean canImport = true;
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        try {
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();

            // Import requires exactly one selected node.
            if (nodes.length != 1) {
                canImport = false;
            } else {
                JXTreeNodeSchedNode node = interactor.getSelectedNode();

                // Get the type of the instrument for the given schedRep.
                SchedRep schedRep = getSelectedSchedRep();
                // With no selected SchedRep, canImport stays true and the node checks are skipped.
                if (schedRep != null) {

                    Instrument instrument = getInstrument(schedRep);
                    if (instrument == null) {
                        canImport = false;
                    } else {

                        if (node.isLocked()) {
                            canImport = false;
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Invalid operation. Object is locked.");
                            }
                        } else if (node.getAllowedChildren().size() == 0) {
                            canImport = false;
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("Invalid operation. Node doesn't allow children.");
                            }
                        }
                    }
                }
            }
        } catch (ServiceException e) {
            LOG.error(e, e);
        }

        return canImport;
    }


    /**
     * Setter
     */
    public void setImportService(ImportService importService) {
        this.importService = importService;
    }

    /**
     * Setter.
     */
    public void setObsRunService(ObservingRunService obsRunService) {
        this.obsRunService = obsRunService;
    }

    // Object Wrapper for account services.
    @Override
    public AccountService getLocalAccountService() {
        return this.localAccountService;
    }

    @Override
    public void setLocalAccountService(AccountService accountService) {
        this.localAccountService = accountService;
    }
}
