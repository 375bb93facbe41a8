package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.renvivel.ohs.domain.phase1.GtoObservations;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/** Implementation of GtoObservationsDAO using Hibernate
 */
public class GtoObservationsDAOHibernate implements GtoObservationsDAO {
    
    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
    
    
    /**
     * Returns a List containing objects of type GtoObservations that satisfies the properties values of gtoObservation
     * @param gtoObservation
     * @return List
     */
    public List find(GtoObservations gtoObservation) throws DataAccessException {

        // The twelve parameters are positional, so their order must match the placeholders of the
        // named query "findGtoObservationsByProperties"; a null manager, cycle or instrument
        // config throws before the query runs.
        Object tokens[] = new Object[12];
        tokens[0] = gtoObservation.getGtoManagers().getId();
        tokens[1] = gtoObservation.getCycle().getId();
        tokens[2] = gtoObservation.getPiSurname();
        tokens[3] = gtoObservation.getTargetName();
        tokens[4] = gtoObservation.getRa();
        tokens[5] = gtoObservation.getDec();
        tokens[6] = gtoObservation.getInstrumentConfig().getId();
        tokens[7] = gtoObservation.getParameter();
        tokens[8] = gtoObservation.getExposureTime();
        tokens[9] = gtoObservation.getMovingFlag();
        tokens[10] = gtoObservation.getGtolpFlag();
        tokens[11] = gtoObservation.getComments();
        
        // An empty result is reported as IllegalArgumentException rather than an empty list, so
        // callers must catch it to treat "no match" as normal.
        List l = hibernateTemplate.findByNamedQuery("findGtoObservationsByProperties", tokens);
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return l;

    }
    
    
    /**
     * Returns object of type GtoObservations with id equal to gtoObservation.getId()
     * @param gtoObservation
     * @return GtoObservations
     */
    public GtoObservations findById(GtoObservations gtoObservation) throws DataAccessException {
        // Only the id is bound; every other property of the argument is ignored.
        Object tokens[] = new Object[1];
        tokens[0] = gtoObservation.getId();
        List l = hibernateTemplate.findByNamedQuery("queryGtoObservationsById", tokens);
        if (l.size() <= 0) {
            return null;
        }
        // When several rows match, only the first is returned.
        GtoObservations gtoObservations = (GtoObservations) l.get(0);
        return gtoObservations;
    }
    
    
    /**
     * Returns object of type GtoObservations with id equal to gtoId
     * @param gtoId
     * @return GtoObservations
     */
    public GtoObservations findById(String gtoId) throws DataAccessException {
        // A non-numeric or null gtoId throws NumberFormatException before any query is issued.
        Integer id = new Integer(gtoId);
        Object tokens[] = new Object[1];
        tokens[0] = id;
        List l = hibernateTemplate.findByNamedQuery("queryGtoObservationsById", tokens);
        if (l.size() <= 0) {
            return null;
        }
        GtoObservations gtoObservations = (GtoObservations) l.get(0);
        return gtoObservations;
    }
    
    
    /**
     * Returns the List of GtoObservations associated to insConfig
     * @param insConfig
     * @return List
     */
    public List find(InstrumentConfig insConfig) throws DataAccessException {
        Object parameters[] = new Object[1];
        parameters[0] = insConfig.getId();
        List l = hibernateTemplate.findByNamedQuery("findGtoObservationsByInstrumentConfig", parameters);
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return l;
    }
    
    
    /**
     * Return the list of GtoObservations requested by the given gto manager
     * @param gtoManager
     * @return List
     */    
    public List findByGtoManager(GtoManagers gtoManager) throws DataAccessException {
        // Unlike the other finders, an empty result is returned as an empty list and does not
        // throw.
        Object [] tokens = new Object[1];
        tokens[0] = gtoManager.getId();
        
        List gtoObservationList = hibernateTemplate.findByNamedQuery("findGtoObservationsByGtoManager",tokens);
        return gtoObservationList;
    }

    /**
     * Takes a list of cycle ids, bound as the named parameter "cycleIds"; the tokens array is not
     * passed to the query.
     */
    public List findByCycleIds(List<Integer> cycleIds) throws DataAccessException {
        Object [] tokens = new Object[1];
        tokens[0] = cycleIds;
        
        List gtoObservationList = hibernateTemplate.findByNamedQueryAndNamedParam("findGtoObservationsByCycleId","cycleIds",cycleIds);
        
        // No matching cycle throws IllegalArgumentException instead of returning an empty list.
        if (gtoObservationList.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return gtoObservationList;
    }
    
    
    /**
     * Save a GtoObservation on the Database
     * @param gtoObservation
     */
    public void create(GtoObservations gtoObservation) throws DataAccessException {
        // saveOrUpdate also updates an already persistent object, so create does not guarantee a
        // new row.
        hibernateTemplate.saveOrUpdate(gtoObservation);
    }
    
    
    /**
     * Update a GtoObservation on the Database
     * @param gtoObservation
     */
    public void update(GtoObservations gtoObservation) throws DataAccessException {
        
    }
    
    
    /**
     * Delete a GtoObservation on the Database
     * @param gtoObservation
     */
    public void delete(GtoObservations gtoObservation) throws DataAccessException {
        hibernateTemplate.delete(gtoObservation);
    }
}
