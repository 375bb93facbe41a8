package org.renvivel.ohs.core.dbb.client;

import javax.swing.table.AbstractTableModel;

/**
 * AbstractDbbTableModel is the class to derive when data need to be represented in
 * tabular form inside a gui component 
 * @see DbbTableModel for one implementation
 */
public abstract class AbstractDbbTableModel extends AbstractTableModel {
	
    /**
     * AbstractTableModel is Serializable; a fixed serialVersionUID keeps serialized models
     * readable after recompiling.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reorder the contents of the model table, using an array of permutation,
     * passed in input
     * @param  permutation the array of indices
     */
    abstract public void reorderContents(int [] permutation);
    
    /**
     * retrieves an identifier associated with a string.
     * For example this should retrieve the corresponding identifier associated
     * with a column name or a row name in the data model. 
     * @param text to search for identifier
     * @return returns the found identifier
     */
    abstract public int getColumnId(String text);
  
    
}
