package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Attributes;

/**
 * AttributesService Interface used to interact with a Attributes entitie.
 */
public interface AttributesService {

	/**
	 * This method returns Attributes for the given propertyId
	 * 
	 * @param propertyId PropertyId of Attributes to be retrieved.
	 * @return Retrieved Attributes for given id.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */	
	Attributes findAttributesById(Integer propertyId) throws ServiceException;

	/**
	 * This method saves a new or updates existing Attributes.
	 * 
	 * @param Attributes Attributes to be saved or updated.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void save(Attributes Attributes) throws ServiceException;

	/**
	 * This method updates existing Attributes.
	 * 
	 * @param Attributes Attributes to be updated.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void update(Attributes Attributes) throws ServiceException;	
	
	/**
	 * This method deletes Attributes.
	 * 
	 * @param Attributes Attributes to be deleted.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void delete(Attributes Attributes) throws ServiceException;
}
