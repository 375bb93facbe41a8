/*
 * Declares a lookup returning the countries as a raw List.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface CountryDAO {
	public List getCountryList() throws DataAccessException;	
}
