package org.renvivel.archivereplicator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.datatransfer.UnpackCommand;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Stream task that unpacks package files found in the raw data directory into the unpack
 * directory, moves the extracted components back into the raw directory and moves their transfer
 * requests from the package table to the main table. Messages without a package transfer request
 * are passed on unchanged.
 */
public class ARUnpackPackageTask extends ProcessingTask {
	
    /**
     * Log4j logger instance. Static for efficiency reasons.
     */
    static final Logger logger = Logger.getLogger(ARUnpackPackageTask.class);

    /**
     * Class name.
     */
    private static final String classLogName = "ARUnpackPackageTask";

	/**
	 * Settings for the directories.
	 */
	private final File dataRawDir_;
	private final TransferRequestDAO transferRequestDAO_;
	/**
	 * Holds the per-component transfer requests of unpacked packages while they wait in INCOMING
	 * state; transferRequestDAO_ holds the main requests.
	 */
	private final TransferRequestDAO packageTransferRequestDAO_;
	private final File unpackDir_;

	/**
	 * package Unpacking command string
	 */
	private final String unpackCmdFormat_;
	
	/**
	 * Passed to UnpackCommand as its timeout; exceeding it surfaces as a TimeoutException and the
	 * package is rejected.
	 */
	private final long unpackCmdTimeout_;
	
	/**
	 * flag for removing the packages 
	 */
	private final Boolean remPackageflag_;
	
	/**
	 * Constructor which initializes the object's attributes (directories and patterns) from the configuration object.
	 * 
	 * @param config
	 *            the configuration from which to extract the properties.
	 * @throws IllegalArgumentException
	 *             if config is null.
	 */
	ARUnpackPackageTask(ARConfiguration config, String taskName) {

		// This task requires 1 thread, no delay between stream cycles.
		super(taskName, 1, 0);
		
        final String methodLogName = "ARUnpackPackageTask::ARUnpackPackageTask()";
        
		if (config == null) {
			final String message = methodLogName + " - No configuration file available";
			logger.error(methodLogName + " - No configuration file available");
			
			throw new IllegalArgumentException(methodLogName + " - No configuration file available");
		}
		// Raw data directory
		dataRawDir_ = new File ( config.getDataRawDir() );
		// Unpacking directory
		unpackDir_ = new File ( config.getUnpackDir());
		// Unpack command
		unpackCmdFormat_ = config.getUnpackCmd ();
		// transfer request DAO
		transferRequestDAO_ = config.getTransferRequestDAO ();
		// Unpacking transfer request DAO
		packageTransferRequestDAO_ = config.getPackageTransferRequestDAO();
		// Remove packages flag
		remPackageflag_ = config.getRemPackFlag();
	    // Unpack cmd timeout
		unpackCmdTimeout_ = config.getCmdTimeout ();
		
		// Passing null removes every INCOMING component left over from a previous run, not only
		// those of one package. Failures are only logged so the task is still built.
		try{
			// Clean up package unpack directory
			cleanUpUnpackDir (null);
		}catch (IOException e) {
			logger.error ("IOException : Clean up of unpacking directory failed : " + e.getMessage());
		}
		catch (DAOException e){
			logger.error ("DAOException : Clean up of unpacking directory failed : " + e.getMessage());
		}
	}

	/**
	 * @see org.renvivel.util.stream.ProcessingTask#canProcessMessage()
	 */
	protected boolean canProcessMessage(Message message) {

		// Every message is accepted; the split between package and non-package messages happens in
		// process().
		return true;
	}
	
	/**
	 * @see org.renvivel.util.stream.ProcessingTask#process()
	 */
	protected void process(List<Message> msgList) {

		final String methodLogName = "ARUnpackPackageTask::process()";
        
		ARMessage message = null;

		// Looping through the list of messages.
		final Iterator<Message> msgIterator = msgList.iterator();
		
		// Shared across iterations and only assigned on the paths that reach the finally block, so
		// each package sets its own status before the update.
		TransferRequest.Status destStatus = null;

		while (msgIterator.hasNext()) {
			
			// Assumes the stream only carries ARMessage instances; any other Message type throws
			// ClassCastException here.
			message = (ARMessage)msgIterator.next();
			
			if (message.hasPackageTransfertRequest()){
			
				// Source package 
				File packageFile = new File ( dataRawDir_.getAbsolutePath() + File.separatorChar + message.getRawFileName());
			
				UnpackCommand unpackCmd = new UnpackCommand ( unpackCmdFormat_, unpackDir_.getAbsolutePath(), 
						                                      packageFile.getAbsolutePath(), unpackCmdTimeout_);

				String listComponent = message.getTransferRequest().getMultiFileComponents();
				String [] packageComponentArray = null;
				
				if (listComponent != null){
					packageComponentArray = listComponent.split (",");
					// Sorting is required because moveUnpackDirFiles and cleanUpUnpackDir filter
					// components with Arrays.binarySearch. Example: "B,A" becomes {"A","B"}. A
					// null list leaves the array null, which makes those methods act on every
					// INCOMING request.
					Arrays.sort(packageComponentArray);
				}
				
				try {
					// Package unpacking
					if (unpackCmd.execute() == 0) {
	
						// print out the standard output of package unpacking command
						final String cmdOutput = unpackCmd.getStandardOutputString();
						if ((cmdOutput != null) && (cmdOutput.length() != 0)){
							logger.info(methodLogName + " - " + cmdOutput);
						}

						logger.info(methodLogName + " - Successful unpack of " + packageFile.getAbsolutePath());
						
						// Runs only on exit code 0; an exception thrown here still rejects the
						// whole package even if some components were already moved.
						moveUnpackDirFiles (packageFile.getAbsolutePath(), packageComponentArray);

						// Successful unpacks go into PROCESSED state.
						destStatus = TransferRequest.Status.PROCESSED;
					}
					else {
						// print out the standard output of package unpacking command
						final String cmdOutput = unpackCmd.getStandardOutputString();
						if ((cmdOutput != null) && (cmdOutput.length() != 0)){
							logger.info(methodLogName + " - " + cmdOutput);
						}
						
						// print out the standard error output of package unpacking command
						final String cmdError = unpackCmd.getStandardErrorString();
						if ((cmdError != null) && (cmdError.length() != 0)){
							logger.info(methodLogName + " - " + cmdError);
						}
						
						logger.error(methodLogName + " - Unpack of " + packageFile.getAbsolutePath() + " failed ");
						
						// Clean up the packages not processed
						cleanUpUnpackDir (packageComponentArray);
						
						logger.debug ("Clean up successfully performed");
						
						// Failed unpacks go into REJECTED state.
						destStatus = TransferRequest.Status.REJECTED;
					}
				}catch (IllegalStateException e) {
					
					// Failed unpacks go into REJECTED state.
					destStatus = TransferRequest.Status.REJECTED;
					
					logger.error (methodLogName + "InterruptedException " + e.getMessage());
				}catch (IOException e) {
					
					// Failed unpacks go into REJECTED state.
					destStatus = TransferRequest.Status.REJECTED;
					
					logger.error (methodLogName + "IOException " + e.getMessage());
				}
				catch (DAOException e) {
					
					// Failed unpacks go into REJECTED state.
					destStatus = TransferRequest.Status.REJECTED;
					
					logger.error (methodLogName + "DAOException " + e.getMessage());
				}
				catch (InterruptedException e) {
					
					// Failed unpacks go into REJECTED state.
					destStatus = TransferRequest.Status.REJECTED;
					
					logger.error (methodLogName + "InterruptedException " + e.getMessage());
				} catch (TimeoutException e) {

					// Failed unpacks go into REJECTED state.
					destStatus = TransferRequest.Status.REJECTED;
					
					logger.error (methodLogName + "TimeoutException " + e.getMessage());
				}finally{
					// Runs for success and every caught failure, so the package is deleted and its
					// status written exactly once per package message. Other runtime exceptions
					// also reach this block with destStatus possibly null or left from the
					// previous package.
					try{
						// Removing the package file
						if (remPackageflag_) {
							// delete the rawfile
							File rawFile = new File ( dataRawDir_.getAbsolutePath() + File.separatorChar + message.getRawFileName());
							boolean success = rawFile.delete();
							if (success){ 
								logger.info(methodLogName + " - " + rawFile.getAbsoluteFile() + " has been removed");
							}
							else logger.error(methodLogName + " - Could not remove " + rawFile.getAbsoluteFile() );
						}
						// Updating the transfer request status
						transferRequestDAO_.updateStatus(message.getTransferRequest(), destStatus);
						logger.info(methodLogName + " - " + message.getTransferRequest().getRequestId() + 
								    " transfer request status updated to " + destStatus);
					}
					catch (DAOException daoe) {
						logger.error(methodLogName + " - Could not update "+ message.getTransferRequest().getRequestId() + 
								     " transfer request status to " + destStatus + ":" + daoe.getMessage());
					}				
				}
			}
			else{
				// Message need to be passed to next task
				putNext (message);
			}
		}
		// Clear the message list
		msgList.clear ();
	}
	
	/**
	 * Moves each extracted component of the package into the raw data directory, registers its
	 * transfer request in the main table and deletes it from the package table. A component that
	 * cannot be moved is marked REJECTED in the package table and kept.
	 */
	private void moveUnpackDirFiles (String packageName, String [] packageComponents) throws IOException, DAOException {
		
		String methodLogName = "ARUnpackPackageTask::process()";
		
		// Getting a list of the transfer request pointing towards the package just unpacked 
		List <TransferRequest> packageTransferRequestList = null;
		
		try{
			// get all the transfer request with status INCOMING from the unpacking DB
			packageTransferRequestList = packageTransferRequestDAO_.findByStatus(TransferRequest.Status.INCOMING);
		}catch (DAOException daoe) {
			String message = methodLogName + " - Could not find any incoming transfer requests inside " + packageName;
			logger.error (message);
			throw daoe;
		}
		
		// Checking the number of transfer requests other than the package still await to be processed
		if (packageTransferRequestList.isEmpty()) {
			String message = methodLogName + " -  - No transfer request available inside "
							 + packageName + " package ";
			logger.error (message);
			throw new DAOException (message);
		}
				
		Iterator<TransferRequest> transferRequestIt = packageTransferRequestList.iterator();

		while (transferRequestIt.hasNext())	{
			
			TransferRequest curTransferRequest = transferRequestIt.next();
							
			// Check if the component is indeed a component of the package being unpacked
			if ((packageComponents != null) && (Arrays.binarySearch (packageComponents, 
			                                                         curTransferRequest.getRequestId())) < 0 ) continue;  
			
			// Move the extracted file
			String fileName = curTransferRequest.getFileName();
	
			
			// Locating the raw file
			File rawFile = new File ( unpackDir_.getAbsolutePath() + 
					                  File.separatorChar + fileName );
			
			// If the stored name carries a directory part, fall back to its last path element.
			// Example: "tmp/x.fits" is looked up as unpackDir/x.fits.
			if (!rawFile.exists()){
				// Case of a provisory file name
				File proviFile = new File (fileName); 
				rawFile = new File ( unpackDir_.getAbsolutePath() + 
		                  File.separatorChar + proviFile.getName() );
			}
			
			try {
				if (rawFile.exists()){
					if (FileSystemOperations.moveToDir(rawFile, dataRawDir_) ) {
						logger.info (methodLogName + " - " + rawFile.getName() + " moved to " + dataRawDir_);
						try {
							// rawFile is now in the right dir, transfer request can be removed safely
							transferRequestDAO_.save(curTransferRequest);
							// Removal of the transfer request from the temporary table
							packageTransferRequestDAO_.delete(curTransferRequest);
							logger.info(methodLogName + " - " + curTransferRequest.getRequestId() 
									    + " successfully created ");	
						}
						catch (DAOException daoe) {
							String message = methodLogName + " - Could not create " 
							+ curTransferRequest.getRequestId();
							// The request is rejected in the main table, while the package table
							// entry is kept.
							transferRequestDAO_.updateStatus(curTransferRequest, TransferRequest.Status.REJECTED);
							logger.error(message);
						}
					}
					else{
						String message = methodLogName + " - Could not move " 
						+ rawFile.getName() + " to " + dataRawDir_;
						packageTransferRequestDAO_.updateStatus(curTransferRequest, TransferRequest.Status.REJECTED);
						logger.error (message);
					}
				}
				else {
					String message = methodLogName + " - " + rawFile.getName() + " does not exist";
					packageTransferRequestDAO_.updateStatus(curTransferRequest, TransferRequest.Status.REJECTED);
					logger.error (message);
				}
			}
			catch (DAOException daoe) {
				String message = methodLogName + " - A problem showed up with " + 
						          curTransferRequest.getRequestId();
				logger.error (message);		
			}
		}
	}
	
	/**
	 * Deletes extracted files of INCOMING package components and their transfer requests; null
	 * means all of them. A request whose file is missing or cannot be deleted stays INCOMING.
	 */
	private void cleanUpUnpackDir (String [] packageComponents) throws IOException, DAOException {

		String methodLogName = "ARUnpackPackageTask::process()";
		
		// Getting a list of the transfer requests still waiting in the unpacking DB
		List <TransferRequest> packageTransferRequestList = null;
		
		try{
			// get all the transfer request with status INCOMING from the unpacking DB
			packageTransferRequestList = packageTransferRequestDAO_.findByStatus(TransferRequest.Status.INCOMING);
		}catch (DAOException daoe) {
			String message = methodLogName + " - Finding transfer request in the unpacking directory failed";
			logger.error (message);
			throw daoe;
		}
			
		// findByStatus is assumed to return a non-null list; an empty list just does nothing.
		Iterator<TransferRequest> transferRequestIt = packageTransferRequestList.iterator();
		
		// Loop through all the transfer requests
		while (transferRequestIt.hasNext())	{
			
			TransferRequest curTransferRequest = transferRequestIt.next();
			
			// Check if the component is indeed a component of the package being unpacked
			if ((packageComponents != null) && (Arrays.binarySearch (packageComponents, 
					                                                 curTransferRequest.getRequestId())) < 0 ) continue;  
					
			// Delete the extracted file
			String fileName = curTransferRequest.getFileName();
			
			// Checking if the local file still exists
			File rawFile = new File ( unpackDir_.getAbsolutePath() + 
					                  File.separatorChar + fileName );
			
			if (!rawFile.exists()){
				// Case of a provisory file name
				File proviFile = new File (fileName); 
				rawFile = new File ( unpackDir_.getAbsolutePath() + 
		                  File.separatorChar + proviFile.getName() );
			}
			
			if (rawFile.exists()){
				if (FileSystemOperations.delete(rawFile)) {
					
					logger.info (methodLogName + " - " + rawFile.getName() + " successfully deleted ");	
					
					try{
						// Removing the transfer request
						packageTransferRequestDAO_.delete(curTransferRequest);
						logger.info(methodLogName + " - " + curTransferRequest.getRequestId() 
							    + " successfully deleted ");	
					}catch (DAOException daoe) {
						String message = methodLogName + " - Could not delete " 
										  + curTransferRequest.getRequestId();
						logger.error (message);	
					}
				}
				else{
					String message = methodLogName + " - Could not delete " + rawFile.getName();
				    logger.error (message);
				}
			}
			else{
				String message = methodLogName + " - " + rawFile.getName() + " does not exist";
			    logger.error (message);	
			}
		}		
	}
}
