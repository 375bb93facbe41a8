/*
 * Writes business objects out as IMPEX text files. A call to export sends the object through a
 * private visitor, which picks the writer for its type; each writer names its file after the
 * object, with spaces turned into underscores, inside the directory passed to export. Each
 * property line is a padded label followed by a quoted value. Template signatures add their own
 * parameter blocks. Version 1 writes an observation block's target, constraint set and description
 * as separate files and refers to them by name, while version 2 inlines them into one obx file.
 * export stores the directory and version in fields that every writer reads, so a public writer
 * called directly uses whatever the last export call left there.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.gui.docview.Adaptor;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Exporter of business objects to IMPEX files (obx, tpx, odx, csx).
 */
public class Export {
  /**
   * Created lazily on the first export call and reused by later calls.
   */
  private ExportVisitor exportVisitor_;
  private String currentDir_;

  /**
   * Each visit returns null on success, or the exception as its result instead of throwing it;
   * export checks the result and rethrows it.
   */
  private class ExportVisitor implements BusinessVisitor {
    public Object visit(ObservationDescription busObj, Object param) {
      try {
        exportOD(busObj);
        return null;
      } catch (Exception e) {
        return e;
      }
    }
    public Object visit(Target busObj, Object param) {
      try {
        exportTG(busObj);
        return null;
      } catch (Exception e) {
        return e;
      }
    }
    /**
     * Observing runs and queues are not exported; their visits return the error without touching
     * any file.
     */
    public Object visit(ObservingRun busObj, Object param) {
      return new IllegalArgumentException("Observing runs not supported");
    }
    public Object visit(Queue busObj, Object param) {
      return new IllegalArgumentException("Queues not supported");
    }
    public Object visit(ConstraintSet busObj, Object param) {
      try {
        exportCS(busObj);
        return null;
      } catch (Exception e) {
        return e;
      }
    }
    public Object visit(ObservationBlock busObj, Object param) {
      try {
        exportOB(busObj);
        return null;
      } catch (Exception e) {
        return e;
      }
    }
    public Object visit(CalibrationBlock busObj, Object param) {
      try {
        exportCB(busObj);
        return null;
      } catch (Exception e) {
        return e;
      }
    }
  }
  /**
   * Set on each export call and read by exportOB, exportCB and exportTS to choose between the two
   * formats.
   */
  private boolean version2_ = false;
  

  /**
   * fn is the output directory, not a file name; every writer joins it with File.separator and the
   * object's file name.
   */
  public void export(String fn, BusinessObject busObj, boolean version2)
      throws Exception {
    currentDir_ = fn;
    version2_ = version2;
    if (exportVisitor_ == null) {
      exportVisitor_ = new ExportVisitor();
    }
    // A non-null result is a failure captured by the visitor and is rethrown unchanged.
    Exception e = (Exception) busObj.accept(exportVisitor_, null);
    if (e != null) {
      throw e;
    }
  }

  /**
   * Writes one line per property that is in neither excludeMap nor the global BO_EXCLUDE.
   * attribMap renames a property to its output label. The label column width is the longest
   * property name or mapped label, plus one. It is measured over every property, excluded ones
   * too. For example, names Name and Comment with Comment mapped to userComments give width 13, so
   * the label Name is followed by 9 spaces.
   */
  private void exportInternal(PafFile pf, BusinessObject busObj,
      Hashtable excludeMap, Hashtable attribMap) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException {
    Method m;

    Class busObjCls = busObj.getClass();
    
    // First compute the longest property name, for alignment
    String[] propertyList = busObj.propertyNames();
    int maxPropertyLength = 0;
    String lvalue, sr;
    
    for (int i = 0; i < propertyList.length; i++) {
      lvalue = (String) attribMap.get(propertyList[i]);
      if (propertyList[i].length() > maxPropertyLength) {
        maxPropertyLength = propertyList[i].length();
      }
      if (lvalue != null && lvalue.length() > maxPropertyLength) {
        maxPropertyLength = lvalue.length();
      }
    }
    maxPropertyLength++;

    for (int i = 0; i < propertyList.length; i++) {
      if (!(excludeMap.containsKey(propertyList[i])
          || ImpexConstants.BO_EXCLUDE.containsKey(propertyList[i])))
      {
        sr = null;

        // The getter is looked up by reflection as "get" plus the property name, so a property
        // without a public no-argument getter aborts the export with NoSuchMethodException.
        m = busObjCls.getMethod("get" + propertyList[i], new Class[] {});
        Object result = m.invoke(busObj, new Object[] {});
        // The text written comes from the docview adaptor for this property.
        Adaptor adaptor = DocViewFactory.getAdaptor(busObj,
            propertyList[i]);
        
        String v = null;
        if (attribMap.containsKey(propertyList[i])) {
          lvalue = (String)attribMap.get(propertyList[i]);
        } else {
          lvalue = propertyList[i];
        }
        
        if(result != null) {
            String rv = result.toString();
            v = new String(rv);
        } else {
            sr = "";
        }
        
        int idx = maxPropertyLength - lvalue.length();
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < idx; j++) {
          sb.append(' ');
        }
        // The adaptor value goes between the quotes as it is, without the TextUtils.escapedString
        // step that exportTS applies.
        pf.writeLine(lvalue + sb.toString() + "\"" + adaptor.getValue()
            + "\"");
      }
    }
  }

  /**
   * fileName is a directory. Both exportOB and exportCB use this, so both write .obx files; for
   * example, directory out and name My OB give out/My_OB.obx on Unix.
   */
  public String exportPathname(String fileName, CalibrationBlock busObj) {
      String filename;

      filename = (((SimpleStorableObject) busObj).getName()).replace(
          ' ', '_');
      return  fileName + File.separator + filename + ".obx";
  }

  public void exportTG(Target busObj) throws NoSuchMethodException,
      IllegalAccessException, InvocationTargetException, IOException
  {
    PafFile pf;
    String fn;

    fn = (((SimpleStorableObject) busObj).getName()).replace(
        ' ', '_');
    // Names that differ only by a space versus an underscore map to the same file.
    pf = new PafFile(currentDir_ + File.separator + fn + ".tpx", true);
    exportInternal(pf, busObj, ImpexConstants.TG_EXCLUDE, ImpexConstants.TG_MAP);
    pf.closeWriter();
  }

  public void exportOD(ObservationDescription busObj)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, IOException
  {
    PafFile pf;
    String fn;

    fn = (((SimpleStorableObject) busObj).getName()).replace(
        ' ', '_');
    pf = new PafFile(currentDir_ + File.separator + fn + ".odx", true);
    exportInternal(pf, busObj, ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP);
    // The description's signatures follow its properties in the same odx file, each preceded by a
    // blank line from exportTS.
    TemplateSignature[] signatures = busObj.getSignatures();
    for (int i = 0; i < signatures.length; i++) {
      exportTS(signatures[i], pf);
    }
    pf.closeWriter();
  }

  public void exportOB(ObservationBlock busObj)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, IOException
  {
    PafFile pf;
    pf = new PafFile(exportPathname(currentDir_, busObj),
            true);

    // Write impex version
    if (version2_) {
      // In version 2 the header is the first line of the file.
      pf.writeLine("IMPEX.VERSION \"2.0\"");
    }

    exportInternal(pf, busObj, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);

    // Times are seconds since the epoch, scaled by 1000 for Date and formatted in the JVM default
    // time zone. In UTC, one interval from 0 to 3600 with preference 1 gives absolute_times_list
    // "{1970-01-01T00:00:00 1970-01-01T01:00:00 1} ", with a space before the closing quote.
    TimeInterval [] times = busObj.getTimeIntervals();
    if (times != null && times.length > 0) {
        SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");
        StringBuffer sb = new StringBuffer("absolute_times_list ");
        sb.append("\"");

        for (int i = 0; i < times.length; i++) {
            
            // opening brace
            sb.append("{");
            
            // date begin
            sb.append(sdf.format(new Date(times[i].startTime * 1000L)));
            
            // separator
            sb.append(" ");
            
            // date end
            sb.append(sdf.format(new Date(times[i].endTime * 1000L)));
            
            // separator
            sb.append(" ");
            
            // preference
            sb.append(times[i].preference);
            
            // closing brace
            sb.append("} ");
        }
        // closing quote
        sb.append("\"");
        
        pf.writeLine(sb.toString());
    }
    
    // Version 2 inlines the target, constraint set and description, where present, into the one
    // obx file. Version 1 writes them as separate files and records references to them.
    if (version2_) {
      pf.writeLine("\n");
      if (busObj.getTarget() != null) {
        exportInternal(pf, busObj.getTarget(), ImpexConstants.TG_EXCLUDE,
            ImpexConstants.TG_MAP_VERSION2);
      }
    } else if (busObj.getTarget() != null) {
      // Version 1 writes the target to its own tpx file first, then records a reference line
      // naming that file.
      exportTG(busObj.getTarget());
      String fn = (((SimpleStorableObject) busObj.getTarget())
          .getName()).replace(' ', '_');
      pf.writeLine("targetPackage          \"" + fn + ".tpx" + "\"");
    }
    if (version2_) {
      if (busObj.getConstraintSet() != null) {
        exportInternal(pf, busObj.getConstraintSet(), ImpexConstants.CS_EXCLUDE,
            ImpexConstants.CS_MAP_VERSION2);
      }
      pf.writeLine("\n");
    } else if (busObj.getConstraintSet() != null) {
      // As with the target, the constraint set gets its own csx file and a reference line.
      exportCS(busObj.getConstraintSet());
      String fn = (((SimpleStorableObject) busObj
          .getConstraintSet()).getName()).replace(' ', '_');
      pf.writeLine("constraintSet \"" + fn + ".csx" + "\"");
    }
    if (version2_) {
      if (busObj.getOd() != null) {
        exportInternal(pf, busObj.getOd(), ImpexConstants.OD_EXCLUDE,
            ImpexConstants.OD_MAP_VERSION2);
      }
      // Version 2 puts the block's own signature first, then every signature of the inlined
      // description.
      if (busObj.getTemplateSignature() != null) {
        exportTS(busObj.getTemplateSignature(), pf);
        pf.writeLine("\n");
      }
      TemplateSignature[] signatures = busObj.getOd() != null ? busObj.getOd().getSignatures() : new TemplateSignature[0];
      for (int i = 0; i < signatures.length; i++) {
        exportTS(signatures[i], pf);
      }
      pf.writeLine("\n");
    } else if (busObj.getOd() != null) {
      // In version 1 the description's signatures go into its odx file through exportOD, not into
      // this one.
      exportOD(busObj.getOd());
      String fn = (((SimpleStorableObject) busObj.getOd()).getName())
          .replace(' ', '_');
      pf.writeLine("observationDescription \"" + fn + ".odx" + "\"");
    }
    // Only the block's own signature is written here in version 1, after the reference lines.
    if (!version2_ && busObj.getTemplateSignature() != null) {
      exportTS(busObj.getTemplateSignature(), pf);
    }
    pf.closeWriter();
  }

  public void exportCB(CalibrationBlock busObj)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, IOException
  {
    PafFile pf;
    pf = new PafFile(exportPathname(currentDir_, busObj),
            true);
    
    // Write impex version
    if (version2_) {
      pf.writeLine("IMPEX.VERSION \"2.0\"");
    }
    
    // Calibration blocks reuse the observation block exclude and label tables but write no time
    // intervals, target or constraint set.
    exportInternal(pf, busObj, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);
    if (version2_) {
      pf.writeLine("\n");
    }
    if (version2_) {
      if (busObj.getOd() != null) {
        exportInternal(pf, busObj.getOd(), ImpexConstants.OD_EXCLUDE,
            ImpexConstants.OD_MAP_VERSION2);
      }
      TemplateSignature[] signatures = busObj.getOd() != null ? busObj.getOd().getSignatures() : new TemplateSignature[0];
      for (int i = 0; i < signatures.length; i++) {
        exportTS(signatures[i], pf);
      }
      pf.writeLine("\n");
    } else if (busObj.getOd() != null) {
      exportOD(busObj.getOd());
      String fn = (((SimpleStorableObject) busObj.getOd()).getName())
          .replace(' ', '_');
      pf.writeLine("observationDescription \"" + fn + ".odx" + "\"");
    }
    pf.closeWriter();
  }

  public void exportCS(ConstraintSet busObj)
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException, IOException
  {
    PafFile pf;
    String fn;

    fn = (((SimpleStorableObject) busObj).getName()).replace(
        ' ', '_');
    pf = new PafFile(currentDir_ + File.separator + fn + ".csx", true);
    exportInternal(pf, busObj, ImpexConstants.CS_EXCLUDE, ImpexConstants.CS_MAP);
    pf.closeWriter();
  }

  /**
   * Appends one template signature to an open file. The label width is the longest of the template
   * name and the parameter names, plus one. The header key depends on the version: in version 2,
   * an acquisition template gets ACQUISITION.TEMPLATE.NAME and any other type gets TEMPLATE.NAME;
   * in version 1 the key is template.
   */
  private void exportTS(TemplateSignature ts, PafFile pf)
      throws IOException
  {
    String rvalue;
    int idx;
    Parameter[] parms = ts.getDisplayParamList();

    // Find maximum parameter name length
    int maxPropertyLength = ts.getTemplateName().length();
    for (int i = 0; i < parms.length; i++) {
      if (parms[i].getParameterName().length() > maxPropertyLength) {
        maxPropertyLength = parms[i].getParameterName().length();
      }
    }
    maxPropertyLength++;

    pf.writeLine("\n");

    if (version2_) {
      if (ts.getTemplateType().equals("acquisition")) {
        pf.writeLine("ACQUISITION.TEMPLATE.NAME \"" + ts.getTemplateName()
            + "\"");
      } else {
        pf.writeLine("TEMPLATE.NAME \"" + ts.getTemplateName() + "\"");
      }
    } else {
      pf.writeLine("template \"" + ts.getTemplateName() + "\"");
    }

    for (int j = 0; j < parms.length; j++) {
      rvalue = parms[j].getValue();
      // A null value is written as an empty quoted string.
      if (parms[j].getValue() == null) {
        rvalue = "";
      }

      idx = maxPropertyLength - parms[j].getParameterName().length();

      StringBuffer sb = new StringBuffer();
      for (int k = 0; k < idx; k++) {
        sb.append(' ');
      }

      // For a parameter of type paramfile, the line holds the escaped file name, and the
      // parameter's value is written as the content of that file in the current directory,
      // replacing any file already there. With no file name, the line gets NODEFAULT and no file
      // is written.
      if (parms[j].getType().equals("paramfile")) {

        ParamFileParameter pfParm = (ParamFileParameter) parms[j];
        String fn = pfParm.getFilename();

        if (fn != null && fn.length() > 0) {
          pf.writeLine(parms[j].getParameterName() + sb.toString() + "\""
              + TextUtils.escapedString(fn) + "\"");

          // write the referenced file
          File outputParamFile = new File(currentDir_ + File.separator + fn);
          FileOutputStream fos = new FileOutputStream(outputParamFile);
          // getBytes uses the platform default charset, so non-ASCII content depends on the JVM's
          // settings.
          fos.write(rvalue.getBytes());
          fos.close();
        } else {
          // NODEFAULT
          pf.writeLine(parms[j].getParameterName() + sb.toString() + "\""
              + "NODEFAULT" + "\"");
        }
      } else {
        // All other parameter values are escaped through TextUtils before they are quoted.
        pf.writeLine(
            parms[j].getParameterName() + sb.toString() 
            + "\"" + TextUtils.escapedString(rvalue) + "\"");
      }
    }
  }
}
