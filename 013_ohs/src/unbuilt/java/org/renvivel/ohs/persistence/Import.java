/*
 * Builds observation blocks and calibration blocks for an observing run from .obx parameter files,
 * and records each problem it meets as a warning instead of stopping the import. A public entry
 * point such as importBO, overwriteOB or overwriteCB first stores the import directory in
 * currentDir_. The block is then created through ObjectFactory, and importInternal fills its
 * simple properties through reflection. Its target, observation description, constraint set,
 * templates, time intervals, finding charts and ephemeris file are read in turn. The overwrite
 * methods build a fresh block the same way and copy its property values onto an existing one,
 * while static checks let callers test a file's type, instrument and syntax beforehand.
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
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.CalibrationBlock;
import org.renvivel.ohs.dfs.phase2.ConstraintSet;
import org.renvivel.ohs.dfs.phase2.EphemerisFile;
import org.renvivel.ohs.dfs.phase2.FindingChart;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.dfs.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * State is kept per instance: warnings and missing names pile up in the fields below across every
 * call made on the same object, and no shown method clears them.
 */
public class Import
{
    private static Logger stdlog_ = Logger.getLogger(Import.class);

    /**
     * Base directory for finding chart, ephemeris and paramfile names, and the root that
     * isInsideImportDir allows. Only importBO, overwriteOB and overwriteCB set it, so the helpers
     * that read it rely on one of those having run first.
     */
    private String currentDir_;
    /**
     * Collects every warning raised while reading; hasWarning and toWarningString report from it.
     */
    private ImportWarning impWarning_ = new ImportWarning();
    /**
     * While false, importInternal turns each <CR> marker in a value into a newline before using
     * it.
     */
    private boolean version2_ = false;
    /**
     * Required keywords that checkNames found absent or empty, in the order they were checked.
     */
    private Vector<String> nameMissing_ = new Vector<String>();

    /**
     * Has warning
     */
    public boolean hasWarning()
    {
        return impWarning_.hasWarning();
    }


    /**
     * Return a warning string detailing the contents of the ImportWarning object
     */
    public String toWarningString()
    {
        // Sections appear in the fixed order set by ImportWarning.toString, not in the order the
        // problems were met.
        return impWarning_.toString();
    }

    public String getNameMissing()
    {
        // Each entry is prefixed with a newline, so TARGET.NAME and CONSTRAINT.SET.NAME give
        // "\nTARGET.NAME\nCONSTRAINT.SET.NAME". With nothing recorded the result is the empty
        // string.
        StringBuffer buf = new StringBuffer();
        for(int i = 0 ; i < nameMissing_.size() ; i++)
        {
            buf.append("\n"+nameMissing_.elementAt(i));
        }
        return buf.toString();
    }

    /**
     * Returns the PAF compile error text for a .obx file that fails to compile. It returns an
     * empty string when the file compiles or when the name has another extension.
     */
    public static String checkLinks(String currentDir, String filename)
    throws IOException, FileNotFoundException
    {
        StringBuffer buf = new StringBuffer();
        if (filename.endsWith(".obx"))
        {
            PafFile pafFile = new PafFile(filename);
            if(pafFile.compileError())
            {
                buf.append(pafFile.getCompileErrorMsg());
                return buf.toString();
            }
        }
        return buf.toString();
    }

    /**
     * Rebuilds an existing observation block from filename by importing into a fresh block and
     * copying its values onto ob.
     */
    public void overwriteOB(String currentDir, String filename,
            DirectoryNode node, ObservingRun obsRun,
            ObservationBlock ob)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException,
    ObjectNotFoundException
    {
        currentDir_ = currentDir;
        PafFile f = new PafFile(filename);
        // The destination's acquisition template and template list are cleared before the
        // extension is checked. A name without .obx therefore leaves ob with no templates and
        // nothing new.
        ob.setTemplateSignature(null);
        ob.getOd().setSignatures(new TemplateSignature[0]);
        if (filename.endsWith(".obx"))
        {
            overwriteOBInternal(f, ob, obsRun);
        }
    }

    /**
     * Counterpart of overwriteOB for calibration blocks. Here the destination's templates are not
     * cleared first, and a name without .obx leaves the block untouched.
     */
    public void overwriteCB(String currentDir, String filename,
            DirectoryNode node, ObservingRun obsRun,
            CalibrationBlock ob)
    throws IOException, NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException
    {
        currentDir_ = currentDir;
        PafFile f = new PafFile(filename);
        if (filename.endsWith(".obx"))
        {
            overwriteCBInternal(f, ob, obsRun);
        }
    }

    /**
     * The block built from the file stays detached: it is neither given the run nor registered,
     * and only its values reach destCB.
     */
    private void overwriteCBInternal(PafFile f, CalibrationBlock destCB,
            ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException
    {
        CalibrationBlock cb = importCBInternal(f, obsRun);
        updateRecursive(cb, destCB);
    }

    /**
     * Walks the source and destination trees in step, copying each source object's simple
     * properties onto its partner. Children are paired by position, so both trees must list
     * children in the same order, and the source needs at least as many children as the
     * destination. If the source has fewer, the index into children runs past its end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updateRecursive(BusinessObject fromBO, BusinessObject toBO)
    throws IllegalAccessException, InvocationTargetException,
    ObjectIOException, NoSuchMethodException
    {
        Stack<BusinessObject> stk = new Stack<BusinessObject>();
        // Each pair is pushed source first and destination second, so the stack always holds an
        // even number of entries.
        stk.push(fromBO);
        stk.push(toBO);
        while (!stk.isEmpty())
        {
            // The destination was pushed last, so it comes off first and the next pop yields its
            // matching source.
            BusinessObject destBO = (BusinessObject) stk.pop();
            BusinessObject bo = (BusinessObject) stk.pop();
            BusinessObject[] children = bo.getBusObjChildren();
            BusinessObject[] destChildren = destBO.getBusObjChildren();
            // The destination's child count bounds the loop. A destination with two children
            // pushes the source and destination child pairs at index 0 and 1.
            for (int i = 0; i < destChildren.length; i++)
            {
                stk.push(children[i]);
                stk.push(destChildren[i]);
            }

            // Only properties listed by simpleProperties are copied; child objects are handled
            // through their own stack pairs.
            bo.copyProperties(bo.simpleProperties(), destBO);

        }
    }

    /**
     * Uses the same two filling steps as importObsBlock. Unlike that method, it does not set the
     * observing run on the fresh block or register it before copying onto destOB.
     */
    private void overwriteOBInternal(PafFile f, ObservationBlock destOB,
            ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException,
    ObjectNotFoundException
    {
        ObservationBlock ob =
            (ObservationBlock) ObjectFactory.getFactory().
                createRecursive(ObservationBlock.class);
        importInternal(f, ob, ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE,
                obsRun);
        importOBInternal(f, obsRun, ob);
        updateRecursive(ob, destOB);
    }

    /**
     * Splits fcList on whitespace and tries to attach each named chart to ob, resolving names
     * under currentDir_. A chart that breaks a rule is recorded in the matching ImportWarning list
     * and skipped, and the rest still go through. Accepted charts are stored in the run's root
     * folder under their CRC32 value, and the final array replaces the block's charts.
     */
    private void importFCs(ObservingRun obsRun, ObservationBlock ob,
            String fcList)
    throws IOException, ObjectNotFoundException
    {
        Vector<FindingChart> fcChart = new Vector<FindingChart>();
        StringTokenizer tokenizer = new StringTokenizer(fcList);
        Hashtable fcNameTable = new Hashtable();
        Hashtable fcChecksumTable = new Hashtable();
        int numFC = 0;
        while (tokenizer.hasMoreTokens())
        {
            String fileName = tokenizer.nextToken();
            FindingChart fc = new FindingChart();
            // numFC counts only accepted charts. With a limit of 2 and three valid names a, b and
            // c, a and b are kept and c lands in tooManyFC.
            if (numFC >= AppConfig.getAppConfig().getMaxFindingCharts())
            {
                impWarning_.tooManyFC.addElement(fc.getName());
                continue;
            }
            fc.setFcName(fileName);

            File fcFile = new File(currentDir_ + File.separator + fileName);
            // The file must exist and its canonical path must lie under currentDir_. A name such
            // as ../x.jpg that resolves outside the import directory is reported as not found.
            if (!fcFile.exists() || !isInsideImportDir(fcFile))
            {
                impWarning_.fcNotFound.addElement(fcFile.getName());
                continue;
            }
            //check that file with same name or contents does not already exist
            if (ob.hasFindingChartName(fc.getFcName())
                    || fcNameTable.containsKey(fc.getFcName()))
            {
                impWarning_.duplicateNameFC.addElement(fc.getFcName());
                continue;
            }
            if (ob.hasFindingChartChecksum(fc.getCheckSum())
                    || fcChecksumTable.containsKey(new Long(fc.getCheckSum())))
            {
                impWarning_.duplicateContentsFC.addElement(fc.getFcName());
                continue;
            }
            // The whole file is read before its size is compared with the configured maximum.
            byte[] fcData = FileIOUtils.readBinaryFile(fcFile.getAbsolutePath());
            if (fcData.length > AppConfig.getAppConfig().getMaxFindingChartSize())
            {
                impWarning_.fcTooBig.addElement(fc.getFcName());
                continue;
            }

            // The CRC32 of the bytes is a value from 0 to 4294967295. It identifies the contents
            // and also becomes the stored file name.
            CRC32 crc32 = new CRC32();
            crc32.update(fcData);
            long checkSum = crc32.getValue();
            fc.setCheckSum(checkSum);

            OHSPersistence persistence =
                (OHSPersistence) OHSPersistence.getObjectManager();
            // The persistence layer supplies the run's root folder, which is where chart data is
            // kept.
            String rootName = persistence.getRootFolderPath(obsRun);

            fcChart.addElement(fc);
            fc.setObsRun(obsRun);
            // A checksum of 123456 with type jpg is stored as <root>/123456.jpg.
            File f = new File(rootName + File.separator + fc.getCheckSum() +
                    "." + fc.getFcType());
            //write if does not exist (Links)
            if (!f.exists())
            {
                FileIOUtils.writeBinaryFile(fcData, f);
            }
            numFC++;
        }
        // This replaces the block's charts instead of adding to them. A list with no accepted
        // names sets an empty array.
        FindingChart[] fcArray = new FindingChart[fcChart.size()];
        fcChart.copyInto(fcArray);
        ob.setFindingCharts(fcArray);
    }

    /**
     * Loads the named file under currentDir_ as text into a new EphemerisFile, keeping only the
     * last path component as its name. A missing, unreadable or outside file adds a warning and
     * leaves the block's ephemeris unchanged.
     */
    private void importEphFile(ObservationBlock ob, String filename)
    {
        File file = new File(currentDir_ + File.separator + filename);
        if (file.exists() && file.canRead() && isInsideImportDir(file))
        {
            EphemerisFile ephFile = new EphemerisFile();

            ephFile.setFilename(file.getName());
            ephFile.setFileString(
                    TextUtils.convertFileToString(file));
            ob.setEphemerisFile(ephFile);
        }
        else
        {
            impWarning_.invalidAttributes_.addElement(
                    " \nFile does not exist or is not readable "
                            + file.getName());
        }
    }

    /**
     * Names that do not end in .obx pass without being read. A .obx file passes only if it
     * compiles and its instrument keyword equals the run's instrument code exactly, with case
     * counting. A file saying "x" for a run coded "X" fails.
     */
    public static boolean checkInstrument(String currentDir, String fileName,
            ObservingRun obsRun)
    throws IOException
    {
        if (!fileName.endsWith(".obx"))
        {
            return true;
        }
        if (fileName.endsWith(".obx"))
        {
            PafFile f = new PafFile(fileName);
            if(f.compileError())
            {
                return false;
            }
            String instrument = null;

            // An absent or empty instrument keyword counts as a mismatch.
            instrument = f.readLine("instrument");
            if(instrument == null || instrument.length() == 0)
            {
                return false;
            }
            if(obsRun.getInstCode().equals(instrument))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks that the naming keywords needed for import are present. The type defaults to O, and
     * the last type entry wins. Any type other than C, in any case, requires TARGET.NAME and
     * CONSTRAINT.SET.NAME, and every type requires OBSERVATION.DESCRIPTION.NAME.
     */
    public boolean checkNames(String currentDir, String fileName,
            ObservingRun obsRun)
    throws IOException
    {

        String target           = null;
        String odName           = null;
        String csName           = null;
        PafFile f               = new PafFile(fileName);
        PafData [] identifierList = f.getIdentifierList();
        String type = "O";

        for (int i=0; i<identifierList.length; i++)
        {
            if (identifierList[i].getIdentifier().equals("type"))
                type = identifierList[i].getValue();
        }

        if (!type.equalsIgnoreCase("C"))
        {
            target   = f.readLine("TARGET.NAME");
            if(target == null || target.length() == 0)
            {
                nameMissing_.addElement("TARGET.NAME");
            }
            csName   = f.readLine("CONSTRAINT.SET.NAME");
            if(csName == null || csName.length() == 0)
            {
                nameMissing_.addElement("CONSTRAINT.SET.NAME");
            }
        }
        odName   = f.readLine("OBSERVATION.DESCRIPTION.NAME");
        if(odName == null || odName.length() == 0)
        {
            nameMissing_.addElement("OBSERVATION.DESCRIPTION.NAME");
        }

        // The test is on the whole accumulated list. A name missing in an earlier call on this
        // object keeps this result false as well.
        if (nameMissing_.size() > 0)
        {
            return false;
        }

        return true;
    }

    /**
     * True when the file compiles and at least one identifier is exactly "name", with case
     * counting. A file without that identifier is rejected even if it compiles.
     */
    public static boolean checkImport(String currentDir, String fileName)
    throws IOException
    {
        PafFile f = new PafFile(fileName);
        if(f.compileError())
        {
            return false;
        }
        PafData [] idlist = f.getIdentifierList();
        boolean valid = false;
        for (int i=0; i<idlist.length; i++)
        {
            if (idlist[i].getIdentifier().equals("name"))
            {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Accepts the types C and O in any case. A null or empty type gives false, and a compile error
     * propagates as the IOException from getOBType.
     */
    public static boolean isValidOBType(String fileName)
    throws IOException
    {
        String type = getOBType(fileName);
        if ( type != null && type.length() > 0 && (type.equalsIgnoreCase("C") ||
        		type.equalsIgnoreCase("O")) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the value of the last type identifier when there are several, and null when there is
     * none. A file that does not compile throws instead of returning.
     */
    public static String getOBType(String fileName)
    throws IOException
    {
        PafFile f = new PafFile(fileName);
        if(f.compileError())
        {
            throw new IOException("Could not compile PAF File");
        }
        PafData [] idlist = f.getIdentifierList();
        String type = null;
        for (int i=0; i<idlist.length; i++)
        {
            if (idlist[i].getIdentifier().equals("type"))
            {
                type = idlist[i].getValue();
            }
        }
        return type;
    }

    /**
     * Creates a block from a .obx file, registers it under node and returns it. Any other
     * extension throws IOException before the file is read or currentDir_ is changed.
     */
    public BusinessObject importBO(String currentDir, String filename,
            DirectoryNode node, ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException,
    ObjectNotFoundException
    {
        if(!filename.endsWith(".obx"))
        {
            throw new IOException("Invalid IMPEX filename extension:"+filename);
        }
        currentDir_ = currentDir;
        PafFile f = new PafFile(filename);
        PafData [] identifierList = f.getIdentifierList();
        // Without a type entry the file is read as an observation block, and with several the last
        // one wins.
        String impexType = "O";
        for (int i=0; i<identifierList.length; i++)
        {
            if (identifierList[i].getIdentifier().equals("type"))
            {
                impexType = identifierList[i].getValue();
            }
        }
        if (impexType.equalsIgnoreCase("O"))
        {
            return importObsBlock(f, node, obsRun);
        }
        // Every type other than O goes to a calibration block, whether it is C or some unexpected
        // letter.
        return importCalBlock(f, node, obsRun);
    }

    /**
     * This is a generic method for setting all the data values
     * of an object from a parameter file, given an import map,
     * an exlcude table and an ObservingRun object.
     *
     * The keys of the ImportMap table are the properties of the
     * BusinessOBject as defined bt the ObjectDescriptor and the
     * values are the rexpected keyword for the property name
     * in the parameter file. If the key is not in the import mpa
     * it is assumed to be same name as extracted from the
     * BusinessObject property names.
     *
     * The exclude object is a table containing the
     * ObjectDescritor property names which are to be excluded.
     *
     * @param f Paf file object
     * @param obj Business Object to be populated
     * @param map Table containing import name mappings
     * @param exclude Table containing the properties to excluded
     * from the import.
     *
     */

    private void importInternal(PafFile f, BusinessObject obj,
            Hashtable map, Hashtable exclude, ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException
    {
        Class cls = obj.getClass();
        // Properties are written in the order propertyNames returns them.
        String [] props = obj.propertyNames();
        for (int i = 0; i < props.length; i++)
        {
            // if this property is not to be imported, skip it
            if (exclude.contains(props[i]))
            {
                 // Hashtable.contains searches the table's values, not its keys, so a property is
                 // skipped when its name appears among the exclude table's values.
                 continue;
            }

            // get the import key for this property,
            // or use the name itself if the key is not set
            String keyword;
            // The map is looked up by key, so its keys are property names and its values are the
            // file keywords.
            if (map.containsKey(props[i]))
            {
                 keyword = (String) map.get(props[i]);
            }
            else
            {
                 keyword = props[i];
            }
            // get the corresponding value from the parameter file

            String value = f.readLine(keyword);

            // An absent keyword leaves the property at the value it had when the block was
            // created.
            if (value == null)
            {
                continue;
            }
            int linenumber = f.getLineNumber(keyword);
            // The setter is found with the getter's return type. A property lacking either method
            // throws NoSuchMethodException, which ends the whole import.
            Method get = cls.getMethod("get" +
                    props[i]);
            Method set = cls.getMethod("set" +
                    props[i], new Class[]
                    {
                    get.getReturnType()
                    });

            // here we need to handle the <CR> values coming
            // from older PAF files

            if (!version2_)
            {
                // Each <CR> is replaced by a newline, so "a<CR>b" becomes "a\nb". The search
                // resumes at the replaced position, so back-to-back markers are all converted.
                int index = 0;
                while ( (index = value.indexOf("<CR>", index)) != -1)
                {
                    StringBuffer buf = new StringBuffer();
                    int endIndex = value.indexOf('>', index);
                    buf.append(value.substring(0, index));
                    buf.append("\n");
                    buf.append(value.substring(endIndex + 1,
                            value.length()));
                    value = buf.toString();
                }
            }
            try
            {
                // ready to set the value
                ObjectAdaptor oa = AdaptorFactory.getAdaptor(obj, props[i]);
                // For an instrument without comment support the property is skipped with a
                // warning. If the run's instrument cannot be found, a warning is added but the
                // value is still set.
                if(props[i].equals("InstrumentComments"))
                {
                    Instrument instrument = InstrumentList.getInstance().
                        getInstrument(obsRun.getInstCode(),
                            obsRun.getIPVersion());
                    if(instrument == null)
                    {
                        impWarning_.invalidAttributes_.addElement(
                            "Warning instrument "
                                +obsRun.getInstCode()+obsRun.getIPVersion()
                             +" not available for this run");
                    }
                    else
                    {
                        if (!instrument.hasInstComments())
                        {
                            impWarning_.invalidAttributes_.addElement(
                                "Warning instrument comments "+
                                "not available for this run");
                            continue;
                        }
                    }
                }
                // Name is cut to 32 characters and any other property to 240, each cut adding a
                // warning with the line number. A 300-character text becomes its first 240
                // characters.
                if(props[i].equals("Name") && value.length() > 32)
                {
                    value = value.substring(0, 32);
                    impWarning_.invalidAttributes_.addElement("Warning value "+
                        "will be truncated to 32 in size at linenumber "+
                        linenumber + " in file "+f.getShortFilename());
                }
                else
                {
                    if(value.length() > 240)
                    {
                        value = value.substring(0, 240);
                        impWarning_.invalidAttributes_.addElement("Warning value "+
                            "will be truncated to 240 in size at linenumber "+
                            linenumber + " in file "+f.getShortFilename());
                    }
                }
                // The adaptor converts the text to the property's type, and the raw value it holds
                // is what the setter receives.
                oa.setValue(value);
                set.invoke(obj, new Object[] { oa.getRawValue() });
            }
            catch (IllegalArgumentException e)
            {
                // A value the adaptor or setter rejects leaves the property at its previous value
                // and adds a warning.
                impWarning_.invalidAttributes_.addElement("Warning Invalid "+
                    "value : "+value+" at linenumber "+ linenumber +
                    " in file "+f.getShortFilename() + " Default will be used");
            }
        }
    }

    /**
     * Each paramfile parameter among the template's displayed parameters is applied to the target.
     * It is also applied to the constraint set when one is given.
     */
    private void updateFromParamFile(TemplateSignature acqTemplate,
            Target target, ConstraintSet cs)
    {
        Parameter [] plist = acqTemplate.getDisplayParamList();
        for(int i = 0 ; i < plist.length ; i++)
        {
            if(plist[i].getType().equals("paramfile"))
            {
                target.updateFromParamFileParameter(
                        (ParamFileParameter)plist[i]);
                if(cs != null)
                {
                    cs.updateFromParamFileParameter((ParamFileParameter)plist[i]);
                }
            }
        }
    }

    /**
     * The run is set and the block registered only after all content has been read. An exception
     * thrown while reading leaves nothing registered by this method.
     */
    public ObservationBlock importObsBlock(PafFile f, DirectoryNode node,
            ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException,
    ObjectNotFoundException
    {
        ObservationBlock ob =
            (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        importInternal(f, ob, ImpexConstants.OB_MAP, ImpexConstants.OB_EXCLUDE,
                obsRun);
        importOBInternal(f, obsRun, ob);
        ob.setObsRun(obsRun);
        ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, node,
                ob);
        return ob;
    }

    /**
     * Reads the sections of an observation block in a fixed order. The target comes before the
     * templates, so a paramfile parameter's values override the file's target keywords. The
     * constraint set comes after the templates, so its own keywords are applied on top of
     * paramfile values.
     */
    private void importOBInternal(PafFile f, ObservingRun obsRun,
            ObservationBlock ob)
    throws IOException, FileNotFoundException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, ObjectNotFoundException
    {
        // A section is read only when its name keyword is present and non-empty; otherwise the
        // object keeps its factory values.
        String target = f.readLine("TARGET.NAME");
        if(target != null && target.length() > 0)
        {
            importInternal(f, ob.getTarget(), ImpexConstants.TG_MAP_VERSION2,
                    ImpexConstants.TG_EXCLUDE,
                    obsRun);
        }
        String odName = f.readLine("OBSERVATION.DESCRIPTION.NAME");
        if (odName != null && odName.length() > 0)
        {
            importInternal(f, ob.getOd(), ImpexConstants.OD_MAP_VERSION2,
                    ImpexConstants.OD_EXCLUDE, obsRun);
        }
        // Templates are resolved against the instrument and version of the observing run, not
        // against the file's instrument keyword.
        TemplateSignature[] tsfs =
            importTsfs(f, obsRun.getInstCode(), obsRun.getIPVersion());

        if (tsfs != null)
        {
            Vector<TemplateSignature> tmpl = new Vector<TemplateSignature>();
            for (int i = 0; i < tsfs.length; i++)
            {
                // An acquisition template becomes the block's template and feeds the target and
                // constraint set. When several appear, each feeds them and the last one stays as
                // the block's template.
                if (tsfs[i].getTemplateType().equals("acquisition"))
                {
                    ob.setTemplateSignature(tsfs[i]);
                    updateFromParamFile(tsfs[i], ob.getTarget(),
                            ob.getConstraintSet());
                }
                else
                {
                    tmpl.addElement(tsfs[i]);
                }
            }
            TemplateSignature[] odTemplates = new TemplateSignature[tmpl.size()];
            tmpl.copyInto(odTemplates);
            // Every other template type goes into the observation description, in file order.
            ob.getOd().setSignatures(odTemplates);
        }

        String csName = f.readLine("CONSTRAINT.SET.NAME");
        if (csName != null && csName.length() > 0)
        {
            importInternal(f, ob.getConstraintSet(), ImpexConstants.CS_MAP_VERSION2,
                    ImpexConstants.CS_EXCLUDE, obsRun);
        }

        // Time intervals, finding charts and the ephemeris file are each optional and come from
        // their own keywords.
        String timeInterval = f.readLine("absolute_times_list");
        if(timeInterval != null && timeInterval.length() > 0)
        {
            importTimeIntervals(f, ob, timeInterval);
        }
        String fcList = f.readLine("finding_chart_list");
        if (fcList != null && fcList.length() > 0)
        {
            importFCs(obsRun, ob, fcList);
        }
        String ephfile = f.readLine("ephemeris_file");
        if (ephfile != null && ephfile.length() > 0)
        {
            importEphFile(ob, ephfile);
        }
    }

    /**
     * Parses each brace-opened pair of start and end times in timeInterval into TimeInterval
     * objects. Times are stored as whole seconds, and each interval gets its position as its
     * preference.
     */
    private void importTimeIntervals(PafFile f, ObservationBlock ob,
        String timeInterval)
    {
        Vector<TimeInterval> tiVec = new Vector<TimeInterval>();
        int index = 0;
        int ti_index = 0;

        // each interval starts with '{'; stop when no more are left
        while ( (index = timeInterval.indexOf("{", index)) != -1)
        {
            // SimpleDateFormat keeps parse state, so a new formatter is made for each interval.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");

            // Both dates are read from the text after the brace with one ParsePosition, so the end
            // date is parsed from where the start date stopped.
            String dateStr = timeInterval.substring(index + 1);
            ParsePosition pos = new ParsePosition(0);
            Date startTime = formatter.parse(dateStr, pos);
            Date endTime = formatter.parse(dateStr, pos);

            // A pair that fails to parse stops the loop. Intervals already parsed are kept, and
            // any later braces are ignored.
            if (startTime != null && endTime != null)
            {
                TimeInterval ti = new TimeInterval();
                // Milliseconds become seconds by integer division, so 1999 ms gives 1 s.
                ti.setStartTime(startTime.getTime() / (long) 1000);
                ti.setEndTime(endTime.getTime() / (long) 1000);
                // Times above 2147483647 seconds, the largest signed 32-bit value, are clamped to
                // it with a warning.
                if (ti.getStartTime() > 2147483647L)
                {
                    ti.setStartTime(2147483647L);
                    impWarning_.invalidAttributes_.addElement(
                        "Warning time interval exceeds the maximum date/time"+
                        " value of 2038-01-19T03:14:07\n"+
                        " reset time interval to allowed maximum in file "
                        +f.getShortFilename());
                }
                // The end time is checked separately, so an interval can have both ends clamped
                // and produce two warnings.
                if (ti.getEndTime() > 2147483647L)
                {
                    ti.setEndTime(2147483647L);
                    impWarning_.invalidAttributes_.addElement(
                        "Warning time interval exceeds the maximum date/time"+
                        " value of 2038-01-19T03:14:07\n"+
                        " reset time interval to allowed maximum in file "
                        +f.getShortFilename());
                }
                // The first interval gets preference 1, the second 2, and so on.
                ti.setPreference(ti_index + 1);
                tiVec.addElement(ti);
            }
            else
            {
                break;
            }

            // Stepping past the current brace makes the next search find the following one.
            index++;
            ti_index++;
        }

        // This replaces the block's intervals. Text with no brace sets an empty array.
        TimeInterval[] tiArray = new TimeInterval[tiVec.size()];
        tiVec.copyInto(tiArray);
        ob.setTimeIntervals(tiArray);
    }

    /**
     * Builds the calibration block, assigns the run and registers it under node. Nothing is
     * registered if reading throws first.
     */
    public CalibrationBlock importCalBlock(PafFile f, DirectoryNode node,
            ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, ObjectIOException, IOException
    {
        CalibrationBlock cb = importCBInternal(f, obsRun);
        cb.setObsRun(obsRun);
        ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL, node,
                cb);
        return cb;
    }

    /**
     * Fills the block with the observation block's map and exclusions, then its description. No
     * target, constraint set, time interval or finding chart is read. All templates, including
     * acquisition ones, go into the description's signatures.
     */
    private CalibrationBlock importCBInternal(PafFile f, ObservingRun obsRun)
    throws NoSuchMethodException, IllegalAccessException,
    InvocationTargetException, IOException, FileNotFoundException
    {
        CalibrationBlock cb =
            (CalibrationBlock) ObjectFactory.getFactory().
                createRecursive(CalibrationBlock.class);
        importInternal(f, cb, ImpexConstants.OB_MAP,
                ImpexConstants.OB_EXCLUDE, obsRun);
        String odName = f.readLine("OBSERVATION.DESCRIPTION.NAME");
        if (odName != null && odName.length() > 0)
        {
            importInternal(f, cb.getOd(), ImpexConstants.OD_MAP_VERSION2,
                    ImpexConstants.OD_EXCLUDE, obsRun);
        }
        TemplateSignature[] tsfs =
            importTsfs(f, obsRun.getInstCode(), obsRun.getIPVersion());
        cb.getOd().setSignatures(tsfs);
        return cb;
    }

    /**
     * Adds paramId under templateName in the duplicate table, creating that template's list on
     * first use. The two methods below follow the same pattern for missing and fixed parameters.
     */
    private void updateDuplicateParams(String templateName, String paramId)
    {
        Vector<String> param = null;
        if (!impWarning_.paramDuplicateList_.containsKey(templateName))
        {
            param = new Vector<String>();
            impWarning_.paramDuplicateList_.put(templateName, param);
        }
        else
        {
            param = impWarning_.paramDuplicateList_.get(templateName);
        }
        param.addElement(paramId);
    }

    /**
     * Records a parameter that matched no displayed parameter of the template and is not fixed.
     */
    private void updateWarningParams(String templateName, String paramId)
    {
        Vector<String> param = null;
        if (!impWarning_.paramMissingList_.containsKey(templateName))
        {
            param = new Vector<String>();
            impWarning_.paramMissingList_.put(templateName, param);
        }
        else
        {
            param = impWarning_.paramMissingList_.get(templateName);
        }
        param.addElement(paramId);
    }

    /**
     * Records a parameter that names a fixed template parameter and so was not imported.
     */
    private void updateFixedWarningParams(String templateName, String paramId)
    {
        Vector<String> param = null;
        if (!impWarning_.paramFixedList_.containsKey(templateName))
        {
            param = new Vector<String>();
            impWarning_.paramFixedList_.put(templateName, param);
        }
        else
        {
            param = impWarning_.paramFixedList_.get(templateName);
        }
        param.addElement(paramId);
    }

    /**
     * Returns true only for an existing, readable template file. A missing file is listed once
     * under templateMissing_, and an unreadable one once under templateAccess_.
     */
    private boolean checkFile(File tmplfl, String templateName)
    {
        if (!tmplfl.exists())
        {
            if (!impWarning_.templateMissing_.contains(templateName))
            {
                impWarning_.templateMissing_.addElement(templateName);
            }
            return false;
        }
        else
        {
            if (!tmplfl.canRead())
            {
                if (!impWarning_.templateAccess_.contains(templateName))
                {
                    impWarning_.templateAccess_.addElement(templateName);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores template identifiers. Any other unmatched id is reported as fixed when the template
     * has a fixed parameter of that name, returning true. Otherwise it is reported as missing and
     * the method returns false.
     */
    private boolean fixedParamWarnings(String id, TemplateSignature ts)
    {
        boolean fixed = false;
        if (!isTemplate(id))
        {
            Parameter[] allPList = ts.getParamList();
            String templateName = ts.getTemplateName();
            for (int l = 0; l < allPList.length; l++)
            {
                if (allPList[l].getParameterName().equals(id) &&
                        allPList[l].isFixed())
                {
                    updateFixedWarningParams(templateName, id);
                    return true;
                }
            }
            if (!fixed)
            {
                updateWarningParams(templateName, id);
            }
        }
        return fixed;
    }


    /**
     * Resolves both paths to canonical form, so ".." segments and links are followed before
     * comparing. Any IOException counts as outside.
     */
    private boolean isInsideImportDir(File file)
    {
        try
        {
            String base =
                new File(currentDir_ + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator))
            {
                // The trailing separator keeps a sibling such as /data/imp2 from matching the base
                // /data/imp.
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
     * Only these three exact identifiers start a template block.
     */
    private boolean isTemplate(String templateName)
    {
        if ( (templateName.equals("template")) ||
                (templateName.equals("TEMPLATE.NAME")) ||
                (templateName.equals("ACQUISITION.TEMPLATE.NAME")))
            return true;
        else
            return false;
    }
    /**
     * An identifier counts as a parameter when it is not a template keyword and contains a dot, so
     * "A.B" qualifies and "AB" does not.
     */
    private boolean isValidParamId(PafData[] pafData, int offset)
    {
        if (!isTemplate(pafData[offset].getIdentifier()))
        {
            int index = pafData[offset].getIdentifier().indexOf('.');
            if (index != -1)
                return true;
        }
        return false;
    }

    /**
     * Unescapes the file value and stores it in p when p accepts it. For a paramfile parameter,
     * the stored value is the referenced file's contents, read from under currentDir_.
     */
    private void processParameter(Parameter p, String newValue, int linenumber,
            PafFile f)
    {
        String value = TextUtils.revertEscapedString(newValue);
        if (p.verifyValue(value))
        {
            if(p.getType().equals("paramfile"))
            {
                ((ParamFileParameter)p).setFilename(value);
                // The paramfile name is resolved under currentDir_ and must stay inside it.
                File paramFile = new File(currentDir_ + File.separator + value);
                if(paramFile.exists() && paramFile.canRead()
                        && isInsideImportDir(paramFile))
                {
                    p.setValue(TextUtils.convertFileToString(paramFile));
                }
                else
                {
                    ((ParamFileParameter)p).setFilename("NODEFAULT");
                    // When the file cannot be used, the filename is set to NODEFAULT and a warning
                    // names the line.
                    impWarning_.invalidAttributes_.addElement(
                        "Warning value for parameter "+p.getParameterName()+
                        " at linenumber "+linenumber + " in  "+
                        f.getShortFilename()+" is invalid."+
                        " \nFile does not exist or is not readable "+value);
                }
            }
            else
            {
                p.setValue(value);
            }
        }
        else
        {
            // A rejected value that equals the parameter's default is dropped silently, and any
            // other rejected value adds a warning.
            if(!value.equals(p.getDefaultValue()))
            {
                impWarning_.invalidAttributes_.addElement(
                    "Warning value for parameter "+p.getParameterName()+
                    " at linenumber "+linenumber + " in  "+
                    f.getShortFilename()+" is invalid."+
                    " Default will be used");
            }
        }
    }
    /**
     * Scans the identifier list for template keywords and loads each named template from the
     * instrument's TSF directory. The parameter lines that follow a template are applied to it. An
     * unknown instrument yields an empty array and a logged error, never null.
     */
    private TemplateSignature [] importTsfs(PafFile f, String instrumentName, float version)
    throws IOException
    {
        Vector<TemplateSignature> tsfVec = new Vector<TemplateSignature>();

        PafData [] pafData = f.getIdentifierList();
        Instrument instrument =
            InstrumentList.getInstance().getInstrument(instrumentName, version);
        if(instrument != null)
        {
            for (int i = 0; i < pafData.length ; i++)
            {
                if(isTemplate(pafData[i].getIdentifier()))
                {
                    String templateName = pafData[i].getValue();
                    // The template file is <TSF directory>/<template name>.tsf.
                    String filename = instrument.getTSFDirectory()+
                        File.separator+
                        templateName+".tsf";
                    stdlog_.debug("Filename "+filename);
                    File tmplfl = new File(filename);
                    if (! checkFile(tmplfl, templateName))
                    {
                        continue;
                    }
                    TemplateSignature ts =
                        TemplateSignatureFactory.getTemplate(instrument,
                            templateName);
                    // A template the factory cannot build, or whose metadata has critical status,
                    // is listed as missing and skipped.
                    if(ts == null || ts.getMetaData().getCriticalStatus())
                    {
                        impWarning_.templateMissing_.addElement(templateName);
                        continue;
                    }
                    Parameter [] plist = ts.getDisplayParamList();
                    // Parameter lines are read from the line after the template keyword. The outer
                    // loop then skips them, because they are not template keywords.
                    int j = i+1;

                    Hashtable<String,String> pList = new Hashtable<String,String>();
                    Hashtable<String,String> duplicates = new Hashtable<String,String>();
                    if(plist != null && plist.length > 0)
                    {
                        // Reading stops at an identifier listed in ImpexConstants.BO_LIST, which
                        // marks the start of another block section.
                        while(j < pafData.length &&
                                ImpexConstants.BO_LIST.indexOf(pafData[j].getIdentifier()) == -1)
                        {
                            boolean valueFound = false;
                            for(int k = 0 ; k < plist.length ; k++)
                            {
                                if(pafData[j].getIdentifier().equals(
                                    plist[k].getParameterName()))
                                {
                                    // The table stores each name as both key and value, so
                                    // contains on values acts as a key check. The second and later
                                    // sightings of a name are marked as duplicates.
                                    if (!pList.contains(plist[k].getParameterName())) {
                                        pList.put(plist[k].getParameterName(),plist[k].getParameterName());
                                    } else {
                                        duplicates.put(plist[k].getParameterName(),plist[k].getParameterName());
                                    }
                                    // processParameter runs for every sighting, so the value on
                                    // the last matching line is the one kept.
                                    processParameter(plist[k],
                                        pafData[j].getValue(),
                                        pafData[j].getLineNumber(), f);
                                    valueFound = true;
                                    break;
                                }
                            }
                            if(!valueFound)
                            {
                                // Identifiers that match no displayed parameter are reported as
                                // fixed or missing for this template.
                                fixedParamWarnings(pafData[j].getIdentifier(), ts);
                            }
                            // The scan continues only while the next identifier looks like a
                            // parameter, and it also stops at the end of the list.
                            if (j < pafData.length-1)
                            {
                                ++j;
                                if (isValidParamId(pafData, j))
                                    continue;
                                break;
                            }
                            else
                                break;
                        }
                    }
                    // Each duplicated name is reported once per template, however many times it
                    // repeats.
                    Enumeration< String > paramNames = duplicates.keys();
                    while(paramNames.hasMoreElements()) {
                        String paramName = (String)paramNames.nextElement();
                        updateDuplicateParams(templateName,paramName);
                    }
                    // The template is kept even when no parameter line followed it.
                    tsfVec.addElement(ts);
                }
            }
        }
        else
        {
            stdlog_.error("Instrument Package for "+instrumentName+version+
                " could not be found.");
        }
        TemplateSignature [] tsfs = new TemplateSignature[tsfVec.size()];
        tsfVec.copyInto(tsfs);
        return tsfs;
    }

    /**
     * Buckets of import problems, some listed by template name and some by file or message.
     * Entries only accumulate, and none is ever removed.
     */
    private class ImportWarning
    {
        private Hashtable<String, Vector<String>> paramFixedList_ =
            new Hashtable<String, Vector<String>>();
        private Hashtable<String, Vector<String>> paramMissingList_ =
            new Hashtable<String, Vector<String>>();
        private Hashtable<String, Vector<String>> paramDuplicateList_ =
            new Hashtable<String, Vector<String>>();
        private Vector<String> templateMissing_ = new Vector<String>();
        private Vector<String> templateAccess_ = new Vector<String>();
        private Vector<String> invalidAttributes_ = new Vector<String>();
        private Vector<String> fcNotFound = new Vector<String>();
        private Vector<String> fcTooBig = new Vector<String>();
        private Vector<String> tooManyFC = new Vector<String>();
        private Vector<String> duplicateNameFC = new Vector<String>();
        private Vector<String>  duplicateContentsFC = new Vector<String>();

        /**
         * Has warning
         */
        public boolean hasWarning()
        {
            // True as soon as any single bucket holds an entry.
            if(templateAccess_.size() > 0
                    || invalidAttributes_.size() > 0
                    || templateMissing_.size() > 0
                    || paramMissingList_.size() > 0
                    || paramDuplicateList_.size() > 0
                    || paramFixedList_.size() > 0
                    || fcNotFound.size() > 0
                    || fcTooBig.size() > 0
                    || tooManyFC.size() > 0
                    || duplicateNameFC.size() > 0
                    || duplicateContentsFC.size() > 0)
            {
                return true;
            }
            return false;
        }

        /**
         * Sections are built in this fixed order, and each helper writes nothing when its bucket
         * is empty.
         */
        @Override
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            templateReadError(buf);
            templateMissingError(buf);
            fcFoundError(buf);
            fcTooBigError(buf);
            fcTooManyError(buf);
            duplicateFCNameError(buf);
            fcDuplicateContentsError(buf);
            paramMissingError(buf);
            paramFixedError(buf);
            paramDuplicateError(buf);
            invalidAttributeErrors(buf);
            return buf.toString();
        }


        /**
         * Each stored message is written on its own line, in the order it was added.
         */
        private void invalidAttributeErrors(StringBuffer buf)
        {
            for(int i = 0 ; i < invalidAttributes_.size() ; i++)
            {
                buf.append(invalidAttributes_.elementAt(i));
                buf.append("\n");
            }
        }

        /**
         * Templates are listed in Hashtable enumeration order, not file order, and each template's
         * parameters in the order they were recorded.
         */
        private void paramDuplicateError(StringBuffer buf)
        {
            Enumeration< String > tmplDuplicateKey = paramDuplicateList_.keys();
            while (tmplDuplicateKey.hasMoreElements())
            {
                String tmplName = tmplDuplicateKey.nextElement();
                buf.append("Warning the following parameters were duplicated in "
                        +tmplName+"\n");
                buf.append("last value will be used");
                buf.append("\n");
                Vector warning = paramDuplicateList_.get(tmplName);
                for (int i = 0; i < warning.size(); i++)
                {
                    buf.append( (String) warning.elementAt(i) + "\n");
                }
            }
        }

        /**
         * Same layout as the duplicate section, listing parameters skipped because the template
         * fixes their values.
         */
        private void paramFixedError(StringBuffer buf)
        {
            Enumeration< String > tmplFixedKey = paramFixedList_.keys();
            while (tmplFixedKey.hasMoreElements())
            {
                String tmplName = tmplFixedKey.nextElement();
                buf.append("Warning the following parameters were not imported for "
                        +tmplName+"\n");
                buf.append("because their values are fixed and cannot be edited:");
                buf.append("\n");
                Vector warning = paramFixedList_.get(tmplName);
                for (int i = 0; i < warning.size(); i++)
                {
                    buf.append( (String) warning.elementAt(i) + "\n");
                }
            }
        }

        /**
         * Lists parameters that matched nothing in each template, grouped by template name.
         */
        private void paramMissingError(StringBuffer buf)
        {
            Enumeration< String  > tmplKey = paramMissingList_.keys();
            while (tmplKey.hasMoreElements())
            {
                String tmplName = tmplKey.nextElement();
                buf.append("Warning the following parameters were not imported for "
                        +tmplName);
                buf.append("\n");
                Vector warning = paramMissingList_.get(tmplName);
                for (int i = 0; i < warning.size(); i++)
                {
                    buf.append( (String) warning.elementAt(i) + "\n");
                }
            }
        }

        /**
         * Lists charts dropped because their contents matched a chart already present.
         */
        private void fcDuplicateContentsError(StringBuffer buf)
        {
            if (duplicateContentsFC.size() > 0)
            {
                buf.append("The following FindingCharts could not be imported ");
                buf.append(
                "because associated a finding chart with the same contents already exits\n");
                for (int i = 0; i < duplicateContentsFC.size(); i++)
                {
                    buf.append(duplicateContentsFC.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * Lists charts dropped because their name matched a chart already present or earlier in
         * the list.
         */
        private void duplicateFCNameError(StringBuffer buf)
        {
            if (duplicateNameFC.size() > 0)
            {
                buf.append("The following FindingCharts could not be imported ");
                buf.append(
                    "because associated a finding chart with the same name already exits\n");
                for (int i = 0; i < duplicateNameFC.size(); i++)
                {
                    buf.append(duplicateNameFC.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * The configured maximum is read again when the report is built, not when the charts were
         * counted.
         */
        private void fcTooManyError(StringBuffer buf)
        {
            if (tooManyFC.size() > 0)
            {
                buf.append("The following FindingCharts could not be imported ");
                buf.append("because the number of finding charts attached would" +
                    " have exceeded the maximum "+
                    AppConfig.getAppConfig().getMaxFindingCharts() +"\n");
                for (int i = 0; i < tooManyFC.size(); i++)
                {
                    buf.append(tooManyFC.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * The size limit in the message is likewise read when the report is built.
         */
        private void fcTooBigError(StringBuffer buf)
        {
            if (fcTooBig.size() > 0)
            {
                buf.append("The following FindingCharts could not be imported ");
                buf.append("because their size exceeds the maximum limit of "+
                    AppConfig.getAppConfig().getMaxFindingChartSize() +"\n");
                for (int i = 0; i < fcTooBig.size(); i++)
                {
                    buf.append(fcTooBig.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * Lists charts whose files were missing or resolved outside the import directory.
         */
        private void fcFoundError(StringBuffer buf)
        {
            if (fcNotFound.size() > 0)
            {
                buf.append("The following FindingCharts could not be imported ");
                buf.append("because associated files no longer exist\n");
                for (int i = 0; i < fcNotFound.size(); i++)
                {
                    buf.append(fcNotFound.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * Lists templates whose TSF file was absent or whose signature could not be used.
         */
        private void templateMissingError(StringBuffer buf)
        {
            if (templateMissing_.size() > 0)
            {
                buf.append("The following templates could not be imported ");
                buf.append("because associated tsfs no longer exist\n");
                for (int i = 0; i < templateMissing_.size(); i++)
                {
                    buf.append(templateMissing_.elementAt(i) + " not found\n");
                }
            }
        }

        /**
         * Lists templates whose TSF file exists but could not be read.
         */
        private void templateReadError(StringBuffer buf)
        {
            if (templateAccess_.size() > 0)
            {
                buf.append("The following templates could not be imported ");
                buf.append("because associated tsf do not have read permissions\n");
                for (int i = 0; i < templateAccess_.size(); i++)
                {
                    buf.append(templateAccess_.elementAt(i) + " no read permissions\n");
                }
            }
        }
    }
}
