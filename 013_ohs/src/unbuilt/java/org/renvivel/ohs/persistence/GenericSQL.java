/*
 * Runs SQL text through a censor check and returns the strings read by DBdataHelper as a list.
 * getValue checks its arguments and uses the caller's CISP, while getDisplay builds its own
 * CISP(true). Both throw IllegalArgumentException for text the censor flags. Both print a read
 * failure and return an empty list, so callers see a failure the same way as a result with no
 * rows.
 */
package org.renvivel.ohs.persistence;

import java.util.ArrayList;

import org.renvivel.ohs.core.utilities.CISP;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class GenericSQL{
    
    /* method to run a generic sql statement for opts parameter.
     */
    public static ArrayList getValue(final String sqlQuery, CISP cisp){
        
        //precondition checking
        if(sqlQuery==null){
            throw new IllegalArgumentException(MsgManager.errContract("sql statement is null"));
        }
        
        if(sqlQuery.length()==0){
            throw new IllegalArgumentException(MsgManager.errContract("sql statement is emptyl"));
        }
        
        if(cisp==null){
            throw new IllegalArgumentException(MsgManager.errContract("Cisp is null"));
        }
        
        //check dangerous statement
        if(cisp.censor(sqlQuery)){
            throw new IllegalArgumentException(MsgManager.errmsg("[Security issue] the xml file contains dangerous sql statement"));
        }
        
        ArrayList result = new ArrayList();
        String [] temp = null;
        // A read failure is printed and leaves temp null, so the method returns an empty list.
        try{
            temp=DBdataHelper.getInstance().readStringArray(sqlQuery);
        }catch(ObjectIOException e){
            e.printStackTrace();
        }
        
        // The strings keep their array order in the list.
        if(temp != null){
            for(int i = 0; i < temp.length; i++){
                result.add(temp[i]);
            }
        }
        
        return result;
    }
    
    /* method to run a generic sql statement for custom display parameter in xml
     * file, checked against the default censor.
     */
    public static ArrayList getDisplay(final String sqlQuery){
        
        //check dangerous statement
        if(new CISP(true).censor(sqlQuery)){
            throw new IllegalArgumentException(MsgManager.errmsg("[Security issue] the xml file contains dangerous sql statement"));
        }
        
        // Reads and copies the strings the same way getValue does.
        ArrayList result = new ArrayList();
        String [] temp = null;
        
        try{
            temp=DBdataHelper.getInstance().readStringArray(sqlQuery);
        }catch(ObjectIOException e){
            e.printStackTrace();
        }
            
        if(temp != null){
            for(int i = 0; i < temp.length; i++){
                result.add(temp[i]);
            }
        }
        return result;
    }
}
