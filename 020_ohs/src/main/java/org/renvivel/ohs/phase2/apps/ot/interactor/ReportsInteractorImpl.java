/*
 * Turns rows of a table view into scheduling nodes for reports and verification, and drives the
 * GUI feedback around that work. Rows come either from the current selection or from every row,
 * and are read by column name ("node_id", "Container ID", "OB ID"). Node ids are resolved through
 * the phase 2 service reached via QueueManager. The nodes are then either wrapped as tree nodes by
 * the factory or grouped by the string form of their SchedRep. Verification reports accumulate in
 * a map keyed by run name and are formatted on demand. The view, progress monitor and factory are
 * injected by setters and must be set before the row-reading methods or getTopFrame are called.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ProgressMonMainThreadImpl;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.performer.VerificationReportFormatter;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.report.ExecutionReportFormatter;

public class ReportsInteractorImpl implements ReportsInteractor {
    /**
     * Result holder pairing the nodes grouped by SchedRep string with the OB ids read from the
     * same rows; it keeps the references it is given and has no setters.
     */
    public class NodesAndObIds {
        private Map<String,Set<SchedNode>> collectedNodes;
        private Set<Integer> obIdSet;
       
        public Map<String,Set<SchedNode>> getCollectedNodes() {
            return collectedNodes;
        }

        public Set<Integer> getObIdSet() {
            return obIdSet;
        }

        public NodesAndObIds(Map<String, Set<SchedNode>> collectedNodes, Set<Integer> obIdSet) {
            this.collectedNodes = collectedNodes;
            this.obIdSet = obIdSet;
        }
        
    }


    private static Logger LOG = Logger.getLogger(ReportsInteractorImpl.class);

    private DbbView dbbView;
    private ProgressMon progressMon;
    private JXTreeNodeFactory treeNodeFactory;
    /**
     * Keyed by run name; add merges a repeated name into the report already stored, so there is at
     * most one entry per name.
     */
    private Map<String,VerificationReport> verificationReports = new HashMap<String,VerificationReport>();
    /**
     * Pushed to the view by setName when a view is present.
     */
    private String name = "";
    /**
     * Selects the branch of getNodes: true reports each row's own node, false reports a row's
     * container instead when it has one.
     */
    private boolean obOnlyNodes = false;

    
    
    @Override
    public JXTreeNodeSchedNode[] getSelectedNodes(boolean applyToAll) {
        return getNodes(applyToAll);
    }

    @Override
    public JXTreeNodeSchedNode[] getSelectedNodes() {
        return getNodes(false);
    }

    /**
     * When applyToAll is true, row indices 0 to getRows()-1 are used, otherwise the view's
     * selected rows. On ServiceException the error is announced and whatever nodes holds is
     * returned: null if the failure came before the array was allocated.
     */
    public JXTreeNodeSchedNode[] getNodes(boolean applyToAll) {
              
        JXTreeNodeSchedNode[] nodes = null;
        
        // Retrieve an array of selected row numbers                
        try {
            int[] rows;
            if (applyToAll) {
                int numRows = dbbView.getRows();
                rows = new int[numRows];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = i;
                } 
            } else {
                rows = dbbView.getSelectedRows();
            }
            
            // Build the nodes to be reported
            Phase2Service phase2Service = QueueManager.getObController().getPhase2Service();
            // Each row contributes its own node id; the list keeps duplicates, and the
            // LinkedHashSet used below removes them while keeping first-seen order.
            if ( obOnlyNodes ) {
                List<Integer> nodeIdSet = new LinkedList<Integer>();
                for (int i = 0; i < rows.length; i++) {            
                    LOG.info( "report num: " + i + " out of " + rows.length );
                    int row = rows[i];                    
                    Integer nodeId  = (Integer) dbbView.getValueAt(row, "node_id");
                    nodeIdSet.add(nodeId);
                }
                // Create an array of JXTreeNodeSchedNode which are the top level nodes to report on
                nodes = new JXTreeNodeSchedNode[new LinkedHashSet<Integer>(nodeIdSet).size()];
                int i = 0;                
                List<SchedNode> nodeList = phase2Service.findSchedNodesById(new LinkedHashSet<Integer>(nodeIdSet));
                for (SchedNode node : nodeList) {
                    // Each found node gets a full tree model of its own, with the shared progress
                    // monitor passed in.
                    SchedTreeModel model = phase2Service.buildTreeModel(node, progressMon, false);
                    JXTreeNodeSchedNode treeNode = treeNodeFactory.getSchedJXTreeNode(model,null);
                    nodes[i++] = treeNode;
                }                     
            } else {
                // A row whose Container ID is greater than 0 contributes that container; otherwise
                // it contributes its own node id. Both sets are TreeSets, so ids are sorted and
                // each is kept once. For example, rows (node 3, container 10), (node 4, container
                // 10) and (node 8, no container) give parents {10} and nodes {8}, so one report
                // covers the shared container.
                Set<Integer> parentIdSet = new TreeSet<Integer>();
                
                // Keep track of all the parent nodes already processed.
                // We do not want to report twice on the same parent
                Set<Integer> nodeIdSet = new TreeSet<Integer>();                
                for (int i = 0; i < rows.length; i++) {            
                    LOG.info( "report num: " + i + " out of " + rows.length );
                    int row = rows[i];                    
                    Integer nodeId  = (Integer) dbbView.getValueAt(row, "node_id");
                    Integer parentId  = (Integer) dbbView.getValueAt(row, "Container ID");
                    if ( parentId != null && parentId > 0 ) {
                        parentIdSet.add(parentId);
                    } else {
                        nodeIdSet.add(nodeId);
                    }
                }
                // Create an array of JXTreeNodeSchedNode which are the top level nodes to report on
                nodes = new JXTreeNodeSchedNode[nodeIdSet.size()+ parentIdSet.size()];
                int i = 0;                
                List<SchedNode> nodeList = phase2Service.findSchedNodesById(nodeIdSet);
                for (SchedNode node : nodeList) {
                    SchedTreeModel model = phase2Service.buildTreeModel(node, progressMon, false);
                    JXTreeNodeSchedNode treeNode = treeNodeFactory.getSchedJXTreeNode(model,null);
                    nodes[i++] = treeNode;
                } 
                
                List<SchedNode> parentSet = phase2Service.findSchedNodesById(parentIdSet);
                for (SchedNode parent : parentSet) {
                    SchedTreeModel model = phase2Service.buildTreeModel(parent, progressMon, false);
                    JXTreeNodeSchedNode treeNode = treeNodeFactory.getSchedJXTreeNode(model,null);
                    nodes[i++] = treeNode;
                }

            }
        } catch (ServiceException e) {
            showError("report failed",e);
        }
        return nodes;
    }

    /**
     * The dialog is posted to the event dispatch thread, so this may be called from a worker
     * thread and returns before anything is shown.
     */
    @Override
    public void showError(String basicMessage, Throwable details) {
        EventQueue.invokeLater(
                new Runnable()
                {
                  @Override
                  public void run()
                  {
                      ErrorMessages.announceError(null, basicMessage);
                  }
                });
    }

    /**
     * Shown later on the event dispatch thread with the application logo as the window image.
     */
    @Override
    public void showReport(String report) {
        EventQueue.invokeLater(
                new Runnable()
                {
                  @Override
                  public void run()
                  {
                      ImageIcon orangIcon = OTAppConfig.getAppConfig().getIconEsoLogo();                                                            
                      UiUtils.displayTextReport("Obs Block Breakdown", report, orangIcon.getImage());
                  }
                });        
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
    }

    /**
     * A second report for an existing run name is appended to the stored report object, which is
     * mutated in place. The stored entry therefore accumulates every report added under that name
     * until clearReports.
     */
    public void add(String runName, VerificationReport report) {
        if ( verificationReports.containsKey(runName)) {
            VerificationReport verificationReport = verificationReports.get(runName);
            verificationReport.appendReport(report);
        } else {
            verificationReports.put(runName, report);
        }
    }

    /**
     * Each stored report is handed to a fresh formatter together with its run name; the order
     * follows HashMap iteration, not the order of add calls.
     */
    public String getReport() {
        VerificationReportFormatter reportFormatter = new VerificationReportFormatter();
        for (Map.Entry<String, VerificationReport> nextEntry : verificationReports.entrySet()) {
            reportFormatter.add( nextEntry.getValue(), nextEntry.getKey());            
        }
        return reportFormatter.toString();        
    }
    
    /**
     * Returns the map's live values view, so later add or clearReports calls are visible through
     * it.
     */
    public Collection<VerificationReport> getReports() {
        return verificationReports.values();
    }

    public JXTreeNodeSchedNode[] getSelectedSchedNodes() {
        return getSelectedNodes();
    }

    /**
     * With no monitor set, the operation is treated as not cancelled.
     */
    public boolean isCancelled() {
        if (progressMon != null) {
            return progressMon.isOperationCancelled();
        }
        return false;
    }

    /**
     * Requires a monitor to have been set or created by a startLongRunningTask overload.
     */
    @Override
    public void setProgressComplete() {
        progressMon.setProgressComplete();                    
    }

    /**
     * getReport runs inside the runnable, so reports added before the event thread executes it are
     * included.
     */
    public void showReport() {
        SwingUtilities.invokeLater(new Runnable() {          
            @Override
            public void run() {
                ImageIcon orangIcon = OTAppConfig.getAppConfig().getIconEsoLogo();                                                            
                UiUtils.displayTextReport("Verification Report", getReport(), orangIcon.getImage());
            }});    
        
    }

    /**
     * Unlike the other overloads, this does not create a monitor when none is set. It starts the
     * task with an empty title and a 0..0 range, then shows the given title in indeterminate mode.
     */
    @Override
    public void startLongRunningTask(String title) {
        progressMon.startLongRunningTask(getTopFrame(), "", 0, 0);
        progressMon.showIndeterminate(title); 
    }

    public void setDbbView(DbbView dbbView) {
        this.dbbView = dbbView;
    }

    public void setProgressMon(ProgressMon progressMon) {
        this.progressMon = progressMon;
    }

    public void setTreeNodeFactory(JXTreeNodeFactory treeNodeFactory) {
        this.treeNodeFactory = treeNodeFactory;
    }

    /**
     * Goes through getSelectedNodes, so the obOnlyNodes mode applies before TreeTableUtils
     * flattens the built trees.
     */
    public Map<String,Set<SchedNode>> gatherAllSchedNodes() {
        JXTreeNodeSchedNode[] nodes = getSelectedNodes();
        return TreeTableUtils.gatherAllSchedNodes(nodes);                 
    }
    
    /**
     * Groups the node ids behind the rows by the string form of their SchedRep, without building
     * tree models. Rows are chosen as in getNodes.
     */
    public Map<String,Set<SchedNode>> gatherAllSchedNodes(boolean applyToAll) {    
        Map<String,Set<SchedNode>> collectedNodes = new HashMap<String,Set<SchedNode>>();
        
        // Retrieve an array of selected row numbers                
        try {            
            int[] rows;
            if (applyToAll) {
                int numRows = dbbView.getRows();
                rows = new int[numRows];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = i;
                } 
            } else {
                rows = dbbView.getSelectedRows();
            }
            
            Set<Integer> nodeIdSet = new TreeSet<Integer>();            
            for (int i = 0; i < rows.length; i++) {            
                LOG.info( "report num: " + i + " out of " + rows.length );
                int row = rows[i];                    
                Integer containerId  = (Integer) dbbView.getValueAt(row, "Container ID");
                // A Container ID that is null or negative means the row's own node is used; 0 or
                // more selects the container. This differs from getNodes, where only values above
                // 0 count as containers.
                if ( containerId == null || containerId < 0 ) {   
                    Integer nodeId  = (Integer) dbbView.getValueAt(row, "node_id");
                    nodeIdSet.add(nodeId);                    
                } else {
                    nodeIdSet.add(containerId);
                }
                
                
            }
            List<SchedNode> nodeList = QueueManager.getObController().getPhase2Service().findSchedNodesById(nodeIdSet);
            // Caches each SchedRep by its id, so nodes sharing a sched rep cost one lookup; e.g.
            // five nodes over two rep ids trigger two service calls.
            Map<Integer,SchedRep> schedRepIdMap = new HashMap<Integer,SchedRep>();
            for (SchedNode schedNode : nodeList) {
                if ( schedRepIdMap.get(schedNode.getSchedRepId()) == null) {
                    SchedRep rep = QueueManager.getObController().getObservingRunService().findSchedRepById(schedNode.getSchedRepId());
                    schedRepIdMap.put(schedNode.getSchedRepId(), rep);
                }
            }
            // Groups by rep.toString(), so two reps with equal strings share a set; LinkedHashSet
            // keeps the order in which the service returned the nodes.
            for (SchedNode node : nodeList) {
                SchedRep rep = schedRepIdMap.get(node.getSchedRepId());
                Set<SchedNode> schedNodesForProposal = collectedNodes.get(rep.toString());
                if ( schedNodesForProposal == null ) {                    
                    schedNodesForProposal = new LinkedHashSet<SchedNode>();                    
                    collectedNodes.put(rep.toString(), schedNodesForProposal);
                }
                schedNodesForProposal.add(node);                                 
            }
        } catch (ServiceException e) {
            // On failure the map returned holds whatever groups were completed, often none.
            showError("report failed", e);
        }
        return collectedNodes;
    }

    /**
     * Same row-to-node resolution and grouping as gatherAllSchedNodes(boolean), and it also
     * records every row's OB ID, whether or not the row is in a container.
     */
    public NodesAndObIds gatherAllNodesAndObIds(boolean applyToAll) {
        Map<String,Set<SchedNode>> collectedNodes = new HashMap<String,Set<SchedNode>>();
        
        Set<Integer> obIdSet = new TreeSet<Integer>(); 
        // Retrieve an array of selected row numbers                
        try {            
            int[] rows;
            if (applyToAll) {
                int numRows = dbbView.getRows();
                rows = new int[numRows];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = i;
                } 
            } else {
                rows = dbbView.getSelectedRows();
            }

            Set<Integer> nodeIdSet = new TreeSet<Integer>();             
            for (int i = 0; i < rows.length; i++) {            
                LOG.info( "report num: " + i + " out of " + rows.length );
                int row = rows[i];                    
                Integer containerId  = (Integer) dbbView.getValueAt(row, "Container ID");
                Integer obId  = (Integer) dbbView.getValueAt(row, "OB ID");
                // obIdSet is a TreeSet with natural ordering, so a null OB ID makes add throw
                // NullPointerException, which this method does not catch.
                obIdSet.add(obId);
                if ( containerId == null || containerId < 0 ) {   
                    Integer nodeId  = (Integer) dbbView.getValueAt(row, "node_id");
                    nodeIdSet.add(nodeId);                    
                } else {
                    nodeIdSet.add(containerId);
                }
                
                
            }
            List<SchedNode> nodeList = QueueManager.getObController().getPhase2Service().findSchedNodesById(nodeIdSet);
            Map<Integer,SchedRep> schedRepIdMap = new HashMap<Integer,SchedRep>();
            for (SchedNode schedNode : nodeList) {
                if ( schedRepIdMap.get(schedNode.getSchedRepId()) == null) {
                    SchedRep rep = QueueManager.getObController().getObservingRunService().findSchedRepById(schedNode.getSchedRepId());
                    schedRepIdMap.put(schedNode.getSchedRepId(), rep);
                }
            }
            for (SchedNode node : nodeList) {
                SchedRep rep = schedRepIdMap.get(node.getSchedRepId());
                Set<SchedNode> schedNodesForProposal = collectedNodes.get(rep.toString());
                if ( schedNodesForProposal == null ) {                    
                    schedNodesForProposal = new LinkedHashSet<SchedNode>();                    
                    collectedNodes.put(rep.toString(), schedNodesForProposal);
                }
                schedNodesForProposal.add(node);                                 
            }
        } catch (ServiceException e) {
            showError("report failed", e);
        }
        // The holder is built even after a ServiceException, so OB ids read before the failure are
        // still returned.
        NodesAndObIds nodesAndObIds = new NodesAndObIds(collectedNodes, obIdSet);
        return nodesAndObIds;    
    }

    /**
     * Same as gatherAllNodesAndObIds, but collects the nodes of the rows themselves
     * without resolving their containers.
     */
    public NodesAndObIds gatherObIdsNoContainer(boolean applyToAll) {
        Map<String,Set<SchedNode>> collectedNodes = new HashMap<String,Set<SchedNode>>();
        
        Set<Integer> obIdSet = new TreeSet<Integer>(); 
        // Retrieve an array of selected row numbers                
        try {            
            int[] rows;
            if (applyToAll) {
                int numRows = dbbView.getRows();
                rows = new int[numRows];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = i;
                } 
            } else {
                rows = dbbView.getSelectedRows();
            }

            // Use this set to gather the nodes
            Set<Integer> nodeIdSet = new TreeSet<Integer>();             
            // Every row contributes its own node id, even when it sits inside a container.
            for (int i = 0; i < rows.length; i++) {            
                LOG.info( "report num: " + i + " out of " + rows.length );
                int row = rows[i];                    
                // Get obId
                Integer obId  = (Integer) dbbView.getValueAt(row, "OB ID");
                obIdSet.add(obId);
                // Gather the node ids so that we can call findSchedNodesById                
                Integer nodeId  = (Integer) dbbView.getValueAt(row, "node_id");
                nodeIdSet.add(nodeId);                                    
                
            }
            // Grouping and SchedRep caching work as in gatherAllSchedNodes(boolean).
            List<SchedNode> nodeList = QueueManager.getObController().getPhase2Service().findSchedNodesById(nodeIdSet);
            Map<Integer,SchedRep> schedRepIdMap = new HashMap<Integer,SchedRep>();
            for (SchedNode schedNode : nodeList) {
                if ( schedRepIdMap.get(schedNode.getSchedRepId()) == null) {
                    SchedRep rep = QueueManager.getObController().getObservingRunService().findSchedRepById(schedNode.getSchedRepId());
                    schedRepIdMap.put(schedNode.getSchedRepId(), rep);
                }
            }
            for (SchedNode node : nodeList) {
                SchedRep rep = schedRepIdMap.get(node.getSchedRepId());
                Set<SchedNode> schedNodesForProposal = collectedNodes.get(rep.toString());
                if ( schedNodesForProposal == null ) {                    
                    schedNodesForProposal = new LinkedHashSet<SchedNode>();                    
                    collectedNodes.put(rep.toString(), schedNodesForProposal);
                }
                schedNodesForProposal.add(node);                                 
            }
        } catch (ServiceException e) {
            // Returns partial results, as the sibling methods do.
            showError("report failed", e);
        }
        NodesAndObIds nodesAndObIds = new NodesAndObIds(collectedNodes, obIdSet);
        return nodesAndObIds;    

    }


    @Override
    public ProgressMon getProgressMon() {
        return progressMon;
    }

    /**
     * Only pushed to the view if one is already set; setDbbView does not apply a name stored
     * earlier.
     */
    public void setName(String name) {
        this.name = name;        
        if (dbbView != null) {
            dbbView.setName( this.name );
        }
     
    }

    /**
     * Requires dbbView to be set. The cast fails if the top-level ancestor is not a JFrame, and
     * Swing returns null when the view is not yet inside a window.
     */
    public JFrame getTopFrame() {
        return (JFrame) dbbView.getTopLevelAncestor();
    }

    public void clearReports() {
        verificationReports.clear();
    }

    /**
     * Runs on the caller's thread, unlike showReport, which posts to the event queue.
     */
    @Override
    public void displayTextDialog(String reportType, String report) {
        ImageIcon orangIcon = OTAppConfig.getAppConfig().getIconEsoLogo();                                                            
        UiUtils.displayTextReport(reportType, report.toString(), orangIcon.getImage());        
    }


    @Override
    public void displayWarning(String message) {        
        UiUtils.displayWarning(getTopFrame(), message);
    }

    @Override
    public void handleThrowable(Throwable t) {
        UiUtils.displayErrorMessage(getTopFrame(), "Unexpected Error", t);        
    }

    /**
     * A view that is not inside a window only produces a log entry instead of a cursor change.
     */
    @Override
    public void normalCursor() {
        JFrame frame = getTopFrame();
        if (frame != null) {
            UiUtils.normalCursor(getTopFrame());
        } else {
            LOG.error(" frame not found"); 
        }
    }

    /**
     * Creates a main-thread monitor lazily when none was injected, then anchors it on the view's
     * frame.
     */
    public void startLongRunningTask(String title, int min, int max) {
        if (progressMon == null) {
            progressMon = new ProgressMonMainThreadImpl();
        }
        progressMon.startLongRunningTask(getTopFrame(), title, min, max);    
    }

    /**
     * Takes the frame explicitly, so it does not depend on dbbView being set.
     */
    public void startLongRunningTask(JFrame mainFrame, String title, int min, int max) {
        if (progressMon == null) {
            progressMon = new ProgressMonMainThreadImpl();
        }
        progressMon.startLongRunningTask(mainFrame, title, min, max);
    }

    @Override
    public void waitCursor() {
        JFrame frame = getTopFrame();
        if (frame != null) {
            UiUtils.waitCursor(getTopFrame());
        } else {
            LOG.error(" frame not found"); 
        }    
    }

    @Override
    public void displayTitledWarning(String title, String message) {
        UiUtils.displayTitledWarning(getTopFrame(), title, message);
    }

    public ProgressMon getProgressMonitor() {
        return progressMon;
    }

    /**
     * The report text is the formatter's toString output.
     */
    public void showExecutionTimeReport(ExecutionReportFormatter report) {
        ImageIcon orangIcon = OTAppConfig.getAppConfig().getIconEsoLogo();                                                            
        UiUtils.displayTextReport("Execution Time Report", report.toString(), orangIcon.getImage());                
    }

    @Override
    public void setObOnlyNodes(boolean value) {
        this.obOnlyNodes = value;
    }

 
}
