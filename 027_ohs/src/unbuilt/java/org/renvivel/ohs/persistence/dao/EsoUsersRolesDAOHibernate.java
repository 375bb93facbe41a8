/*
 * Hibernate implementation of EsoUsersRolesDAO over an injected HibernateTemplate, which
 * setHibernateTemplate must supply before use. find binds the login and the role letters from the
 * composite id to a named query, while create and delete pass straight to save and delete.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.EsoUsersRoles;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class EsoUsersRolesDAOHibernate implements EsoUsersRolesDAO {

	private HibernateTemplate hibernateTemplate;

	public HibernateTemplate getHibernateTemplate()
	{
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate)
	{
		this.hibernateTemplate = hibernateTemplate;
	}

	@Override
	public EsoUsersRoles find(EsoUsersRoles esoUserRole) {
		Object[] paramArray = new Object[2];
		paramArray[0] = esoUserRole.getId().getLogin();
		paramArray[1] = esoUserRole.getId().getLettersRole();

		List l = hibernateTemplate.findByNamedQuery("findEsoUserRoleByProperties",paramArray);

		// An empty result raises IllegalArgumentException rather than returning null; with several
		// matches only the first is returned.
		if(l.size() <= 0) throw new IllegalArgumentException("Not found");

		EsoUsersRoles esoUserRoleFromDb = (EsoUsersRoles) l.get(0);

		return esoUserRoleFromDb;
	}

	@Override
	public void create(EsoUsersRoles esoUserRole) throws DataAccessException
	{
		hibernateTemplate.save(esoUserRole);
	}

	public void update(EsoUsersRoles esoUserRole) throws DataAccessException
	{
	}
	
	@Override
	public void delete(EsoUsersRoles esoUserRole) throws DataAccessException
	{
		hibernateTemplate.delete(esoUserRole);

	}
	
}
