package org.renvivel.packageselector.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.replicationagent.ReplicationAgent;
import org.renvivel.util.dal.PackageFile;
import org.renvivel.util.dal.PackageReport;
import org.renvivel.util.dal.ReplicationRequest;
import org.renvivel.util.dal.ServiceException;

/**
 * Retrieves a package: all of its files are fetched through the replication agent,
 * its reports are written next to them and the result is either packed into a
 * tarball or moved as a directory into the destination directory.
 *  
 */
public class PackageRetriever extends PackageActor
{
   /**
    * The log of this class.
    */
    static final Logger logger = Logger.getLogger(PackageRetriever.class);
 
    private final static String classLogName = "PackageRetriever";
       
    private String d_ngasHost;
    private int d_ngasPort;
    private String d_destinationDirectory = null;
    private String d_workingDirectory = null;
    private String d_requestID;
    
    private boolean d_updateReleaseDate;
        
    /** Bare separator */
    private static final String FS = System.getProperty("file.separator");
     
    public PackageRetriever(String ngasHost, int ngasPort, String workingDir, String destDir, String reqId, boolean updateReleaseDate)
    {
        d_ngasHost = ngasHost;
        d_ngasPort = ngasPort;
        d_workingDirectory = workingDir;
        d_destinationDirectory = destDir;
        d_requestID = reqId;
        d_updateReleaseDate = updateReleaseDate;
    }
    
    /** 
     * Retrieves a package. Package is hold using run_id and instrument as
     * main criteria, while start and stop timestamps can be used to refine the search. 
     * @param run_id Id of the fits file
     * @param instrument instrument that produced the fits file
     * @param start timestamp to start from
     * @param stop timestamp to stop at
     * @param createArchive true if you want the package to be a tarball, false if the package must be a directory
     * @param compress true to use gzip compression
     * @param dbcmMail the email to notify when updating release dates
     * @param mailSubject the subject of the notification mail
     * @param propPeriodFilename the filename of the property file name containing the period number
     * @return File the produced file dir/tar 
     * @throws ServiceException In case of problems
     */
    public File retrieve(String run_id, String instrument, 
            Timestamp start, Timestamp stop, boolean createArchive, boolean compress, 
            String dbcmMail, String mailSubject, String propPeriodFilename) throws ServiceException 
    {
        String methodLogName = classLogName + "::retrieve";

        File result = null;
        
        // The destination defaults to null, so the constructor argument or
        // setDestinationDirectory() must supply it before any work starts.
        if(d_destinationDirectory == null) {
            throw new ServiceException("You must call setDestinationDirectory() before you can retrieve a package");            
        }
        
        // Any lookup failure propagates as thrown by the package service, before any file is
        // written.
        org.renvivel.util.dal.Package pack = getPackageService().findPackage(run_id, instrument, start, stop);

        // build the retrieve requests, one per file together with its aux files
        List<PSMessage> requests = new ArrayList<PSMessage>();
        
        // One replication request per package file, always version 1; the aux files are looked up
        // by file id and may be null for a file with none.
        for (PackageFile file : pack.getFiles()) {            
            ReplicationRequest rr = new ReplicationRequest();
            rr.setFileId(file.getFileId());
            rr.setStatusId(ReplicationRequest.Status.SCHEDULED);
            rr.setFileVersion(1);
            
            PSMessage msg = new PSMessage(rr);
            msg.setPackageFile(file);
            msg.setAuxFiles(pack.getAuxFiles().get(file.getFileId()));
            requests.add(msg);
        }

        // give all files to the MessageIngester task
        MessageIngesterTask.setMessages(requests);
        
        // Each run id gets its own subdirectory under the working directory, which both retrieving
        // and moving use, so every file of the package lands in one place.
        File runIdDir = new File(getWorkingDirectory() + FS + run_id);
        if (!runIdDir.exists() && !runIdDir.mkdirs())
            throw new ServiceException("Unable to create " + runIdDir.getAbsolutePath());
       
        // build the configuration for the replication agent
        String repAgentConfig = 
            "ra.single.pass.mode=true\n" + 
            "ra.tasks.list=org.renvivel.packageselector.util.MessageIngesterTask,FileRetrievingTask,FileMovingTask,org.renvivel.packageselector.util.FileRenamerTask\n" +
            "ra.number.retries=10\n" +
            "ra.timeout.after.error=10\n" +
            "ra.database.enabled = false\n" +
            "ra.database.url=//db.example:6789\n" +
            "ra.database.username=<username>\n" +
            "ra.database.password=<password>\n" +
            "ra.database.table=sara..ra_test_queue\n" +
            "ra.allow.duplicated.files=true\n" +
            "ra.fileretrievingtask.number.threads=" + Math.max(1, Math.min(4, requests.size())) + "\n" +
            "ra.fileretrievingtask.directories.retrieving=" + runIdDir + "\n" +
            "ra.fileretrievingtask.ngas.host=" + d_ngasHost + "\n" +
            "ra.fileretrievingtask.ngas.port=" + d_ngasPort + "\n" +
            "ra.fileuncompressingtask.number.threads=2\n" +
            "ra.filemovingtask.directories.destination=" + runIdDir + "\n" +
            "ra.finalizingtask.remove.requests=true\n";
        
        // dump the configuration file
        try {
            // The configuration is handed to the agent as a file path, so it must be written and
            // closed before execute() runs.
            File tempFile = File.createTempFile("RepAgent", "");
            tempFile.deleteOnExit();
            BufferedWriter out = new BufferedWriter(new FileWriter(tempFile.getAbsolutePath()));
            out.write(repAgentConfig);
            out.close();
        
            // execute the RA
            String args[] = new String[2];
            args[0] = "-c";
            args[1] = tempFile.getAbsolutePath();
            // A non-zero exit aborts before any report is written or any archive is built, leaving
            // the run id directory in the working directory.
            if(ReplicationAgent.execute(args) != 0) {
                throw new ServiceException("replication agent exited with errors: check the logs");
            }
            
            // copy all reports
            for(PackageReport report : pack.getActiveReports(true)) {                
                // Report URLs are resolved relative to the run id directory and may contain
                // subdirectories, which are created on demand.
                File rep = new File(getWorkingDirectory() + FS + run_id + FS + report.getFileUrl());
                if(!rep.getParentFile().exists() && !rep.getParentFile().mkdirs())
                    throw new ServiceException("unable to create " + rep.getParent());
                // Each report is written into the package directory so it is included in the
                // tarball or the moved directory.
                FileOutputStream fos = new FileOutputStream(rep);
                fos.write(report.getReport());
            }
            
            if(createArchive) {
                File destDir = new File(getDestinationDirectory());
                if (!destDir.exists() && !destDir.mkdirs())
                    throw new ServiceException("Unable to create " + destDir.getAbsolutePath());                
                
                String tarFilename = null;
                String tarOptions;
                if(compress) {                    
                    // The request id in the name keeps archives of the same run id from different
                    // requests apart, e.g. run "R1" with request "42" gives "R1-42.tar.gz".
                    tarFilename = getDestinationDirectory() + FS + run_id + "-" + d_requestID + ".tar.gz";
                    tarOptions = "czf";
                }
                else {                    
                    tarFilename = getDestinationDirectory() + FS + run_id + "-" + d_requestID + ".tar";
                    tarOptions = "cf";
                }                    
                // tar runs inside the working directory so that archive entries start with the run
                // id rather than an absolute path; "--" keeps a run id starting with "-" from
                // being read as an option.
                runCommand(new File(getWorkingDirectory()),
                        "tar", tarOptions, tarFilename, "--remove-files", "--", run_id);
                // remove package directory
				removeDirectoryRecursively(new File(getWorkingDirectory() + FS + run_id));
                
                result = new File(tarFilename);                                                
            }
            else {
                // Without an archive the whole run id directory is moved; its final path is the
                // destination plus the run id.
                File destDir = new File(getDestinationDirectory());
                if (!destDir.exists() && !destDir.mkdirs())
                    throw new ServiceException("Unable to create " + destDir.getAbsolutePath());
                runCommand(null, "mv", "--", runIdDir.getPath(), getDestinationDirectory());
                result = new File(getDestinationDirectory() + FS + run_id);                
            }
            
            // Release dates are updated only after the package was produced successfully.
            if (d_updateReleaseDate){
            	logger.info(methodLogName +" - Updating release dates");
            	getPackageService().updateReleaseDates(pack.getInfo().getRunId(), pack.getFiles(), d_requestID, dbcmMail, mailSubject, propPeriodFilename);
            }
            else {
            	logger.info(methodLogName +" - Not updating release dates");
            }
        }
        catch(Exception e) {
            // Every failure, including tar or mv output, reaches the caller as a ServiceException
            // carrying only the message.
            throw new ServiceException(e.getMessage());
        }
        return result;
    }
   
    /**
     * Runs an external program with the given arguments and fails with its
     * output if it exits with a non-zero status.
     * @param workingDir the directory to run in, or null for the current one
     * @param command the program followed by its arguments
     * @throws Exception if the program cannot be run or fails
     */
    private static void runCommand(File workingDir, String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command);
        if (workingDir != null) {
            pb.directory(workingDir);
        }
        // Merging stderr into stdout lets a single read loop drain the process so it cannot block
        // on a full pipe.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // The exit status is checked only after the output is fully read, and the collected output
        // becomes the exception message.
        if (p.waitFor() != 0) {
            throw new Exception(output.toString());
        }
    }

    /**
     * Recursively remove all sub directories inside a given directory
     * and finally remove the directory
     * @param dir File representing the directory to remove
     * @return boolean
     */
    private boolean removeDirectoryRecursively(File dir){
    	
    	// A plain file is refused; only directories are removed.
    	if (dir.isFile()){
    		return false;
    	} else {
    		File[] files = dir.listFiles();
    		if (files != null) {
    			for (File f : files){
    				// Only subdirectories are descended into; files are left, so dir.delete()
    				// fails on any directory still holding files.
    				if(f.isDirectory()){
    					if (!removeDirectoryRecursively(f))
    						return false;
    				}
    			}
    		}
    	}		
    	return dir.delete();
    }
    
    /** 
     * Sets the destination dir to be used when retrieving a package
     * @param dir destination dir
     */
    public void setDestinationDirectory(String dir) {
        d_destinationDirectory = dir;
    }

    /** 
     * Gets the destination dir for this operation
     * @return String destination dir
     */
    public String getDestinationDirectory() {
        return d_destinationDirectory;
    }

    /** 
     * Gets the working dir for this operation
     * @return String working dir
     */
    public String getWorkingDirectory() {
        return d_workingDirectory;
    }

    /** 
     * Sets the working dir to be used when retrieving a package
     * @param directory working dir
     */
    public void setWorkingDirectory(String directory) {
        d_workingDirectory = directory;
    }   

}
