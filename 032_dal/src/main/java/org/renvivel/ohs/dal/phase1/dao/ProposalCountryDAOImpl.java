package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ProposalCountry;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the ProposalCountryDAO
 */
public class ProposalCountryDAOImpl extends HibernateDAO<ProposalCountry>
   implements ProposalCountryDAO {


   /**
    * finds all proposal countries
    *
    * @return List - list of proposal countries
    * @throws org.renvivel.ohs.dal.exceptions.DAOException
    *          if a problem occurs
    */
    public List<ProposalCountry> findAll() throws DAOException {
       try {
           // A null parameter array is passed because the named query takes no parameters.
           return (List<ProposalCountry>) getHibernateTemplate().findByNamedQuery(
                   "ProposalCountry.findAll", null);
       } catch (DataAccessException ex) {
           throw new DAOException(ex);
       }
    }
}
