package org.renvivel.util.dal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.TransferRequest.FIELDS;
import org.renvivel.util.dal.TransferRequest.Status;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 * This class implements the TransferRequestDAO interface to access TRQ files
 * from a file system.
 *
 * @see TransferRequestDAO
 *
 */
public class TransferRequestDAOFile implements TransferRequestDAO {

  /**
   * Logger.
   */
  static final Logger logger = Logger.getLogger(TransferRequestDAOFile.class);

  /**
   * This class name for logging purposes
   */
  private static final String classLogName = "TransferRequestDAOFile";

  /**
   * This is constants for TRQ file management
   */
  // TRQ begin and end keywords
  private final static String BEGIN = "TRANSFER.REQUEST.BEGIN";
  private final static String END = "TRANSFER.REQUEST.END";
  // TRQ card separator
  private static final String EOL = System.getProperty("line.separator");
  // Map between transfer request status and directory
  Map<Status, File> statusDirMap = null;
  // keywords
  final String FILEID = "FILEID";
  final String FILENAME = "FILENAME";
  final String UNCOMPRESSED_FILENAME = "UNCOMPRESSED.FILENAME";
  final String TRANSFER_METHOD = "TRANSFER.METHOD";
  final String TRANSFER_PRIORITY = "TRANSFER.PRIORITY";
  final String COMPRESSION_METHOD = "COMPRESSION.METHOD";
  final String SIZE = "SIZE";
  final String UNCOMPRESSED_SIZE = "UNCOMPRESSED.SIZE";
  final String CHECKSUM = "CHECKSUM";
  final String TRANSFER_CATG = "TRANSFER.CATG";
  final String USER = "USER";
  final String DESTDIR = "DESTDIR";
  final String MULTI_FILE_COMPONENTS = "MULTI.FILE.COMPONENTS";
  final String CREATION_TIME = "CREATION.TIME";

  /*
   * Directory of TRQ file depending of its status
   */
  final File incomingDirectory;
  final File processingDirectory;
  final File processedDirectory;
  final File rejectedDirectory;
  /**
   * extension used for the transfer request file name.
   */
  String transferRequestExtension;

  // Tool to check transfer request validity
  TransferRequestValidator transferRequestValidator = null;

  // date format used in the TRQ file
  private final SimpleDateFormat dateFormat =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /**
   * Constructor.
   * @param incomingDirectory directory for incoming TRQ file.
   * @param processingDirectory directory for processing TRQ file.
   * @param processedDirectory directory for processed TRQ file.
   * @param rejectedDirectory directory for rejected TRQ file.
   * @param transferRequestExtension filename extension used for the transfer
   * request files.
   * @param transferRequestValidator validate a transfer request.
   * @throws DAOException if the specified directories do not exist.
   * @throws IllegalArgumentException if some parameters are missing.
   */
  public TransferRequestDAOFile(File incomingDirectory,
      File processingDirectory, File processedDirectory, File rejectedDirectory,
      String transferRequestExtension,
      TransferRequestValidator transferRequestValidator) throws DAOException {
    // Checks the needed input parameters
    if ((incomingDirectory == null) || (processingDirectory == null)
        || (processedDirectory == null) || (rejectedDirectory == null)
        || (transferRequestExtension == null)
        || (transferRequestValidator == null)) {
      String message =
          "Missing parameter" + " to instantiate a " + "TransferRequestDAOFile"
              + " object";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    // Instantiates the directory attributes and checks them
    if ((!incomingDirectory.exists()) || (!incomingDirectory.isDirectory())) {
      String message = incomingDirectory + " does not exist ";
      logger.error(message);
      throw new DAOException(message);
    } else if ((!processingDirectory.exists())
        || (!processingDirectory.isDirectory())) {
      String message = processingDirectory + " does not exist ";
      logger.error(message);
      throw new DAOException(message);
    } else if ((!processedDirectory.exists())
        || (!processedDirectory.isDirectory())) {
      String message = processedDirectory + " does not exist ";
      logger.error(message);
      throw new DAOException(message);
    } else if ((!rejectedDirectory.exists())
        || (!rejectedDirectory.isDirectory())) {
      String message = rejectedDirectory + " does not exist ";
      logger.error(message);
      throw new DAOException(message);
    } else {
      this.incomingDirectory = incomingDirectory;
      this.processingDirectory = processingDirectory;
      this.processedDirectory = processedDirectory;
      this.rejectedDirectory = rejectedDirectory;
      this.transferRequestValidator = transferRequestValidator;
      // Status<->Directory map
      statusDirMap = new HashMap<Status, File>();
      // Every Status used by findByStatus, updateStatus and delete must have an entry here, since
      // a missing entry is reported as a DAOException at call time.
      statusDirMap.put(Status.INCOMING, incomingDirectory);
      statusDirMap.put(Status.PROCESSING, processingDirectory);
      statusDirMap.put(Status.PROCESSED, processedDirectory);
      statusDirMap.put(Status.REJECTED, rejectedDirectory);
      // Transfer request filename extension
      this.transferRequestExtension = transferRequestExtension;
    }
  }

  /**
   * This constructor starts with the incomingDirectory only, for users that
   * only need to create files into incomingDirectory.
   *
   * @param incomingDirectory directory for incoming TRQ file.
   * @param transferRequestExtension filename extension used for the transfer
   * request files.
   * @param transferRequestValidator validate a transfer request
   * @throws DAOException if the specified directories do not exist.
   * @throws IllegalArgumentException if some parameters are missing.
   */
  public TransferRequestDAOFile(File incomingDirectory,
      String transferRequestExtension,
      TransferRequestValidator transferRequestValidator) throws DAOException {
    // Checks the needed input parameters
    if ((incomingDirectory == null) || (transferRequestExtension == null)) {
      String message =
          "Missing parameter" + " to instantiate a " + "TransferRequestDAOFile"
              + " object";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    // Instantiates the directory attributes and checks them
    if ((!incomingDirectory.exists()) || (!incomingDirectory.isDirectory())) {
      String message = incomingDirectory + " does not exist ";
      logger.error(message);
      throw new DAOException(message);
    } else {
      this.incomingDirectory = incomingDirectory;
      // Only INCOMING is mapped in this mode, so save works, but any operation that touches
      // PROCESSING, PROCESSED or REJECTED fails with "No directory associated".
      this.processingDirectory = null;
      this.processedDirectory = null;
      this.rejectedDirectory = null;
      // Status<->Directory map
      statusDirMap = new HashMap<Status, File>();
      statusDirMap.put(Status.INCOMING, incomingDirectory);
      // Transfer request filename extension
      this.transferRequestExtension = transferRequestExtension;
      // Unlike the full constructor, this one does not require a validator. save and isValid call
      // it without a null check.
      this.transferRequestValidator = transferRequestValidator;
    }
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#findByStatus(org.renvivel.util.dal.TransferRequest.Status)
   */
  public List<TransferRequest> findByStatus(Status status) throws DAOException {

    // This method's name
    String methodLogName = classLogName + "::findByStatus()";
    logger.trace(methodLogName);

    if (status == null) {
      String message = "Status is missing";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    // Only files with the transfer request extension
    FileFilter filter = new FileFilter() {
      // The match is on the name suffix only. Subdirectories whose names end with the extension
      // are accepted too, and unreadable files are dropped here with a warning instead of being
      // rejected.
      public boolean accept(File file) {
        boolean accepted = file.getName().
            endsWith(transferRequestExtension);
        // Checks if the file is readable
        if (accepted && !file.canRead()) {
          logger.warn(classLogName + "::findByStatus() - "
              + "Can not read file " + file.getAbsolutePath());
          accepted = false;
        }
        return accepted;
      }
    };

    File statusDir = statusDirMap.get(status);
    if (statusDir == null) {
      String message = classLogName
          + "::findByStatus() - No directory " + "associated to status "
          + status;
      logger.error(message);
      throw new DAOException(message);
    }

    // Gets all the transfer request files in the given directory
    File[] fileArray = statusDir.listFiles(filter);
    List<TransferRequest> listFile = new ArrayList<TransferRequest>();
    TransferRequest curTransferRequest = null;
    for (int i = 0 ; i < fileArray.length ; i++) {
      try {
        curTransferRequest = load(fileArray[i]);
      } catch (DAOException daoe) {
        curTransferRequest = null;
      } finally {
        // The decision is made in the finally block so that a file whose load threw is handled the
        // same way as one that returned null: either one is moved to REJECTED and left out of the
        // returned list.
        if (curTransferRequest != null) {
          // Sets the new transfer request status
          curTransferRequest.setStatus(status);
          // and adds the TR to the list
          listFile.add(curTransferRequest);
        } else {
          logger.error("Could not build a transfer" + " request from "
              + fileArray[i]);
          // Moves the file in the REJECTED directory
          File destDir = statusDirMap.get(Status.REJECTED);
          // With the single-directory constructor REJECTED has no directory, so the first
          // unreadable file in INCOMING aborts the whole listing with this exception.
          if (destDir == null) {
            String message = "No directory " + "associated to "
                + Status.REJECTED;
            logger.error(message);
            throw new DAOException(message);
          }
          if (FileSystemOperations.moveToDir(fileArray[i], destDir)) {
            logger.info(classLogName + "::findByStatus() - "
                + fileArray[i] + " moved to "
                + statusDirMap.get(Status.REJECTED));
          } else {
            logger.error(classLogName + "::findByStatus() -  "
                + "Could not move " + fileArray[i].getAbsolutePath()
                + "to " + statusDirMap.get(Status.REJECTED));
          }
        }
      }
    }

    return listFile;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#updateStatus(org.renvivel.util.dal.TransferRequest,
   * org.renvivel.util.dal.TransferRequest.Status)
   */
  public int updateStatus(TransferRequest transferRequest, Status status)
      throws DAOException {
    // This method's name
    String methodLogName = classLogName + "::updateStatus()";
    logger.trace(methodLogName);

    // Initializes the returned value
    int nbUpdatedFiles = 0;

    if (transferRequest == null) {
      String message = classLogName + "::updateStatus() "
          + "No transfer request available";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    if (status == null) {
      String message = "No status value " + "available";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    if (transferRequest.getRequestId() == null) {
      String message = "Transfer request " + "should get an identifier";
      logger.error(message);
      throw new DAOException(message);
    }

    String trFileName = transferRequest.getRequestId();
    // Gets the status of the TR
    Status trStatus = transferRequest.getStatus();
    if (trStatus == null) {
      String message = "No status associated " + "to transfer request "
          + trFileName;
      logger.error(message);
      throw new DAOException(message);
    }

    // Determines the actual directory
    File currentDir = statusDirMap.get(trStatus);
    if (currentDir == null) {
      String message = "No directory " + "associated to status "
          + trStatus + " for transfer " + "request " + trFileName;
      logger.error(message);
      throw new DAOException(message);
    }

    // Builds the file name
    File transferRequestFile = new File(currentDir.getAbsolutePath()
        + File.separatorChar + trFileName);
    if (!transferRequestFile.exists()) {
      String message = transferRequestFile + " does not exist";
      logger.error(message);
      throw new DAOException(message);
    }

    // Moves the file in the directory associated to the given status
    File destDir = statusDirMap.get(status);
    if (destDir == null) {
      String message = "No directory " + "associated to " + status;
      logger.error(message);
      throw new DAOException(message);
    }
    // The in-memory status changes only when the move succeeds. A failed move returns 0 instead of
    // throwing, and the request keeps its old status.
    if (FileSystemOperations.moveToDir(transferRequestFile, destDir)) {
      transferRequest.setStatus(status);
      logger.debug(classLogName + "::updateStatus() - " + transferRequestFile.getAbsolutePath() + " moved to "
          + statusDirMap.get(status));
      nbUpdatedFiles = 1;
    } else {
      logger.error(classLogName + "::updateStatus() -  "
          + "Could not move "
          + transferRequestFile.getAbsolutePath()
          + " to " + statusDirMap.get(status));
      nbUpdatedFiles = 0;
    }

    return nbUpdatedFiles;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#save(org.renvivel.util.dal.TransferRequest)
   */
  public int save(TransferRequest transferRequest) throws DAOException {
    //temp file extension
    final String TEMP_FILE_EXT = ".tmp";

    // This method's name
    String methodLogName = classLogName + "::save()";

    int nbSavedTransferRequest = 0;

    // Checks the transferRequest object
    if (transferRequest == null) {
      throw new IllegalArgumentException(
          methodLogName + " - transferRequest must not be null");
    }

    // Validates the transferRequest
    if (!transferRequestValidator.isValid(transferRequest)) {
      String message = methodLogName
          + " - Cannot save a non valid" + " TransferRequest.";
      logger.error(message);
      throw new DAOException(message);
    }

    // Retrieves the associated directory
    File trDir = statusDirMap.get(Status.INCOMING);

    // Gets the structure of the file name
    String fileName = transferRequest.getFileName();
    // Checks the file name
    if (fileName == null) {
      String message = "Could not build a file name" + " as file name field is null";
      logger.error(message);
      throw new DAOException(message);
    }

    File proviFile = new File(fileName);
    // Only the last path segment of the file name is kept, so the request always lands directly in
    // INCOMING. For example, "a/b/x.fits" with extension ".trq" becomes "<incoming>/x.fits.trq".
    fileName = trDir.getAbsolutePath() + File.separatorChar +
        proviFile.getName() + this.transferRequestExtension;
    // The request is written under a ".tmp" name first and renamed only once complete. The
    // temporary name no longer ends with the request extension, so findByStatus never picks up a
    // half-written file.
    String tempFileName = fileName + TEMP_FILE_EXT;

    // Opens the temporary file in write mode
    try {
      FileWriter trFileWriter = new FileWriter(new File(tempFileName));

      // Adds a keyword to begin the TRQ file writing
      trFileWriter.write(BEGIN);
      trFileWriter.write(EOL);

      String key;
      String value;
      String currentCard;

      /*
       * Loop of the write part
       */
      // _file_id
      if (transferRequest.getFileId() != null) {
        key = FILEID;
        value =
            transferRequest.getFileId();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _file_name
      if (transferRequest.getFileName() != null) {
        key = FILENAME;
        value =
            transferRequest.getFileName();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _uncompressed_file_name
      if (transferRequest.getUncompressedFileName() != null) {
        key = UNCOMPRESSED_FILENAME;
        value =
            transferRequest.getUncompressedFileName();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _transfer_method
      if (transferRequest.getTransferMethod() != null) {
        key = TRANSFER_METHOD;
        value =
            transferRequest.getTransferMethod();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // transfer_priority
      if (transferRequest.getTransferPriority() != null) {
        key = TRANSFER_PRIORITY;
        value =
            String.valueOf(transferRequest.getTransferPriority());
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // compression_method
      if (transferRequest.getCompressionMethod() != null) {
        key = COMPRESSION_METHOD;
        value =
            transferRequest.getCompressionMethod();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _size
      if (transferRequest.getSize() != null) {
        key = SIZE;
        value =
            String.valueOf(transferRequest.getSize());
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _uncompressed_size
      if (transferRequest.getUncompressedSize() != null) {
        key = UNCOMPRESSED_SIZE;
        value =
            String.valueOf(transferRequest
                .getUncompressedSize());
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // checksum
      if (transferRequest.getChecksum() != null) {
        key = CHECKSUM;
        value =
            String.valueOf(transferRequest.getChecksum());
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // transfer_catg
      if (transferRequest.getTransferCatg() != null) {
        key = TRANSFER_CATG;
        value =
            transferRequest.getTransferCatg();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _user
      if (transferRequest.getUser() != null) {
        key = USER;
        value =
            transferRequest.getUser();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // _destdir
      if (transferRequest.getDestDir() != null) {
        key = DESTDIR;
        value =
            transferRequest.getDestDir();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // multi_file_components
      if (transferRequest.getMultiFileComponents() != null) {
        key = MULTI_FILE_COMPONENTS;
        value =
            transferRequest.getMultiFileComponents();
        currentCard = key + " = " + value;
        trFileWriter.write(currentCard);
        trFileWriter.write(EOL);
      }

      // creation.time
      key = CREATION_TIME;
      // The creation time is always taken from the clock when the file is saved, never from the
      // request object. The same instant is written to the file and stored back on the request, so
      // both hold the same millisecond value.
      Long creationTime = System.currentTimeMillis();
      // Written as "yyyy-MM-dd'T'HH:mm:ss.SSS", so 0 ms renders as 1970-01-01T00:00:00.000 when
      // the default zone is UTC. setTrField parses with the same formatter, so the value survives
      // a save followed by a load.
      currentCard = key + " = " + dateFormat.format(creationTime);
      trFileWriter.write(currentCard);
      transferRequest.setCreationTime(creationTime);
      trFileWriter.write(EOL);

      // Adds a keyword to end the TRQ file writing
      trFileWriter.write(END);

      // Closes the temporary file
      trFileWriter.close();

    } catch (IOException ioe) {
      String message = "Could not open TRQ "
          + "temporary file " + tempFileName
          + " IOException " + ioe.getMessage();
      logger.error(message);
      throw new DAOException(message);
    }

    // Renames the temp file with the proper extension
    File transferRequestFile = new File(tempFileName);
    File destFile = new File(fileName);

    // The request id is set to the final file name only after a successful rename, because
    // updateStatus and delete rebuild the file path from that id and the current status directory.
    if (transferRequestFile.renameTo(destFile)) {
      transferRequest.setStatus(Status.INCOMING);
      transferRequest.setRequestId(destFile.getName());
      logger.debug(destFile.getAbsolutePath()
          + " successfully created");
      nbSavedTransferRequest = 1;
    } else {
      String message = "Could not rename " + tempFileName + " to "
          + fileName;
      logger.error(message);
      // The request is marked REJECTED in memory, but the temporary file stays in INCOMING and is
      // not moved anywhere.
      transferRequest.setStatus(Status.REJECTED);
      throw new DAOException(message);
    }
    return nbSavedTransferRequest;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#delete(org.renvivel.util.dal.TransferRequest)
   */
  public int delete(TransferRequest transferRequest) throws DAOException {
    // This method's name
    String thisMethod = classLogName + "::delete()";

    int nbDeletedTransferRequests = 0;

    // Checks the transferRequest object
    if (transferRequest == null) {
      throw new IllegalArgumentException(
          thisMethod + " - transferRequest " + "must not be null");
    }

    // Gets the directory associated to the TR status
    File trDir = statusDirMap.get(transferRequest.getStatus());
    if (trDir == null) {
      String message = thisMethod + " - Status not valid " + "for transfer request";
      logger.error(message);
      throw new DAOException(message);
    }

    // Gets the TR file name
    String fileName = transferRequest.getRequestId();
    if (fileName == null) {
      String message = "No identifier for the " + "transfer request";
      logger.error(message);
      throw new DAOException(message);
    }
    // The path is built the same way as in updateStatus, from the status directory plus the
    // request id.
    File trFile = new File(trDir.getAbsolutePath() + File.separatorChar
        + fileName);
    // A file that is already gone is treated as an error, not as a successful deletion.
    if (!trFile.exists()) {
      String message = thisMethod
          + " - file " + trFile
          + " does not exist";
      logger.error(message);
      throw new DAOException(message);
    }

    /*
     * Deletes the file
     */
    if (FileSystemOperations.delete(trFile)) {
      logger.debug(trFile + " successfully deleted");
      nbDeletedTransferRequests = 1;
    } else {
      String message = "Could not delete " + trFile;
      logger.error(message);
      throw new DAOException(message);
    }

    return nbDeletedTransferRequests;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#isValid(org.renvivel.util.dal.TransferRequest)
   */
  public Boolean isValid(TransferRequest transferRequest) {
    // This method's name
    String methodLogName = classLogName + "::isValid";

    if (transferRequest == null) {
      throw new IllegalArgumentException(
          methodLogName + " - transferRequest must not be null");
    }

    // Returns whether the transfer request is valid or not
    return transferRequestValidator.isValid(transferRequest);
  }

  /**
   * This private method loads a transfer request file.
   *
   * @param transferRequestFile transfer request file.
   * @return a TransferRequest.
   * @throws DAOException when an error related to the data access is raised.
   */
  private TransferRequest load(File transferRequestFile) throws DAOException {
    // Method's name
    String methodLogName = classLogName + "::load";
    logger.trace(methodLogName);

    // Instantiates the new transfer request
    TransferRequest transferRequest = new TransferRequest();
    // Sets the request Id with the file name
    transferRequest.setRequestId(transferRequestFile.getName());

    BufferedReader trFileReader;
    boolean endKeywordFound;
    // Opening the transfer request file in reading mode
    try {
      logger.debug(methodLogName + " - Opening file "
          + transferRequestFile);
      trFileReader = new BufferedReader(new FileReader(transferRequestFile));
      endKeywordFound = false;
    } catch (FileNotFoundException fnfe) {
      String message = "Could not open file "
          + transferRequestFile + " : " + fnfe.getMessage();
      logger.error(methodLogName + " - " + message);
      throw new DAOException(message);
    }

    try {// Reads the first line
      String currentLine;
      currentLine = trFileReader.readLine();
      // A zero-length file has no first line at all and is reported as empty rather than as a bad
      // format.
      if (currentLine == null) {
        String message = "File " + transferRequestFile + " is empty.";
        logger.error(methodLogName + " - " + message);
        throw new DAOException(message);
      }
      // Checks the file format
      if (!(currentLine.equals(BEGIN))) {
        String message = "File " + transferRequestFile + " is not a valid" +
            " TransferRequest because it doesn't start with '" +
            BEGIN + "'.";
        logger.error(methodLogName + " - " + message);
        throw new DAOException(message);
      }

      /*
       * Loop of the read part
       */
      while ((currentLine = trFileReader.readLine()) != null) {
        logger.debug(methodLogName + " - Parsing line: " + currentLine);
        // Throws an exception if the END keyword has been already read
        if (endKeywordFound) {
          String message = "File '" + transferRequestFile + "' is not" +
              " a valid TransferRequest because it doesn't end with '" +
              END + "'.";
          logger.error(methodLogName + " - " + message);
          throw new DAOException(message);
        }
        // Checks if the END keyword of the file is read
        if (currentLine.equals(END)) {
          // END is recorded rather than returned at once, so that the next loop pass can reject
          // any trailing content and the check after the loop can reject a file with no END at
          // all.
          endKeywordFound = true;
          continue;
        }
        // Ignores empty lines
        if (currentLine.trim().equals("")) {
          continue;
        }
        /*
         * Splits the current line to get the key/value
         */
        String[] currentCard = currentLine.split("=", 2);
        if (currentCard.length != 2) {
          String message = "Could not parse " + "line " + currentLine;
          logger.error(methodLogName + " - " + message);
          throw new DAOException(message);
        }

        // Both key and value are trimmed, so the " = " spacing that save writes is optional when
        // the file is read.
        if (setTrField(transferRequest, currentCard[0].trim(),
            currentCard[1].trim()) != 0) {
          String message = "Failed to set value " + currentCard[1]
              + " associated to " + currentCard[0] + " from "
              + transferRequestFile;
          logger.error(message);
          throw new DAOException(message);
        }
      }

      // Checks if the END keyword has been read
      if (!endKeywordFound) {
        String message =
            "File '" + transferRequestFile
                + "' is not a valid TransferRequest because it doesn't end" +
                " with '" + END + "'.";
        logger.error(methodLogName + " - " + message);
        throw new DAOException(message);
      }

    } catch (IOException ioe) {
      String message = "An IO error occurred whilst reading " +
          "from TRQ file '" + transferRequestFile + "' : " +
          ioe.getMessage();
      logger.error(methodLogName + " - " + message);
      throw new DAOException(message);
    } finally {
      try {
        // Closes the reader
        logger.debug(methodLogName + " - Closing file "
            + transferRequestFile);
        // This runs on every path after the file opened. A failure to close replaces whatever
        // exception the body raised with a new DAOException.
        trFileReader.close();
      } catch (IOException ioe) {
        String message = "Could not close file " + transferRequestFile + " : "
            + ioe.getMessage();
        logger.error(methodLogName + " - " + message);
        throw new DAOException(message);
      }
    }
    return transferRequest;
  }

  /**
   * This private method sets the field related to the input keyword with the
   * given value.
   *
   * @param transferRequest the transfer request that need to be set.
   * @param key the keyword.
   * @param value the value to associate to the field.
   * @return 0 if the value has been set correctly, -1 otherwise.
   */
  private int setTrField(TransferRequest transferRequest, String key,
      String value) {
    int retStatus = 0;

    try {
      if (key.compareTo(FILEID) == 0) {
        transferRequest.setFileId(value);
      } else if (key.compareTo(FILENAME) == 0) {
        transferRequest.setFileName(value);
      } else if (key.compareTo(UNCOMPRESSED_FILENAME) == 0) {
        transferRequest.setUncompressedFileName(value);
      } else if (key.compareTo(TRANSFER_METHOD) == 0) {
        transferRequest.setTransferMethod(value);
      } else if (key.compareTo(TRANSFER_PRIORITY) == 0) {
        // A non-numeric or out-of-range value throws NumberFormatException. It is caught below and
        // turned into -1, which makes load reject the whole file.
        transferRequest.setTransferPriority(Integer.valueOf(value));
      } else if (key.compareTo(COMPRESSION_METHOD) == 0) {
        transferRequest.setCompressionMethod(value);
      } else if (key.compareTo(SIZE) == 0) {
        transferRequest.setSize(Long.valueOf(value));
      } else if (key.compareTo(UNCOMPRESSED_SIZE) == 0) {
        transferRequest.setUncompressedSize(Long.valueOf(value));
      } else if (key.compareTo(CHECKSUM) == 0) {
        transferRequest.setChecksum(value);
      } else if (key.compareTo(TRANSFER_CATG) == 0) {
        transferRequest.setTransferCatg(value);
      } else if (key.compareTo(USER) == 0) {
        transferRequest.setUser(value);
      } else if (key.compareTo(DESTDIR) == 0) {
        transferRequest.setDestDir(value);
      } else if (key.compareTo(MULTI_FILE_COMPONENTS) == 0) {
        transferRequest.setMultiFileComponents(value);
      } else if (key.compareTo(CREATION_TIME) == 0) {
        // This must use the same pattern that save writes, or the files written by this class
        // could not be read back.
        transferRequest.setCreationTime(new Long(dateFormat.parse(value).getTime()));
      } else {
        logger.error(key + " is not a valid keyword");
        retStatus = -1;
      }
    } catch (NumberFormatException ne) {
      logger.error("NumberFormatException raised for " +
          key + " Bad value : " + value);
      retStatus = -1;
    } catch (ParseException e) {
      logger.error("ParseException raised for " +
          key + " Bad value : " + value);
      retStatus = -1;
    }
    return retStatus;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#findByDateGreaterThan(java.util.Date,
   * java.lang.String, org.renvivel.util.dal.TransferRequest.Status,
   * org.renvivel.util.dal.TransferRequest.FIELDS,
   * org.renvivel.util.dal.TransferRequestDAO.SortingOrder)
   */
  @Override
  public List<TransferRequest> findByDateGreaterThan(Date startDate,
      String instrumentList, TransferRequest.Status status,
      TransferRequest.FIELDS orderBy, TransferRequestDAO.SortingOrder sortingOrder)
      throws DAOException {
    // Method's name
    String methodLogName = classLogName + "::findByDateGreaterThan()";

    List<TransferRequest> emptyList = new ArrayList<TransferRequest>();

    // This always returns an empty list and ignores every argument.
    logger.warn(classLogName + "::findByDateGreaterThan() - Method not implemented");

    return emptyList;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#findByDate(java.util.Date,
   * java.lang.String, java.util.List, java.lang.String,
   * java.util.List,
   * org.renvivel.util.dal.TransferRequestDAO.SortingOrder)
   */
  @Override
  public List<TransferRequest> findByDate(Date obsDate,
      String instrumentList,
      List<Status> statusList, String fileType,
      List<FIELDS> orderByList,
      TransferRequestDAO.SortingOrder sortingOrder)
      throws DAOException {
    // Method's name
    String methodLogName = classLogName + "::findByDate()";

    List<TransferRequest> emptyList = new ArrayList<TransferRequest>();

    // This always returns an empty list and ignores every argument.
    logger.warn(classLogName + "::findByDate() - Method not implemented");

    return emptyList;
  }

  /**
   * (non-Javadoc)
   *
   * @see org.renvivel.util.dal.TransferRequestDAO#deleteByStatus(org.renvivel.util.dal.TransferRequest.Status)
   */
  @Override
  public void deleteByStatus(Status status) throws DAOException {
    // Method's name
    String methodLogName = classLogName + "::deleteByStatus()";
    logger.trace(classLogName + "::deleteByStatus()");

    if (status == null) {
      String message = "Status is missing";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }

    // This lookup returns non-null whenever findByStatus below completes, because findByStatus
    // throws for a status that has no directory.
    File statusDir = statusDirMap.get(status);

    // findByStatus moves unloadable files to REJECTED first, so only files that parse are deleted
    // here. The first failed delete throws and leaves the remaining files in place.
    List<TransferRequest> trqs = findByStatus(status);
    for (TransferRequest trq : trqs) {
      File trqFile = new File(statusDir.getAbsolutePath() +
          System.getProperty("file.separator") + trq.getRequestId());
      if (trqFile.delete()) {
        logger.info(trqFile.getAbsolutePath() + " successfully deleted");
      } else {
        throw new DAOException("unable to delete " + trqFile.getAbsolutePath());
      }
    }
  }
}
