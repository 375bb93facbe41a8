/*
 * Builds association records from .ab files and persists them. process() searches each science
 * directory recursively for .ab files and parses each one with process(dpId, file, true) into an
 * AssociationInformation tree. The tree is stored through StaticAssociationsDAO, written as XML
 * under outputDir, or both, depending on mode. Parsing tests every line against the COMPLETENESS,
 * RAWFILE, RASSOC and MCALIB/MASSOC patterns. It recurses into referenced files under
 * calibDirectory and resolves static calibrations to dpIds through DataProductsDAO. main builds
 * the configuration, DAOs and harvester and exits with the value process() returns.
 */
package org.renvivel.calselector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.NullEnumeration;
import org.renvivel.calselector.config.AHConfiguration;
import org.renvivel.calselector.dal.StaticAssociationsDAO;
import org.renvivel.calselector.dal.StaticAssociationsDAOImpl;
import org.renvivel.calselector.domain.AHOutputMode;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.util.Util;
import org.renvivel.util.dal.DataProductsDAO;
import org.renvivel.util.dal.DataProductsDAOSyb;

public class AssociationsHarvester
{

  private static Logger logger = Logger.getLogger(AssociationsHarvester.class);
  private static final String FS = System.getProperty("file.separator");
  private StaticAssociationsDAO assoDAO;
  private DataProductsDAO dpDAO;
  /**
   * Roots searched recursively for .ab files, each one processed in iteration order.
   */
  private Collection<File> scienceDirectories;
  /**
   * Base directory joined with the directory and name taken from MCALIB/MASSOC lines to locate
   * referenced .ab files.
   */
  private File calibDirectory;
  private AHOutputMode mode;
  private String outputDir;
  private boolean overwrite;
  /**
   * Calibration types handled as static even when their line names a generating file other than
   * GEN.
   */
  private List<String> genCalibs;

  public static final String COMPLETE_REGEXP = "COMPLETENESS[\t ]+COMPLETE";
  /**
   * Group 1 is the file name between the last slash and .fits, group 2 the text after the last run
   * of blanks. For example "RAWFILE /p/NAME.fits TAG" gives NAME and TAG.
   */
  public static final String RAWFILE_REGEXP = "RAWFILE[\t ]+.*/(.*)\\.fits.*[\t ]+(.*)";
  public static final String RASSOC_REGEXP = "RASSOC[\t ]+.*/(.*)\\.fits.*[\t ]+(.*)";
  /**
   * Group 1 is the keyword, group 2 REAL or VIRTUAL, group 3 the directory holding the file, group
   * 4 the file name, group 5 the type and group 6 the AB name, which is GEN for static
   * calibrations.
   */
  public static final String MCALIB_MASSOC_REGEXP = "(MCALIB|MASSOC)[\t ]+(REAL|VIRTUAL)[\t ]+.*/(.*)/([^ \t]*)[\t ]+([^ \t]*)[\t ]+([^ \t]*).*";
  /**
   * Groups are a name, the requested count and the found count. For example "  FOO Requested: 2.
   * Found: 0" becomes "Missing FOO for <dpId>: requested 2, found 0".
   */
  private static final Pattern errMsgPattern = 
      Pattern.compile("[ \\t]+([^ \\t]*)[ \\t]+Requested:[ \\t]+([0-9]+).[ \\t]+Found:[ \\t]+([0-9]+).*");

  public AssociationsHarvester(Collection<File> scienceDirectories, File calibDirectory,
      StaticAssociationsDAO saDAO, DataProductsDAO dpDAO, String outputDir, AHOutputMode mode, boolean overwrite,
      List<String> genCalibs)
  {
    this.scienceDirectories = scienceDirectories;
    this.calibDirectory = calibDirectory;
    assoDAO = saDAO;
    this.dpDAO = dpDAO;
    this.outputDir = outputDir;
    this.mode = mode;
    this.overwrite = overwrite;
    this.genCalibs = genCalibs;
  }

  /**
   * Stops at the first AB that throws and returns -1, leaving later ABs unprocessed and earlier
   * ones already persisted. Returns 0 when every directory is done, including when none holds any
   * AB.
   */
  public int process()
  {
    for(File dir : scienceDirectories) {
      Collection<File> abs = FileUtils.listFiles(dir, new String[] { "ab" }, true);
      if(abs.size() == 0) {
        logger.info("No ABs found in the specified directories");
        continue;
      }
        
      for(File f : abs) {

        try {
          // Strips ".ab" or "_tpl.ab", so both X.ab and X_tpl.ab give dpId X.
          String dpId = f.getName().replaceAll("(_tpl){0,1}\\.ab", "");
          logger.info("Processing AB: " + f.getAbsolutePath());
          AssociationInformation info = process(dpId, f, true);
          if(info != null) {

            // The same tree is keyed under each raw input file, so every raw file gets its own
            // database record or XML file.
            Map<String, AssociationInformation> infos = new HashMap<String, AssociationInformation>();
            for(String iFile : info.getInputFiles().keySet()) {
              infos.put(iFile, info);
            }
            logger.info("Persisting dpId: " + dpId);
            if(mode == AHOutputMode.DB) {
              if(overwrite) {
                assoDAO.deleteAndSave(infos);
              }
              else {
                assoDAO.save(infos);
              }
            }
            else if(mode == AHOutputMode.FILE) {
              saveToFile(infos, overwrite);
            }
            else if(mode == AHOutputMode.DB_FILE) {
              // Checked before the database write, so an unwritable output ends the run before
              // anything for this AB is persisted.
              if(!checkFilePermissions(infos)) {
                return -1;
              }
              if(overwrite) {
                assoDAO.deleteAndSave(infos);
              }
              else {
                assoDAO.save(infos);
              }
              saveToFile(infos, overwrite);
            }
            else {
              assert false;
            }
            logger.info("Successfully processed dpId: " + dpId);
          }
          else {
            logger.info(dpId + " is not a science ab, skipping it");
          }
        }
        catch(Exception e) {
          logger.error(e.getMessage());
          return -1;
        }
      }      
    }
    return 0;

  }

  /**
   * Writes one dpId.xml per key. Without overwrite, an existing file throws IOException, and files
   * written earlier in the loop stay on disk.
   */
  private void saveToFile(Map<String, AssociationInformation> infos, boolean overwrite) throws IOException
  {
    for(String dpId : infos.keySet()) {
      String text = infos.get(dpId).toString();
      String filename = dpId + ".xml";
      File file = new File(outputDir + FS + filename);
      if(!overwrite && file.exists()) {
        throw new IOException("File already exists: [" + file.getAbsolutePath() + "]");       
      }
      FileUtils.writeStringToFile(file, text);
    }
  }

  /**
   * Requires a writable output directory. Target files that do not exist yet pass, and existing
   * ones must be writable.
   */
  private boolean checkFilePermissions(Map<String, AssociationInformation> infos) throws IOException
  {
    if(!(new File(outputDir)).canWrite()) {
      logger.error("Output directory " + outputDir + " is not writable");
      return false;
    }
    
    for(String dpId : infos.keySet()) {
      String filename = dpId + ".xml";
      File file = new File(outputDir + FS + filename);
      if(file.exists() && !file.canWrite()) {
        logger.error("File " + file.getAbsolutePath() + " cannot be written");
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null only when acceptOnlyScience is set and the content is not science. Recursive
   * calls pass false, so referenced calibration ABs are always parsed. dpId is passed down
   * unchanged and is used only in the missing-input messages.
   */
  public AssociationInformation process(String dpId, File ab, boolean acceptOnlyScience)
      throws Exception
  {

    String abContent = FileUtils.readFileToString(ab);
    if(acceptOnlyScience && !Util.isScienceAb(abContent)) {
      logger.info(ab.getName() + " is not a science AB");
      return null;
    }

    String[] lines = abContent.split("\n");

    AssociationInformation info = new AssociationInformation();

    Pattern completePattern = Pattern.compile(COMPLETE_REGEXP);
    Pattern rawFilePattern = Pattern.compile(RAWFILE_REGEXP);
    Pattern rassocPattern = Pattern.compile(RASSOC_REGEXP);
    Pattern mcalibMassocPattern = Pattern.compile(MCALIB_MASSOC_REGEXP);

    // Set by any COMPLETENESS COMPLETE line. recursiveCompleteness drops to false once any
    // referenced AB is incomplete.
    boolean isComplete = false;
    boolean recursiveCompleteness = true;
    SortedMap<String, String> rawFiles = new TreeMap<String, String>();
    SortedMap<String, String> rassocFiles = new TreeMap<String, String>();
    List<AssociationInformation> mCalibs = new ArrayList<AssociationInformation>();
    // Shared deduplication list for CDB names of static calibrations and for full paths of
    // referenced ABs, so each one is handled once per file.
    List<String> abs = new ArrayList<String>();
    // Static calibrations grouped by type, each group mapping a resolved dpId to its type. Each
    // group later becomes one association.
    SortedMap<String, SortedMap<String, String>> staticCalibs = new TreeMap<String, SortedMap<String, String>>();

    for(String line : lines) {

      Matcher m = completePattern.matcher(line);
      // The patterns are not exclusive, so every line is tested against all four.
      if(m.matches()) {
        isComplete = true;
      }

      m = rawFilePattern.matcher(line);
      if(m.matches()) {
        // For duplicate file names the first line wins.
        if(!(rawFiles.keySet().contains(m.group(1)))) {
          rawFiles.put(m.group(1), m.group(2));
        }
      }

      m = rassocPattern.matcher(line);
      if(m.matches()) {
        if(!(rassocFiles.keySet().contains(m.group(1)))) {
          rassocFiles.put(m.group(1), m.group(2));
        }
      }

      m = mcalibMassocPattern.matcher(line);
      if(m.matches()) {
        String dir = m.group(3);
        String cdbName = m.group(4);
        String type = m.group(5);
        String abName = m.group(6);

        // GEN lines and configured types are resolved as static calibrations. All other lines
        // point to another AB that is parsed recursively.
        if(abName.equals("GEN") || genCalibs.contains(type)) {
          // pure static/instrument static calibration
          // or static added to the generated one
          if(!abs.contains(cdbName)) {
            SortedMap<String, String> files = staticCalibs.get(type);
            if(files == null) {
              files = new TreeMap<String, String>();
              staticCalibs.put(type, files);
            }
            // A CDB name with no dpId aborts parsing of the whole AB, including any enclosing
            // call.
            String realDpId = dpDAO.getDpId(cdbName);
            if(realDpId == null) {
              throw new Exception("Could not find dpId associated to " + cdbName);
            }
            files.put(realDpId, type);
            abs.add(cdbName);
          }
        }
        else {
          String abFullName = calibDirectory + FS + dir + FS + abName;
          if(!abs.contains(abFullName)) {
            File ab2 = new File(abFullName);
            // Recursive parse of the referenced AB. Its completeness is folded into this one.
            AssociationInformation info2 = process(dpId, ab2, false);
            recursiveCompleteness = recursiveCompleteness && info2.isComplete();
            mCalibs.add(info2);
            abs.add(abFullName);
          }
        }
      }
    }

    if(rassocFiles.size() > 0) {
      AssociationInformation rassocInfo = new AssociationInformation();
      rassocInfo.setComplete(true);
      rassocInfo.setInputFiles(rassocFiles);
      // RASSOC files are grouped into one association placed first, ahead of the recursive
      // associations. Static groups follow in type order because staticCalibs is a TreeMap.
      mCalibs.add(0, rassocInfo);
    }

    for(SortedMap<String, String> files : staticCalibs.values()) {
      AssociationInformation info2 = new AssociationInformation();
      info2.setComplete(true);
      info2.setInputFiles(files);
      mCalibs.add(info2);
    }

    List<String> messages = new ArrayList<String>();
    if(!isComplete) {
      // error: we want the message from the error log
      File logFile = new File(ab.getAbsolutePath().replace(".ab", ".alog"));
      String logContent = FileUtils.readFileToString(logFile);
      for(String line : logContent.split("\n")) {
        Matcher matcher = errMsgPattern.matcher(line);
        if(matcher.matches()) {
          String msg =
              "Missing " + matcher.group(1) + " for " + dpId + ": requested " + matcher.group(2) + ", found "
                  + matcher.group(3);
          messages.add(msg);
        }
      }
    }
    // Complete only if this AB and every AB parsed under it are complete.
    info.setComplete(isComplete && recursiveCompleteness);
    info.setInputFiles(rawFiles);
    info.setAssociations(mCalibs);
    info.setMessages(messages);

    return info;
  }

  public static void main(String[] args)
  {
    int exitCode = 0;
 
    try {
      // The default log4j configuration is loaded only when nothing has configured the root
      // logger. Debug mode then loads the debug file on top.
      Enumeration appenders = Logger.getRootLogger().getAllAppenders();
      if( appenders instanceof NullEnumeration) {
        Util.configureFromResource("/cslog4j.properties");
      }
      
      AHConfiguration config = new AHConfiguration();
      config.initConfig(args);
      if(config.isDebug()) {
        Util.configureFromResource("/cslog4j-debug.properties");
      }
      
      StaticAssociationsDAO saDAO = new StaticAssociationsDAOImpl(config.getJdbcTemplate());
      
      DataProductsDAO dpDAO = new DataProductsDAOSyb(config.getDbUrl(), config.getDbUsername(), 
          config.getDbPassword(),"calib..data_products");
      
      AssociationsHarvester ah = 
          new AssociationsHarvester(config.getScienceDirectories(), config.getCalibDirectory(), saDAO, dpDAO,
              config.getOutputDir(), config.getOutputMode(), config.isOverwrite(), config.getGenCalibs());
      
      exitCode = ah.process();
    }  
    catch (Exception e) {
      logger.error(e.getMessage());
      exitCode = -1;
    }
    catch( Throwable e) {
      e.printStackTrace();
      exitCode = -1;
    }finally {
      System.exit(exitCode);
    }
    
  }
  
}
