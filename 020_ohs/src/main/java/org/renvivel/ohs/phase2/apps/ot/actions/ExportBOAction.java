/*
 * Exports the scheduling nodes picked in the OT folder table to a directory the user chooses.
 * actionPerformedImpl turns the selected rows into a sorted, duplicate-free set of ids and checks
 * that something is selected and that the chosen directory is writable. It then wraps the ids in
 * an IncrementalExport and hands that to IncrementalActionAutomaton. The inner class loads all
 * nodes up front in its constructor and exports one array entry per step. Every instance shares
 * one file chooser.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public class ExportBOAction extends ActionSuperclass {
	
	private static final long serialVersionUID = 1L;
	
	private OTDbbView folderView_;
    /**
     * Static, so every instance uses the same chooser and its settings; the static block below
     * primes it once, when the class loads.
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();
    
    static {
        // The configured export directory becomes the preselected entry, and its parent is the
        // folder the chooser opens in, so the directory itself is listed and can be picked.
        File f1 = new File(OTAppConfig.getAppConfig().getExpDir());

        fileChooser_.setCurrentDirectory(new File(f1.getParent()));
        fileChooser_.setSelectedFile(f1);

    }
    
    public ExportBOAction(  
            OTDbbView folderView,
            String name,
            boolean allOBs) {
        // The view's top-level ancestor must be a JFrame here, or the cast throws
        // ClassCastException.
        super((JFrame)folderView.getTopLevelAncestor(), name);
        
        folderView_ = folderView;
    }

    public ExportBOAction(  
                OTDbbView folderView,
                String name) {
        super((JFrame)folderView.getTopLevelAncestor(), name);
        
        folderView_ = folderView;
    }

    public ExportBOAction(  JComponent comp,
            OTDbbView folderView,
            String name) {
        super(comp, name);
        
        folderView_ = folderView;

    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {
        
    	// TreeSet drops duplicates and keeps ids in ascending order, so several rows in the same
    	// container yield one export of that container.
    	Set<Integer> nodeIdSet = new TreeSet<Integer>();

        int[] rows = folderView_.getDbbView().getSelectedRows();
        
        for (int i = 0; i < rows.length; i++) {
            
            LOG.info("report num: " + i + " out of " + rows.length);
            
            int row = rows[i];
            // A row inside a container is exported through its container: a non-null, non-negative
            // Container ID wins over the row's own node_id. Example: rows with Container ID 7, 7
            // and a null Container ID with node_id 3 give the set {3, 7}.
            Integer containerId = (Integer) folderView_.getDbbView().getValueAt( row, "Container ID");
            if (containerId != null && containerId >= 0) {
                nodeIdSet.add(containerId);
            } else {
                Integer nodeId = (Integer) folderView_.getDbbView().getValueAt(row, "node_id");
                nodeIdSet.add(nodeId);
            }
        }

        if ( nodeIdSet.size() == 0 ) {
            JOptionPane.showMessageDialog(
                    folderView_.getTopLevelAncestor(),
                        new Object[] { "There are no selected objects.", 
                        			   "Which objects should be Exported ?" },
                        "Nothing selected",
                        JOptionPane.ERROR_MESSAGE);
            return;        
        }
        
        // Only directories can be picked, since the selected file is used as the export folder
        // path.
        fileChooser_.setFileSelectionMode(SwingFileChooser.DIRECTORIES_ONLY);
        
        int response = fileChooser_.showDialog(null, "Select Export Directory ");
        
        // Only APPROVE_OPTION leads on; cancelling or closing returns, and any other response
        // falls through without exporting.
        if ( response == JOptionPane.CLOSED_OPTION || 
                response == JOptionPane.CANCEL_OPTION ) { 
            
            return; 
            
        } else
            if (response == SwingFileChooser.APPROVE_OPTION) {
        	
            File f = fileChooser_.getSelectedFile();
            
            // Writability is checked on the directory before any node is loaded, so a read-only
            // target ends with a message and no service call.
            if ( ! f.canWrite() ) {

                JOptionPane.showMessageDialog(
                        null,
                            new Object[] { "No write permissions to export to this directory" 
                                        },
                            "No write permisssions",
                            JOptionPane.ERROR_MESSAGE);
                return;        
                
            } else {
            	// The constructor fetches every node synchronously, before the automaton is
            	// created.
            	IncrementalExport increments = new IncrementalExport(
            			f.getAbsolutePath(),
            			nodeIdSet
            	);
                // No reference is kept; the automaton gets the step source, the frame to parent on
                // and its title.
                new IncrementalActionAutomaton(increments, 
                		((JFrame)folderView_.getTopLevelAncestor()), 
                		"Exporting...");
            }
    
        }
    }
    
    public class IncrementalExport 
        implements IncrementalAction {
        
        private String dir_;
        /**
         * Stays null if the lookup fails, since the ServiceException is only logged.
         */
        private SchedNode[] schedNodeArray;        

        public IncrementalExport(String dir, Set<Integer> nodeIdSet ) {
            dir_ = dir;
            
            try { 
                
				List<Integer> idLongList = new ArrayList<Integer>();
				for(Integer obId : nodeIdSet) {
					idLongList.add(obId);
				}

            	// One service call loads all ids at once; the array order is the order of the
            	// returned list.
            	List<SchedNode> nodeList = QueueManager.getObController().getPhase2Service().findSchedNodesById(nodeIdSet);
                
                schedNodeArray = nodeList.toArray(new SchedNode[nodeList.size()]); 
                
            } catch ( ServiceException e) {
                LOG.error("Parent loading error", e);
            }
            
        }

        public int getNumStepsRemaining(int counter) {
            // The count comes from ObjUtils.howManyNotNull, given the loaded array and the current
            // counter.
            return ObjUtils.howManyNotNull( schedNodeArray, counter );
        }

        public void startOfAction() {
        }

        public void endOfAction() {
        }

        /**
         * counter indexes schedNodeArray directly; null entries are skipped without exporting.
         */
        public void performStep(int counter) {
            
            if ( schedNodeArray[counter] != null) {
                doExport( schedNodeArray[counter]);
            }
        }

        public void doExport(SchedNode schedNode) {
            // Every exception is caught here and shown in a dialog, so a failing node does not
            // propagate out of performStep.
            try {
                
                QueueManager.getObController().exportSchedNode(dir_, schedNode);
                
            } catch ( Exception e) {
                LOG.error(" Error exporting OB", e);
                JOptionPane.showMessageDialog(
                        folderView_.getTopLevelAncestor(),
                            new Object[] { "Export OB error", "Error: " , e.getMessage() },
                            "Export",
                            JOptionPane.ERROR_MESSAGE);
            }
        }
        
    }

}
