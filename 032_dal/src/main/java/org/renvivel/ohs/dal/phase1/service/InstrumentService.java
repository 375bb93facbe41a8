package org.renvivel.ohs.dal.phase1.service;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.InterfInstrument;
import org.renvivel.ohs.domain.phase1.OpcInstruments;

/**
 * This interface defines an instrument service.
 */
public interface InstrumentService {

	/**
	 * The spring service name
	 */
	public static final String INSTRUMENT_SERVICE = "instrumentServicePhase1";

	/**
	 * Find a OPCInstrument matching the given instrument and telescope code.
	 * 
	 * @param instr The instrument code.
	 * @param tel The telescope code.
	 * @return The requested Instrument or null.
	 */
	OpcInstruments findByInstrTelCode(String instr, String tel) throws ServiceException;

	/**
	 * A method that returns an Instrument object from a given identifier.
	 * 
	 * @param id An instrument id
	 * @return the corresponding Instrument
	 */
	OpcInstruments findByInstrumentId(Integer id) throws ServiceException;

	/**
	 * List all available instruments
	 * 
	 * @return The instrument as a list.
	 * @throws ServiceException
	 */
	List<OpcInstruments> findAllInstruments() throws ServiceException;

	/**
	 * This method persists given instrument object.
	 * 
	 * @param entity Instrument to be saved.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void save(OpcInstruments entity) throws ServiceException;

	/**
	 * This method deletes given instrument object.
	 * 
	 * @param entity Instrument to be deleted.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void delete(OpcInstruments entity) throws ServiceException;

	/**
	 * This method retrievs all InterfInstruments
	 * 
	 * @return Set
	 * @throws ServiceException
	 */
	Set<InterfInstrument> findAllInterfInstruments() throws ServiceException;

	/**
	 * This method finds all instruments offered for a specific Cycle
	 * 
	 * @param cycleId
	 * @return Retrieved List of OpcInstruments
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<OpcInstruments> findOfferedInstruments(Integer cycleId) throws ServiceException;

}
