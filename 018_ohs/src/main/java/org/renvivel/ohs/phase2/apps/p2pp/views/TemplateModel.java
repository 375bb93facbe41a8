/*
 * Declares a table model over an observation description, its instrument, the instrument's
 * template signatures and an acquisition signature. It adds column insert, move and remove
 * operations, a label test per index and a save step.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import javax.swing.table.TableModel;

import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

public interface TemplateModel extends TableModel { 

    public Object getDataItem(int i);
    public int getCurrColumn();
    public TemplateSignature[] getTemplateSignatures();
    public TemplateSignature getAcquisition();
    public ObservationDescription getOD();
    public void saveChanges();
    public boolean isLabel(int x);
    public Instrument getInstrument();
    public void removeColumn(int x);
    public void moveColumn(int x, int y);
    public void insertColumn(int x, TemplateSignature ts);
}
