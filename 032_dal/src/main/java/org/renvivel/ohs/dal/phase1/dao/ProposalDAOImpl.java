/*
 * Answers proposal lookups through Spring's HibernateTemplate, using named queries kept outside
 * this class, and binds their parameters either by position from Object arrays or by name from
 * paired name and value arrays. Each method turns persistence failures into DAOException; some
 * catch only DataAccessException, others any Exception. The three methods that return Proposal
 * lists for a cycle sort their results by Proposal's natural ordering before returning. The panel
 * variant combines one query per selected panel into a single list.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the ProposalDAO
 */
public class ProposalDAOImpl extends HibernateDAO<Proposal> implements
   ProposalDAO {

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#findById(java.lang.Integer)
    */
   public Proposal findById(Integer proposalId) throws DAOException {
      Proposal p = null;
      Object[] params = new Object[1];
      params[0] = proposalId;
      try {
         // HibernateTemplate.get returns null when no row has this id, so callers get null rather
         // than an exception for a missing proposal.
         p = (Proposal) getHibernateTemplate().get(Proposal.class, proposalId);
         return p;
      } catch (Exception e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#findByAccountId(java.lang.Integer)
    */
   public List<Proposal> findByAccountId(Integer accountId)
      throws DAOException {
      try {
         List<Proposal> proposals = (List<Proposal>)
            getHibernateTemplate().findByNamedQuery("findByAccountId", accountId);
         return proposals;
      } catch (Exception e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#findByUsername(java.lang.String)
    */
   public List<Proposal> findByUsername(String username)
      throws DAOException {
      try {
         List<Proposal> proposals = (List<Proposal>)
            getHibernateTemplate().findByNamedQuery("findByUsername", username);
         return proposals;
      } catch (Exception e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#findIdsByAccountId(java.lang.Integer)
    */
   public List<Integer> findIdsByAccountId(Integer accountId)
      throws DAOException {
      try {
         List<Integer> ids = (List<Integer>)
            getHibernateTemplate().findByNamedQuery("findIdsByAccountId", accountId);
         return ids;
      } catch (Exception e) {
         throw new DAOException(e);
      }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#getProposalIdsForCycle(org.renvivel.ohs.domain.phase1.Cycle)
    */
   public List<Integer> getProposalIdsForCycle(Cycle selectedCycle) throws DAOException {
      try {
         // Binds the cycle's id to the named parameter cycleId. A null cycle fails with
         // NullPointerException before the query runs, and that is not converted to DAOException
         // because only DataAccessException is caught.
         return (List<Integer>) getHibernateTemplate().findByNamedQueryAndNamedParam(
            "Proposal.getProposalIdsForCycle", "cycleId", selectedCycle.getId());
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }
   /* (non-Javadoc)
   * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#resetPanelAssignments(org.renvivel.ohs.domain.phase1.Cycle)
   */
   public void resetPanelAssignments(Cycle selectedCycle) throws DAOException {
        String hql = "update Proposal set panel = '0', opcSubpanel = 0"
              + "where cycle.id = ?";
        try {
            // Rewrites every proposal row of the cycle in one bulk HQL statement, setting panel to
            // the character '0' and subpanel to 0, instead of loading and saving each proposal;
            // Proposal objects already loaded in the session keep their old values.
            getHibernateTemplate().bulkUpdate("update Proposal set panel = '0', opcSubpanel = 0"
              + "where cycle.id = ?", selectedCycle.getId());
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.ProposalDAO#getProposalIdsForPanel(java.lang.Integer, char, java.lang.Integer)
    */
   public List<Integer> getProposalIdsForPanel(Integer cycleId, char category, Integer subpanel) throws DAOException {
      try {

          // Positions must match the query's placeholders: cycle id, then category, then subpanel;
          // the char argument is boxed to Character.
          Object[] params = {cycleId, category, subpanel};

           return (List<Integer>) getHibernateTemplate().findByNamedQuery(
            "Proposal.getProposalIdsForPanel", params);
      } catch (DataAccessException e) {
         throw new DAOException(e);
      }
   }


   public List<Proposal> getAllProposalsByCycleAndProposalType(final Cycle cycle, final List<ProposalType> proposalTypes) throws DAOException {
       // Names and values are paired by index, so entry 0 binds the cycle entity and entry 1 binds
       // the whole proposal type list as a collection parameter.
       String[] paramNames = new String[2];
       paramNames[0] = "cycle";
       paramNames[1] = "proposalTypes";

       Object[] paramValues = new Object[2];
       paramValues[0] = cycle;
       paramValues[1] = proposalTypes;

           try{
              List<Proposal> proposalsList = getHibernateTemplate().findByNamedQueryAndNamedParam("getAllProposalsByCycleAndProposalType", paramNames,paramValues);
               // Sorts in place by Proposal's natural ordering, so callers do not see the query's
               // own row order.
               Collections.sort(proposalsList);
            return proposalsList;
           } catch (Exception e) {
               throw new DAOException(e);
           }
   }

    public List<Proposal> getAllProposalsByCycle(final Cycle cycle) throws DAOException {

        // The cycle entity itself, not its id, is the single positional parameter.
        Object[] params = {cycle};
        try{
            List<Proposal> proposalsList = (List<Proposal>)getHibernateTemplate().findByNamedQuery("getAllOpcProposalsByCycle", params);
            Collections.sort(proposalsList);
            return proposalsList;
        } catch (Exception e) {
            throw new DAOException(e);
        }
    }

    public long getNumberOfAssignedProposalsToPanel(int cycleId, char panel, int subpanel) throws DAOException{
        try {
            Object [] params = new Object[3];
            params[0] = cycleId;
            params[1] = panel;
            params[2] = subpanel;

            List<Long> list = getHibernateTemplate().findByNamedQuery("getNumberOfAssignedProposalsToPanel",params);

            // Takes the count from the first row and relies on the query returning at least one
            // row; an empty list would throw IndexOutOfBoundsException, which is not wrapped.
            return list.get(0);
        }
        catch (DataAccessException e) {
            throw new DAOException(e);
        }

   }

    // The named query returns a single count value.
    public int getNumberOfAssignedProposals(int cycleId) throws DAOException{
        try {
            Object [] params = new Object[1];
            params[0] = cycleId;

            List<Long> list = getHibernateTemplate().findByNamedQuery("getNumberOfAssignedProposals",params);

            // Narrows the long count to int; a count above Integer.MAX_VALUE, such as 2147483648,
            // would wrap to a negative number.
            return list.get(0).intValue();
        }
        catch (DataAccessException e) {
            throw new DAOException(e);
        }

   }

    public List<Proposal> getAllProposalsByCycleAndPanels(final Cycle cycle, final Set<OpcPanel> selectedPanels, List<ProposalType> proposalTypes) throws DAOException {
        String[] paramNames = new String[4];
        paramNames[0] = "cycle";
        paramNames[1] = "panel";
        paramNames[2] = "subpanel";
        paramNames[3] = "proposalTypes";

        // Slots 0 and 3 stay fixed for every query, while slots 1 and 2 are overwritten for each
        // panel.
        Object[] paramValues = new Object[4];
        paramValues[0] = cycle;
        paramValues[3] = proposalTypes;
        List<Proposal> propList = new ArrayList<Proposal>();

        char nextPanel = ' ';
        Set<Character> categorySet = new TreeSet<Character>();
            try {
               for( Iterator iterator = selectedPanels.iterator(); iterator.hasNext();  ){
                   OpcPanel panel =  (OpcPanel) iterator.next();

                   // Only the first character of the panel string is used as the category, so
                   // panel "A" with subpanel 2 runs the query with 'A' and 2. An empty panel
                   // string throws, and that exception is wrapped in DAOException.
                   nextPanel = panel.getPanel().charAt(0);
                   paramValues[1] = nextPanel;
                   categorySet.add(nextPanel);

                   paramValues[2] = panel.getSubpanel();

                   List<Proposal> proposalsList = (List<Proposal>)getHibernateTemplate().findByNamedQueryAndNamedParam("getAllProposalsByCycleAndPanels", paramNames, paramValues);

                   // The results of each panel's query are appended, so with no selected panels
                   // the method returns an empty list.
                   propList.addAll(proposalsList);
               }
               Collections.sort(propList);
               return propList;
            } catch (Exception e) {
               throw new DAOException(e);
            }
    }
}
