package org.renvivel.ohs.dal.phase2.service;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.InstrumentPackageDAO;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;

/*
 * This is a direct service that can connect to the instrument repository 
 * (in this case the DAO layer) in order to retrieve an instrument package.
 */
public class InstrumentDownloadDirectImpl implements InstrumentDownload {

	final private static Logger LOG = Logger.getLogger( InstrumentDownloadDirectImpl.class );
	
	/**
	 * Must be set through the setter before download, otherwise download throws
	 * NullPointerException.
	 */
	private InstrumentPackageDAO instrumentPackageDAO;
	
	/**
	 * This method simply invokes the DAO to get the instrument.
	 */
	public InstrumentPackage download( InstrumentPackageId id ) throws ServiceException {
		try {
			// DAOException is logged and then wrapped. Runtime exceptions from the DAO pass
			// through unlogged.
			return instrumentPackageDAO.find( id );
		} catch( DAOException e ) {
			LOG.error( e );
			throw new ServiceException( e );
		}
	}
	
	
	/**
	 * Retrieves the InstrumentPackageDAO.
	 * @return	The InstrumentPackageDAO.
	 */
	public InstrumentPackageDAO getInstrumentPackageDAO() {
		return instrumentPackageDAO;
	}

	/**
	 * Sets the InstrumentPackageDAO.
	 * @param	instrumentPackageDAO	The InstrumentPackageDAO.
	 */
	public void setInstrumentPackageDAO(
			InstrumentPackageDAO instrumentPackageDAO) {
		this.instrumentPackageDAO = instrumentPackageDAO;
	}
	
}
