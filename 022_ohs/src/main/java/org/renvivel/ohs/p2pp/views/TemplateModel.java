/*
 * A table model for editing the templates of an observation description, with access to template
 * signatures, the acquisition, columns that can be inserted, removed and moved, and a way to save
 * changes.
 */
package org.renvivel.ohs.p2pp.views;

import javax.swing.table.TableModel;

import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.TemplateSignature;

public interface TemplateModel extends TableModel {

  Object getDataItem(int i);

  int getCurrColumn();

  TemplateSignature[] getTemplateSignatures();

  TemplateSignature getAcquisition();

  ObservationDescription getOD();

  void saveChanges();

  boolean isLabel(int i);

  String getInstrument();

  void removeColumn(int i);

  void moveColumn(int i, int i1);

  void insertColumn(int i, TemplateSignature templatesignature);
}
