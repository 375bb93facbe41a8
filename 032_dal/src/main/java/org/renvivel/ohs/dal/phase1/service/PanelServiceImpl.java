/*
 * Forwards panel lookups and writes to OpcPanelDAO, rethrowing each DAOException as
 * ServiceException. save, update and delete are separate DAO calls, so choosing savePanel or
 * updatePanel selects which DAO operation runs. The DAO arrives through a setter and must be set
 * before use.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.OpcPanelDAO;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;

/**
 * PanelService : To return values which programmer sees as an object.
 */
public class PanelServiceImpl implements PanelService {
    /**
     * Null until setOpcPanelDAO is called; every method dereferences it.
     */
    private OpcPanelDAO opcPanelDAO;

    public OpcPanel findPanelById(Integer panelId) throws ServiceException {
        OpcPanel opcPanel = null;
        try {
            opcPanel = opcPanelDAO.findById(panelId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return opcPanel;
    }

    public void savePanel(OpcPanel panel) throws ServiceException {
        try {
            opcPanelDAO.save(panel);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * All three keys go to the DAO unchanged; this layer adds no matching of its own.
     */
    public OpcPanel findPanelByCycleIdPanelSubPanel(Integer cycleId, String panel, Integer subPanel)
            throws ServiceException {
        OpcPanel opcPanel;
        try {
            opcPanel = opcPanelDAO.findPanelByCycleIdPanelSubPanel(cycleId, panel, subPanel);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return opcPanel;
    }

    public OpcPanelDAO getOpcPanelDAO() {
        return opcPanelDAO;
    }

    public void setOpcPanelDAO(OpcPanelDAO opcPanelDAO) {
        this.opcPanelDAO = opcPanelDAO;
    }

    /**
     * Reads the id from the cycle before the DAO call. A null cycle therefore throws
     * NullPointerException, which is not turned into ServiceException.
     */
    public List<OpcPanel> findPanelByCycle(Cycle selectedCycle) throws ServiceException {
        try {
            return opcPanelDAO.findPanelsByCycleId(selectedCycle.getId());
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Unlike findPanelByCycle, the whole Cycle object is passed to the DAO rather than its id.
     */
    public List<OpcPanel> findAllPanelsByCategory(char category, Cycle cycle) throws ServiceException {
        try {
            return opcPanelDAO.findAllPanelsByCategory(category, cycle);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Deletes through the DAO and rethrows any failure as ServiceException.
     */
    public void removePanel(OpcPanel panel) throws ServiceException {
        try {
            opcPanelDAO.delete(panel);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Calls the DAO's update, while savePanel calls save, so the two entry points hit different
     * DAO operations.
     */
    @Override
    public void updatePanel(OpcPanel panel) throws ServiceException {
        try {
            opcPanelDAO.update(panel);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }

    }
}
