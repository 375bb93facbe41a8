package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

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
	
	public TableRuleBO ()
	{
	}

	/**
	 * Reads a table stored as text: rows in parentheses, cells separated by semicolons, e.g.
	 * "(a;b)(c;d)", one cell per given column.
	 */
	public TableRuleBO (String[] columns, String strTable)
	{
		if (columns == null || columns.length == 0 || strTable == null || strTable.length() == 0)
			throw new IllegalArgumentException("One parameter is null or empty: columns " + columns
					+ ", table " + strTable);
		for (int i = 0; i < columns.length; i++)
			addKey(columns[i]);
		StringTokenizer rows = new StringTokenizer(strTable.substring(1, strTable.length() - 1), ")(");
		while (rows.hasMoreTokens()) {
			StringTokenizer cells = new StringTokenizer(rows.nextToken(), ";");
			if (cells.countTokens() != columns.length)
				throw new IllegalArgumentException(columns.length + " were expected instead of "
						+ cells.countTokens());
			HashMap map = new HashMap();
			for (int i = 0; i < columns.length; i++)
				map.put(columns[i], cells.nextToken());
			addValueRow(map);
		}
	}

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
