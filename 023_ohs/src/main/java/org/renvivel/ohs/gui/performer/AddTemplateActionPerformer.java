/*
 * Inserts a column for the template chosen in the template table. The template signature is found
 * for the current OB's instrument name and version through the injected InstrumentService, and the
 * document is then refreshed.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

public class AddTemplateActionPerformer extends TemplateActionPerformer {
	private static Logger logger = Logger.getLogger(AddTemplateActionPerformer.class);
	
	private InstrumentService instrumentService;
	
	/**
	 * Action events go straight to perform; the event itself is not used.
	 */
	public void actionPerformed(ActionEvent e) {
		perform();
	}
	
	public Object perform() {
		TemplateTableInteractor interactor = (TemplateTableInteractor)getInteractor();
	
		try {
			String templateName = interactor.getSelectedTemplateFromList();
			// With no template chosen nothing changes and null is returned.
			if (templateName!=null) {
	    		String instrument = interactor.getCurrentOBInstrumentName();
	    		float ipVersion = interactor.getCurrentOBInstrumentVersion();
	    		Instrument instr = instrumentService.getInstrument(instrument, ipVersion);
	    		TemplateSignature ts = instrumentService.getTemplateSignature(templateName, instr);
	    		
	    		int column = 0;
	    		int columnCount = interactor.getColumnCount();
	    		// With no columns the template goes in at index 0. Otherwise any cell edit in
	    		// progress is stopped before the selected column is used as the insertion index.
	    		if (columnCount != 0) {
	    			interactor.stopCellEditing();
					column = interactor.getSelectedColumn();
	    		}
	    		interactor.insertColumn(column, ts);
	    		// After insertion, row 0 of the current column is selected and the table gets
	    		// focus.
	    		int currColumn = interactor.getCurrentColumn();
	    		interactor.setRowColumn(0, currColumn);
	    		interactor.requestFocusForTemplateTable();
		
				// Update the dataModel and the view
				setTemplatesInDocument(interactor);
			}
			
		} catch (ServiceException x) {
			// A failed instrument or signature lookup happens before insertColumn, so no column is
			// added; the error is logged and shown through the interactor.
			logger.error(x);
			interactor.displayErrorMessage(x);
		}
		
		return null;
	}

	/**
	 * @return the instrumentService
	 */
	public InstrumentService getInstrumentService() {
		return instrumentService;
	}
	
	/**
	 * @param instrumentService the instrumentService to set
	 */
	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}
}
