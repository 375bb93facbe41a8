/*
 * Fills a list model with the names of figures received for one proposal: updateList clears it,
 * reads the names for the given id from the database and appends each in order.
 */
package org.renvivel.ohs.phrs.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.gui.models.SubListModel;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  List of figures received for proposal pid.
 */
public class SubFigureListModel extends SubListModel 
{
    
	public void updateList(Object masterID) 
	{
		// invisible parent frame for the option pane below
		JFrame parentFrame = new JFrame();

		// Clearing first means a failed read leaves the list empty, not showing the previous
		// proposal's figures.
		clear();
		try
		{
			// masterID must be a String proposal id.
			String pid = (String)masterID;
			String [] figureNames = getFigures(pid);
			addFigureElements(figureNames);
		} 
		catch(ObjectIOException objEx)
		{
			// Read errors are shown in a message box and not rethrown.
			JOptionPane.showMessageDialog(parentFrame, "Error retrieving figure from database. " +
						"\n message: " + objEx.getMessage());
		}                            
	}

    
	private String[] getFigures(String pid) throws ObjectIOException
	{
		String selStr = Phase1SelectStmt.selReceivedFigures(pid);
		String names[] = DBdataHelper.getInstance().readStringArray(selStr);
		return names;
	}
	
	
	private void addFigureElements(String list[])
	{
		for (int i=0; i<list.length; i++)
		{
			addElement(list[i]);
		}
	}
}
