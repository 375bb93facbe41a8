/*
 * Reads and stores cycle properties by running named Hibernate queries through a
 * HibernateTemplate, which must be set with setHibernateTemplate before any other call. Lookups
 * come in pairs of overloads, one taking a String cycle code and one an Integer cycle id, and each
 * pair uses the same named queries, getAttributesNameForCycle and getAttributeValue.
 * getAttributesForCycle builds a name-to-value map from those two lookups. getNextIDForPeriod
 * picks the next unused id in a block of 100 derived from a period string.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.dfs.phase1.CycleProperties;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Cycle property lookups, keyed either by cycle code string or by Integer cycle id.
 */
public class CyclePropertiesDAOHibernate implements CyclePropertiesDAO {
    
    /**
     * Null until setHibernateTemplate is called; no method checks it, so using the DAO first ends
     * in a NullPointerException.
     */
    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    


    public List getCycleList() throws DataAccessException {
        List result = new ArrayList();
        result = hibernateTemplate.findByNamedQuery("getCycleList");
        return result;
    }
    
    /**
     * Rejects a null code before the query; the result is the property names for that cycle.
     */
    public List getCyclePropertiesName(String cycleCode)throws DataAccessException{
        
        // The null check runs before any query, so a null code never reaches the database.
        if (cycleCode == null){
            throw new IllegalArgumentException(
            MsgManager.errPrecondition("cycleCode is null")); 
        }
        
        List result = new ArrayList();
        // The array is bound in order to the named query's positional parameters, so the code
        // fills the first one.
        Object[] paramArray = new Object[1];
        paramArray[0] = cycleCode;
        
        result = hibernateTemplate.findByNamedQuery(
                "getAttributesNameForCycle",paramArray);
        return result;
    }
    
    /**
     * Returns "" when the property is absent and also when more than one value matches, so ""
     * cannot tell missing from duplicate.
     */
    public String getCycleProperty(String cycleCode, String propertyName)
        throws DataAccessException{
        // cycleCode is checked before propertyName, so when both are null the message names
        // cycleCode.
        if (cycleCode == null){
            throw new IllegalArgumentException(
            MsgManager.errPrecondition("cycleCode is null")); 
        }
        
        if (propertyName == null){
            throw new IllegalArgumentException(
            MsgManager.errPrecondition("propertyName is null")); 
        }
        
        String result = "";
        Object[] paramArray = new Object[2];
        paramArray[0] = cycleCode;
        paramArray[1] = propertyName;
        List l = hibernateTemplate.findByNamedQuery(
                "getAttributeValue",paramArray);
        if (l.size() == 1){
            // The cast expects the query's single column to be a String; any other type throws
            // ClassCastException.
            result = (String)l.get(0);
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.persistence.dao.CyclePropertiesDAO#getAttributesForCycle(java.lang.String)
     */
    public HashMap<String, String> getAttributesForCycle(String cycleCode) {
        if (cycleCode == null){
            throw new IllegalArgumentException(
            MsgManager.errPrecondition("cycleCode is null")); 
        }
        // Each name in the list costs one more query: with 4 names the method runs 5 queries, one
        // for the names and one per value.
        HashMap<String,String> result = new HashMap<String, String>();
        List attributesNameList = getCyclePropertiesName(cycleCode);
        Iterator i = attributesNameList.iterator();
        while (i.hasNext()){
            String propName = (String)i.next();
            String propValue = getCycleProperty(cycleCode,propName);    
            // A name listed twice is queried twice and lands on the same key, so the map holds
            // each name once.
            result.put(propName,propValue);
        }
        return result;
    }
    
    
    public List<Integer> getNormalCyclesList() throws DataAccessException {
        List<Integer> result = new ArrayList<Integer>();
        result = hibernateTemplate.findByNamedQuery("getNormalCycleList");
        return result;
    }
    
    public List<Integer> getDDTCyclesList() throws DataAccessException {
        List<Integer> result = new ArrayList<Integer>();
        result = hibernateTemplate.findByNamedQuery("getDDTCycleList");
        return result;
    }


    public void create(CycleProperties cycleProperties)
            throws DataAccessException {
        
        // saveOrUpdate inserts a new object or updates one Hibernate already knows by its
        // identifier.
        hibernateTemplate.saveOrUpdate(cycleProperties);
        
    }
    
       
        /**
         * Get the properties list for the specified cycle
         */
        public HashMap<String, String> getAttributesForCycle(Integer cycleID)
                throws DataAccessException {
            
            if (cycleID == null){
                throw new IllegalArgumentException(
                MsgManager.errPrecondition("cycleID is null")); 
            }
            HashMap<String,String> result = new HashMap<String, String>();
            // Calls the Integer overloads, so the id is bound to the same named queries that the
            // String version fills with a code.
            List attributesNameList = getCyclePropertiesName(cycleID);
            Iterator i = attributesNameList.iterator();
            while (i.hasNext()){
                String propName = (String)i.next();
                String propValue = getCycleProperty(cycleID,propName);    
                result.put(propName,propValue);
            }
            return result;
        
        }
        
        
        /**
         * Get the value of the specified property for the given cycle
         */
        public String getCycleProperty(Integer cycleID,
                String  propertyName) throws DataAccessException{
            
            if (cycleID == null){
                throw new IllegalArgumentException(
                MsgManager.errPrecondition("cycleID is null")); 
            }
            
            if (propertyName == null){
                throw new IllegalArgumentException(
                MsgManager.errPrecondition("propertyName is null")); 
            }
            
            String result = "";
            Object[] paramArray = new Object[2];
            // The Integer id fills the same first parameter of getAttributeValue that the String
            // overload fills with a cycle code.
            paramArray[0] = cycleID;
            paramArray[1] = propertyName;
            List l = hibernateTemplate.findByNamedQuery(
                    "getAttributeValue",paramArray);
            if (l.size() == 1){
                result = (String)l.get(0);
            }
            
            return result;
        }
        
        
        public List getCyclePropertiesName(Integer cycleID)
        throws DataAccessException{
            if (cycleID == null){
                throw new IllegalArgumentException(
                    MsgManager.errPrecondition("cycleID is null")); 
            }
            
            List result = new ArrayList();
            Object[] paramArray = new Object[1];
            paramArray[0] = cycleID;
            
            result = hibernateTemplate.findByNamedQuery(
                    "getAttributesNameForCycle",paramArray);
            return result;
        }

        /**
         * stringPeriod must be numeric. For example, "85" gives the range 8500 to 8599, so ids are
         * the period followed by two digits.
         */
        public Integer getNextIDForPeriod(String  stringPeriod) {
            if (stringPeriod == null){
                throw new IllegalArgumentException(
                    MsgManager.errPrecondition("stringPeriod is null")); 
            }
            
            // Without this check "" would become "00", parse to 0 and give the range 0 to 99.
            if (stringPeriod.length() == 0){
                throw new IllegalArgumentException(
                    MsgManager.errPrecondition("stringPeriod is empty")); 
            }
            
            Integer result = null;
            
            // Non-numeric input throws NumberFormatException here. A long period can overflow int
            // parsing.
            Integer fromID =  Integer.valueOf(stringPeriod+"00");
            // toID is inclusive: fromID plus 99, such as 8599 for 8500.
            Integer toID =new Integer(fromID.intValue() + 100 - 1);
            
            Object[] paramArray = new Object[2];
            paramArray[0] = fromID;
            paramArray[1] = toID;
            
            List l = hibernateTemplate.findByNamedQuery(
                    "getMaxIDforPeriod",paramArray);
            
            // The max query yields one row that is null when no id exists in the range, so the
            // first id becomes fromID, such as 8500. Once 8599 is used the range is exhausted and
            // an IllegalStateException is thrown.
            if (l.get(0) != null){
                if (((Integer)l.get(0)).intValue() >= toID.intValue()){
                    throw new IllegalStateException("no free id left for period " + stringPeriod);
                }
                // For a highest used id of 8542 the next id is 8543; the cast expects the max
                // query to return an Integer.
                result = new Integer(((Integer)l.get(0)).intValue() + 1);
            }else{
                // No id used yet in the block, so numbering starts at its first value.
                result = fromID;
            }
            
            
            return result;
        }        
}
