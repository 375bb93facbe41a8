/*
 * Declares lookup by id and two write paths for Properties records: save and update.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Properties;

/**
 * Manipulates Property objects
 */
public interface PropertiesService {

    Properties findPropertiesById(Integer propertyId) throws ServiceException;

    void save(Properties properties) throws ServiceException;

    void update(Properties properties) throws ServiceException;
}
