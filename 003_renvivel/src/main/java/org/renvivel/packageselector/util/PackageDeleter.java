/*
 * Deletes packages by run id, instrument and time range through the configured service, and
 * returns the service's integer result unchanged.
 */
package org.renvivel.packageselector.util;

import java.sql.Timestamp;

import org.renvivel.util.dal.ServiceException;

public class PackageDeleter extends PackageActor {
    
    public int delete(String run_id, String instrument, Timestamp start, Timestamp stop) 
            throws ServiceException {
        return getPackageService().deletePackage(run_id, instrument, start, stop);
    }
}
