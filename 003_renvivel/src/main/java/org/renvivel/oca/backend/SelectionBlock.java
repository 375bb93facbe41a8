/*
 * Groups the files selected for one association type under an alias, together with two bounds,
 * minRet and maxRet, that are stored but not checked here. AssociationBlock finds these blocks by
 * alias.
 */
package org.renvivel.oca.backend;

import org.renvivel.oca.fits.OCAFile;

public class SelectionBlock {

	final OCAFile[] selectedFiles;
	final int minRet;
	final int maxRet;
	final String alias;

	public SelectionBlock(String alias, int minRet, int maxRet, OCAFile[] selectedFiles) {
		
		this.alias = alias;
		this.minRet = minRet;
		this.maxRet = maxRet;
		this.selectedFiles = selectedFiles;
	}

	public String getAlias() {
		return(this.alias);
	}
	
	public int getMaxRet() {
		return (this.maxRet);
	}

	public int getMinRet() {
		return(this.minRet);
	}
		
	public OCAFile[] getSelectedFiles() {
		return(this.selectedFiles);
	}
}
