package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Country;
import org.springframework.dao.DataAccessException;

/**
 * Read access to institutions.
 */
public interface InstitutionDAO {

    /**
     * Returns all the institutions for a particular country.
     * 
     * @param country
     *            The country to match in the database.
     * @return A List <Institution> of matching rows.
     * @throws DataAccessException
     *             For any Database access errors
     *  
     */
    public List findAll(Country country) throws DataAccessException;

}
