/*
 * Finds, saves and deletes EsoUsersRoles rows through an injected HibernateTemplate; the lookup
 * runs a named query keyed on the login and role letters of the entity's composite id.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class EsoUsersRolesDAOHibernate implements EsoUsersRolesDAO {
	
	private HibernateTemplate hibernateTemplate;

	/**
	 * @return the hibernateTemplate
	 */
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	/**
	 * @param hibernateTemplate the hibernateTemplate to set
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
	public EsoUsersRoles find(EsoUsersRoles esoUserRole){
		EsoUsersRoles esoUserRoleFromDb = null;
		// Parameters follow the named query's placeholder order: login first, then role letters.
		Object[] paramArray = new Object[2];
		paramArray[0] = esoUserRole.getId().getLogin();
		paramArray[1] = esoUserRole.getId().getLettersRole();
		List l = hibernateTemplate.findByNamedQuery("findEsoUserRoleByProperties",paramArray);
		// An empty result becomes IllegalArgumentException; with several matches the first is
		// returned.
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		esoUserRoleFromDb = (EsoUsersRoles)l.get(0);
		return esoUserRoleFromDb;
	}
	public void create(EsoUsersRoles esoUserRole)
			throws DataAccessException {
		// save persists the role assignment as a new row.
		hibernateTemplate.save(esoUserRole);
		
	}

	public void update(EsoUsersRoles esoUserRole)
			throws DataAccessException {
		
	}
	
	public void delete(EsoUsersRoles esoUserRole) throws DataAccessException {
		hibernateTemplate.delete(esoUserRole);		
	}


}
