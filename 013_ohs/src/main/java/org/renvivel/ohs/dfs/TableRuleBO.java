package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The information about the rules to be converted to a table. The whole bunch of properties
 * such as the rule description will be used to add more columns to the discrepancy table.
 * 
 */
public class TableRuleBO {

	/**
	 * Stores the actual values for the records such as p2pp illegal keyword etc.
	 * This contains list of HashMap which each node contains the id of the object
	 * and the values for the concerning properties. 
	 */
	private ArrayList values = new ArrayList ();
	
	/**
	 * Contains list of the properties which will be added as the columns of the
	 * discrepancy table.
	 */
	private ArrayList columnList = new ArrayList ();
	
	/**
	 * Row keys are not checked against columnList; each row is expected to hold the id key and the
	 * column values.
	 */
	public void addValueRow (HashMap map)
	{
		values.add(map);
	}

	public void addKey (String key)
	{
		columnList.add(key);
	}

	/**
	 * The caller's list is kept and shared, not copied.
	 */
	public void setValues (ArrayList list)
	{
		values = list;
	}

    /**
     * Returns the property names for the table. It also
     * contains the name of the id key.
     */
	public ArrayList getColumnList ()
	{
		return columnList;
	}

	public ArrayList getValues ()
	{
		return values;
	}

	/**
	 * Throws IndexOutOfBoundsException for a bad index, and ClassCastException if a row set
	 * through setValues is not a HashMap.
	 */
	public HashMap getValueRow (int i)
	{
		return (HashMap)values.get(i);
	}
    
    public int rowCount()
    {
        return values.size();
    }
}
