/*
 * Reads AddressDetail data through two named queries: one binds positional parameters and the
 * other binds a named parameter. Saving and deleting come from HibernateDAO<AddressDetail>, since
 * this class declares neither. A DataAccessException is rethrown as a DAOException without being
 * logged first.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Institution;
import org.springframework.dao.DataAccessException;

public class AddressDetailDAOImpl extends HibernateDAO<AddressDetail> implements AddressDetailDAO
{
	/**
	 * Get a AddressDetail  by institutionId and addressId
	 * @param addressId Integer
	 * @param institutionId Integer
	 * @return  AddressDetail
	 */
	public AddressDetail findAddressDetailByInstitutionIDAddressID(Integer institutionId,Integer addressId) throws DAOException
	{
		try
		{
			// The institution id must come first and the address id second, to match the
			// placeholder order of the named query.
			Object[] params = { institutionId, addressId };

			List<AddressDetail> addressDetailList = (List<AddressDetail>) getHibernateTemplate().findByNamedQuery("findAddressDetailByInstitutionIDAddressID", params);

			AddressDetail addressDetail = null;
			// When several details match, the first is returned; when none match, the result is
			// null.
			if (addressDetailList != null && addressDetailList.size() > 0)
			{
				addressDetail = addressDetailList.get(0);
			}

			return addressDetail;
		}
		catch (DataAccessException e)
		{
			throw new DAOException(e);
		}
	}

	public List<Institution> findInstitutionsByAccountId(Integer accountId) throws DAOException
	{
		try
		{

			// The account id is bound to the query parameter named accountId, and the result list
			// is returned unchanged.
			return (List<Institution>) getHibernateTemplate().findByNamedQueryAndNamedParam(
					"AddressDetail.findInstutitionsByAccountId", "accountId", accountId);
		}
		catch (DataAccessException e)
		{
			throw new DAOException(e);
		}
	}
}
