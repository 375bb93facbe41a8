/*
 * Stores and loads intermediate votes through an injected HibernateTemplate, converting between
 * database rows and a Hashtable of run id to a Vector of vote strings. The two table getters run a
 * named query and pass the rows to listToCache, which groups them by run. writeVoteTable goes the
 * other way: blank slots delete the stored row and other slots are parsed and saved.
 * getVotesVectorForId builds a single run's vector, with each vote formatted by the shared
 * two-decimal formatter.
 */
package org.renvivel.ohs.persistence.dao;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.domain.phase1.IntermediateVotes;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

// @CHECKSTYLE IllegimportCheck ON

public class IntermediateVotesDAOHibernate implements IntermediateVotesDAO {

    /** Formatter for votes, two digits after the decimal point */
    private NumberFormat formatter = 
            NumberFormat.getNumberInstance(Locale.ENGLISH);

    /**
     * Spring hibernate template
     */
    private HibernateTemplate hibernateTemplate;

    /** logger */
    private static Logger stdlog = 
            Logger.getLogger(IntermediateVotesDAOHibernate.class);
    
    /**  
     * Default constructor. Define the formatter
     */
    public IntermediateVotesDAOHibernate() {
        // Fixing both the minimum and the maximum at 2 gives every formatted vote exactly two
        // decimals; for example, 3.5 becomes "3.50" and 1234.5 becomes "1,234.50" under the
        // English locale.
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
    }

    /**
     * returns the HibernateTemplate
     * @return hibernateTemplate
     */
    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    /**
     * set Hibernate Template
     * @param hibernateTemplate
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    /**
     *  Retrieve votes for a given cycle.
     * @param runId
     * @return Hashtable: structure properly formatted to be used
     *      in the panel screen
     */
    public Hashtable<Long, Vector<String>> getIntermediateVoteForCycle(
            Long runId) throws DataAccessException {
        // A null run id is rejected before any query runs, so the named query never receives a
        // null parameter.
        if (runId == null)
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("runId is null"));
        Hashtable<Long, Vector<String>> result = 
                new Hashtable<Long, Vector<String>>();
        Object tokens[] = new Object[1];
        tokens[0] = runId;
        List<IntermediateVotes> l = hibernateTemplate.findByNamedQuery(
                "getIntermediateVoteForCycle", tokens);
        // The rows are grouped into the empty table; with no rows, the table is returned empty.
        listToCache(l, result);
        return result;
    }

    /** 
     * Modify cache in order to add vote from a list
     * 
     * @param l: List
     * @param result: cache
     */    
    private void listToCache(List<IntermediateVotes> l, 
            Hashtable<Long, Vector<String>> result) {
        // The vector for each run starts with 8 null slots, and a vote is added at its position
        // index.
        assert result != null : MsgManager.errPrecondition("cache is null");
        assert l != null : MsgManager.errPrecondition("List is null");
        Long hashKey = null;
        Vector<String> vector = null;
        // Rows are grouped by consecutive run id. For rows (5,0), (5,1), (7,0), the vector for run
        // 5 is stored when run 7 is reached, and run 7's vector is stored after the loop. A run id
        // that reappears after a different one replaces its earlier vector in the table.
        for (IntermediateVotes nextVote : l) {
            if (vector == null) {
                vector = new Vector<String>();
                CollectionUtils.addAll(vector, new String[8]);
            }
            Long currentRunId = nextVote.getId().getRunId();
            if (hashKey == null) {
              hashKey = new Long(currentRunId.longValue());
            }
            // When the run id changes, the finished vector is stored under the previous key before
            // a fresh 8-slot vector is started for the new run.
            if (hashKey.compareTo(currentRunId) != 0) {
                result.put(hashKey, vector);
                hashKey = new Long(currentRunId.longValue());
                vector = new Vector<String>();
                CollectionUtils.addAll(vector, new String[8]);
            }
            int position = nextVote.getId().getPosition();
            String vote = nextVote.getVote().toString();
            vector.add(position, vote);
        }
        // This guard stores the last group, and only when rows exist; with an empty list hashKey
        // is still null and nothing is put.
        if (l.size() > 0) {
            result.put(hashKey, vector);   
        }
    }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.persistence.dao.IntermediateVotesDAO#writeVoteTable(java.util.Hashtable)
     */
    public void writeVoteTable(Hashtable<Long, Vector<String>> voteTable) 
            throws DataAccessException {
        // Each run in the table is handled separately, and the vector index is used as the vote
        // position, so slot i maps to the row with (key, i).
        Enumeration enumKeys = voteTable.keys();
        while (enumKeys.hasMoreElements()) {
            Long key = (Long) enumKeys.nextElement();
            Vector<String> vector = voteTable.get(key);
            List<IntermediateVotes> voteSaveList = 
                    new ArrayList<IntermediateVotes>();
            List<IntermediateVotes> voteDeleteList = 
                    new ArrayList<IntermediateVotes>();
            for (int i = 0; i < vector.size(); i++) {
                String strVote = vector.get(i);
                Float vote = null;
                stdlog.debug("Vote: " + strVote);
                // A null or empty string clears the slot: the stored row for that position is
                // looked up and queued for deletion, and if no row exists nothing happens.
                if (strVote == null || strVote.equals("")) {
                    IntermediateVotes iVoteOnDB = getIntermediateVote(key, i);
                    if (iVoteOnDB != null) {
                        voteDeleteList.add(iVoteOnDB);
                    }
                } else {
                    // new Float throws NumberFormatException for non-numeric text, which stops the
                    // write before the save and delete calls for this run.
                    vote = new Float(strVote);
                    IntermediateVotes intermediateVote = 
                            new IntermediateVotes(key, i);
                    intermediateVote.setVote(vote);
                    voteSaveList.add(intermediateVote);                    
                }
            }
            // For each run, saves are issued before deletes, and the two lists never share a
            // position because each slot goes to exactly one of them.
            hibernateTemplate.saveOrUpdateAll(voteSaveList);
            hibernateTemplate.deleteAll(voteDeleteList);
        }
    }

    /**
     * Retrieve votes for a given run.
     * @param runId
     * @return Hashtable
     */
    public Hashtable<Long, Vector<String>> getIntermediateVoteForRun(
            Long runId) throws DataAccessException {
        if (runId == null)
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("runId is null"));

        // Same flow as getIntermediateVoteForCycle, but it uses the per-run named query.
        Hashtable<Long, Vector<String>> result = 
                new Hashtable<Long, Vector<String>>();
        Object tokens[] = new Object[1];
        tokens[0] = runId;
        List l = hibernateTemplate.findByNamedQuery(
                "getIntermediateVoteForRun", tokens);
        listToCache(l, result);
        return result;
    }

    /** Retrieve the vote.
     * 
     * @param runId
     * @param position
     * @return the vote, or null if none is stored
     */
    private IntermediateVotes getIntermediateVote(Long runId, 
            Integer position) throws DataAccessException {
        // Both arguments are checked only by assertions, which run only when assertions are
        // enabled.
        assert runId != null : MsgManager.errPrecondition("runId is null");
        assert position != null : 
            MsgManager.errPrecondition("Position is null");
        IntermediateVotes result = null;
        Object tokens[] = new Object[2];
        tokens[0] = runId;
        tokens[1] = position;

        List l = hibernateTemplate.findByNamedQuery("getIntermediateVote", tokens);
        Iterator i = l.iterator();
        // Only the first row is taken; with no rows the result stays null, and writeVoteTable
        // relies on that null to skip the delete.
        if (i.hasNext()) {
            result = (IntermediateVotes) i.next(); 
        }
        return result;
    }

    /**
     * Return the Vector of votes id
     * 
     * @param runId
     * @return Vector<String>
     */
    public Vector<String> getVotesVectorForId(Long runId) throws DataAccessException {
        if (runId == null)
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("runId is null"));
        Vector<String> result = new Vector<String>();
        Object[] tokens = {runId};
        List<IntermediateVotes> l = 
                hibernateTemplate.findByNamedQuery("getVotesForRunId", tokens);
        // The 8 null placeholders are added only when rows exist, so a run with no votes yields an
        // empty vector.
        if (l.size() > 0) {
            CollectionUtils.addAll(result, new String[8]);                    
        }
        for (IntermediateVotes nextVote : l) {
            int index = nextVote.getId().getPosition();
            // Each vote is inserted at its stored position as a two-decimal string; for example,
            // 4.0 at position 2 is added as "4.00".
            result.add(index, formatter.format(nextVote.getVote()));
        }
        return result;
    }
}
