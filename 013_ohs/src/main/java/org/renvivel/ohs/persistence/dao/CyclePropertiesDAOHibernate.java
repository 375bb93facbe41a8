package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.domain.phase1.CycleProperties;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The implementation of the CyclePropertiesDAO interface.
 *
 * @see org.renvivel.ohs.persistence.dao.CyclePropertiesDAO
 */

public class CyclePropertiesDAOHibernate implements CyclePropertiesDAO {


    /*********************
     *  PUBLIC METHODS   *
     ********************/

    /**
     * Gets a <code>HibernateTemplate</code> for data access
     * @return a <code>HibernateTemplate</code> for data access
     */
    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }


    /**
     * Sets a <code>HibernateTemplate</code> for data access
     * @param hibernateTemplate a <code>HibernateTemplate</code> for data
     *        access
     */
    public void setHibernateTemplate( HibernateTemplate hibernateTemplate ) {
        this.hibernateTemplate = hibernateTemplate;
    }


    /**
     * Returns the list of cycles, each represented by CycleT DTO object.
     * The result is empty (not null) if no cycles are in the DB
     * @return a list of CycleT DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List getCycleList() throws DataAccessException {

        List result = new ArrayList();

	// The list built above is replaced by the query result, so the result is whatever Hibernate
	// returns for the named query.
	result = hibernateTemplate.findByNamedQuery("getCycleList");


        return result;
    }


    /**
     * Returns the list of properties names for the specified cycle code.
     * The result is empty (not null) if properties does not exist in the DB
     * @param cycleCode the cycle code
     * @return a list of properties names
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if a precondition is violated
     */

    public List<String> getCyclePropertiesName ( String cycleCode )
        throws DataAccessException
    {

        if ( cycleCode == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleCode is null") );
        }

        List<String> result = new ArrayList<String>();

	Object[] paramArray = new Object[1];
	paramArray[0] = cycleCode;

	// The named query is shared with the Integer overload; only the bound parameter differs, so
	// the query must accept either a cycle code or a cycle id here.
	result = hibernateTemplate.findByNamedQuery( "getAttributesNameForCycle",
                                                     paramArray );

        return result;
    }


    /**
     * Returns the value of the specified property of the specified cycle code.
     * The result is the empty string if the property does not exist in the DB
     * @param cycleCode the cycle code
     * @param propertyName the property name
     * @return the property value
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if a precondition is violated
     */

    public String getCycleProperty ( String cycleCode, String propertyName )
        throws DataAccessException
    {

        if ( cycleCode == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleCode is null") );
        }

        if ( propertyName == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("propertyName is null") );
        }

        String result = "";

	Object[] paramArray = new Object[2];
	paramArray[0] = cycleCode;
       	paramArray[1] = propertyName;

    	List l = hibernateTemplate.findByNamedQuery("getAttributeValue",
                                                    paramArray );
        // Zero rows and more than one row both leave the empty string, so a duplicated property
        // reads the same as a missing one.
        if ( l.size() == 1 )
            result = (String) l.get(0);

        return result;
    }



    /**
     * Gets the attributes for a cycle
     * The result is empty (not null) if no attributes are in the DB
     * @return a HashMap PropertyName -> PropertyValue
     * @param cycleCode the code of the cycle
     * @throws DataAccessException if a database exception occurs
     */

    public HashMap<String,String> getAttributesForCycle ( String cycleCode )
        throws DataAccessException
    {

        if ( cycleCode == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleCode is null") );
        }

        HashMap<String,String> result = new HashMap<String,String>();

        // Each name costs a further query in getCycleProperty, so a cycle with n properties issues
        // n + 1 queries.
        List attributesNameList = getCyclePropertiesName ( cycleCode );

        Iterator i = attributesNameList.iterator();

        while ( i.hasNext() )
        {   String propName = (String) i.next();
            // A property whose value lookup finds no single row is stored with the empty string,
            // never left out of the map.
            String propValue = getCycleProperty( cycleCode, propName );
            result.put( propName, propValue );
        }

        return result;
    }



    /**
     * Returns the list of ids of normal cycles.
     * The result is empty (not null) if no cycles are in the DB
     * @return a list of Integer
     * @throws DataAccessException if a database exception occurs
     */

    public List<Integer> getNormalCyclesList() throws DataAccessException {

        List<Integer> result = new ArrayList();

        // The empty list allocated above is discarded; the returned list comes from the query.
        result = hibernateTemplate.findByNamedQuery("getNormalCycleList");

        return result;
    }


    /**
     * Returns the list of ids of DDT cycles.
     * The result is empty (not null) if no cycles are in the DB
     * @return a list of Integer
     * @throws DataAccessException if a database exception occurs
     */

    public List<Integer> getDDTCyclesList() throws DataAccessException {

        List<Integer> result = new ArrayList();

        result = hibernateTemplate.findByNamedQuery("getDDTCycleList");

        return result;
    }



    /**
     * Persists a new CycleProperties.
     * @param cycleProperties the CycleProperties instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( CycleProperties cycleProperties )
                throws DataAccessException
    {
        // saveOrUpdate means calling create with an already persisted instance updates it instead
        // of inserting a duplicate.
        hibernateTemplate.saveOrUpdate( cycleProperties );
    }


    /**
     * Gets the attributes for a cycle
     * The result is empty (not null) if no attributes are in the DB
     * @return a HashMap PropertyName -> PropertyValue
     * @param cycleID the id of the cycle
     * @throws DataAccessException if a database exception occurs
     */

    public HashMap<String,String> getAttributesForCycle ( Integer cycleID )
        throws DataAccessException
    {

        if ( cycleID == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleID is null") );
        }

        HashMap<String,String> result = new HashMap<String,String>();

        List attributesNameList = getCyclePropertiesName ( cycleID );

        Iterator i = attributesNameList.iterator();

        while ( i.hasNext() )
        {   String propName = (String) i.next();
            // Same per-property lookup as the code-based overload: one query per name, with
            // missing values mapped to the empty string.
            String propValue = getCycleProperty( cycleID, propName );
            result.put( propName, propValue );
        }

        return result;
    }


    /**
     * Returns the value of the specified property of the specified cycle id.
     * The result is the empty string if the property does not exist in the DB
     * @param cycleID the cycle id
     * @param propertyName the property name
     * @return the property value
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if a precondition is violated
     */

    public String getCycleProperty ( Integer cycleID, String propertyName )
        throws DataAccessException
    {

        if ( cycleID == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleID is null") );
        }

        if ( propertyName == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("propertyName is null") );
        }

        String result = "";

	Object[] paramArray = new Object[2];
	paramArray[0] = cycleID;
       	paramArray[1] = propertyName;

    	List l = hibernateTemplate.findByNamedQuery("getAttributeValue",
                                                    paramArray );
        // Only an exact single match is used; any other row count yields the empty string.
        if ( l.size() == 1 )
            result = (String) l.get(0);

        return result;
    }


    /**
     * Returns the list of properties names for the specified cycle id.
     * The result is empty (not null) if properties does not exist in the DB
     * @param cycleID the id of a cycle
     * @return a list of properties name Strings
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if a precondition is violated
     */

    public List getCyclePropertiesName ( Integer cycleID )
        throws DataAccessException
    {

        if ( cycleID == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("cycleID is null") );
        }

        List result = new ArrayList();

	Object[] paramArray = new Object[1];
	paramArray[0] = cycleID;

	result = hibernateTemplate.findByNamedQuery( "getAttributesNameForCycle",
                                                     paramArray );

        return result;
    }


    /**
     * Gets the next ID for the specified period
     * @param stringPeriod the period string
     * @return the next ID for the specified period
     */
    public Integer getNextIDForPeriod ( String stringPeriod )
    {

        if ( stringPeriod == null )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("stringPeriod is null") );
        }

        // An empty period would make the id "00", so it is rejected before the range is built.
        if ( stringPeriod.length() == 0 )
        {   throw new IllegalArgumentException
                ( MsgManager.errPrecondition("stringPeriod is empty") );
        }


        Integer result = null;

        // Appending "00" gives the first id of the period, e.g. period "85" gives 8500. A period
        // that is not numeric makes valueOf throw NumberFormatException.
        Integer fromID = Integer.valueOf( stringPeriod + "00" );

        // The period covers 100 ids, e.g. 8500 to 8599; once 8599 is used the range is exhausted
        // and an IllegalStateException is thrown.
        Integer toID =  new Integer( fromID.intValue() + 100 - 1 );


        // calculate max ID for the period

        Object[] paramArray = new Object[2];
        paramArray[0] = fromID;
        paramArray[1] = toID;

        List l = hibernateTemplate.findByNamedQuery("getMaxIDforPeriod",
                                                    paramArray );

        // An aggregate query returns one row, which is null when no id exists in the range, so
        // l.get(0) is read without a size check.
        if ( l.get(0) != null )
        {
            if ( ( (Integer) l.get(0) ).intValue() >= toID.intValue() )
            {   throw new IllegalStateException
                    ( "no free id left for period " + stringPeriod );
            }
            result = new Integer( ( (Integer) l.get(0) ).intValue() + 1 );
        }
        else
            result = fromID;

        return result;
    }



    /*******************************
     *  MEMBER VARIABLE DECLARATION *
     ******************************/

    // hibernate template

    private HibernateTemplate hibernateTemplate;

}
