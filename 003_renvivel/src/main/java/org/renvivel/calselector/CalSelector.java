/*
 * Command-line tool that selects calibration associations for raw science files and writes them
 * out. main loads CSConfiguration and claims a lock file in the working directory. It then builds
 * a CalSelector, whose constructor wires the DAOs into a CalSelectorService and, when configured,
 * a RequestHandlerResourceService. process gets the input list from the request handler or the
 * configuration, splits it by night when it exceeds getMaxFiles, and passes each sorted chunk to
 * processChunk. processChunk gets associations and optional night logs from the service,
 * optionally stores them, and writes one XML file per association plus merged night-log text
 * files. It then registers them with the request handler or logs each association's completeness.
 */
package org.renvivel.calselector;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.NullEnumeration;
import org.renvivel.calselector.config.CSConfiguration;
import org.renvivel.calselector.dal.ColumnMetadataDAO;
import org.renvivel.calselector.dal.ColumnMetadataDAOImpl;
import org.renvivel.calselector.dal.NightLogsDAO;
import org.renvivel.calselector.dal.NightLogsDAOImpl;
import org.renvivel.calselector.dal.OCARulesDAO;
import org.renvivel.calselector.dal.OCARulesDAOImpl;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.service.CalSelectorService;
import org.renvivel.calselector.service.CalSelectorServiceImpl;
import org.renvivel.calselector.service.RequestHandlerResourceService;
import org.renvivel.calselector.service.RequestHandlerResourceServiceImpl;
import org.renvivel.calselector.service.ServiceException;
import org.renvivel.calselector.util.Util;
import org.springframework.jdbc.core.JdbcTemplate;

public class CalSelector
{
  private static Logger logger = Logger.getLogger(CalSelector.class);

  private CSConfiguration config;
  private CalSelectorService calSelectorService;
  private RequestHandlerResourceService rhResourceService;

  /**
   * All DAOs share the configuration's JdbcTemplate. ServiceException from either service is
   * wrapped in ApplicationException.
   */
  public CalSelector(CSConfiguration config) throws ApplicationException
  {
    this.config = config;
    try {
      JdbcTemplate jdbcTemplate = config.getJdbcTemplate();
      ColumnMetadataDAO  columnMetadataService = new ColumnMetadataDAOImpl(jdbcTemplate);
      OCARulesDAO  rulesService = new OCARulesDAOImpl(jdbcTemplate);
      NightLogsDAO nightLogsDAO = new NightLogsDAOImpl(jdbcTemplate);
      
      calSelectorService =
          new CalSelectorServiceImpl(config.getAssociationMode(), rulesService,
              columnMetadataService, nightLogsDAO, jdbcTemplate, config.isUsePublicTable(), config.getSearchFactor());
    }catch(ServiceException e) {
      throw new ApplicationException(e);
    }

    // rhResourceService stays null unless the request handler is enabled. Every later use is
    // guarded by the same flag.
    if(config.getUseRequestHandler()) {
      try {
        rhResourceService =
            new RequestHandlerResourceServiceImpl(config.getRhCredentials(), config.getRhUrl(),
                config.getNgasFileDAO());
      }catch(ServiceException e) {
        throw new ApplicationException(e);
      }
    }
  }

  /**
   * Fails on an empty input list before any association work starts.
   */
  private void process() throws Exception
  {
    List<String> inputFiles;
    if(config.getUseRequestHandler()) {
      // remove previous association and calibration files
      rhResourceService.removeAllCalibrationAndAssociationFiles();
      inputFiles = rhResourceService.listOfFiles();
    }else {
      inputFiles = config.getInputFiles();
    }

    if(inputFiles.size() == 0) {
      throw new Exception("No input files specified");
    }

    // With getMaxFiles of 100 and 250 inputs, the files are grouped by the date Util.extractDate
    // returns, and each group is a separate chunk. At or below the limit, everything is one chunk.
    if(inputFiles.size() > config.getMaxFiles()) {
      // organize the input files by night, associate by night
      logger.info("The input files are more than the maximum allowed number ("
          + config.getMaxFiles() + "): organizing them by night");
      Map<Date, SortedSet<String>> filesByNight = organizeByNight(inputFiles);
      // The keys are copied into a TreeSet because the HashMap has no order, so nights are
      // processed in date order.
      for(Date night : new TreeSet<Date>(filesByNight.keySet())) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(night);
        // One is added to the month because Calendar months count from zero.
        logger.info("Processing files acquired on " + cal.get(Calendar.YEAR) 
            + "/" + (cal.get(Calendar.MONTH) + 1) + "/" 
            + cal.get(Calendar.DATE));
        SortedSet<String> iFiles = filesByNight.get(night);
        processChunk(iFiles);
      }
    }
    else {
      SortedSet<String> iFiles = new TreeSet<String>(inputFiles);
      processChunk(iFiles);
    }
    
  }
 
  /**
   * Files that yield the same date share one sorted set. A file whose date cannot be parsed throws
   * ParseException and stops the run.
   */
  private static Map<Date, SortedSet<String>> organizeByNight(List<String> inputFiles) throws ParseException
  {
    Map<Date, SortedSet<String>> retVal = new HashMap<Date, SortedSet<String>>();
    for(String file : inputFiles) {
      Date date = Util.extractDate(file);
      SortedSet<String> files = retVal.get(date);
      if(files == null) {
        files = new TreeSet<String>();
        retVal.put(date, files);
      }
      files.add(file);
    }
    return retVal;
  }
 
  private void processChunk(SortedSet<String> inputFiles) throws Exception
  {
    // build the associations
    Map<String, AssociationInformation> infos = calSelectorService.rawScience2RawCalib(inputFiles);
    
    // handle the nightlogs
    Map<String, String> nightLogs = 
        config.isNightlogsRequested() ? calSelectorService.getNightLogs(inputFiles) : null;

    if(config.isStoreAssociations()) {
      calSelectorService.storeAssociations(infos);
    }
    
    // Each association is written as <key>.xml, in the staging directory when the request handler
    // is used, otherwise in the working directory. An existing file is replaced.
    Map<String, File> infoFiles = new HashMap<String, File>();
    for(String dpId : infos.keySet()) {
      String text = infos.get(dpId).toString();
      String filename = dpId + ".xml";
      if(config.getUseRequestHandler()) {
        filename = config.getRhStagingDir() + System.getProperty("file.separator") + filename;
      }
      File file = new File(filename);
      FileUtils.writeStringToFile(file, text);
      infoFiles.put(dpId, file);
    }
    
    Map<String, File> nightLogFiles = new HashMap<String, File>();
    if(nightLogs != null) {
      // different files can be associated to the same association, 
      // so to avoid duplications we need to merge
      Map<String, String> concatenatedNightLogs = new HashMap<String, String>();
      // One input file may take part in several associations, so night logs are gathered per
      // association instead of per file. Each entry is headed by its input file, in key order.
      // Associations whose inputs have no night log get no file.
      for(String dpId : infos.keySet()) {
        StringBuffer nightLogContent = new StringBuffer();
        for(String inputDpId : infos.get(dpId).getInputFiles().keySet()) {
          String currentNightLog = nightLogs.get(inputDpId);
          if(currentNightLog != null) {
            nightLogContent.append("Nightlog information for file " + inputDpId+ "\n");
            nightLogContent.append(currentNightLog);
            nightLogContent.append("\n");
          }
        }
        if(nightLogContent.length() > 0) {
          concatenatedNightLogs.put(dpId, nightLogContent.toString());
        }
      }
      
      // now we can materialize these nightlogs on files
      for(String dpId : concatenatedNightLogs.keySet()) {
        String text = concatenatedNightLogs.get(dpId);
        String filename = dpId + ".NL.txt";
        if(config.getUseRequestHandler()) {
          filename = config.getRhStagingDir() + System.getProperty("file.separator") + filename;
        }
        File file = new File(filename);
        FileUtils.writeStringToFile(file, text);
        nightLogFiles.put(dpId, file);
      }
    }

    if(config.getUseRequestHandler()) {
      // When night logs were not requested, nightLogs is null, and null is passed instead of the
      // empty map.
      if(config.isNightlogsRequested() && nightLogs != null) {
        rhResourceService.addAssociationFilesAndInfo(infos, infoFiles, nightLogFiles);
      }else {
        rhResourceService.addAssociationFilesAndInfo(infos, infoFiles, null);
      }
    }
    else {
      for(String dpId : infos.keySet()) {
        AssociationInformation info = infos.get(dpId);
        // A null value means the service returned this key without an association.
        if(info == null) {
          logger.info("Association for file " + dpId + " was not generated");
        }
        else {
          logger.info("Association for file " + dpId + " is " + 
                          (infos.get(dpId).isComplete() ? "complete" : "incomplete"));
        }
      }
    }
  }

  public static void main(String[] args)
  {
    int exitCode = 0;
    File lockFile = null;
    try {

      Enumeration appenders = Logger.getRootLogger().getAllAppenders();
      if( appenders instanceof NullEnumeration) {
        Util.configureFromResource("/cslog4j.properties");
      }
      
      CSConfiguration config = new CSConfiguration();
      config.initConfig(args);
      if(config.isDebug()) {
        Util.configureFromResource("/cslog4j-debug.properties");
      }
      
      // create the lock-file
      lockFile = new File(".calselector.lock");
      // createNewFile fails when the file already exists, so only one run per working directory
      // gets past this point. System.exit does not return, so the finally block is skipped and the
      // existing lock file is left alone.
      if(!lockFile.createNewFile()) {
        logger.fatal(
            new StringBuilder()
                .append("Lock file [").append(lockFile.getAbsolutePath()).append("] already exists: ")
                .append("please check that no other instances of the CalSelector are running in the same directory. ")
                .append("If this is the case you can manually delete the file and start the tool again")
                .toString());
        System.exit(-1);
      }

      CalSelector it = new CalSelector(config);
      it.process();
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage());
      exitCode = -1;
    }
    catch( Throwable e) {
      e.printStackTrace();
      exitCode = -1;
    }finally {
      // lockFile is still null if configuration failed before it was created, and then nothing is
      // deleted. Otherwise the lock is removed on success and on failure.
      if(lockFile != null && !lockFile.delete()) {
        logger.error("Unable to delete lock file [" + lockFile.getAbsolutePath() + "], please delete it manually");
      }       
      System.exit(exitCode);
    }

  }

}
