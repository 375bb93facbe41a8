package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.domain.phase1.GtoConflicts;
import org.renvivel.ohs.domain.phase1.Offered;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

// @CHECKSTYLE IllegimportCheck ON

public class OfferedDAOHibernate implements OfferedDAO {

    /** Spring Hibernate template */
    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    /**
     * Not implemented: always returns null.
     * 
     * @param gtoConflict
     * @return null
     */
    public List find(GtoConflicts gtoConflict) throws DataAccessException {
        // Always null; callers must check before using the result.
        return (null);
    }

    /**
     * Not implemented: always returns null.
     * 
     * @param gtoConflict
     * @return null
     */
    public List findById(GtoConflicts gtoConflict) throws DataAccessException {
        // Always null as well.
        return (null);
    }

    /**
     * Save a Offered on the Database
     * 
     * @param offered
     */
    public void create(Offered offered) throws DataAccessException {
        hibernateTemplate.saveOrUpdate(offered);
    }

    /**
     * retrieve a map with instrument name as key and telescope name as
     * value
     * 
     * @param cycleId
     * @return HashMap
     */
    public HashMap<String, String> getOfferedForCycle(Integer cycleId) 
            throws DataAccessException {
        if (cycleId == null) {
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("cycleId is null"));
        }
        HashMap<String, String> result = new HashMap<String, String>();
        // One telescope query runs per instrument, so the cost grows with the number of
        // instruments.
        List instrumentsNameList = getInstrumentsName(cycleId);
        for (Iterator i = instrumentsNameList.iterator(); i.hasNext();) {
            String instrument = (String) i.next();
            // An instrument without exactly one telescope is mapped to an empty string, not
            // omitted.
            String telescope = getTelescopeName(cycleId, instrument);
            result.put(instrument, telescope);
        }

        return result;
    }

    /**
     * retrieve list of instrument name setup for a given cycle
     * 
     * @param cycleId
     * @return List of instrument names
     */
    public List getInstrumentsName(Integer cycleId) throws DataAccessException {
        if (cycleId == null) {
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("cycleId is null"));
        }
        List result = new ArrayList();
        Object tokens[] = new Object[1];
        tokens[0] = cycleId;
        // The empty ArrayList is replaced by the query result and is never returned.
        result = hibernateTemplate.findByNamedQuery(
                "getInstrumentsNameForCycle", tokens);
        return result;
    }

    /**
     * retrieve telescope name for the given cycleId and instrument name
     * 
     * @param cycleId:
     *            id of cycle
     * @param instrument:
     *            instrument name
     * @return telescope name, or an empty string if not exactly one is found
     */
    public String getTelescopeName(Integer cycleId, String instrument) 
            throws DataAccessException {
        if (cycleId == null) {
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("cycleId is null"));
        }
        if (instrument == null) {
            throw new IllegalArgumentException(
                    MsgManager.errPrecondition("instrument name is null"));
        }
        String result = "";
        Object tokens[] = new Object[2];
        tokens[0] = cycleId;
        tokens[1] = instrument;
        
        List l = hibernateTemplate.findByNamedQuery("getTelescopeName", tokens);
        // Zero or several matches both leave the empty string, so callers cannot tell them apart.
        if (l.size() == 1) {
            result = (String) l.get(0);
        }
         
        return result;
    }

}
