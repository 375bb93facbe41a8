/*
 * Passes each service call to one of two DAOs and converts any DAOException into a
 * ServiceException. Callers therefore only see the service-level exception. Both DAOs are supplied
 * through setters and must be set before use; if one is left null, the method that needs it fails
 * with a NullPointerException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.Institution;

public class AddressServiceImpl implements AddressService
{
    private AddressDAO addressDAO;
    private InstitutionDAO institutionDAO;

    public AddressDAO getAddressDAO()
    {
        return addressDAO;
    }

    public void setAddressDAO(AddressDAO addressDAO)
    {
        this.addressDAO = addressDAO;
    }

	public InstitutionDAO getInstitutionDAO()
	{
		return institutionDAO;
	}

	public void setInstitutionDAO(InstitutionDAO institutionDAO)
	{
		this.institutionDAO = institutionDAO;
	}

	public List<Address> findAllAddresses() throws ServiceException

	{
		try
		{
			return addressDAO.findAll();
		}
		catch(DAOException e)
		{
			throw new ServiceException(e);
		}
	}


	public List<Institution> findInstitutions(Address address) throws ServiceException
	{
		try
		{
			// Looking up institutions by address goes through InstitutionDAO, not AddressDAO.
			return institutionDAO.findInstitutionsByAddress(address);
		}
		catch(DAOException e)
		{
			throw new ServiceException(e);
		}
	}
}
