package org.renvivel.packageselector.util;

import java.sql.Timestamp;

import org.renvivel.util.dal.ServiceException;

/**
 * Read-only access to packages: lookup, textual views and size.
 */
public class PackageViewer extends PackageActor
{
  
	 /** 
     * Looks up a package using run_id and instrument as
     * main criteria, while start and stop timestamps can be used to refine the search,
     * and returns a textual view of it.
     * @param run_id Id of the fits file
     * @param instrument instrument that produced the fits file
     * @param start timestamp to start from
     * @param stop timestamp to stop at
     * @param mode how the package is rendered
     * @return String the package view, empty if the mode is not handled
     * @throws ServiceException In case of problems
     */
    public String view(String run_id, 
            String instrument, 
            Timestamp start, 
            Timestamp stop, 
            org.renvivel.util.dal.Package.ViewMode mode) throws ServiceException 
    {
        org.renvivel.util.dal.Package pack = getPackageService().findPackage(run_id, instrument, start, stop);

        // Each view mode maps to one rendering of the package; a mode not listed here yields an
        // empty string rather than an error.
        if(mode == org.renvivel.util.dal.Package.ViewMode.STANDARD) {
            return pack.toString();
        }
        else if(mode == org.renvivel.util.dal.Package.ViewMode.QC) {
            return pack.toQCNames();
        }
        else if(mode == org.renvivel.util.dal.Package.ViewMode.FINAL) {
            return pack.toFinalNames();
        }
        else if(mode == org.renvivel.util.dal.Package.ViewMode.FILEIDS) {
            return pack.toFileIds();
        }
        return "";
    }
    
    /** 
     * Finds a package. Package is hold using run_id and instrument as
     * main criteria, while start and stop timestamps can be used to refine the search. 
     * @param run_id Id of the fits file
     * @param instrument instrument that produced the fits file
     * @param start timestamp to start from
     * @param stop timestamp to stop at
     * @return Package the package found
     * @throws ServiceException In case of problems
     */
    public org.renvivel.util.dal.Package find(
    		String run_id, 
            String instrument, 
            Timestamp start, 
            Timestamp stop) throws ServiceException 
    {
        // Same lookup as view(), returning the package object itself.
        return getPackageService().findPackage(run_id, instrument, start, stop);
    }

    /**
     * The size comes from the package service for an already found package.
     */
    public Long getSize(org.renvivel.util.dal.Package pkg) throws ServiceException {    	
    	return getPackageService().getPackageSize(pkg);
    }
}
