/*
 * Declares storing an event and reading back the events of one block; both report storage failures
 * as DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObEvent;

/**
 * Data access to the events of the observation blocks and the register entries they carry.
 */
public interface ObEventRegisterDAO {

	public void saveOrUpdate(ObEvent obEvent) throws DAOException;

	/**
	 * The events of the given observation block.
	 */
	public List<?> findObEventsByObId(Integer obId) throws DAOException;
}
