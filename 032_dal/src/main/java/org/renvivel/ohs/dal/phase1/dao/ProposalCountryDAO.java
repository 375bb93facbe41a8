package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ProposalCountry;

/**
 * Read-only access to the list of proposal countries.
 */
public interface ProposalCountryDAO {
    /**
     * finds all proposal countries
     * 
     * @return List - list of proposal countries
     * @throws DAOException if a problem occurs
     */
    public List<ProposalCountry> findAll() throws DAOException ;
}
