/*
 * Lists the Institution rows of one country through a HibernateTemplate, which
 * setHibernateTemplate can replace.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.account.Country;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class InstitutionDAOHibernate implements InstitutionDAO {
	/**
	 * Built here without a session factory; queries need one, so the setter normally replaces this
	 * template.
	 */
	private HibernateTemplate hibernateTemplate = new HibernateTemplate();
	
	public List findAll(Country country) throws DataAccessException {
		Object[] tokens = new Object[1];
		// Matches on the country's id through the institution's country association.
		tokens[0] = country.getCountryId();
		List l = 
		hibernateTemplate.find("from Institution Institution where Institution.country.countryId = ?",
				tokens);
		return l;
	}

	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

}
