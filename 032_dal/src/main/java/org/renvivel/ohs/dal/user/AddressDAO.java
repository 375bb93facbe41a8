package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Address;

/**
 * Package-private, so only classes in org.renvivel.ohs.dal.user, such as AddressServiceImpl, can hold
 * one. findPrimaryKey also matches on country while findAddressByStreetPostCodeCity does not, so
 * the two can settle on different addresses for the same street, post code and city.
 */
interface AddressDAO
{
	
	/**
	 * Save or Create a new Address
	 * @param contact Address object
	 * @throws DAOException DAOException
	 */
	void saveOrUpdate(Address contact) throws DAOException;

	/**
	 * Find the address primary key meeting the description
	 *
	 * @param address Address
	 * @return Integer The Address primary key
	 * @throws DAOException DAOException
	 */
    Integer findPrimaryKey(Address address) throws DAOException;

	/**
	 * Find the address from the database by its primary key.
	 * <p/>
	 *
	 * @param key Integer
	 * @return Address The AddressRecord corresponding to the primary key supplied
	 * @throws DAOException DAOException
	 */
	Address findByPrimaryKey(Integer key) throws DAOException;

	/**
	 * Delete the Address
	 *
	 * @param contact Address
	 * @throws DAOException DAOException
	 */
	void delete(Address contact) throws DAOException;

	/**
	 * Update the Address
	 *
	 * @param contact Address
	 * @throws DAOException DAOException
	 */
	void update(Address contact) throws DAOException;

	/**
	 * Get a list of all the addresses
	 * @return java.util.List
	 */
	List<Address> findAll() throws DAOException;

	/**
	 * Find an address via the supplied parameters
	 * @param streetName String
	 * @param postCode String
	 * @param city String
	 * @return The Address record found
	 * @throws DAOException DAOException
	 */
	Address findAddressByStreetPostCodeCity(String streetName,String postCode,String city) throws DAOException;
}
