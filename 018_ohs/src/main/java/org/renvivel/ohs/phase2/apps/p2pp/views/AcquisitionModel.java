package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * A table model for the Observation Block templates and observation descriptions. It is independent from
 * the display and can be used with other displays.</p>
 *
 * When an acquisition template is present, the first column contains the template parameter names
 * and the second column contains their values. The remaining columns come from the OD model.</p>
 *
 */
public class AcquisitionModel extends AbstractTableModel implements TemplateModel,
                                             PropertyChangeListener {
    private ODGridModel model_; 
    private ObservationBlock ob_;
    private TemplateSignature acqTemplate_;
    private AcquisitionModelListener listener_; // Listener to changes in the TableModel
    private static AcquisitionModel acqModel_;
    private boolean dirty_ = false; // Clean at start
    private boolean editModeOps_ = false; // false at start
    private static long id_ = 0;    //used for caching models based on OB id
    private int columnCount_ = 0;
    private int rowCount_    = 0;


    /**
     * Retrieves an Acq/OD Model for an OB.</p>
     * Used in editing. If a model is already cached for the OB then that is
     * retrieved.
     *
     * @param ob the Observation Block
     */
    public static AcquisitionModel getAcqModel(ObservationBlock ob) {
        return getAcqModel(ob,false);
    }


    /**
     * Retrieves the AcquisitionModel from the internal cache or creates a new
     * instance based on the refresh parameter and the id of the OB.
     *
     * @param ob OB to check.
     * @param refresh Indicates whether the model cached should be refreshed or recreated whether it exists in the cache or not.
     */
    public static AcquisitionModel getAcqModel(ObservationBlock ob,boolean refresh) {
        // The cache holds one model only. Asking for a different OB id replaces it, so switching
        // back to an earlier OB always builds a new model. The first call with an OB whose id is 0
        // returns null, because the stored id starts at 0 and nothing has been cached yet.
        if(refresh || id_ != ob.getId()) {
            //Create a new instance of the Model and save the OB id
            acqModel_ = new AcquisitionModel(ob);
            id_ = ob.getId();
        } 
        return acqModel_;
    }
    
    
    /**
     * Sets the operations edit mode flag of this model.</p>
     */
    public void setEditModeOps(boolean state) {
        editModeOps_ = state;
    }


    /**
     * Constructs an Acq/OD Model for an OB.</p>
     *
     * @param ob the Observation Block
     */
    public AcquisitionModel(ObservationBlock ob) {
        ob_ = ob;
        acqTemplate_ = ob_.getTemplateSignature();

 
        //Listen for changes to the observation block
        ob_.addPropertyChangeListener(this);

        //Listen for changes to the ObservationDescription
        model_ = ODGridModel.getCachedODModel(this,ob_.getOd());

        // listener_ is always null at this point in the constructor, so each new model gets its
        // own listener registered on the shared OD model.
        if(listener_ == null) {
            listener_ = new AcquisitionModelListener();
        }
        model_.addTableModelListener(listener_);
        
        //If we are in engineering mode, then refresh the Template Signature with the online version
        if(Config.getCfg().isInEngineeringMode() && acqTemplate_ != null) {
            try {
                TemplateSignatureFactory.refreshTemplate(acqTemplate_);
            }catch(IOException ioe) {
                //Ignore, we'll just use what is there.
            }
        }
    }

    
    /**
     * Retrieves the instrument from the instrument list which matches this OB's OD
    *
    */
    public Instrument getInstrument() {
        ObservationDescription od = ob_.getOd();
        
        return InstrumentList.getInstance().getInstrument(od.getInstrument(),od.getIPVersion());
    }

    
    
    /**
     * Indicates whether the specified Table column only contains a label.</p>
     * Note: This method uses 0 based indexing ie: 0,1,2...</p>
     * 
     * @return <code>true</code> if the colimn contains a label only, <code>false</code> otherwise.
     */
    public boolean isLabel(int j) {
        boolean result = false;

        if(acqTemplate_ != null) {
           // With an acquisition template, column 0 holds the parameter names and is always a
           // label. Column 1 holds values and is never a label. Columns from 2 on map to OD column
           // j - 2.
           if(j == 0) {
               result = true;
           }
           if(j >= 2) {
               result = model_.isLabel(j - 2);
           }
        }else if(model_ != null) {
            result = model_.isLabel(j);
        }

        return result;
    }
    
    
    
    /**
     * Retrieves the OD assigned to the observation block
    *
    */
    public ObservationDescription getOD() {
        return ob_.getOd();
    }

    /**
     * Saves any pending changes of the OD model and the acquisition template.</p>
     *
     */
    public void saveChanges() {
        if(model_ != null && model_.isDirty()) {
            model_.saveChanges();
        }
        if(dirty_) {
            ob_.setTemplateSignature(acqTemplate_);
        }
        dirty_ = false;
    }

    /**
     * Retrieves the Observation Block linked to this model.</p>
     * */
    public ObservationBlock getOB() {
        return ob_;
    }


    /**
     * Indicates whether the specified cell in the Table is editable.</p>
     * Note: This method uses 0 based indexing ie: 0,1,2...</p>
     *
     * @return <code>true</code> if the cell is editable, <code>false</code> otherwise.
     */
    public boolean isCellEditable(int row,int col) {
        boolean result = true;
        

        // Outside operations mode, nothing is editable while the OB is checked in, missing from
        // the registry, or stored on media other than LOCAL.
        if(!Config.getCfg().isInOperationsMode()) {
            if(ob_ != null && ob_.isCheckedIn()) {
                return false;
            }
            if(ob_ != null) {
                Persistence p = Persistence.getInstance();
                if(!p.isInRegistry(ob_.getId()) ||
                   !Media.LOCAL.equals(p.getMediaFor(ob_))) {
                    return false;
                }
            }
        }

        if(acqTemplate_ != null) {
            Parameter[] prl = acqTemplate_.getDisplayParamList();
           if(col == 0) {
               // Column 1 has as many rows as the larger of the two models. Rows past the
               // template's own parameters are blank padding and must stay read-only.
               result = false; //column one not editable
           }else if(col == 1 && row >= prl.length) {
               //Protect the unused Display Parameters
               result = false;
            }else if(col >= 2) {
               //Delegate all other columns to the OD model
               result = model_.isCellEditable(row,col-2);
           }
        }else if(model_ != null) {
            result = model_.isCellEditable(row,col);
        }
        return result;
    }


    /**
     * Retrieves the ACQ of the OB.</p>
     * 
     * @return a Template Signature object or <code>NULL</code> if none is defined.
     */
    public TemplateSignature getAcquisition() {
        return ob_.getTemplateSignature();
    }


    /**
     * Handle changes to the Observation Block.</p>
     * We are interested in the OB's template Signature property.
     *
     */
    public void propertyChange(PropertyChangeEvent pce) {
        //Check whether the template signature changed.
        if(acqTemplate_ != ob_.getTemplateSignature()) {
            acqTemplate_ = ob_.getTemplateSignature();
            fireTableStructureChanged();
        }
    }


    /**
     * Inserts a column in the Table.</p>
     *
     * @param col indicates where the column should be insered. Column are zero based, ie: 0,1,2,3....</p>
     * @param ts the object that represents the new column.
     */
    public void insertColumn(int col,TemplateSignature ts) {
        if(acqTemplate_ != null) {
            if(!ts.getTemplateType().equalsIgnoreCase("acquisition")){
                //Not an ACQ template, so insert it into the OD model
                if(col <= 1) {
                    model_.insertColumn(0,ts);
                }else {
                    model_.insertColumn(col-2,ts);
                }
            }else{
                //If you are here then a new ACQ template is being set
                ob_.setTemplateSignature(ts);
            }
        }else if(!ts.getTemplateType().equalsIgnoreCase("acquisition")){
            model_.insertColumn(col,ts);
        }else{
            //If you are here then a new ACQ template is being set
            ob_.setTemplateSignature(ts);
        }
    }


    /**
     * Removes a column in the Table.</p>
     *
     * @param col indicates <b>which</b> column should be removed. Columns are zero based, ie: 0,1,2,3....</p>
     */
    public void removeColumn(int col) {
        if(acqTemplate_ == null) {
            model_.removeColumn(col);
        }else{
            // Removing column 0 or column 1 removes the whole acquisition template from the OB.
            if(col <= 1) {
                ob_.setTemplateSignature(null);
                fireTableStructureChanged();
            }else {
                model_.removeColumn(col-2);
            }
        }
    }
    

    /**
     * Retrieves the object with the specified row/col.
     *
     * @param row specifies the row of the object. Rows are zero based, ie: 0,1,2,3....</p>
     * @param col specifies the column of the object. Columns are zero based, ie: 0,1,2,3....</p>
     */
    public Object getValueAt(int row,int col) {
        if(acqTemplate_ != null) {
            Parameter[] prl = acqTemplate_.getDisplayParamList();
            if(col == 0) {
                // Rows past the template's parameter list fall through and return null. This
                // happens when the OD model has more rows than the template has parameters.
                if(row < prl.length) {
                    return prl[row].getLabel();
                }
           }else if(col == 1) {
               if(row < prl.length) {
                    return prl[row].getDisplayValue();
                }
           }else {
               return model_.getValueAt(row,col-2);
           }
        }else if(model_ != null) {
        	return model_.getValueAt(row,col);
        }
        return null;
    }


    /**
     * Sets the object with the specified row/col.
     *
     * @param obj specifies which object is to be inserted at this co-ordinate.
     * @param row specifies the row where the TS parameter is to inserted. Rows are zero based, ie: 0,1,2,3....</p>
     * @param col specifies the column where the TS parameter is to inserted. Columns are zero based, ie: 0,1,2,3....</p>
     */
    public void setValueAt(Object obj,int row,int col) {
        if(acqTemplate_ != null) {
            if(col == 1) {
                Parameter[] prl = acqTemplate_.getDisplayParamList();
                if(prl != null && row < prl.length) {
                    // The value is written only when displayValueDifferent() is false. The cell is
                    // still marked dirty and saved either way.
                    if(!prl[row].displayValueDifferent()){
                        prl[row].setValue((String)obj);
                    }
                    dirty_ = true;
                    //Save the changes immediately since the signature is small 
                    //and this will allow any listeners of FileContent to notice any changes
                    saveChanges();
                    fireTableChanged(new TableModelEvent(this,row,row,col));
                }
            }else if(col >= 2) {
                model_.setValueAt(obj,row,col-2);
            }
        }else if(model_ != null) {
            model_.setValueAt(obj,row,col);
        }
    }


    /**
     * Retrieves the name of the Columns. With an acquisition template the first column
     * is named after the template and the second column is named "1".</p>
     * Note: This method uses 0 based indexing ie: 0,1,2...</p>
     *
     * @param col the column we require the name for.
     *
     */
    public String getColumnName(int col) {
        if(acqTemplate_ != null){
            if(col == 0) {
                return acqTemplate_.getTemplateName();
            }else if(col == 1) {
                return "1";
            }else if(col >= 2) {
                return model_.getColumnName(col-2);
            }
        }else if(model_ != null){
            return model_.getColumnName(col);
        }
        return null;
     }


    /**
     * Sets the column count of this model.</p>
     *
     */
    public void setColumnCount(int cc) {
         columnCount_ = cc;
    }


    /**
     * Calculates the column Count of this model.</p>
     *
     */
    public void calcColumnCount() {
        if(acqTemplate_ != null && model_ != null){
           // Worked example: with a template and 3 OD columns, the count is 1 + 1 + 3 = 5.
           columnCount_ = 1 + 1 + model_.getColumnCount();   //must add 1 for the ACQ and the parameters column
        }else if(model_ != null){
            columnCount_ = model_.getColumnCount();
        }else if(acqTemplate_ != null){
            columnCount_ = 2;
        }else{
            //In this case there is nothing
            columnCount_ = 0;
        }
     }


     /**
      * Overrides the Number of colums defined for the model.</p>
      * @return the column count.
      *
      */
    public int getColumnCount() {
         // The count is recomputed on every call, so any value set through setColumnCount is
         // overwritten.
         calcColumnCount();
         return columnCount_;
    }


    /**
     * Retrieves the class of the Columns. They are all the same so we return Object.class</p>
     *
     */
    public Class getColumnClass(){
        return Object.class;
    }


    /**
     * Retrieves the number of rows in the model.</p>
     * 
     * @return the row count
     */
    public int getRowCount() {
	if(acqTemplate_ != null) {
	    // The row count is the larger of the template parameter count and the OD row count. For
	    // example, 4 parameters and 7 OD rows give 7 rows.
	    int trc = acqTemplate_.getDisplayParamList().length;
	    if(model_ != null) {
		if(trc > model_.getRowCount()) {
		    rowCount_ = trc;
		}else{
		    rowCount_ = model_.getRowCount();
		}
	    }else{
		rowCount_ = trc;
	    }
	}else if(model_ != null){
	    rowCount_ = model_.getRowCount();
	}
    	return rowCount_;
    }



   /**
     * Retrieves the current column of the model.</p>
     *
     */
    public int getCurrColumn() {
        // The OD model's current column is shifted by 2 to skip the template columns. With no OD
        // columns, column 1, the template values, is treated as current.
        if(acqTemplate_ != null && model_ != null && model_.getColumnCount() > 0){
            return 2 + model_.getCurrColumn();
        }else if(acqTemplate_ != null){
            return 1;
        }else if(model_ != null){
            return model_.getCurrColumn();
        }else {
            return -1;
        }
     }



    /**
     * Retrieves the Data item contained in a Table Column</p>
     * 
     * @param col the column we want the item for. Column are indexed from 0,1,2,3...</p>
     * @see getValueAt.
     */
     public Object getDataItem(int col) {
	if(acqTemplate_ != null) {
	    if(col == 1) {
		return acqTemplate_;
	    }else if(col == 0) {
		// Column 0 has no backing object, so an empty array sized to the parameter count stands in
		// for it.
		return (Object)(new String[acqTemplate_.getDisplayParamList().length]);
	    }else{
		return model_.getDataItem(col-2);
	    }
	}else if(model_ != null) {
	    return model_.getDataItem(col);
	}
	return null;
     }



    /**
     * Retrieves the Template Signatures of the OD model.</p>
     * 
     */
    public TemplateSignature[] getTemplateSignatures() {
            if(model_ != null) {
                return model_.getTemplateSignatures();
            }
            return null;
    }
    
    


    /**
      * Moves a columnr in the model.
      *
      * @param from the index of the column to be moved
      * @param to the index where the column should be moved
      *
      */
    public void moveColumn(int from,int to) {
        if(acqTemplate_ != null) {
            // A move involving column 0 or 1 is not carried out. The table structure is only
            // refreshed, which snaps the columns back to their places.
            if(from > 1 && to > 1) {
                model_.moveColumn(from-2,to-2);
            }else{
                fireTableStructureChanged();
            }
        }else{
            model_.moveColumn(from,to);
        }
    }


    /**
     * Keeps track of Changes to the Table Model.</p>
     * 
     */
    private class AcquisitionModelListener implements TableModelListener {

        public void tableChanged(TableModelEvent e) { 
            int fr = e.getFirstRow();
            // A HEADER_ROW event means the OD model's columns changed. The outer structure is
            // rebuilt because its column layout is offset from the OD model's.
            if(fr == e.HEADER_ROW) {
                fireTableStructureChanged();
            }else{
                //We can have changes to the OD too so lets make sure that the OB has
                //its execution time valid.
                switch(e.getType()) {
                    case TableModelEvent.UPDATE:
                        // The execution time is only updated when verify() returns an empty
                        // string, so an OB that fails verification keeps its previous time.
                        if(ob_ != null && ob_.verify().length() <= 0) {
                            // Only a cast value from 0 to 86399 (one second short of a day, since
                            // 24 * 3600 = 86400) is stored as is. A negative or larger value is
                            // stored as -86399.
                            int etime = (int)ob_.getExecTime();
                            if(etime >= 0 && etime <= 86399) {
                                ob_.setExecutionTime(etime);
                            }else{
                                ob_.setExecutionTime(-86399);
                            }
                        }
                        //Keep everyone informed
                        fireTableDataChanged();
                        break;
                }
            }
        }
    }

}
