/*
 * Base for classes that work on packages through one PackageService. Calls must run in order:
 * connect builds the service, configureTables sets the table names and marks the object ready, and
 * getPackageService throws ServiceException until that has happened.
 */
package org.renvivel.packageselector.util;

import org.renvivel.util.dal.PackageService;
import org.renvivel.util.dal.ServiceException;

public abstract class PackageActor {
    private PackageService d_pkgService = null;
    private boolean configured = false;

    public void connect(String dbUrl, String dbUsername, String dbPassword) {
        d_pkgService = new PackageService(dbUrl, dbUsername, dbPassword, null, null, null);
    }

    public void configureTables(String dbInfoTable, String dbReportsTable, String dbFilesTable,
            String dbObsDataProductsTable, String dbCalibDataProductsTable, String dbAuxFilesTable,
            String dbNgasFilesTable, String dbUniqueIdProcedure) {
        // This is checked only when assertions are enabled; otherwise a missing connect shows up
        // when the service is called.
        assert d_pkgService != null;
        d_pkgService.configureTables(dbInfoTable, dbReportsTable, dbFilesTable,
                dbObsDataProductsTable, dbCalibDataProductsTable, dbAuxFilesTable,
                dbNgasFilesTable, null, dbUniqueIdProcedure);
        configured = true;
    }

    public void setMaxTextSize(int size) {
        // Needs connect to have run first, because it calls the service directly without the
        // configured check.
        d_pkgService.setMaxTextSize(size);
    }

    public PackageService getPackageService() throws ServiceException {
        if (!configured) {
            throw new ServiceException("You must call connect() and configureTables(...)"
                    + " to initialize this class");
        }
        return d_pkgService;
    }
}
