package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObsblkMask;
import org.springframework.dao.DataAccessException;

public class ObsblkMaskDAOImpl extends HibernateDAO<ObsblkMask> implements
        ObsblkMaskDAO {

    /**
     * Maximum number of values per IN list.
     */
    final static int MAX_IN_VALUES = 300;

    /**
     * Method delete.
     * @param obsblkMask
     * @throws DAOException
     */
    @Override
    public void delete(ObsblkMask obsblkMask) throws DAOException {
        super.delete("ObsblkMask", obsblkMask);
    }

    /**
     * Method update.
     * @param obsblkMask
     * @throws DAOException
     */
    @Override
    public void update(ObsblkMask obsblkMask) throws DAOException {
        super.update("ObsblkMask", obsblkMask);
    }

    /**
     * Method saveOrUpdate.
     * @param obsblkMask
     * @throws DAOException
     */
    @Override
    public void saveOrUpdate(ObsblkMask obsblkMask) throws DAOException {
        super.saveOrUpdate("ObsblkMask", obsblkMask);
    }

    /**
     * Method save.
     * @param obsblkMask
     * @throws DAOException
     */
    @Override
    public void save(ObsblkMask obsblkMask) throws DAOException {
        super.save("ObsblkMask", obsblkMask);
    }

    /**
     * Retrieves a list of ObsblkMask given an ob Id.
     * @param obId
     * @return
     * @throws DAOException 
     */
    @Override
    public List<ObsblkMask> findByObId(Integer obId) throws DAOException {
        // The empty list is replaced by the query result. It is returned as it is only if the
        // assignment is never reached, and the catch then rethrows anyway.
        List<ObsblkMask> obsblkmasks = new ArrayList<ObsblkMask>();
        try {
            // This is a positional HQL parameter navigating obsBlock.obId. Any DataAccessException
            // is wrapped in DAOException.
            obsblkmasks = getHibernateTemplate().find(
                    "from ObsblkMask obm where obm.obsBlock.obId = ? ", obId);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
        return obsblkmasks;
    }

    
    /**
     * Retrieves a list of ObsblkMask given a mask Id.
     * @param maskId
     * @return
     * @throws DAOException 
     */
    @Override
    public List<ObsblkMask> findByMaskId(Integer maskId) throws DAOException {
        List<ObsblkMask> obsblkmasks = new ArrayList<ObsblkMask>();
        try {
            // This navigates the mask association's id instead of a column on ObsblkMask.
            obsblkmasks = getHibernateTemplate().find(
                    "from ObsblkMask obm where obm.mask.id = ? ", maskId);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
        return obsblkmasks;
    }
}
