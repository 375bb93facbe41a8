package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.gui.widgets.TableSorter;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * A TableSorter that takes its data from a
 * <code>FolderGridView.SummaryModel</code>.
 */
public class FolderGridTableSorter extends TableSorter {

    /**
     * Creates a <code>FolderGridTableSorter</code> with no model.
     */
    public FolderGridTableSorter() {}

    /**
     * Creates a <code>FolderGridTableSorter</code> using
     * <code>folderModel</code> to return data.
     */
    public FolderGridTableSorter(FolderGridView.SummaryModel folderModel) {
        setModel(folderModel);
    }

    /**
     * Sets the folder model that this table sorter gets data from.
     * Specifically, it just calls its parent implementation.
     */
    public void setModel(FolderGridView.SummaryModel folderModel) {
        super.setModel(folderModel);
    }

    /**
     * Returns the <code>StorableObject</code> that the given
     * row corresponds to.
     */
    public StorableObject getObjectAt(int row) {
        // The cast holds only when the model was set through this class's one-argument constructor
        // or its setModel. A model of another type throws ClassCastException here.
        FolderGridView.SummaryModel mod = (FolderGridView.SummaryModel)model;
        StorableObject summ = mod.getObjectAt(row);
        return summ;
    }
}
