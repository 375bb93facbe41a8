/*
 * Builds TemplateSignature objects from .tsf files stored at
 * instrumentsDir/instrument/template.tsf. Parsed TemplateSignatureMetaData is cached in static
 * tables keyed by instrument and then by template name. An entry is parsed again when the file is
 * newer than the cached copy. refreshTemplate brings an existing signature up to date with this
 * cache and keeps its parameter values where name and type still match. The cache, the
 * fileNotFound_ flag and the error lists are static, so every caller shares them.
 */
package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;

public class TemplateSignatureFactory {

  /**
   * The class reference is resolved by name on first use and stored in
   * templateSignatureFactoryClass for later lookups.
   */
  private static Category stdlog_ = Category.getInstance((TemplateSignatureFactory.templateSignatureFactoryClass!=null)?TemplateSignatureFactory.templateSignatureFactoryClass:(templateSignatureFactoryClass = classForName("org.renvivel.ohs.instruments.TemplateSignatureFactory")));
  private static final Hashtable cache_=new Hashtable();
  /**
   * Cleared by getTemplate at its start and set when the requested template file does not exist.
   */
  private static boolean fileNotFound_;

  /**
   * errorList and errorListMsg are parallel: the Long at index i in errorList has its message at
   * index i in errorListMsg.
   */
  public static Vector errorList = new Vector();
  public static Vector errorListMsg = new Vector();

  /**
   * Scans errorList for the first Long equal to errNum and returns the message at the same index.
   * For example, with errorList [5, 9] and messages [a, b], errNum 9 gives b. Returns null when
   * the list is empty or nothing matches.
   */
  public static String getErrorListMsg(long errNum) {
    Long localErrNum = new Long(errNum);
    if (errorList.size() > 0) {
      for (int index = 0; index < errorList.size(); index++) {
        if (localErrNum.equals(errorList.elementAt(index)))
          return String.valueOf(errorListMsg.elementAt(index));
      }
      return null;
    } else {
      return null;
    }
  }


  public static TemplateSignature getTemplate(String instrumentsDir, String
					      instrumentName, String templateName)throws IOException {
    fileNotFound_=false;
    TemplateSignatureMetaData meta = getTemplateMetaData(instrumentsDir,
					      instrumentName, templateName);
    if(meta!=null){
      return new TemplateSignature(meta);
    }
    return null;
  }

  public static TemplateSignature getTemplate(String instrumentName, String
					      templateName)throws IOException {

    return getTemplate( AppConfig.getAppConfig().getInstrumDir(),
					      instrumentName, templateName);
  }

  public static TemplateSignatureMetaData getTemplateMetaData(String
							      instrumentsDir,
							      String
							      instrumentName,
							      String
							      templateName)
    throws IOException {
    File templateFile=new File (getAbsPath(instrumentsDir, instrumentName,
					   templateName));
    if(!templateFile.exists()){
      fileNotFound_=true;
      return null;
    }
    // On the first request for an instrument, an empty inner table is created and registered under
    // that instrument's name.
    Hashtable htable=(Hashtable)cache_.get(instrumentName);
    TemplateSignatureMetaData meta=null;
    if (htable==null){
      htable=new Hashtable();
      cache_.put(instrumentName,htable);
    }

    meta =(TemplateSignatureMetaData)htable.get(templateName);
    // The file is parsed again when no entry is cached or when the file was modified after the
    // cached copy was read.
    if(meta==null ||isOutOfDate(templateFile,meta)){
      meta= new TemplateSignatureMetaData(getAbsPath(instrumentsDir,
					   instrumentName, templateName),instrumentName);
      // Metadata with critical status is never cached and the call returns null, so the next
      // request parses the file again.
      if(meta==null || meta.getCriticalStatus()) {
          if(meta.getCriticalStatus()){
              meta.toEngString();
          }
          return null;
      }
      htable.put(templateName,meta);
    }
    return meta;
  }

  /**
   * The comparison is strict: a file time equal to the cached time counts as current.
   */
  private static boolean isOutOfDate(File tempFile,TemplateSignatureMetaData meta){

    if(tempFile.lastModified()>meta.getLastModified()){
	return true;
    }
    return false;
  }


  /**
   * Always parses the file and never reads or fills the cache.
   */
  public static TemplateSignatureMetaData  createTemplateMetaData(String
							      instrumentsDir,
							      String
							      instrumentName,
							      String
							      templateName)
     throws IOException {
     return new TemplateSignatureMetaData(getAbsPath(instrumentsDir,
					   instrumentName, templateName),instrumentName);
  }

  public static TemplateSignatureMetaData  createTemplateMetaData(String
							      instrumentName,
							      String
							      templateName)
     throws IOException {
     return createTemplateMetaData(AppConfig.getAppConfig().getInstrumDir(),
					   instrumentName, templateName);
  }


  /**
   * Returns false when the file is missing, the instrument is not in InstrumentList, or no
   * metadata is available. Otherwise it updates the template and returns true.
   */
  public static boolean refreshTemplate(TemplateSignature template,String
					instrumentsDir) throws
  IOException{
    TemplateSignatureMetaData meta=null;
    String instrumentName=template.getInstrumentName();
    File templateFile=new File (getAbsPath(instrumentsDir, instrumentName,
				   template.getTemplateName()));
    if(!templateFile.exists()){
      return false;
    }

    if(InstrumentList.instrumentExists(instrumentName)){
       meta= getTemplateMetaData(instrumentsDir, instrumentName,
		       template.getTemplateName());
       if(meta==null){
	   return false;
       }else{
          // Any difference in modification time, older or newer, rebuilds the parameters.
          // Otherwise the cached metadata is reattached and the parameter metadata and display
          // list are rebuilt from it.
          if(templateFile.lastModified()!=template.getLastModified()){
	    refreshParameters(template,meta);
          }else{
	    template.setMetaData(meta);
	    template.recreateParamMetaData();
	    template.createDisplayParamList();
          }
       }
     }else{
       return false;
    }
    return true;
   }

  /**
   * Builds one new parameter per metadata entry and copies the value of each old parameter with
   * the same name and type. If several old ones match, the last one wins. A new parameter with no
   * match keeps the value CreateParam gave it.
   */
  private static void refreshParameters(TemplateSignature temSig,
					TemplateSignatureMetaData meta){


        // The old list is read before setMetaData so its values can be carried over.
        Parameter oldParam[] = temSig.getParamList();


	temSig.setMetaData(meta);
        ParamMetaData[] paramMeta=meta.getParamList();
        Parameter[] newParams=new Parameter[paramMeta.length];

        for(int m=0;m<paramMeta.length;m++){
          newParams[m]= CreateParam.Create(paramMeta[m]);
          for(int p=0;p<oldParam.length;p++){
            if(!paramMeta[m].getParameterName().equals( oldParam[p].
                getParameterName())||
                !paramMeta[m].getType().equals(oldParam[p].getType())){
              continue;
            }
            String value=oldParam[p].getValue();
            newParams[m].setValue(value);
          }
        }
        temSig.setParamList(newParams);

  }

  public static boolean refreshTemplate(TemplateSignature template)
    throws IOException {

    AppConfig appConfig = AppConfig.getAppConfig();
    return refreshTemplate(template, appConfig.getInstrumDir());
  }

    /**
     * Joins the parts with the platform separator and adds .tsf; for example DIR, INS, tpl gives
     * DIR/INS/tpl.tsf on Unix. A null directory becomes the text null.
     */
    public static String getAbsPath(String instrumentsDir, String instrumentName,
                                    String templateName) {

        StringBuffer absurl = new StringBuffer(String.valueOf(instrumentsDir));
        absurl.append(File.separator);
        absurl.append(instrumentName);
        absurl.append(File.separator);
        absurl.append(templateName);
        absurl.append(".tsf");
        return absurl.toString();
    }

    public static String getAbsPath(String instrumentName,
                                    String templateName) {

      return getAbsPath(AppConfig.getAppConfig().getInstrumDir(),
                        instrumentName, templateName);
    }

    /** Return the named class, throwing NoClassDefFoundError if it cannot be found. */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch( ClassNotFoundException e ) {
	    throw new NoClassDefFoundError( e.getMessage());
	}
    }
    static Class templateSignatureFactoryClass;

}
