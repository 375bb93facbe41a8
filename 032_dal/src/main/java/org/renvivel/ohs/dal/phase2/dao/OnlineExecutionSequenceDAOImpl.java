/*
 * Persists and looks up online execution sequence records through Hibernate, on top of the shared
 * HibernateDAO base. Every write and the lookup by id go through the entity name
 * "OnlineExecutionSequenceLight". The finders bind a host name and/or a list of OB ids to named
 * queries. Two finders take their query names from properties set through setters, and those
 * properties must be set before either finder runs. Other finders name their query directly in
 * code.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.OnlineExecutionSequence;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;

public class OnlineExecutionSequenceDAOImpl extends
        HibernateDAO<OnlineExecutionSequence> implements
        OnlineExecutionSequenceDAO {

    /** The queryFindEntriesPerHost */
    private String queryFindEntriesPerHost;

    /** The queryFindEntriesPerObIdAndHost */
    private String queryFindEntriesPerObIdAndHost;
    
    /** The log4j LOG */
    private static Logger LOG = Logger.getLogger(OnlineExecutionSequenceDAOImpl.class);
    
    
    
    /**
     * 
     * @param onlineExecSeq
     * @throws DAOException
     */
    @Override
    public void updateLightOnlineExecutionSequence(OnlineExecutionSequence onlineExecSeq) throws DAOException{
        // This goes through the same entity name as save and delete, so every write in this class
        // uses one mapping. The base saveOrUpdate picks between insert and update.
        super.saveOrUpdate("OnlineExecutionSequenceLight", onlineExecSeq);  //use the light mapping
    }
    
    /**
     * 
     * @param obId
     * @throws DAOException
     */
    @Override
    public  OnlineExecutionSequence findLightOnlineExecutionSequence(Integer obId) throws DAOException{
        // The OB id is used as the identifier of the light entity. HibernateTemplate.get returns
        // null when no row has that id, so callers must handle a null result.
        OnlineExecutionSequence ob =(OnlineExecutionSequence)super.getHibernateTemplate().get("OnlineExecutionSequenceLight", obId);  //use the light mapping
        return ob;
    }
    
    
    /*
     * @param hostname
     * @throws DAOException
     */
    @Override
    public  List<OnlineExecutionSequence> findExecutionSequenceOBsByHost(String hostname) throws DAOException{
        // Spring's HibernateTemplate pairs names and values by index, so both arrays must keep the
        // same length and order. "hostName" must match the parameter name declared in the named
        // query.
        Object[] params = new Object[1];
        params[0] = hostname;
        String[] paramNames = new String[1];
        paramNames[0] = "hostName";
        List<OnlineExecutionSequence> obsInExecSeq = getHibernateTemplate()
                .findByNamedQueryAndNamedParam("findExecutionSequenceOBsByHost", paramNames, params);
        return obsInExecSeq;    
    }
    
    /*
     * @param obIds
     * @throws DAOException
     */
    @Override
    public  List<OnlineExecutionSequence> findExecutionSequenceObsByObId(List<Integer> obIds) throws DAOException{
        Object[] params = new Object[1];
        // HibernateTemplate binds an Object[] value as a parameter list, so every id fills the
        // "obArray" IN list. A null list throws NullPointerException here, before any query runs.
        params[0] = obIds.toArray();
        String[] paramNames = new String[1];
        paramNames[0] = "obArray";
        List<OnlineExecutionSequence> obsInExecSeq = getHibernateTemplate()
                .findByNamedQueryAndNamedParam("findExecutionSequenceOBsByObId", paramNames, params);
        return obsInExecSeq;    
    }
    
    
    /**
     * @param obIds
     * @param hostname
     * @return
     * @throws DAOException
     */
    @Override
    public  List<ExecutionSequenceEntry> findExecutionSequenceEntriesByObIdAndHost(final List<Integer> obIds, final String hostname) throws DAOException{
        List<ExecutionSequenceEntry> entries = null;
        try{

            // A callback is used so the string parameter and the id list can be bound directly on
            // the session query. The query name is read from queryFindEntriesPerObIdAndHost when
            // the callback runs, not when it is created.
            entries = (List<ExecutionSequenceEntry>) getHibernateTemplate().execute(
                    new HibernateCallback() {
                        public Object doInHibernate(Session session)
                                throws HibernateException, SQLException {
                            //execute the query
                            Query query = session.getNamedQuery(queryFindEntriesPerObIdAndHost);
                            query.setString("hostname",hostname );
                            // The query's lower-case "hostname" parameter differs from the
                            // "hostName" used by the named queries above, so each name must match
                            // its own query definition.
                            query.setParameterList("obArray", obIds.toArray());
                            List<ExecutionSequenceEntry> entries = query.list();
                            return entries;
                        }
                    });
        }catch (DataAccessException e) {
            // Only the two callback finders wrap DataAccessException into DAOException. The other
            // finders let it propagate unwrapped.
            throw new DAOException(e);
        }
        return entries ;
    }
    
    /**
     * @param hostname
     * @return
     * @throws DAOException
     */
    @Override
    public  List<ExecutionSequenceEntry> findExecutionSequenceEntriesByHost(final String hostname) throws DAOException{
        List<ExecutionSequenceEntry> entries = null;
        try{
            // The query name comes from queryFindEntriesPerHost, which must be injected before
            // this call.
            entries = (List<ExecutionSequenceEntry>) getHibernateTemplate().execute(
                    new HibernateCallback() {
                        public Object doInHibernate(Session session)
                                throws HibernateException, SQLException {
                            //execute the query
                            Query query = session.getNamedQuery(queryFindEntriesPerHost);
                            query.setString("hostname",hostname );
                            List<ExecutionSequenceEntry> entries = query.list();
                            return entries;
                        }
                    });
        }catch (DataAccessException e) {
            throw new DAOException(e);
        }
        return entries;
    }

    /**
     * Finds the highest sequence number for the host.
     * 
     * @param hostname string
     * 
     * @return Integer
     */
    @Override
    public Integer  findMaxSequenceByHost(String hostname) throws DAOException
    {
        String paramName = "hostName";
        // The result is the first row of the named query. An empty result list throws
        // IndexOutOfBoundsException rather than DAOException.
        Integer maxSeq = (Integer) getHibernateTemplate().findByNamedQueryAndNamedParam(
                "findMaxSequenceByHost", paramName, hostname).get(0);
        return maxSeq;
    }
    
    
    /**
     * These properties hold named-query names, not query text, and are resolved by
     * session.getNamedQuery in the callback finders.
     */
    public String getQueryFindEntriesPerHost() {
        return queryFindEntriesPerHost;
    }
    public void setQueryFindEntriesPerHost(String queryFindEntriesPerHost) {
        this.queryFindEntriesPerHost = queryFindEntriesPerHost;
    }
    public String getQueryFindEntriesPerObIdAndHost() {
        return queryFindEntriesPerObIdAndHost;
    }
    public void setQueryFindEntriesPerObIdAndHost(
            String queryFindEntriesPerObIdAndHost) {
        this.queryFindEntriesPerObIdAndHost = queryFindEntriesPerObIdAndHost;
    }

    @Override
    public void delete(OnlineExecutionSequence execSeq) throws DAOException {
        // Deletes through the light entity name, matching how save inserts the record.
        super.delete("OnlineExecutionSequenceLight", execSeq);  //use the light mapping

    }
    @Override
    public void save(OnlineExecutionSequence execSeq) throws DAOException {
        super.save("OnlineExecutionSequenceLight", execSeq);  //use the light mapping

    }
    
    
    @Override
    public List<OnlineExecutionSequence> findExecutionSequenceByHost(String hostname) throws DAOException{
        // Same binding as findExecutionSequenceOBsByHost, but it runs the
        // "findExecutionSequenceByHost" named query, so the two can return different shapes of
        // data.
        Object[] params = new Object[1];
        params[0] = hostname;
        String[] paramNames = new String[1];
        paramNames[0] = "hostName";
        List<OnlineExecutionSequence> obsInExecSeq = getHibernateTemplate()
                .findByNamedQueryAndNamedParam("findExecutionSequenceByHost", paramNames, params);
        return obsInExecSeq;    
    }
       
}
