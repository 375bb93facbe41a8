package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;

/*
 * This interface defines a download operation.
 * This might use one of a variety of pathways to deliver instrument packages.
 */
public interface InstrumentDownload {
	
	/**
	 * Returns the package for id. Failures of whatever pathway is used are reported as
	 * ServiceException.
	 */
	public InstrumentPackage download( InstrumentPackageId id ) throws ServiceException;
	
}
