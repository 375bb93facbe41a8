/*
 * Duplicates the template shown in the selected column of the template table. perform ends any
 * open cell edit and resolves the selected column to a TemplateSignature; when a header column
 * holding a String[] is selected, the next column is used instead. Acquisition templates are
 * refused with an error log. Any other template is inserted as a new column, after which the
 * selection moves to the first row, the table regains focus and the templates are written back to
 * the document. perform returns null on every path.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;
import org.renvivel.ohs.instruments.TemplateSignature;

public class DuplicateTemplateActionPerformer extends TemplateActionPerformer {
	private static final Logger LOG = Logger.getLogger(DuplicateTemplateActionPerformer.class);

	public void actionPerformed(ActionEvent e) {
		// The event itself is ignored; every trigger runs the same duplication.
		this.perform();
	}
	

	@Override
	public Object perform() {
		TemplateTableInteractor interactor = (TemplateTableInteractor) this.getInteractor();
		// An empty table has no column to duplicate.
		if(interactor.getColumnCount()==0){
			return null;
		}
		// Any open cell edit is ended before columns are read and inserted.
		interactor.stopCellEditing();
		int column = interactor.getSelectedColumn();
		Object item  = interactor.getDataItem(column);
		if(item==null){
			if(LOG.isDebugEnabled()) LOG.debug("Selected column + "+column+" has no data there.");
			return null;
		}
		if(item instanceof String[]){
			// a header column was selected: use the template next to it
			item =  interactor.getDataItem(column+1);
			if(item==null){
				if(LOG.isDebugEnabled()) LOG.debug("Selected column + "+column+" has no data there.");
				return null;
			}
		}
		if(item instanceof TemplateSignature){

			// acquisition templates are not duplicated
			if(((TemplateSignature)item).getTemplateType().equalsIgnoreCase("acquisition")){
				LOG.error("it's an acquisition template! We can't duplicate that");
			}else{
				// A new TemplateSignature built from the selected one is inserted at the selected
				// column index.
				TemplateSignature ts = new TemplateSignature((TemplateSignature)item);
				interactor.insertColumn(column, ts);
				int currRow=interactor.getCurrentColumn();
				// Selects row 0 of the column reported by getCurrentColumn.
				interactor.setRowColumn(0,currRow);
				interactor.requestFocusForTemplateTable();
				// Writes the updated template list from the table back into the document.
				this.setTemplatesInDocument(interactor);
			}
			
		}else{
			// Any item that is neither a String[] header nor a TemplateSignature is only logged.
			LOG.error("can't duplicate. The selected column is of type "+item.getClass().getName()+", this can't happen.");
		}
		return null;
	}


}
