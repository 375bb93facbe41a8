package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * A TemplateSignatureFactory allows, toave, access, or cache template
 * signatures.
 *
 * The classincludes methods reporting data related with a template
 * signature information or parameter list, needed by class TemplateDisplayComp,
 * tclass TemplateInstance and the Observation Management Package.
 */


public class TemplateSignatureFactory {

  private static Category stdlog_ = Category.getInstance(TemplateSignatureFactory.class);

  /**
   * A Hashtable holding all template signature, once they have been
   * created
   */
  private static final Hashtable cache_ = new Hashtable();

  /**
   * Return the TS for the given pair (Instr, templateName)
   *
   * Mantains the cache of the running singleton's objects
   *
   */
  public static TemplateSignature getTemplate(
    Instrument inst, String tName) throws IOException {

    stdlog_.debug("Get Template: "+inst.getInstrumentName()+" v: "+inst.getVersionNumber()+" Template: "+tName);

    TemplateSignatureMetaData tsmd = getTemplateMetaData(inst,tName);

    if (tsmd != null) {
      stdlog_.debug("GetTemplate: Meta Data Found");
      // Each call returns a new signature, but it shares the cached metadata object.
      return new TemplateSignature(tsmd,inst.getVersionNumber());
    }
    else {
      stdlog_.debug("GetTemplate: Meta Data Not Found.");
      return null;
    }
  }


  /**
   * Cache required metadata access, used by instruments for the UI and other optimize algorithms
   */

  public static TemplateSignatureMetaData getTemplateMetaData(Instrument inst, String tName)
    throws IOException {

    File itsf;

    stdlog_.debug("MIPS GetTemplateMetaData file: "+inst.getTSFDirectory()+File.separator+tName+".tsf");

    // A missing file returns null before the cache is consulted.
    itsf = new File(inst.getTSFDirectory()+File.separator+tName+".tsf");
    if (!itsf.exists())
      return null;

    // The cache has two levels: by Instrument object (its equals/hashCode), then by template name.
    Hashtable templates = (Hashtable) TemplateSignatureFactory.cache_.get(inst);
    if (templates  == null) {
      templates = new Hashtable();
      cache_.put(inst, templates);
    }

    TemplateSignatureMetaData tsmd = (TemplateSignatureMetaData) templates.get(tName);
    // Metadata is reloaded when the file's modification time is newer than the one recorded in the
    // cached metadata.
    if (tsmd==null || isOutOfDate(itsf, tsmd) ) {

      tsmd = new TemplateSignatureMetaData(
        inst.getTSFDirectory()+File.separator+tName+".tsf", inst);

      // Metadata with critical status is not cached, so the next call parses the file again.
      if ((tsmd == null) || tsmd.getCriticalStatus()) {
        if (tsmd.getCriticalStatus())
          tsmd.toEngString(); // debug !
        return null;
      }

      templates.put(tName, tsmd);
    }

    return tsmd;
  }

  public static void removeInstrumentTemplates(Instrument inst)
  {
    cache_.remove(inst);
  }

  private static final boolean isOutOfDate(File tsfile,
                                           TemplateSignatureMetaData tsmd) {

    boolean outofdate=false;

    if ( tsfile.lastModified() > tsmd.getLastModified())
      outofdate = true;

    return outofdate;
  }

  /**
   * Create TemplateSignatureMetadata from Filesystem, most probably because of a change in the
   * TSF files
   */

  public static TemplateSignatureMetaData createTemplateMetaData(Instrument inst, String tName) throws IOException {
    return new TemplateSignatureMetaData(inst.getTSFDirectory()+File.separator+""+tName+".tsf", inst);
  }

  /**
   * Refresh a template signature, reloading the ParamMetaData but leaving the parameters
   * with their values
   */

  public static boolean refreshTemplate(TemplateSignature ts) throws IOException {

    return TemplateSignatureFactory.refreshTemplate(ts, false);
  }

  /**
   * Refresh a template signature, reloading the ParamMetaData but leaving the parameters
   * with their values
   * (and forcing default values if defaultReset is true)
   */

  public static boolean refreshTemplate(TemplateSignature ts, boolean defaultReset) throws IOException {
    TemplateSignatureMetaData tsmetaData = null;
    Instrument inst = ts.getInstrument();
    // When the instrument needs refreshing, its cached metadata is dropped and the instrument is
    // looked up again by name and version. Parameters are then rebuilt from defaults.
    if (inst != null && inst.refreshRequired()) {
      removeInstrumentTemplates(inst);
      inst.refreshInstrument();
      inst = ts.getInstrument();
      defaultReset=true;
    }

    if (inst == null) {
      stdlog_.debug("REFRESH TEMPLATE: NO INST");
      return false;
    }

    File itsf = new File(inst.getTSFDirectory()+File.separator+ts.getTemplateName()+".tsf");
    if (!itsf.exists()) {
      stdlog_.debug("REFRESH TEMPLATE: NO TSF");
      return false;
    }

    tsmetaData = getTemplateMetaData(inst, ts.getTemplateName());

    if (tsmetaData  == null) {
      stdlog_.debug("REFRESH TEMPLATE: NO META DATA");
      return false;
    }

    // Parameters are fully rebuilt when forced, when the version differs, or when the file time
    // differs from the signature's. Otherwise only the metadata is rebound in place, by index.
    if ( defaultReset ||
         inst.getVersionNumber() != ts.getVersion() ||
         itsf.lastModified() != ts.getLastModified()
      )
      refreshParameters(ts,tsmetaData);
    else { // standard refreshing, only metat data
      ts.setMetaData(tsmetaData);
      ts.recreateParamMetaData();
      ts.createDisplayParamList();
    }
    return true;
  }

  private static final void refreshParameters(TemplateSignature model,TemplateSignatureMetaData metaData ) {
    Parameter oldplist[],newplist[];
    ParamMetaData[] pmetals;
    String ts_paramvalue;
    int i,j;

    oldplist = model.getParamList();

    model.setMetaData(metaData);

    pmetals = metaData.getParamList();
    newplist = new Parameter[pmetals.length];
    for(i=0; i<pmetals.length; i++) {
      // And create a  parameter using the metadata description
      newplist[i]=CreateParam.Create(pmetals[i]);

      // transfer the old value of a matching, non fixed parameter
      for (j=0;j<oldplist.length;j++) {
        // A value carries over only when both name and type match. Fixed parameters keep their new
        // defaults. If several old parameters match, the last one wins.
        if (pmetals[i].getParameterName().equals(oldplist[j].getParameterName())
            && pmetals[i].getType().equals(oldplist[j].getType())) {

          if(!pmetals[i].isFixed()) {
            ts_paramvalue = oldplist[j].getValue();
            newplist[i].setValue(ts_paramvalue);
          }
        }
      }
    }
    model.setParamList(newplist);
  }

}
