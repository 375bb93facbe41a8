/*
 * GUI interactor that answers every query by delegating to a SchedJXTreeTableContext.
 * setTreeTableContext must be called before any other method. The performer it is given is
 * ignored.
 */
package org.renvivel.ohs.p2pp.gui.interactor;

import alma.obops.perfint.Performer;

import java.io.File;

import javax.swing.JOptionPane;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

public class ExportReadmeInteractorImpl implements ExportReadmeInteractor
{

    private SchedJXTreeTableContext treeTableContext;


    public boolean isGUI()
    {
        return true;
    }


    /**
     * The performer is not kept; this interactor only answers calls made to it.
     */
    public void setPerformer( Performer performer )
    {
    }


    public void setTreeTableContext( SchedJXTreeTableContext treeTableContext )
    {
        this.treeTableContext = treeTableContext;
    }


    public JXTreeNodeSchedNode[] getSelectedNodes()
    {
        return treeTableContext.getSelectedNodes();
    }


    public JXTreeNodeSchedNode getSelectedNode()
    {
        return treeTableContext.getSelectedNode();
    }


    public boolean isRunFolderSelected()
    {
        // A run folder counts as selected when the selected node is a direct child of the tree
        // root.
        return treeTableContext.isRootChild( treeTableContext.getSelectedNode() );
    }


    public File getExportDirectory()
    {
        return treeTableContext.chooseDirectory();
    }


    public boolean confirmOverwrite( File exportFile )
    {
        int option = treeTableContext.confirmOverwriteFile( exportFile.getName() );
        // Only YES counts as consent; NO, cancel or closing the dialog all return false.
        return option == JOptionPane.YES_OPTION;
    }
}
