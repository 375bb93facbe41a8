package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcInstruments;

/**
 * <p>
 * Data Access Object for Instrument DTO.
 * </p>
 */
public interface InstrumentDAO {

	/**
	 * Finds an instrument using the id.
	 *
	 * @param instrumentId
	 *            - id of the instrument.
	 * @return - instance of an instrument with the provided id.
	 * @throws DAOException
	 */
	OpcInstruments findByInstrumentId(Integer instrumentId) throws DAOException;

	/**
	 * Return all instruments
	 *
	 * @return List<OpcInstruments>
	 * @throws DAOException
	 */
	List<OpcInstruments> findAllInstruments() throws DAOException;

	/**
	 * Find offered instruments given a cycleId
	 *
	 * @param cycleId
	 * @return List<OpcInstruments>
	 * @throws DAOException
	 */
	List<OpcInstruments> findOfferedInstruments(Integer cycleId) throws DAOException;

	/**
	 * Update database. If the state of the instruments is "persistent", then updates. Else save
	 *
	 * @param opcInstruments
	 *            - the instrument object
	 * @throws DAOException
	 */
	void saveOrUpdate(OpcInstruments opcInstruments) throws DAOException;

	/**
	 * Delete the database entry according to to the instrument object passed through the argument
	 *
	 * @param opcInstruments
	 *            - the instrument object
	 * @throws DAOException
	 */
	void delete(OpcInstruments opcInstruments) throws DAOException;

	/**
	 * Update the database entry according to to the instrument object passed through the argument
	 *
	 * @param opcInstruments
	 *            - the instrument object
	 * @throws DAOException
	 */
	void update(OpcInstruments opcInstruments) throws DAOException;

	/**
	 * Returns null when nothing matches, and throws DAOException when more than one instrument
	 * shares the instrument and telescope codes.
	 */
	OpcInstruments findByInstrTelCode(String instr, String tel) throws DAOException;

    /**
     * Several instruments may share a code, for example one per telescope, so a list is returned.
     */
    List<OpcInstruments> findByInstrumentCode(String instrumentCode) throws DAOException;
}
