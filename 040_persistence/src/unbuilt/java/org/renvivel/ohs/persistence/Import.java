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
import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.gui.docview.Adaptor;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Utility class to import observation and calibration blocks
 * from impex (.obx) files.
 * Both the original IMPEX format, where the TG, OD and CS are
 * held in referenced files, and the 2.0 format, where everything
 * is held in the .obx file, are supported.
 */


public class Import {


    /**
     * hash table of observation descriptions referenced.
     */

    private Hashtable odList_ = new Hashtable();

    /**
     * hash table of target packages referenced
     */

    private Hashtable tgList_ = new Hashtable();

    /**
     * hash table of Constraint sets referenced
     */

    private Hashtable csList_ = new Hashtable();

    /**
     * current directory
     */

    private String currentDir_;

    /**
     * contains warnings created when importing
     */

    private ImportWarning impWarning_ = new ImportWarning();

    /**
     * Flag to specify whether the impex file has the
     * new 2.0 format
     */

    private boolean version2_ = false;

    /**
     * cached class of CalibrationBlock
     */

	static Class calibrationBlockClass;

	/**
	 * cached class of ObservationBlock
	 */

	static Class observationBlockClass;

	/**
	 *  stores warning messages for imported files
	 */

	public class ImportWarning {


		/**
		 * list of tsf parameters that cannot be imported because they are fixed
		 * hash table one entry per Tsf
		 */

		public Hashtable paramFixedList_ = new Hashtable();

		/**
		 * list of tsf parameters that cannot be imported because they are missing
		 * hash table one entry per Tsf
		 */

		public Hashtable paramMissingList_ = new Hashtable();

		/**
		 * list of tsf parameters that cannot be imported because they are duplicate
		 * hash table one entry per Tsf
		 */

		public Hashtable paramDuplicateList_ = new Hashtable();

		/**
		 * list of imported templates that are missing
		 * entry per TSF
		 */

		public Vector templateMissing_ = new Vector();

		/**
		 * list of templates that cannot be imported becuse they cannot
		 * be accessed
		 * entry per TSF
		 */

		public Vector templateAccess_ = new Vector();

		/**
		 * list of parameter invalid values in impexed file
		 * entry for each line
		 */

		public Vector invalidAttributes_ = new Vector();

		/**
		 * Checks whether any messages have been added to warning
		 * @return true if warning messages are contained in warning object
		 * otherwise false
		 */

			public boolean hasWarning() {
				// A warning exists if any one of the six collections is non-empty.
				if (templateAccess_.size() <= 0 && invalidAttributes_.size() <= 0 &&
				    templateMissing_.size() <= 0 && paramMissingList_.size() <= 0 &&
				    paramDuplicateList_.size() <= 0 && paramFixedList_.size() <= 0) {
			    	return false;
			   	}
				return true;
		}

		/**
		 * Generates a string representation of the warning messages
		 * @return string contained any warning messages
		 */

		public String toString() {
			StringBuffer message = new StringBuffer();
			// output template if no read permissions
			if (templateAccess_.size() > 0) {
				message.append("The following templates could not be imported ");
				message.append("because associated tsf do not have read permissions\n");
				for (int i = 0; i < templateAccess_.size(); i++) {
					message.append(templateAccess_.elementAt(i) + " no read permissions\n");
				}
			}
			// output templates that are missing
			if (templateMissing_.size() > 0) {
				message.append("The following templates could not be imported ");
				message.append("because associated tsfs no longer exist\n");
				for (int i = 0; i < templateMissing_.size(); i++) {
					message.append(templateMissing_.elementAt(i) + " not found\n");
				}
			}
			// output any parameters that could not be imported
			Enumeration parameters = paramMissingList_.keys();
			while (parameters.hasMoreElements()) {
				String param = (String) parameters.nextElement();
				message.append("Warning the following parameters were not imported for " + param);
				message.append("\n");
				Vector pnames = (Vector) paramMissingList_.get(param);
				for (int i = 0; i < pnames.size(); i++) {
				    message.append((String)pnames.elementAt(i) + "\n");
				}
			}
			// output parameters that could not be imported because they were fixed

			Enumeration fparameters = paramFixedList_.keys();
			while (fparameters.hasMoreElements()) {
				String param = (String) fparameters.nextElement();
				message.append("Warning the following parameters were not imported for " + param + "\n");
				message.append("because there values are fixed and cannot be edited");
				message.append("\n");
				Vector pnames = (Vector) paramFixedList_.get(param);
				for (int i = 0; i < pnames.size(); i++) {
					message.append((String)pnames.elementAt(i) + "\n");
				}
			}
			// ouptut any parameters that were duplicated in impexed file

			Enumeration dparameters = paramDuplicateList_.keys();
			while (dparameters.hasMoreElements()) {
				String param = (String) dparameters.nextElement();
				message.append("Warning the following parameters were duplicated in " + param + "\n");
				message.append("last value will be used");
				message.append("\n");
				Vector pnames = (Vector) paramDuplicateList_.get(param);
				for (int i = 0; i < pnames.size(); i++) {
					message.append((String)pnames.elementAt(i) + "\n");
				}
			}
			// output any invalid attributes

			for (int i = 0; i < invalidAttributes_.size(); i++) {
				message.append((String)invalidAttributes_.elementAt(i));
				message.append("\n");
			}
			return message.toString();
		}

	}

	/**
	 * determines whether any warnings were generated when importing
	 * @return true if any warnings exist
	 * otherwise false
	 */

    public boolean hasWarning() {
		return impWarning_.hasWarning();
	}

	/**
	 * Returns the string representation of any warning messages
	 * generated when importing an item
	 * @return the warning messages as a string
	 */

	public String toWarningString() {
		return impWarning_.toString();
	}

    /**
     * checks the TG OD CS files exist and have read permissions
     * @param origDir the directory name
     * @param filename the file being imported
     * @return error message resulting from any invalid files
     * @exception IOException if an I/O error occurs
     * @exception FileNotFoundException if the file does not exist
     */

     public static String checkLinks(String origDir,String filename)
     throws IOException, FileNotFoundException 
     {

        // open original file and check tg/od/cs links

        StringBuffer errorString = new StringBuffer();

        // Each reference is resolved against origDir and checked for containment first, then
        // existence, then read permission. Only the first failing check is reported for each file.
        if (filename.endsWith(".obx")) {
            PafFile oFile = new PafFile(filename);
            String ods = oFile.readLine("observationDescription");
            if ((ods != null) && ((ods.length() > 0))) {
                File odx =  new File(origDir + File.separator + ods);
                if (!isInDirectory(origDir, odx)) {
                    errorString.append("File is not in directory " + origDir + " " + ods + "\n");
                }
                else if (!odx.exists()) {
                    errorString.append("File does not exist " + ods + "\n");
                }
                else {
                    if (!odx.canRead()) {
                        errorString.append("No permision to read file " + ods + "\n");
                    }
                }
            }
            String tgs = oFile.readLine("targetPackage");
            if ((tgs != null) && (tgs.length() > 0)) {
                File tgx =  new File(origDir + File.separator + tgs);
                if (!isInDirectory(origDir, tgx)) {
                    errorString.append("File is not in directory " + origDir + " " + tgs + "\n");
                }
                else if (!tgx.exists()) {
                    errorString.append("File does not exist " + tgs + "\n");
                }
                else {
                    if (!tgx.canRead()) {
                        errorString.append("No permision to read file " + tgs + "\n");
                    }
                }
            }
            String constraintSets = oFile.readLine("constraintSet");
            if ((constraintSets != null) && (constraintSets.length() > 0)) {
                File cs =  new File(origDir + File.separator + constraintSets);
                if (!isInDirectory(origDir, cs)) {
                    errorString.append("File is not in directory " + origDir + " " + constraintSets + "\n");
                }
                else if (!cs.exists()) {
                    errorString.append("File does not exist " + constraintSets + "\n");
                }
                else {
                    if (!cs.canRead()) {
                        errorString.append("No permision to read file " + constraintSets + "\n");
                    }
                }
            }
        }

        // An empty string means no problems were found. It is also returned for files that are not
        // .obx.
        return errorString.toString();
    }

    /**
     * Imports an Observation block into an
     * existing business object.
     * <b>All the properties in
     * the business object are overwritten.</b>
     * @param currentDir current directory to read any referenced files
     * @param filename name of file to be imported
     * @param box the directory to recurse all business objects
     * @param run the Observing run that all business objects belong to
     * @param bo the business object to be overwritten
     * @exception IOException if an I/O error occurs
     * @exception NoSuchMethodException if setter method cannot be found
     * @exception IllegalAccessException if accessor/getter method
     *                            cannot be invoked
     * @exception InvocationTargetException if an error occurs whilst
     *                            invoking accessor/getter method
     * @exception ObjectIOException if an error occurs whilst creating
     *                            a business object
     */

    public void overwriteOB(String currentDir,String filename, DirectoryNode box,
                            ObservingRun run, ObservationBlock bo)
    throws IOException, NoSuchMethodException, IllegalAccessException,
           InvocationTargetException, ObjectIOException
    {
          // Files referenced by the .obx are resolved against this directory for the rest of the
          // import.
          currentDir_ = currentDir;
          PafFile pafFile = new PafFile(filename);
          // Existing signatures are cleared before the file is read. They stay cleared even if the
          // import later throws.
          bo.setTemplateSignature(null);
          ((CalibrationBlock)bo).getOd().setSignatures(new TemplateSignature[0]);
          String versionFlag = pafFile.readLine("IMPEX.VERSION");
          if ((versionFlag != null) &&
              (versionFlag.equals("2.0"))) {
              // The flag is never reset to false in this class, so once set it stays set for later
              // imports on the same instance.
              version2_ = true;
          }
          if (filename.endsWith(".obx")) {
            overwriteOBInternal(pafFile,bo,run);
          }
    }

    /**
     * Imports a Calibration block into an
     * existing business object.
     * <b>All the properties in
     * the business object are overwritten.</b>
     * @param currentDir current directory to read any referenced files
     * @param filename name of file to be imported
     * @param box the directory to recurse all business objects
     * @param run the Observing run that all business objects belong to
     * @param bo the business object to be overwritten
     * @exception IOException if an I/O error occurs
     * @exception NoSuchMethodException if setter method cannot be found
     * @exception IllegalAccessException if accessor/getter method
     *                            cannot be invoked
     * @exception InvocationTargetException if an error occurs whilst
     *                            invoking accessor/getter method
     * @exception ObjectIOException if an error occurs whilst creating
     *                            a business object
     */

    public void overwriteCB(String currentDir,String filename, DirectoryNode box,
                            ObservingRun run, CalibrationBlock bo)
    throws IOException, NoSuchMethodException, IllegalAccessException,
           InvocationTargetException, ObjectIOException
    {
          currentDir_ = currentDir;
          PafFile pafFile = new PafFile(filename);
          String versionFlag = pafFile.readLine("IMPEX.VERSION");
          if ((versionFlag != null) &&
              (versionFlag.equals("2.0"))) {
              version2_ = true;
          }
          if (filename.endsWith(".obx")) {
            overwriteCBInternal(pafFile,bo,run);
          }
    }

    private void overwriteCBInternal(PafFile pafFile,CalibrationBlock posNode,
                                     ObservingRun run)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            ObjectIOException, IOException
    {
        ObjectFactory factory = null;
        // The file is read into a freshly created block first, and its simple properties are then
        // copied into the existing one.
        CalibrationBlock cNode = (CalibrationBlock) ObjectFactory.getFactory().
                                    createRecursive(calibrationBlockClass != null? calibrationBlockClass:
                                    (calibrationBlockClass = loadClass("org.renvivel.ohs.dfs.CalibrationBlock")));
        // import CB attributes

        importInternal(pafFile,cNode,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);

        // check if version 2 of IMPEX is being used

        if (!version2_) {

            // import OD attributes

            String odName = pafFile.readLine("observationDescription");
            if ((odName != null) && (odName.length() > 0)) {
               PafFile odFile = new PafFile(referencedFile(currentDir_, odName).getPath());
               importInternal(odFile,cNode.getOd(),ImpexConstants.OD_MAP,
                               ImpexConstants.OD_EXCLUDE);

               // import the TSF's

               TemplateSignature[] tsList = importTsfs(odFile,run.getInstCode());
               cNode.getOd().setSignatures(tsList);
            }
        }
        else {
            String od = pafFile.readLine("OBSERVATION.DESCRIPTION.NAME");
            if ((od != null) && (od.length() > 0)) {
              importInternal(pafFile,cNode.getOd(),ImpexConstants.OD_MAP_VERSION2,
                             ImpexConstants.OD_EXCLUDE);
            }

            // import the TSF's

            TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());
            cNode.getOd().setSignatures(tsList);

          }
        // Only simple properties reach the existing block through updateRecursive.
        updateRecursive(cNode,posNode);
    }

     private void updateRecursive(BusinessObject cNode,BusinessObject posNode)
     throws IllegalAccessException, InvocationTargetException,
                         ObjectIOException, NoSuchMethodException
     {
        // import other attributes for OBs in recursive fashion
        // different to popluateRecursive because one is creating the
        // objects whereas here the objects already exist

          Stack stack = new Stack();
          // Nodes are pushed as pairs, the new object first and the existing one second, so each
          // pair of pops below yields the existing node and then the new one. Pushes and pops must
          // keep this order.
          stack.push(cNode);
          stack.push(posNode);
          while (!stack.isEmpty()) {
            BusinessObject temp = (BusinessObject) stack.pop();
            BusinessObject temp1 = (BusinessObject) stack.pop();
            BusinessObject[] childrenc = temp1.getBusObjChildren();
            BusinessObject[] childrenp = temp.getBusObjChildren();
            // The loop is bounded by the existing node's child count and indexes the new node's
            // children by the same position. Both trees are expected to have the same shape, child
            // for child.
            for (int j=0;j < childrenp.length;j++) {
                stack.push(childrenc[j]);
                stack.push(childrenp[j]);
            }

          // update the attributes using reflection

          temp1.copyProperties(temp1.simpleProperties(),
                              temp);
       }
     }

    private void overwriteOBInternal(PafFile pafFile,ObservationBlock posNode,
                                     ObservingRun run)
    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            ObjectIOException, IOException
    {
      ObservationBlock obNode = null;
      ObjectFactory factory = null;
      Class calClass = null;

      // The file is read into a freshly created block first, and its simple properties are then
      // copied into the existing one.
      obNode = (ObservationBlock) ObjectFactory.getFactory().
                                  createRecursive(observationBlockClass != null? observationBlockClass: 
								(observationBlockClass = loadClass("org.renvivel.ohs.dfs.ObservationBlock")));
        // import OB attributes

        importInternal(pafFile,obNode,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);

        // check to see if version 2 of IMPEX is being used

        if (!version2_) {
              // import Target reference

              String tgName = pafFile.readLine("targetPackage");
              if ((tgName != null) && (tgName.length() > 0)) {
                PafFile targetFile = new PafFile(referencedFile(currentDir_, tgName).getPath());
                importInternal(targetFile,obNode.getTarget(),ImpexConstants.TG_MAP,
                            ImpexConstants.TG_EXCLUDE);

              }
        }
        else {
             String tgName = pafFile.readLine("TARGET.NAME");
             if ((tgName != null) && (tgName.length() > 0)) {
               importInternal(pafFile,obNode.getTarget(),ImpexConstants.TG_MAP_VERSION2,
                            ImpexConstants.TG_EXCLUDE);

             }
        }

        if (!version2_) {

            // import OD attributes

            String odName = pafFile.readLine("observationDescription");
            if ((odName != null) && (odName.length() > 0)) {
               PafFile odFile = new PafFile(referencedFile(currentDir_, odName).getPath());
               importInternal(odFile,((CalibrationBlock)obNode).getOd(),ImpexConstants.OD_MAP,
                               ImpexConstants.OD_EXCLUDE);


               TemplateSignature[] tsList = importTsfs(odFile,run.getInstCode());

               // put the tsfs on the OD

               ((CalibrationBlock)obNode).getOd().setSignatures(tsList);

              }
        }
        else {

            String od = pafFile.readLine("OBSERVATION.DESCRIPTION.NAME");

            if ((od != null) && (od.length() > 0)) {
                importInternal(pafFile,((CalibrationBlock)obNode).getOd(),
                               ImpexConstants.OD_MAP_VERSION2,
                               ImpexConstants.OD_EXCLUDE);

            }
                TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());
                if (tsList != null) {
                  // the acquisition template goes on the OB, the others on the OD
                  Vector aList = new Vector();
                  for (int i=0;i<tsList.length;i++) {
                     // An acquisition template is placed on the block itself and every other one
                     // on the OD. If several acquisition templates are present, the last one is
                     // kept.
                     if (tsList[i].getTemplateType().equals(
                                        "acquisition")) {
                            obNode.setTemplateSignature(tsList[i]);
                    }
                    else {
                       aList.addElement(tsList[i]);
                    }
                }
                TemplateSignature[] otherList = new TemplateSignature[aList.size()];
                aList.copyInto(otherList);
                System.out.println("@@@@@@@@@@ Setting Template Signatures " + tsList.length);
               ((CalibrationBlock)obNode).getOd().setSignatures(otherList);
            }

        }

        if (!version2_) {
              // import Constraint set

          String csName = pafFile.readLine("constraintSet");
          if ((csName != null) && (csName.length() > 0)) {
                PafFile constraintFile = new PafFile(referencedFile(currentDir_, csName).getPath());
                System.out.println("Importing Constraint set");
                importInternal(constraintFile,obNode.getConstraintSet(),ImpexConstants.CS_MAP,
                            ImpexConstants.CS_EXCLUDE);

          }
        }
        else {
          String csName = pafFile.readLine("CONSTRAINT.SET.NAME");
          if ((csName != null) && (csName.length() > 0)) {
                importInternal(pafFile,obNode.getConstraintSet(),ImpexConstants.CS_MAP_VERSION2,
                            ImpexConstants.CS_EXCLUDE);
          }
        }

    String timeIntervals = null;

    if (!version2_) {

            // import the template signature

            String tsName = pafFile.readLine("template");
            if ((tsName != null) && (tsName.length() > 0)) {
                // In the old format the signatures come from the .obx file itself, and only the
                // first one is placed on the block.
                TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());

               if (tsList != null && tsList.length >0)
                     obNode.setTemplateSignature(tsList[0]);
             }

    }

            // set time for observation block

            Vector tmIntervalV = new Vector();
            timeIntervals = pafFile.readLine("absolute_times_list");
            if ((timeIntervals != null) && (timeIntervals.length() > 0)) {
              int lastIndex = 0;
              int pref = 0;
              while (true) {
                lastIndex = timeIntervals.indexOf("{",lastIndex);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String datestring = (timeIntervals.substring(lastIndex + 1));
                // start and end time are parsed one after the other
                ParsePosition pp = new ParsePosition(0);
                Date date = df.parse(datestring, pp);
                Date date1 = df.parse(datestring, pp);
                // The list ends at the first group where either date fails to parse. Intervals
                // read before that group are kept.
                if ((date == null) || (date1 == null)) {
                     break;
                 }
                else {
                   // create a time interval object

                   TimeInterval ti = new TimeInterval();
                   // Date.getTime() gives milliseconds, so dividing by 1000 stores whole seconds
                   // since the epoch. For example, 1500 ms becomes 1 s.
                   ti.startTime = (date.getTime()/1000);
                   ti.endTime = (date1.getTime()/1000);
                   // Preferences count from 1 in file order: the first group gets 1 and the second
                   // gets 2.
                   ti.preference = pref+1;
                   tmIntervalV.addElement(ti);

                   // Stepping one past the current "{" makes the next indexOf find the following
                   // group.
                   lastIndex++;
                   pref++;

               }
             }
             TimeInterval[] pisl = new TimeInterval[tmIntervalV.size()];
             tmIntervalV.copyInto(pisl);
             obNode.setTimeIntervals(pisl);
         }

    updateRecursive(obNode,posNode);
   }

    /**
     * Checks whether instrument used in OAS is is the same as
     * is selected in the import form
     * @param ftpDir directory name
     * @param filename name of file that is being imported
     * @param run current run to be used when importing
     * @return true if the instrument code in file is the same
     * as in run
     * @exception IOException if an I/O error occurs
     */

    public static boolean checkInstrument(String ftpDir,String filename, ObservingRun run)
    throws IOException
    {
        File oFile = null;
        PafFile opFile = null;
        String instr = null;
        boolean versionFlag = false;

        // A non-.obx file has nothing to compare, so it passes.
        if (!filename.endsWith(".obx")) {
          return true;
        }
        else if (filename.endsWith(".obx")) {
            opFile = new PafFile(filename);
        }
        else {
            return false;
        }
        String versionLine = opFile.readLine("IMPEX.VERSION");
        if ((versionLine != null) &&
              (versionLine.equals("2.0"))) {
              versionFlag = true;
          }
          if (!versionFlag) {
            String od = opFile.readLine("observationDescription");
            if ((od != null) && (od.length() > 0)) {
              oFile = referencedFile(ftpDir, od);
            }
            else {
                // An old-format file without an OD reference has no instrument to compare, so it
                // passes.
                return true;
            }
            PafFile odFile = new PafFile(oFile.getPath());
            instr = odFile.readLine("instrument");
          }
          else {
             instr = opFile.readLine("instrument");
          }


            // A missing or empty instrument value fails the check. The comparison with the run's
            // code is case-sensitive.
            if ((instr != null) && (instr.length() > 0)) {
              if (run.getInstCode().equals(instr)) {
                return true;
              }
              return false;
            }
            return false;
    }



    /**
     * Check whether importing a valid .obx file
     * @param ftpDir ftp directory path where the will be imported
     * @param filename name of the file that will be imported
     * @return true if file importing contains a name field
     * @exception IOException if an I/O error occurs
     */

     public static boolean checkImport(String ftpDir,String filename)
     throws IOException
     {
         boolean correctName = false;
         // The file passes if any identifier is exactly "name", wherever it appears.
         PafData[] allData = new PafFile(filename).getIdentifierList();
         for (int i=0;i < allData.length; i++) {
               if (allData[i].getIdentifier().equals("name")) {
                   correctName = true;
               }
         }
         return correctName;
     }

     /**
      * Checks whether the given OB type is a Science OB (type = 'O')
      * or a Calibration OB (type = 'C')
      * @param filename name of the .obx file to be checked
      * @return true if the OB type is valid otherwise falsed
      */

     public static boolean isValidOBType(String filename)
     throws IOException {
             PafData[] allData = new PafFile(filename).getIdentifierList();
             String val = null;
             for (int i=0;i < allData.length; i++) {
                  // The last "type" line wins. The comparison below ignores case.
                  if (allData[i].getIdentifier().equals("type")) {
                      val = allData[i].getValue();
                  }
             }
             if ((val != null) && val.length() > 0) {
                 if (val.equalsIgnoreCase("C") || val.equalsIgnoreCase("O")) {
                       return true;
                 }
                 return false;
             }
             return false;
     }

    /**
     * Imports a Calibration block or an Observation block into a
     * new business object.
     * @param currentDir current directory to read any referenced files
     * @param filename name of file to be imported
     * @param box the directory to recurse all business objects
     * @param run the Observing run that all business objects belong to
     * @exception IOException if an I/O error occurs
     * @exception NoSuchMethodException if setter method cannot be found
     * @exception IllegalAccessException if accessor/getter method
     *                            cannot be invoked
     * @exception InvocationTargetException if an error occurs whilst
     *                            invoking accessor/getter method
     * @exception ObjectIOException if an error occurs whilst creating
     *                            a business object
     */

    public BusinessObject importBO(String currentDir,String filename, DirectoryNode box,
                                    ObservingRun run)
    throws IOException, NoSuchMethodException, IllegalAccessException,
           InvocationTargetException, ObjectIOException
    {
          if (!filename.endsWith(".obx")) {
             throw new IOException("Invalid IMPEX filename extension:" + filename);
          }
          else {
             currentDir_ = currentDir;
             PafFile pafFile = new PafFile(filename);
             PafData[] allData = pafFile.getIdentifierList();
             // A file without a "type" line is imported as an observation block. When several
             // "type" lines exist, the last one wins.
             String val = "O";
             for (int i=0;i < allData.length; i++) {
                  if (allData[i].getIdentifier().equals("type")) {
                      val = allData[i].getValue();
                  }
             }
             // Any value other than O, in either case, is imported as a calibration block.
             // isValidOBType is the check that limits it to O or C.
             if (val.equalsIgnoreCase("O")) {
              return importObsBlock(pafFile,box,run);
             }
             else {
               return importCalBlock(pafFile,box,run);
             }
          }
   }

     private void importInternal(PafFile pafFile,BusinessObject node, Hashtable attributes,
                 Hashtable toBeExcluded)
                     throws NoSuchMethodException, IllegalAccessException,
                                   InvocationTargetException
     {
           Class actual = node.getClass();
           String[] names = node.propertyNames();
           for (int j=0;j < names.length;j++) {
              // Hashtable.contains tests values, not keys. The exclude tables must therefore hold
              // property names as their values.
              if (!toBeExcluded.contains(names[j])) {
                 String prop = null;
                 // The map translates a property name into the key used in the file. Unmapped
                 // properties are looked up under their own name.
                 if (attributes.containsKey(names[j])) {
                     prop = (String)attributes.get(names[j]);
                 }
                 else {
                     prop = names[j];
                 }
                 String line = pafFile.readLine(prop);
                 // A property with no line in the file keeps the value it was given when the
                 // object was created.
                 if (line != null) {
                   int lineNumber = pafFile.getLineNumber(prop);
                   Method aGetter = actual.getMethod(
                                                   "get" + names[j]);
                   // The setter is found by name with the getter's return type as its single
                   // parameter. A property lacking either accessor raises NoSuchMethodException
                   // and stops the whole import.
                   Method aSetter = actual.getMethod(
                                                   "set" + names[j],new Class[]{aGetter.getReturnType()});
                  // old format marks line breaks with <CR>
                  if (!version2_) {
                  // Each "<CR>" is replaced by the two characters backslash and n, the escaped
                  // form that is then passed to revertEscapedString. The search resumes at the
                  // same index because the replacement is shorter than the marker.
                  int index = 0;
                   while (true) {
                       index = line.indexOf("<CR>",index);
                       if (index == -1) {
                             break;
                       }
                       StringBuffer strBuff = new StringBuffer();
                       int nextToAngle = line.indexOf('>',index);
                       strBuff.append(line.substring(0,index));
                       strBuff.append("\\n");
                       strBuff.append(line.substring(nextToAngle + 1,line.length()));
                       line = strBuff.toString();
                    }
                 }
                String value = TextUtils.revertEscapedString(line);
                try {
                  ObjectAdaptor adaptor = (ObjectAdaptor) DocViewFactory.getAdaptor(node,
                      names[j]);
                  // names are limited to 32 characters, other values to 240
                  if (names[j].equals("Name") && value.length() > 32) {
                      value = value.substring(0,32);
                      impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " +
                                                                  32 + " in size"
                                                                  + " at linenumber " + lineNumber
                                                                   + " in file " + pafFile.getShortFilename());
                   }
                   else if (value.length() > 240) {
                       value = value.substring(0,240);
                       impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " +
                                                                  240 + " in size"
                                                                  + " at linenumber " + lineNumber
                                                                   + " in file " + pafFile.getShortFilename());

                   }
                  ((Adaptor)adaptor).setValue(value);
                  aSetter.invoke(node,new Object[]{adaptor.getRawValue()});
                }
                catch (IllegalArgumentException ex) {
                      impWarning_.invalidAttributes_.addElement("Warning Invalid value : " +
                                                                  value +
                                                                  " at linenumber " + lineNumber
                                                                  + " in file " + pafFile.getShortFilename() +
                                                                  " Default will be used");

                }
               }
          }
       }
     }

    /**
     * Imports an observation block from a PafFile into a new business
     * object and registers it in the given directory.
     * @param pafFile the file to be imported
     * @param dir the directory the observation block is registered in
     * @param run the Observing run the observation block belongs to
     * @exception NoSuchMethodException if setter method cannot be found
     * @exception IllegalAccessException if accessor/getter method
     *                            cannot be invoked
     * @exception InvocationTargetException if an error occurs whilst
     *                            invoking accessor/getter method
     * @exception ObjectIOException if an error occurs whilst creating
     *                            a business object
     * @exception IOException if an I/O error occurs
     */

    public ObservationBlock importObsBlock(PafFile pafFile,DirectoryNode dir,
                                           ObservingRun run)
    throws NoSuchMethodException, IllegalAccessException,
           InvocationTargetException, ObjectIOException, IOException
    {
      PafFile oFile = null;
      ObservationBlock obNode = null;

      // check importing with new improved version

      String versionLine = pafFile.readLine("IMPEX.VERSION");
      if ((versionLine != null) &&
              (versionLine.equals("2.0"))) {
          version2_ = true;
      }

      obNode = (ObservationBlock) ObjectFactory.getFactory().
                                  createRecursive(observationBlockClass != null? observationBlockClass: 
								(observationBlockClass = loadClass("org.renvivel.ohs.dfs.ObservationBlock")));

      // import OB attributes

      importInternal(pafFile,obNode,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);

      if (!version2_) {

              // import Target reference

              String tgName = pafFile.readLine("targetPackage");
              if ((tgName != null) && (tgName.length() > 0)) {
                  // referencedFile throws IOException if the target name resolves outside
                  // currentDir_.
                  PafFile targetFile = new PafFile(referencedFile(currentDir_, tgName).getPath());
                  importInternal(targetFile,obNode.getTarget(),ImpexConstants.TG_MAP,
                            ImpexConstants.TG_EXCLUDE);

              }
        }
        else {
             String tgName = pafFile.readLine("TARGET.NAME");
             if ((tgName != null) && (tgName.length() > 0)) {
               importInternal(pafFile,obNode.getTarget(),ImpexConstants.TG_MAP_VERSION2,
                            ImpexConstants.TG_EXCLUDE);

             }
        }

        if (!version2_) {

            // import OD attributes

            String odName = pafFile.readLine("observationDescription");
            if ((odName != null) && (odName.length() > 0)) {
               PafFile odFile = new PafFile(referencedFile(currentDir_, odName).getPath());
               importInternal(odFile,((CalibrationBlock)obNode).getOd(),ImpexConstants.OD_MAP,
                               ImpexConstants.OD_EXCLUDE);

               TemplateSignature[] tsList = importTsfs(odFile,run.getInstCode());

               // put the tsfs on the OD

               ((CalibrationBlock)obNode).getOd().setSignatures(tsList);

              }
        }
        else {

            String od = pafFile.readLine("OBSERVATION.DESCRIPTION.NAME");

            if ((od != null) && (od.length() > 0)) {
                importInternal(pafFile,((CalibrationBlock)obNode).getOd(),ImpexConstants.OD_MAP_VERSION2,
                               ImpexConstants.OD_EXCLUDE);
            }
                TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());
                if (tsList != null) {
                  // the acquisition template goes on the OB, the others on the OD
                  Vector aList = new Vector();
                  for (int i=0;i<tsList.length;i++) {
                     // An acquisition template is placed on the block itself and every other one
                     // on the OD. If several acquisition templates are present, the last one is
                     // kept.
                     if (tsList[i].getTemplateType().equals(
                                        "acquisition")) {
                            obNode.setTemplateSignature(tsList[i]);
                    }
                    else {
                       aList.addElement(tsList[i]);
                    }
                }
                TemplateSignature[] otherList = new TemplateSignature[aList.size()];
                aList.copyInto(otherList);
                System.out.println("@@@@@@@@@@ Setting Template Signatures " + tsList.length);
               ((CalibrationBlock)obNode).getOd().setSignatures(otherList);
            }

        }

        if (!version2_) {
              // import Constraint set

          String csName = pafFile.readLine("constraintSet");
          if ((csName != null) && (csName.length() > 0)) {
                // referencedFile throws IOException if the constraint set name resolves outside
                // currentDir_.
                PafFile constraintFile = new PafFile(referencedFile(currentDir_, csName).getPath());
                System.out.println("Importing Constraint set");
                importInternal(constraintFile,obNode.getConstraintSet(),ImpexConstants.CS_MAP,
                            ImpexConstants.CS_EXCLUDE);

          }
        }
        else {
          String csName = pafFile.readLine("CONSTRAINT.SET.NAME");
          if ((csName != null) && (csName.length() > 0)) {
                importInternal(pafFile,obNode.getConstraintSet(),ImpexConstants.CS_MAP_VERSION2,
                            ImpexConstants.CS_EXCLUDE);
          }
        }

    String timeIntervals = null;

    if (!version2_) {

            // import the template signature

            String tsName = pafFile.readLine("template");
            if ((tsName != null) && (tsName.length() > 0)) {
                // In the old format the signatures come from the .obx file itself, and only the
                // first one is placed on the block.
                TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());

               if (tsList != null && tsList.length >0)
                     obNode.setTemplateSignature(tsList[0]);
             }

    }

            // set time for observation block

            Vector tmIntervalV = new Vector();
            timeIntervals = pafFile.readLine("absolute_times_list");
            if ((timeIntervals != null) && (timeIntervals.length() > 0)) {
              int lastIndex = 0;
              int pref = 0;
              while (true) {
                lastIndex = timeIntervals.indexOf("{",lastIndex);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String datestring = (timeIntervals.substring(lastIndex + 1));
                // start and end time are parsed one after the other
                ParsePosition pp = new ParsePosition(0);
                Date date = df.parse(datestring, pp);
                Date date1 = df.parse(datestring, pp);
                if ((date == null) || (date1 == null)) {
                     break;
                 }
                else {
                   // create a time interval object

                   TimeInterval ti = new TimeInterval();
                   // Dividing milliseconds by 1000 stores seconds since the epoch, so 1500 ms
                   // becomes 1 s.
                   ti.startTime = (date.getTime()/1000);
                   ti.endTime = (date1.getTime()/1000);
                   // Preferences start at 1 and follow the order of the groups in the file.
                   ti.preference = pref+1;
                   tmIntervalV.addElement(ti);

                   lastIndex++;
                   pref++;

               }
             }
             TimeInterval[] pisl = new TimeInterval[tmIntervalV.size()];
             tmIntervalV.copyInto(pisl);
             obNode.setTimeIntervals(pisl);
         }

       ((CalibrationBlock)obNode).setObsRun(run);

      // The run is set before registration so the registered tree already belongs to it.
      // Registration covers the block and its children under Media.LOCAL in dir.
      ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,dir,obNode);

      return obNode;
    }

    /**
     * Imports a calibration block from a PafFile into a new business
     * object and registers it in the given directory.
     * @param pafFile the file to be imported
     * @param dir the directory the calibration block is registered in
     * @param run the Observing run the calibration block belongs to
     * @exception NoSuchMethodException if setter method cannot be found
     * @exception IllegalAccessException if accessor/getter method
     *                            cannot be invoked
     * @exception InvocationTargetException if an error occurs whilst
     *                            invoking accessor/getter method
     * @exception ObjectIOException if an error occurs whilst creating
     *                            a business object
     * @exception IOException if an I/O error occurs
     */

    public CalibrationBlock importCalBlock(PafFile pafFile,DirectoryNode dir,
                                           ObservingRun run)
    throws NoSuchMethodException, IllegalAccessException,
           InvocationTargetException, ObjectIOException, IOException
    {

      // check importing with new improved version

      String versionLine = pafFile.readLine("IMPEX.VERSION");
      if ((versionLine != null) &&
              (versionLine.equals("2.0"))) {
          version2_ = true;
      }
       // The calibration block is built with create here, unlike the createRecursive used in
       // overwriteCBInternal.
       CalibrationBlock obNode =  (CalibrationBlock) ObjectFactory.getFactory().
                                                        create(calibrationBlockClass != null? calibrationBlockClass: 
								(calibrationBlockClass = loadClass("org.renvivel.ohs.dfs.CalibrationBlock")));

        // import CB attributes

        importInternal(pafFile,obNode,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);

        // check 1st for old version of IMPEX

        if (!version2_) {

            // import OD attributes

            String odName = pafFile.readLine("observationDescription");
            if ((odName != null) && (odName.length() > 0)) {
               // referencedFile throws IOException if the OD name resolves outside currentDir_.
               PafFile odFile = new PafFile(referencedFile(currentDir_, odName).getPath());
               importInternal(odFile,obNode.getOd(),ImpexConstants.OD_MAP,
                           ImpexConstants.OD_EXCLUDE);
               TemplateSignature[] tsList = importTsfs(odFile,run.getInstCode());
               // put the tsfs on the OD

               obNode.getOd().setSignatures(tsList);

              }
        }
        else {
            String od = pafFile.readLine("OBSERVATION.DESCRIPTION.NAME");
            if ((od != null) && (od.length() > 0)) {
                importInternal(pafFile,obNode.getOd(),ImpexConstants.OD_MAP_VERSION2,
                               ImpexConstants.OD_EXCLUDE);
            }
                // In the 2.0 format the signatures are set on the OD even when the file has no OD
                // name.
                TemplateSignature[] tsList = importTsfs(pafFile,run.getInstCode());
                obNode.getOd().setSignatures(tsList);
        }
        obNode.setObsRun(run);

        // The block is registered under Media.LOCAL in dir only after its run has been set.
        ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,dir,obNode);
        return obNode;
    }

    /**
     * Any of these three identifiers begins a template in the identifier list.
     */
    private boolean isTemplate(String param)
    {
        if (param.equals("template") || param.equals("TEMPLATE.NAME") ||
            param.equals("ACQUISITION.TEMPLATE.NAME")) {
            return true;
        }
        return false;
    }




    /**
     * A parameter identifier is any dotted identifier that does not itself begin a new template.
     */
    private boolean isValidParamId(PafData[] pafData,int i)
    {
        if (!isTemplate(pafData[i].getIdentifier()) &&
            (pafData[i].getIdentifier().indexOf('.') != -1)) {
            return true;
        }
        return false;

    }

    /**
     * The template name is recorded at most once per list. A false result leaves the template out
     * of the imported signatures.
     */
    private boolean checkFile(File file,String tmpl)
    {
          if (!file.exists()) {
              if (!impWarning_.templateMissing_.contains(tmpl)) {
                  impWarning_.templateMissing_.addElement(tmpl);
              }
              return false;
          }
          else if (!file.canRead()) {
              if (!impWarning_.templateAccess_.contains(tmpl)) {
                  impWarning_.templateAccess_.addElement(tmpl);
              }
              return false;
          }
          return true;
    }

    /**
     * This handles a parameter named in the file but absent from the displayed list. If the full
     * list marks it as fixed, it is recorded as fixed and true is returned. Otherwise it is
     * recorded as missing and false is returned.
     */
    private boolean fixedParamWarnings(String pname,TemplateSignature tSig)
    {
      boolean found = false;
      if (!isTemplate(pname)) {
        Parameter[] allParams = tSig.getParamList();
        String template = tSig.getTemplateName();
        for (int i=0; i < allParams.length; i++) {
          if (allParams[i].getParameterName().equals(pname)) {
            if (allParams[i].isFixed()) {
              updateFixedWarningParams(template,pname);
              return true;
            }
          }
        }
        if (!found) {
          updateWarningParams(template,pname);

        }
      }
      return found;
    }

    private void updateWarningParams(String template,String pname)
    {

        Vector pList = null;

         // Each template gets its own Vector, created the first time a parameter is recorded for
         // it.
         if (!impWarning_.paramMissingList_.containsKey(template)) {
             pList = new Vector();
             impWarning_.paramMissingList_.put(template,pList);
         }
         else {
             pList = (Vector) impWarning_.paramMissingList_.get(template);
         }
        pList.addElement(pname);

    }

    private void updateDuplicateParams(String template,String pname)
    {
         System.out.println("@@@@@@@@@@@ Updating duplicate parameters");
        Vector pList = null;
         if (!impWarning_.paramDuplicateList_.containsKey(template)) {
             pList = new Vector();
             impWarning_.paramDuplicateList_.put(template,pList);
         }
         else {
             pList = (Vector) impWarning_.paramDuplicateList_.get(template);
         }
        pList.addElement(pname);

    }



    private void updateFixedWarningParams(String template,String pname)
    {
        Vector pList = null;
         if (!impWarning_.paramFixedList_.containsKey(template)) {
             pList = new Vector();
             impWarning_.paramFixedList_.put(template,pList);
         }
         else {
             pList = (Vector) impWarning_.paramFixedList_.get(template);
         }
        pList.addElement(pname);

    }

    private void processParameter(Parameter aParam,String value,int linenum,PafFile pafFile)
    {
       value = TextUtils.revertEscapedString(value);
       // Only a value for which verify answers "OK" is applied. Any other answer leaves the
       // parameter's current value in place.
       if (aParam.verify(value).equals("OK")) {
         if (aParam.getType().equals("paramfile")) {
            ((ParamFileParameter)aParam).setFilename(value);
            // A paramfile value names a file relative to currentDir_. The file's contents are
            // loaded only when it lies inside that directory and is readable. Otherwise the
            // filename is set to "NODEFAULT" and a warning is recorded.
            File vFile = new File(currentDir_  + File.separator + value);
            if (isInDirectory(currentDir_, vFile) && vFile.exists() && vFile.canRead()) {
               ((ParamFileParameter)aParam).setValue(TextUtils.convertFileToString(vFile));
            }
            else {
                ((ParamFileParameter)aParam).setFilename("NODEFAULT");
                impWarning_.invalidAttributes_.addElement("Warning value for parameter " +
                                                             aParam.getParameterName()  + " at linenumber " + linenum
                                                             + " in  " + pafFile.getShortFilename() + " is invalid." +
                                                             " File does not exist or is not readable " + value);
            }
          }
          else {
            aParam.setValue(value);
         }
       }
       else {
           // A warning is raised only when the rejected value differs from the parameter's
           // default.
           if (!value.equals(aParam.getDefaultValue())) {
               impWarning_.invalidAttributes_.addElement("Warning value for parameter " +
                                                             aParam.getParameterName()  + " at linenumber " + linenum
                                                             + " in  " + pafFile.getShortFilename() + " is invalid." +
                                                             " Default will be used");

          }
           if (aParam.getType().equals("paramfile")) {
             ((ParamFileParameter)aParam).setFilename("NODEFAULT");
          }
       }
    }



    /**
     * Import a set of template signatures into from a
     * PafFile
     * @param pafFile  the PafFile
     * @param instCode   the instrument code
     * @return array of TemplateSignatures
     * @exception IOException  if a file exception occurs
     */

     public TemplateSignature[] importTsfs(PafFile pafFile,String instCode)
       throws IOException {

       Vector tsList = new Vector();
       PafData[] allData = pafFile.getIdentifierList();
       for (int i=0; i < allData.length; i++) {
           if (isTemplate(allData[i].getIdentifier())) {

              // read the template, and check that template file can be read
              // OK then add to list to be returned

              String tName = allData[i].getValue();
              String aName = TemplateSignatureFactory.getAbsPath(instCode,tName);
              File templFile = new File(aName);
              if (checkFile(templFile,tName)) {
                 TemplateSignature tSig =
                    TemplateSignatureFactory.getTemplate(instCode,tName);
                  // A null signature, or one whose metadata has critical status, is not imported.
                  // Its name is reported among the templates not found.
                  if ((tSig != null) && (!tSig.getMetaData().getCriticalStatus())) {
                      Parameter[] params = tSig.getDisplayParamList();
                      int index = i + 1;
                      Hashtable sNameTable = new Hashtable();
                      Hashtable duplicateList = new Hashtable();
                      if (params != null) {
                          // Template parameters are the entries that follow the template line. The
                          // scan stops at the first identifier listed in ImpexConstants.BO_LIST,
                          // at the last entry of the file, or at the first following identifier
                          // that is not a dotted, non-template name. Each matched entry is applied
                          // to the first display parameter with the same name.
                          while (index < allData.length &&
                                 ImpexConstants.BO_LIST.indexOf(allData[index].getIdentifier()) == -1) {
                               boolean found = false;
                               findParam: for (int j=0; j<params.length;j++) {
                                  if (allData[index].getIdentifier().equals(params[j].getParameterName())){
                                      found = true;
                                      // sNameTable keys and values are the same name, so contains
                                      // works here. A second occurrence of a name marks it as a
                                      // duplicate. Every occurrence is still applied in order, so
                                      // the last one in the file is applied last.
                                      if (!sNameTable.contains(params[j].getParameterName())) {
                                          sNameTable.put(params[j].getParameterName(),params[j].getParameterName());
                                      }
                                      else {
                                          duplicateList.put(params[j].getParameterName(),params[j].getParameterName());
                                      }
                                      processParameter(params[j],allData[index].getValue(),allData[index].getLineNumber(),
                                                       pafFile);
                                      break findParam;

                               }
                       }
                    if (!found) {
                      fixedParamWarnings(allData[index].getIdentifier(),tSig);
                    }
                    if (index >= allData.length-1) {
                      break;
                    }
                    index++;
                    if (!isValidParamId(allData,index)) {
                      break;
                    }
                }
              }
              // Duplicates are reported once per parameter name under the template's name.
              Enumeration keys = duplicateList.keys();
              while (keys.hasMoreElements()) {
                  updateDuplicateParams(tName,(String)keys.nextElement());
              }
          tsList.addElement(tSig);
       }
       else {
           impWarning_.templateMissing_.addElement(tName);
       }
       }

    }
    }
       // Signatures keep their file order. The array is empty, never null, when no template could
       // be imported.
       TemplateSignature[] tsArray = new TemplateSignature[tsList.size()];
       tsList.copyInto(tsArray);
       return tsArray;
    }

	/**
	 * Canonical paths resolve ".." and symbolic links, so a name such as "../x" that resolves
	 * outside dir fails this test. An IOException while resolving also counts as outside. The
	 * directory itself never passes, because its canonical path has no trailing separator.
	 */
	private static boolean isInDirectory(String dir, File file) {
		try {
			String base = new File(dir + File.separator).getCanonicalPath();
			// A trailing separator is forced onto the base so that a sibling with the same prefix
			// is rejected. With a base of /data/obs, the file /data/obs2/x would otherwise match.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			// A result of true means the file lies somewhere beneath dir. It says nothing about
			// whether the file exists.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The name is resolved against dir, and an IOException is thrown when the result lies outside
	 * that directory.
	 */
	private static File referencedFile(String dir, String name) throws IOException {
		File file = new File(dir + File.separator + name);
		if (!isInDirectory(dir, file)) {
			throw new IOException("Referenced file is not in directory " + dir + ": " + name);
		}
		return file;
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an Error, rather than a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}


 }
