/*
 * Implements InstrumentService over two injected DAOs. An InstrumentDAO serves the OpcInstruments
 * lookups, save and delete, and an InterfInstrumentDAO serves the InterfInstrument listing. Each
 * delegating method converts a DAOException into a ServiceException and keeps the cause. Both
 * setters must be called before the methods that use the matching DAO, since neither field is
 * initialised here.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.InstrumentDAO;
import org.renvivel.ohs.dal.phase1.dao.InterfInstrumentDAO;
import org.renvivel.ohs.domain.phase1.InterfInstrument;
import org.renvivel.ohs.domain.phase1.OpcInstruments;

/**
 * This class implements an instrument service.
 */
public class InstrumentServiceImpl implements InstrumentService {

	/**
	 * Backs the OpcInstruments queries, save and delete.
	 */
	private InstrumentDAO instrumentDAOPhase1;

	/**
	 * Only findAllInterfInstruments reads this field, and it has a setter but no getter.
	 */
	private InterfInstrumentDAO interfInstrumentDAO;

	/**
	 * List all available instruments
	 * 
	 * @return The instrument as a list.
	 * @throws ServiceException
	 */
	@Override
	public List<OpcInstruments> findAllInstruments() throws ServiceException {
		try {
			return instrumentDAOPhase1.findAllInstruments();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public InstrumentDAO getInstrumentDAOPhase1() {
		return instrumentDAOPhase1;
	}

	public void setInstrumentDAOPhase1(InstrumentDAO instrumentDAOPhase1) {
		this.instrumentDAOPhase1 = instrumentDAOPhase1;
	}

	@Override
	public OpcInstruments findByInstrumentId(Integer id) throws ServiceException {
		return null;
	}

	@Override
	public void delete(OpcInstruments entity) throws ServiceException {
		try {
			instrumentDAOPhase1.delete(entity);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public OpcInstruments findByInstrTelCode(String instr, String tel) throws ServiceException {
		try {
			return instrumentDAOPhase1.findByInstrTelCode(instr, tel);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void save(OpcInstruments entity) throws ServiceException {
		try {
			// Because the call is saveOrUpdate, save serves both new and existing instruments.
			instrumentDAOPhase1.saveOrUpdate(entity);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.InstrumentService#findAllInterfInstruments()
	 */
	@Override
	public Set<InterfInstrument> findAllInterfInstruments() throws ServiceException {
		try {
			// Returns the Set from the DAO's getAll as is.
			return interfInstrumentDAO.getAll();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setInterfInstrumentDAO(InterfInstrumentDAO interfInstrumentDAO) {
		this.interfInstrumentDAO = interfInstrumentDAO;
	}

	@Override
	public List<OpcInstruments> findOfferedInstruments(Integer cycleId) throws ServiceException {
		try {
			// The cycle id goes straight to the DAO, which decides which instruments count as
			// offered in that cycle.
			return instrumentDAOPhase1.findOfferedInstruments(cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

}
