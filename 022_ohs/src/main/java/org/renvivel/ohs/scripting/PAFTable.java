package org.renvivel.ohs.scripting;

import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.Paramfile;

/**
 * Implement the table library for OT-Script.
 */

public class PAFTable {
    private Paramfile paramFile_;

    private boolean dataValid_ = false;
  
    /**
     * Logger for this class
     */
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.scripting.PAFTable.class); 

    public PAFTable() {       
    }

    public boolean loadFromString(String tableAsString) {      
	try {	
	    // The second argument, 100000, is a fixed limit passed to Paramfile.
	    paramFile_ = new Paramfile(
                new StringReader(tableAsString), 
                100000
            );
	    
	    // Set only after the parse succeeds; each load replaces the result of the previous one.
	    dataValid_ = true;
	} catch (java.io.IOException e) {
	    stdlog_.debug("Paramfile load from string error: " + e.toString()); 
	    dataValid_ = false;
	} catch (org.renvivel.ohs.utilities.NotASCIIException e) {
	    stdlog_.debug("Paramfile load from string error: " + e.toString()); 
	    dataValid_ = false;
	}

	return dataValid_;
    }

   /**
    * Return a set of strings, one string the name of each 'parameter'. Return 
    * an empty set if the table is empty or was not loaded properly.
    */
    public StringSet getParameters() {
        Vector values = new Vector();

        if (dataValid_) {
            String[] paramList = paramFile_.getIdentifierList();

            for (int i = 0; i < paramList.length; i++) {
                values.addElement(paramList[i]);
            }
        } 
        
        return new StringSet(values);
    }

    /**
     * Return a set of strings, one string for the value of each parameter.
     * Return an empty set if the table was not loaded properly.
     */
    public StringSet getValues() {
        Vector values = new Vector();

        if (dataValid_) {
			// The params are the rows
            String[] paramList = paramFile_.getIdentifierList();
            	
			for (int i = 0; i < paramList.length; i++) {
				// Values are added in the same order as getParameters returns names, so index i of
				// both sets refers to the same parameter.
				values.addElement(paramFile_.getValue(paramList[i]));
			}           
        }

        return new StringSet(values);
    }

    /**
     *  Return the list of values of the given parameter name
     */
    public StringSet getValuesForParam(String paramName) {
        Vector values = new Vector();

        String[] colValues;

        // An unloaded table yields an empty set rather than querying the Paramfile field, which
        // may be null or stale.
        if (dataValid_) {
            colValues = paramFile_.readKeywordValues(paramName);
        }
        else {
			 colValues = new String[0];
        }

        for (int i = 0; i < colValues.length; i++) {
			 values.addElement(colValues[i]);
        }

        return new StringSet(values);
    }

   
    public int getParameterCount() {        
        int paramCount = 0;

        // Returns 0 when no valid table has been loaded.
        if (dataValid_) {            
            paramCount = paramFile_.getIdentifierList().length;      
        }

        return paramCount;
    }
    
    /**
     * Not supported; always throws a RuntimeException.
     */
    public void addParameter(String paramName, String value) {
        throw new RuntimeException("PAFTable.addParameter() not supported");
    }
}
