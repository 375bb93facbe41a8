package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoInstruments;
import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The implementation of the GtoInstrumentsDAO interface.
 */

public class GtoInstrumentsDAOHibernate implements GtoInstrumentsDAO {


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
     * Finds the GTO instruments of a specified gtoManager.
     * @param gtoManager a gtoManager object for whom we want to find any matching GTO entry
     * @return a list of gto_instruments DTOs, empty if none is found
     * @throws DataAccessException if a database exception occurs
     */
    public List find ( GtoManagers gtoManager ) throws DataAccessException {

        // Returned unchanged when the query finds nothing, so callers always get a non-null list.
        List result = new ArrayList();

        Object[] paramArray = new Object[1];
        // Only the manager's id is used, so gtoManager must be non-null with its id set.
        paramArray[0] = gtoManager.getId();

        List l = hibernateTemplate.findByNamedQuery("findGtoInstrumentsByGtoManagerId", paramArray );
	 	// A non-empty query result replaces the default list; an empty one is never returned
	 	// directly.
	 	if ( l.size() > 0 )
            result = l;

        return result;
    }


    /**
     * Persists a new GtoInstruments.
     * @param gtoInstrument the gtoInstrument instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoInstruments gtoInstrument ) throws DataAccessException {
        // save always inserts; an existing instrument entry is not merged.
        hibernateTemplate.save( gtoInstrument );
    }


    /**
     * Updates an GtoInstruments object
     * @param gtoInstrument the GtoInstruments instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     * @exception DataAccessException if an error has occured
     */

    public void update ( GtoInstruments gtoInstrument ) throws DataAccessException {
        // Intentionally does nothing
    }


    /**
     * Deletes an GtoInstruments object
     * @param gtoInstrument the GtoInstruments instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoInstruments gtoInstrument ) throws DataAccessException {
        hibernateTemplate.delete( gtoInstrument );
    }




    /*******************************
     *  MEMBER VARIABLE DECLARATION *
     ******************************/

    // hibernate template

    private HibernateTemplate hibernateTemplate;


}
