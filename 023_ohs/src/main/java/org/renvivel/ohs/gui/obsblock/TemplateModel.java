package org.renvivel.ohs.gui.obsblock;

import javax.swing.table.TableModel;

import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * The TemplateModel is a TableModel. It can be registered at the ODTemplateTable and
 * behaves as expected.
 * 
 */
public interface TemplateModel extends TableModel
{
	// get the template signatures
	public TemplateSignature[] getTemplateSignatures();
		
	// get the template signature of the acquisition template.
	public TemplateSignature getAcquisition();
   
	// return the instrument
	public Instrument getInstrument();

	/**
	 * Return the data item the specified column.
	 * 
	 * @return the data item at the specified column.
	 */
	public Object getDataItem (int col);
	
	/**
	 * This method return the data block new items shall be attached to.
	 * Thus, it makes only sense to call this method when working on 
	 * objects.
	 */
	public ObsBlockDocument getObsBlockDocument();
		
	/**
	 * Checks whether the current element in column col represents
	 * a label.
	 */
	public boolean isLabel(int col);
	
	/**
	 * Gets the current column in focus.
	 * 
	 * @return the column currently in focus.
	 */
	public int getCurrColumn();
    
	/**
	 * Removes a column.
	 */
	public void removeColumn (int col);

	/**
	 * Moves a column. The column at slot fromSlot is moved to
	 * position toSlot.
	 */
	public void moveColumn (int fromSlot, int toSlot);
	
	/**
	 * Inserts a column at position slot. All item above slot will be
	 * moved one column to the right.
	 * 
	 * @param slot an index describing the position.
	 * @param signature the template signature to be inserted.
	 * 
	 * @return the column number, at which the data item had been inserted.
	 */
	public int insertColumn (int slot, TemplateSignature signature);
    
	/**
	 * Adds a <code>TemplatesChangedListener</code>.
	 * 
	 * @param listener the <code>TemplatesChangedListener</code> instance.
	 */
	public void addTemplatesChangedListener (TemplatesChangedListener listener);
    
	/**
	 * Commits all changes in the model to the underlying data model.
	 */
	public void saveChanges();
}
