package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.GtoObservations;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Hibernate implementation; the template must be injected before use.
 */
public class GtoObservationsDAOHibernate implements GtoObservationsDAO {
  
  
    
    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(final HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }


  /**
   * Returns the GtoObservations objects with the given properties.
   * 
   * @param gtoObservation
   * @return a List of GtoObservations objects.
   * @throws DataAccessException for database access errors.
   */
  public List find(final GtoObservations gtoObservation) throws DataAccessException {
      // The slot order must match the positional parameters of the named query
      // "findGtoObservationsByProperties". Reordering these twelve entries silently changes which
      // columns are compared.
      Object[] paramArray = new Object[12];
      // The manager, cycle and instrument config must be non-null, or a NullPointerException is
      // thrown before the query.
      paramArray[0]  = gtoObservation.getGtoManagers().getId();
      paramArray[1]  = gtoObservation.getCycle().getId();
      paramArray[2]  = gtoObservation.getPiSurname();
      paramArray[3]  = gtoObservation.getTargetName();
      paramArray[4]  = gtoObservation.getRa();
      paramArray[5]  = gtoObservation.getDec();
      paramArray[6]  = gtoObservation.getInstrumentConfig().getId();
      paramArray[7]  = gtoObservation.getParameter();
      paramArray[8]  = gtoObservation.getExposureTime();
      paramArray[9]  = gtoObservation.getMovingFlag();
      paramArray[10] = gtoObservation.getGtolpFlag();
      paramArray[11] = gtoObservation.getComments();
      
      List l = this.hibernateTemplate.findByNamedQuery("findGtoObservationsByProperties", paramArray);

      // An empty result throws IllegalArgumentException. The list returned always has at least one
      // element.
      if (l.size() <= 0) {
          throw new IllegalArgumentException("Not found");
      }
      return l;
  }
  
  /**
   * Returns a GtoObservations object with the given id.
   * 
   * @param gtoObservation
   * @return a GtoObservations object.
   * @throws DataAccessException for database access errors.
   */
  public GtoObservations findById(final GtoObservations gtoObservation) throws DataAccessException {
       Object[] paramArray = new Object[1];
       paramArray[0] = gtoObservation.getId();
       List l = this.hibernateTemplate.findByNamedQuery("queryGtoObservationsById", paramArray);

       if (l.size() <= 0) {
           throw new IllegalArgumentException("Not found");
       }

      GtoObservations gtoObservations = (GtoObservations) l.get(0);
      return gtoObservations;
  }
  
  /**
   * Returns a GtoObservations object with the given id (String).
   * 
   * @param gtoId
   * @return a GtoObservations object with this id.
   * @throws DataAccessException for database access errors.
   */
  public GtoObservations findById(String gtoId) throws DataAccessException {
       // A non-numeric or null id throws NumberFormatException before the query.
       Integer id = new Integer(gtoId);
       Object[] paramArray = new Object[1];
       paramArray[0] = id;
       List l = this.hibernateTemplate.findByNamedQuery("queryGtoObservationsById", paramArray);

       if (l.size() <= 0) {
           throw new IllegalArgumentException("Not found");
       }

      GtoObservations gtoObservations = (GtoObservations) l.get(0);
      return gtoObservations;
  }
  
  /**
   * Returns a List of gto observations that use this instrument configuration.
   * 
   * @param insConfig the instrument configuration.
   * @return a List of GtoObservations objects with this instrument config.   
   * @throws DataAccessException
   *             for database access errors.
   */
  public List find(final InstrumentConfig insConfig) throws DataAccessException {
      Object[] paramArray = new Object[1];
      paramArray[0] = insConfig.getId();
      List l = this.hibernateTemplate.findByNamedQuery("findGtoObservationsByInstrumentConfig", paramArray);
     
      if (l.size() <= 0) {
          throw new IllegalArgumentException("Not found");
      }
     
      return l;
  }
  
  /**
   * Returns a List of gto observations that made by this gto manager.
   * 
   * @param gtoManager
   * @return a list of GtoObservations objects made by this gto manager.    
   * 
   * @throws DataAccessException
   *             for database access errors.
   */
  public List findByGtoManager(final GtoManagers gtoManager) throws DataAccessException {
      Object[] paramArray = new Object[1];
      paramArray[0] = gtoManager.getId();
      List gtoObservationList = this.hibernateTemplate.findByNamedQuery("findGtoObservationsByGtoManager", paramArray);
     
      // No emptiness check here, so an empty list can be returned.
      return gtoObservationList;
  }
  
  /**
   * Retrieves a list of GtoObservations with the given cycle ids.
   * 
   * @param cycleIds
   *            The cycle ids.
   * @return a List of all <code>GtoObservations</code> elements. 
   * @throws DataAccessException
   *             for database access errors.
   */
  public List findByCycleIds(List<Integer> cycleIds) throws DataAccessException {
      Object[] array = new Object[1];
      array[0] = cycleIds;
      // The list is bound as the named parameter "cycleIds", for use in an IN clause. The local
      // array built above is not passed to the query.
      List gtoObservationList = this.hibernateTemplate.findByNamedQueryAndNamedParam("findGtoObservationsByCycleId", "cycleIds", cycleIds);
     
      if (gtoObservationList.size() <= 0) {
          throw new IllegalArgumentException("Not found");
      }
     
      return gtoObservationList;
  }

  /**
   * Creates the given GtoObservations object.
   * 
   * @param gtoObservation
   * 
   * @throws DataAccessException for database access errors.
   */
  public void create(final GtoObservations gtoObservation) throws DataAccessException {
      // saveOrUpdate lets this also persist changes to an existing observation, which update does
      // not do.
      this.hibernateTemplate.saveOrUpdate(gtoObservation);
  }

  /**
   * Does nothing.
   * 
   * @param gtoObservation the user updated information
   * @throws DataAccessException
   *             for database access errors.
   */
  public void update(final GtoObservations gtoObservation) throws DataAccessException {
  }

  /**
   * Delete the gtoObservation object.
   * 
   * @param gtoObservation
   * @throws DataAccessException
   *             for database access errors.
   */
  public void delete(final GtoObservations gtoObservation) throws DataAccessException {
      this.hibernateTemplate.delete(gtoObservation);
  }
  

}
