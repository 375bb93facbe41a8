/*
 * Declares a lookup returning the titles as a raw List.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface TitleDAO {
	public List getTitleList() throws DataAccessException;
}
