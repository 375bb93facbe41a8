package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.widgets.TableSorter;

public class FolderGridTableSorter extends TableSorter {
  public FolderGridTableSorter() {
    super();
  }

  public FolderGridTableSorter(FolderGridView.SummaryModel model) {
    super();
    setModel(model);
  }

  public void setModel(FolderGridView.SummaryModel model) {
    super.setModel(model);
  }
  public StorableObject getObjectAt(int row) {
    // Rows are handed straight to the model: after each sort the view reorders the model to the
    // sorted order, so a table row is also a model row.
    return ( (FolderGridView.SummaryModel) model).getObjectAt(row);
  }
} // FolderGridTableSorter
