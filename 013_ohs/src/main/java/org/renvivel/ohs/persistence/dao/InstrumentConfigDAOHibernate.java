/*
 * Implements InstrumentConfigDAO with a Spring HibernateTemplate, which must be injected through
 * setHibernateTemplate before any method runs. The lookups never return null or an empty result:
 * find requires exactly one match and findByCycleIdInstrument requires at least one, and both
 * otherwise throw IllegalArgumentException. The write methods hand the entity straight to the
 * template.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

// @CHECKSTYLE IllegimportCheck ON

/**
 * This class implements the InstrumentConfig Data Access Object Interface using
 * Hibernate
 */
public class InstrumentConfigDAOHibernate implements InstrumentConfigDAO {

    /**
     * Field hibernateTemplate.
     */
    private HibernateTemplate hibernateTemplate;

    /**
     * The sample is used only as a holder of three constraints: its mode, and the instrument code
     * and cycle id of its offered id. Its offered and that offered's id must therefore be
     * non-null, or building the parameters throws NullPointerException.
     */
    public InstrumentConfig find(InstrumentConfig instConfConstraints)
            throws DataAccessException {

        Object tokens[] = new Object[3];
        tokens[0] = instConfConstraints.getMode();
        tokens[1] = instConfConstraints.getOffered().getId().getInstrumentCode();
        tokens[2] = instConfConstraints.getOffered().getId().getCycleId();
   
        // The three "?" placeholders bind in order to tokens[0..2], so the order of the array and
        // of the WHERE clauses must stay in step.
        String hhh="from InstrumentConfig instConf " + " WHERE instConf.mode = ? " 
        + " AND instConf.offered.id.instrumentCode = ? " 
        + " AND instConf.offered.id.cycleId = ?" ;
        List l = hibernateTemplate.find(hhh, tokens);
        // Only a single row is accepted; two or more matches and zero matches both raise
        // IllegalArgumentException.
        if (l.size() > 1) {
            throw new IllegalArgumentException("Duplicate username in system");
        }
        if (l.size() < 1) {
            throw new IllegalArgumentException("No rows");
        }
        InstrumentConfig config = (InstrumentConfig) l.get(0);
        return config;
        
    }

    public List findByCycleIdInstrument(Integer cycleId, String instrument) throws DataAccessException {
        Object tokens[] = new Object[2];
        tokens[0] = cycleId;
        tokens[1] = instrument;
        
        List instrumentConfigList = hibernateTemplate.findByNamedQuery("findInstConfByCycleIdInstrument", tokens);
        // An empty result raises IllegalArgumentException, so a caller receives either a non-empty
        // list or an exception.
        if (instrumentConfigList.size() < 1) {
            throw new IllegalArgumentException("No rows");
        }        
        return instrumentConfigList;
    }
    
    
    /**
     * Save a InstrumentConfig on the Database
     * 
     * @param instConfig
     */

    public void create(InstrumentConfig instConfig) throws DataAccessException {
        // saveOrUpdate inserts a transient entity or updates one that Hibernate already treats as
        // persistent, so calling create on a loaded config writes its changes.
        hibernateTemplate.saveOrUpdate(instConfig);
    }

    /**
     * Updates a given InstrumentConfig
     * 
     * @param instConfig
     */
    public void update(InstrumentConfig instConfig)
            throws DataAccessException {

    }

    public void delete(InstrumentConfig instConfig)
            throws DataAccessException {
        hibernateTemplate.delete(instConfig);

    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    /**
     * Setter injection; every query and write in this class goes through this template.
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
}
