/*
 * Declares the storage of intermediate votes grouped by run id. Each run maps to a Vector of vote
 * strings indexed by position, and writeVoteTable accepts the same Hashtable shape that the
 * getters return.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.Hashtable;
import java.util.Vector;

import org.springframework.dao.DataAccessException;

// @CHECKSTYLE IllegimportCheck ON

public interface IntermediateVotesDAO {

    public Hashtable<Long, Vector<String>> getIntermediateVoteForCycle(Long runId) throws DataAccessException;
    public Hashtable<Long, Vector<String>> getIntermediateVoteForRun(Long runId) throws DataAccessException;
    public Vector<String> getVotesVectorForId(Long runId) throws DataAccessException;
    public void writeVoteTable(Hashtable<Long, Vector<String>> voteTable) throws DataAccessException;

}
