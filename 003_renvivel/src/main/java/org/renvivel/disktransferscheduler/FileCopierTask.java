/*
 * Places each transfer request on a removable destination disk. process checks that the request's
 * data file exists under the raw data directory and picks a disk. It then copies the data file and
 * the request file there, and keeps in the list only the messages whose two copies both succeeded.
 * It first retries the disk written last, then scans the mount points under the destination
 * directory in name order: checkMountPoint needs exactly one valid, mounted disk record plus the
 * two destination subdirectories, and checkFreeSpace needs the file size plus a 1 MB margin.
 * getFreeDisk marks every disk it passes over as unmounted, through the per-disk XML DAO and the
 * Sybase disks table. Any failure to find a disk or to copy pauses the thread for the configured
 * timeout and hands the message back through put.
 */
package org.renvivel.disktransferscheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileSystemUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.ConnectionServiceException;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasDiskDAOSyb;
import org.renvivel.util.dal.SybaseConnectionService;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.misc.SystemCommand;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class FileCopierTask extends ProcessingTask {
  
  static final Logger logger = Logger.getLogger(FileCopierTask.class);
  
  // System independent file separator
  private final String FS = System.getProperty("file.separator"); 
  
  // Keywords to use to mark position in copy system command string
  // where the source file name and the destination directory have to go
  private final String FILENAME_KEYWORD    = "$FILENAME";
  private final String DESTINATION_KEYWORD = "$DESTINATION";

  private static final String classLogName="FileCopierTask";

  /**
   * Source of every setting; the processing directory and the DAOs are looked up again on each use
   * rather than stored.
   */
  private final DTSConfiguration config;
  
  // Root directory containing data files to be copied
  private final File dataDirectory;   
  // Top directory in which to copy files
  private final File destinationDirectory;
  /**
   * Subdirectory names relative to each disk's mount point, for data files and request files;
   * checkMountPoint reads the same two keys to check the paths on every candidate disk.
   */
  private final String dataDestinationDirectoryName;
  private final String msgDestinationDirectoryName;

  /**
   * Template for the external copier, used only when dts.internalcopy.enabled is false; copy
   * replaces $FILENAME and $DESTINATION in it.
   */
  private final String copyCommand;
  /**
   * Seconds to pause after a failure before requeuing. It is unboxed in the constructor, so a
   * missing setting makes the constructor throw NullPointerException.
   */
  private final int timeout;

  // Last writable disk in destination directory
  private File lastWriteDirectory = null;
  
  /**
   * Shared scratch state overwritten by every checkMountPoint call and by getFreeDisk, which also
   * points d_diskDao at a Sybase DAO; it only ever holds the last disk looked at.
   */
  private NgasDisk d_ngasDisk;
  private NgasDiskDAO d_diskDao;
  
  /**
   * Reads the paths, the copy template and the timeout once, so later changes to those settings do
   * not reach this task.
   */
  public FileCopierTask(DTSConfiguration config) throws NullPointerException {
    super("FileCopierTask", 1, 0);
    
    String thisMethod = "FileCopierTask::FileSenderTask()";
    logger.trace(thisMethod);
    
    this.config = config;
    copyCommand = config.getString("dts.systemcommands.copy");

    dataDirectory        = new File(config.getString("dts.directories.data.raw"));
    destinationDirectory = new File(config.getString("dts.directories.destination"));
    dataDestinationDirectoryName = config.getString("dts.directories.destination.data");    
    msgDestinationDirectoryName = config.getString("dts.directories.destination.message");

    timeout = config.getInteger("dts.timeout.after.error");
    
  }

  /**
   * Only MSG_USER messages are accepted, and process relies on that when it casts each one to
   * DTSMessage.
   */
  @Override
  protected boolean canProcessMessage(Message message) {

    String thisMethod = "FileCopierTask::canProcessMessage()";
    logger.trace(thisMethod);

    if(message.getMessageType() == Message.MSG_USER)
      return true;
    return false;

  }

  /**
   * Copies the data file and the transfer request file of every
   * message to a valid disk with enough free space.
   *
   * @param   msgVector  Messages to process
   */
  @Override
  protected void process(List<Message> msgVector) {

    String methodLogName="FileCopierTask::process()";
    logger.trace(methodLogName);
    
    // An explicit Iterator lets failed messages be removed while looping; requeued or rejected
    // messages leave the list, so only fully copied ones remain after the loop.
    Iterator<Message> iter = msgVector.iterator();
    while(iter.hasNext()) {      

      DTSMessage currentMessage = (DTSMessage) iter.next(); 
      String transferFileName = null;
      
      TransferRequest trq = currentMessage.transferRequest;               
      // The request file sits in the processing directory under the request id, not under the data
      // file name.
      File trqFile = new File(config.getString("dts.directories.processing")+FS+
                              trq.getRequestId());
      
      // Check if the data file for the transfer request exists
      transferFileName = trq.getFileName();
      
      // Example: raw directory /raw and file name run1/a.fits give /raw/run1/a.fits; the run1 part
      // is rebuilt on the disk below.
      File dataFile = new File(dataDirectory.getAbsoluteFile()+FS+transferFileName);

      if(!dataFile.exists()) {

        // Data file does not exist: reject transfer request        
        String message = "Data file ["+dataFile.getAbsolutePath()+
                         "] does not exist.";
        logger.error(methodLogName+" - "+message);
        
        try {
          // The request is dropped from the list in both cases; only when the status update fails
          // is it handed back through put, so that the rejection is tried again later.
          config.getTransferRequestDAO(".").
                updateStatus(trq, TransferRequest.Status.REJECTED);         
        } catch (DAOException e) {
          
          // Problems in updating database, retry later
          put(currentMessage);
          logger.error(methodLogName+" - "+e.getMessage());
          
        }

        iter.remove();        
        continue;
        
      }
      
      // Transfer request with valid data file: 
      // check which directory is available to write
      File freeDisk = null;

      // Size in bytes, used for every free-space test below.
      long size = trq.getSize();
      
      // Check last disk
      if(lastWriteDirectory != null) {    
        // The previous disk is tried first so one disk fills before the next is used, and it is
        // rechecked because it may have been unmounted or filled since.
        logger.debug(methodLogName+" - Last disk is not null");
        // Check that the last disk is still valid and has enough free space
        if(checkMountPoint(lastWriteDirectory) && 
          checkFreeSpace(lastWriteDirectory, size)) {
          freeDisk = lastWriteDirectory;
        }
      }
      
      if(freeDisk == null) {
        
        logger.debug(methodLogName+" - Searching for a valid disk");
        
        // Get all the valid mount points in the destination directory
        Vector<File> mountPoints = getMountPoints(destinationDirectory);

        // Check if there are mount points
        if(mountPoints.size() == 0) {
          // No valid disk at all: the request itself passed the file check, so it is requeued
          // rather than rejected.
          logger.error(methodLogName+" - "+destinationDirectory+
                       " doesn't contain a valid removable device");
          logger.info(methodLogName+" - Suspending thread execution for "+
                      timeout+" seconds.");
          try {
            // Interruption only ends the pause early and is logged; the message is still requeued.
            Thread.sleep(timeout*1000);
          }
          catch(InterruptedException e) {
            logger.error(methodLogName+" - "+e.getMessage());
          }
          put(currentMessage);
          iter.remove();
          continue;
        }
        
        // Get a free disk
        freeDisk = getFreeDisk(mountPoints, size);
        
        // Check if there is a free disk
        if(freeDisk == null) {
          // Mount points exist but none has room; getFreeDisk has already marked each of them
          // unmounted.
          logger.error(methodLogName+" - "+destinationDirectory+
                       " doesn't contain a disk with enough free space");
          logger.info(methodLogName+" - Suspending thread execution for "+
                      timeout+" seconds.");
          try {
            Thread.sleep(timeout*1000);
          }
          catch(InterruptedException e) {
            logger.error(methodLogName+" - "+e.getMessage());
          }
          put(currentMessage);
          iter.remove();
          continue;
        }
        
      }     

      // Update the mount point in the message
      currentMessage.setDiskMountPoint(freeDisk.getAbsolutePath());
      
      // Example: run1/sub/a.fits gives lastSlash 8 and subdirectory run1/sub. A name with no slash
      // gives -1, clamped to 0, so the subdirectory is empty and the file lands directly in the
      // data directory.
      int lastSlash = transferFileName.lastIndexOf("/");
      if(lastSlash < 0) lastSlash = 0;      
      String dataFileSubDir = transferFileName.substring(0, lastSlash);      
      // Becomes <disk>/<data dir>/<subdir>; copy then appends the source file's own name.
      File dataDest = new File(freeDisk.getAbsolutePath()+FS+
                               dataDestinationDirectoryName+FS+
                               dataFileSubDir);      

      // Create destination directory if it does not exist yet
      if(!dataDest.exists()) {
        logger.info(methodLogName+" - "+dataDest.getAbsolutePath()+
                    " doesn't exist: creating it");
        // A failed mkdirs is only logged; the internal copier tries to create the parent again,
        // and otherwise the copy fails and the message is requeued.
        if(!dataDest.mkdirs())
          logger.error(methodLogName+" - Could not create "+dataDest.getAbsolutePath());        
      }
      
      // Request files go straight into the message directory, without the data file's
      // subdirectory.
      File msgDest = new File(freeDisk.getAbsolutePath()+FS+
                              msgDestinationDirectoryName);

      // Start copy operation
      currentMessage.setStartTime(System.currentTimeMillis());

      // Copy the file
      if(!copy(dataFile, dataDest)) {        
        // Could not copy the file:
        // put the message back in the queue:
        // it probably means there is problem with the destination disk        
        logger.error(methodLogName+
                     " - Could not copy data file [" + 
                     dataFile.getAbsolutePath() +
                     "].");
        // lastWriteDirectory is left unchanged here, so the next message rechecks the same disk
        // before scanning.
        logger.info(methodLogName+" - Suspending thread execution for "+
                    timeout+" seconds.");
        try {
          Thread.sleep(timeout*1000);
        }
        catch(InterruptedException e) {
          logger.error(methodLogName+" - "+e.getMessage());
        }        
        put(currentMessage);
        iter.remove();
        continue;
      }
      
      // File has been copied correctly: update the log file
      long copyTime = System.currentTimeMillis()-currentMessage.getStartTime();
 
      // Bytes over milliseconds divided by 1.024 gives KB/s. Example: 2048000 bytes in 1000 ms
      // gives 2048000/1.024 = 2000000, then /1000 = 2000 KB/s. A zero duration keeps NaN instead
      // of dividing by zero.
      Double speed=Double.NaN;
      if(copyTime != 0)
        speed = (currentMessage.getSize()/1.024)/(double)copyTime;
      
      // Up to three decimals without trailing zeros, e.g. 1234.5678 prints as 1234.568.
      DecimalFormat df = new DecimalFormat("0.###");
      
      logger.info(methodLogName+
                   " - Data file [" + dataFile.getAbsolutePath() +
                  "] was succesfully copied to " +
                  dataDest.getAbsolutePath() +
                  " in " +
                  copyTime + "ms, " +
                  df.format(speed) + "KB/s");        
      
      // Also copy the transfer request file
      if(!copy(trqFile, msgDest)) {
        // Could not copy the file:
        // put the message back in the queue:
        // it probably means there is problem with the destination disk        
        logger.error(methodLogName+
                     " - Could not copy transfer request file [" + 
                     trqFile.getAbsolutePath() +
                     "].");
        // The data file is already on the disk at this point; the next attempt repeats both
        // copies, possibly on another disk.
        logger.info(methodLogName+" - Suspending thread execution for "+
                    timeout+" seconds.");
        try {
          Thread.sleep(timeout*1000);
        }
        catch(InterruptedException e) {
          logger.error(methodLogName+" - "+e.getMessage());
        }
        put(currentMessage);
        iter.remove();
        continue;
      }
      
      // Transfer request files has been copied correctly: update the log file      
      logger.info(methodLogName+
                  " - Message file [" + 
                  trqFile.getAbsolutePath() +
                  "] was succesfully copied to " +
                  msgDest.getAbsolutePath());

      // Remember the disk for the next transfer request
      lastWriteDirectory = freeDisk;      
    }
    
  }

  /**
   * This method returns a Vector containing all the valid mount points
   * in the directory passed as argument.
   *
   * @param    directory  Directory to search for mount points in
   * @return   Vector containing all the valid mount points in passed directory
   * @throws   NullPointerException   If the directory cannot be listed
   */
  protected Vector<File> getMountPoints(File directory) {

    String methodLogName = "FileCopierTask::getMountPoints()";
    logger.trace(methodLogName);

    // Plain files are included too and are filtered out by checkMountPoint. If the directory
    // cannot be listed, listFiles gives null, Arrays.asList throws NullPointerException, and it is
    // not caught in process.
    List<File> files = Arrays.asList(directory.listFiles());    
    logger.debug(methodLogName+" - files before sorting");
    for(File f : files)
      logger.debug(methodLogName+" - "+f.getAbsolutePath());

    // Sort mount points by name
    Collections.sort(files);
    // The fixed-size list is sorted in place by path, so getFreeDisk tries disk01 before disk02.
    logger.debug(methodLogName+" - files after sorting");
    for(File f : files)
      logger.debug(methodLogName+" - "+f.getAbsolutePath());

    // Select the valid mount points
    Vector<File> temp = new Vector<File>();
    // Keeps the sorted order, so the returned Vector lists valid mount points by name.
    for(File f : files) {
      logger.debug(methodLogName+" - Found "+f.getAbsolutePath());

      try {
        if(checkMountPoint(f))
          temp.add(f);        
      }
      catch(Exception e) {
        logger.info(methodLogName+" - "+e.getMessage());
      }

    }

    return temp;
  }
  
  /**
   * This method checks if the disk with the passed mount point 
   * is mounted and contains all the directories defined in the
   * configuration file.
   *
   * @param    directory  Mount point of the device to check
   * @return   true if all directories are ready to write, false otherwise
   */
  protected boolean checkMountPoint(File directory) {

    String methodLogName = "FileCopierTask::checkMountPoint()";
    logger.trace(methodLogName);

    // Starts true and can only be cleared; each check below ANDs into it, and any exception forces
    // false.
    boolean good=true;
    
    try {
      
      // Reads the disk record stored under this mount point and leaves the DAO and the record in
      // the shared fields.
      d_diskDao = config.getNgasDiskDAOXML(directory.getAbsolutePath());
      
      List<NgasDisk> disks = d_diskDao.findAll();
      // Zero or several records make the mount point invalid; the thrown Exception lands in the
      // catch below and yields false.
      if (disks.size() != 1) {
        throw new Exception(
                            config.getString("dts.disk.infofile")+
                            " contains "+
                            disks.size()+
                            " entries: there should be only one");
      }
      
      d_ngasDisk = d_diskDao.findAll().get(0);
      
      // An exception from validate is also caught below and turns into false.
      NgasDisk.validate(d_ngasDisk);
      
      // Check if the disk is mounted
      if(d_ngasDisk.getMounted().shortValue() == 0) {
        logger.debug(methodLogName+
                     " -  Disk "+
                     d_ngasDisk.getDiskId()+"/"+
                     d_ngasDisk.getLogicalName()+
                     " is not mounted");
        good = false;
      }
      
      // Check if destination directories exist on disk and create them
      good &= config.checkAndCreateDir(directory.getAbsolutePath()+FS+
                                       config.getString("dts.directories.destination.data"),
                                       true);      
      good &= config.checkAndCreateDir(directory.getAbsolutePath()+FS+
                                       config.getString("dts.directories.destination.message"),
                                       true);
    }
    catch(Exception e) {
      logger.debug(methodLogName +
                   " - Invalid mount point "+
                   directory.getAbsolutePath()+
                   ": "+
                   e.getMessage());
      good = false;
    }
    
    logger.debug(methodLogName +
                 " - Returning "+good+" for "+
                 directory.getAbsolutePath());
    
    return good;
    
  }

  /**
   * This methods returns a File object that represents a disk 
   * in the vector that has at least the passed size of free space.
   * Disks without enough free space are marked as unmounted.
   *
   * @param   directories  Directories to check for free space
   * @param   size         Required size
   * @return  First element of directories that has enough free space
   */
  protected File getFreeDisk(Vector<File> directories, long size) {

    String methodLogName = "FileCopierTask::getFreeDisk()";
    logger.trace(methodLogName);
    
    // Returns the first disk, in the given order, that has room; every disk tested before it is
    // marked unmounted. A search for a size that fits nowhere therefore unmounts every disk and
    // returns null.
    for(File f : directories) {
      logger.debug(methodLogName+" - Checking "+
                  size+" free space in "+f.getAbsolutePath());
      
      if(checkFreeSpace(f, size)) {
        logger.debug(methodLogName+" - Found enough free space in "+
                     f.getAbsolutePath());
        return f;
      }
      logger.debug(methodLogName+" - Not enough free space in "+
                   f.getAbsolutePath()+": unmounting it");

      // Unmount disk
      try {  
        
        // The record is read again from the XML DAO, flagged as unmounted and saved there. The
        // same object is then saved to the Sybase disks table through a new connection.
        d_diskDao = config.getNgasDiskDAOXML(f.getAbsolutePath());
        
        List<NgasDisk> disks = d_diskDao.findAll();
        // A record count other than one is thrown as DAOException so the shared catch logs it and
        // the loop moves on without unmounting that disk.
        if (disks.size() != 1) {
          throw new DAOException(
                                 config.getString("dts.disk.infofile")+
                                 " contains "+
                                 disks.size()+
                                 " entries: there should be only one");
        }
        
        NgasDisk disk = d_diskDao.findAll().get(0);
        
        NgasDisk.validate(disk);
        
        disk.setMounted((short) 0);                
        d_diskDao.update(disk);   

        // One database connection is opened and closed per disk passed over.
        Connection conn = 
          SybaseConnectionService.getConnection(config.getString("dts.database.url"),
                                                config.getString("dts.database.username"),
                                                config.getString("dts.database.password"));
        
        d_diskDao =
          new NgasDiskDAOSyb(conn, 
                             config.getString("dts.database.disks.table"),
                             config.getString("dts.database.files.table"));
        
        d_diskDao.update(disk);   

        SybaseConnectionService.closeConnection(conn);
        
      }
      catch(DAOException e) {
        // Errors are only logged; the disk is skipped either way and the search continues.
        logger.error(methodLogName+" - "+e.getMessage());
      } 
      catch (ConnectionServiceException e) {
        logger.error(methodLogName+" - "+e.getMessage());
      }
    }

    logger.debug(methodLogName+" - No disks found with enough free space");
    return null;
  }

  /**
   * This methods checks if the disk in the passed directory
   * has at least the passed amount of free space, plus a 1 MB margin.
   *
   * @param   dir   Directory to check for free space
   * @param   size  Required size in dir
   * @return  true if there is at least size of free space in dir
   */
  protected boolean checkFreeSpace(File dir, long size) {
    
    try {      

      // freeSpaceKb gives kilobytes, so it is scaled to bytes. Example: size 1000 needs more than
      // 1049576 bytes, so 1025 KB passes and 1024 KB does not. Any exception, such as a path that
      // cannot be queried, gives false.
      long freeSpaceKb = FileSystemUtils.freeSpaceKb(dir.getAbsolutePath());
      if( (freeSpaceKb*1024L) > (size+1048576L)) {
        return true;
      }

    }
    catch(Exception e) { }

    return false;

  }

  /**
   * Copier
   *
   * @param   file      Source file to be copied
   * @param   destDir   Destination directory
   * @return  true if copy was successful, false otherwise
   */
  protected boolean copy(File file, File destDir) {

    String methodLogName = "FileCopierTask::copy()";
    logger.trace(methodLogName);

    // Chooses between the in-process channel copy and the external command template.
    if(config.getBoolean("dts.internalcopy.enabled")) {
      // Use internal Java copier
    
      FileChannel in = null, out = null;
      File dest = null;
      
      try {
        in = new FileInputStream(file).getChannel(); 
        
        // The copy keeps the source's base name inside destDir.
        dest = new File(destDir.getPath()+FS+file.getName());
        
        // Creates missing parents here, so a failed mkdirs in process can still be recovered.
        if(!dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
          logger.error(methodLogName+" - Error creating subdirectory "+dest.getParent());
          return false;
        }
        
        // Opening the output truncates an existing file of the same name on the disk.
        out = new FileOutputStream(dest).getChannel();
        long size = in.size();
        long pos = 0;
        // transferTo may move fewer bytes than asked, so it loops until pos reaches the size read
        // at open; an empty source skips the loop and leaves an empty file.
        while(pos < size)
          pos += in.transferTo(pos, size - pos, out);
      }
      catch(FileNotFoundException e) {
        logger.error(methodLogName+" - "+e.toString());
        return false;
      }
      catch(IOException e) {
        logger.error(methodLogName+" - "+e.toString());
        return false;
      }
      finally {  
        // A failed close returns false from the finally block, replacing any other outcome.
        if (in != null)   
        try {
          in.close();
        }
        catch(IOException e) {
          logger.error(methodLogName+" - "+e.toString());
          return false;
        }
        if (out != null)
        try {
          out.close();
        }        
        catch(IOException e) {
          logger.error(methodLogName+" - "+e.toString());
          return false;
        }
      }
      // Success is judged by equal lengths only, e.g. a 5000 byte source and a 4096 byte copy give
      // false.
      return file.length() == dest.length();
    }
    else {
      
      // Create the command string to copy the file
      String commandStr = copyCommand.replace(FILENAME_KEYWORD,    file.getAbsolutePath()).
                                      replace(DESTINATION_KEYWORD, destDir.getAbsolutePath());
  
      // Prepare the copy command      
      SystemCommand command = new SystemCommand(commandStr);
  
      // Example: template cp $FILENAME $DESTINATION with /raw/a.fits and /mnt/d1/data becomes cp
      // /raw/a.fits /mnt/d1/data.
      logger.info(methodLogName+" - Executing data transfer command ["+commandStr+"]");
  
      // Launch copy command
      int exitStatus = -1;
      // exitStatus stays -1 unless execute returns, and the finally block relies on that.
      try {
        command.setTimeout(config.getInteger("dts.systemcommands.timeout").intValue());
        exitStatus = command.execute();
        
        // Log command standard output and standard error, if any
        String stdout = command.getStandardOutputString();
        String stderr = command.getStandardErrorString();
        if(stdout.length() > 0) {
          logger.info(methodLogName+" -  - [STDOUT] "+stdout);
        }
        if(stderr.length() > 0) {
          logger.info(methodLogName+" -  - [STDERR] "+stderr);
        }
  
      }
      catch(IllegalStateException e) {
        // These return true, but a return in finally replaces the pending one. An exception from
        // setTimeout or execute leaves exitStatus at -1 and the call ends with false; one thrown
        // after a zero exit keeps true.
        logger.error(methodLogName+" - "+e.getMessage());
        return true;
      }
      catch(IOException e) {
        logger.error(methodLogName+" - "+e.getMessage());
        return true;
      }
      catch(InterruptedException e) {
        logger.error(methodLogName+" - "+e.getMessage());
        return true;
      }
      catch(TimeoutException e) {
        logger.error(methodLogName+" - "+e.getMessage());
        return true;
      }
      finally {     
        // Decides the final result: any nonzero status, including the -1 left by an exception,
        // returns false.
        if(exitStatus != 0) {
          logger.error(methodLogName+" - "+command.getStandardErrorString());
          return false;
        }
        else
          logger.info(methodLogName+" - "+command.getStandardOutputString());
      }
      return true;
    }

  }
  
  /**
   * Manual check of mount point discovery and disk selection on a fixed directory. Since
   * getFreeDisk unmounts every disk it passes over, running it can change the stored disk records.
   */
  public static void main(String args[]) {
    
    BasicConfigurator.configure();
    Logger topLogger = Logger.getLogger("org.renvivel");
    topLogger.setLevel(Level.INFO);
  
    DTSConfiguration config = new DTSConfiguration();
    config.configure(args);

    FileCopierTask task = new FileCopierTask(config);

    Vector<File> files = task.getMountPoints(new File("/diskb/someuser/data"));
    for(File f : files)
      System.out.println(f.getName());

    // Sizes grow from 1000 bytes to 1000000000000 bytes; each line prints true when no disk had
    // room.
    System.out.println(task.getFreeDisk(files, 1000) == null);
    System.out.println(task.getFreeDisk(files, 1000000) == null);
    System.out.println(task.getFreeDisk(files, 1000000000) == null);
    System.out.println(task.getFreeDisk(files, 1000000000000L) == null);

    try {
    System.out.println(FileSystemUtils.freeSpaceKb("/diskb"));
    System.out.println(FileSystemUtils.freeSpaceKb("/diskb/someuser"));
    }
    catch(Exception e) {}
    
  }

}
