package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Institution;

/**
 * Public, unlike AddressDAO. The finder takes the institution id first and the address id second.
 */
public interface AddressDetailDAO
{
	/**
	 * Save and delete take the whole AddressDetail; there is no lookup here by a single key.
	 */
	void saveOrUpdate(AddressDetail addressDetail) throws DAOException;
	    /**
     * Delete the address detail
     * @param addressDetail AddressDetail
     */
	void delete(AddressDetail addressDetail) throws DAOException;

	/**
	 * Get a AddressDetail  by institutionId and addressId
	 * @param addressId Integer
	 * @param institutionId Integer
	 * @return  AddressDetail
	 */
	public AddressDetail findAddressDetailByInstitutionIDAddressID(Integer institutionId,Integer addressId) throws DAOException;

	/**
	 * Get a list of all institutions according to appropriate address detail
	 * @param accountId Integer
	 * @return List<Institution>
	 * @throws DAOException
	 */
	public List<Institution> findInstitutionsByAccountId(Integer accountId) throws DAOException;

}
