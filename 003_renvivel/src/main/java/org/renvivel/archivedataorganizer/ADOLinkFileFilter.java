package org.renvivel.archivedataorganizer;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFilter;

/**
 * This class is a singleton which provides a concrete implementation of the OCAFileFilter interface,
 * to verify if a OCA Link File is valid or not. This filter checks if the value of
 * keyword LINKNAME contained in the OCA Link File is valid or not. To be valid it must end
 * with the file extension ".link" (case insensitive).
 * 
 */

class ADOLinkFileFilter implements OCAFileFilter {

	private static final Logger logger = Logger.getLogger(ADOLinkFileFilter.class);

	/**
	 * OCA link extension
	 */
	private static final String LINK_EXTENSION = ".link";
	
	/**
	 * The only instance of this class
	 */
	private static final ADOLinkFileFilter instance = new ADOLinkFileFilter();
	
	/**
	 * Static method to retrieve the unique instance of this class
	 */
	public static ADOLinkFileFilter instance(){
		logger.trace("ADOLinkFileFilter::instance()");
		return instance;
	}
	
	/**
	 * The class constructor is a private method available only internally to the class.
	 */
	private ADOLinkFileFilter(){
		logger.trace("ADOLinkFileFilter::ADOLinkFileFilter()");
	}

	@Override
	public boolean filter(OCAFile file) {
		final String logHead = "ADOLinkFileFilter::filter() - ";
		boolean valid = false;
		
		// The LINKNAME keyword is read from the OCA file; the check that follows ignores case, so
		// ".LINK" is accepted too.
		String linkName = OCAFileWrappers.getValueString(file, "LINKNAME");
		
		//The link name has to end with .link
		if (!linkName.toLowerCase().endsWith(LINK_EXTENSION)){
			logger.error(logHead+"The file system object ["+linkName+"] is not a valid link.");
			valid = false;
		} else {
			logger.debug(logHead+"Accepted link ["+linkName+"].");
			valid = true;
		}
		
		return valid;
	}

}
