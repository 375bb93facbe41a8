package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.OnlineExecutionSequence;

/**
 * DAO for the online execution sequence. The "light" methods work through the
 * OnlineExecutionSequenceLight entity mapping.
 */
public interface OnlineExecutionSequenceDAO {
    /**
     * 
     * @param onlineExecSeq
     * @throws DAOException
     */
    public void updateLightOnlineExecutionSequence(OnlineExecutionSequence onlineExecSeq) throws DAOException;

    /*
     * @param obId
     * @throws DAOException
     */
    public  OnlineExecutionSequence findLightOnlineExecutionSequence(Integer obId) throws DAOException;
    
    /*
     * @param hostname
     * @throws DAOException
     */
    public  List<OnlineExecutionSequence> findExecutionSequenceByHost(String hostname) throws DAOException;
   

    /*
     * @param hostname
     * @throws DAOException
     */
    public  List<ExecutionSequenceEntry> findExecutionSequenceEntriesByHost(String hostname) throws DAOException;
    
    /*
     * @param hostname, use the light mapping
     * @throws DAOException
     */
    public  List<OnlineExecutionSequence> findExecutionSequenceOBsByHost(String hostname) throws DAOException;
    
    /*
     * @param obIds, use the light mapping
     * @throws DAOException
     */
    public  List<OnlineExecutionSequence> findExecutionSequenceObsByObId(List<Integer> obIds) throws DAOException;
    
    
    /*
     * @param obIds
     * @param hostname
     * @throws DAOException
     */
    public  List<ExecutionSequenceEntry> findExecutionSequenceEntriesByObIdAndHost(List<Integer> obIds, String hostname) throws DAOException;
    
    
    /**
     * 
     * @param execSeq
     * @throws DAOException
     */
    public void delete(OnlineExecutionSequence execSeq) throws DAOException;
    
    /**
     * 
     * @param execSeq
     * @throws DAOException
     */
    public void save(OnlineExecutionSequence execSeq) throws DAOException;
    
    /*
     * @param hostname
     * @throws DAOException
     */
    public Integer findMaxSequenceByHost(String hostname) throws DAOException;

}
