/*
 * Declares address lookups at the service level, reporting failures as ServiceException;
 * ADDRESS_SERVICE holds the fixed string addressService.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.Institution;

public interface AddressService
{
	public static final String ADDRESS_SERVICE = "addressService";

		public List<Address> findAllAddresses() throws ServiceException;
		public List<Institution> findInstitutions(Address address) throws ServiceException;
}
