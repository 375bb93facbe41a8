/*
 * Screens SQL text against a list of forbidden words. The list starts empty, may be seeded with
 * three defaults, and grows through the constructors, addItem, addItems or setForbiddenIndex.
 * censor lowercases the statement, wraps every occurrence of each word in markers and compares the
 * result with the input. A match is reported by throwing rather than by the return value, so
 * censor only ever returns false. main runs the check over sample statements and exits at the
 * first one that is flagged.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

public class CISP 
{
    /**
     * Shared by reference: getForbiddenIndex hands out this list and setForbiddenIndex adopts the
     * caller's list, so later changes on either side affect censoring.
     */
    private ArrayList<String> forbiddenIndex = null;

    /**
     * With addDefault false the list stays empty, and censor throws until words are added.
     */
    public CISP(boolean addDefault)
    {	
        initialise(addDefault);
    }
    
    

    /**
     * The default words, if requested, are added before the caller's list, so both sets are
     * checked.
     */
    public CISP(boolean addDefault, ArrayList<String> fIndex)
    {
        if (fIndex == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Forbidden Index is null")));
        }
        
        if (fIndex.size() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Forbidden Index is empty")));
        }
                
        initialise(addDefault);
        
        forbiddenIndex.addAll(fIndex);
    }

    /**
     * Creates the list only if it is absent, so it can run before the constructor appends the
     * caller's items.
     */
    private void initialise(boolean addDefault)
    {
        if (forbiddenIndex == null)
        {
            forbiddenIndex = new ArrayList<String>();
        }
        
        if (addDefault)
        {
            addDefaultItems();
        }        
    }
    
    private void addDefaultItems()
    {
        // Add some default items
        forbiddenIndex.add("drop");
        forbiddenIndex.add("delete");
        forbiddenIndex.add("update");
    }

    
    
    public void addItem(String item)
    {       
        if (item == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("item is null")));
        }
        
        if (item.length() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("item is empty")));
        }
        
        forbiddenIndex.add(item);
    }
    
    public void addItems(ArrayList<String> items)
    {
        if (items == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("items collection is null")));
        }
        
        if (items.size() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("items collection is empty")));
        }
        
        // Every item is checked before any is added, so a rejected collection leaves the list
        // unchanged.
        int i = 0;
        for (i = 0; i < items.size(); i++)
        {
            if (items.get(i).length() == 0)
            {
                throw(new IllegalArgumentException(MsgManager.errPrecondition("one ore more items in the collection are empty")));
            }
        }
        
        forbiddenIndex.addAll(items);
    }
    
    
    /**
     * A very simple censorship system.
     * 
     * This method checks if a sql statement contains some forbidden words
     * (case insensitive). Every forbidden word found is marked as "->word<-"
     * in the message of the thrown exception.
     * 
     * @param originalSql
     * @return false if the sql contains no forbidden word
     * @throws IllegalArgumentException if the sql is null or empty, if there
     *         are no forbidden words, or if a forbidden word was found
     */
    public boolean censor(String originalSql) throws IllegalArgumentException
    {       
        if (originalSql == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("sql statement is null")));
        }
        
        if (originalSql.length() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("sql statement is empty")));
        }
        
        if (forbiddenIndex == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Indicis Prohibitorum is null")));
        }
        
        if (forbiddenIndex.size() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Indicis Prohibitorum is empty")));
        }

        
        boolean result = true;
        
        // Convert originalSql to lower case
        originalSql = originalSql.toLowerCase();
        
        // Keeps the lowercased input untouched as the reference for the final comparison.
        String sql = new String(originalSql);
        
        int i = 0;      
               
        for (i = 0; i < forbiddenIndex.size(); i++ )
        {  
        	// Each word is lowercased and used as a regular expression, so regex metacharacters
        	// are interpreted rather than matched literally. It also matches inside longer words:
        	// "select mail for update" becomes "select mail for ->update<-", and "updated" would
        	// be marked too.
        	sql = sql.replaceAll(forbiddenIndex.get(i).toString().toLowerCase(), "->" + forbiddenIndex.get(i).toString().toLowerCase() + "<-");   
        }
        
        // Equal strings mean no word matched; any difference means at least one replacement
        // happened.
        if (sql.compareTo(originalSql) == 0)
        {
            result = false;
            
            return result;
        }
        else
        {
            // The message carries the marked-up statement, so the caller can see which words
            // matched.
            throw(new IllegalArgumentException(MsgManager.errCISP(sql)));
        }
    }

    public static void main(String[] args)
    {
        // Uses the default words drop, delete and update.
        CISP c = new CISP(true);
                
        ArrayList<String> sqlFileToCheck = new ArrayList<String>();

        // Contains "dROp", so the first call already throws, and System.exit ends the loop there.
        sqlFileToCheck.add("dROp the whole update word and smile");
        sqlFileToCheck.add("select whatever from tableTwo where Name = 'drop'");
        sqlFileToCheck.add("Select Mail for update where Name like 'Helmut'");
        sqlFileToCheck.add("deLEte aDwarf from Garden and then drop the dwarf and fly");
        sqlFileToCheck.add("select mySelf from table3");
        
        int i = 0;
       
        for (i = 0; i < sqlFileToCheck.size(); i++)
        {
            try
            {
                c.censor(sqlFileToCheck.get(i).toString());
            } 
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                
                System.exit(0);
            }
        }
      
    }



    public ArrayList<String> getForbiddenIndex()
    {
        return forbiddenIndex;
    }

    public void setForbiddenIndex(ArrayList<String> fIndex)
    {
        if (fIndex == null)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Indicis Prohibitorum is null")));
        }

        if (fIndex.size() == 0)
        {
            throw(new IllegalArgumentException(MsgManager.errPrecondition("Indicis Prohibitorum is empty")));
        }
        
        forbiddenIndex = fIndex;
    }
}
