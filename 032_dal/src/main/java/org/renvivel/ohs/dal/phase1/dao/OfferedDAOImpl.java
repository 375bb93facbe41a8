package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Offered;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the OfferedDAO
 */
public class OfferedDAOImpl extends HibernateDAO<Offered>
   implements OfferedDAO {

   /**
    * Used only by saveOrUpdate, and every message is guarded by isDebugEnabled, so no log strings
    * are built when debug logging is off.
    */
   private static final Logger LOG = Logger.getLogger(OfferedDAOImpl.class);

   /**
    * finds all instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      // Positional parameter array for the named query; element 0 binds the first placeholder, so
      // the order must match the query definition.
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         // The unchecked cast trusts the named query to select a single string column; a query
         // returning entities would only fail later, when an element is read as a String.
         List<String> instrumentList = (List<String>) getHibernateTemplate()
            .findByNamedQuery("findInstrumentsByCycleId", params);

         return instrumentList;
      } catch (DataAccessException e) {
         // Spring's unchecked DataAccessException is wrapped so callers only deal with the checked
         // DAOException.
         throw new DAOException(e);
      }
   }

   /**
    * finds all offered observing run records for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of Offered
    * @throws DAOException if a problem occurs
    */
   public List<Offered> findOfferedByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         // Unlike the instrument lookups, this query returns whole Offered entities, and
         // saveOrUpdate relies on that to delete them.
         List<Offered> offeredList = (List<Offered>) getHibernateTemplate()
            .findByNamedQuery("findOfferedByCycleId", params);

         return offeredList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all visitor instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of visitor instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findVisitorInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         // Visitor, service, large, normal, short and monitoring lookups all follow the same
         // pattern and differ only in the named query used.
         List<String> visitorInstrumentList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findVisitorInstrumentsByCycleId", params);

         return visitorInstrumentList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all service instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of service instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findServiceInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         List<String> serviceInstrumentsList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findServiceInstrumentsByCycleId", params);

         return serviceInstrumentsList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all large instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of large instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findLargeInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         List<String> largeInstrumentsList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findLargeInstrumentsByCycleId", params);

         return largeInstrumentsList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all normal instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of normal instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findNormalInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         List<String> normalInstrumentsList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findNormalInstrumentsByCycleId", params);

         return normalInstrumentsList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all short instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of short instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findShortInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         List<String> shortInstrumentsList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findShortInstrumentsByCycleId", params);

         return shortInstrumentsList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /**
    * finds all monitoring instruments for a cycle
    *
    * @param cycleId the cycle id
    * @return List - list of monitoring instruments
    * @throws DAOException if a problem occurs
    */
   public List<String> findMonitoringInstrumentsByCycleId(Integer cycleId)
      throws DAOException {
      Object[] params = new Object[1];
      params[0] = cycleId;
      try {
         List<String> monitoringInstrumentsList =
            (List<String>) getHibernateTemplate()
               .findByNamedQuery("findMonitoringInstrumentsByCycleId", params);

         return monitoringInstrumentsList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }


   /**
    * replaces all offered records of a cycle with the given ones
    *
    * @param cycleId the cycle id
    * @param offeredInstruments the offered records to save
    * @throws DAOException if a problem occurs
    */
   public void saveOrUpdate(Integer cycleId, List<Offered> offeredInstruments)
      throws DAOException {
      if (LOG.isDebugEnabled()) {
         LOG.debug("-> save");
      }

      if (LOG.isDebugEnabled()) {
         // This dereferences the list before the try block, so a null list fails with a
         // NullPointerException rather than a DAOException, even when debug logging is on.
         LOG.debug("-> saving: " + offeredInstruments.size() +
            ", Offered records");
      }

      // The cycle is replaced, not merged: every existing row is deleted before the new ones are
      // saved, so an empty list leaves the cycle with no Offered records. Without an enclosing
      // transaction, a failure partway through leaves the old rows gone and only some of the new
      // ones saved.
      try {
         //search for old records for this cycle
         List<Offered> existing = findOfferedByCycleId(cycleId);
         //delete them all
         getHibernateTemplate().deleteAll(existing);
         Offered offered;
         // The loop iterates as Object and casts each element back to Offered, so the elements
         // must be Offered even though the list type already says so.
         for (Object offeredInstrument : offeredInstruments) {
            offered = (Offered) offeredInstrument;
            if (LOG.isDebugEnabled()) {
               // The log line calls offered.getId(), so with debug enabled a record with a null id
               // throws before it is saved.
               LOG.debug("saving (" + cycleId + ", " +
                  offered.getTelescopeCode() + ", " +
                  offered.getId().getInstrumentCode() + ")");
            }
            // Each record is saved after the delete, in the same session, so a new record with the
            // same key as a deleted one does not clash with a row still present.
            save(offered);
         }
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("<- save");
      }
   }
}
