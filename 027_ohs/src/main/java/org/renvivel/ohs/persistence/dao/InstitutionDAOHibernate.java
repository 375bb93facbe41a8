/*
 * Looks up institutions belonging to a country by running an HQL query through a Spring
 * HibernateTemplate. The template field starts as a fresh instance and can be replaced through the
 * setter. findAll binds the country's id as the only positional parameter and returns the raw
 * result list.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Country;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class InstitutionDAOHibernate implements InstitutionDAO {

    private HibernateTemplate hibernateTemplate = new HibernateTemplate();

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.persistence.dao.InstitutionDAO#findAll(org.renvivel.ohs.dfs.account.Country)
     */
    public List findAll(Country country) throws DataAccessException {
        Object[] tokens = new Object[1];
        // A null country fails here with a NullPointerException before any query runs.
        tokens[0] = country.getCountryId();

        List l = this.hibernateTemplate
                .find(
                        "from Institution Institution where Institution.country.countryId = ?",
                        tokens);
        // No match gives an empty list, not an exception.
        return l;

    }

    /**
     * @return the hibernateTemplate
     */
    public HibernateTemplate getHibernateTemplate() {
        return this.hibernateTemplate;
    }

    /**
     * @param hibernateTemplate
     *            the hibernateTemplate to set
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

}
