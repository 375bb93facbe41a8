package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The implementation of the GtoConflictsDAO interface.
 */

public class GtoConflictsDAOHibernate implements GtoConflictsDAO {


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
     * Finds all entries for a specified gtoConflict.
     * @param gtoConflict a gtoConflict object for whom we want to find any matching old conflict
     * @return a list of gto_conflict DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( GtoConflicts gtoConflict ) throws DataAccessException
    {
        // The match uses the three id parts plus the distance and exposure-time ratio, so a
        // conflict whose values changed no longer matches its old row.
        Object[] paramArray = new Object[5];
        paramArray[0] = gtoConflict.getId().getProgrammeId();
        paramArray[1] = gtoConflict.getId().getTargetId();
        paramArray[2] = gtoConflict.getId().getGtoId();
        paramArray[3] = gtoConflict.getTargetsDistance();
        paramArray[4] = gtoConflict.getExptimeRatio();

        // An empty result is turned into an exception below, so callers must catch
        // IllegalArgumentException to handle no match instead of checking for an empty list.
        List l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProperties",
                                                     paramArray );

        // Exit if entry not found
	 	if ( l.size() <= 0 )
            throw new IllegalArgumentException( "Not found" );

        return l;
    }


    /**
     * Finds a specified gtoConflict.
     * @param gtoConflict a gtoConflict object for whom we want to find any matching old conflict
     * @return a list of gto_conflict DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List findById ( GtoConflicts gtoConflict ) throws DataAccessException
    {
        // Matches on the composite id alone, ignoring distance and ratio.
        Object[] paramArray = new Object[3];
        paramArray[0] = gtoConflict.getId().getProgrammeId();
        paramArray[1] = gtoConflict.getId().getTargetId();
        paramArray[2] = gtoConflict.getId().getGtoId();


        // The id is complete, so normally at most one row comes back, but a list is returned to
        // keep the same shape as find.
        List l = hibernateTemplate.findByNamedQuery("findGtoConflictsById",
                                                     paramArray );

        // Exit if entry not found
	 	if ( l.size() <= 0 )
            throw new IllegalArgumentException( "Not found" );

        return l;
    }


    /**
     * Finds all GTO conflicts entries for a specified programme id.
     * @param programmeId  the id of the programme we want to retrieve all related conflicts
     * @return a list of GtoConflicts DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List findByProgrammeId ( Long programmeId ) throws DataAccessException
    {
        Object[] paramArray = new Object[1];
        paramArray[0] = programmeId;

        // A programme with no conflicts raises IllegalArgumentException rather than returning an
        // empty list.
        List l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProgrammeId",
                                                     paramArray );

        // Exit if entry not found
	 	if ( l.size() <= 0 )
            throw new IllegalArgumentException( "Not found" );

        return l;
    }


    /**
     * Persists a new GtoConflict.
     * @param gtoConflict the gtoConflict instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoConflicts gtoConflict ) throws DataAccessException
    {
        // saveOrUpdate lets create also overwrite an existing conflict with the same composite id.
        hibernateTemplate.saveOrUpdate( gtoConflict );
    }


    /**
     * Updates an GtoConflict object
     * @param gtoConflict the GtoConflict instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoConflicts gtoConflict )
                throws DataAccessException {

        // Intentionally does nothing

    }


    /**
     * Deletes an GtoConflict object
     * @param gtoConflict the GtoConflict instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoConflicts gtoConflict )
                throws DataAccessException
    {   hibernateTemplate.delete( gtoConflict );
    }


    /*******************************
     *  MEMBER VARIABLE DECLARATION *
     ******************************/

    // hibernate template

    private HibernateTemplate hibernateTemplate;


}
