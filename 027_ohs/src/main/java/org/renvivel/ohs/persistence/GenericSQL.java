package org.renvivel.ohs.persistence;

import java.util.ArrayList;

import org.renvivel.ohs.core.utilities.CISP;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Runs SQL text taken from configuration and returns the rows read as strings.
 */
public class GenericSQL {

		
	
	/**
	 * check the sql statement against the censor
	 * and execute this statement on the database
	 * @param sqlQuery
	 * 		a sql statement from the configuration file
	 * @param cisp
	 * 		a pre-defined set of srings to prevent malicious sql statement.  
	 * @return
	 * 		the result in an arraylist of string type
	 */
	public static ArrayList<String> getValue(String sqlQuery, CISP cisp){
		// A null or empty statement, a null censor, or a statement the censor flags throws
		// IllegalArgumentException before the database is reached.
		if (sqlQuery==null)
		throw new IllegalArgumentException(MsgManager.errPrecondition("sql statement is null"));
		if (sqlQuery.length() == 0)
		throw new IllegalArgumentException(MsgManager.errPrecondition("sql statement is emptyl"));
		if (cisp == null)
		throw new IllegalArgumentException(MsgManager.errPrecondition("Cisp is null"));
		
		if(cisp.censor(sqlQuery))
			throw new IllegalArgumentException(MsgManager.errmsg("[Security issue] the xml file contains dangerous sql statement"));
		
		ArrayList<String> result = new ArrayList<String>();
		//excute the statement and get the result
		String[] temp = null;
		// Read errors are printed and swallowed. The caller then gets an empty list, the same as a
		// query with no rows.
		try {
			temp = DBdataHelper.getInstance().readStringArray(sqlQuery);
		} catch (ObjectIOException e) {
			e.printStackTrace();
		}
		if (temp == null)
			return result;
		for(int i=0; i<temp.length; i++)
			result.add(temp[i]);
		
		return result;
	}
	
	/**
	 * check the sql statement against the default censor
	 * and execute the sql statement and return the values to display
	 * @param sqlQuery
	 * 		a sql statement from the configuration file
	 * @return
	 * 		the result in an arraylist of string type
	 */
	public static ArrayList<String> getDisplay(String sqlQuery){
		if(new CISP(true).censor(sqlQuery))
			throw new IllegalArgumentException(MsgManager.errmsg("[Security issue] the xml file contains dangerous sql statement"));
		
		// Read errors and a null result both give an empty list.
		ArrayList<String> result = new ArrayList<String>();
		String[] temp = null;
		try {
			temp = DBdataHelper.getInstance().readStringArray(sqlQuery);
		} catch (ObjectIOException e) {
			e.printStackTrace();
		}
		if (temp == null)
			return result;
		for(int i=0; i<temp.length; i++)
			result.add(temp[i]);
		
		return result;
	}
}
