package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * <code>RBExpanderTask</code> receives <code>RBSMessage</code>s containing ready-to-use <code>ReductionBlock</code>s
 * and is responsible for preparing jobs for execution.  It prepares the reduction block's working directories and
 * prepares the required sequence of <code>JobMessage</code>s, classifying each into the correct job type and thus ready
 * to be received by the job processors.  As (one or more) such messages are produced, these are added to the
 * corresponding <code>RBSMessage</code>.
 */
public class RBExpanderTask extends ProcessingTask {

 /* Logging */
 static final Logger logger = Logger.getLogger(RBExpanderTask.class);

 /* Class name for log messages */
 private static final String classLogName = RBExpanderTask.class.getSimpleName();

 /* The RBS configuration */
 private final RBSConfiguration configuration;

 /* The process wrapper command for all jobs */
 private final String processWrapperCommand;



 ////////////////////
 //
 // Public Methods
 //

 RBExpanderTask(RBSConfiguration configuration) throws NullPointerException {
  // One thread only; no loop delay
  super(classLogName, 1, 0);

  logger.trace("RBExpanderTask::RBExpanderTask()");

  // A missing configuration is rejected up front, so every later configuration lookup in this task
  // can assume a non-null object.
  if (configuration == null) {
   logger.fatal("RBExpanderTask::RBExpanderTask() - configuration must not be null.");
   throw new NullPointerException("RBExpanderTask::RBExpanderTask() - configuration must not be null.");
  }
  this.configuration = configuration;

  if (configuration.getBoolean("rbs.use.process.wrapper.command")) {
   // The trailing space separates the wrapper from the job command it is prepended to; with the
   // wrapper disabled, the prefix is empty and commands run unwrapped.
   processWrapperCommand = configuration.getString("rbs.process.wrapper.command") + " ";
  }
  else {
   processWrapperCommand = "";
  }
 }


 //
 // End of Public Methods
 //
 ////////////////////



 ////////////////////
 //
 // Protected Methods
 //

 protected boolean canProcessMessage(Message message) {
  logger.trace("RBExpanderTask::canProcessMessage()");

  // Message type 6 carries a reduction block; state 1 is a received reduction block
  if ((message instanceof RBSMessage) && (message.getMessageType() == RBSMessage.REDUCTION_BLOCK)) {
   RBSMessage rbsMessage = (RBSMessage) message;

   // Only messages whose reduction block is still in the received state are taken; a block marked
   // failed by the parser (state 2) is passed over here.
   boolean canProcess = ((rbsMessage.getRBState() == 1));

   logger.debug("RBExpanderTask::canProcessMessage()" + (canProcess ? " - can" : " - cannot") +
     " process message [" + rbsMessage.getMessageIDString() + "].");
   return canProcess;
  }

  logger.debug("RBExpanderTask::canProcessMessage() - cannot process message [" + message.getMessageTypeString() + "].");
  return false;
 }



 protected void process(List<Message> messageList) {
  logger.trace("RBExpanderTask::process()");

  RBSMessage     rbsMessage; // Message containing ReductionBlock of interest
  ReductionBlock rb;         // Reduction block in the rbsMessage
  RBSInstrumentConfiguration instrumentConfig;    // Instrument configuration

  rbsMessage = null;
  rb         = null;
  instrumentConfig = null;

  for (Message message : messageList) {

   // The cast assumes canProcessMessage filtered the list, so only RBSMessages with type 6 reach
   // this loop.
   rbsMessage = (RBSMessage) message;
   rb = rbsMessage.getReductionBlock();

   // Get the appropriate instrument configuration
   instrumentConfig = configuration.getInstrumentConfiguration(rb.getInstrument());

   // The instrument configuration is dereferenced without a check, so each block's instrument must
   // have a configuration.
   logger.debug("RBExpanderTask::process() - " + rbsMessage.getMessageIDString() + " will be expanded according to the [" +
     instrumentConfig.getString("rbs.instrument.name") + "] instrument configuration.");

   // Finalise the reduction block
   finaliseReductionBlock(rb, instrumentConfig);

   // Prepare jobs
   prepareJobs(rbsMessage, rb, instrumentConfig);

   logger.info("RBExpanderTask::process() - " + rbsMessage.getMessageIDString() + " expanded into component jobs.");

  }
 }


 //
 // End of Protected Methods
 //
 ////////////////////



 ////////////////////
 //
 // Private Methods
 //

 private void finaliseReductionBlock(ReductionBlock rb, RBSInstrumentConfiguration instrumentConfig) {
  logger.trace("RBExpanderTask::finaliseReductionBlock()");

  String rbName; // Reduction block name
  File   wd;     // Working directory
  File   sof;    // SOF file

  rbName = rb.getRBName();

  // Working directory as "rbroot/rbname"
  wd = new File(configuration.getString("rbs.rb.root.working.directory"), rbName);
  // The working directory must be set before the SOF file and product directory are derived,
  // because both are located relative to it.
  rb.setWorkingDirectory(wd, instrumentConfig.getBoolean("rbs.instrument.require.clean.rb.working.directory"));
  logger.debug("RBExpanderTask::finaliseReductionBlock() - reduction block [" + rbName +
    "] will have working directory [" + wd + "].");

  // SOF file in the working directory
  sof = new File(wd, rbName + configuration.getString("rbs.sof.file.extension"));
  rb.setSOFFile(sof);
  logger.debug("RBExpanderTask::finaliseReductionBlock() - reduction block [" + rbName + "] will have SOF file [" + sof + "].");

  // Prepare all required directories and subdirectories
  ArrayList<Directory> requiredDirectories = new ArrayList<Directory>();

  // The working directory must exist
  requiredDirectories.add(new Directory(wd, "RB working", true, true));

  // The product directory requires optional creation
  final File productDirectory = rb.getProductDirectory();

  // The product directory is required to exist, but it is created only when
  // rbs.create.product.directories is enabled.
  requiredDirectories.add(new Directory(productDirectory, "product", true, configuration.getBoolean("rbs.create.product.directories")));

  if (configuration.getBoolean("rbs.use.setup.job.subdirectory")) {
   requiredDirectories.add(new Directory(new File(wd, configuration.getString("rbs.setup.job.subdirectory")), "setup job working", true, true));
  }

  if (instrumentConfig.getBoolean("rbs.instrument.use.opening.job.subdirectory")) {
   requiredDirectories.add(new Directory(new File(wd, instrumentConfig.getString("rbs.instrument.opening.job.subdirectory")), "opening job working", true, true));
  }

  if (instrumentConfig.getBoolean("rbs.instrument.use.main.job.subdirectories")) {
   int mainJobsPerRB = instrumentConfig.getInteger("rbs.instrument.main.jobs.per.rb");
   // The number of digits in the job count sets the zero-padding width; for example, 12 jobs give
   // width 2, so directories are suffixed 01 to 12.
   int jobNumberDigits = String.valueOf(mainJobsPerRB).length();
   String jobNumberString = null;
   String jobSubdirectoryPrefix = instrumentConfig.getString("rbs.instrument.main.job.subdirectory.prefix");

   // These names are built the same way prepareJobs builds each main job working directory, so the
   // two loops must stay in step.
   for (int jobNumber = 1; jobNumber <= mainJobsPerRB; jobNumber++) {
    jobNumberString = String.format("%0" + jobNumberDigits + "d", jobNumber);
    requiredDirectories.add(new Directory(new File(wd, jobSubdirectoryPrefix + jobNumberString), "main job [" + jobNumberString + "/" + mainJobsPerRB + "] working", true, true));
   }
  }

  if (instrumentConfig.getBoolean("rbs.instrument.use.closing.job.subdirectory")) {
   requiredDirectories.add(new Directory(new File(wd, instrumentConfig.getString("rbs.instrument.closing.job.subdirectory")), "closing job working", true, true));
  }

  if (configuration.getBoolean("rbs.use.cleanup.job.subdirectory")) {
   requiredDirectories.add(new Directory(new File(wd, configuration.getString("rbs.cleanup.job.subdirectory")), "cleanup job working", true, true));
  }

  // The order of this list follows the job order: working, product, setup, opening, main, closing,
  // cleanup.
  rb.setRequiredDirectories(requiredDirectories.toArray(new Directory[requiredDirectories.size()]));
 }



 private void prepareJobs(RBSMessage rbsMessage, ReductionBlock rb, RBSInstrumentConfiguration instrumentConfig) {
  logger.trace("RBExpanderTask::prepareReductionBlockJobs()");

  String           rbName;                // Reduction block name
  String           sofFileName;           // SOF file name
  File             wd;          // Working directory
  String           recipeParameterString; // RB recipe parameters
  List<String>     recipeParameterList;   // RB recipe parameters as a list
  String[] jobToken;   // Job tokens
  File             jobWD;      // Job working directory
  String           jobCommand; // Job command

  rbName                = null;
  sofFileName           = null;
  wd         = null;
  recipeParameterString = null;
  recipeParameterList   = null;
  jobToken  = null;
  jobWD      = null;
  jobCommand = null;

  // Extract basic information from the reduction block that will be used in the job commands
  rbName = rb.getRBName();
  // This relies on finaliseReductionBlock having already set the SOF file and working directory on
  // the block.
  sofFileName = rb.getSOFFile().getPath();
  wd = rb.getWorkingDirectory();
  recipeParameterList = rb.getRecipeParameterList();

  recipeParameterString = "";
  // Parameters are joined with single spaces; for example, ["a=1","b=2"] becomes "a=1 b=2", and an
  // empty list gives an empty string.
  if (!recipeParameterList.isEmpty()) {
   for (String recipeParameter : recipeParameterList) {
    recipeParameterString += recipeParameter + " ";
   }
   // Remove superfluous white space
   recipeParameterString = recipeParameterString.substring(0, recipeParameterString.length()-1);
  }

  // Substitution tokens relevant to this reduction block
  jobToken = new String[13];
  // Indices 0 to 2 are left null here; only 3 to 12 are filled per reduction block.
  jobToken[3]  = rbName;                                // RB name
  jobToken[4]  = rb.getRecipe();                        // Recipe
  jobToken[5]  = recipeParameterString;                 // Recipe parameters
  jobToken[6]  = rb.getInstrument();                    // Instrument
  jobToken[7]  = sofFileName;                           // SOF file
  jobToken[8]  = rb.getProductDirectory().getPath();    // Product directory
  jobToken[9]  = rb.getProductFilenamePrefix();         // Product filename prefix
  jobToken[10] = wd.getPath();                          // Working directory
  // Token 11 (job working directory) is set depending on job type
  // Token 12 (main job instance ID) is set for each main job instance

  // Prepare setup job if is required
  if (configuration.getBoolean("rbs.run.setup.job")) {

   // Directory from which the job should be run
   if (configuration.getBoolean("rbs.use.setup.job.subdirectory")) {
    jobWD = new File(wd, configuration.getString("rbs.setup.job.subdirectory"));
   }
   else {
    jobWD = wd;
   }
   jobToken[11] = jobWD.getPath();
   // Token 12 is cleared so that a main-job instance ID left over from an earlier assignment never
   // leaks into a non-main job.
   jobToken[12] = null;

   jobCommand = processWrapperCommand + CommandToken.getCommandLineString(configuration.getSetupJobCommand(), jobToken);

   // Job type 0: setup job
   rbsMessage.addJobMessage(new JobMessage(rbName, 0, jobWD, jobCommand, configuration.getInteger("rbs.setup.job.timeout")),
    0);

   logger.debug("RBExpanderTask::prepareReductionBlockJobs() - " + rbsMessage.getMessageIDString() + " will have setup job command [" + jobCommand +
     "] with working directory [" + jobWD + "].");
  }

  // Prepare opening job if required
  if (instrumentConfig.getBoolean("rbs.instrument.run.opening.job")) {

   // Directory from which the job should be run
   if (instrumentConfig.getBoolean("rbs.instrument.use.opening.job.subdirectory")) {
    jobWD = new File(wd, instrumentConfig.getString("rbs.instrument.opening.job.subdirectory"));
   }
   else {
    jobWD = wd;
   }
   jobToken[11] = jobWD.getPath();
   jobToken[12] = null;

   jobCommand = processWrapperCommand + CommandToken.getCommandLineString(instrumentConfig.getOpeningJobCommand(), jobToken);

   // Job type 1: opening job
   rbsMessage.addJobMessage(new JobMessage(rbName, 1, jobWD, jobCommand, instrumentConfig.getInteger("rbs.instrument.opening.job.timeout")),
    1);

   logger.debug("RBExpanderTask::prepareReductionBlockJobs() - " + rbsMessage.getMessageIDString() + " will have opening job command [" + jobCommand +
     "] with working directory [" + jobWD + "].");
  }

  // Prepare the main jobs
  int mainJobsPerRB = instrumentConfig.getInteger("rbs.instrument.main.jobs.per.rb");

  // Main job numbers are zero-padded to the number of digits of the job count
  int jobNumberDigits = String.valueOf(mainJobsPerRB).length();
  String jobNumberString = null;

  boolean useMainJobSubdirectories = instrumentConfig.getBoolean("rbs.instrument.use.main.job.subdirectories");
  String mainJobSubdirectoryPrefix = instrumentConfig.getString("rbs.instrument.main.job.subdirectory.prefix");
  long mainJobTimeout = instrumentConfig.getInteger("rbs.instrument.main.job.timeout");
  List<CommandToken> mainJobCommandList = instrumentConfig.getMainJobCommand();
  LinkedList<JobMessage> mainJobMessages;

  mainJobMessages = new LinkedList<JobMessage>();
  // A job count of zero or less produces no main jobs and triggers the assertion below.
  for (int jobNumber = 1; jobNumber <= mainJobsPerRB; jobNumber++) {

   // Directory from which the job instance should be run
   jobNumberString = String.format("%0" + jobNumberDigits + "d", jobNumber);

   if (useMainJobSubdirectories) {
    jobWD = new File(wd, mainJobSubdirectoryPrefix + jobNumberString);
   }
   else {
    jobWD = wd;
   }
   jobToken[11] = jobWD.getPath();
   // Token 12 carries the padded instance number, matching the subdirectory suffix, for example
   // "03" of 12.
   jobToken[12] = jobNumberString;

   jobCommand = processWrapperCommand + CommandToken.getCommandLineString(mainJobCommandList, jobToken);

   mainJobMessages.add(new JobMessage(rb.getRBName(), jobWD, jobCommand, mainJobTimeout, jobNumber, mainJobsPerRB));

   logger.debug("RBExpanderTask::prepareReductionBlockJobs() - " + rbsMessage.getMessageIDString() +
     " will have main job instance [" + jobNumberString + "/" + mainJobsPerRB + "] command [" + jobCommand +
     "] with working directory [" + jobWD + "].");
  }
  // Every reduction block must have at least one main job, whereas the setup, opening, closing and
  // cleanup jobs are optional.
  if (mainJobMessages.isEmpty()) {
   logger.fatal("RBExpanderTask::prepareReductionBlockJobs() - unable to construct any main jobs.");
   throw new AssertionError("RBExpanderTask::prepareReductionBlockJobs() - unable to construct any main jobs.");
  }
  // Job type 2: main jobs
  rbsMessage.addJobMessages(mainJobMessages, 2);

  // Prepare closing job if required
  if (instrumentConfig.getBoolean("rbs.instrument.run.closing.job")) {

   // Directory from which the job should be run
   if (instrumentConfig.getBoolean("rbs.instrument.use.closing.job.subdirectory")) {
    jobWD = new File(wd, instrumentConfig.getString("rbs.instrument.closing.job.subdirectory"));
   }
   else {
    jobWD = wd;
   }
   jobToken[11] = jobWD.getPath();
   jobToken[12] = null;

   jobCommand = processWrapperCommand + CommandToken.getCommandLineString(instrumentConfig.getClosingJobCommand(), jobToken);

   // Job type 3: closing job
   rbsMessage.addJobMessage(new JobMessage(rbName, 3, jobWD, jobCommand, instrumentConfig.getInteger("rbs.instrument.closing.job.timeout")),
    3);

   logger.debug("RBExpanderTask::prepareReductionBlockJobs() - " + rbsMessage.getMessageIDString() + " will have closing job command [" + jobCommand +
     "] with working directory [" + jobWD + "].");
  }

  // Prepare cleanup job if required
  if (configuration.getBoolean("rbs.run.cleanup.job")) {

   // Directory from which the job should be run
   if (configuration.getBoolean("rbs.use.cleanup.job.subdirectory")) {
    jobWD = new File(wd, configuration.getString("rbs.cleanup.job.subdirectory"));
   }
   else {
    jobWD = wd;
   }
   jobToken[11] = jobWD.getPath();
   jobToken[12] = null;

   jobCommand = processWrapperCommand + CommandToken.getCommandLineString(configuration.getCleanupJobCommand(), jobToken);

   // Job type 4: cleanup job
   rbsMessage.addJobMessage(new JobMessage(rbName, 4, jobWD, jobCommand, configuration.getInteger("rbs.cleanup.job.timeout")),
    4);

   logger.debug("RBExpanderTask::prepareReductionBlockJobs() - " + rbsMessage.getMessageIDString() + " will have cleanup job command [" + jobCommand +
     "] with working directory [" + jobWD + "].");
  }
 }


 //
 // End of Private Methods
 //
 ////////////////////


}
