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

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

public class Import
{
    /**
     * Names of the mandatory entries found missing by the last checkNames call.
     */
    private static Vector nameMissing_ = new Vector();

    private Hashtable odList_;
    private Hashtable tgList_;
    private Hashtable csList_;
    private String currentDir_;
    private ImportWarning impWarning_;

    /**
      * Indicates whether to process impex file as version 2 or not
      * Default is Version1
      */
    private boolean version2_;


    /**
     * to indicate whether the import has a warning or not 
     */
    public boolean hasWarning()
    {
        return impWarning_.hasWarning();
    }

    public String toWarningString()
    {
        return impWarning_.toString();
    }

    /*
     * Private class to keep tack of all warning messages generated during import
     * It is necessary to keep track of all warning during import so that
     * the user can be notified of invalid parameter values.
     */
    private class ImportWarning
    {
        private Hashtable paramFixedList_;
        private Hashtable paramMissingList_;
        private Hashtable paramDuplicateList_;
        private Vector templateMissing_;
        private Vector templateAccess_;
        private Vector invalidAttributes_;
        private Vector fcNotFound;

        public boolean hasWarning()
        {
            if (templateAccess_.size() > 0 || invalidAttributes_.size() > 0 
                || templateMissing_.size() > 0 || paramMissingList_.size() > 0
                || paramDuplicateList_.size() > 0 || paramFixedList_.size() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }

        }

        public String toString()
        {
            StringBuffer results = new StringBuffer();

            //template could not be found by read permissions
            if (templateAccess_.size() > 0)
            {
                results.append("The following templates could not be imported ");
                results.append("because associated tsf do not have read permissions\n");

                for (int i=0; i<templateAccess_.size(); i++)
                {
                    results.append(templateAccess_.elementAt(i) + " no read permissions\n");
                }
            }

            //template could not be found
            if (templateMissing_.size() > 0)
            {
                results.append("The following templates could not be imported ");
                results.append("because associated tsfs no longer exist\n");

                for (int i=0; i<templateMissing_.size(); i++)
                {
                    results.append(templateMissing_.elementAt(i) + " not found\n");
                }
            }

            //FC could not be found
            if (fcNotFound.size() > 0)
            {
                results.append("The following FindingCharts could not be imported ");
                results.append("because associated files no longer exist\n");

                for (int i=0; i<fcNotFound.size(); i++)
                {
                    results.append(fcNotFound.elementAt(i) + " not found\n");
                }
            }

            //Parameter could not be found or fixed
            //output the param that didn't make it
            //along with templates these are
            // associated with...
            String templateName;
            Enumeration keyList = paramMissingList_.keys();
            while(keyList.hasMoreElements())
            {
                templateName = (String)keyList.nextElement();
                results.append(new StringBuffer("Warning the following parameters were not imported for " + templateName).toString());
                results.append("\n");

                Vector paramList = (Vector)paramMissingList_.get(templateName);

                for (int i=0; i<paramList.size(); i++)
                {
                    results.append(paramList.elementAt(i) + "\n");
                }
            }

            keyList = paramFixedList_.keys();
            while(keyList.hasMoreElements())
            {
                templateName = (String)keyList.nextElement();
                results.append(new StringBuffer("Warning the following parameters were not imported for " + templateName + "\n"));
                results.append("because their values are fixed and cannot be edited:");
                results.append("\n");

                Vector paramList = (Vector)paramFixedList_.get(templateName);

                for (int i=0; i<paramList.size(); i++)
                {
                    results.append(paramList.elementAt(i) + "\n");
                }
            }

            keyList = paramDuplicateList_.keys();
            while(keyList.hasMoreElements())
            {
                templateName = (String)keyList.nextElement();
                results.append(new StringBuffer("Warning the following parameters were duplicated in " + templateName + "\n"));
                results.append("last value will be used");
                results.append("\n");

                Vector paramList = (Vector)paramDuplicateList_.get(templateName);

                for (int i=0; i<paramList.size(); i++)
                {
                    results.append(paramList.elementAt(i) + "\n");
                }
            }

            //now output the rest off the warnings
            for (int i=0; i<invalidAttributes_.size(); i++)
            {
                results.append((String)invalidAttributes_.elementAt(i) + "\n");
            }

            return results.toString();
        }

        private final void initFields()
        {
            paramFixedList_ = new Hashtable();
            paramMissingList_ = new Hashtable();
            paramDuplicateList_ = new Hashtable();
            templateMissing_ = new Vector();
            templateAccess_ = new Vector();
            invalidAttributes_ = new Vector();
            fcNotFound = new Vector();
        }

        private ImportWarning()
        {
            initFields();
        }
    }

    public static String getNameMissing()
    {
        StringBuffer result = new StringBuffer();

        for (int i=0; i<nameMissing_.size(); i++)
        {
            result.append(new StringBuffer("\n" + nameMissing_.elementAt(i)).toString());
        }

        return result.toString();
    }

    public static String checkLinks(String dirPath, String filePath)
        throws IOException, FileNotFoundException
    {
       StringBuffer messages = new StringBuffer();

       //if its an observing block check its links are valid
       if (filePath.endsWith(".obx"))
       {
           PafFile pf = new PafFile(filePath);

           if (pf.compileError())
           {
               messages.append(pf.getCompileErrorMsg());
               return messages.toString();
           }

           String result;

           //check observation description..
           result = pf.readLine("observationDescription");

           if (result != null && result.length() > 0)
           {
               File od = new File(dirPath + File.separator + result);

               if (!od.exists())
               {
                   messages.append(new StringBuffer("File does not exist " + result + '\n').toString());
               }
               else if (!od.canRead())
               {
                   messages.append(new StringBuffer("No permision to read file " + result + '\n').toString());
               }
           }

           //check target package..
           result = pf.readLine("targetPackage");

           if (result != null && result.length() > 0)
           {
               File tpf = new File(dirPath + File.separator + result);

               if (!tpf.exists())
               {
                   messages.append(new StringBuffer("File does not exist " + result + '\n').toString());
               }
               else if (!tpf.canRead())
               {
                   messages.append(new StringBuffer("No permision to read file " + result + '\n').toString());
               }
           }

           //check constraint set..
           result = pf.readLine("constraintSet");

           if (result != null && result.length() > 0)
           {
               File cpf = new File(dirPath + File.separator + result);

               if (!cpf.exists())
               {
                   messages.append(new StringBuffer("File does not exist " + result + '\n').toString());
               }
               else if (!cpf.canRead())
               {
                   messages.append(new StringBuffer("No permision to read file " + result + '\n').toString());
               }
           }
       }

       return messages.toString();
    }

    /**
     * Overwrite an OB by importing over in it.
     */
    public void overwriteOB(String importDir, String impOrExpFile, DirectoryNode parent, ObservingRun obsRun, ObservationBlock ob)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        IOException,
        ObjectNotFoundException
    {
        currentDir_ = importDir;
        PafFile imp = new PafFile(impOrExpFile);

        // clear the existing signatures before importing
        ob.setTemplateSignature(null);

        // remove the OD signatures too
        ob.getOd().setSignatures(new TemplateSignature[0]);
        String value = null;

        value = imp.readLine("IMPEX.VERSION");

        if ((value != null) && (value.equals("2.0")))
        {
            version2_ = true;
        }

        if (impOrExpFile.endsWith(".obx"))
        {
            overwriteOBInternal(imp, ob, obsRun);
        }
    }

    /**
     * Overwrite an CB by importing over in it.
     */
    public void overwriteCB(String importDir, String impOrExpFile, DirectoryNode parent, ObservingRun obsRun, CalibrationBlock cb)
        throws IOException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException
    {
        currentDir_ = importDir;

        PafFile imp = new PafFile(impOrExpFile);
        String value = null;

        value = imp.readLine("IMPEX.VERSION");

        if ((value != null) && (value.equals("2.0")))
        {
            version2_ = true;
        }

        if (impOrExpFile.endsWith(".obx"))
        {
            overwriteCBInternal(imp, cb, obsRun);
        }
    }

    /**
     * Overwrite an CB by importing over in it.
     */
    private final void overwriteCBInternal(PafFile imp, CalibrationBlock cb, ObservingRun obsRun)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        IOException
    {
        CalibrationBlock newCb = importCBInternal(imp, obsRun);

        // update cb with import data
        updateRecursive((BusinessObject)newCb, (BusinessObject)cb);
    }

    /**
     * Copy ALL the values from imp into ob, walking their children pairwise.
     */
    private final void updateRecursive(BusinessObject imp, BusinessObject ob)
        throws IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        NoSuchMethodException
    {
        Stack stack = new Stack();
        stack.push(imp);
        stack.push(ob);

        while (!stack.isEmpty())
        {
            // Pairs are pushed as (import, target) and popped in reverse order, so ob2 is the
            // object pushed second and ob1 the one pushed first. Child pairs keep this same order.
            BusinessObject ob2 = (BusinessObject)stack.pop();
            BusinessObject ob1 = (BusinessObject)stack.pop();

            BusinessObject[] children1 = ob1.getBusObjChildren();
            BusinessObject[] children2 = ob2.getBusObjChildren();

            // push child pairs
            for (int i = 0; i < children2.length; i++)
            {
                stack.push(children1[i]);
                stack.push(children2[i]);
            }

            // copy the imported values into the target object
            ob1.copyProperties(ob1.simpleProperties(), ob2);
        }
    }

    /**
     * Overwrite an OB by importing over in it.
     */
    private final void overwriteOBInternal(PafFile imp, ObservationBlock ob, ObservingRun obsRun)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        IOException,
        ObjectNotFoundException
    {
        ObservationBlock obPrime = null;
        ObjectFactory factory = ObjectFactory.getFactory();

        // Loaded once and cached in a static field. Concurrent first calls may both load the
        // class, with the same result.
        if (observationBlockClass == null)
            observationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;", false);
        obPrime = (ObservationBlock)factory.createRecursive(observationBlockClass);
        importInternal(imp, obPrime, ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE);

        importOBInternal(imp, obsRun, obPrime);

        // update ob with import data
        updateRecursive((BusinessObject)obPrime, (BusinessObject)ob);
    }

    /**
     * Import the FC's from an expfile.
     */
    private final void importFCs(ObservingRun obsRun, ObservationBlock ob, String fcList)
        throws IOException, ObjectNotFoundException
    {
        // import FC's
        Vector fcs = new Vector();
        StringTokenizer st = new StringTokenizer(fcList);

        while (st.hasMoreTokens())
        {
            final String fcName = (String)st.nextToken();
            final FindingChart fc = new FindingChart();
            fc.setFcName(fcName);
            // open file from local disk

            File ldfile = new File(currentDir_ + File.separator + fcName);

            // Chart names that resolve outside the import directory are skipped and reported as
            // not found.
            if (!isInDirectory(currentDir_, ldfile))
            {
                impWarning_.fcNotFound.addElement(fcName);
                continue;
            }

            if (ldfile.exists() == false)
            {
                //add fc to failed list
                impWarning_.fcNotFound.addElement(ldfile.getName());
                continue;
            }

            byte[] fileBytes = FileIOUtils.readBinaryFile(ldfile.getAbsolutePath());

            // save a checksum
            CRC32 crc = new CRC32();
            crc.update(fileBytes);
            fc.setCheckSum(crc.getValue());

            // save the file to our filing system
            final String RootDir = ((OHSPersistence)OHSPersistence.getObjectManager()).getRootFolderPath(obsRun);
            fcs.addElement(fc);
            fc.setObsRun(obsRun);

            // The stored file is named by the CRC32 of its contents, so identical charts share one
            // file and an existing file is not rewritten.
            File cfile = new File(RootDir + File.separator + fc.getCheckSum() + "." + fc.getFcType());

            // only write if it doesn't exist already
            if (cfile.exists() == false)
            {
                FileIOUtils.writeBinaryFile(fileBytes, cfile);
            }
        }

        FindingChart[] fcArray = new FindingChart[fcs.size()];
        fcs.copyInto(fcArray);
        ob.setFindingCharts(fcArray);
    }

    /**
     * Checks that the instrument of the observation block is the same
     * as that of the given observing run.
     * Files that are not observation blocks always pass.
     */
    public static boolean checkInstrument(String currentDir, String file, ObservingRun obsRun)
        throws IOException
    {
        PafFile imp = null;
        String instrument = null;
        String value = null;
        boolean version2 = false;

        // no need if not OB
        if (!file.endsWith(".obx"))
        {
            return true;
        }

        if (file.endsWith(".obx"))
        {
            imp = new PafFile(file);

            if (imp.compileError())
            {
                return false;
            }

            // In version 1 the instrument is read from the linked observation description file. In
            // version 2 it is read from the obx itself. An OB without an observation description
            // passes, while a missing instrument entry fails.
            value = imp.readLine("IMPEX.VERSION");

            if ((value != null) && (value.equals("2.0")))
            {
                version2 = true;
            }

            if (!version2)
            {
                value = imp.readLine("observationDescription");

                if ((value == null) || (value.length() <= 0))
                {
                   return true;
                }

                if (!isInDirectory(currentDir, new File(currentDir + File.separator + value)))
                {
                    throw new IOException("File is outside the import directory: " + value);
                }

                imp = new PafFile((currentDir + File.separator + value));
                instrument = imp.readLine("instrument");
            }
            else
            {
                instrument = imp.readLine("instrument");
            }

            if ((instrument == null) || (instrument.length() <= 0))
            {
                //Instrument not found
                return false;
            }


            if (obsRun.getInstCode().equals(instrument))
            {
                //Instruemnts match
                return true;
            }
            else
            {
                //Not same instrument
                return false;
            }
        }

        return false;
    }

    /**
     * Checks that the target, constraint set and observation description
     * names are present; missing ones are available from getNameMissing.
     */
    public static boolean checkNames(String currentDir, String file, ObservingRun theObsRun)
        throws IOException
    {
        String result = null;
        boolean version2 = false;
        PafFile res = null;
        String type;

        // nameMissing_ is static, so the list from the latest call is shared by all instances and
        // read back through getNameMissing.
        nameMissing_.removeAllElements();
        res = new PafFile(file);
        PafData[] resArray = res.getIdentifierList();

        result = res.readLine("IMPEX.VERSION");

        if ((result != null) && (result.equals("2.0")))
        {
            version2 = true;
        }

        String id = null;
        type = "O"; // default is OB

        // If several "type" entries appear, the last one wins. Without one the file is treated as
        // an OB.
        for (int i = 0; i < resArray.length; i++)
        {
            id = (String)resArray[i].getIdentifier();

            if (id.equals("type"))
            {
                type = (String)resArray[i].getValue();
            }
        }

        // calibration blocks have no target or constraint set
        if (!version2)
        {
            String value = null;

            if (!type.equalsIgnoreCase("C"))
            {
                value = res.readLine("targetPackage");

                if ((value == null) || (value.length() == 0))
                {
                    nameMissing_.addElement("targetPackage");
                }

                value = res.readLine("constraintSet");

                if ((value == null) || (value.length() == 0))
                {
                    nameMissing_.addElement("constraintSet");
                }
            }

            value = res.readLine("observationDescription");

            if ((value == null) || (value.length() == 0))
            {
                nameMissing_.addElement("observationDescription");
            }
        }
        else
        {
            String value = null;

            if (!type.equalsIgnoreCase("C"))
            {
                value = res.readLine("TARGET.NAME");

                if ((value == null) || (value.length() == 0))
                {
                    nameMissing_.addElement("TARGET.NAME");
                }

                value = res.readLine("CONSTRAINT.SET.NAME");

                if ((value == null) || (value.length() == 0))
                {
                    nameMissing_.addElement("CONSTRAINT.SET.NAME");
                }
            }

            value = res.readLine("OBSERVATION.DESCRIPTION.NAME");

            if ((value == null) || (value.length() == 0))
            {
                nameMissing_.addElement("OBSERVATION.DESCRIPTION.NAME");
            }
        }

        if (nameMissing_.size() > 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * check the file is in valid format for import
     * return false in invalid files
     */
    public static boolean checkImport(String currentDir, String file)
        throws IOException
    {
       PafFile imp = new PafFile(file);
       if (imp.compileError())
       {
           return false;
       }

       PafData[] dataArray = imp.getIdentifierList();

       // valid if a "name" identifier is present
       String value = null;
       boolean result = false;

       for (int i = 0; i < dataArray.length; i++)
       {
           value = (String)dataArray[i].getIdentifier();

           if (value.equals("name"))
           {
               result = true;
           }
       }

       return result;
    }

    /**
     * check the file is in valid type Calibration or Observing.
     * invalid files or type
     */
    public static boolean isValidOBType(String file)
        throws IOException
    {
        boolean result = false;
        String value = getOBType(file);

        //this is specific for OB/CB
        if (value != null && value.length() > 0)
        {
            if (value.equalsIgnoreCase("C") ||
                value.equalsIgnoreCase("O"))
            {
               result = true;
            }
        }

        return result;
    }

    /**
    * check the file type.
    * returns type
    */
    public static String getOBType(String fileName)
    throws IOException
    {
        String type = null;
        String id = null;
        PafFile imp = new PafFile(fileName);

        if (imp.compileError())
        {
            throw new IOException("Could not compile PAF File");
        }

        PafData[] dataArray = imp.getIdentifierList();

        for (int i = 0; i < dataArray.length; i++)
        {
           id = (String)dataArray[i].getIdentifier();

           if (id.equals("type"))
           {
               //this is specific for OB/CB
               type = dataArray[i].getValue();
           }
        }

        return type;
     }
    //-------------------------------------------------------------------------
    // Interface methods
    //-------------------------------------------------------------------------

    /**
     * import a BusinessObject to this Directory from an file. Expects an export file unchanged.
     */
    public BusinessObject importBO(String importDir, String impExpFile, DirectoryNode parent, ObservingRun theObsRun)
        throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            ObjectIOException,
            IOException,
            ObjectNotFoundException
    {
        // Only ".obx" files are accepted. currentDir_ must be set before any linked file or
        // finding chart is resolved.
        if (!impExpFile.endsWith(".obx"))
        {
            throw new IOException("Invalid IMPEX filename extension:" + impExpFile);
        }

        // set global (used for finding FC's)
        currentDir_ = importDir;

        BusinessObject returnOb = null;

        // create where there is enough information
        PafFile pfile = new PafFile(impExpFile);

        PafData[] dataArray = pfile.getIdentifierList();

        String id = null;
        String value = "O"; // default is OB

        for (int i = 0; i < dataArray.length; i++)
        {
            id = (String)dataArray[i].getIdentifier();

            if (id.equals("type"))
            {
                value = dataArray[i].getValue();
            }
        }

        // Any type other than "O", compared without regard to case, is imported as a calibration
        // block. A file without a type is treated as an OB.
        if (value.equalsIgnoreCase("O"))
        {
            returnOb = importObsBlock(pfile, parent, theObsRun);
        }
        else
        {
            returnOb = importCalBlock(pfile, parent, theObsRun);
        }

        return returnOb;
    }

    //-------------------------------------------------------------------------
    // Internal methods
    //-------------------------------------------------------------------------

    /**
     * convert an import file into a BO.
     */
    private final void importInternal(PafFile imp, BusinessObject ob, Hashtable fields, Hashtable exclude)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException

    {
        Class aClass = ob.getClass();
        String propName = null;

        // get the property names
        final String[] properties = ob.propertyNames();

        for (int i = 0; i < properties.length; i++)
        {
            // check exclusion list
            if (exclude.contains(properties[i]))
                continue;

            // the keys map an attribute name to the key used in the file
            if (fields.containsKey(properties[i]))
            {
                propName = (String)fields.get(properties[i]);
            }
            else
            {
                propName = (String)properties[i];
            }

            // get a value from the export file
            String fileValue = imp.readLine(propName);

            if (fileValue == null)
            {
                // leave this object with the default values
                continue;
            }
            else
            {
                //read line value to get right line numbr
                final int lineNum = imp.getLineNumber(propName);

                // get the setter for the corresponding class
                // and get the property return type
                // get the return type of the getter method so it can be passed
                // to the correct set method on the businessObject
                // all setters start with set then the name of the field being set
                // the return type of the get and set methods are identical
                Method getMethod = aClass.getMethod("get" + properties[i], null);
                Method setMethod = aClass.getMethod("set" + properties[i], new Class[] { getMethod.getReturnType() });

                if (version2_ == false)
                {
                    // replace each <CR> escape sequence with a newline
                    int beginIdx = 0;
                    int endIdx = 0;

                    // In version 1 files each "<CR>" stands for a newline. For example "a<CR>b"
                    // becomes "a" + newline + "b". The search resumes at the position of the
                    // replacement, and the inserted newline can never match again.
                    while ((beginIdx = fileValue.indexOf("<CR>", beginIdx)) != -1)
                    {
                        StringBuffer buf = new StringBuffer();
                        endIdx = fileValue.indexOf('>', beginIdx);
                        buf.append(fileValue.substring(0, beginIdx));
                        buf.append("\n");
                        buf.append(fileValue.substring(endIdx + 1, fileValue.length()));
                        fileValue = buf.toString();
                    }
                }

                try
                {
                    // use the file value to create an adapted value
                    ObjectAdaptor oba = AdaptorFactory.getAdaptor(ob, properties[i]);

                    // Names are cut to 32 characters and all other values to 240, and a warning is
                    // recorded. A 40-character Name keeps its first 32 characters.
                    if (properties[i].equals("Name") && fileValue.length() > 32)
                    {
                        final String adaptedFileValue = fileValue.substring(0, 32);
                        impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " + 32 + " in size at linenumber " + lineNum + " in file " + imp.getShortFilename());
                        // set the adaptor from the file value
                        oba.setValue(adaptedFileValue);
                    }
                    else if (fileValue.length() > 240)
                    {
                        final String adaptedFileValue = fileValue.substring(0, 240);
                        impWarning_.invalidAttributes_.addElement("Warning value will be truncated to " + 240 + " in size at linenumber " + lineNum + " in file " + imp.getShortFilename());

                        // set the adaptor from the file value
                       oba.setValue(adaptedFileValue);
                    }
                    else
                    {
                        // set the adaptor from the file value
                        oba.setValue(fileValue);
                    }

                    final Object inObRawValue = oba.getRawValue();
                    // set the values into the businessObject
                    setMethod.invoke(ob, new Object[] { inObRawValue });
                }
                catch (IllegalArgumentException iae)
                {
                    impWarning_.invalidAttributes_.addElement("Warning Invalid value : " + fileValue + " at linenumber " + lineNum + " in file " + imp.getShortFilename() + " Default will be used");
                }
            }
        }
    }

    private final void updateFromParamFile(TemplateSignature ts, Target target, ConstraintSet set)
    {
        Parameter[] paramM = ts.getDisplayParamList();

        for (int j = 0; j < paramM.length; j++)
 	{
            if (paramM[j].getType().equals("paramfile"))
            {
                target.updateFromParamFileParameter((ParamFileParameter)paramM[j]);

                if (set != null)
                {
                    set.updateFromParamFileParameter((ParamFileParameter)paramM[j]);
                }
            }
        }
     }


    /**
     * Convert a single "obx" format input file into an instance of {@link ObservationBlock}.
     * Two input formats are supported: version 1 and version 2 ("IMPEX.VERSION" 2.0).
     */
    public ObservationBlock importObsBlock(PafFile imp, DirectoryNode parent, ObservingRun obsRun)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        IOException,
        ObjectNotFoundException
    {
        String value = null;

        value = imp.readLine("IMPEX.VERSION");

        if ((value != null) && (value.equals("2.0")))
        {
            // version2_ is only ever set to true after construction and is not cleared here. Once
            // set, it stays in effect for every later import made with this instance.
            version2_ = true;
        }

        // create ob
        ObservationBlock importOb = null;
        ObjectFactory factory = ObjectFactory.getFactory();

        if (observationBlockClass == null)
            observationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;", false);
        importOb = (ObservationBlock)factory.createRecursive(observationBlockClass);

        importInternal(imp, importOb, ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE);

        // this does all the hard work for v 1 and v2
        importOBInternal(imp, obsRun, importOb);

        importOb.setObsRun(obsRun);

        ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, parent, importOb);

        return importOb;
    }

    /**
     * Imports target, observation description, constraint set, templates,
     * time intervals and finding charts into the given OB.
     */
    private final void importOBInternal(PafFile imp, ObservingRun obsRun, ObservationBlock importOb)
        throws IOException,
        FileNotFoundException,
        NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectNotFoundException
    {
        String value = null;
        PafFile res = null;

        //----------------------------------------------------
        // Target Package
        //----------------------------------------------------
        if (version2_ == false)
        {
            // get target package
            value = imp.readLine("targetPackage");

            // in old file name it is just a filename
            if ((value != null) && (value.length() > 0))
            {
                // Version 1 names separate files relative to the import directory. Paths that
                // resolve outside that directory abort the import with an IOException.
                String targetPackageFile = currentDir_ + File.separator + value;
                if (!isInDirectory(currentDir_, new File(targetPackageFile)))
                {
                    throw new IOException("File is outside the import directory: " + value);
                }
                res = new PafFile(targetPackageFile);
                importInternal(res, importOb.getTarget(), ImpexConstants.TG_MAP, ImpexConstants.TG_EXCLUDE);
            }
        }
        else
        {
            // get target package
            value = imp.readLine("TARGET.NAME");

            if ((value != null) && (value.length() > 0))
            {
                // version 2 files hold the target in the same PAF file
                importInternal(imp, importOb.getTarget(), ImpexConstants.TG_MAP_VERSION2, ImpexConstants.TG_EXCLUDE);
            }
        }

        //----------------------------------------------------
        // ObservationDescription
        //----------------------------------------------------
        if (version2_ == false)
        {
            // get observation description filename
            value = imp.readLine("observationDescription");

            // in old file name it is just a filename
            if ((value != null) && (value.length() > 0))
            {
                String ODFile = this.currentDir_ + File.separator + value;
                if (!isInDirectory(currentDir_, new File(ODFile)))
                {
                    throw new IOException("File is outside the import directory: " + value);
                }
                res = new PafFile(ODFile);

                importInternal(res, importOb.getOd(), ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

                // get tsfs from the OD
                final TemplateSignature[] tsfs = importTsfs(res, obsRun.getInstCode(), obsRun.getIPVersion());
                importOb.getOd().setSignatures(tsfs);
            }
        }
        else
        {
            // get observation description name
            value = imp.readLine("OBSERVATION.DESCRIPTION.NAME");

            if ((value != null) && (value.length() > 0))
            {
                importInternal(imp, importOb.getOd(), ImpexConstants.OD_MAP_VERSION2, ImpexConstants.OD_EXCLUDE);
            }
            // get tsfs from the OD
            final TemplateSignature[] tsfs = importTsfs(imp, obsRun.getInstCode(), obsRun.getIPVersion());

            // In version 2 the acquisition template is attached to the OB, and the target and
            // constraint set are updated from its paramfile parameters. All other templates become
            // the OD signatures. If there are several acquisition templates, the last one stays on
            // the OB.
            if (tsfs != null)
            {
                // the acquisition template goes to the OB,
                // all other templates go to the OD
                Vector vectScTs = new Vector();

                for (int i = 0; i < tsfs.length; i++)
                {
                    if (tsfs[i].getTemplateType().equals(("acquisition")))
                    {
                        importOb.setTemplateSignature(tsfs[i]);
                        //update target from paraFile Parameter if exested
                        updateFromParamFile(tsfs[i], importOb.getTarget(), importOb.getConstraintSet());
                    }
                    else
                    {
                        vectScTs.addElement(tsfs[i]);
                    }
                }

                // all odCon are science TS
                TemplateSignature[] odCon = new TemplateSignature[vectScTs.size()];
                vectScTs.copyInto(odCon);

                importOb.getOd().setSignatures(odCon);
            }
        }

        //----------------------------------------------------
        // ConstraintSet
        //----------------------------------------------------
        if (version2_ == false)
        {
            value = imp.readLine("constraintSet");

            if ((value != null) && (value.length() > 0))
            {
                String CsbFile = this.currentDir_ + File.separator + value;
                if (!isInDirectory(currentDir_, new File(CsbFile)))
                {
                    throw new IOException("File is outside the import directory: " + value);
                }
                res = new PafFile(CsbFile);
                importInternal(res, importOb.getConstraintSet(), ImpexConstants.CS_MAP, ImpexConstants.CS_EXCLUDE);
            }
        }
        else
        {
           // import version 2 constraint set
            value = imp.readLine("CONSTRAINT.SET.NAME");

            if ((value != null) && (value.length() > 0))
            {
            // constraint set for vers 2
                importInternal(imp, importOb.getConstraintSet(), ImpexConstants.CS_MAP_VERSION2, ImpexConstants.CS_EXCLUDE);
            }
        }

        //----------------------------------------------------
        // Template
        //----------------------------------------------------
        TemplateSignature[] specTs = null;

        if (version2_ == false)
        {
            // version 1 files carry the acquisition template here;
            // version 2 is handled above
            value = imp.readLine("template");

            if (((value != null) && (value.length() > 0)))
            {
                specTs = importTsfs(imp, obsRun.getInstCode(), obsRun.getIPVersion());

                if ((specTs != null) && (specTs.length > 0))
                {
                    importOb.setTemplateSignature(specTs[0]);
                    //update target from paraFile Parameter if exested
                    updateFromParamFile(specTs[0], importOb.getTarget(), importOb.getConstraintSet());
                }
            }
        }

        //----------------------------------------------------
        // absolute_times_list
        //----------------------------------------------------
        // both version the same
       value = imp.readLine("absolute_times_list");

       if ((value != null) && (value.length() > 0))
       {
           importTimeIntervals(imp, importOb, value);
       }

        //----------------------------------------------------
        // Finding charts
        //----------------------------------------------------
        // both version the same
        value = imp.readLine("finding_chart_list");

        if ((value != null) && (value.length() > 0))
        {
            importFCs(obsRun, importOb, value);
        }
    }

    private final void importTimeIntervals(PafFile imp, ObservationBlock ob, String strList)
    {
        final String startToken = "{";
        int curPos = 0;
        long startT = 0;
        long endT = 0;
        // Time string format is yyyy-mm-ddThh:mm:ss
        // get all entries in the list until none left
        Vector intervals = new Vector();
        int priority = 0;

        // Each '{' starts one interval of two timestamps in the form yyyy-MM-dd'T'HH:mm:ss. The
        // first parse advances ppos, so the second parse reads the end time right after the start
        // time. If either timestamp fails to parse, extraction stops and only the earlier
        // intervals are kept.
        while ((curPos = strList.indexOf(startToken, curPos)) != -1)
        {
            // have next interval
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String timeStr = strList.substring(curPos + 1);
            ParsePosition ppos = new ParsePosition(0);
            Date date = df.parse(timeStr, ppos);
            if (date != null)
            {
                // Milliseconds are converted to whole seconds since the epoch, read in the default
                // time zone of SimpleDateFormat.
                startT = (long)(date.getTime() / (long)1000);
            }
            else
            {
                // Stop extracting
                break;
            }
            date = df.parse(timeStr, ppos);
            if (date != null)
            {
                endT = (long)(date.getTime() / (long)1000);
            }
            else
            {
                // Stop extracting
                break;
            }

            TimeInterval ti = new TimeInterval();
            ti.startTime = startT;
            ti.endTime = endT;
            // times are limited to the largest signed 32-bit value
            if (ti.startTime > Integer.MAX_VALUE)
            {
                ti.startTime = Integer.MAX_VALUE;
                impWarning_.invalidAttributes_.addElement("Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n reset time interval to allowed maximum in file " + imp.getShortFilename());
            }
            if (ti.endTime > Integer.MAX_VALUE)
            {
                ti.endTime = Integer.MAX_VALUE;
                impWarning_.invalidAttributes_.addElement("Warning time interval exceeds the maximum date/time value of 2038-01-19T03:14:07\n reset time interval to allowed maximum in file " + imp.getShortFilename());
            }
            // Preference follows file order and starts at 1: the first interval gets 1, the second
            // gets 2.
            ti.preference = priority + 1;
            intervals.addElement(ti);
            // Moves past the current '{' so the next indexOf finds the following interval.
            curPos += 1;
            priority += 1;
        }
        TimeInterval[] timeIntervals = new TimeInterval[intervals.size()];
        intervals.copyInto(timeIntervals);
        ob.setTimeIntervals(timeIntervals);
    }

    /**
     * Convert an "obx" format input file into an instance of {@link CalibrationBlock}.
     *
     */
    public CalibrationBlock importCalBlock(PafFile imp, DirectoryNode parent, ObservingRun obsRun)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        ObjectIOException,
        IOException
    {
        String value = null;

        value = imp.readLine("IMPEX.VERSION");

        if ((value != null) && (value.equals("2.0")))
        {
            version2_ = true;
        }

        CalibrationBlock cb = importCBInternal(imp, obsRun);
        cb.setObsRun(obsRun);
        ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, parent, (BusinessObject)cb);

        return cb;
    }

    private final CalibrationBlock importCBInternal(PafFile imp, ObservingRun obsRun)
        throws NoSuchMethodException,
        IllegalAccessException,
        InvocationTargetException,
        IOException,
        FileNotFoundException
    {
        String value = null;

        // create cb
        CalibrationBlock importCb = null;
        ObjectFactory factory = ObjectFactory.getFactory();

        if (calibrationBlockClass == null)
            calibrationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.CalibrationBlock;", false);
        importCb = (CalibrationBlock)factory.createRecursive(calibrationBlockClass);

        importInternal(imp, importCb, ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE);

        if (version2_ == false)
        {
            // get observation description filename
            value = imp.readLine("observationDescription");

            // in old file name it is just a filename
            if ((value != null) && (value.length() > 0))
            {
                String ODFile = this.currentDir_ + File.separator + value;
                if (!isInDirectory(currentDir_, new File(ODFile)))
                {
                    throw new IOException("File is outside the import directory: " + value);
                }
                PafFile odimp = new PafFile(ODFile);

                importInternal(odimp, importCb.getOd(), ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

                // get tsfs from the OD
                final TemplateSignature[] tsfs = importTsfs(odimp, obsRun.getInstCode(), obsRun.getIPVersion());
                importCb.getOd().setSignatures(tsfs);
            }
        }
        else
        {
            // get observation description name
            value = imp.readLine("OBSERVATION.DESCRIPTION.NAME");

            if ((value != null) && (value.length() > 0))
            {
                importInternal(imp, importCb.getOd(), ImpexConstants.OD_MAP_VERSION2, ImpexConstants.OD_EXCLUDE);
            }

            // get tsfs from the OD
            final TemplateSignature[] tsfs = importTsfs(imp, obsRun.getInstCode(), obsRun.getIPVersion());

            importCb.getOd().setSignatures(tsfs);
        }

        return importCb;
    }

    /*
     * Records parameters that occur more than once in a template.
     * The last value read is the one that is used.
     */
    private final void updateDuplicateParams(String tempName, String paramName)

    {
        Vector templateParams = null;

        if (!impWarning_.paramDuplicateList_.containsKey(tempName))
        {
            //First parameter from the template
            templateParams = new Vector();
            impWarning_.paramDuplicateList_.put(tempName, templateParams);
        }
        else
        {
            //Params already exist for template
            templateParams = (Vector)impWarning_.paramDuplicateList_.get(tempName);
        }

        //update template params
        templateParams.addElement(paramName);
    }

    /*
     * adds to the vector the names of parameters that could not be found
     * in the template. Vector represents the template the paramsters were avaiable in
     */
    private final void updateWarningParams(String tempName, String paramName)
    {
        Vector templateParams = null;

        if (!impWarning_.paramMissingList_.containsKey(tempName))
        {
            //First parameter from the template
            templateParams = new Vector();
            impWarning_.paramMissingList_.put(tempName, templateParams);
        }
        else
        {
            //Params already exist for template
            templateParams = (Vector)impWarning_.paramMissingList_.get(tempName);
        }

        //update template params
        templateParams.addElement(paramName);
    }

    /*
     * adds to the vector the names of parameters are in the template
     * but cannot be edited.
     * Vector represents the template the paramsters were avaiable in
     */
    private final void updateFixedWarningParams(String tempName, String paramName)
    {
        Vector templateParams = null;

        if (!impWarning_.paramFixedList_.containsKey(tempName))
        {
            //First parameter from the template
            templateParams = new Vector();
            impWarning_.paramFixedList_.put(tempName, templateParams);
        }
        else
        {
            //Params already exist for template
            templateParams = (Vector)impWarning_.paramFixedList_.get(tempName);
        }

        //update template params
        templateParams.addElement(paramName);
    }

    /**
     * method to check that tsf exists
     */
    private final boolean checkFile(File theFile, String tempName)
    {
        boolean result = true;

        //see if file exists
        if (!theFile.exists())
        {
            //check if in missing list already to avoid dupcation
            if (!impWarning_.templateMissing_.contains(tempName))
            {
                impWarning_.templateMissing_.addElement(tempName);
            }

            result = false;
        }
        else if (!theFile.canRead())
        {
            //no read permission on the template
            if (!impWarning_.templateAccess_.contains(tempName))
            {
                impWarning_.templateAccess_.addElement(tempName);
            }

            result = false;
        }

        return result;
    }

    /**
     * this method checks if the paramter is fixed and keeps track of them for later notification to the user
     */
    private final boolean fixedParamWarnings(String key, TemplateSignature tempSig)
    {
        boolean isTemp = false;
        boolean result = false;

        //check the param is not a template
        isTemp = isTemplate(key);

        if (isTemp == false)
        {
            Parameter[] paramArray = tempSig.getParamList();

            for (int j = 0; j < paramArray.length; j++)
            {
                //if parameter is fixed then should not be imported
                if (paramArray[j].getParameterName().equals(key) && paramArray[j].isFixed())
                {
                     updateFixedWarningParams(tempSig.getTemplateName(), key);
                     return true;
                }
             }

             //The parameter could not be imported into the template
            updateWarningParams(tempSig.getTemplateName(), key);
        }

        return result;
    }

    private final boolean isTemplate(String paramName)
    {
        boolean acquisition = false;

        //templates identifier .. possibilities
        if (paramName.equals("template") || paramName.equals("TEMPLATE.NAME")
            || paramName.equals("ACQUISITION.TEMPLATE.NAME"))
        {
            acquisition = true;
        }

        return acquisition;
    }

    /*
     * Indicates whether the identifier at pos can be a template parameter:
     * not a template identifier and containing a '.'
     */
    private final boolean isValidParamId(PafData[] id, int pos)
    {
        boolean result = false;

        if (!isTemplate(id[pos].getIdentifier()) && (id[pos].getIdentifier().indexOf('.') != -1))
        {
            result = true;
        }
        return result;
    }

    private final void processParameter(Parameter param, String ppValue, int lineNum, PafFile imp)
    {
        // param to read
        String value = null;

        //revert value of pafparamter
        value = TextUtils.revertEscapedString(ppValue);

        if (param.verifyValue(value))
        {
            //Param file under input directory needs to be read
            if (param.getType().equals("paramfile"))
            {
                ((ParamFileParameter)param).setFilename(value);
                File paramFile = new File(currentDir_ + File.separator + value);

                if (paramFile.exists() && paramFile.canRead() && isInDirectory(currentDir_, paramFile))
                {
                   param.setValue(TextUtils.convertFileToString(paramFile));
                }
                else
                {
                    // missing or unreadable file: reset the filename and warn the user
                    ((ParamFileParameter)param).setFilename("NODEFAULT");
                    impWarning_.invalidAttributes_.addElement("Warning value for parameter " + param.getParameterName() + " at linenumber " + lineNum + " in  " + imp.getShortFilename() + " is invalid. \nFile does not exist or is not readable " + value);
                }
            }
            else
            {
                param.setValue(value);
            }
        }
        else
        {
            //default value - no warning
            if (!value.equals(param.getDefaultValue()))
            {
                impWarning_.invalidAttributes_.addElement("Warning value for parameter " + param.getParameterName() + " at linenumber " + lineNum + " in  " + imp.getShortFilename() + " is invalid. Default will be used");
            }
        }
    }

    /**
     * generate the tsf for the obx file proveided get the parameter from
     * .obx and affect it to the right field for the relevant templates
     */
    private final TemplateSignature[] importTsfs(PafFile imp, String inst, float version) throws IOException
    {
        Vector result = new Vector();
        Instrument inst_ = null;
        Parameter[] paramsList = null;

        int i = 0;
        PafData[] dataArray = imp.getIdentifierList();
        InstrumentList m_instruments = InstrumentList.getInstance();
        inst_ = m_instruments.getInstrument(inst, version);

        for (i = 0; i < dataArray.length; i++)
        {
            String template = null;
            TemplateSignature tempSig = null;

            //search for the first template if any
            final String id = dataArray[i].getIdentifier();

            if (isTemplate(id))
            {
                template = (String)dataArray[i].getValue();

                // the associated tsf must exist in the instrument's tsf directory
                String tmplFile = inst_.getTSFDirectory() + File.separator + template + ".tsf";
                boolean validFile = checkFile(new File(tmplFile), template);

                if (validFile)
                {
                    boolean notFoundP = false;

                    tempSig =  TemplateSignatureFactory.getTemplate(inst_, template);

                    // A template that could not be loaded, or whose metadata has critical status,
                    // is left out of the result and listed as missing.
                    if ((tempSig != null) && (tempSig.getMetaData().getCriticalStatus() == false))
                    {
                        //gets display param list of the templates
                        paramsList = tempSig.getDisplayParamList();
                        int currentPos = i + 1;

                        Hashtable identifierList = new Hashtable();
                        Hashtable duplicatedParamList = new Hashtable();

                        if (paramsList != null)
                        {
                            // Search through all the parameters unitl another template or
       	                    // business object entry is found
                            while (currentPos < dataArray.length &&
                                   ImpexConstants.BO_LIST.indexOf(dataArray[currentPos].getIdentifier()) == -1)
                            {
                                notFoundP = false;

			                    for (int j = 0; j < paramsList.length; j++)
			                    {
				                    // the next param in the
				                    // file belongs to this template
				                    if (dataArray[currentPos].getIdentifier().equals(paramsList[j].getParameterName()))
				                    {
                                        //checking that parameter is not duplicated
                                        if (!identifierList.contains(paramsList[j].getParameterName()))
                                        {
                                            identifierList.put(paramsList[j].getParameterName(), paramsList[j].getParameterName());
                                        }
                                        else
                                        {
                                            //Found parameter that has already been affected
                                            duplicatedParamList.put(paramsList[j].getParameterName(), paramsList[j].getParameterName());
                                        }

					                    // set param value
					                    processParameter(paramsList[j],
				                                         dataArray[currentPos].getValue(),
						                                    dataArray[currentPos].getLineNumber(), imp);
					                    notFoundP = true;
					                    break;
				                    }
			                    }

			                    // param not found
			                    //maybe its  a fixed parameter
			                    if (notFoundP == false)
			                    {
                                    fixedParamWarnings(dataArray[currentPos].getIdentifier(), tempSig);
			                    }

                                if (currentPos >= (dataArray.length - 1))
                                {
                                    break;
                                }
                                else
                                {
                                    currentPos++;

                                    if (!isValidParamId(dataArray, currentPos))
                                    {
                                        break;
                                    }
                                }
                            }// endwhile
                        } // endif


                        //Now need to notify user about the duplicated parameters
                        Enumeration keyList = duplicatedParamList.keys();
                        String key;

                        while(keyList.hasMoreElements())
                        {
                            key = (String)keyList.nextElement();
                            updateDuplicateParams(template, key);
                        }

                        //finally add the template signature to the vector
                        result.addElement(tempSig);
                    }
                    else
                    {
                        impWarning_.templateMissing_.addElement(template);
                    }
                }
            }
        }

        // return the signatures found
        final TemplateSignature[] tsf = new TemplateSignature[result.size()];
        result.copyInto(tsf);

        return tsf;
    }

    //-------------------------------------------------------------------------
    // Initialise
    //-------------------------------------------------------------------------
    static Class observationBlockClass = null;
    static Class calibrationBlockClass = null;

    /*
     * Loads the named class; unless isArray is set the component
     * type of the named array class is returned
     */
    static Class loadClass(String name, boolean isArray)
    {
    	try
    	{
    		Class obClass = Class.forName(name);

    		// need to look at arrays in a slightly different way
    	    if (!isArray)
    	    {
    	        obClass = obClass.getComponentType();
    	    }

    	    return obClass;
    	}
        catch (ClassNotFoundException e)
    	{
    	    String msg = e.getMessage();
    	    throw new NoClassDefFoundError(msg);
    	}
    }

    /*
     * Indicates whether the given file lies within the given directory.
     */
    private static boolean isInDirectory(String dir, File file)
    {
        try
        {
            // Both paths are made canonical so that ".." segments and symbolic links cannot lead
            // outside the directory. The base always ends with a separator, so "/imp/dir" does not
            // accept "/imp/dirx/file". Any IOException counts as outside.
            String base = new File(dir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Per-instance state: a new Import starts as version 1 and has an empty warning record.
     */
    private final void initFields()
    {
        odList_ = new Hashtable();
        tgList_ = new Hashtable();
        csList_ = new Hashtable();

        impWarning_ = new ImportWarning();
        version2_ = false;
    }

    public Import()
    {
        initFields();
    }
}
