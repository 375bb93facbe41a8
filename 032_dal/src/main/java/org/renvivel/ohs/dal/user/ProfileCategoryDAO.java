/*
 * Declares listing and name lookup of ProfileCategory records, plus save, update and delete
 * writes. The interface is package-private, and ProfileCategoryDAOImpl provides the two reads.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.ProfileCategory;

interface ProfileCategoryDAO {

    public List<ProfileCategory> findAll() throws DAOException;

    public void saveOrUpdate(ProfileCategory profileCategory)
            throws DAOException;

    public ProfileCategory find(String profileCategoryName) throws DAOException;

    public void delete(ProfileCategory profileCategory) throws DAOException;

    public void update(ProfileCategory profileCategory) throws DAOException;

}
