/*
 * Presents an observation block's acquisition template and its observation description's grid as
 * one table. When the block has a template signature, column 0 shows the template's parameter
 * labels and column 1 their values, and every index from 2 up is passed to the cached ODGridModel
 * shifted down by two. Without a template, calls go to the grid model with unchanged indices. The
 * model hears template swaps on the block through propertyChange and grid changes through an inner
 * listener that relays them and refreshes the block's execution time. Template edits mark the
 * model dirty and save straight away.
 */
package org.renvivel.ohs.p2pp.views;

import java.io.IOException;

import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.views.ODGridModel;

public class AcquisitionModel extends AbstractTableModel implements TemplateModel, 
java.beans.PropertyChangeListener {
    
    /**
     * Grid model for the block's observation description, taken from ODGridModel's cache in the
     * constructor; holds every column from index 2 up, or all columns when there is no template.
     */
    private ODGridModel model_;
    private ObservationBlock ob_;
    /**
     * Local reference to the block's template signature; it is refreshed only in propertyChange,
     * by comparing it against the block's current signature.
     */
    private TemplateSignature acqTemplate_;
    private AcquisitionModelListener listener_;
    /**
     * Shared instance handed out by getAcqModel, paired with id_ as the block id it was built for.
     */
    private static AcquisitionModel acqModel_;
    /**
     * Set when a template value is edited; saveChanges then writes acqTemplate_ back to the block
     * and clears it.
     */
    private boolean dirty_ = false;
    private boolean editModeOps_ = false;	
    private static long id_;
    private int columnCount_;
    private int rowCount_;
    
    /**
     * Builds a new model only when the block id differs from the last one seen. A different block
     * object with the same id gets the earlier instance back.
     */
    public static AcquisitionModel getAcqModel(ObservationBlock ob) {
        
        if (id_ != ob.getId()) {
            acqModel_ = new AcquisitionModel(ob);
            id_ = ob.getId();
        }
        
        return acqModel_;
    }	
    
    public void setEditModeOps(boolean edit) {
        
        editModeOps_ = edit;        
        
    }
    
    public AcquisitionModel(ObservationBlock ob) {
        
        ob_ = ob;
        acqTemplate_ = ob_.getTemplateSignature();
        // Registers before the grid model is fetched, so a template swapped on the block later
        // reaches propertyChange.
        ob_.addPropertyChangeListener(this);
        
        model_ = ODGridModel.getCachedODModel(this, ob_.getOd());
        if (listener_ == null) {
            listener_ = new AcquisitionModelListener();
        }
        // The inner listener relays grid events as events of this model and refreshes the
        // execution time on updates.
        model_.addTableModelListener(listener_);
        
        // In engineering mode refresh the acquisition template
        if (Config.getCfg().isInEngineeringMode() && acqTemplate_
                != null) {
            try {
                TemplateSignatureFactory.refreshTemplate(acqTemplate_);
            } catch (IOException ioe) {
                // ignored, the template is used as it is
            }
        }
        
    }
    
    // Returns the instrument
    public String getInstrument() {
        
        return ob_.getObsRun().getInstCode();
    }
    
    /**
     * With a template, column 0 is a label column, column 1 is not, and from column 2 the answer
     * is the grid model's for column minus two.
     */
    public boolean isLabel(int col) {
        boolean retVal = false;
        
        if (acqTemplate_ != null) {
            if (col == 0) {
                retVal = true;
            }
            if (col >= 2) {
                retVal = model_.isLabel(col - 2);
            }
        } else {
            if (model_ != null) {
                retVal = model_.isLabel(col);
            }
        }
        return retVal;
    }
    
    public ObservationDescription getOD() {
        
        return ob_.getOd();
    }
    
    /**
     * The grid model is saved only when it reports itself dirty. The template goes back to the
     * block only after an edit, and the flag is cleared in every case.
     */
    public void saveChanges() {
        
        if (model_ != null) {
            if (model_.isDirty()) {
                model_.saveChanges();
            }
        }
        
        if (dirty_) {
            ob_.setTemplateSignature(acqTemplate_);
        }
        
        dirty_ = false;
    }
    
    public ObservationBlock getOB() {
        
        return ob_;
    }
    
    /**
     * Starts from true, so a model with neither template nor grid reports every cell editable.
     */
    public boolean isCellEditable(int row, int col) {
        boolean retVal = true; // For Labels check at top level
        
        // In operations mode the checked-in, registry and media checks are skipped.
        if (!Config.getCfg().isInOperationsMode()) {
            
            // If ob is checked in, cells are not editable
            if (ob_ != null) {
                if (ob_.isCheckedIn()) {
                    return false;
                }
            }
            
            // If ob is not in registry, cells are not editable
            if (ob_ != null) {
                Persistence persist = Persistence.getInstance();        
                long obId = ob_.getId();
                // The block must be in the registry and stored on local media, or every cell is
                // read-only.
                if (!persist.isInRegistry(obId) || !Media.LOCAL.equals(
                        persist.getMediaFor(ob_))) {
                    return false;
                }
            }
            
        }
        
        if (acqTemplate_ != null) {
            Parameter[] paramList = acqTemplate_.getDisplayParamList();
            
            // Labels are never editable. A value cell is editable only for rows that have a
            // parameter, because the row count can be larger when the grid has more rows.
            if (col == 0) {
                retVal = false;
            } else if (col == 1) {
                if (row >= paramList.length) {
                    retVal = false;
                }
            } else if (col >= 2) {
                
                retVal = model_.isCellEditable(row, col - 2);
                
            }
            
        } else { // Acq Template is null
            
            if (model_ != null) {
                retVal = model_.isCellEditable(row, col);
            }
            
        }
        
        return retVal;
    }
    
    public TemplateSignature getAcquisition() {
        
        return ob_.getTemplateSignature();
    }
    
    /**
     * Reacts to every property event of the block, but rebuilds the columns only when the template
     * signature object itself has been replaced; the check is by reference.
     */
    public void propertyChange(java.beans.PropertyChangeEvent pe) {
        
        if (acqTemplate_ != ob_.getTemplateSignature()) {
            acqTemplate_ = ob_.getTemplateSignature();
            fireTableStructureChanged();
        }
    }
    
    /**
     * Acquisition-type templates (case-insensitive) replace the block's template instead of adding
     * a column. Other templates go into the grid; for example, col 3 becomes grid index 1, and
     * cols 0 or 1 insert at grid index 0.
     */
    public void insertColumn(int col, TemplateSignature templ) {
        
        if (acqTemplate_ != null) {
            
            // if template is not acquisition
            if (!templ.getTemplateType().equalsIgnoreCase("acquisition")) {
                if (col <= 1) {
                    model_.insertColumn(0, templ);
                } else {
                    model_.insertColumn(col - 2, templ);
                }
            } else {
                ob_.setTemplateSignature(templ);
                
            }
            
        } else { // Acq Template is null
            
            // if template is not acquisition
            if (!templ.getTemplateType().equalsIgnoreCase("acquisition")) {
                model_.insertColumn(col, templ);
                
            } else {
                ob_.setTemplateSignature(templ);
            }
            
        }
        
    }
    
    public void removeColumn(int col) {
        
        if (acqTemplate_ == null) {
            model_.removeColumn(col);
        } else {
            // Removing either template column drops the whole template from the block.
            // acqTemplate_ itself changes only when propertyChange runs.
            if (col <= 1) {
                ob_.setTemplateSignature(null);
                fireTableStructureChanged();
            } else {
                model_.removeColumn(col - 2);
            }
        }
    }
    
    public Object getValueAt(int row, int col) {
        Object retVal = null;
        
        if (acqTemplate_ != null) {
            Parameter[] paramList = acqTemplate_.getDisplayParamList();
            
            if (col == 0) {
                // Rows past the end of the parameter list yield null in both template columns.
                if (row < paramList.length) {
                    retVal = paramList[row].getLabel();
                }
            } else if (col == 1) {
                if (row < paramList.length) {
                    retVal = paramList[row].getDisplayValue();
                }
                
            } else {
                retVal = model_.getValueAt(row, col - 2);
            }
            
        } else { // Acq Template is null
            
            if (model_ != null) {
                retVal = model_.getValueAt(row, col);
            }
            
        }
        
        return retVal;
    }
    
    /**
     * Writes to column 0 are ignored. A template value is stored only in column 1 and only for
     * rows that have a parameter.
     */
    public void setValueAt(Object value, int row, int col) {
        
        if (acqTemplate_ != null) {
            
            if (col == 1) {
                
                Parameter[] paramList = acqTemplate_.getDisplayParamList();
                
                if (paramList != null) {
                    
                    if (row < paramList.length) {
                        
                        // The value, cast to String, is stored only when displayValueDifferent()
                        // is false, yet the model is marked dirty and saved either way.
                        if (!paramList[row].displayValueDifferent()) {
                            paramList[row].setValue((String)value);
                        }
                        
                        dirty_ = true;
                        // Saves at once, so the template reaches the block on every value edit,
                        // before the cell update event goes out.
                        saveChanges();
                        
                        // Notify listeners of the changed cell
                        fireTableChanged(new javax.swing.event.TableModelEvent(
                                this, row, row, col));
                    }
                    
                }
                
            } else if (col >= 2) {
                model_.setValueAt(value, row, col - 2);
            }
            
        } else { // Acq Template is null
            
            if (model_ != null) {
                model_.setValueAt(value, row, col);
            }
            
        }
    }
    
    public String getColumnName(int column) {
        String retVal = null;
        
        if (acqTemplate_ != null) {
            
            if (column == 0) {
                retVal = acqTemplate_.getTemplateName();
            } else if (column == 1) {
                // The value column header is the fixed text "1".
                retVal = new String("1");
            } else if (column >= 2) {
                retVal = model_.getColumnName(column - 2);
            }
            
        } else { // Acq Template is null
            
            if (model_ != null) {
                retVal = model_.getColumnName(column);
            }
            
        }
        return retVal;
    }
    
    /**
     * The stored count is overwritten on the next getColumnCount, which always recomputes it.
     */
    public void setColumnCount(int count) {
        
        columnCount_ = count;
    }
    
    /**
     * Counts two extra columns for the template; for example, a grid of 3 columns plus a template
     * gives 5.
     */
    public void calcColumnCount() {
        
        if (acqTemplate_ != null && model_ != null) {
            columnCount_ = model_.getColumnCount() + 2;
        } else if (model_ != null) {
            columnCount_ = model_.getColumnCount();
        } else if (acqTemplate_ != null) {
            columnCount_ = 2;
        } else {
            columnCount_ = 0;
        }
    }
    
    public int getColumnCount() {
        
        calcColumnCount();
        
        return columnCount_;
    }
    
    /**
     * Takes no column index, so it is a separate method from the table model's
     * getColumnClass(int).
     */
    public Class getColumnClass() {
        
        return Object.class;
    }
    
    /**
     * The row count is the larger of the template's parameter count and the grid's rows; for
     * example, 4 parameters and 6 grid rows give 6. With neither present, the last stored count is
     * returned.
     */
    public int getRowCount() {
        
        if (acqTemplate_ != null) {
            int rowCount = acqTemplate_.getDisplayParamList().length;
            
            if (model_ != null) {
                if (rowCount > model_.getRowCount()) {
                    rowCount_ = rowCount;
                } else {
                    rowCount_ = model_.getRowCount();
                }
                
            } else {
                rowCount_ = rowCount;
            }
            
        } else { // Acq Template is null
            
            if (model_ != null) {
                rowCount_ = model_.getRowCount();
            }
            
        }
        
        return rowCount_;
    }
    
    /**
     * Shifts the grid's current column by two when a template is shown. A template with an empty
     * grid points at the value column 1, and -1 means there are no columns at all.
     */
    public int getCurrColumn() {
        
        if (acqTemplate_ != null && model_ != null && model_.getColumnCount()
        > 0) {
            return model_.getCurrColumn() + 2;
        } else if (acqTemplate_ != null) {
            return 1;
        } else if (model_ != null) {
            return model_.getCurrColumn();
        } else {
            return -1;
        }
    }
    
    /**
     * Column 1 yields the template itself. Column 0 yields a new String array of empty entries,
     * one per displayed parameter.
     */
    public Object getDataItem(int col) {
        
        if (acqTemplate_ != null) {
            
            if (col == 1) {
                return acqTemplate_;
            } else if (col == 0) {
                return new String[acqTemplate_.getDisplayParamList().length];
            }
            return model_.getDataItem(col - 2);
            
        } else { // Acq Template is null
            if (model_ != null) {
                return model_.getDataItem(col);
            } else {
                return null;
            }
            
        }
    }
    
    public org.renvivel.ohs.instruments.TemplateSignature[]
    getTemplateSignatures() {
        
        if (model_ != null) {
            return model_.getTemplateSignatures();
        } else {
            return null;
        }
        
    }
    
    /**
     * A move into or out of the template columns is not carried out. The structure-changed event
     * makes the view rebuild its columns in their real order.
     */
    public void moveColumn(int fromIndex, int toIndex) {
        if (acqTemplate_ != null) {
            if (fromIndex <= 1 || toIndex <= 1) {
                fireTableStructureChanged();
                return;
            } else {
                model_.moveColumn(fromIndex - 2, toIndex - 2);
            }
        } else {
            model_.moveColumn(fromIndex, toIndex);
        }
    }
    
    /**
     * Forwards grid events as events of this model, so the view sees only this model.
     */
    private class AcquisitionModelListener implements
    javax.swing.event.TableModelListener {
        
        public void tableChanged(javax.swing.event.TableModelEvent tme) {
            
            // Model structure has changed
            if (tme.getFirstRow() == -1) {
                fireTableStructureChanged();
                return;
            }
            
            // Update Execution Time
            if (tme.getType() == javax.swing.event.TableModelEvent.UPDATE) {
                
                if (ob_ != null) {
                    
                    // The execution time is refreshed only when verify() returns an empty message.
                    if (ob_.verify().length() <= 0) {
                        
                        int currExecTime = (int)ob_.getExecTime();
                        // A time within 0 to 86399 is stored as it is. Any other value is stored
                        // as -86399.
                        if (currExecTime >= 0 && currExecTime <= 86399) {
                            ob_.setExecutionTime(currExecTime);
                        } else {
                            ob_.setExecutionTime(-86399);
                        }
                    }
                }
                
                fireTableDataChanged();
                return;
            }
            
            // Insert and delete events from the grid are not relayed.
            return;
        }
    }
}
