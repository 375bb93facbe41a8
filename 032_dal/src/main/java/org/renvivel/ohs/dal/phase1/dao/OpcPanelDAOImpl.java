package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the OpcPanelDAO
 */
public class OpcPanelDAOImpl extends HibernateDAO<OpcPanel> implements
   OpcPanelDAO {

   /**
    * finds an OPC panel by id
    *
    * @param panelId the panel id
    * @return OpcPanel the Opc Panel found
    */
   public OpcPanel findById(Integer panelId) throws DAOException {
      // The params array is filled but never used; the lookup is by primary key through get.
      OpcPanel opcPanel = null;
      Object[] params = new Object[1];
      params[0] = panelId;
      try {
         // HibernateTemplate.get returns null for an unknown id, so callers must check for null.
         opcPanel = (OpcPanel) getHibernateTemplate().get(OpcPanel.class,
            panelId);
         return opcPanel;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.OpcPanelDAO#findPanelsByCycleId(java.lang.Integer)
    */
   public List<OpcPanel> findPanelsByCycleId(Integer cycleId)
      throws DAOException {
      try {
         Object[] params = new Object[1];
         params[0] = cycleId;
         List<OpcPanel> panelList = (List<OpcPanel>) getHibernateTemplate()
            .findByNamedQuery("findPanelsByCycleId", params);

         return panelList;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.OpcPanelDAO#findPanelByCycleIdPanelSubPanel(java.lang.Integer, java.lang.String, java.lang.Integer)
    */
   public OpcPanel findPanelByCycleIdPanelSubPanel(Integer cycleId, String panel, Integer subPanel)
      throws DAOException {
      OpcPanel opcPanel = null;
      // The parameter order cycle, panel, subpanel must match the positional placeholders of the
      // named query.
      Object[] params = new Object[3];
      params[0] = cycleId;
      params[1] = panel;
      params[2] = subPanel;
      try {
         List<OpcPanel> panelList = (List<OpcPanel>) getHibernateTemplate()
                 .findByNamedQuery("findPanelByCycleIdPanelSubPanel", params);
         // Only the first match is returned; if more than one panel shares the same cycle, panel
         // and subpanel, the rest are ignored. An empty result gives null.
         if( panelList.size() > 0 ){
           opcPanel = panelList.get(0);
         }
         return opcPanel;
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }


    /**
     * <p><b>purpose:</b>
     * gets all panels matching the category
     * </p>
     * <p><b>description:</b>
     * gets all panels matching the category in the given cycle
     * </p>
     *
     * @param category the panel category
     * @param cycle the cycle
     *
     * @return List - the list of matching panels
     *
     * @throws DAOException if a problem occurs
     */
    public List<OpcPanel> findAllPanelsByCategory(char category, Cycle cycle)
      throws DAOException {
      try {
         Object[] params = new Object[2];
         // The char is bound as a String because the category column is compared as text.
         params[0] = String.valueOf(category);
         // cycle and cycle.getId() must be non-null, otherwise a NullPointerException is thrown
         // outside the DataAccessException handler.
         params[1] = cycle.getId().intValue();

         List<OpcPanel> panelList = (List<OpcPanel>) getHibernateTemplate()
            .findByNamedQuery("findAllPanelsByCategory", params);

         return panelList;
      } catch (DataAccessException ex) {
         // This method rethrows the raw DataAccessException instead of wrapping it in
         // DAOException, so callers see a runtime exception here, unlike with the other methods.
         ex.printStackTrace();
         throw ex;
      }
   }
}
