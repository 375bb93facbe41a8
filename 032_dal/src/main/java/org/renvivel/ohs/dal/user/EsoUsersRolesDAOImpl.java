/*
 * Looks up one EsoUsersRoles row by the login and lettersRole held in its composite id.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dfs.phase1.EsoUsersRoles;

public class EsoUsersRolesDAOImpl extends HibernateDAO<EsoUsersRoles> implements
		EsoUsersRolesDAO {

	public EsoUsersRoles find(EsoUsersRoles esoUserRole) {		
		final Object[] paramArray = new Object[2];
		// getId() must be non-null; its two parts fill the query's two positional parameters in
		// this order.
		paramArray[0] = esoUserRole.getId().getLogin();
		paramArray[1] = esoUserRole.getId().getLettersRole();

		final List<EsoUsersRoles> l = getHibernateTemplate().findByNamedQuery("findEsoUserRoleByProperties", paramArray);
        // No rows raise IllegalArgumentException; several rows return the first one.
        if(l.size() <= 0)
        {
            throw new IllegalArgumentException("Not found");
        }
        
        return l.get(0);		
	}

}
