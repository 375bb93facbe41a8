/*
 * Base for list models that refill their entries from a given object. Subclasses implement
 * updateList and inherit the element storage and change events of DefaultListModel.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.DefaultListModel;

/**
	SubListModel is the base class for list models whose
	content is updated from a given object.
*/
public abstract class SubListModel extends DefaultListModel{
	
	private static final String rcsid = "$Id: SubListModel.java,v 1.2 2002/08/29 07:09:28 rroe Exp $";
	
	
	public abstract void updateList(Object model);
	
}
/*------------------------------ SubListModel --------------------------------*/
