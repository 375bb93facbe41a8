package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The implementation of the GtoManagersDAO interface.
 */



public class GtoManagersDAOHibernate implements GtoManagersDAO {


/*********************
 * PUBLIC METHODS *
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


    private static Logger stdlog = Logger.getLogger(GtoManagersDAOHibernate.class);
    
    
   /**
     * Finds a specified gtoManager.
     * @param gtoManager a gtoManager object for whom we want to find any matching old GTO entry
     * @return the gto_managers entry
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if no gtoManager is found in the query
     */

    public GtoManagers find ( GtoManagers gtoManager ) throws DataAccessException
    {
        Object[] paramArray = new Object[1];
        // Lookup is by id only; the other fields of gtoManager are ignored.
        paramArray[0] = gtoManager.getId();

        List l = hibernateTemplate.findByNamedQuery("findGtoManagersById",
                                                     paramArray );

        // Exit if entry not found
	 	if ( l.size() <= 0 )
            throw new IllegalArgumentException( "Not found" );

        GtoManagers gtoManagerFromDb = ( GtoManagers ) l.get(0);

        return gtoManagerFromDb;
    }


        
    /**
     * Finds a specified gtoManager for user id and cycle id.
     * @param userId the user id
     * @param cycleId the cycle id
     * @return the gto_managers entry, or null if none is found
     * @throws DataAccessException if a database exception occurs
     */

    public GtoManagers findByUserId ( String userId , String cycleId) throws DataAccessException
    {
        GtoManagers result=null;

        Object[] paramArray = new Object[2];
        // The string ids are parsed here, so a non-numeric userId or cycleId throws
        // NumberFormatException, which is an IllegalArgumentException.
        paramArray[0] = new Integer(userId);
        paramArray[1] = new Integer(cycleId);

        
        List l = hibernateTemplate.findByNamedQuery("findGtoManagersByUserId",
                                                     paramArray );
	 	if ( l.size() > 0 )
	 	{
	 	    // When duplicates exist the first row wins and the duplication is only logged.
	 	    result = (GtoManagers) l.get(0);
	 	    if(l.size()>1)stdlog.error("the Table gto_managers has duplicate entries for user_id = "+paramArray[0]+" and cycle_id = "+paramArray[1]);
	 	}

        return result;
    }



     /**
     * Returns a list with all the gto_managers
     * @return a list of GtoManagers objects, or null if the table is empty
     * @throws DataAccessException if a database exception occurs
     */
    
    public List getAll() throws DataAccessException
    {
        List result=null;
        // An empty table returns null, not an empty list, so callers must check for null.
        List l = hibernateTemplate.findByNamedQuery("getAllGtoManagers");
	 	if ( l.size() > 0 )
	 	    result = l;
	 	else stdlog.error("gto_managers table has no entries");

        return result;
    }
    
    

    /**
     * Finds a specified gtoManager.
     * @param gtoManager a gtoManager object for whom we want to find any matching old GTO entry
     * @return the gto_managers entry, or null if none is found
     * @throws DataAccessException if a database exception occurs
     */

     // Returns null if no value is found
    public GtoManagers findByProperties ( GtoManagers gtoManager ) throws DataAccessException
    {
        GtoManagers result=null;

        Object[] paramArray = new Object[2];
        // Same user and cycle lookup as findByUserId, but using the values already typed on the
        // instance, so no parsing is done.
        paramArray[0] = gtoManager.getUserId();
        paramArray[1] = gtoManager.getCycleId();

        
        List l = hibernateTemplate.findByNamedQuery("findGtoManagersByProperties",
                                                     paramArray );
	 	if ( l.size() > 0 )
	 	{
	 	    result = (GtoManagers) l.get(0);
	 	   if(l.size()>1)stdlog.error("the Table gto_managers has duplicate entries for user_id = "+paramArray[0]+" and cycle_id = "+paramArray[1]);
	 	}

        return result;
    }



    /**
     * Finds the gtoManagers for an instrument configuration; not implemented.
     * @param insConfig the instrument configuration
     * @return always null
     * @throws DataAccessException if a database exception occurs
     */
    public List find ( InstrumentConfig insConfig ) throws DataAccessException
    {
        // Callers always receive null from this method.
        return null;
    }



    /**
     * Persists a new GtoManager.
     * @param gtoManager the gtoManager instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoManagers gtoManager ) throws DataAccessException
    {
        // save inserts only; use update for an existing manager.
        hibernateTemplate.save( gtoManager );
        
    }


    /**
     * Updates an GtoManager object
     * @param gtoManager the GtoManager instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoManagers gtoManager )
                throws DataAccessException {

        // update requires an instance whose id exists in the table.
        hibernateTemplate.update( gtoManager );

    }


    /**
     * Deletes an GtoManager object
     * @param gtoManager the GtoManager instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoManagers gtoManager ) throws DataAccessException
    {   hibernateTemplate.delete( gtoManager );
    }

	
	/**
     * Checks if a gto_manager exists, by user id and cycle id.
     * @param userName the user id
     * @param cycleId the cycle id
     * @return true or false
     * @throws DataAccessException if a database exception occurs
     */
    
    
    public boolean gtoManagerExists ( String userName , String cycleId) throws DataAccessException
    {
        try{
            // Catching IllegalArgumentException also covers the NumberFormatException from
            // parsing, so non-numeric ids report false instead of throwing.
            if (findByUserId(userName, cycleId) == null) return false;
        }catch(IllegalArgumentException e){
            return false;
        }
        return true;
    }  
    



    /*******************************
     * MEMBER VARIABLE DECLARATION *
     ******************************/

// hibernate template

private HibernateTemplate hibernateTemplate;


}
