/*
 * Writes business objects into a directory as text files made of key lines, each key padded with
 * spaces and followed by a double-quoted value, in one of two layouts. export stores the directory
 * and the layout flag in fields that every other method reads, then hands the object to the inner
 * visitor, which calls the export method for the object's kind. The visitor returns any exception
 * as its result, and export rethrows it. In layout 1 an observation or calibration block file
 * names its target, constraint set and observation description, and each of those is written to
 * its own file. In layout 2 their properties and template signatures are written inline into the
 * single block file.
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
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

public class Export
{
    /**
     * Created on the first export call and reused for every later call.
     */
    private ExportVisitor exportVisitor_;

    /**
     * Directory that every output file goes into, set by export; calling an export method directly
     * before any export call builds paths that start with the text "null".
     */
    private String currentDir_;

    // True if version 2 should be exported
    private boolean version2_;

    // ------------------------------------
    // public methods
    // ------------------------------------
    public void export(String aDirName, BusinessObject aBO, boolean aVersion2)
                throws Exception
    {
        currentDir_ = aDirName;
        version2_ = aVersion2;

        if (exportVisitor_ == null)
        {
            exportVisitor_ = new ExportVisitor();
        }

        // The visitor returns null on success or an exception object; queues and observing runs
        // come back as an IllegalArgumentException and are thrown here like any other failure.
        Exception e = (Exception) aBO.accept(exportVisitor_, null);

        if (e != null)
        {
            throw e;
        }
    }

    // ----------------------------------------
    // private methods
    // ----------------------------------------
    private final void exportInternal(PafFile aWriter, BusinessObject aBo,
                                Hashtable aExcludes, Hashtable aMatchNames)
                         throws NoSuchMethodException, IllegalAccessException,
                                InvocationTargetException
    {
        Hashtable defaults = new Hashtable();
        Class boClass = aBo.getClass();
        String[] propertyNames = aBo.propertyNames();

        // Calculate longest property name
        int max = 0;

        // The width is taken over every property name and its mapped key, excluded ones included,
        // so the value column does not depend on which properties are skipped.
        for (int i = 0; i < propertyNames.length; i++)
        {
            // Get property name
            String key = (String) aMatchNames.get(propertyNames[i]);

            if (propertyNames[i].length() > max)
            {
                max = propertyNames[i].length();
            }

            if (key != null)
            {
                if (key.length() > max)
                {
                    max = key.length();
                }
            }
        }

        // Add one blank
        max++;

        // Write each property that is not excluded
        for (int i = 0; i < propertyNames.length; i++)
        {
            // A property is skipped if it is in the exclusion table for this type or in the table
            // shared by all business objects.
            if (aExcludes.containsKey(propertyNames[i]) ||
                    ImpexConstants.BO_EXCLUDE.containsKey(propertyNames[i]))
            {
                continue;
            }

            // Get the getter property value
            Method m = boClass.getMethod("get" + propertyNames[i]);
            // The getter is found as "get" plus the property name, with no arguments; if a
            // property has no such public getter, getMethod throws NoSuchMethodException and the
            // rest of the file is not written.
            Object ret = m.invoke(aBo);
            // The adaptor supplies the text that is actually written for this property.
            ObjectAdaptor ca = AdaptorFactory.getAdaptor(aBo,
                                                         propertyNames[i]);

            // See if a map applies
            String key;

            // A mapped key replaces the property name in the output line; properties without a
            // mapping keep their own name.
            if (aMatchNames.containsKey(propertyNames[i]))
            {
                key = (String) aMatchNames.get(propertyNames[i]);
            }
            else
            {
                key = propertyNames[i];
            }

            String value;

            if (ret != null)
            {
                value = new String(ret.toString());
            }
            else
            {
                value = "";
            }

            // Add spaces
            int spaces = max - key.length();
            // With a widest name of 10 characters max becomes 11, so the key "Name" gets 7 spaces
            // and every value starts in the same column.
            StringBuffer buffer = new StringBuffer();

            for (int j = 0; j < spaces; j++)
            {
                buffer.append(' ');
            }

            // Escape double quotes
            value = TextUtils.escapedString(ca.getValue());
            // Each line is the key, the padding, then the escaped value in double quotes.
            aWriter.writeLine(key + buffer.toString() + '\"' + value +
                              '\"');
        }
    }

    /**
     * Spaces in the name become underscores, so "My Block" in directory d gives d, the separator,
     * then "My_Block.obx"; exportOB also passes observation blocks here, so they use the same
     * naming scheme.
     */
    public String exportPathname(String acurrentDirName, CalibrationBlock block)
    {
        String name = block.getName().replace(' ', '_');
        return acurrentDirName +  File.separator + name + ".obx";
    }

    public void exportTG(Target aTarget)
                  throws NoSuchMethodException, IllegalAccessException,
                         InvocationTargetException, IOException
    {
        // Uses the same underscore rule with the .tpx extension; exportOB relies on this rule to
        // write a matching reference line.
        String name = aTarget.getName().replace(' ', '_');
        PafFile writer = new PafFile(currentDir_ + File.separator + name +
                                  ".tpx", true);
        exportInternal(writer, aTarget, ImpexConstants.TG_EXCLUDE,
                       ImpexConstants.TG_MAP);
        writer.closeWriter();
    }

    public void exportOD(ObservationDescription aOD)
                  throws NoSuchMethodException, IllegalAccessException,
                         InvocationTargetException, IOException
    {
        String name = aOD.getName().replace(' ', '_');
        PafFile writer = new PafFile(currentDir_ + File.separator + name +
                                  ".odx", true);
        exportInternal(writer, aOD, ImpexConstants.OD_EXCLUDE,
                       ImpexConstants.OD_MAP);

        // The description's template signatures are written after its own properties, in the same
        // .odx file.
        TemplateSignature[] tss = aOD.getSignatures();

        for (int i = 0; i < tss.length; i++)
        {
            exportTS(tss[i], writer);
        }

        writer.closeWriter();
    }

    public void exportOB(ObservationBlock aOB)
                  throws NoSuchMethodException, IllegalAccessException,
                         InvocationTargetException, IOException,
                         ObjectNotFoundException
    {
        PafFile writer = new PafFile(exportPathname(currentDir_, aOB), true);

        // In layout 2 a version line is written before any property.
        if (version2_)
        {
            writer.writeLine("IMPEX.VERSION \"2.0\"");
        }

        exportInternal(writer, aOB, ImpexConstants.OB_EXCLUDE,
                       ImpexConstants.OB_MAP);

        // Handle time intervalls
        TimeInterval[] i = aOB.getTimeIntervals();

        // A null or empty interval array writes no line at all.
        if ((i != null) && (i.length > 0))
        {
            // The pattern is formatted in the JVM's default time zone, so the same interval can
            // print differently on machines set to other zones.
            SimpleDateFormat sdf = new SimpleDateFormat(
                                           "yyyy-MM-dd'T'HH:mm:ss");
            StringBuffer buffi = new StringBuffer("absolute_times_list ");
            buffi.append("\"");

            for (int ii = 0; ii < i.length; ii++)
            {
                buffi.append("{");
                // Start and end times are held in seconds; multiplying by the long 1000L gives
                // milliseconds for Date without int overflow. For example, startTime 90 becomes
                // 90000 ms, printed as 00:01:30 past the epoch in UTC. Each interval is written as
                // "{start end preference} ".
                buffi.append(sdf.format(new Date(i[ii].startTime * 1000L)));
                buffi.append(" ");
                buffi.append(sdf.format(new Date(i[ii].endTime * 1000L)));
                buffi.append(" ");
                buffi.append(i[ii].preference);
                buffi.append("} ");
            }

            buffi.append("\"");
            writer.writeLine(buffi.toString());
        }

        // Handle finding charts
        OHSPersistence mngr = (OHSPersistence) OHSPersistence.getObjectManager();
        // The array is used without a null check, so the block must return an empty array when it
        // has no charts.
        FindingChart[] fcs = aOB.getFindingCharts();

        if (fcs.length > 0)
        {
            // Chart data is read relative to the root folder of the block's observing run.
            String basePath = mngr.getRootFolderPath(aOB.getObsRun());
            StringBuffer buff = new StringBuffer("finding_chart_list ");
            buff.append("\"");

            for (int ii = 0; ii < fcs.length; ii++)
            {
                buff.append(fcs[ii].getFcName());

                if (ii < fcs.length)
                {
                    buff.append(" ");
                }

                // Each chart's binary data is copied next to the block file under the chart's
                // name, so the names in the list refer to files in the same directory.
                File f = new File(currentDir_ + File.separator +
                                  fcs[ii].getFcName());
                FileIOUtils.writeBinaryFile(fcs[ii].getFcDataLocal(basePath),
                                            f);
            }

            buff.append("\"");

            writer.writeLine(buff.toString());
        }

        // Target Attributes
        if (version2_)
        {
            // In layout 2 the target's properties follow a blank line in the block file and use
            // the version-2 key map.
            writer.writeLine("\n");
            if (aOB.getTarget() != null)
            {
                exportInternal(writer, aOB.getTarget(),
                               ImpexConstants.TG_EXCLUDE,
                               ImpexConstants.TG_MAP_VERSION2);
            }
        }
        else
        {
            if (aOB.getTarget() != null)
            {
                // In layout 1 the target gets its own .tpx file, and the reference line is built
                // with the same underscore rule so the two names match.
                exportTG(aOB.getTarget());
                String name = aOB.getTarget().getName().replace(' ', '_');
                writer.writeLine(
                        "targetPackage          \"" + name + ".tpx" + '\"');
            }
        }

        // Constraint Attributes
        if (version2_)
        {
            if (aOB.getConstraintSet() != null)
            {
                exportInternal(writer, aOB.getConstraintSet(),
                               ImpexConstants.CS_EXCLUDE,
                               ImpexConstants.CS_MAP_VERSION2);
            }
            // The blank line closes the constraint section in layout 2, whether or not a
            // constraint set exists.
            writer.writeLine("\n");
        }
        else
        {
            if (aOB.getConstraintSet() != null)
            {
                // In layout 1 the constraint set goes to its own .csx file, and its name is
                // referenced here.
                exportCS(aOB.getConstraintSet());
                String name = aOB.getConstraintSet().getName().replace(' ',
                                                                       '_');
                writer.writeLine(
                        "constraintSet \"" + name + ".csx" + '\"');
            }
        }

        if (version2_)
        {
            // OD Attributes , Template Signature and Template Signature acquisition from the OB 
            if (aOB.getOd() != null)
            {
                // In layout 2 the description's properties go inline under the version-2 key map.
                exportInternal(writer, aOB.getOd(), ImpexConstants.OD_EXCLUDE,
                               ImpexConstants.OD_MAP_VERSION2);
            }

            if (aOB.getTemplateSignature() != null)
            {
                // The block's own template signature comes before the description's signatures in
                // layout 2.
                exportTS(aOB.getTemplateSignature(), writer);

                writer.writeLine("\n");
            }
            
            // Template Signature from OD
            TemplateSignature[] tss = aOB.getOd() != null ? aOB.getOd().getSignatures() : new TemplateSignature[0];

            // With no description the empty array means no signatures are written, but the
            // trailing blank line is still written.
            for (int i = 0; i < tss.length; i++)
            {
                exportTS(tss[i], writer);
            }
            
            writer.writeLine("\n");

        }
        else
        {
            if (aOB.getOd() != null)
            {
                // In layout 1 the description's .odx file already holds its signatures, so only
                // the reference line is added here.
                exportOD(aOB.getOd());
                String name = aOB.getOd().getName().replace(' ', '_');
                writer.writeLine(
                        "observationDescription \"" + name + ".odx" + '\"');
            }
        }

        // Template Signature
        if (!version2_)
        {
            // In layout 1 the block's own template signature comes last in the block file, after
            // all reference lines.
            if (aOB.getTemplateSignature() != null)
            {
                exportTS(aOB.getTemplateSignature(), writer);
            }
        }

        writer.closeWriter();
    }

    public void exportCB(CalibrationBlock aCB)
                  throws NoSuchMethodException, IllegalAccessException,
                         InvocationTargetException, IOException
    {
        PafFile writer = new PafFile(exportPathname(currentDir_, aCB), true);

        if (version2_)
        {
            writer.writeLine("IMPEX.VERSION \"2.0\"");
        }

        // Calibration blocks use the same exclusion and key tables as observation blocks; they
        // write no target, constraint set, time intervals or finding charts.
        exportInternal(writer, aCB, ImpexConstants.OB_EXCLUDE,
                       ImpexConstants.OB_MAP);
        if (version2_)
        {
        	writer.writeLine("\n");
        }
        
        // OD Attributes , Template Signature and Template Signature acquisition from CB
        if (version2_)
        {

            if (aCB.getOd() != null)
            {
                // In layout 2 the description and its signatures are inlined, as in exportOB but
                // without a block-level template signature.
                exportInternal(writer, aCB.getOd(), ImpexConstants.OD_EXCLUDE,
                               ImpexConstants.OD_MAP_VERSION2);
            }
            // Template Signature from OD
            TemplateSignature[] tss = aCB.getOd() != null ? aCB.getOd().getSignatures() : new TemplateSignature[0];

            for (int i = 0; i < tss.length; i++)
            {
                exportTS(tss[i], writer);
            }
        	writer.writeLine("\n");
            
        }
        else
        {
            if (aCB.getOd() != null)
            {
                exportOD(aCB.getOd());
                String name = aCB.getOd().getName().replace(' ', '_');
                writer.writeLine(
                        "observationDescription \"" + name + ".odx" + '\"');
            }
        }
      
       
        writer.closeWriter();
    }

    public void exportCS(ConstraintSet aCS)
                  throws NoSuchMethodException, IllegalAccessException,
                         InvocationTargetException, IOException
    {
        // Output goes to the name with underscores and the .csx extension, the same name that
        // exportOB references in layout 1.
        String name = aCS.getName().replace(' ', '_');
        PafFile writer = new PafFile(currentDir_ + File.separator + name +
                                  ".csx", true);
        exportInternal(writer, aCS, ImpexConstants.CS_EXCLUDE,
                       ImpexConstants.CS_MAP);
        writer.closeWriter();
    }

    private final void exportTS(TemplateSignature aTS, PafFile aWriter)
                         throws IOException
    {
        // A template signature
        Parameter[] paras = aTS.getDisplayParamList();

        // The width starts from the template name's length, so a long template name widens the
        // column even when there are no parameters.
        int max = aTS.getTemplateName().length();

        for (int i = 0; i < paras.length; i++)
        {
            if (paras[i].getParameterName().length() > max)
            {
                max = paras[i].getParameterName().length();
            }
        }

        max++; // Add one blank

        StringBuffer buffer;
        // A blank line separates each signature from whatever was written before it.
        aWriter.writeLine("\n");

        if (version2_)
        {
            // Layout 2 uses a different key for acquisition templates than for all other
            // templates; layout 1 uses the single "template" key for both.
            if ((aTS.getTemplateType()).equals("acquisition"))
            {
                aWriter.writeLine("ACQUISITION.TEMPLATE.NAME \"" +
                                  aTS.getTemplateName() + '\"');
            }
            else
            {
                aWriter.writeLine("TEMPLATE.NAME \"" + aTS.getTemplateName() +
                                  '\"');
            }
        }
        else
        {
            aWriter.writeLine("template \"" + aTS.getTemplateName() + '\"');
        }

        // Write out the paramters
        for (int i = 0; i < paras.length; i++)
        {
            String value = paras[i].getValue();

            // A null parameter value is written as an empty quoted string.
            if (paras[i].getValue() == null)
            {
                value = "";
            }

            int spaces = max - paras[i].getParameterName().length();
            buffer = new StringBuffer();

            for (int j = 0; j < spaces; j++)
            {
                buffer.append(' ');
            }

            // For a parameter of type "paramfile" the value is file content: the line holds the
            // file name, and the content is written to that file in the export directory using the
            // platform default charset.
            if (paras[i].getType().equals("paramfile"))
            {
                ParamFileParameter pfp = (ParamFileParameter) paras[i];
                String filename = pfp.getFilename();

                // Write a filename if one has been selected
                if (filename != null && filename.length() > 0)
                {
                    aWriter.writeLine(paras[i].getParameterName() +
                                      buffer.toString() + '\"' +
                                      TextUtils.escapedString(filename) + '\"');

                    File f = new File(currentDir_ + File.separator +
                                      filename);
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(value.getBytes());
                    fos.close();
                }

                // Write out NODEFAULT if the user has not selected a param file
                else
                {
                    // When no file name was chosen, the placeholder NODEFAULT is written and no
                    // file is created.
                    aWriter.writeLine(paras[i].getParameterName() +
                                      buffer.toString() + "\"NODEFAULT\"");
                }
            }
            else
            {
                aWriter.writeLine(paras[i].getParameterName() +
                                  buffer.toString() + '\"' +
                                  TextUtils.escapedString(value) + '\"');
            }
        }
    }

    /**
     * Initializes this instance
     */
    private final void initialize()
    {
        // Layout 1 is the default; export replaces this flag on every call.
        version2_ = false; // Default is version 1
    }

    public Export()
    {
        initialize();
    }

    // ----------------------------------------
    // private classes
    // ----------------------------------------
    private class ExportVisitor implements BusinessVisitor
    {
        /**
         * Each visit runs one export and turns its outcome into a return value: null on success,
         * otherwise the caught exception, which export rethrows.
         */
        public Object visit(ObservationDescription aOD, Object aArg)
        {
            try
            {
                exportOD(aOD);

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        public Object visit(Target aTG, Object aArg)
        {
            try
            {
                exportTG(aTG);

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        public Object visit(CalibrationBlock aCB, Object aArg)
        {
            try
            {
                exportCB(aCB);

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        public Object visit(ConstraintSet aCS, Object aArg)
        {
            try
            {
                exportCS(aCS);

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        public Object visit(ObservationBlock aOB, Object aArg)
        {
            try
            {
                exportOB(aOB);

                return null;
            }
            catch (Exception e)
            {
                return e;
            }
        }

        /**
         * Queues are rejected by returning the exception rather than throwing it, so export raises
         * it like any other failure.
         */
        public Object visit(Queue aQ, Object aArg)
        {
            // Unsupported
            return new IllegalArgumentException("Queues not supported");
        }

        public Object visit(ObservingRun aOR, Object aArg)
        {
            // Unsupported
            return new IllegalArgumentException(
                           "Observing runs not supported");
        }
    }
}
