/*
 * Reads and deletes Rating records through Spring's HibernateTemplate, using named queries whose
 * text is defined outside this class. Lookups bind a referee, cycle, proposal or panel key and
 * return entities, a set, a map, or a yes/no answer taken from a single count row. Deletions come
 * in two styles: deleteAllForReferee loads entities and removes them through the session, while
 * the cycle, panel and proposal deletions run bulk HQL updates inside a HibernateCallback,
 * comments first and ratings second. Each catch rewraps Spring's DataAccessException as
 * DAOException, so callers handle one checked type.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.phase1.Rating;
import org.renvivel.ohs.domain.phase1.Referee;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;

public class RatingDAOImpl extends HibernateDAO<Rating> implements RatingDAO {

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#getRatingsForReferee(java.lang.Integer)
	 */
	public List<Rating> getRatingsForReferee(Integer refereeUserId)
			throws DAOException {
        try {
            // The named parameter "refereeId" must match the placeholder in
            // Rating.findRatingsForReferee; Spring returns an empty list, not null, when the
            // referee has no ratings.
            return getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.findRatingsForReferee", "refereeId", refereeUserId);
        } catch (DataAccessException e) {
            // Wraps Spring's unchecked exception so the RatingDAO contract exposes only
            // DAOException; other runtime exceptions, such as NullPointerException, pass through
            // unwrapped.
            throw new DAOException(e);
        }
	}

    /**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#getRatingsForCycle(java.lang.Integer)
	 */
    public List<Rating> getRatingsForCycle(Integer cycleId)
            throws DAOException {
        try {
            // Binds cycleId by name to Rating.findRatingsForCycle; no filtering or ordering is
            // applied here, so the list comes back in query order.
            List<Rating> ratings = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.findRatingsForCycle", "cycleId", cycleId);
            return ratings;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#deleteAllForReferee(org.renvivel.ohs.domain.phase1.Referee)
	 */
	public void deleteAllForReferee(Referee referee) throws DAOException {
		try {
            // Reuses getRatingsForReferee, so a failure there arrives already wrapped as
            // DAOException and passes the catch below untouched; a null referee fails here with
            // NullPointerException.
            List<Rating> refereesRatings = getRatingsForReferee(referee.getId());
            // deleteAll removes each loaded entity through the session, so mapped cascades and the
            // session cache see the deletion, unlike the bulk queries used by the other delete
            // methods.
            getHibernateTemplate().deleteAll(refereesRatings);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * Parameters are final because the anonymous callback below reads them after this method has
	 * handed it to the template.
	 */
	public void deleteRatingsForProposalsAssignedToPanel(final Integer cycleId,
			final String panelCategory, final Integer panelNumber) throws DAOException {
        try {
            // execute runs the callback with a session supplied by the template, so both bulk
            // updates share it; Hibernate exceptions thrown inside are translated to
            // DataAccessException and caught below.
            getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query;
                    //delete comments only associated to proposals submitted to this panel
                    if ("L".equals(panelCategory)) {
                        query = session.getNamedQuery("Rating.deleteAllCalibrationCommentsForCycleAndPanel");
                        
                    } else {
                        query = session.getNamedQuery("Rating.deleteAllCommentsForCycleAndPanel");
                    }
                    // setInteger takes a primitive int, so a null cycleId or panelNumber fails
                    // here with NullPointerException on unboxing.
                    query.setInteger("cycleId", cycleId);
                    query.setString("panelCategory", panelCategory);
                    query.setInteger("panelNumber", panelNumber);
                    // executeUpdate runs as a bulk statement that bypasses the session cache, so
                    // Rating or comment objects already loaded stay in memory after their rows are
                    // gone.
                    query.executeUpdate();
                    
                    //delete ratings only associated to proposals submitted to this panel
                    if ("L".equals(panelCategory)) {
                        query = session.getNamedQuery("Rating.deleteAllCalibrationRatingsForCycleAndPanel");
                        
                    } else {
                        query = session.getNamedQuery("Rating.deleteAllRatingsForCycleAndPanel");
                    }
                    query.setInteger("cycleId", cycleId);
                    query.setString("panelCategory", panelCategory);
                    query.setInteger("panelNumber", panelNumber);
                    query.executeUpdate();
                    // The callback's result is returned by execute and ignored by the caller.
                    return null;
                }
            });
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#areCardsCompletedForCycle(java.lang.Integer)
	 */
	public boolean areCardsCompletedForCycle(Integer cycleId) throws DAOException {
	    try {
	        List<Integer> countList = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.areCardsFilledForCycle", "cycleId", cycleId);
	        // Only the first row of the count query is read: a count of 3 gives true and 0 gives
	        // false.
	        if (countList.get(0).intValue() > 0) {
	            return true;
	        }
	        return false;
	    } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#areCardsForCycle(java.lang.Integer)
	 */
	public boolean areCardsForCycle(Integer cycleId) throws DAOException {
        try {
            List<Integer> countList = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.areCardsForCycle", "cycleId", cycleId);
            // Same single-count test as areCardsCompletedForCycle, run against the
            // Rating.areCardsForCycle query.
            if (countList.get(0).intValue() > 0) {
                return true;
            }
            return false;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}
	
	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#areCardsCompletedForProposal(java.lang.Integer)
	 */
	public boolean areCardsCompletedForProposal(Integer proposalId) throws DAOException {
	    try {
	        List<Integer> countList = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.areCardsFilledForProposal", "proposalId", proposalId);
	        if (countList.get(0).intValue() > 0) {
	            return true;
	        }
	        return false;
	    } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#areCardsCompletedForProposalsAssignedToPanel(java.lang.Integer, java.lang.String, java.lang.Integer)
	 */
	public boolean areCardsCompletedForProposalsAssignedToPanel(Integer cycleId, String panel,
			Integer subpanel) throws DAOException {
	    try {
	        Object[] params = new Object[3];
	        params[0] = cycleId;
	        // Parameters are positional, so their order must match the placeholders in
	        // Rating.areCardsFilledForPanel. The panel code is trimmed so that padding such as " B
	        // " still matches. A null panel throws NullPointerException, which the catch does not
	        // wrap.
	        params[1] = panel.trim();
	        params[2] = subpanel;
	        List<Integer> countList = getHibernateTemplate().findByNamedQuery("Rating.areCardsFilledForPanel", params);
	        if (countList.get(0).intValue() > 0) {
	            return true;
	        }
	        return false;
	    } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#existRatings(java.lang.Integer, org.renvivel.ohs.domain.phase1.ProposalType)
	 */
	public boolean existRatings(Integer cycleId, ProposalType proposalType) throws DAOException {
	    try {
            Object[] params = new Object[2];
            params[0] = cycleId;
            // The ProposalType object itself is bound, and the count is read as Long here, while
            // the other count checks read Integer.
            params[1] = proposalType;
            List<Long> countList = getHibernateTemplate().findByNamedQuery("Rating.existsRatingsForProposalType", params);
            if (countList.get(0).longValue() > 0) {
                return true;
            }
            return false;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}
	
	public void deleteRatingsForCycleId(final Integer cycleId) throws DAOException {
	    try {
	        getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query;
                    // Cycle-wide form of the panel delete: comments first, then ratings, with both
                    // bulk updates bound only to cycleId.
                    query = session.getNamedQuery("Rating.deleteAllCommentsForCycle");
                    query.setInteger("cycleId", cycleId);
                    query.executeUpdate();
                    
                    query = session.getNamedQuery("Rating.deleteAllRatingsForCycle");
                    query.setInteger("cycleId", cycleId);
                    query.executeUpdate();
                    return null;
                }
            });
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

    /**
     * @see org.renvivel.ohs.dal.phase1.dao.RatingDAO#getProposalsAssignedTo(java.lang.Integer)
     */
    @SuppressWarnings("unchecked")
    public Set<Proposal> getProposalsAssignedTo(Integer refereeId)
            throws DAOException {
        try {
            List<Proposal> ids = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.findProposalsAssignedToReferee", "refereeId", refereeId);
            // The HashSet drops proposals the query returns more than once, as judged by
            // Proposal's equals and hashCode, and the list order is lost.
            return new HashSet<Proposal>(ids);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public void deleteRatingsForProposal(final Integer proposalId) throws DAOException {
        try {
            getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    Query query;
                    // Proposal-wide form of the same two-step delete: comments first, then
                    // ratings, bound to proposalId.
                    query = session.getNamedQuery("Rating.deleteAllCommentsForProposal");
                    query.setInteger("proposalId", proposalId);
                    query.executeUpdate();
                    
                    query = session.getNamedQuery("Rating.deleteAllRatingsForProposal");
                    query.setInteger("proposalId", proposalId);
                    query.executeUpdate();
                    return null;
                }
            });
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }

    }

    @Override
    public Map<Referee, Rating> getRatingsForProposal(Integer proposalId)
            throws DAOException {
        try {
            Map<Referee, Rating> result = new HashMap<Referee, Rating>();
            List<Object[]> l = getHibernateTemplate().findByNamedQueryAndNamedParam("Rating.findRatingsForProposal", "proposalId", proposalId);
            // Each row is a two-element array of referee then rating. When a referee appears in
            // several rows, put keeps only the last one: rows (r1, a), (r1, b) yield {r1=b}.
            for (Object[] objects : l) {
                Referee referee = (Referee) objects[0];
                Rating rating = (Rating) objects[1];
                result.put(referee, rating);
            }
            return result;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    @Override
    public List<Rating> getRatingsForRefereeProposal(Integer refereeId, Integer proposalId)
            throws DAOException {
        try {
            Object[] params = new Object[2];
            params[0] = refereeId;
            params[1] = proposalId;
            // Positional parameters: refereeId fills the first placeholder and proposalId the
            // second.
            return getHibernateTemplate().findByNamedQuery("Rating.findRatingsForRefereeProposal", params);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Deletes the comments and ratings of the proposals assigned to each of the given panels of the
     * cycle, panel by panel; the other panels of the cycle keep theirs.
     */
    @Override
    public void deleteRatingsForCycleId(final Integer cycleId, Set<OpcPanel> panels)
            throws DAOException {
        // Each panel is deleted by its own callback, and an exception stops the loop at that
        // panel; an empty set deletes nothing. For example, panels B/1 and L/2 run the general
        // queries for B/1 and the calibration queries for L/2, in set iteration order.
        for (OpcPanel panel : panels) {
            deleteRatingsForProposalsAssignedToPanel(cycleId, panel.getPanel(), panel.getSubpanel());
        }
    }
}
