package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Hibernate DAO for gto_managers rows. Every query goes through the injected HibernateTemplate, so
 * it must be set before any method is called.
 */
public class GtoManagersDAOHibernate implements GtoManagersDAO {

    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(final HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    private static Logger  stdlog            = Logger.getLogger(GtoManagersDAOHibernate.class);

    /**
     * Retrieves the gto manager object with the given gto manager id.
     * 
     * @param gtoManager
     * @return the <code>GtoManagers</code> object with the id.
     * @throws DataAccessException for database access errors.
     * 
     * @throws IllegalArgumentException if the <code>gtoManagerId</code> is not found.
     */
    public GtoManagers find(final GtoManagers gtoManager) throws DataAccessException {
        // Looks up by primary key only. The other fields of the argument are ignored, and a null
        // argument gives a NullPointerException.
        Object[] paramArray = new Object[1];
        paramArray[0] = gtoManager.getId();
        List l = this.hibernateTemplate.findByNamedQuery("findGtoManagersById", paramArray);

        // An empty result is reported as IllegalArgumentException, not null. Callers that need a
        // yes/no answer must catch it.
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }

        GtoManagers gtoManagerFromDb = (GtoManagers) l.get(0);
        return gtoManagerFromDb;
    }

    /**
     * A method for checking if there is a row  in the database gto_managers table with the given
     * user_id.
     * 
     * @param  userId, the user_id for the GTO manager. This is a foreign key to the names table.
     * @param  cycleId, the cycle_id for the GTO manager.
     * @return the first <code>GtoManagers</code> element for this user_id and cycle_id,
     *         or null if there is none.
     * @throws DataAccessException for database access errors.
     */

    public GtoManagers findByUserId(String userId, String cycleId) throws DataAccessException {
        GtoManagers result = null;
        Object[] paramArray = new Object[2];
        // Both ids arrive as strings and are parsed here. A null or non-numeric value throws
        // NumberFormatException, which is an IllegalArgumentException, before any query runs.
        paramArray[0] = new Integer(userId);
        paramArray[1] = new Integer(cycleId);
        List l = this.hibernateTemplate.findByNamedQuery("findGtoManagersByUserId", paramArray);

        // No match returns null rather than throwing. With duplicates the first row wins and the
        // rest are only logged.
        if (l.size() > 0) {
            result = (GtoManagers) l.get(0);
            if (l.size() > 1) {
                // Add an error message to the log
                stdlog.error("the Table gto_managers has duplicate entries for user_id = "
                        + paramArray[0] + " and cycle_id = " + paramArray[1]);
            }
        }
        return result;
    }

    /**
     * A method for checking if the gto_managers table has rows.
     * 
     * @return a List of the <code>GtoManagers</code> elements, if the gto_managers table has rows,
     *         otherwise null.
     * @throws DataAccessException for database access errors.
     * 
     */

    public List getAll() throws DataAccessException {
        List result = null;

        // An empty table gives null, not an empty list, so callers must check for null before
        // iterating.
        List l = this.hibernateTemplate.findByNamedQuery("getAllGtoManagers");

        if (l.size() > 0) {
            // The Table gto_managers has at least one row
            result = l;
        } else {
            // The Table gto_managers has no rows
            // Add an error message to the log
            stdlog.error("gto_managers table has no entries");
        }
        return result;
    }

    /**
     * A method for checking if there is a row  in the database gto_managers table with the 
     * similar properties.
     * 
     * @param  gtoManager, the GTO manager whose user_id and cycle_id are looked up.
     * @return the first <code>GtoManagers</code> element for this user_id and cycle_id,
     *         or null if there is none.
     * @throws DataAccessException for database access errors.
     */

    public GtoManagers findByProperties(GtoManagers gtoManager) throws DataAccessException {
        GtoManagers result = null;
        Object[] paramArray = new Object[2];
        // Unlike findByUserId, the ids are passed as the entity holds them, with no string
        // parsing.
        paramArray[0] = gtoManager.getUserId();
        paramArray[1] = gtoManager.getCycleId();
        List l = this.hibernateTemplate.findByNamedQuery("findGtoManagersByProperties", paramArray);

        if (l.size() > 0) {
            result = (GtoManagers) l.get(0);
            if (l.size() > 1) {
                // Add an error message to the log
                stdlog.error("the Table gto_managers has duplicate entries for user_id = "
                        + paramArray[0] + " and cycle_id = " + paramArray[1]);
            }
        }
        return result;
    }

    /**
     * Not supported for GTO managers.
     * 
     * @param insConfig
     * @return always null.
     * @throws DataAccessException for database access errors.
     */
    public List find(final InstrumentConfig insConfig) throws DataAccessException {

        // GTO managers have no instrument configuration, so this always returns null and never
        // queries.
        return null;
    }

    /**
     * Creates the given GTO manager object.
     * 
     * @param gtoManager
     * @throws DataAccessException for database access errors.
     */
    public void create(final GtoManagers gtoManager) throws DataAccessException {

        // This will create new entities
        this.hibernateTemplate.save(gtoManager);
    }

    /**
     * Updates the Gto Managers.
     * 
     * @param gtoManager the user updated information
     * @throws DataAccessException for database access errors.
     */
    public void update(GtoManagers gtoManager) throws DataAccessException {
        this.hibernateTemplate.update(gtoManager);
    }

    /**
     * Deletes the GTO manager.
     * 
     * @param gtoManager
     * @throws DataAccessException for database access errors.
     */
    public void delete(final GtoManagers gtoManager) throws DataAccessException {
        this.hibernateTemplate.delete(gtoManager);
    }

    /**
     * The catch also swallows a NumberFormatException from parsing the ids, so a malformed id
     * counts as "not a manager" instead of an error.
     */
    public boolean gtoManagerExists(String userId, String cycleId) throws DataAccessException {
        try {
            return this.findByUserId(userId, cycleId) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }

    }

}
