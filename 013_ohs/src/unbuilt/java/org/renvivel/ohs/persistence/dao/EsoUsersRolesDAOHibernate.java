package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The implementation of the esoUsersRolesDAO interface.
 */

public class EsoUsersRolesDAOHibernate implements EsoUsersRolesDAO {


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
     * Finds the entry for a specified esoUserRole.
     * @param esoUserRole the esoUserRole instance to look up
     * @return the esoUserRole DTO
     * @throws DataAccessException if a database exception occurs
     * @throws IllegalArgumentException if not found
     */

    public EsoUsersRoles find ( EsoUsersRoles esoUserRole ) {


        Object[] paramArray = new Object[2];
        // Both lookup values come from the composite id, so esoUserRole and its id must be
        // non-null.
        paramArray[0] = esoUserRole.getId().getLogin();
        paramArray[1] = esoUserRole.getId().getLettersRole();


        // If several rows match, only the first is returned.
        List l = hibernateTemplate.findByNamedQuery("findEsoUserRoleByProperties",
                                                     paramArray );

        // Exit if entry not found
	 	if ( l.size() <= 0 )
            throw new IllegalArgumentException( "Not found" );

        // Only reached when at least one row exists; callers get an IllegalArgumentException, not
        // null, when the entry is absent.
        EsoUsersRoles esoUserRoleFromDb = ( EsoUsersRoles ) l.get(0);

        return esoUserRoleFromDb;
    }


    /**
     * Persists a new EsoUsersRoles.
     * @param esoUserRole the esoUserRole instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( EsoUsersRoles esoUserRole )
                throws DataAccessException {

        // save always inserts, unlike saveOrUpdate; creating an entry that already exists is left
        // to the database and Hibernate to reject.
        hibernateTemplate.save( esoUserRole );

    }


    /**
     * Updates an EsoUsersRoles object
     * @param esoUserRole the EsoUserRoles instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     * @exception DataAccessException if an error has occured
     */

    public void update ( EsoUsersRoles esoUserRole )
                throws DataAccessException {

        // Intentionally does nothing

    }


    /**
     * Deletes an EsoUsersRoles object
     * @param esoUserRole the EsoUserRoles instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( EsoUsersRoles esoUserRole )
                throws DataAccessException
    {
        // The instance is deleted by its identifier, so it must carry the composite id of an
        // existing row.
        hibernateTemplate.delete( esoUserRole );
    }


    /*******************************
     *  MEMBER VARIABLE DECLARATION *
     ******************************/

    // hibernate template
	
    private HibernateTemplate hibernateTemplate;


}
