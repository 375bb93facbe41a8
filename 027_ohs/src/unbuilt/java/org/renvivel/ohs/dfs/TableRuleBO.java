/*
 * Keeps a rule table as a list of rows, each row mapping a column name to its cell text. It also
 * converts the table to and from a text form such as "(1;2)(3;4)". The constructor parses that
 * text using the given column names, and toString writes it back in columnList order.
 */
package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.TextUtils;

/** This class holds the semantics of a table used in the rules.
 * In addition, it holds the serialization (in and out operations) 
 * of the table.
 */
public class TableRuleBO {

    /**
     * Each row map is keyed by the entries of columnList.
     */
    private ArrayList<HashMap<String,String>> values = new ArrayList();
    private ArrayList<String> columnList = new ArrayList();
    private static String ROW_START_SEP = "(";
    private static String ROW_END_SEP = ")";
    /**
     * StringTokenizer treats ")(" as a set of delimiter characters, so any single '(' or ')'
     * splits rows.
     */
    private static String ROW_SEP = ROW_END_SEP+ROW_START_SEP;

    private static String COL_SEP = ";";

    public TableRuleBO() {
    }

    public TableRuleBO(String[] columnList, String strTable) {
        if(columnList == null || columnList.length == 0 || 
           strTable == null || strTable.length() == 0)
            throw new IllegalArgumentException(
                "   One parameter is null or empty: "+
                "ColumnList is "+columnList +
                " strTable is "+strTable);

        for (int i = 0; i < columnList.length; i++)
            addKey(columnList[i]);


        // Drops the first and last characters, which should be the outer brackets. With columns
        // {x,y}, "(1;2)(3;4)" becomes "1;2)(3;4", giving the rows {x=1,y=2} and {x=3,y=4}.
        strTable = strTable.substring(1, strTable.length()-1);
        StringTokenizer rowTokenizer = new StringTokenizer(strTable, ROW_SEP);

        while (rowTokenizer.hasMoreTokens()) {
            String rowToken = rowTokenizer.nextToken();
            StringTokenizer itemTokenizer = 
                new StringTokenizer(rowToken, COL_SEP);

            // StringTokenizer skips empty tokens, so an empty cell as in "1;;2" yields too few
            // items and raises this exception.
            if (itemTokenizer.countTokens() != columnList.length)
                throw new IllegalArgumentException(
                                        MsgManager.errInvariant(
                                            columnList.length+" were expected instead of "
                                            +itemTokenizer.countTokens()));
            HashMap map = new HashMap();

            for (int i = 0; i < columnList.length; i++) {
                String itemToken = itemTokenizer.nextToken();
                map.put(columnList[i], itemToken);
            }
            addValueRow(map);

        }

    }
    public String toString(){
        int numRows = rowCount();
        String[] rowArray = new String[numRows];
        
        for(int i=0; i<numRows; i++){
            HashMap row = getValueRow(i);
            // Cells follow the order of columnList; without columns, HashMap iteration order is used.
            Collection cellValues = row.values();
            if (!columnList.isEmpty()) {
                cellValues = new ArrayList();
                for (String column : columnList) cellValues.add(row.get(column));
            }
            int numCells = cellValues.size();
            String[] stringArray = new String[numCells];
            Iterator cursor = cellValues.iterator();
            int j=0;
            while(cursor.hasNext()){
                stringArray[j] = (String)cursor.next();
                j++;
            }
            // Each row's cells are joined with ";" and the rows with ")(", then wrapped in the
            // outer brackets.
            String rowString = TextUtils.arrayToString(stringArray, COL_SEP, true);
            rowArray[i]=rowString;
        }
        
        String tableString = ROW_START_SEP + TextUtils.arrayToString(rowArray, ROW_SEP, true) +ROW_END_SEP;
        return tableString;
    }
    
    
    /**
     * Duplicate keys are not rejected.
     */
    public void addKey(String key) {
        columnList.add(key);
        
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show in this table.
     */
    public void setValues(ArrayList<HashMap<String, String>> list) {
        this.values = list;
    }

    public ArrayList<String> getColumnList() {
        return columnList;
    }

    public ArrayList<HashMap<String, String>> getValues() {
        return values;
    }

    public void addValueRow(HashMap<String, String>map) {
        this.values.add(map);
    }

    public HashMap getValueRow(int i) {
        return (HashMap)this.values.get(i);
    }
    public int rowCount(){
        return values.size();
    }



}
