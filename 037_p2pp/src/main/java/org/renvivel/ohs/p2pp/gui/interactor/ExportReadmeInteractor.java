/*
 * Callback interface that a readme export uses to get the tree selection, the target directory and
 * the user's consent to overwrite a file.
 */
package org.renvivel.ohs.p2pp.gui.interactor;

import alma.obops.perfint.Interactor;

import java.io.File;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public interface ExportReadmeInteractor extends Interactor
{

    JXTreeNodeSchedNode[] getSelectedNodes();

    JXTreeNodeSchedNode getSelectedNode();

    boolean isRunFolderSelected();

    File getExportDirectory();

    boolean confirmOverwrite( File exportFile );

}
