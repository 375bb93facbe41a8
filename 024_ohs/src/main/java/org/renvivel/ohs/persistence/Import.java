/*
 * Reads observation and calibration blocks from PAF-format ".obx" exchange files and builds
 * matching business objects for an observing run, either as new registered objects or as updates
 * to existing ones. The public import and overwrite methods record the file's directory in
 * currentDir_. Next they read the IMPEX.VERSION marker, which picks between the two layouts:
 * version 1 points to separate target, description and constraint files, while version 2 keeps
 * everything in the one file. Generic properties are then filled through reflection, followed by
 * block-specific parts such as templates and their parameters, time intervals, finding charts and
 * ephemeris files. Anything skipped or adjusted is added to impWarning_, which callers read
 * afterwards through hasWarning and toWarningString. The static check methods vet a file before
 * import and share only nameMissing_.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * Holds per-import state (directory, version flag, warnings), so one instance serves one import;
 * the static checks keep no instance state.
 */
public class Import
{
   /**
    * static instance of log4j deafult category
    */
   private static Logger stdlog_ = Logger.getLogger(Import.class);
   private Hashtable odList_ = new Hashtable();
   private Hashtable tgList_ = new Hashtable();
   private Hashtable csList_ = new Hashtable();
   /**
    * Base directory for resolving every relative file reference in the exchange files; importBO,
    * overwriteOB and overwriteCB set it, while importObsBlock and importCalBlock use whatever
    * value an earlier call left.
    */
   private String currentDir_;
   /**
    * Accumulates every non-fatal problem found during import; nothing in this class clears it, so
    * warnings from several imports on one instance add up.
    */
   private ImportWarning impWarning_ = new ImportWarning();
   /**
    * Only ever set to true, never back to false, so once a version 2 file is read, later files
    * read through the same instance are also parsed with the version 2 layout.
    */
   private boolean version2_ = false;
   /**
    * Static and shared by all callers: checkNames clears and refills it and getNameMissing reports
    * it, so the report always reflects the most recent checkNames call in the process.
    */
   private static Vector nameMissing_ = new Vector();

   /**
    * Groups warnings by kind: the vectors hold template or file names, and the three hashtables
    * map a template name to a vector of parameter names.
    */
   private class ImportWarning
   {
      private Hashtable paramFixedList_ = new Hashtable();
      private Hashtable paramMissingList_ = new Hashtable();
      private Hashtable paramDuplicateList_ = new Hashtable();

      private Vector templateMissing_ = new Vector();
      private Vector templateAccess_ = new Vector();
      private Vector invalidAttributes_ = new Vector();
      private Vector fcNotFound = new Vector();
      private Vector fcTooBig = new Vector();
      private Vector tooManyFC = new Vector();
      private Vector duplicateNameFC = new Vector();
      private Vector duplicateContentsFC = new Vector();

      /**
       * True when any one of the eleven collections is non-empty; the order of the checks does not
       * matter.
       */
      public boolean hasWarning()
      {
         if (
            (templateAccess_.size() > 0) ||
            (invalidAttributes_.size() > 0) ||
            (templateMissing_.size() > 0) ||
            (paramMissingList_.size() > 0) ||
            (paramDuplicateList_.size() > 0) ||
            (paramFixedList_.size() > 0) ||
            (fcNotFound.size() > 0) ||
            (fcTooBig.size() > 0) ||
            (tooManyFC.size() > 0) ||
            (duplicateNameFC.size() > 0) ||
            (duplicateContentsFC.size() > 0))
            return true;
         return false;
      }

      /**
       * Builds the report in a fixed order: template problems, finding-chart problems, then the
       * per-template parameter lists, and finally free-text attribute warnings. Each group with
       * entries gets a header line followed by one line per entry. Hashtable enumeration order is
       * unspecified, so templates within the parameter sections can appear in any order.
       */
      public String toString()
      {
         StringBuffer sbuf = new StringBuffer();
         if (templateAccess_.size() > 0)
         {
            sbuf.append(
               "The following templates could not be imported ");
            sbuf.append(
               "because associated tsf do not have read permissions\n");
            for (int i = 0; i < templateAccess_.size(); i++)
               sbuf.append((String) templateAccess_.elementAt(i) +
                  " no read permissions\n");
         }
         if (templateMissing_.size() > 0)
         {
            sbuf.append(
               "The following templates could not be imported ");
            sbuf.append(
               "because associated tsfs no longer exist\n");
            for (int i = 0; i < templateMissing_.size(); i++)
               sbuf.append((String) templateMissing_.elementAt(i) +
                  " not found\n");
         }

         if (fcNotFound.size() > 0)
         {
            sbuf.append(
               "The following FindingCharts could not be imported ");
            sbuf.append(
               "because associated files no longer exist\n");
            for (int i = 0; i < fcNotFound.size(); i++)
               sbuf.append((String) fcNotFound.elementAt(i) +
                  " not found\n");
         }
         if (fcTooBig.size() > 0)
         {
            sbuf.append(
               "The following FindingCharts could not be imported ");
            sbuf.append(
               "because their size exceeds the maximum limit of " +
               AppConfig.getAppConfig().getMaxFindingChartSize() + "\n");
            for (int i = 0; i < fcTooBig.size(); i++)
               sbuf.append((String) fcTooBig.elementAt(i) +
                  " not found\n");
         }
         if (tooManyFC.size() > 0)
         {
            sbuf.append(
               "The following FindingCharts could not be imported ");
            sbuf.append(
               "because the number of finding charts attached would have exceeded the maximum " +
               AppConfig.getAppConfig().getMaxFindingCharts() + "\n");
            for (int i = 0; i < tooManyFC.size(); i++)
               sbuf.append((String) tooManyFC.elementAt(i) +
                  " not found\n");
         }

         if (duplicateNameFC.size() > 0)
         {
            sbuf.append(
               "The following FindingCharts could not be imported ");
            sbuf.append(
               "because associated a finding chart with the same name already exits\n");
            for (int i = 0; i < duplicateNameFC.size(); i++)
               sbuf.append((String) duplicateNameFC.elementAt(i) +
                  " not found\n");
         }

         if (duplicateContentsFC.size() > 0)
         {
            sbuf.append(
               "The following FindingCharts could not be imported ");
            sbuf.append(
               "because associated a finding chart with the same contents already exits\n");
            for (int i = 0; i < duplicateContentsFC.size(); i++)
               sbuf.append((String) duplicateContentsFC.elementAt(i) +
                  " not found\n");
         }


         // Each key is a template name and its value is the vector of parameter names collected
         // for it by updateWarningParams.
         for (Enumeration e = paramMissingList_.keys();
              e.hasMoreElements();)
         {
            String key = (String) e.nextElement();
            sbuf.append("Warning the following parameters were not imported for " +
               key);
            sbuf.append("\n");
            Vector doblist = (Vector) paramMissingList_.get(key);
            for (int i = 0; i < doblist.size(); i++)
               sbuf.append((String) doblist.elementAt(i) + "\n");
         }
         for (Enumeration e = paramFixedList_.keys();
              e.hasMoreElements();)
         {
            String key = (String) e.nextElement();
            sbuf.append("Warning the following parameters were not imported for " +
               key + "\n");
            sbuf.append(
               "because their values are fixed and cannot be edited:");
            sbuf.append("\n");
            Vector doblist = (Vector) paramFixedList_.get(key);
            for (int i = 0; i < doblist.size(); i++)
               sbuf.append((String) doblist.elementAt(i) + "\n");
         }
         for (Enumeration e = paramDuplicateList_.keys();
              e.hasMoreElements();)
         {
            String key = (String) e.nextElement();
            sbuf.append("Warning the following parameters were duplicated in " +
               key + "\n");
            sbuf.append("last value will be used");
            sbuf.append("\n");
            Vector doblist = (Vector) paramDuplicateList_.get(key);
            for (int i = 0; i < doblist.size(); i++)
               sbuf.append((String) doblist.elementAt(i) + "\n");
         }
         // These entries are already complete messages, built where the problem was found, so they
         // are appended as they are.
         for (int i = 0; i < invalidAttributes_.size(); i++)
         {
            sbuf.append((String) invalidAttributes_.elementAt(i));
            sbuf.append("\n");
         }
         return sbuf.toString();
      }
   }

   /**
    * Only meaningful after an import or overwrite call on this instance, because the warnings are
    * collected during those calls.
    */
   public boolean hasWarning()
   {
      return impWarning_.hasWarning();
   }

   public String toWarningString()
   {
      return impWarning_.toString();
   }

   /**
    * Each missing key is placed on its own line with a leading newline, so an empty string means
    * the last checkNames call found every name.
    */
   public static String getNameMissing()
   {
      StringBuffer sbuf = new StringBuffer();
      for (int i = 0; i < nameMissing_.size(); i++)
         sbuf.append("\n" + (String) nameMissing_.elementAt(i));
      return sbuf.toString();
   }

   /**
    * Returns an empty string when the file is not an .obx file or when all referenced files exist
    * and are readable. Otherwise it returns either the PAF compile error message or one line per
    * problem file. Each reference is resolved against the given directory, not against the file's
    * own location.
    */
   public static String checkLinks(String directory, String filename) throws
      IOException, FileNotFoundException
   {
      StringBuffer sbuf = new StringBuffer();
      if (!filename.endsWith(".obx"))
         // don't check non obx files
         return "";
      else
      {
         // A compile error stops the check early, because none of the keys below could be read
         // from a file that does not parse.
         PafFile pf = new PafFile(filename);
         if (pf.compileError())
         {
            //compile error
            sbuf.append(pf.getCompileErrorMsg());
            return sbuf.toString();
         }

         // Only the version 1 reference keys are examined, so a version 2 file, which has no such
         // keys, normally passes with an empty result.
         String obdescription = pf.readLine("observationDescription");
         if ( (obdescription != null) && ((obdescription.length() > 0)))
         {
            File tsfFile = new File(
               directory + File.separator + obdescription);
            if (!tsfFile.exists())
            {
               //observation description file doesn't exist
               sbuf.append("File does not exist " + obdescription + "\n");
            }
            else if (!tsfFile.canRead())
            {
               // observation description file can't be read
               sbuf.append("No permision to read file " + obdescription + "\n");
            }
         }
         String targetpackagefile = pf.readLine("targetPackage");
         if ( (targetpackagefile != null) && ( (targetpackagefile.length() > 0)))
         {
            File targetFile = new File(directory + File.separator +
                                       targetpackagefile);
            if (!targetFile.exists())
            {
               //target file doesn't exist
               sbuf.append("File does not exist " + targetpackagefile + "\n");
            }
            else if (!targetFile.canRead())
            {
               // target file can't be read
               sbuf.append("No permision to read file " + targetpackagefile +
                           "\n");
            }
         }
         String constraintfile = pf.readLine("constraintSet");
         if ( (constraintfile != null) && ( (constraintfile.length() > 0)))
         {
            File constraintFile = new File(directory + File.separator +
                                           constraintfile);
            if (!constraintFile.exists())
            {
               //constraintfile doesn't exist
               sbuf.append("File does not exist " + constraintfile + "\n");
            }
            else if (!constraintFile.canRead())
            {
               // constraintfile can't be read
               sbuf.append("No permision to read file " + constraintfile +
                           "\n");
            }
         }
      }
      return sbuf.toString();
   }

   /**
    * Parses the file into a fresh observation block and then merges it into the given one, keeping
    * the caller's object identity. Non-.obx files are ignored after the signatures are cleared.
    */
   public void overwriteOB(String directory, String filename, DirectoryNode node,
                           ObservingRun run,
                           ObservationBlock ob) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, ObjectIOException,
      IOException, ObjectNotFoundException
   {
      currentDir_ = directory;
      PafFile pf = new PafFile(filename);
      // The acquisition template and description signatures are cleared before the merge, so
      // templates from the existing block do not survive when the file supplies none.
      ob.setTemplateSignature(null);
      ob.getOd().setSignatures(new TemplateSignature[0]);
      // Only the exact string "2.0" switches to the version 2 layout; any other or missing value
      // leaves the flag as it already was.
      String value = pf.readLine("IMPEX.VERSION");
      if (value != null && value.equals("2.0"))
      {
         version2_ = true;
      }

      if (filename.endsWith(".obx") )
      {
         overwriteOBInternal(pf, ob, run);
      }
   }

   /**
    * Same flow as overwriteOB, but for calibration blocks and without clearing any template
    * signatures first.
    */
   public void overwriteCB(String directory, String filename, DirectoryNode node,
                           ObservingRun run,
                           CalibrationBlock cb) throws IOException,
      NoSuchMethodException, IllegalAccessException, InvocationTargetException,
      ObjectIOException
   {
      currentDir_ = directory;
      PafFile pf = new PafFile(filename);
      String value = pf.readLine("IMPEX.VERSION");
      if (value != null && value.equals("2.0"))
      {
         version2_ = true;
      }

      if (filename.endsWith(".obx") )
      {
         overwriteCBInternal(pf, cb, run);
      }
   }

   private void overwriteCBInternal(PafFile pf, CalibrationBlock cb,
                                    ObservingRun run) throws
      NoSuchMethodException, IllegalAccessException, InvocationTargetException,
      ObjectIOException, IOException
   {

      CalibrationBlock newCB = null;

      newCB = importCBInternal(pf, run);
      updateRecursive(newCB, cb);
   }

   /**
    * Walks two object trees in parallel with an explicit stack of pairs, copying simple properties
    * node by node. Source is pushed before destination, so each pop yields the destination first
    * and then the source, and children are pushed in the same order to keep that pairing. Children
    * are matched by index, and the loop runs over the destination's child count, so both trees are
    * expected to have the same shape. Both trees here come from ObjectFactory.createRecursive for
    * the same class.
    */
   private void updateRecursive(BusinessObject srcObj, BusinessObject destObj) throws
      IllegalAccessException, InvocationTargetException, ObjectIOException,
      NoSuchMethodException
   {
      Stack objStack = new Stack();

      objStack.push(srcObj);
      objStack.push(destObj);
      while (!objStack.isEmpty())
      {
         BusinessObject o1 = null;
         BusinessObject o2 = null;
         o1 = (BusinessObject) objStack.pop();
         o2 = (BusinessObject) objStack.pop();
         // bo1 holds the source's children and bo2 the destination's, despite the o1/o2 naming.
         BusinessObject[] bo1 = o2.getBusObjChildren();
         BusinessObject[] bo2 = o1.getBusObjChildren();
         for (int i = 0; i < bo2.length; i++)
         {
            objStack.push(bo1[i]);
            objStack.push(bo2[i]);
         }
         // Called on the source with its simple property names and the destination as argument;
         // child objects are not copied here, because the stack reaches them separately.
         o2.copyProperties(o2.simpleProperties(), o1);
      }
   }

   /**
    * Builds the replacement in a temporary block using exactly the same two steps as
    * importObsBlock, so new and overwritten blocks are read identically before updateRecursive
    * merges them.
    */
   private void overwriteOBInternal(PafFile pf, ObservationBlock ob,
      ObservingRun run) throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, ObjectIOException, IOException,
      ObjectNotFoundException
   {

      ObservationBlock newOB = null;
      newOB = (ObservationBlock)
         ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
      importInternal(pf, newOB, ImpexConstants.OB_MAP,
                     ImpexConstants.OB_EXCLUDE, run);
      importOBInternal(pf, run, newOB);
      updateRecursive(newOB, ob);
   }

   /**
    * Compares canonical paths, which resolves ".." segments and symbolic links, so a reference
    * such as "../x" is rejected.
    */
   private boolean isInCurrentDir(File file)
   {
      try
      {
         String base = new File(currentDir_ + File.separator).getCanonicalPath();
         // The trailing separator stops a sibling from matching a prefix. For example, base
         // "/data/run/" does not prefix "/data/run2/a.fits", although "/data/run" would. A failure
         // to resolve either path counts as outside the directory.
         if (!base.endsWith(File.separator))
            base = base + File.separator;
         return file.getCanonicalPath().startsWith(base);
      }
      catch (IOException e)
      {
         return false;
      }
   }

   /**
    * Takes a whitespace-separated list of file names relative to currentDir_. Each accepted chart
    * is read, given a CRC32 checksum and stored once in the run's root folder under
    * "<checksum>.<type>". The block's finding charts are then replaced by the accepted ones. Each
    * rejected file gets a warning of its category and the rest of the list continues.
    */
   private void importFCs(ObservingRun run, ObservationBlock ob,
                          String list) throws IOException, ObjectNotFoundException
   {
      Vector imageList = new Vector();
      // StringTokenizer with default delimiters splits on spaces, tabs and newlines, so file names
      // containing spaces cannot be listed.
      StringTokenizer tokenlist = new StringTokenizer(list);
      Hashtable tempNames = new Hashtable();
      Hashtable tempChecksums = new Hashtable();
      int fcCount = 0;
      while (tokenlist.hasMoreTokens())
      {
         String filename = tokenlist.nextToken();
         FindingChart fc = new FindingChart();
         // fcCount rises only for accepted charts, so with a limit of 3 the fourth and later
         // tokens are rejected only after three charts have been stored.
         if (fcCount >= AppConfig.getAppConfig().getMaxFindingCharts())
         {
            impWarning_.tooManyFC.addElement(fc.getName());
            continue;
         }

         fc.setFcName(filename);
         File file = new File(currentDir_ + File.separator +
                              filename);

         // Missing files and files that resolve outside the import directory are both reported as
         // not found.
         if (!file.exists() || !isInCurrentDir(file))
         {
            // file does not exist
            impWarning_.fcNotFound.addElement(file.getName());
         }
         else
         {
            // dont allow fcs with the same name
            if (ob.hasFindingChartName(fc.getFcName()) ||
                tempNames.containsKey(fc.getFcName()))
            {
               impWarning_.duplicateNameFC.addElement(fc.getFcName());
               continue;
            }

            if (ob.hasFindingChartChecksum(fc.getCheckSum()) ||
                tempChecksums.containsKey(new Long(fc.getCheckSum())))
            {
               impWarning_.duplicateContentsFC.addElement(fc.getFcName());
               continue;
            }

            // The whole file is read into memory before the size limit is applied, and the limit
            // is compared with the byte count.
            byte [] buff = FileIOUtils.readBinaryFile(file.getAbsolutePath());
            // max finding chart size exceeded
            if (buff.length > AppConfig.getAppConfig().getMaxFindingChartSize() )
            {
               impWarning_.fcTooBig.addElement(fc.getFcName());
               continue;
            }

            // The CRC32 value of the file bytes becomes the checksum and also names the stored
            // copy.
            CRC32 crc = new CRC32();
            crc.update(buff);
            fc.setCheckSum(crc.getValue());
            String rootDir = ( (OHSPersistence) OHSPersistence.getObjectManager()).getRootFolderPath(run);
            imageList.addElement(fc);
            fc.setObsRun(run);
            // The copy is stored under its checksum, so identical contents across blocks map to
            // the same file, which is written only if it is not already there.
            file = new File(rootDir + File.separator + fc.getCheckSum() +
                            "." + fc.getFcType());

            if (!file.exists())
            {
               FileIOUtils.writeBinaryFile(buff, file);
            }
            fcCount++;
         }
      }

      // The block's finding charts are replaced outright, so with an empty or fully rejected list
      // the block ends up with no charts.
      FindingChart[] list1 = new FindingChart[imageList.size()];
      imageList.copyInto(list1);
      ob.setFindingCharts(list1);
   }

   /**
    * A missing, unreadable or out-of-directory file gives a warning and leaves the block's
    * ephemeris unchanged; otherwise the whole file text and its bare name are attached.
    */
   private void importEphFile(ObservationBlock ob, String filename)
   {
      File file = new File(currentDir_ + File.separator +
                           filename);
      if (!file.exists() || !file.canRead() || !isInCurrentDir(file))
      {
         // dont import object if old does not exist anymore
         impWarning_.invalidAttributes_.addElement(
            " \nFile does not exist or is not readable " + file.getName());
      }
      else
      {
         EphemerisFile eph = new EphemerisFile();
         eph.setFilename(file.getName());
         eph.setFileString(TextUtils.convertFileToString(file));
         ob.setEphemerisFile(eph);
      }
   }

   /**
    * Returns true for non-.obx files and for version 1 files that name no observation description,
    * because there is nothing to compare. A compile error returns false. Otherwise the instrument
    * code must be present and equal the run's code exactly, case included.
    */
   public static boolean checkInstrument(String directory, String impexFile,
                                         ObservingRun run) throws
      IOException
   {
      PafFile pf = null;
      boolean version2 = false;

      if (!impexFile.endsWith(".obx"))
         return true;

      if (impexFile.endsWith(".obx"))
      {
         pf = new PafFile(impexFile);

         if (pf.compileError())
            return false;

         String value = pf.readLine("IMPEX.VERSION");
         if (value != null && value.equals("2.0"))
            version2 = true;

         String instCode;
         // check instrument in obd or ob
         if (!version2)
         {
            // Version 1 keeps the instrument in the referenced description file, which is opened
            // relative to the given directory.
            String obDescription = pf.readLine("observationDescription");
            if ( (obDescription != null) && (obDescription.length() > 0))
            {
               PafFile pfob = new PafFile(directory + File.separator +
                                          obDescription);
               instCode = pfob.readLine("instrument");
            }
            else
               return true;
         }
         else
         {
            instCode = pf.readLine("instrument");
         }
         // An empty or missing instrument code counts as a mismatch.
         if (instCode == null || instCode.length() <= 0 ||
             !run.getInstCode().equals(instCode))
         {
            return false;
         }
         else
            return true;
      }
      return false;

   }

   /**
    * Checks that the reference names the layout needs are present, and records each missing key in
    * nameMissing_ for getNameMissing. Calibration blocks (type "C", any case) need only the
    * observation description name. Any other type also needs target and constraint set names. The
    * type defaults to "O" and the last "type" entry in the file wins.
    */
   public static boolean checkNames(String directory, String filename,
                                    ObservingRun run) throws IOException
   {
      boolean version2 = false;
      PafFile pf = null;
      String targetPackage = null;
      String constraintSet = null;
      String obDescription = null;

      // Cleared first so the results describe only this file.
      nameMissing_.removeAllElements();
      pf = new PafFile(filename);
      PafData[] list = pf.getIdentifierList();
      String val = pf.readLine("IMPEX.VERSION");
      String type = "O";

      if (val != null &&
          val.equals("2.0"))
         version2 = true;

      for (int i = 0; i < list.length; i++)
         if (list[i].getIdentifier().equals("type"))
            type = list[i].getValue();

      // target and constraint set names are only required for type != "C"
      if (!version2)
      {
         // For example, a version 1 file of type "C" with only observationDescription set passes,
         // while the same file with type "O" lacks targetPackage and constraintSet.
         if (!type.equalsIgnoreCase("C"))
         {
            targetPackage = pf.readLine("targetPackage");
            if (targetPackage == null || targetPackage.length() == 0)
               nameMissing_.addElement("targetPackage");
            constraintSet = pf.readLine("constraintSet");
            if (constraintSet == null || constraintSet.length() == 0)
               nameMissing_.addElement("constraintSet");
         }
         obDescription = pf.readLine("observationDescription");
         if (obDescription == null || obDescription.length() == 0)
            nameMissing_.addElement("observationDescription");
      }
      else
      {
         if (!type.equalsIgnoreCase("C"))
         {
            targetPackage = pf.readLine("TARGET.NAME");

            if (targetPackage == null || targetPackage.length() == 0)
               nameMissing_.addElement("TARGET.NAME");
            constraintSet = pf.readLine("CONSTRAINT.SET.NAME");
            if (constraintSet == null || constraintSet.length() == 0)
               nameMissing_.addElement("CONSTRAINT.SET.NAME");
         }

         obDescription = pf.readLine("OBSERVATION.DESCRIPTION.NAME");
         if (obDescription == null || obDescription.length() == 0)
            nameMissing_.addElement("OBSERVATION.DESCRIPTION.NAME");
      }
      if (nameMissing_.size() > 0)
         return false;
      return true;
   }

   /**
    * True when at least one identifier is exactly "name"; files that fail to compile return false.
    */
   public static boolean checkImport(String directory, String filename) throws
      IOException
   {
      boolean retVal = false;

      PafFile pf = new PafFile(filename);
      if (pf.compileError())
         return false;

      PafData[] list = pf.getIdentifierList();
      for (int i = 0; i < list.length; i++)
         if (list[i].getIdentifier().equals("name"))
         {
            retVal = true;
         }
      return retVal;
   }

   /**
    * Accepts only "C" or "O", ignoring case; a missing type is invalid here, although importBO
    * treats a missing type as "O".
    */
   public static boolean isValidOBType(String filename) throws IOException
   {
      String type = getOBType(filename);
      if (type == null || type.length() <= 0 ||
          !(type.equalsIgnoreCase("C") ||
            type.equalsIgnoreCase("O")))
         return false;
      return true;
   }

   /**
    * Returns the value of the last "type" entry, or null when there is none; a compile error is
    * raised as IOException instead of returning null.
    */
   public static String getOBType(String filename) throws IOException
   {
      String type = null;

      PafFile pf = new PafFile(filename);
      if (pf.compileError())
      {
         throw new IOException("Could not compile PAF File");
      }

      PafData[] list = pf.getIdentifierList();
      for (int i = 0; i < list.length; i++)
         if (list[i].getIdentifier().equals("type"))
         {
            type = list[i].getValue();
         }
      return type;
   }

   /**
    * Dispatches on the file's type: "O" in any case, or no type at all, makes an observation
    * block. Every other value, including invalid ones, makes a calibration block. Only the
    * extension is checked here, so callers wanting stricter checks use isValidOBType first.
    */
   public BusinessObject importBO(String directory, String filename,
                                  DirectoryNode node, ObservingRun run) throws
      NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, ObjectIOException,
      IOException, ObjectNotFoundException
   {
      PafFile pf = null;

      if (!filename.endsWith(".obx"))
      {
         throw new IOException("Invalid IMPEX filename extension:" +
                               filename);
      }
      currentDir_ = directory;
      pf = new PafFile(filename);
      PafData[] list = pf.getIdentifierList();
      String type = "O";
      for (int i = 0; i < list.length; i++)
         if (list[i].getIdentifier().equals("type"))
         {
            type = list[i].getValue();
         }
      if (type.equalsIgnoreCase("O"))
         return importObsBlock(pf, node, run);
      else
         return importCalBlock(pf, node, run);
   }

   /**
    * Fills one business object from PAF keys through reflection. Each property name P is mapped
    * through map to a key, read, converted by the property's adaptor and stored with setP, whose
    * argument type is the return type of getP. Properties whose keys are absent keep the values
    * the object was created with. Lookup failures for getP or setP propagate as
    * NoSuchMethodException, but bad values only add a warning.
    */
   private void importInternal(PafFile pf, BusinessObject bo, Hashtable map,
                               Hashtable exclude,
                               ObservingRun run) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException
   {

      Class c = bo.getClass();
      String[] properties = bo.propertyNames();
      for (int i = 0; i < properties.length; i++)
      {
         // Hashtable.contains tests values, not keys, so exclude lists property names as its
         // values.
         if (exclude.contains(properties[i]))
            continue;
         String key;
         if (map.containsKey(properties[i]))
            key = (String) map.get(properties[i]);
         else
            key = properties[i];
         // The line number is taken only for warning messages.
         String paramVal = pf.readLine(key);
         if (paramVal != null)
         {
            int lineNum = pf.getLineNumber(key);
            Method meth = c.getMethod("get" + properties[i], new Class[0]);
            Method setmeth = c.getMethod("set" + properties[i],
                                         new Class[]
                                         {meth.getReturnType()});
            // Version 1 files encode line breaks as the literal "<CR>". For example, "a<CR>b"
            // becomes "a", newline, "b". Each pass replaces the first match from pos, and the
            // search resumes at the inserted newline.
            if (!version2_)
            {
               int pos = 0;
               while ((pos = paramVal.indexOf("<CR>", pos)) != -1)
               {
                  StringBuffer sbuf = new StringBuffer();
                  int pos2 = paramVal.indexOf('>', pos);
                  sbuf.append(paramVal.substring(0, pos));
                  sbuf.append("\n");
                  sbuf.append(paramVal.substring(pos2 + 1, paramVal.length()));
                  paramVal = sbuf.toString();
               }
            }

            try
            {
               ObjectAdaptor adaptor = AdaptorFactory.getAdaptor(
                  bo,
                  properties[i]);
               // Instrument comments are accepted only when the run's instrument supports them;
               // otherwise the value is dropped with a warning.
               if (properties[i].equals("InstrumentComments"))
               {
                  Instrument inst = InstrumentList.getInstance().
                     getInstrument(run.getInstCode(), run.getIPVersion());

                  if (!inst.hasInstComments())
                  {
                     impWarning_.invalidAttributes_.addElement(
                        "Warning instrument comments not available for this run");
                  }
                  else
                  {
                     adaptor.setValue(paramVal);
                     setmeth.invoke(bo, new Object[]
                                    {adaptor.getRawValue()});
                  }
               }
               else
               {

                  // names are truncated to 32 characters
                  if (properties[i].equals("Name") && paramVal.length() > 32)
                  {
                     // Only the Name property uses the 32-character cap; because of the else-if, a
                     // long name is never checked against 240. For example, a 40-character name
                     // keeps its first 32 characters.
                     paramVal = paramVal.substring(0, 32);
                     impWarning_.invalidAttributes_.addElement(
                        "Warning value will be truncated to 32 in size at linenumber " +
                        lineNum + " in file " + pf.getShortFilename());
                  }

                  // other values are truncated to 240 characters
                  else if (paramVal.length() > 240)
                  {
                     paramVal = paramVal.substring(0, 240);
                     impWarning_.invalidAttributes_.addElement(
                        "Warning value will be truncated to 240 in size at linenumber " +
                        lineNum + " in file " + pf.getShortFilename());
                  }
                  adaptor.setValue(paramVal);
                  setmeth.invoke(bo, new Object[]
                                 {adaptor.getRawValue()});
               }
            }
            catch (IllegalArgumentException ex)
            {
               // Adaptor conversion failures are reported and the property keeps its existing
               // value, so one bad value does not stop the remaining properties.
               impWarning_.invalidAttributes_.addElement(
                  "Warning Invalid value : " + paramVal +
                  " at linenumber " + lineNum +
                  " in file " + pf.getShortFilename() + " Default will be used");
            }

         }
      }
   }

   /**
    * Passes every display parameter of type "paramfile" to the target and, if present, the
    * constraint set, which may take values from the parameter's file contents.
    */
   private void updateFromParamFile(TemplateSignature tsf, Target targ,
                                    ConstraintSet constraintSet)
   {
      Parameter[] dpList = tsf.getDisplayParamList();
      for (int k = 0; k < dpList.length; k++)
      {

         if (dpList[k].getType().equals("paramfile"))
         {
            ParamFileParameter pp = (ParamFileParameter) dpList[k];
            targ.updateFromParamFileParameter(pp);
            if (constraintSet != null)
               constraintSet.updateFromParamFileParameter(pp);
         }
      }
   }

   /**
    * Creates a complete observation block tree, fills it from the file and registers the whole
    * tree locally under node. currentDir_ must already hold the file's directory, because
    * referenced files are resolved against it.
    */
   public ObservationBlock importObsBlock(PafFile pf, DirectoryNode node,
                                          ObservingRun run) throws
      NoSuchMethodException, IllegalAccessException, InvocationTargetException,
      ObjectIOException, IOException, ObjectNotFoundException
   {
      String value;
      ObservationBlock ob = null;
      value = pf.readLine("IMPEX.VERSION");
      if (value != null && value.equals("2.0"))
      {
         version2_ = true;
      }
      ob = (ObservationBlock)
         ObjectFactory.getFactory().
         createRecursive(ObservationBlock.class);
      importInternal(pf, ob,
                     ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE, run);
      importOBInternal(pf, run, ob);
      ob.setObsRun(run);
      // Registration happens after the run is set and all parts are filled, so the registered tree
      // is complete.
      ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,
         node, ob);
      return ob;
   }

   /*
    *    import from paf file
    */
   private void importOBInternal(PafFile pf, ObservingRun run,
                                 ObservationBlock ob) throws
      IOException, FileNotFoundException, NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, ObjectNotFoundException
   {
      // Fills the block's parts in a fixed order: target, observation description, constraint set,
      // acquisition template, then time intervals, finding charts and ephemeris. For version 1
      // each part comes from a separate file named in the .obx; for version 2 the .obx itself is
      // read with the _VERSION2 key maps. The parts are filled before the template step, so
      // parameter-file values applied by updateFromParamFile can overwrite target or constraint
      // values.
      String value;
      PafFile pfob;
      // import target file obtained as a sub filename
      if (!version2_)
      {
         // Version 1 target data lives in its own PAF file, resolved against currentDir_.
         value = pf.readLine("targetPackage");
         if ( (value != null) && (value.length() > 0))
         {
            pfob = new PafFile(currentDir_ + File.separator +
                               value);
            importInternal(pfob, ob.getTarget(), ImpexConstants.TG_MAP,
                           ImpexConstants.TG_EXCLUDE, run);
         }
      }
      else
      {
         // TARGET.NAME is only a presence check in version 2; the target fields are read from the
         // same file.
         value = pf.readLine("TARGET.NAME");
         if ( (value != null) && (value.length() > 0))
         {
            importInternal(pf, ob.getTarget(),
                           ImpexConstants.TG_MAP_VERSION2,
                           ImpexConstants.TG_EXCLUDE, run);
         }

      }
      // import obdeascription file obtained as a sub filename
      if (!version2_)
      {
         value = pf.readLine("observationDescription");
         if ( (value != null) && (value.length() > 0))
         {
            pfob = new PafFile(currentDir_ + File.separator +
                               value);
            importInternal(pfob, ob.getOd(), ImpexConstants.OD_MAP,
                           ImpexConstants.OD_EXCLUDE, run);
            TemplateSignature[] tsfArray = importTsfs(pfob,
               run.getInstCode(), run.getIPVersion());

            ob.getOd().setSignatures(tsfArray);
         }

      }
      else
      {
         // The description fields are read only when a description name is present, but templates
         // are read from the file in either case.
         value = pf.readLine("OBSERVATION.DESCRIPTION.NAME");
         if ( (value != null) && (value.length() > 0))
         {
            // observation description is read from the obx itself
            importInternal(pf, ob.getOd(),
                           ImpexConstants.OD_MAP_VERSION2,
                           ImpexConstants.OD_EXCLUDE, run);
         }

         // Version 2 mixes the acquisition template with the description templates, so they are
         // split by template type below.
         TemplateSignature[] tsfArray = importTsfs(pf,
            run.getInstCode(), run.getIPVersion());
         if (tsfArray != null)
         {
            Vector list = new Vector();
            for (int i = 0; i < tsfArray.length; i++)
            {
               // An acquisition template becomes the block's template and applies its parameter
               // files to target and constraints. If several are present, each one replaces the
               // previous one and the last one wins.
               if (tsfArray[i].getTemplateType().equals("acquisition"))
               {
                  ob.setTemplateSignature(tsfArray[i]);
                  updateFromParamFile(tsfArray[i], ob.getTarget(),
                                      ob.getConstraintSet());
                  // not added to the list
               }
               else
                  list.addElement(tsfArray[i]);
            }
            // The description keeps only the non-acquisition templates, in file order.
            tsfArray = new TemplateSignature[list.size()];
            list.copyInto(tsfArray);
            ob.getOd().setSignatures(tsfArray);
         }
      }
      // import constraint file obtained as a sub filename
      if (!version2_)
      {
         // Version 1 constraint data lives in its own PAF file, resolved against currentDir_.
         value = pf.readLine("constraintSet");
         if ( (value != null) && (value.length() > 0))
         {
            pfob = new PafFile(currentDir_ + File.separator +
                               value);
            importInternal(pfob, ob.getConstraintSet(), ImpexConstants.CS_MAP,
                           ImpexConstants.CS_EXCLUDE, run);
         }
      }
      else
      {
         value = pf.readLine("CONSTRAINT.SET.NAME");
         if ( (value != null) && (value.length() > 0))
         {
            importInternal(pf, ob.getConstraintSet(),
                           ImpexConstants.CS_MAP_VERSION2,
                           ImpexConstants.CS_EXCLUDE, run);
         }
      }

      // import acquisition template
      if (!version2_)
      {
         // The "template" key is only a presence check; importTsfs then reads every template
         // identifier in the .obx, and only the first one found is used as the acquisition
         // template.
         value = pf.readLine("template");
         if ( (value != null) && (value.length() > 0))
         {
            TemplateSignature[] tsfArray = importTsfs(pf,
               run.getInstCode(), run.getIPVersion());
            if (tsfArray != null && tsfArray.length > 0)
            {
               // The first template found is taken as the acquisition template, and its parameter
               // files are applied to target and constraints.
               ob.setTemplateSignature(tsfArray[0]);
               updateFromParamFile(tsfArray[0], ob.getTarget(),
                                   ob.getConstraintSet());
            }
         }
      }

      // import time intervals
      value = pf.readLine("absolute_times_list");
      // These three keys are read the same way for both versions.
      if ( (value != null) && (value.length() > 0))
         importTimeIntervals(pf, ob, value);

      // import fcs
      value = pf.readLine("finding_chart_list");
      if ( (value != null) && (value.length() > 0))
         importFCs(run, ob, value);

      // import ephemeris
      value = pf.readLine("ephemeris_file");
      if ( (value != null) && (value.length() > 0))
         importEphFile(ob, value);
   }

   /**
    * Parses pairs of timestamps in the form yyyy-MM-ddTHH:mm:ss, each pair introduced by "{". Each
    * pair becomes a TimeInterval in epoch seconds, with a preference that starts at 1 and follows
    * list order. The loop ends at the first pair that fails to parse, and the block's intervals
    * are replaced by what was collected.
    */
   private void importTimeIntervals(PafFile pf, ObservationBlock ob,
                                    String list)
   {
      Vector timeList = new Vector();

      int beg = 0;
      int count = 0;
      while (true)
      {
         // Searching from beg finds the next "{"; beg is advanced past it at the end of each pass.
         beg = list.indexOf("{", beg);
         SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
         // Parsing starts just after the brace, so leading text before it is never read.
         String date = list.substring(beg + 1);
         ParsePosition pos = new ParsePosition(0);
         Date date1 = format.parse(date, pos);
         // The second parse continues from the position the first one stopped at, so the end time
         // must follow the start time within the same pair.
         Date date2 = format.parse(date, pos);
         if (date1 == null || date2 == null)
            break;
         TimeInterval ti = new TimeInterval();
         // Converts milliseconds to whole seconds, dropping the remainder.
         ti.startTime = date1.getTime() / 1000;
         ti.endTime = date2.getTime() / 1000;
         // The cap is Integer.MAX_VALUE seconds, the largest value a signed 32-bit field holds.
         // For example, a start in 2040 is stored as 2147483647 and a warning is added.
         if (ti.startTime > 2147483647L)
         {
            // max time interval exceeded
            ti.startTime = 2147483647L;
            impWarning_.invalidAttributes_.addElement(
               "Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n" +
               " reset time interval to allowed maximum in file " +
               pf.getShortFilename());
         }
         if (ti.endTime > 2147483647L)
         {
            // max time interval exceeded
            ti.endTime = 2147483647L;
            impWarning_.invalidAttributes_.addElement(
               "Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n" +
               " reset time interval to allowed maximum in file " +
               pf.getShortFilename());
         }
         // The first pair parsed gets preference 1, the second 2, and so on.
         ti.preference = count + 1;
         timeList.addElement(ti);
         // Moving past the brace just used ensures the next indexOf finds the following pair and
         // not the same one.
         beg++;
         count++;
      }
      TimeInterval[] list1 = new TimeInterval[timeList.size()];
      timeList.copyInto(list1);
      ob.setTimeIntervals(list1);
   }

   /**
    * Same flow as importObsBlock for calibration blocks: set the version flag, build and fill the
    * tree, attach the run, then register it under node.
    */
   public CalibrationBlock importCalBlock(PafFile pf, DirectoryNode node,
                                          ObservingRun run) throws
      NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, ObjectIOException,
      IOException
   {
      CalibrationBlock cb = null;
      String value;
      value = pf.readLine("IMPEX.VERSION");
      if (value != null && value.equals("2.0"))
      {
         version2_ = true;
      }
      cb = importCBInternal(pf, run);
      cb.setObsRun(run);
      ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,
         node, cb);
      return cb;
   }

   /**
    * Fills a calibration block with the observation-block key maps, then its description and
    * template signatures. There is no target, constraint set, time interval, finding chart or
    * ephemeris step.
    */
   private CalibrationBlock importCBInternal(PafFile pf,
                                             ObservingRun run) throws
      NoSuchMethodException, IllegalAccessException, InvocationTargetException,
      IOException, FileNotFoundException
   {
      String value;
      PafFile pfob;
      CalibrationBlock cb = null;
      cb = (CalibrationBlock)
         ObjectFactory.getFactory().
         createRecursive(CalibrationBlock.class);
      // Top-level fields use OB_MAP and OB_EXCLUDE, the same tables as observation blocks.
      importInternal(pf, cb, ImpexConstants.OB_MAP,
                     ImpexConstants.OB_EXCLUDE, run);
      // import obdeascription file obtained as a sub filename
      if (!version2_)
      {
         value = pf.readLine("observationDescription");
         if ( (value != null) && ((value.length() > 0)))
         {
            pfob = new PafFile(currentDir_ + File.separator +
                               value);
            importInternal(pfob, cb.getOd(), ImpexConstants.OD_MAP,
                           ImpexConstants.OD_EXCLUDE, run);
            TemplateSignature[] tsfArray = importTsfs(pfob,
               run.getInstCode(), run.getIPVersion());
            cb.getOd().setSignatures(tsfArray);
         }
      }
      else
      {
         value = pf.readLine("OBSERVATION.DESCRIPTION.NAME");
         if ( (value != null) && (value.length() > 0))
         {
            importInternal(pf, cb.getOd(),
                           ImpexConstants.OD_MAP_VERSION2,
                           ImpexConstants.OD_EXCLUDE, run);
         }

         // In version 2 the templates are read from the .obx even when no description name is
         // given, and all of them, acquisition ones included, become description signatures.
         TemplateSignature[] tsfArray = importTsfs(pf,
            run.getInstCode(), run.getIPVersion());
         cb.getOd().setSignatures(tsfArray);
      }
      return cb;
   }

   /**
    * Get-or-create per template name: the first duplicate for a template makes its vector, and
    * later ones append to it.
    */
   private void updateDuplicateParams(String templateName,
                                      String paramName)
   {
      Vector paramList = null;

      if (!impWarning_.paramDuplicateList_.containsKey(templateName))
      {
         paramList = new Vector();
         impWarning_.paramDuplicateList_.put(templateName, paramList);
      }
      else
      {
         paramList = (Vector) impWarning_.paramDuplicateList_.get(templateName);
      }
      paramList.addElement(paramName);
   }

   /**
    * Same get-or-create pattern for parameters that were not imported, keyed by template name;
    * duplicate entries for one parameter are kept.
    */
   private void updateWarningParams(String templateName, String paramName)
   {
      Vector paramList = null;

      if (!impWarning_.paramMissingList_.containsKey(templateName))
      {
         paramList = new Vector();
         impWarning_.paramMissingList_.put(templateName, paramList);
      }
      else
      {
         paramList = (Vector) impWarning_.paramMissingList_.get(templateName);
      }
      paramList.addElement(paramName);
   }

   /**
    * Same get-or-create pattern for parameters skipped because their values are fixed.
    */
   private void updateFixedWarningParams(String templateName,
                                         String paramName)
   {
      Vector paramList = null;

      if (!impWarning_.paramFixedList_.containsKey(templateName))
      {
         paramList = new Vector();
         impWarning_.paramFixedList_.put(templateName, paramList);
      }
      else
      {
         paramList = (Vector) impWarning_.paramFixedList_.get(templateName);
      }
      paramList.addElement(paramName);
   }

   /**
    * Returns false and records the template once per name in the matching category; a missing file
    * is reported as missing and not also as unreadable.
    */
   private boolean checkFile(File file, String templateName)
   {
      if (!file.exists())
      {
         // imported templates are missing
         if (!impWarning_.templateMissing_.contains(templateName))
            impWarning_.templateMissing_.addElement(templateName);
         return false;
      }
      if (!file.canRead())
      {
         // imported templates don't have read access
         if (!impWarning_.templateAccess_.contains(templateName))
            impWarning_.templateAccess_.addElement(templateName);
         return false;
      }
      return true;
   }

   /**
    * Called for an identifier that matched no display parameter. If it names a fixed parameter of
    * the template it is reported as fixed, otherwise as not imported. Template identifiers are
    * ignored. The return value is true only in the fixed case.
    */
   private boolean fixedParamWarnings(String paramName,
                                      TemplateSignature tsf)
   {
      boolean retval = false;
      // check for fixed parameters
      if (!isTemplate(paramName))
      {
         // Looks in the full parameter list, not only the display list, because fixed parameters
         // can be absent from the display list.
         Parameter[] dpList = tsf.getParamList();
         String tsfName = tsf.getTemplateName();

         for (int k = 0; k < dpList.length; k++)
         {
            if (!dpList[k].getParameterName().equals(paramName))
               continue;
            if (dpList[k].isFixed())
            {
               updateFixedWarningParams(tsfName, paramName);
               return true;
            }
         }
         // Reached only when no fixed parameter with this name was found, since that case returns
         // at once.
         if (!retval)
            updateWarningParams(tsfName, paramName);
      }
      return retval;
   }

   /**
    * These three keys are the only identifiers that start a template section.
    */
   private boolean isTemplate(String field)
   {
      if (field.equals("template") ||
          field.equals("TEMPLATE.NAME") ||
          field.equals("ACQUISITION.TEMPLATE.NAME"))

         return true;
      else
         return false;
   }

   /**
    * A parameter identifier must contain a dot and not be a template key. For example,
    * "DET.WIN1.UIT1" passes, while "name" and "TEMPLATE.NAME" do not.
    */
   private boolean isValidParamId(PafData[] list, int i)
   {
      if (!isTemplate(list[i].getIdentifier()) &&
          list[i].getIdentifier().indexOf('.') != -1)
         return true;
      else
         return false;
   }

   /**
    * Applies one raw file value to a template parameter after unescaping it. Valid values are
    * stored. For "paramfile" parameters the value is a file name, and the parameter receives that
    * file's text. Invalid values keep the parameter's current value and give a warning.
    */
   private void processParameter(Parameter param, String stringVal, int lineNum,
                                 PafFile pf)
   {
      // Unescaping happens before validation, so the check sees the real value.
      String paramValue = TextUtils.revertEscapedString(stringVal);
      // An invalid value that equals the default gives no warning, since the result is the same
      // either way.
      if (param.verifyValue(paramValue))
      {
         if (param.getType().equals("paramfile"))
         {
            // ParamFileParameter setValue should be supplying
            // a filename this filename is read and file
            // contents are stored

            ((ParamFileParameter) param).setFilename(paramValue);
            // Check params fileparams have have read permissions
            File file = new File(currentDir_ + File.separator +
                                 paramValue);

            // The referenced file must exist, be readable and lie within the import directory;
            // otherwise the filename is set to "NODEFAULT" and the value is left unset.
            if (file.exists() && file.canRead() && isInCurrentDir(file))
            {
               param.setValue(TextUtils.convertFileToString(file));
            }
            else
            {
               ((ParamFileParameter) param).setFilename("NODEFAULT");
               // The warning uses the line number from the PAF file so the user can find the
               // entry.
               impWarning_.invalidAttributes_.addElement(
                  "Warning value for parameter " +
                  param.getParameterName() + " at linenumber " +
                  lineNum + " in  " +
                  pf.getShortFilename() + " is invalid." +
                  " \nFile does not exist or is not readable " +
                  paramValue);
            }
         }
         else
            param.setValue(paramValue);
      }
      else if (!paramValue.equals(param.getDefaultValue()))
         impWarning_.invalidAttributes_.addElement(
            "Warning value for parameter " +
            param.getParameterName() + " at linenumber " +
            lineNum + " in  " +
            pf.getShortFilename() + " is invalid." +
            " Default will be used");
   }

   /**
    * Scans the identifier list for template keys. For each one it loads the template's signature
    * from the instrument's TSF directory and consumes the parameter lines that follow it. It
    * returns the signatures in file order, dropping templates that are missing, unreadable,
    * unknown or marked critical. The parameters are applied to the signature objects as they are
    * read.
    */
   private TemplateSignature[] importTsfs(PafFile pf, String instCode,
                                          float version) throws IOException
   {
      Vector tsfList = new Vector();
      PafData[] list = pf.getIdentifierList();
      Instrument inst = null;

      // The instrument is looked up once for the run's code and version and used for every
      // template in the file.
      inst = InstrumentList.getInstance().getInstrument(instCode, version);
      for (int i = 0; i < list.length; i++)
      {
         if (!isTemplate(list[i].getIdentifier()))
            continue;
         File file = null;
         String templateName = list[i].getValue();
         // Template files are named "<templateName>.tsf" inside the instrument's TSF directory.
         String shortFilename = inst.getTSFDirectory() + File.separator +
            templateName + ".tsf";
         stdlog_.debug("Filename " + shortFilename);

         file = new File(shortFilename);
         // The file check comes before the factory lookup, so missing or unreadable templates are
         // reported by category without being loaded.
         if (!checkFile(file, templateName))
            continue;
         // get tsfSignature

         TemplateSignature tsf = TemplateSignatureFactory.getTemplate(inst,
            templateName);
         // A critical status counts the same as a missing template.
         if (tsf == null || tsf.getMetaData().getCriticalStatus())
         {
            // imported templates are missing
            impWarning_.templateMissing_.addElement(templateName);
            continue;
         }

         // read parameters that follow template
         Parameter[] dpList = tsf.getDisplayParamList();
         // Parameter lines start right after the template line. The outer loop still visits them
         // later, but skips them because they are not template keys.
         int masterIndex = i + 1;
         Hashtable paramTable = new Hashtable();
         Hashtable duplicateTable = new Hashtable();
         // Templates without display parameters consume no lines, and lines after them get no
         // warnings.
         if (dpList != null && dpList.length > 0)
         {
            // stop at the next business object identifier
            while (masterIndex < list.length &&
                   ImpexConstants.BO_LIST.indexOf(list[masterIndex].getIdentifier()) == -1)
            {
               // Despite its name, this flag is true when the identifier matched a display
               // parameter.
               boolean invalidParam = false;
               String paramId = list[masterIndex].getIdentifier();
               for (int k = 0; k < dpList.length; k++)
               {
                  if (paramId.equals(dpList[k].getParameterName()))
                  {
                     // Hashtable.contains tests values, which equal the keys here, so a second
                     // line for the same parameter is recorded as a duplicate. It is still
                     // applied, so the last value wins.
                     if (!paramTable.contains(dpList[k].getParameterName()))
                        paramTable.put(dpList[k].getParameterName(),
                                       dpList[k].getParameterName());
                     else
                        duplicateTable.put(dpList[k].getParameterName(),
                                           dpList[k].getParameterName());

                     processParameter(dpList[k], list[masterIndex].getValue(),
                                      list[masterIndex].getLineNumber(), pf);
                     invalidParam = true;
                     break;
                  }
               }
               // Unmatched identifiers are reported as fixed or not imported, but never stop the
               // scan.
               if (!invalidParam)
                  fixedParamWarnings(paramId, tsf);

               // Stops at the last identifier, before the index would move past the end.
               if (masterIndex >= list.length - 1)
                  break;
               masterIndex++;
               // The scan also ends at the first identifier that does not look like a parameter.
               // For example, a following "name" line ends the section even if it is not in
               // BO_LIST.
               if (!isValidParamId(list, masterIndex))
                  break;
            }
         }
         // duplicate params
         for (Enumeration e = duplicateTable.keys();
              e.hasMoreElements(); )
            updateDuplicateParams(templateName, (String) e.nextElement());
         // A template is kept even when some of its parameters were invalid; only missing or
         // unusable templates are dropped.
         tsfList.addElement(tsf);
      }
      // An input with no template keys gives an empty array, never null.
      TemplateSignature[] tsfArray = new TemplateSignature[tsfList.size()];
      tsfList.copyInto(tsfArray);
      return tsfArray;
   }
}
