/*
 * A scroll pane that shows one observation block as a fully expandable JTree. The tree either
 * starts with a placeholder root or is built at once by OBTreeNodeFactory. updateView rebuilds the
 * model and installs it on the Swing event thread, then expands every row. An inner renderer
 * colours the root, inner nodes and leaves differently.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * This class provides a graphical representation of the observation blocks 
 * structure in the OT.
 */
public class OBTreeView extends JScrollPane implements PropertyChangeListener {
    
    private static final long serialVersionUID = 1L;

    /**
     * The tree representing the structure of the observation block
     */
    private JTree tree;

    /**
     * The model of the observation block structure
     */
    private DefaultTreeModel model;
   
    // Observation block returned by getOB(); never assigned here.
    private ObsBlock cb=null;
    
    /**
     * Constructor
     */
    public OBTreeView() {
        // The placeholder tree gets its own model, and the model field stays null until updateView
        // is called.
        tree = new JTree(new DefaultMutableTreeNode("Ob Tree View"));
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new MyRenderer());
        this.setViewportView(tree);
    }
    /**
     * Constructor
     *  
     * @param ob
     * @param run
     */
    public OBTreeView(ObsBlock ob,SchedRep run) {
        // Defaults used when no SchedRep is given.
        String rankClass = "no rank class";
        String progId="no progId";
        if ( run != null ){
        	rankClass = run.getRankClass();
        	progId = run.getProgid();
        }
        model = new DefaultTreeModel( OBTreeNodeFactory.createObsBlock(ob, progId,rankClass));
       
        tree = new JTree(model);

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setCellRenderer(new MyRenderer());
       
        this.setViewportView(tree);
    }

    
    
    /**
     * Expands all the JTree nodes
     */
    public void expandTree() {
        // getRowCount is read again on every pass. Rows revealed by expanding a node are therefore
        // visited too, which opens the whole tree from top to bottom.
        for (int counter = 0; counter < tree.getRowCount(); counter++) {
            tree.expandRow(counter);
        }
    }
    


    /**
     * Update the content of the view 
     * 
     * @param ob
     * @param run
     */
    public void updateView(final ObsBlock ob, SchedRep run) {
    	if (ob != null){
    		String rankClass = "no rank class";
            String progId="no progId";
            if ( run != null ){
            	rankClass = run.getRankClass();
            	progId = run.getProgid();
            }
	        model = new DefaultTreeModel( OBTreeNodeFactory.createObsBlock(ob,progId, rankClass));
    	} else {
    		// A null block resets the view to a single placeholder root.
    		model = new DefaultTreeModel( new DefaultMutableTreeNode("OB Tree view") );
    		
    	}
    	
    	// Swing components must be changed on the event dispatch thread, so calls from other
    	// threads defer the change with invokeLater.
    	if ( SwingUtilities.isEventDispatchThread()) {
    		this.tree.setModel(model);
        	expandTree();
    	} else {
    		SwingUtilities.invokeLater(new Runnable() {
    			 public void run() {
    			     try {
    			    	 // The runnable reads the model field when it runs, not when it was
    			    	 // queued. If updateView runs again before then, the newer model is the
    			    	 // one installed.
    			    	 tree.setModel(model);
    			    	 expandTree();
    			     }
    			     catch(Exception e) {
    			         e.printStackTrace();
    			         Thread.interrupted();
    			     }
    			 }});
    	}
    }
    
   

    /**
     * Root labels are always red. Other nodes are white when selected, and otherwise gray for
     * leaves and blue for inner nodes.
     */
    class MyRenderer extends DefaultTreeCellRenderer {
    	private static final long serialVersionUID = 1L;

    	public Component getTreeCellRendererComponent(JTree tree, Object value,
    	boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    		Component component = super.getTreeCellRendererComponent(tree, value,
    		sel, expanded, leaf, row, hasFocus);
    		if (value == null) {
    			return component;
    		}
    		 
    		// The cast relies on every node coming from DefaultMutableTreeNode, which holds for
    		// both models built in this class.
    		if (((DefaultMutableTreeNode) value).isRoot()) {
    			component.setForeground(Color.red);
    			
    		} else if (((DefaultMutableTreeNode) value).isLeaf()) {
    			if (sel)
    				component.setForeground(Color.white);
    			else
    				component.setForeground(Color.gray);
	 
    		} else {
    			if ( sel )
    				component.setForeground(Color.white);
    			else
    				component.setForeground(Color.blue);
    		}
    		return component;
    	}
    }

	/**
	 * Registered property changes are accepted but have no effect on the view.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
	}

	public ObsBlock getOB() {
		return cb;
	}
	
   

}
