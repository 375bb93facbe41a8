package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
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
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *
 * This class exports the supplied object to the file system.
 *
 *
 */
public class Export
{
    /** The  ExportVisitor that does the export of the business objects */
    private ExportVisitor exportVisitor_;

    /** The  current directory for the export */
    private String currentDir_;

    /** Are we export to impex V 2.0  syntax*/
    private boolean version2_ = false;

    /** The export to file system method. This returns when the object is fully exported.
     * @param dir The directory to export the data to.
     * @param obj The business object to export.
     * @param v2 The version 2 or 1 flag
     */
    public void export(String dir, BusinessObject obj, boolean v2)
            throws Exception
    {
        // Directory and version flag are per-call state read by every export method, so the export
        // methods below must run only through this call or after it.
        currentDir_ = dir;
        version2_ = v2;
        if (exportVisitor_ == null)
        {
            exportVisitor_ = new ExportVisitor();
        }
        Exception e;
        // Visit methods cannot throw checked exceptions, so the visitor returns the failure
        // instead. A non-null result is rethrown here; the visitors only return null or an
        // Exception.
        if ((e = (Exception) obj.accept(exportVisitor_, null)) != null)
        {
            throw e;
        }
    }

    /*
    * Internal method to the export to the file system. Needed to streamline
    * all the different instances of export.
    *
    * @param pfile The PAF file to export the data to.
    * @param bo his is the business object to export.
    * @param excludes A list of file parameter that are excluded in the export.
    * @param _namemap An map of properties to parameter names.
    *
    * @exception NoSuchMethodException is thrown.
    * @exception IllegalAccessException is thrown.
    * @exception InvocationTargetException is thrown.
    */
    private void exportInternal(PafFile pfile, BusinessObject bo, Hashtable excludes
            , Hashtable _namemap)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Hashtable renames = new Hashtable();
        Class cls = bo.getClass();
        String[] properties = bo.propertyNames();
        // Width is the longest of all property names and mapped names, excluded ones included,
        // plus one space. For properties "name" and a mapping "TARGET.NAME", maxlen is 12, so that
        // line gets one space of padding.
        int maxlen = 0;
        for (int i = 0; i < properties.length; i++)
        {
            String tmp = (String) _namemap.get(properties[i]);
            if (properties[i].length() > maxlen)
            {
                maxlen = properties[i].length();
            }
            if (tmp != null && tmp.length() > maxlen)
            {
                maxlen = tmp.length();
            }
        }
        //add some space between param name and values
        maxlen++;
        for (int i = 0; i < properties.length; i++)
        {
            if ((! excludes.containsKey(properties[i])) && (! ImpexConstants.BO_EXCLUDE.containsKey(
                                                                properties[i])))
            {
                // Each property needs a public no-argument getter named "get" plus the property
                // name; otherwise NoSuchMethodException ends the export.
                Object ftmp = cls.getMethod("get" + properties[i]).invoke(bo);

                //Look up an ObjectAdapter via a factory.
                ObjectAdaptor aa = AdaptorFactory.getAdaptor(bo, properties[i]);

                //Use the mapped parameter name if there is one
                String name = null;

                // Properties without a mapping are written under their own name.
                name = _namemap.containsKey(properties[i]) ? (String) _namemap.get(properties[i])
                        : properties[i];

                String value = ftmp == null ? "" : ftmp.toString();
                //add some space so all parameter values are aligned and convert to string buffer
                int inset = maxlen - name.length();
                StringBuffer sb = new StringBuffer();
                for (int ii = 0; ii < inset; ++ii)
                {
                    sb.append(' ');
                }

                // escape the value from the adaptor
                String valueStr = TextUtils.escapedString(aa.getValue());

                // Written as name, padding, then the adaptor's escaped value in double quotes.
                pfile.writeLine(name + sb.toString() + "\"" + valueStr + "\"");
            }
        }
    }

    /**
     * Method exportPathname
     *
     *
     * @param    currentDir          a  String
     * @param    cb                  a  CalibrationBlock
     *
     * @return   a  String
     *
     */
    public String exportPathname(String currentDir, CalibrationBlock cb)
    {
        // Spaces become underscores. For "My OB" the path is dir/My_OB.obx. exportOB passes an
        // ObservationBlock here as well.
        String fname = cb.getName().replace(' ', '_');
        return currentDir + File.separator + fname + ".obx";
    }

    public void exportTG(Target tg)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
    {
        // The .tpx name built here is the one exportOB references in version 1 output.
        String fname = tg.getName().replace(' ', '_');
        PafFile pfile = new PafFile(currentDir_ + File.separator + fname + ".tpx", true);
        exportInternal(pfile, tg, ImpexConstants.TG_EXCLUDE, ImpexConstants.TG_MAP);
        pfile.closeWriter();
    }

    public void exportOD(ObservationDescription od)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
    {
        String fname = od.getName().replace(' ', '_');
        PafFile pfile = new PafFile(currentDir_ + File.separator + fname + ".odx", true);
        exportInternal(pfile, od, ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP);
        TemplateSignature[] sigs = od.getSignatures();
        for (int i = 0; i < sigs.length; i++)
        {
            exportTS(sigs[i], pfile);
        }
        pfile.closeWriter();
    }

    /**
     * Method exportOB
     *
     *
     * @param    ob                  a  ObservationBlock
     *
     */
    public void exportOB(ObservationBlock ob)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
    {
        PafFile pfile = new PafFile(exportPathname(currentDir_, ob), true);
        // In version 2 the block, target, constraints, description and templates all go into this
        // one file, headed by the version line.
        if (version2_)
        {
            pfile.writeLine("IMPEX.VERSION \"2.0\"");
        }
        exportInternal(pfile, ob, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);
        TimeInterval[] tis = ob.getTimeIntervals();
        if (tis != null && tis.length > 0)
        {
            // Formatted in the JVM default time zone. Each interval becomes "{start end
            // preference} ".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            StringBuffer parval = new StringBuffer("absolute_times_list ");
            parval.append("\"");
            for (int i = 0; i < tis.length; i++)
            {
                parval.append("{");
                // Times are held in seconds, while Date takes milliseconds. For example, 86400
                // becomes 1970-01-02T00:00:00 in UTC.
                parval.append(sdf.format(new Date(tis[i].startTime * 1000L)));
                parval.append(" ");
                parval.append(sdf.format(new Date(tis[i].endTime * 1000L)));
                parval.append(" ");
                parval.append(tis[i].preference);
                parval.append("} ");
            }
            parval.append("\"");
            pfile.writeLine(parval.toString());
        }
        if (version2_)
        {
            pfile.writeLine("\n");
            if (ob.getTarget() != null)
            {
                exportInternal(pfile, ob.getTarget(), ImpexConstants.TG_EXCLUDE, ImpexConstants.TG_MAP_VERSION2);
            }
        }
        else if (ob.getTarget() != null)
        {
            // In version 1 the target is written to its own file and referenced by the same
            // underscore file name.
            exportTG(ob.getTarget());
            String targetName = ob.getTarget().getName().replace(' ', '_');
            pfile.writeLine("targetPackage          \"" + targetName + ".tpx" + "\"");
        }
        if (version2_)
        {
            if (ob.getConstraintSet() != null)
            {
                exportInternal(pfile, ob.getConstraintSet(), ImpexConstants.CS_EXCLUDE, ImpexConstants.CS_MAP_VERSION2);
            }
            pfile.writeLine("\n");
        }
        else if (ob.getConstraintSet() != null)
        {
            exportCS(ob.getConstraintSet());
            String csName = ob.getConstraintSet().getName().replace(' ', '_');
            pfile.writeLine("constraintSet \"" + csName + ".csx" + "\"");
        }
        if (version2_)
        {
            if (ob.getOd() != null)
            {
                exportInternal(pfile, ob.getOd(), ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP_VERSION2);
            }
            if (ob.getTemplateSignature() != null)
            {
                exportTS(ob.getTemplateSignature(), pfile);
                pfile.writeLine("\n");
            }
            TemplateSignature[] sigs = ob.getOd() != null ? ob.getOd().getSignatures() : new TemplateSignature[0];
            for (int i = 0; i < sigs.length; i++)
            {
                exportTS(sigs[i], pfile);
            }
            pfile.writeLine("\n");
        }
        else if (ob.getOd() != null)
        {
            exportOD(ob.getOd());
            String osname = ob.getOd().getName().replace(' ', '_');
            pfile.writeLine("observationDescription \"" + osname + ".odx" + "\"");
        }
        // In version 1 the block's own template follows the file references. In version 2 it was
        // already written before the description's templates.
        if (! version2_ && ob.getTemplateSignature() != null)
        {
            exportTS(ob.getTemplateSignature(), pfile);
        }
        pfile.closeWriter();
    }

    /**
     * Method exportCB
     *
     *
     * @param    cb                  a  CalibrationBlock
     *
     */
    public void exportCB(CalibrationBlock cb)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
    {
        PafFile pfile = new PafFile(exportPathname(currentDir_, cb), true);
        if (version2_)
        {
            pfile.writeLine("IMPEX.VERSION \"2.0\"");
        }
        // Calibration blocks use the observation block exclusion list and name map.
        exportInternal(pfile, cb, ImpexConstants.OB_EXCLUDE, ImpexConstants.OB_MAP);
        if (version2_)
        {
            pfile.writeLine("\n");
        }
        if (version2_)
        {
            if (cb.getOd() != null)
            {
                exportInternal(pfile, cb.getOd(), ImpexConstants.OD_EXCLUDE, ImpexConstants.OD_MAP_VERSION2);
            }
            TemplateSignature[] tsigs = cb.getOd() != null ? cb.getOd().getSignatures() : new TemplateSignature[0];
            for (int i = 0; i < tsigs.length; i++)
            {
                exportTS(tsigs[i], pfile);
            }
            pfile.writeLine("\n");
        }
        else if (cb.getOd() != null)
        {
            exportOD(cb.getOd());
            String osname = cb.getOd().getName().replace(' ', '_');
            pfile.writeLine("observationDescription \"" + osname + ".odx" + "\"");
        }
        pfile.closeWriter();
    }

    /**
     * Method exportCS
     *
     *
     * @param    cs                  a  ConstraintSet
     *
     */
    public void exportCS(ConstraintSet cs)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, IOException
    {
        String fname = cs.getName().replace(' ', '_');
        PafFile pfile = new PafFile(currentDir_ + File.separator + fname + ".csx", true);
        exportInternal(pfile, cs, ImpexConstants.CS_EXCLUDE, ImpexConstants.CS_MAP);
        pfile.closeWriter();
    }

    /**
     * Method exportTS
     *
     *
     * @param    ts                  a  TemplateSignature
     * @param    pfile               a  PafFile
     *
     * @exception IOException
     *
     */
    private void exportTS(TemplateSignature ts, PafFile pfile)
            throws IOException
    {
        Parameter[] params = ts.getDisplayParamList();

        // determine an indent for the parameters
        int inset = ts.getTemplateName().length();
        for (int i = 0; i < params.length; ++i)
        {
            if (params[i].getParameterName().length() > inset)
            {
                inset = params[i].getParameterName().length();
            }
        }
        ++inset;

        pfile.writeLine("\n");
        if (version2_)
        {
            // Version 2 separates acquisition templates by keyword; version 1 uses one keyword for
            // all types.
            if (ts.getTemplateType().equals("acquisition"))
            {
                pfile.writeLine("ACQUISITION.TEMPLATE.NAME \"" + ts.getTemplateName() + "\"");
            }
            else
            {
                pfile.writeLine("TEMPLATE.NAME \"" + ts.getTemplateName() + "\"");
            }
        }
        else
        {
            pfile.writeLine("template \"" + ts.getTemplateName() + "\"");
        }
        for (int i = 0; i < params.length; i++)
        {
            // Check for null parameters and assign empty strings
            String parval = params[i].getValue();
            parval = parval == null ? "" : parval;
            int leading = inset - params[i].getParameterName().length();
            StringBuffer trailspace = new StringBuffer();
            for (int ii = 0; ii < leading; ++ii)
            {
                trailspace.append(' ');
            }
            // If we are dealing with a parameter file we need to
            // create and write out the parameter file
            if (params[i].getType().equals("paramfile"))
            {
                // A parameter of type "paramfile" must be a ParamFileParameter or the cast fails.
                ParamFileParameter pf = (ParamFileParameter) params[i];
                String filename = pf.getFilename();
                if (filename != null && filename.length() > 0)
                {
                    pfile.writeLine(params[i].getParameterName() + trailspace.toString()
                            + "\"" + TextUtils.escapedString(filename) + "\"");
                    // Save the parameter file contents in the export directory
                    File outputFile = new File(currentDir_ + File.separator + filename);
                    FileOutputStream fo = new FileOutputStream(outputFile);
                    fo.write(parval.getBytes());
                    fo.close();
                }
                else
                {
                    // Without a file name, NODEFAULT is written and no file is created.
                    pfile.writeLine(params[i].getParameterName() + trailspace.toString()
                            + "\"" + "NODEFAULT" + "\"");
                }
            }
            else
            {

                pfile.writeLine(params[i].getParameterName() + trailspace.toString()
                        + "\"" + TextUtils.escapedString(parval) + "\"");
            }
        }
    }

    /**
     * Each visit reports failure by returning the exception, which export rethrows.
     */
    private class ExportVisitor
            implements BusinessVisitor
    {
        /**
         * Method visit
         *
         *
         * @param    od                  an ObservationDescription
         * @param    ignored             an object
         *
         * @return   an Object
         *
         */
        public Object visit(ObservationDescription od, Object ignored)
        {
            try
            {
                exportOD(od);
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        /**
         * Method visit
         *
         *
         * @param    tg                  a  Target
         * @param    ignored             an object
         *
         * @return   a  Object
         *
         */
        public Object visit(Target tg, Object ignored)
        {
            try
            {
                exportTG(tg);
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        /**
         * Method visit
         *
         *
         * @param    cb                  a  CalibrationBlock
         * @param    ignored             an object
         *
         * @return   a  Object
         *
         */
        public Object visit(CalibrationBlock cb, Object ignored)
        {
            try
            {
                exportCB(cb);
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        /**
         * Method visit
         *
         *
         * @param    cs                  a  ConstraintSet
         * @param    ignored             an object
         *
         * @return   a  Object
         *
         */
        public Object visit(ConstraintSet cs, Object ignored)
        {
            try
            {
                exportCS(cs);
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        /**
         * Method visit
         *
         *
         * @param    ob                  a  ObservationBlock
         * @param    ignored             an object
         *
         * @return   a  Object
         *
         */
        public Object visit(ObservationBlock ob, Object ignored)
        {
            try
            {
                exportOB(ob);
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        /**
         * Method visit
         *
         *
         * @param    obsrun              a  ObservingRun
         * @param    ignored             an object
         *
         * @return   a  Object
         *
         */
        public Object visit(ObservingRun obsrun, Object ignored)
        {
            //IMPEX does not support exporting of observing runs
            return new IllegalArgumentException(
                    "Observing runs not supported");
        }

        /**
         * Method visit
         *
         *
         * @param    queue               a  Queue
         * @param    ignored             an object
         *
         * @return   an object
         *
         */
        public Object visit(Queue queue, Object ignored)
        {
            //IMPEX does not support exporting of queues
            return new IllegalArgumentException("Queues not supported");
        }
    }
}
