/*
 * Hibernate DAO for mailing lists; saveOrUpdate and delete come from HibernateDAO.
 */
package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.domain.user.ProfileMailingList;

public class ProfileMailingListDAOImpl extends HibernateDAO<ProfileMailingList> implements ProfileMailingListDAO {

}
