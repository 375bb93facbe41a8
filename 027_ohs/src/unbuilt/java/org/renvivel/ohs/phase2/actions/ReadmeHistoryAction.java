package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.persistence.ObjectContainer;

public class ReadmeHistoryAction extends ActionSuperclass {
	private final static int ID_PADDING=8;
	private final static int OB_NAME_PADDING=26;
	private static TextDisplayWidget fileMenu_=new TextDisplayWidget("OB Report");
	protected ObjectContainer folderView_;
	protected boolean folder_;
	
	/**
	 * Constructs a ReadmeHistoryAction action.
	 * @param folderView The folder view from which to extract the currently selected objects.
	 * @param folder  Determines if whole folder reported on
	 * @param name The name of the action.
	 */
	public ReadmeHistoryAction(ObjectContainer folderView, 
		boolean folder, 
		String name) {
		super((JComponent) folderView, name);
		folderView_=folderView;
		folder_=folder;
	}
	    
        
	/**
	 * Collects the selected (or all) objects and warns the user if there are none.
	 * @param evt The action event passed to this method as a result of an action.
	 */
	public void actionPerformedImpl(ActionEvent evt){
		Long[] idLongs=null;
		if(! folder_)
			idLongs= folderView_.getAllSelected();  
		else
			idLongs= folderView_.getAll(); 
		
		// Duplicates are removed before checking for an empty selection. Nothing is processed
		// after that check.
		idLongs=(Long[])ObjUtils.uniqueOccurrences(idLongs);
		// The check is all this action does; with a non-empty selection it returns without showing
		// anything.
		if(idLongs.length <= 0){
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				new Object[] {"There are no selected business objects"," ",
					"You must first select business objects to report on."},
				"Nothing selected",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
        
	}

}
