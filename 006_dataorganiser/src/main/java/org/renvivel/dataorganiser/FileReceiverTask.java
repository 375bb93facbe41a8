package org.renvivel.dataorganiser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * <p>FileReceiverTask is the initial processing stage of the data-organiser pipeline.
 *   It collects the raw files found in the raw file directory and makes them known
 *   to the downstream pipeline tasks.
 *
 * <p>In offline/daytime mode, all raw files are read once, grouped by OLAS ID and
 *   released as one DOMessage per group, after which a shutdown message is sent.
 *
 * <p>In online/daemon mode, the raw file directory is polled at a regular interval;
 *   every raw file found is released in its own DOMessage and its link is moved to the
 *   processing sub-directory, while unrecognised files are moved to the rejected sub-directory.
 */
public class FileReceiverTask extends ProcessingTask
{
  /**
   * <p>logger
   */
  static final Logger logger = Logger.getLogger(FileReceiverTask.class);

  /**
   * <p>classLogName
   */
  private static final String classLogName = "FileReceiverTask";

  /**
   * <p>the system configuration is 'snapshot' upon construction of FileReceiverTask
   */
  private final DOConfiguration configuration;

  /**
   * <p>flag indicating whether or not the data-organiser will run in offline/daytime mode
   */
  private final boolean daytimeMode;

  /**
   * <p>the filesystem path to the raw file directory
   */
  private final String rawDir;

  /**
   * <p>the filesystem path to the processed raw file sub-directory
   */
  private final String processedDir;

  /**
   * <p>the filesystem path to the in-processing raw file sub-directory
   */
  private final String processingDir;

  /**
   * <p>the filesystem path to the rejected raw file sub-directory
   */
  private final String rejectedDir;

  /**
   * <p>the file polling interval (seconds) [ignored in offline/daytime mode]
   */
  private final int pollingInterval;

  /**
   * <p>the next file polling time (msec),
   *    stored as a Date for convenient system output [ignored in offline/daytime mode]
   */
  private final Date nextPollingTime;

  /**
   * <p>merged corpus of the keywords used to interrogate raw data files
   */
  private final String[] keywords;

  /**
   * <p>ISO-8601-compatible human-readable date format adopted by the data-organiser
   */
  private final SimpleDateFormat dateFormat =
                                     new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /**
   * <p>only constructor available
   * <p>@param configuration snapshot of the system configuration
   * <p>@thows NullPointerException if the configuration is null
   */
  FileReceiverTask(final DOConfiguration configuration) throws NullPointerException
  {
    // in daytime mode the task runs every second, otherwise at the polling interval
    super(classLogName, 1, configuration.getBoolean("do.daytime.mode").booleanValue() ?
                           1 : configuration.getInteger("do.polling.interval").intValue());
    logger.trace(classLogName+"::"+classLogName+"()");
    this.configuration = configuration;
    // The superclass call above already read this flag; reading it again here keeps the field in
    // step with the chosen run interval, so both must use the same key.
    daytimeMode = configuration.getBoolean("do.daytime.mode");
    rawDir = configuration.getString("do.raw.directory");
    // The sub-directories sit inside the raw directory, so a scan of rawDir also returns their
    // contents; the path checks in batchRawFiles and pollRawFileDir rely on these exact prefixes.
    processedDir =
      rawDir + java.io.File.separator + configuration.getString("do.processed.subdirectory");
    processingDir =
      rawDir + java.io.File.separator + configuration.getString("do.processing.subdirectory");
    rejectedDir =
      rawDir + java.io.File.separator + configuration.getString("do.rejected.subdirectory");
    pollingInterval = configuration.getInteger("do.polling.interval");
    // Set to construction time, so the first poll happens on the first run after the current
    // millisecond has passed.
    nextPollingTime = new Date();
    // Must run after configuration is assigned, since the merge reads the instrument list from
    // that field.
    keywords = getMergedKeywordCorpuses();
  } // public FileReceiverTask(final DOConfiguration configuration)

  /**
   * <p>extract and merge the keyword corpuses of all of the configured instruments
   * <p>@return a list of data-collection keywords combining all of the keywords requested by the reduction rules and frame selectors
   */
  private String[] getMergedKeywordCorpuses()
  {
    logger.trace(classLogName+"::getMergedKeywordCorpuses()");
    // find all of the configured instruments
    final List instrumentNames = configuration.getInstrumentNames();
    // With no configured instruments the corpus holds only the frame selector keywords.
    final int size = instrumentNames.size();
    // combine the keywords of all the configured instruments into a set, sorted and purged of duplicates
    final TreeSet keywordsTree = new TreeSet();
    DOInstrumentConfiguration instrumentConfig = null;
    for (int i = 0; i < size; i++)
    {
      instrumentConfig = configuration.getInstrumentConfiguration((String)instrumentNames.get(i));
      keywordsTree.addAll(Arrays.asList(instrumentConfig.getRuleSet().getRequestedData()));
    } // for (int i = 0; i < size; i++)
    // The frame selector keywords are always added, so every file read can be tested by any
    // FrameSelector.
    keywordsTree.addAll(Arrays.asList(DOInstrumentConfiguration.getFrameSelectorKeywords()));
    // place the keywords into a plain array
    return (String[])keywordsTree.toArray(new String[keywordsTree.size()]);
  } // private String[] getMergedKeywordCorpuses()

  /**
   * <p>this task accepts no incoming messages; every message is rejected.
   *
   * <p>@param message the Message to process
   * <p>@return always false
   */
  protected boolean canProcessMessage(final Message message)
  {
    logger.trace(classLogName+"::canProcessMessage()");
    logger.debug(classLogName+"::canProcessMessage() - rejected message ["+message.getMessageTypeString()+"].");
    return false;
  } // protected boolean canProcessMessage(final Message message)

  /**
   * <p>release the current raw file set or respect the file polling interval upon request
   * <p>@param messages list of Messages to process
   */
  protected void process(final List<Message> messages)
  {
    logger.trace(classLogName+"::process()");
    // Unexpected messages stay in the list and so travel on with the generated ones.
    if (messages.size() != 0)
    {
      logger.warn(classLogName+"::process()"
                 +" - "+messages.size()+" unexpected message"
                 +(messages.size() != 1 ? "s" : "")
                 +" will be forwarded to the next task.");
    } // if (messages.size() != 0)
    if (daytimeMode)
    {
      batchRawFiles(messages);
    } // if (daytimeMode)
    else
    {
      final long currentTime = System.currentTimeMillis();
      // Strictly greater: a run landing exactly on the scheduled millisecond waits for the next
      // run.
      if (currentTime > nextPollingTime.getTime())
      {
        pollRawFileDir(messages);
      }
      else
      {
        logger.debug(classLogName+"::process() - nothing to do yet.");
      }
    }
  } // protected void process(final List<Message> messages)

  /**
   * <p>batch raw files in the directory by OLAS ID and produce a DOMessage for each group
   * <p>@param messages list of Messages to receive the generated DOMessages
   * <p>@throws IllegalStateException
   */
  private void batchRawFiles(final List<Message> messages) throws IllegalStateException
  {
    logger.trace(classLogName+"::batchRawFiles()");
    logger.debug(classLogName+"::batchRawFiles() - preparing to check raw file directory in offline/daytime mode.");
    // receives the raw files read from the directory
    final ArrayList ocaFileList = new ArrayList();
    // receives the files that could not be read as raw files
    final ArrayList ignoreFileList = new ArrayList();
    final DefaultFileFilter defaultFileFilter = new DefaultFileFilter();
    // The default filter is used here, while the polling mode uses the link filter, so the two
    // modes may accept different files.
    final OCAFileFactory ocaFileFactory = new OCAFileFactory(rawDir);
    // scan the directory and read the requested keywords from the files
    ocaFileFactory.createOCAFiles(0, keywords, defaultFileFilter, ocaFileList, ignoreFileList);
    // cast the parsing results into an array
    final OCAFile[] ocaFileArray = (OCAFile[]) ocaFileList.toArray(new OCAFile[ocaFileList.size()]);
    // sort all of the OCAFiles (first by OLAS ID, secondly by MJD-OBS)
    Arrays.sort(ocaFileArray, OCAFileComparator.instance());
    // one set of files per OLAS ID
    final ArrayList outgoingFilesList = new ArrayList();
    TreeSet currentTreeSet = null;
    String previousOlasID = null;
    OCAFile currentOcaFile = null;
    for (int i = 0; i < ocaFileArray.length; i++)
    {
      currentOcaFile = ocaFileArray[i];
      // if we reach a new OLAS ID, start a fresh output set
      if(!OCAFileWrappers.getValueString(currentOcaFile, "OLAS-ID").equals(previousOlasID))
      {
        currentTreeSet = new TreeSet(OCAFileComparator.instance());
        outgoingFilesList.add(currentTreeSet);
        previousOlasID = OCAFileWrappers.getValueString(currentOcaFile, "OLAS-ID");
      } //if the OLAS ID is different
      // add the file to the current output set
      // if the addition succeeds, its OLAS-ID and MJD-OBS values are unique in the directory
      if (currentTreeSet.add(currentOcaFile))
      {
        logger.info(classLogName+"::batchRawFiles()"
                   +" - received file ["+OCAFileWrappers.getValueString(currentOcaFile, "LINKNAME")+"].");
      } //if the file was added successfully
      // if the addition fails, find the conflicting file and drop this one
      else
      {
        final OCAFile[] outputSetArray = (OCAFile[]) currentTreeSet.toArray(new OCAFile[currentTreeSet.size()]);
        Arrays.sort(outputSetArray, OCAFileComparator.instance());
        // The binary search uses the same comparator as the set, so the refused file must be found
        // as a match; a negative index means the set and the comparator disagree.
        final int insertionIndex =
                Arrays.binarySearch(outputSetArray, currentOcaFile, OCAFileComparator.instance());
        if (insertionIndex < 0)
        {
          // the set refused the file, so a conflicting file must exist
          final String assertMessage =
            classLogName+"::batchRawFiles()"
                   +" - file ["+OCAFileWrappers.getValueString(currentOcaFile, "LINKNAME")+"] could not be added to the current set, "
                   +"but no conflicting file could be found.Please report this error as a bug.";
          logger.fatal(assertMessage);
          throw new AssertionError(assertMessage);
        } // if (insertionIndex < 0)
        logger.error(classLogName+"::batchRawFiles()"
                    +" - file ["+OCAFileWrappers.getValueString(currentOcaFile, "LINKNAME")+"]"
                    +" has the same OLAS ID ["+OCAFileWrappers.getValueString(currentOcaFile, "OLAS-ID")+"]"
                    +" and MJD-OBS ["+OCAFileWrappers.getValueString(currentOcaFile, "MJD-OBS")+"]"
                    +" as file ["+OCAFileWrappers.getValueString(outputSetArray[insertionIndex], "LINKNAME")+"]."
                    +" This is not permitted; dropping file ["+OCAFileWrappers.getValueString(currentOcaFile, "LINKNAME")+"] from set.");
      } //else if the file could not be added
    } // for (int i = 0; i < ocaFileArray.length; i++)
    // report the size of each output set and send a DOMessage containing the set for every OLAS ID found
    TreeSet outgoingTreeSet = null;
    for (final ListIterator checkIter = outgoingFilesList.listIterator();checkIter.hasNext();)
    {
      // Every set holds at least one file, because a set is created only together with the file
      // that opened it, so first() cannot fail here.
      outgoingTreeSet = (TreeSet) checkIter.next();
      logger.info(classLogName+"::batchRawFiles()"
                 +" - "+(outgoingTreeSet.size())+" raw file"
                 +((outgoingTreeSet.size() != 1) ? "s" : "")+" received for instrument '"
                 +OCAFileWrappers.getValueString((OCAFile)outgoingTreeSet.first(),"OLAS-ID")+"'.");
      // One type 8 message per OLAS ID, sorted by MJD-OBS through the set's comparator.
      messages.add(new DOMessage(8, outgoingTreeSet, false, 0));
    } //for (final ListIterator checkIter = outgoingFilesList.listIterator();checkIter.hasNext();)
    logger.info(classLogName+"::batchRawFiles()"
               +" - "+(ocaFileArray.length)+" raw file"
               +((ocaFileArray.length != 1) ? "s" : "")+" received in total.");
    File currentFile = null;
    String currentFilePath = null;
    for(final ListIterator nonFITSIter = ignoreFileList.listIterator();nonFITSIter.hasNext();)
    {
      currentFile = (File) nonFITSIter.next();
      currentFilePath = currentFile.getPath();
      // silently ignore the files in the system's own sub-directories
      if(currentFilePath.contains(processedDir) ||
         currentFilePath.contains(processingDir) ||
         currentFilePath.contains(rejectedDir))
      {
        logger.debug(classLogName+"::batchRawFiles()"
                    +" - ignoring ["+currentFilePath+"].");
      }
      // otherwise, say something
      else
      {
        logger.error(classLogName+"::batchRawFiles()"
                    +" - rejected ["+currentFilePath+"].");
      } //else
    } //for (final ListIterator nonFITSIter = ignoreFileList.listIterator();nonFITSIter.hasNext();)
    // daytime mode runs only once: send the shutdown notice
    messages.add(new Message(Message.MSG_FINISH));
    logger.debug(classLogName+"::batchRawFiles() - shutdown message sent.");
    // Closing the task (which interrupts its thread) ends the single daytime pass; the messages
    // queued above are still in the list when process returns.
    this.close();
    logger.debug(classLogName+"::batchRawFiles() - task closure requested.");
  } //private void batchRawFiles(final List<Message> messages)

  /**
   * <p>get all valid raw files from the directory, broadcast them, and move them to the processing directory
   * <p>@param messages list of Messages to receive the generated DOMessages
   */
  private void pollRawFileDir(final List<Message> messages)
  {
    logger.trace(classLogName+"::pollRawFileDir()");
    logger.debug(classLogName+"::pollRawFileDir()"
                +" - preparing to poll raw file directory in online/daemon mode.");
    // receives the raw files read from the directory
    final ArrayList ocaFileList = new ArrayList();
    // receives the files that could not be read as raw files
    final ArrayList ignoreFileList = new ArrayList();
    final DOLinkFileFilter doLinkFileFilter = DOLinkFileFilter.instance();
    final OCAFileFactory ocaFileFactory = new OCAFileFactory(rawDir);
    // scan the directory and read the requested keywords from the files
    ocaFileFactory.createOCAFiles(0, keywords, doLinkFileFilter, ocaFileList, ignoreFileList);
    // cast the parsing results into an array
    final OCAFile[] ocaFileArray = (OCAFile[]) ocaFileList.toArray(new OCAFile[ocaFileList.size()]);
    // sort all of the OCAFiles (first by OLAS ID, secondly by MJD-OBS)
    Arrays.sort(ocaFileArray, OCAFileComparator.instance());
    // send one DOMessage per file detected
    for (int i = 0; i < ocaFileArray.length; i++)
    {
      logger.info(classLogName+"::pollRawFileDir()"
                 +" - received file ["+OCAFileWrappers.getValueString(ocaFileArray[i],"LINKNAME")+"].");
      // Each message is sent before its link is moved, so a failed move still leaves the file
      // announced and the link in the raw directory for the next poll.
      messages.add(new DOMessage(ocaFileArray[i], false, 0));
    } //for (int i = 0; i < ocaFileArray.length; i++)
    if (ocaFileArray.length == 0)
    {
      logger.debug(classLogName+"::pollRawFileDir() - no raw files received.");
    } //if (ocaFileArray.length == 0)
    else
    {
      logger.info(classLogName+"::pollRawFileDir() - "
                 +ocaFileArray.length+" raw file"
                 +((ocaFileArray.length != 1) ? "s" : "")
                 +" received.");
    } //else if (ocaFileArray.length == 0)
    // collect the links of the received files so they can be moved to the processing directory
    final ArrayList dirtyFileList = new ArrayList();
    String currentFILENAME = null;
    for(int i=0; i<ocaFileArray.length; i++)
    {
      currentFILENAME = OCAFileWrappers.getValueString(ocaFileArray[i],"LINKNAME");
      // getValueString returns an empty string when LINKNAME is undefined, so such files are
      // announced but have nothing to move.
      if(currentFILENAME.equals(""))
      {
        // it's not possible to operate on files that don't exist
        logger.error(classLogName+"::pollRawFileDir()"
                    +" - encountered a pathless OCAFile (no link path to move).");
      } //if(currentFILENAME.equals(""))
      else
      {
        dirtyFileList.add(new File(currentFILENAME));
      } //else
    } //for(int i=0; i<ocaFileArray.length; i++)
    if (!dirtyFileList.isEmpty())
    {
      // A failure is reported for the whole list, because moveAllToDir gives only one overall
      // result.
      if(FileSystemOperations.moveAllToDir(dirtyFileList, new File(processingDir)))
      {
        logger.debug(classLogName+"::pollRawFileDir()"
                    +" - all valid links moved to processing directory ["+processingDir+"].");
      } //if(FileSystemOperations.moveAllToDir(dirtyFileList, new File(processingDir)))
      else
      {
        logger.error(classLogName+"::pollRawFileDir()"
                    +" - "+dirtyFileList.size()
                    +((dirtyFileList.size()!=1)?" links" : " link")
                    +" could not be moved to processing directory ["+processingDir+"].");
      } //else if(FileSystemOperations.moveAllToDir(dirtyFileList, new File(processingDir)))
    } //if (!dirtyFileList.isEmpty())
    // move all unrecognised files to the rejected file sub-directory, leaving the system's own files behind
    File currentFile = null;
    String currentFilePath = null;
    for(final ListIterator nonFITSIter = ignoreFileList.listIterator();nonFITSIter.hasNext();)
    {
      currentFile = (File) nonFITSIter.next();
      currentFilePath = currentFile.getPath();
      // silently ignore the files in the system's own sub-directories
      if(currentFilePath.contains(processedDir) ||
         currentFilePath.contains(processingDir) ||
         currentFilePath.contains(rejectedDir))
      {
        logger.debug(classLogName+"::pollRawFileDir()"
                    +" - ignoring ["+currentFilePath+"].");
        // these files must not be moved
        nonFITSIter.remove();
      }
      // otherwise, say something
      else
      {
        logger.error(classLogName+"::pollRawFileDir()"
                    +" - rejecting ["+currentFilePath+"].");
      } //else
    } //for(final ListIterator nonFITSIter = ignoreFileList.listIterator();nonFITSIter.hasNext();)
    if (!ignoreFileList.isEmpty())
    {
      if(FileSystemOperations.moveAllToDir(ignoreFileList, new File(rejectedDir)))
      {
        logger.info(classLogName+"::pollRawFileDir()"
                   +" - all rejected files moved to rejected file directory ["+rejectedDir+"].");
      } //if(FileSystemOperations.moveAllToDir(ignoreFileList, new File(rejectedDir)))
      else
      {
        logger.error(classLogName+"::pollRawFileDir()"
                    +" - "+ignoreFileList.size()
                    +((ignoreFileList.size()!=1)?" rejected files" : " rejected file")
                    +" could not be moved to rejected file directory ["+rejectedDir+"].");
      } //else if(FileSystemOperations.moveAllToDir(ignoreFileList, new File(rejectedDir)))
    } //if (!ignoreFileList.isEmpty())
    // finally, schedule the next data-collection for a regular polling interval from now
    nextPollingTime.setTime(System.currentTimeMillis()+(pollingInterval*1000));
    logger.debug(classLogName+"::pollRawFileDir() - next polling time: "+dateFormat.format(nextPollingTime)+".");
  } //private void pollRawFileDir(final List<Message> messages)

} //public class FileReceiverTask extends ProcessingTask
