package org.renvivel.dfs.services.data;

/**
 * An AssociationNode carries the data required by an implementation of
 * the AssociationService to classify the information being submitted to
 * it.
 * 
 * An AssociationNode consists of a set data of attributes:<br>
 * 
 * Classification - A category to which the node belongs to.<br>
 * 
 * Grouping - A set of strings which the node may additionally fit into.<br>
 * 
 * InstrumentName - the name associated with a node's source instrument.<br>
 * 
 * Category - the category of the node.
 *
 *  
 */

public interface AssociationNode {

	public String[] getClassification();
	public String[] getGrouping();
	public String getInstrumentName();
	public String getCategory();
	
	public void setClassification(String[] c);
	public void setGrouping(String[] g);
	public void setInstrumentName(String i);
    public void setCategory(String s);	
}
