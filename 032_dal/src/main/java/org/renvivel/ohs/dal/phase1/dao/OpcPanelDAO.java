/*
 * Declares the persistence operations on OPC panels: lookup by id, by cycle, by cycle plus panel
 * and subpanel, or by category within a cycle, along with save, update and delete, each reporting
 * failures as DAOException.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;

public interface OpcPanelDAO {

   public void save(OpcPanel opcPanel)
      throws DAOException;

   /**
    * finds a panel by id
    *
    * @param panelId the panel id
    * @return OpcPanel the panel found
    */
   public OpcPanel findById(Integer panelId) throws DAOException;


   public void delete(OpcPanel opcPanel)
      throws DAOException;

   public void update(OpcPanel opcPanel)
      throws DAOException;

   public List<OpcPanel> findPanelsByCycleId(Integer cycleId)
      throws DAOException;

   /**
    * OpcPanelDAOImpl returns the first row matched, or null when none match.
    */
   public OpcPanel findPanelByCycleIdPanelSubPanel(Integer cycleId, String panel, Integer subPanel)
      throws DAOException;

   public List<OpcPanel> findAllPanelsByCategory(char category, Cycle cycle) throws DAOException;
}
