package org.renvivel.ohs.gui.performer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.jdom.Element;

/**
 * Imports an SADT file by duplicating the selected node once for each tile, as new siblings under
 * its parent.
 */
public class ImportSADActionPerfomer extends SchedJXTreeActionPerformer {

    private static Logger LOG = Logger.getLogger(ImportSADActionPerfomer.class);
    /** Import Service. */
    private ImportService importService;


    /**
     * Imports a SADT file.
     *
     * @param sadFile  A File pointing to the SADT xml file to import
     * @param node Target node; a copy is created for each tile under its parent
     *
     */
    public void importSADTFile(File sadFile, JXTreeNodeSchedNode node) throws ServiceException {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        if (sadFile==null) {
            throw new IllegalArgumentException("Parameter sadtFilePath is null");
        }

        if (node==null) {
            throw new IllegalArgumentException("Parameter parentNode is null");
        }

        // Get the name of the survey.
        String surveyName = importService.getSurveyName(sadFile);
        // The tiles are encased in 'area' elements - make a list of those
        List<Element> areas = importService.getSurveyAreasFromSADFile(sadFile);
        // Collect all tiles
        List<Element> allTiles = new ArrayList<Element>();
        // Tiles are collected once only to count them for the confirmation and the progress range.
        // The import loop then fetches them again for each area.
        for (Element area : areas) {
            List<Element> tiles = importService.getSADAreaTiles(area);
            allTiles.addAll(tiles);
        }
        int totalProgress = allTiles.size();
        // The user is told the total duplicate count before anything is created. For example, 3
        // areas of 4 tiles give 12 copies.
        String message = "This file contains " + totalProgress + " tile(s). The object you selected (including the objects it might contain) will be duplicated " + totalProgress + " time(s).  \n Would you like to proceed?";

        // Only proceed if the user hasn't changed their mind about the task
        if (interactor.confirm(message)) {
            LOG.info("Importing SAD:" + sadFile + " with " + totalProgress + "tile(s).");
            interactor.startLongRunningTask("Importing...",0, totalProgress);
            int i=0;
            try {
                areaLoop:
                for (Element area : areas) {
                    List<Element> tiles = importService.getSADAreaTiles(area);
                    for (Element tile : tiles) {
                        // Import the SchedNode in to OHS DB by calling the service.
                        SchedEdge newEdge = importService.mapSADTileToNewSchedNode(surveyName, area, tile,
                                node.getSchedEdge().getSchedNode(), node.getSchedEdge().getParentNode());
                        addChild(node.getParent(), newEdge);
                        interactor.notchUpProgress(1);
                        i++;
                        LOG.info("Imported tile #" + i);
                        // Cancelling is checked after each tile, so the current tile is always
                        // created first. The break leaves both loops, so no further area is
                        // imported.
                        if (interactor.isOperationCancelled()) {
                            LOG.info("Cancelled import.");
                            break areaLoop;
                        }
                    }
                }
            } catch (Throwable e) {
                LOG.error(e,e);
                ErrorHandler.handleThrowable(e);
            } finally {
                interactor.setProgressComplete();
            }
        }

        return;
    }

    /**
     * Add child edge as child to the given node and then update the tree model.
     *
     * @param parent Parent node in which to add child
     * @param  childEdge childEdge to be added
     *
     * @return Tree node corresponding to the newly inserted child.
     *
     * @exception ServiceException Thrown on any system error
     */
    private JXTreeNodeSchedNode addChild(JXTreeNodeSchedNode parent, SchedEdge childEdge) throws ServiceException {
        SchedTreeModel model = getPhase2Service().buildTreeModel(childEdge, null, true);
        // The tree insert position comes from the index stored on the edge, which keeps the tree
        // order in line with the model.
        int insertIndex = childEdge.getIndex();

        JXTreeNodeSchedNode newTreeNode = getJxTreeNodeFactory().getSchedJXTreeNode(model, parent);
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        interactor.insertNodeInto(newTreeNode, parent,insertIndex);

        return newTreeNode;
    }

    /**
     * Acquires selection and user confirmations. Also maps the results of
     * acquiring the selection and user interactions to instances used to
     * resolve the action.
     *
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    @Override
    public Object perform() {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        JXTreeNodeSchedNode node = interactor.getSelectedNode();

        // Check for valid selection.
        if (node == null) {
            interactor.displayTitledWarning("Invalid operation", "No object selected");
            return null;
        }

        // Check if the parent object is locked.
        if (node.getParent().isLocked()) {
            interactor.displayTitledWarning("Invalid operation", "Object is locked.");
            return null;
        }

        // Prompt the user for the file name.
        File sadFile = interactor.chooseXMLFile();

        if (sadFile != null) {
            try {
                // Validate the SAD file.
                String res = importService.validateSADFile(sadFile);
                // A null result means the file is valid. Any other value is the message shown to
                // the user.
                if (res == null) {
                    importSADTFile(sadFile, node);
                } else {
                    interactor.displayErrorMessage(res);
                }

                // Make sure the target TimeLink has time intervals, if not - delete its
                // observability intervals.
                // We check the immediate parent, and also the selected node itself,
                // as the import adds siblings of the selected node.
                if (hasInvalidTimeConstraints(node.getParent())) {
                    TimeLink timeLink = (TimeLink) node.getParent().getSchedEdge().getSchedNode();
                    getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
                    JXTreeNodeSchedNode[] newParent = reloadNodes(new JXTreeNodeSchedNode[]{node.getParent()});
                    // Reloading replaces the tree node, so the returned node is the one that gets
                    // expanded.
                    interactor.expandNode(newParent[0]);
                }
                if (hasInvalidTimeConstraints(node)) {
                    TimeLink timeLink = (TimeLink) node.getSchedEdge().getSchedNode();
                    getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
                    reloadNodes(new JXTreeNodeSchedNode[]{node});
                }

            } catch (ServiceException e) {
                LOG.error(e);
                interactor.displayErrorMessage(e);
            }
        }

        return null;
    }

    /**
     * Runs {@link #perform()}.
     */
    public void execute() {
         perform();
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
        JXTreeNodeSchedNode node = interactor.getSelectedNode();

        try {
            // Get the selected schedRep.
            SchedRep schedRep = getSelectedSchedRep();

            // Unlike the plain import, a missing SchedRep disables this action, and no
            // single-selection check is made.
            if (schedRep != null) {

                // Get the instrument for the given schedRep.
                Instrument instrument = getInstrument(schedRep);

                if (instrument == null) {
                    canImport = false;
                } else {
                    // node can be null when nothing is selected. The action is then disabled.
                    if (node == null || node.isLocked()) {
                        canImport = false;
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Invalid operation. Object is locked.");
                        }
                    }
                }
            } else {
                canImport = false;
            }
        } catch (ServiceException e) {
            LOG.error(e, e);
        }

        return canImport;
    }

    /**
     * Setter
     */
    public void setImportService(ImportService importService){
         this.importService = importService;
    }
}
