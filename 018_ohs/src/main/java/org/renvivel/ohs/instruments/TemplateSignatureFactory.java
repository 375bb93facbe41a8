package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Creates TemplateSignature objects from template signature files.
 * The parsed template signature metadata is cached per instrument and
 * reparsed when its template signature file has changed.
 *
 */
public class TemplateSignatureFactory {
    private static Category stdlog_ = Category.getInstance(TemplateSignatureFactory.class);
    /**
     * The outer key is the Instrument object and the value is a Hashtable from template name to
     * metadata. Lookups therefore rely on Instrument's equals and hashCode.
     */
    private final static Hashtable cache_ = new Hashtable();
    // Flag to indicte no template signaturefile found
    private static boolean fileNotFound_ = false;
    public static Vector errorList = new Vector();
    public static Vector errorListMsg = new Vector();

    // get the message for the given error number

    public static String getErrorListMsg(long num){
        // The number is boxed as a Long, so it only ever equals Long elements of errorList.
        Long val = new Long(num);
        if (errorList.size() > 0) {
            for(int i = 0; i < errorList.size(); i++){
                if ( val.equals(errorList.elementAt(i))){
                    String msg = "" + errorListMsg.elementAt(i);
                    return msg;
                }
            }
            return null;
        }
        return null;
    }


    /**
     * get a template object.  This method is dynamic, so that when a template
     * changes, it can be detected through this call.
     */
    public static TemplateSignature getTemplate(Instrument inst, String templateName) throws IOException {
        stdlog_.debug("Get Template: " + inst.getInstrumentName() + " v: " + inst.getVersionNumber() + " Template: " + templateName);
        // This is reset on every call. getTemplateMetaData sets it when the file is missing.
        fileNotFound_ = false;

        TemplateSignatureMetaData tsmd = getTemplateMetaData(inst, templateName);
        if (null != tsmd) {
            stdlog_.debug("GetTemplate: Meta Data Found");
            // The instrument version recorded here is compared later in refreshTemplate to detect
            // changes.
            TemplateSignature ts = new TemplateSignature(tsmd, inst.getVersionNumber());
            return ts;
        } else {
            // tsmd == null
            stdlog_.debug("GetTemplate: Meta Data Not Found.");
            return null;
        }
    }

    /**
     * get a template object of the installed instrument package of the named
     * instrument; null when no package of that name is installed.
     */
    public static TemplateSignature getTemplate(String instrumentName, String templateName) throws IOException {
        Instrument inst = InstrumentList.getInstance().getInstrument(instrumentName);
        if (inst == null) {
            fileNotFound_ = true;
            return null;
        }
        return getTemplate(inst, templateName);
    }

   /**
     * get a template metadata object, from the cache if it is up to date.
     *
     * @param inst       the calling instrument
     * @param templateName  the name of the requested template
     */
    public static TemplateSignatureMetaData
        getTemplateMetaData(Instrument inst, String templateName)
        throws IOException {
        stdlog_.debug("MIPS GetTemplateMetaData file: " + inst.getTSFDirectory()
                     + File.separator + templateName + ".tsf");
        // The path is the TSF directory, a separator, the template name and ".tsf", e.g. directory
        // "tsf" and name "T" give "tsf/T.tsf" on Unix.
        File tf = new File(inst.getTSFDirectory()
                           + File.separator + templateName + ".tsf");
        // A missing file returns null without touching the cache, so any earlier entry stays
        // cached.
        if (! tf.exists()) {
            fileNotFound_ = true;
            return null;
        }
        // per-instrument cache of metadata by template name
        Hashtable cacheEntry = (Hashtable) cache_.get(inst);
        if ( cacheEntry == null) {
            cacheEntry = new Hashtable();
            cache_.put(inst, cacheEntry);
        }
        TemplateSignatureMetaData tsmd =
            (TemplateSignatureMetaData) cacheEntry.get(templateName);
        // The file is reparsed when it is not cached yet or when it was modified after the time
        // recorded in the metadata.
        if ( tsmd == null || isOutOfDate(tf, tsmd)) {
            tsmd = new TemplateSignatureMetaData(inst.getTSFDirectory()
                                                 + File.separator + templateName + ".tsf", inst);
            // Metadata with a critical status is never cached, so the file is parsed again on each
            // request.
            if ((null == tsmd) || (tsmd.getCriticalStatus())) {
                if (tsmd.getCriticalStatus()) {
                    tsmd.toEngString();
                }
                return null;
            } else {
                cacheEntry.put(templateName, tsmd);
            }
        }
        return tsmd;
    }


    public static void removeInstrumentTemplates(Instrument inst) {
        cache_.remove(inst);
    }

    /**
     * check if a template is out of date
     */
    private static boolean isOutOfDate(File tf, TemplateSignatureMetaData tsmd) {
        // The comparison is strict, so an equal timestamp counts as current. File.lastModified
        // returns 0 for a file that has vanished, which reads as up to date.
        return (tf.lastModified() > tsmd.getLastModified());
    }

    /**
     * Always recreates the TemplateSignatureMetaData, bypassing the cache.
     */
    public static TemplateSignatureMetaData
        createTemplateMetaData(Instrument inst, String templateName)
    throws IOException{
        // The result is not put in the cache and does not replace a cached entry.
        return new TemplateSignatureMetaData(inst.getTSFDirectory()
                                             + File.separator + templateName + ".tsf", inst);
    }

    /**
     * As createTemplateMetaData(Instrument, String), for the instrument read from its folder,
     * named instrumentName, in instrumentsDir.
     */
    public static TemplateSignatureMetaData
        createTemplateMetaData(String instrumentsDir, String instrumentName, String templateName)
    throws IOException{
        return createTemplateMetaData(new Instrument(instrumentsDir + File.separator + instrumentName),
                                      templateName);
    }

    /**
     * As above, for an instrument folder in the application's instruments folder.
     */
    public static TemplateSignatureMetaData
        createTemplateMetaData(String instrumentName, String templateName)
    throws IOException{
        return createTemplateMetaData(org.renvivel.ohs.apps.AppConfig.getAppConfig().getInstrumDir(),
                                      instrumentName, templateName);
    }

    /** This method will check if the TSF for the given template has been modified
     *  since it was last refreshed. If out of date it will call refreshParameters()
     *
     * @param template Template to be refreshed if out of date
     * @return true if the template was refreshed
     */
    public static boolean refreshTemplate(TemplateSignature template)
        throws IOException {
        return refreshTemplate(template, false);
    }

    public static boolean
        refreshTemplate(TemplateSignature template, boolean force) throws IOException {

        // Declare a null meta datablock
        TemplateSignatureMetaData newMeta = null;

        // Check the instrument the template belongs to isn't out of date.
        Instrument inst = template.getInstrument();

        // The instrument's cached templates are dropped before refreshing it, so
        // getTemplateMetaData must reparse. force then makes the parameters rebuild.
        if ((inst != null) && inst.refreshRequired()) {
            removeInstrumentTemplates(inst);
            inst.refreshInstrument();
            // The instrument is read again from the template after the instrument refresh.
            inst = template.getInstrument();
            force = true;
        }

        // If there's no instrument for the template then no point it doing the refresh.
        if (inst == null) {
            stdlog_.debug("REFRESH TEMPLATE: NO INST");
            return false;
        }

        File tf = new File(inst.getTSFDirectory() +
                           File.separator + template.getTemplateName() + ".tsf");

        // Check that the template signature file still exists for the template.
        if (!tf.exists()) {
            stdlog_.debug("REFRESH TEMPLATE: NO TSF");
            return false;
        }

        // Generate the most up to date metadata for this template.
        newMeta = TemplateSignatureFactory.getTemplateMetaData(inst, template.getTemplateName());

        if (newMeta == null) {
            stdlog_.debug("REFRESH TEMPLATE: NO META DATA");
            return false;
        }

        // If nothing changed, only reattach the metadata; otherwise rebuild the parameters.
        if (!force && (inst.getVersionNumber() == template.getVersion()) && (tf.lastModified() == template.getLastModified())) {
            // Same instrument version and same file time means the existing parameters and their
            // values are kept, and only the metadata links are rebuilt.
            template.setMetaData(newMeta);
            template.recreateParamMetaData();
            template.createDisplayParamList();
        } else {
            refreshParameters(template, newMeta);
        }

        return true;
    }

    /**
     * Refresh the template parameters, copies in the values from the
     * existing set of parameters.
     *
     * @param template The template to be refreshed
     * @param newMeta The new metadata to be used
     */
    private static void refreshParameters(TemplateSignature template,
                                          TemplateSignatureMetaData newMeta) {

        // Get the current parameters list.
        Parameter[] params = template.getParamList();

        // Replace the old templatemetadata with the new one.
        template.setMetaData(newMeta);

        // Get the metadata paramenter list to create the full parameters list.
        ParamMetaData[] newParams = newMeta.getParamList();

        // Create a new parameters array.
        Parameter[] newParamArr = new Parameter[newParams.length];

        // For each new metadata parameter create a parameter.
        // For values of parameter which are the same as ones that currently exist,
        // copy over the values from the old parameters into the new ones.

        for (int newParamIdx = 0; newParamIdx < newParams.length;newParamIdx++) {
            // Each new parameter starts with the value from its new metadata; old parameters
            // absent from the new metadata are dropped.
            newParamArr[newParamIdx] = CreateParam.Create(newParams[newParamIdx]);
            // For each metadata parameter look for a parameter with the same name and type.
            // If there's a match and the new parameter is not fixed,
            // copy the value of the parameter into the new parameters.
            for (int paramIdx = 0; paramIdx < params.length; paramIdx++) {
                // If several old parameters match, the last one's value wins. Fixed parameters
                // always keep the value from the new metadata.
                if ( newParams[newParamIdx].getParameterName().equals(
                                                                      params[paramIdx].getParameterName())
                     && newParams[newParamIdx].getType().equals(
                                                                params[paramIdx].getType())
                     && !newParams[newParamIdx].isFixed() ) {
                    String paramVal = params[paramIdx].getValue();
                    // A null old value becomes the new metadata's default through setValue.
                    newParamArr[newParamIdx].setValue(paramVal);
                }
            }
        }

        // Replace the template parameters with the new set of parameters.
        template.setParamList(newParamArr);
    }

}
