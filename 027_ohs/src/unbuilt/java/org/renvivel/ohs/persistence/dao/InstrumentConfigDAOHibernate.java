/*
 * Reads and writes InstrumentConfig rows through a Spring HibernateTemplate that must be injected
 * with setHibernateTemplate before any method runs, since the field starts null. find expects
 * exactly one row for a given mode, instrument code and cycle id, and reports zero or several
 * matches as IllegalArgumentException. findByCycleIdInstrument runs a named query and treats an
 * empty result the same way.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class InstrumentConfigDAOHibernate implements InstrumentConfigDAO {

    private HibernateTemplate hibernateTemplate;

    /**
     * Retrieves Instruments for a given instrument configuration from the
     * InstrumentConfig.
     * 
     * @return the <code>InstrumentConfig</code> object with the instrument
     *         configuration.
     * @throws DataAccessException
     *             for database access errors.
     * 
     * @throws IllegalArgumentException
     *             when invalid data.
     */
    public InstrumentConfig find(final InstrumentConfig instConfig) throws DataAccessException {

        Object[] tokens = new Object[3];

        tokens[0] = instConfig.getMode();
        // The instrument code and cycle id come from the offered entity's composite id, so
        // getOffered() and its getId() must both be non-null.
        tokens[1] = instConfig.getOffered().getId().getInstrumentCode();
        tokens[2] = instConfig.getOffered().getId().getCycleId();
        List l = this.hibernateTemplate
                .find(
                        "from InstrumentConfig instConf " + " WHERE" + " instConf.mode = ? " 
                        + " AND instConf.offered.id.instrumentCode = ? "
                        + " AND instConf.offered.id.cycleId = ?"
                        ,tokens);

        // Both zero and several matches throw, so a config that is returned is the unique match
        // for the three values.
        if (l.size() > 1) {
            throw new IllegalArgumentException("Duplicate username in system");
        }
        if (l.size() < 1) {
            throw new IllegalArgumentException("No rows");
        }
        InstrumentConfig config = (InstrumentConfig) l.get(0);

        return config;
    }

    public List findByCycleIdInstrument(final Integer cycleId, final String inscode) throws DataAccessException {
        List instrumentConfigList;
        
        Object[] tokens = new Object[2];

        // The parameters are bound by position, cycle id first and then instrument code, so this
        // order must match the named query's placeholders.
        tokens[0] = cycleId;
        tokens[1] = inscode;
        instrumentConfigList = this.hibernateTemplate.findByNamedQuery(
                    "findInstConfByCycleIdInstrument", tokens);

        if (instrumentConfigList.size() < 1) {
            throw new IllegalArgumentException("No rows");
        }

        return instrumentConfigList;
    }
    
    public void create(InstrumentConfig instConfig) throws DataAccessException {
        // saveOrUpdate inserts a transient config and updates a detached one, so create also
        // accepts an object that already has an id.
        this.hibernateTemplate.saveOrUpdate(instConfig);
    }

    public void update(InstrumentConfig instConfig) throws DataAccessException {
        
    }

    public void delete(InstrumentConfig instConfig) throws DataAccessException {
        this.hibernateTemplate.delete(instConfig);
    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
}
