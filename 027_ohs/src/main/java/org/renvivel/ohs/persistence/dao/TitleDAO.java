package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Title;
import org.springframework.dao.DataAccessException;

/**
 * Read access to the Title lookup data.
 */
public interface TitleDAO {

    /**
     * Returns the list of title elements.
     * 
     * 
     * @return a List <Title>
     * @throws DataAccessException
     *             for database access errors.
     * 
     * @throws IllegalArgumentException
     *             when invalid data.
     */
    public List getTitleList() throws DataAccessException;

    /**
     * Returns the title object with the given id.
     * 
     * @return the <code>Title</code> object.
     * @throws DataAccessException
     *             for database access errors.
     * @throws TitleNotFoundException
     *             if the title is not found.
     * @throws IllegalArgumentException
     *             when invalid data.
     */
    public Title find(final String titleId) throws DataAccessException, TitleNotFoundException;
}
