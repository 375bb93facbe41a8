package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.widgets.TableSorter;

/**
 * Extends the re-usable {@link  org.renvivel.ohs.gui.widgets.TableSorter TableSorter} for {@link
 * org.renvivel.ohs.dfs.StorableObject StorableObject} specific functionality.
 *
 */
public class FolderGridTableSorter extends TableSorter
{

    /**
     * Basic constructor for the TableSorter that can have the "setModel()" function called latter
     */
    public FolderGridTableSorter()
    {
        // With this constructor setModel must be called before getObjectAt, which casts the
        // wrapped model.
        super();
    }


    /**
     * Constructor for {@code TableSorter} section, wrapping the given summary model.
     *
     * @param model_ The underlying {@code TableModel}
     */
    public FolderGridTableSorter(FolderGridView.SummaryModel model_)
    {
        super();
        setModel(model_);
    }


    /**
     * Call the overriden method, (TableSorter overrides inherited method from TableModelWrapper)
     *
     * @param newModel the new table model for this tablesorter
     */
    public void setModel(FolderGridView.SummaryModel newModel)
    {
        // This overload only accepts a SummaryModel, which the cast in getObjectAt relies on.
        super.setModel(newModel);
    }

    /**
     * Tells the real TableModel, (presumably the SummaryModel) to return the object at this viewrow
     *
     * @param rowNum determines which row of the table to return the object at
     * @return The StorableObject at row {@code rowNum}
     */
    public StorableObject getObjectAt(int rowNum)
    {
        FolderGridView.SummaryModel sm;
        // getObjectAt fails with a ClassCastException if the wrapped model was set through the
        // base class to something that is not a SummaryModel.
        sm = (FolderGridView.SummaryModel) model;
        // The row is passed to the model unchanged.
        return sm.getObjectAt(rowNum);
    }
}
