package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.SchedEdge;

/**
 * The client side of Phase 2 client's ability to check 
 * 	- in/out of obs blocks
 *  - in/out readme information
 *  - submit current edit session to CMA
 * 
 */
public interface CheckInOutServiceClient {
	
	/**
	 * Check in sched node for locking
	 * @param checkInReport
	 * @param edge
	 * @param pm
	 */
	public void checkInSchedNode(CheckInReport checkInReport, SchedEdge edge, ProgressMon pm);
	
	/**
	 * Check out a sched node. To release the object for reuse.
	 * @param checkOutReport
	 * @param edge
	 * @param pm
	 */
	public void checkOutSchedNode(CheckOutReport checkOutReport, SchedEdge edge, ProgressMon pm) ;
	
	/**
	 * Check out a sched node given a remote Id. 
	 * @param checkOutReport
	 * @param remoteId
	 * @param pm
	 */
	public void checkOutSchedNode(CheckOutReport checkOutReport, Integer remoteId, ProgressMon pm); 

    /**
     * Check to see if the central repository has a newer version of 
     * the readme.
     * @param readme
     * @return true if a newer readme exists
     * @throws Throwable
     */
    boolean hasNewerReadme(Readme readme) throws Throwable;

    /**
     * Checks in readme.  The readme's latest update time is automatically
     * updated by this method
     * 
     * @param readme
     * @param comment
     * @return latest readme
     * @throws Throwable
     */
	Readme checkInReadme(Readme readme, String comment) throws Throwable;
	
	/**
	 * Returns the readme from server. This is locked to the client.
	 * @param projectId
	 * @return the readme
	 * @throws Throwable
	 */
	Readme checkOutReadme(Integer projectId)  throws Throwable;
		
	/**
	 * Ask CMA do submit 
	 * @param id
	 * @param fitsFilePath
	 * @throws Throwable
	 */
	void submitRun(Integer id, String fitsFilePath)  throws Throwable;

}
