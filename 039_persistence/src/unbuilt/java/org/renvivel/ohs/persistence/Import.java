/*
 * Imports observation and calibration blocks from PAF-format ".obx" files into business objects.
 * The public entry points record the import directory in currentDir_ and read IMPEX.VERSION to
 * choose a layout: in version 1 the block file names separate description, target and constraint
 * files, and in version "2.0" all of this sits in the one file. Each import builds a fresh object
 * graph through ObjectFactory and fills it by reflection in importInternal and with template
 * parameters in importTsfs. The graph is then either registered under a folder or paired with an
 * existing block through updateRecursive. Warnings about truncated or invalid values, unusable
 * templates and skipped parameters collect in the shared impWarning_ and are read back through
 * hasWarning and toWarningString.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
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
*
* This class is dedicated to the import of business objects. 
*
*/

public  class Import
{
  private Hashtable odList_ = new Hashtable();
  private Hashtable tgList_ = new Hashtable();
  private Hashtable csList_ = new Hashtable();
  /**
   * Directory passed to the latest public entry call; the base for every referenced file and the
   * root that isInCurrentDir checks against.
   */
  private String currentDir_;
  /**
   * One collector for the whole life of this Import instance; nothing shown here clears it, so
   * warnings from successive imports accumulate.
   */
  private ImportWarning impWarning_ = new ImportWarning();
  /**
   * Set true when an entry method reads IMPEX.VERSION equal to "2.0"; selects the single-file
   * branches in importOBInternal and importCBInternal.
   */
  private boolean version2_ = false;

  /**
   * Holds import warnings; the Hashtables map a template name to a Vector of parameter names, and
   * the Vectors hold template names or finished messages.
   */
  public class ImportWarning
  {
    public Hashtable paramFixedList_ = new Hashtable(); // fixed parameters list
    public Hashtable paramMissingList_ = new Hashtable(); //missing parameters list
    public Hashtable paramDuplicateList_ = new Hashtable(); // duplicate parameter list
    public Vector templateMissing_ = new Vector();//missing templates list
    public Vector templateAccess_= new Vector(); // templates with no read permission
    public Vector invalidAttributes_ = new Vector(); // invalid attributes

    /**
     * Only these four collections are tested, so entries in paramFixedList_ or paramDuplicateList_
     * alone do not make this return true.
     */
    public boolean hasWarning()
    {
      if ((templateAccess_.size() > 0) || 
          (invalidAttributes_.size() > 0) || 
          (templateMissing_.size() > 0) || 
          (paramMissingList_.size() > 0) )
      {
        return true;
      }
      return false;
    }

    /**
     * Sections are appended in a fixed order: unreadable templates, missing templates, missing,
     * fixed and duplicate parameters, then invalid attributes; the order of template names inside
     * each Hashtable section follows the Hashtable enumeration and is not defined.
     */
    public String toString()
    {
      StringBuffer buffer = new StringBuffer();

      if (templateAccess_.size()> 0)
      {
        buffer.append("The following templates could not be imported ");
        buffer.append("because associated tsf do not have read permissions\n");
        for (int count = 0; count < templateAccess_.size();count++)
          buffer.append((String)templateAccess_.elementAt(count)+" no read permissions\n");
      }

      if (templateMissing_.size() > 0)
      {
        buffer.append("The following templates could not be imported ");
        buffer.append("because associated tsfs no longer exist\n");
        for (int count = 0; count < templateMissing_.size();count++)
          buffer.append((String)templateMissing_.elementAt(count)+" not found\n");
      }

      // processing missing parameters
      Enumeration keys = paramMissingList_.keys();
      // Each key is a template name and each value is the Vector filled by updateWarningParams,
      // printed one parameter per line.
      while(keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        buffer.append("Warning the following parameters were not imported for "+key);
        buffer.append("\n");
        Vector values = (Vector)paramMissingList_.get(key);
        for (int count = 0; count < values.size();count++)
          buffer.append((String)values.elementAt(count)+"\n");
      }

      // processing fixed parameters
      keys = paramFixedList_.keys();
      // Entries come from updateFixedWarningParams, for parameters the template marks as fixed.
      while(keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        buffer.append("Warning the following parameters were not imported for "+key+"\n");
        buffer.append("because there values are fixed and cannot be edited");
        buffer.append("\n");
        Vector values = (Vector)paramFixedList_.get(key);
        for (int count = 0; count < values.size();count++)
          buffer.append((String)values.elementAt(count)+"\n");
      }

      // processing duplicate parameters
      keys = paramDuplicateList_.keys();
      // Entries come from updateDuplicateParams; importTsfs still applies every occurrence, so the
      // last value in the file is the one kept.
      while(keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        buffer.append("Warning the following parameters were duplicated in "+key+"\n");
        buffer.append("last value will be used");
        buffer.append("\n");
        Vector values = (Vector)paramDuplicateList_.get(key);
        for (int count = 0; count < values.size();count++)
          buffer.append((String)values.elementAt(count)+"\n");
      }


      // These strings are already complete messages built where the problem was found, so they are
      // appended unchanged.
      for (int count = 0; count < invalidAttributes_.size(); count++)
      {
        String value = (String)invalidAttributes_.elementAt(count);
        buffer.append(value);
        buffer.append("\n");
      }
      return buffer.toString();
    }
  }

  /**
  * checks if validation warning has to be generated.
  */
  public boolean hasWarning() { return impWarning_.hasWarning(); }

  /**
  * converts warning content to String. Used by UI.
  */
  public String toWarningString() { return impWarning_.toString(); }

  /**
  * checks that the files referenced in the ob exist and have the canread permission
  */
  public static String checkLinks(String directory, String filename) throws IOException, FileNotFoundException
  {
    File checkFile;

    // Collects one line per problem; an empty result means every referenced file exists and is
    // readable, or the file is not ".obx".
    StringBuffer buffer = new StringBuffer();

    // Only ".obx" files are inspected; for any other name the method returns an empty string
    // without opening the file.
    if (filename.endsWith(".obx"))
    {
      PafFile impFile = new PafFile(filename);
      String str;

      // Each of the three reference keys is resolved against directory, e.g.
      // observationDescription "x.obd" is checked as directory/x.obd; an empty or absent key is
      // skipped.
      str = impFile.readLine("observationDescription");
      if(str != null && str.length() > 0)
      {
        checkFile = new File(directory + File.separator + str);
        if (!checkFile.exists())
          buffer.append("File does not exist "+str+"\n");
        else if (!checkFile.canRead())
          buffer.append("No permision to read file "+ str+"\n");
      }

      str = impFile.readLine("targetPackage");
      if(str != null && str.length() > 0)
      {
        checkFile = new File(directory + File.separator + str);
        if (!checkFile.exists())
          buffer.append("File does not exist "+str+"\n");
        else if (!checkFile.canRead())
          buffer.append("No permision to read file "+ str+"\n");
      }

      str = impFile.readLine("constraintSet");
      if(str != null && str.length() > 0)
      {
        checkFile = new File(directory + File.separator + str);
        if (!checkFile.exists())
          buffer.append("File does not exist "+str+"\n");
        else if (!checkFile.canRead())
          buffer.append("No permision to read file "+str+"\n");
      }
    }

    return buffer.toString();
  }


  /**
  * checks if selected instrument is compatible with run instrument
  */
  public static boolean checkInstrument(String directory, String filename, ObservingRun run) throws IOException
  {
    // A local flag, separate from version2_, so this static check does not depend on instance
    // state.
    boolean version2 = false;

    // Non-".obx" files are accepted without reading them.
    if (!filename.endsWith(".obx"))
      return true;


    if (filename.endsWith(".obx"))
    {
      PafFile impFile = new PafFile(filename);
      String instrCode = null;
     String str = impFile.readLine("IMPEX.VERSION");
      if (str != null && str.equals("2.0"))
        version2 = true;

      // Version 1 takes the instrument from the referenced description file and accepts the file
      // when no description is referenced; version 2 reads "instrument" from the import file
      // itself.
      if (!version2)
      {
        str = impFile.readLine("observationDescription");
        if (str != null && str.length() > 0)
        {
          PafFile impODFile = new PafFile(directory + File.separator+str);
          instrCode = impODFile.readLine("instrument");
        }
        else
          return true;
      }
      else
        instrCode = impFile.readLine("instrument");
      // Returns true only when a non-empty instrument code equals the run's code exactly; a
      // missing or empty code gives false.
      if(instrCode != null && instrCode.length() > 0 )
      {
        if (run.getInstCode().equals(instrCode))
          return true;
      }
      return false;
    }
    return false;
  }


  /**
   * Returns true when any identifier in the file is exactly "name"; the directory argument is not
   * used.
   */
  public static boolean checkImport(String directory, String filename) throws IOException
  {
    PafData []lineData=null;
    boolean dfsName = false;


    PafFile impFile = new PafFile(filename);
    lineData = impFile.getIdentifierList();
    // Scans every line without stopping, so the answer depends only on whether "name" occurs at
    // all.
    for (int count=0; count < lineData.length; count++)
    {
      if(lineData[count].getIdentifier().equals("name"))
        dfsName = true;
    }
    return dfsName;
  }

  /**
   * Accepts the file only when its "type" value is "C" or "O", ignoring case.
   */
  public static boolean isValidOBType(String filename) throws IOException
  {
    PafData []lineData=null;

    boolean valid=true;

    PafFile impFile = new PafFile(filename);
    lineData = impFile.getIdentifierList();
    String type=null;
    // The loop does not break, so when "type" occurs more than once the last occurrence decides.
    for (int count=0; count < lineData.length; count++)
    {
      if(lineData[count].getIdentifier().equals("type"))
      {
        type = lineData[count].getValue();
      }
    }

    // An absent, empty or any other value makes the file invalid.
    if ((type==null) || (type.length()== 0) || (!(type.equalsIgnoreCase("C") || type.equalsIgnoreCase("O"))))
    {
      valid = false;
    }
    return valid;
  }

   /**
    * Entry point that creates and registers a new block from an ".obx" file: the first "type" line
    * whose value is "C" leads to importCalOB and "O" leads to importOB; any other file name or
    * type value imports nothing.
    */
   public void importBO(String directory, String filename, DirectoryNode folder, ObservingRun run) throws  IOException,  NoSuchMethodException,IllegalAccessException, InvocationTargetException,ObjectIOException
   {
     boolean isObservation = false;
     boolean isCalibration = false;

     // Set before dispatching because importOBInternal, importCBInternal and processParameter
     // resolve referenced files against currentDir_.
     currentDir_ = directory;
     PafFile impFile = new PafFile(filename);

      String str = impFile.readLine("IMPEX.VERSION");
      if (str!= null && str.equals("2.0"))
        version2_ = true;

      // Other "type" values do not stop the scan, so a later "type" line with C or O can still
      // decide.
      if (filename.endsWith(".obx"))
      {
        PafData []lineData = impFile.getIdentifierList();
        for (int count=0; count < lineData.length; count++)
        {
          if(lineData[count].getIdentifier().equals("type"))
          {
            if(lineData[count].getValue().equalsIgnoreCase("C"))
            {
              isCalibration = true;
              break;
            }
            else if(lineData[count].getValue().equalsIgnoreCase("O"))
            {
              isObservation = true;
              break;
            }
          }
        }
        if (isCalibration)
        {
          importCalOB(impFile, folder, run);
        }
        else if (isObservation)
        {
          importOB(impFile, folder, run);
        }
      }
   }


  /**
   * Re-imports a file into an existing observation block: the block's acquisition template and its
   * description's signatures are cleared first, then a fresh graph read from the file is paired
   * with ob through updateRecursive.
   */
  public void importOB(String directory, String filename, DirectoryNode folder, ObservingRun run, ObservationBlock ob) throws IOException,  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException
  {
    currentDir_ = directory;
    PafFile impFile = new PafFile(filename);

    // Cleared before reading so the block does not keep templates from its previous state; folder
    // is not used by this method.
    ob.setTemplateSignature(null);
    ((CalibrationBlock)ob).getOd().setSignatures(new TemplateSignature[0]);

    String str = impFile.readLine("IMPEX.VERSION");
    if (str!= null && str.equals("2.0"))
      version2_ = true;


   if (filename.endsWith(".obx"))
     importOBInternal(impFile,ob,run);
 }


  /**
   * Counterpart of importOB for an existing calibration block; unlike importOB it does not clear
   * existing signatures before importing.
   */
  public void importCB(String directory, String filename, DirectoryNode folder, ObservingRun run, CalibrationBlock cb) throws IOException,  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException
  {
    currentDir_ = directory;
    PafFile impFile = new PafFile(filename);

    String str = impFile.readLine("IMPEX.VERSION");
    if (str!= null && str.equals("2.0"))
      version2_ = true;

   if (filename.endsWith(".obx"))
     importCBInternal(impFile,cb,run);
  }

  /**
   * Fills the simple properties of one business object from a PAF file: each property name from
   * propertyNames is mapped through nameMap (falling back to the name itself), read as text,
   * limited in length, converted by a DocView adaptor and written through the reflected setter.
   */
  private void importInternal(PafFile file, BusinessObject ob,Hashtable nameMap, Hashtable excludeList)
  throws NoSuchMethodException,IllegalAccessException, InvocationTargetException
  {
    // extract data for ob
    Class cls = ob.getClass();
    String [] simpleProps = ob.propertyNames();
    for (int i = 0; i < simpleProps.length; i++)
    {
      String fileAttrName = null;
      // nameMap keys are property names and its values are file identifiers; for example a
      // property with no entry is read from an identifier of the same name.
      if (nameMap.containsKey(simpleProps[i]))
        fileAttrName = (String) nameMap.get(simpleProps[i]);
      else
        fileAttrName = simpleProps[i];
      String value = file.readLine(fileAttrName);
      int lineNumber = file.getLineNumber(fileAttrName);
      Method get=null;
      Method set=null;
      // The getter and setter are looked up as "get"/"set" plus the property name, with the
      // setter's parameter type taken from the getter's return type; a missing pair throws
      // NoSuchMethodException out of the whole import.
      get = cls.getMethod("get"+simpleProps[i]);
      set = cls.getMethod("set"+simpleProps[i],get.getReturnType());
      if((value != null) && (value.length() >= 0))
      {
        if (simpleProps[i].equals("UserComments"))
        {
          // replaces each <CR> marker by a blank
          int comIndex = 0;
          // Example: "a<CR>b<CR>c" becomes "a b c"; the search resumes at comIndex, which now
          // holds the inserted blank, so each marker is replaced once.
          while(comIndex != -1)
          {
            comIndex = value.indexOf("<CR>", comIndex);
            if (comIndex != -1)
            {
                StringBuffer buf = new StringBuffer();
                int closeIndex = value.indexOf('>',comIndex);
                buf.append(value.substring(0,comIndex));
                buf.append(" ");
                buf.append(value.substring(closeIndex+1,value.length()));
                value = buf.toString();
            }
          }
        }
       
        // Hashtable.contains tests values, not keys, so excludeList must hold property names as
        // its values for a property to be skipped.
        if (!excludeList.contains(simpleProps[i]))
        {
          try
          {
            ObjectAdaptor adaptor = DocViewFactory.getAdaptor(ob,simpleProps[i]);
            // attribute length checking
            if (simpleProps[i].equals("Name"))
            {
              // "Name" is cut to 32 characters and every other property to 240, with a warning
              // giving the line; for example a 40-character name keeps its first 32.
              if (value.length() > 32)
              {
                value = value.substring(0,32); // max size

                // adds warning
                impWarning_.invalidAttributes_.addElement("Warning value will be truncated to "+
                                                          32+ " in size"+
                                                          " at linenumber "+lineNumber+
                                                          " in file "+file.getShortFilename());
               }
            }
            else
            {
              if (value.length() > 240)
              {
                value = value.substring(0,240); // max size

                // adds warning
                impWarning_.invalidAttributes_.addElement("Warning value will be truncated to "+
                                                          240+ " in size"+
                                                          " at linenumber "+lineNumber+
                                                          " in file "+file.getShortFilename());             
              }
            }

            ((Adaptor)adaptor).setValue(value);
            // The adaptor turns the text into the property's raw typed value; an
            // IllegalArgumentException from the conversion or the invoke is turned into a warning
            // and leaves the property at its prior value, while an exception thrown inside the
            // setter arrives as InvocationTargetException and ends the import.
            set.invoke(ob,new Object[]{adaptor.getRawValue()});
          }
          catch(IllegalArgumentException e)
          {
            // sets warning
            impWarning_.invalidAttributes_.addElement("Warning Invalid value : "+value+
                                                      " at linenumber "+lineNumber+
                                                      " in file "+file.getShortFilename()+
                                                      " Default will be used");
          }
        }
      }
    }
  }

  /**
  * Internal import method for OB
  */
  private void importOBInternal(PafFile impFile,  ObservationBlock ob, ObservingRun run)  throws  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException,IOException
  {
    // Builds a complete new observation block from the import file and its references, then pairs
    // it with ob through updateRecursive.
    ObservationBlock newOb=null;
    PafFile impODFile=null;
    PafFile impTGFile=null;
    PafFile impCSFile = null;

    ObjectFactory fact = ObjectFactory.getFactory();
    // The Class object is looked up once and cached in the static field; later calls reuse it.
    newOb = (ObservationBlock)fact.createRecursive(observationBlockClass != null ? observationBlockClass : (observationBlockClass = Import.loadClass("org.renvivel.ohs.dfs.ObservationBlock")));

    // imports internal data attributes
    importInternal(impFile,newOb,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);

      // Version 1 reads the target from a separate file named by targetPackage; version 2 reads
      // target attributes from the import file only when TARGET.NAME is present.
      if (!version2_)
      {
        String name = impFile.readLine("targetPackage");
        if(name != null && name.length() > 0)
        {
          // A reference that resolves outside currentDir_, e.g. through "..", aborts the import
          // with FileNotFoundException before the file is opened.
          if (!isInCurrentDir(name))
            throw new FileNotFoundException("File is outside the import directory " + name);
          impTGFile = new PafFile(currentDir_ + File.separator+name);
          importInternal(impTGFile, newOb.getTarget(),ImpexConstants.TG_MAP,ImpexConstants.TG_EXCLUDE);
        }
      }
      else
      {
        String name = impFile.readLine("TARGET.NAME");
        if(name != null && name.length() > 0)
        {
          importInternal(impFile, newOb.getTarget(),ImpexConstants.TG_MAP_VERSION2, ImpexConstants.TG_EXCLUDE);
       }
      }

    // Version 1 takes description attributes and templates from the referenced description file;
    // version 2 takes both from the import file itself.
    if (!version2_)
    {
        // get OD information
        String name = impFile.readLine("observationDescription");
        if(name != null && name.length() > 0)
        {
          if (!isInCurrentDir(name))
            throw new FileNotFoundException("File is outside the import directory " + name);
          impODFile = new PafFile(currentDir_ + File.separator+name);
          importInternal(impODFile, ((CalibrationBlock)newOb).getOd(),ImpexConstants.OD_MAP,ImpexConstants.OD_EXCLUDE);

          // get associated templates
          TemplateSignature[] begin = importTsfs(impODFile, run.getInstCode());
          ((CalibrationBlock)newOb).getOd().setSignatures(begin);
        }
    }
    else
    {
        // get OD information
        String name = impFile.readLine("OBSERVATION.DESCRIPTION.NAME");
        if(name != null && name.length() > 0)
        {
          // The description attributes are read only when OBSERVATION.DESCRIPTION.NAME is set, but
          // the templates below are imported either way.
          importInternal(impFile, ((CalibrationBlock)newOb).getOd(),ImpexConstants.OD_MAP_VERSION2, ImpexConstants.OD_EXCLUDE);
        }
        // get associated templates
        TemplateSignature[] begin = importTsfs(impFile, run.getInstCode());

        // the acquisition template goes to the ob, all others to the od
        if(begin != null)
        {
          Vector vecTemplates = new Vector();
          // A template of type "acquisition" becomes the block's own signature, a later
          // acquisition template replacing an earlier one, and all other templates go to the
          // description in file order.
          for (int i=0; i < begin.length; i++)
          {
            if (begin[i].getTemplateType().equals("acquisition"))
            {
              newOb.setTemplateSignature(begin[i]);
            }
            else
            {
              vecTemplates.addElement(begin[i]);
             }
          }
          TemplateSignature[] tmpArr = new TemplateSignature[vecTemplates.size()];
          vecTemplates.copyInto(tmpArr);
         System.out.println("@@@@@@@@@@ Setting Template Signatures "+begin.length);
          ((CalibrationBlock)newOb).getOd().setSignatures(tmpArr);
        }
    }

    // Constraint set: a separate file in version 1, or the import file when CONSTRAINT.SET.NAME is
    // set in version 2.
    if (!version2_)
    {
      String nameCS = impFile.readLine("constraintSet");
      if(nameCS != null && nameCS.length() > 0)
      {
        if (!isInCurrentDir(nameCS))
          throw new FileNotFoundException("File is outside the import directory " + nameCS);
        impCSFile = new PafFile(currentDir_ + File.separator+nameCS);
        System.out.println("Importing Constraint set");
        importInternal(impCSFile,newOb.getConstraintSet(),ImpexConstants.CS_MAP,ImpexConstants.CS_EXCLUDE);
      }
    }
    else
    {

      String nameCS = impFile.readLine("CONSTRAINT.SET.NAME");
      if (nameCS!= null && nameCS.length() > 0)
      {
        importInternal(impFile,newOb.getConstraintSet(),ImpexConstants.CS_MAP_VERSION2,ImpexConstants.CS_EXCLUDE);
      }
    }

    // In version 1 a "template" key in the import file gives the block's own template; importTsfs
    // scans the whole file, and only the first template it returns is used.
    if (!version2_)
    {
      String tmplName = impFile.readLine("template");
      if(tmplName != null && tmplName.length() > 0)
      {
        TemplateSignature[] list = importTsfs(impFile, run.getInstCode());
        if ((list != null) && (list.length > 0))
       {
            newOb.setTemplateSignature(list[0]);
        }
      }
    }

    // get the absolute time list
    Vector vecTimeInt = new Vector();
    // Each "{" starts one interval; the two dates inside it are parsed one after the other with
    // the pattern yyyy-MM-dd'T'HH:mm:ss.
    String absTimeList = impFile.readLine("absolute_times_list");
    if(absTimeList != null && absTimeList.length() > 0)
    {
      int indexBraces = 0;
      int count = 0;
      while(true)
      {
        indexBraces = absTimeList.indexOf("{", indexBraces);
        // gets the first date
        SimpleDateFormat formatter = new  SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");

        ParsePosition pos = new ParsePosition(0);
        // Start and end share the ParsePosition, so the end date is parsed from where the start
        // date finished; the loop stops at the first place where either parse fails.
        java.util.Date startDate = formatter.parse(absTimeList.substring(indexBraces+1), pos);
        java.util.Date endDate =formatter.parse(absTimeList.substring(indexBraces+1),pos);

        // adds to the time interval vector
        if((startDate != null) && (endDate != null))
        {
          TimeInterval tim =new TimeInterval();
          tim.startTime = startDate.getTime()/1000;
          tim.endTime  = endDate.getTime()/1000;
          // Intervals store seconds since the epoch, and preference is the 1-based position in the
          // list, so the first interval gets 1.
          tim.preference = count+1;
          vecTimeInt.addElement(tim);
          // Moving one past the current brace makes the next indexOf find the following interval.
          indexBraces++;
          count++;
        }
        // no more start dates
        else
            break;
      }
      // stores it in ob
      TimeInterval[] tmpVec= new TimeInterval[vecTimeInt.size()];
      vecTimeInt.copyInto(tmpVec);
      newOb.setTimeIntervals(tmpVec);
    }

    // assigns the property values from the newly imported
    // ob to the original ob.
    updateRecursive(newOb, ob);
  }



  /**
  * Iterates through both object graphs in parallel and copies the simple properties
  * of each object.
  */
  private void updateRecursive(BusinessObject origin, BusinessObject target)
  throws IllegalAccessException, InvocationTargetException, ObjectIOException, NoSuchMethodException
  {
    // uses a stack to iterate through the origin and target business object
    // and children in parallel.
    Stack stack = new Stack();
    BusinessObject originObject;
    BusinessObject targetObject;

    // places the origin and target on the stack.
    // By swapping the incoming arguments,
    // this implements an implicit swap method
    stack.push(origin);
    stack.push(target);

    // iterates through the object graph until the
    // stack is empty/ graph is completely traversed
    while(!stack.isEmpty())
    {
      // Pops come in reverse of pushes, so at every level originObject holds a node of the graph
      // passed as target and targetObject a node of the graph passed as origin; which way values
      // flow is decided by copyProperties.
      originObject = (BusinessObject)stack.pop();
      targetObject  = (BusinessObject)stack.pop();

      // pushes the children onto the stack
      BusinessObject[] targetChildren = targetObject.getBusObjChildren();
      BusinessObject[] originChildren = originObject.getBusObjChildren();
      // Children are paired by index and the loop length comes from originObject, so targetObject
      // must have at least as many children in the same order or the indexing fails.
      for(int count=0; count < originChildren.length; count++)
      {
        stack.push(targetChildren[count]);
        stack.push(originChildren[count]);
      }

      // copies the properties of the originobject to the
      // target object
      targetObject.copyProperties(targetObject.simpleProperties(), originObject);
    }
  }

 /**
  * Ob import method using pafFile.
  */
  public void importOB(PafFile impFile, DirectoryNode folder,
    ObservingRun run)  throws  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException,IOException
  {
    // Creates and registers a new observation block; currentDir_ and version2_ must already be
    // set, as importBO does before calling this.
    ObservationBlock newOb=null;

    ObjectFactory fact = ObjectFactory.getFactory();
    newOb = (ObservationBlock)fact.createRecursive(observationBlockClass != null ? observationBlockClass : (observationBlockClass = Import.loadClass("org.renvivel.ohs.dfs.ObservationBlock")));
    // The run is set and the block registered only after the whole import has succeeded, so a
    // failing file leaves nothing registered.
    importOBInternal(impFile, newOb, run);
    ((CalibrationBlock)newOb).setObsRun(run);
    // registers the new ob
 ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,folder,newOb);
  }

  /**
   * Calibration counterpart of importOBInternal: only the block attributes, the description and
   * its templates are read, and every template goes to the description with no acquisition split.
   */
  private void importCBInternal(PafFile impFile, CalibrationBlock cb, ObservingRun run)  throws  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException,IOException
  {
    PafFile impODFile=null;

    // used to import the impex observation block
    CalibrationBlock newCB=null;
    ObjectFactory fact = ObjectFactory.getFactory();
    newCB = (CalibrationBlock)fact.createRecursive(calibrationBlockClass != null ? calibrationBlockClass : (calibrationBlockClass = Import.loadClass("org.renvivel.ohs.dfs.CalibrationBlock")));
    importInternal(impFile,newCB,ImpexConstants.OB_MAP,ImpexConstants.OB_EXCLUDE);


    // Version 1 reads the description file named by observationDescription, after the same
    // directory check; version 2 reads the import file when OBSERVATION.DESCRIPTION.NAME is set.
    if (!version2_)
    {
    String name = impFile.readLine("observationDescription");
    if(name != null && name.length() > 0)
    {
      if (!isInCurrentDir(name))
        throw new FileNotFoundException("File is outside the import directory " + name);
      impODFile = new PafFile(currentDir_ + File.separator+name);
      importInternal(impODFile, newCB.getOd(),ImpexConstants.OD_MAP, ImpexConstants.OD_EXCLUDE);

      // get associated templates
      TemplateSignature[] list = importTsfs(impODFile, run.getInstCode());

        newCB.getOd().setSignatures(list);
    }
    }
    else
    {
    String name = impFile.readLine("OBSERVATION.DESCRIPTION.NAME");
    if(name != null && name.length() > 0)
    {
      importInternal(impFile, newCB.getOd(), ImpexConstants.OD_MAP_VERSION2, ImpexConstants.OD_EXCLUDE);
    }
      // get associated templates
      TemplateSignature[] list = importTsfs(impFile, run.getInstCode());
      // In version 2 the signatures are replaced even when the file lists no templates, giving an
      // empty array.
      newCB.getOd().setSignatures(list);
    }

    // assigns the property values from the newly imported
    // ob to the original ob.
    updateRecursive(newCB, cb);
  }

 /**
  * Calob import method using pafFile.
  */
  public void importCalOB(PafFile impFile, DirectoryNode folder,ObservingRun run)  throws  NoSuchMethodException,
  IllegalAccessException,  InvocationTargetException,ObjectIOException,IOException
  {

    // used to import the impex observation block
    CalibrationBlock newCB=null;
    // Same sequence as importOB for calibration blocks: build, fill, attach the run, then register
    // under folder.
    ObjectFactory fact = ObjectFactory.getFactory();
    newCB = (CalibrationBlock)fact.createRecursive(calibrationBlockClass != null ? calibrationBlockClass : (calibrationBlockClass = Import.loadClass("org.renvivel.ohs.dfs.CalibrationBlock")));
    importCBInternal(impFile,newCB, run);
    newCB.setObsRun(run);

    // registers the new ob
    ObjectManager.getObjectManager().recursiveRegister(Media.LOCAL,folder,newCB);
  }


  /**
   * Get-or-create of the Vector for a template name; the same parameter name can be added more
   * than once.
   */
  private void updateDuplicateParams(String templName, String paramName)
  {
    System.out.println("@@@@@@@@@@@ Updating duplicate parameters");
    Vector params = null;
    if (!impWarning_.paramDuplicateList_.containsKey(templName))
    {
      params = new Vector();
      impWarning_.paramDuplicateList_.put(templName,params);
    }
    else
    {
      params = (Vector)impWarning_.paramDuplicateList_.get(templName);
    }
    params.addElement(paramName);
  }

  /**
   * Records a parameter from the file that matched no display parameter and is not fixed in the
   * template, keyed by template name.
   */
  private void updateWarningParams(String templName, String paramName)
  {
    Vector params =null;

    if (!impWarning_.paramMissingList_.containsKey(templName))
    {
      params = new Vector();
      impWarning_.paramMissingList_.put(templName,params);
    }
    else
    {
      params = (Vector)impWarning_.paramMissingList_.get(templName);
    }
    params.addElement(paramName);
  }

  /**
   * Records a parameter skipped because the template marks it fixed.
   */
  private void updateFixedWarningParams(String templName, String paramName)
  {
    Vector params = null;
    if (!impWarning_.paramFixedList_.containsKey(templName))
    {
      params = new Vector();
      impWarning_.paramFixedList_.put(templName,params);
    }
    else
    {
      params = (Vector)impWarning_.paramFixedList_.get(templName);
    }
    params.addElement(paramName);
  }
  /**
   * Returns true only when the template file exists and is readable; otherwise the name is
   * recorded once in the matching warning list.
   */
  private boolean checkFile(File tmpl,String templName)
  {
    if (!tmpl.exists())
    {
      if (!impWarning_.templateMissing_.contains(templName))
      {
        impWarning_.templateMissing_.addElement(templName);
      }
      return false;
    }
    else
    if (!tmpl.canRead())
    {
      if(!impWarning_.templateAccess_.contains(templName))
      {
        impWarning_.templateAccess_.addElement(templName);
      }
      return false;
    }
    else
      return true;
  }

  private boolean fixedParamWarnings(String paramName, TemplateSignature template)
  {
   boolean fixed = false;

   // Template identifiers themselves are never reported as skipped parameters.
   if (!isTemplate(paramName))
    {
      Parameter []params = template.getParamList();
      String templateName = template.getTemplateName();

      // Searches the template's full parameter list, not just the displayed one, so a fixed
      // parameter is found even though importTsfs did not match it.
      for (int i=0; i < params.length; i++)
      {
        if (params[i].getParameterName().equals(paramName))
        {
          if (params[i].isFixed())
          {
            fixed = true;
            // stores warning msg.
            updateFixedWarningParams(templateName,paramName);
            break;
          }
        }
      }
      // A name that is absent from the template, or present but not fixed, is reported as missing.
      if (!fixed)
       updateWarningParams(templateName,paramName);
    }
    return fixed;
  }

  private boolean isInCurrentDir(String name)
  {
    try
    {
      // Both paths are canonicalised so ".." and links are resolved before comparing.
      String base = new File(currentDir_ + File.separator).getCanonicalPath();
      String path = new File(currentDir_ + File.separator + name).getCanonicalPath();
      // The trailing separator stops a sibling that shares the prefix from matching, e.g. base
      // "/imp/" rejects "/import/x".
      if (!base.endsWith(File.separator))
        base = base + File.separator;
      return path.startsWith(base);
    }
    catch (IOException e)
    {
      // A path that cannot be canonicalised counts as outside the directory.
      return false;
    }
  }

  /**
   * These three identifiers each start a template section in the import file.
   */
  private boolean isTemplate(String paramName)
  {
    boolean params = false;
    if (paramName.equals("template") || 
        paramName.equals("TEMPLATE.NAME") ||
        paramName.equals("ACQUISITION.TEMPLATE.NAME"))
     params = true;
   return params;
  }

  private boolean isValidParamId(PafData []lineData, int index)
  {
    boolean match = false;
    if (!isTemplate(lineData[index].getIdentifier()))
    {
      String identifier = lineData[index].getIdentifier();
      // Any non-template identifier containing a dot counts as a parameter, e.g. "A.B" does and
      // "name" does not.
      if (identifier.indexOf('.') != -1)
        match = true;
    }
    return match;

  }

   /**
    * Applies one parameter value from the file: the text is unescaped, checked by verify (which
    * returns "OK" on success) and stored; invalid values leave the parameter unchanged with a
    * warning.
    */
   private void processParameter(Parameter currentParam, String value, int lineNumber, PafFile impTempl)
  {
    File checkFile = null;
    value = TextUtils.revertEscapedString(value);
    String errorMsg = currentParam.verify(value);
    if (errorMsg.equals("OK"))
    {
      // For "paramfile" parameters the value is a file name relative to currentDir_, and the
      // file's content becomes the value.
      if (currentParam.getType().equals("paramfile"))
      {
        // reads and converts the paramfile to
        // string.
        ((ParamFileParameter)currentParam).setFilename(value);
        checkFile = new File(currentDir_+File.separator+value);
        // The file is read only when it lies inside the import directory, exists and is readable;
        // otherwise the filename is set to "NODEFAULT" and a warning is added.
        if (isInCurrentDir(value) && checkFile.exists() && checkFile.canRead())
          ((ParamFileParameter)currentParam).setValue(TextUtils.convertFileToString(checkFile));
        else
        {
          ((ParamFileParameter)currentParam).setFilename("NODEFAULT");
          impWarning_.invalidAttributes_.addElement("Warning value for parameter "+
                               currentParam.getParameterName()+
                               " at linenumber "+lineNumber+
                               " in  "+impTempl.getShortFilename()+
                               " is invalid."+
                               " File does not exist or is not readable "+value);
        }

      }
      else
      {
        currentParam.setValue(value);
      }
    }
    else
    {
      // sets warning. Warning default value will be set.
      if (!value.equals(currentParam.getDefaultValue()))
      {
        // No warning is added when the rejected text equals the default value.
        impWarning_.invalidAttributes_.addElement("Warning value for parameter "+
                               currentParam.getParameterName()+
                               " at linenumber "+lineNumber+
                               " in  "+impTempl.getShortFilename()+
                               " is invalid."+
                               " Default will be used");
       }

      // set filename to nodefault
      if (currentParam.getType().equals("paramfile"))
        ((ParamFileParameter)currentParam).setFilename("NODEFAULT");
    }
  }

  /**
  * Returns all templates defined in the pafFile impFile.
  * Associated TSFs for each of these templates will be created if necessary
  * and returned.
  */
  public TemplateSignature[] importTsfs(PafFile impFile, String instrument) throws IOException
  {
    // Returns the templates named in the file, each with its parameters set from the lines that
    // follow it; a missing, unreadable, unloadable or critical template is left out of the result
    // and reported in the warnings.
    PafData []lineData=null;
    Vector vecTemplates = new Vector();
    lineData = impFile.getIdentifierList();
    // Every line is scanned, and parameter lines visited by the inner loop are seen again here but
    // skipped because they are not template identifiers.
    for (int count=0; count < lineData.length; count++)
    {
      if (isTemplate(lineData[count].getIdentifier()))
      {
        String templName = lineData[count].getValue();
        String absPath = TemplateSignatureFactory.getAbsPath(instrument, templName);
        File tmpl  = new File(absPath);

        // The path is built from the instrument code and template name, and the file must exist
        // and be readable before the template is loaded.
        if (checkFile(tmpl,templName))
        {
        TemplateSignature currentTemplate = TemplateSignatureFactory.getTemplate(instrument, templName);

        // A template that cannot be loaded, or whose metadata is marked critical, is reported as
        // missing instead of being imported.
        if (currentTemplate != null && !currentTemplate.getMetaData().getCriticalStatus())
        {
        // Explicitly Create list to check out all the parameter duplicate
        Parameter []tmplParams = currentTemplate.getDisplayParamList();

        // The first line after the template identifier is checked only against BO_LIST; later
        // lines must also pass isValidParamId.
        int start = count+1;
        Hashtable duplicateParam = new Hashtable();
        Hashtable allParams = new Hashtable();
        if (tmplParams != null)
        {
          // Stops at an identifier listed in BO_LIST or at the end of the file.
          while(start < lineData.length &&
                ImpexConstants.BO_LIST.indexOf(lineData[start].getIdentifier()) == -1)
          {
            boolean paramset = false;
            for (int i = 0; i < tmplParams.length; i++)
            {
              if (lineData[start].getIdentifier().equals(tmplParams[i].getParameterName()))
              {
                // Updates that duplicate parameter was found
                if (!allParams.contains(tmplParams[i].getParameterName()))
                  allParams.put(tmplParams[i].getParameterName(),tmplParams[i].getParameterName());
                else
                  duplicateParam.put(tmplParams[i].getParameterName(),tmplParams[i].getParameterName());
                // Every occurrence is applied, so with duplicates the last value in the file wins;
                // allParams holds names as both key and value, which is what its contains (a value
                // check) relies on.
                processParameter(tmplParams[i],lineData[start].getValue(),lineData[start].getLineNumber(),impFile);
                paramset = true;
                break;
              }
            }

            // Lines that match no display parameter go to fixedParamWarnings, which reports them
            // as fixed or missing.
            if (!paramset)
            {
              // checks if paramter is fixed or it is a parameter not in the tsf.
             fixedParamWarnings(lineData[start].getIdentifier(),currentTemplate);
            }

            // Advances only while a line remains, and ends the section at the first identifier
            // that is not a dotted parameter name.
            if (start < (lineData.length-1))
            {
              start++;
              // stops at the first identifier that is not a parameter
              if(!isValidParamId(lineData, start))
                break;
            }
            else
            break;
          }
        }
        // stores the details regarding duplicate parameter
        Enumeration dParams = duplicateParam.keys();
        // Each duplicated name is reported once per template here, whatever its number of repeats.
        while(dParams.hasMoreElements())
        {
          updateDuplicateParams(templName, (String)dParams.nextElement());
        }

        vecTemplates.addElement(currentTemplate);
        }
        else
        {
          // Reached for a template that could not be loaded or is critical.
          impWarning_.templateMissing_.addElement(templName);
        }
        }
      }
    }
    // The result is never null; with no usable templates it is an empty array.
    TemplateSignature tmpTemplList[] = new TemplateSignature[vecTemplates.size()];
    vecTemplates.copyInto(tmpTemplList);
    return tmpTemplList;
  }

  /**
   * Resolves a class by name; ClassNotFoundException becomes NoClassDefFoundError, which callers
   * need not declare.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName (name);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


  /**
   * Class objects cached on first use by the createRecursive calls above.
   */
  static Class observationBlockClass;
  static Class calibrationBlockClass;

}
