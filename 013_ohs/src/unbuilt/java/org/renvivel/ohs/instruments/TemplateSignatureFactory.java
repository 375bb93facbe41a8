package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/** 
 * Factory to create and cache Template signatures.
 * Templates can be created or extracted from the cache.
 * Template signatures can be refreshed in memory with cache support,
 * removed from cache, created without cache support.
 *
 * The template signature are stored into cache based on Instrument
 * and template name.
 *
 * @see TemplateSignature
 */
public class TemplateSignatureFactory {

  private static Logger stdlog_ = Logger.getLogger(TemplateSignatureFactory.class);

  /** used to store template meta data per instrument
   * and template name */
  private static final Hashtable cache_ = new Hashtable();

  /** 
   * Retrieve a Template defined for a particular instrument.
   *
   * @param instrument Instrument.
   * @param tsfName Template signature name.
   */
  public static TemplateSignature getTemplate( Instrument instrument, 
                                               String tsfName ) throws IOException {
    
    stdlog_.debug( "Get Template: " + instrument.getInstrumentName() + " v: "
                   + instrument.getVersionNumber() + " Template: " + tsfName );
    
    /* Retrieve Meta Data */
    TemplateSignatureMetaData tsMet = 
      getTemplateMetaData( instrument, tsfName );
  
  
    /* Create Template Signature */
    if ( tsMet != null ) {
      stdlog_.debug( "GetTemplate: Meta Data Found" );
      return new TemplateSignature( tsMet, instrument.getVersionNumber());
    }
    else {
      stdlog_.debug( "GetTemplate: Meta Data Not Found." );
      return null;
    }
  }
  
  /**
   *  Retrieve a Template meta data associated to a specified instrument.
   *  Try retrieve the from  cache. Otherwise create a new one
   *  from the tsf file.
   *
   *  Modification on the current tsf file will cause a new object to 
   *  be created.
   *
   *  @param instrument Instrument.
   *  @param tsfName Template signature name.
   */
  public static TemplateSignatureMetaData getTemplateMetaData( Instrument instrument,
                                                               String tsfName ) throws IOException {
    
    /* Check if Meta Data already exists in the cache and is not out of date */
    TemplateSignatureMetaData tmpl = null;
    
    stdlog_.debug( "MIPS GetTemplateMetaData file: " + instrument.getTSFDirectory() + 
                   File.separator + tsfName + ".tsf" );

    File tsfFile = new File( instrument.getTSFDirectory() + File.separator + tsfName + ".tsf" );

    // A missing file returns null and leaves any cached entry for this name in place.
    if ( !tsfFile.exists() ) {
      return tmpl;
    }

    // The outer key is the Instrument object itself, so lookups depend on its equals and hashCode.
    // The per-instrument table is created on first use.
    Hashtable instrumentCache = (Hashtable)cache_.get( instrument );
    if ( instrumentCache == null ) {
      instrumentCache = new Hashtable();
      cache_.put( instrument, instrumentCache );
    }

    tmpl = (TemplateSignatureMetaData)instrumentCache.get( tsfName );

    /* Is in the cache, is taken from the cache if not outdated */
    if ( (tmpl == null) || (isOutOfDate ( tsfFile, tmpl ) ) ) {
      
      /* Instantiate TSF Template  */
      tmpl = new TemplateSignatureMetaData( 
                                           instrument.getTSFDirectory() + File.separator + tsfName + ".tsf",
                                           instrument );
      /* If template was created put into hash table */
      if ( (tmpl != null) && (!tmpl.getCriticalStatus()) ) {
        // Only meta data without critical errors is cached. A faulty TSF is parsed again on every
        // call.
        instrumentCache.put( tsfName, tmpl );
      }
      else if ( tmpl.getCriticalStatus() ) {
        /* TSF file has errors, report a message indicating the problem */
        tmpl.toEngString();
        // A TSF with critical errors gives null, just as a missing file does.
        tmpl = null;
      }
    }
    return tmpl;
  }

  
  /**
   * Remove the Templates associated to a certain instrument from cache.
   *
   * @param instrument Instrument which templates needs to be removed.
   */
  public static void removeInstrumentTemplates( Instrument instrument ) {
    // The next lookup for this instrument reparses every TSF.
    cache_.remove( instrument );
  }
  
  /** 
   * @param tsfFile TSF File descriptor.
   * @param tsMet Template signature Meta data.
   * @return True if TSF file out of date relative 
   * to meta data file creation date. False either.
   */
  private static boolean isOutOfDate( File tsfFile, TemplateSignatureMetaData tsMet ) {
      
    // This is a strict comparison, so a file replaced by one with an equal or older timestamp
    // keeps the cached entry.
    return (tsfFile.lastModified() > tsMet.getLastModified() );
  }
   
  
  /** 
   * Create a new Template metadata.
   * Do not store it on cache.
   *
   * @param instrument Instrument.
   * @param tsfName Template signature name.
   * @return New template meta data.
   */
  public static TemplateSignatureMetaData createTemplateMetaData( Instrument instrument, String tsfName ) 
    throws IOException {

    /* Instantiate TSF Template  */
    TemplateSignatureMetaData tmpl = new TemplateSignatureMetaData( instrument.getTSFDirectory() +
                                                                    File.separator + tsfName + ".tsf",
                                                                    instrument );
    // This bypasses the cache. Meta data with critical errors is returned as is, not as null.
    return tmpl;
  }

  /**
   * Refreshes an old instance of a TemplateSignature.
   * If the instrument requires a refresh, its cached templates are
   * removed and the instrument is refreshed.
   * Checks if the original tsf file has been modified.
   * Checks if the instrument package version has changed.
   * In both cases the parameter list is recreated from the current
   * meta data, keeping the values of matching non fixed parameters.
   * Otherwise only the meta data object is updated.
   *
   * @param ts Template signature to be refreshed.
   * @return False if no instrument, tsf file or meta data was found.
   */
  public static boolean refreshTemplate( TemplateSignature ts ) 
    throws IOException {
    
    return refreshTemplate( ts, false );
  }


    /** 
     * SEE ABOVE.
     *
     * @param ts Template Signature to be refreshed.
     * @param fullRefresh Force a full refresh.
     */
    public static boolean refreshTemplate( TemplateSignature ts, 
                                 boolean fullRefresh ) 
        throws IOException {
        
        TemplateSignatureMetaData tsMet = null;
        
        Instrument inst = ts.getInstrument();
        
        /* Refresh the current instrument if required */
        if ( inst != null && inst.refreshRequired() ) {
            // The cache is cleared before the refresh so that meta data reloaded afterwards comes
            // from the refreshed instrument. The instrument is then looked up again because the
            // lookup may now return a different instance or none.
            removeInstrumentTemplates( inst );
            inst.refreshInstrument();
            inst = ts.getInstrument();
            fullRefresh = true;
        }
        
        /* No instrument found cannot proceed */
        if ( inst == null ) {
            stdlog_.debug( "REFRESH TEMPLATE: NO INST" );
            // On every false return ts is left unchanged.
            return false;
        }
        
        /* Check if TSF exists */
        File f = new File( inst.getTSFDirectory() + 
                           File.separator + ts.getTemplateName() + ".tsf" );
        
        /* If TSF does not exists cannot proceed */
        if ( !f.exists() ) {
            stdlog_.debug( "REFRESH TEMPLATE: NO TSF" );
            return false;
        }
        
        /* Get template meta data, recreate meta data if out of date */
        tsMet = getTemplateMetaData( inst, ts.getTemplateName() );
        
        /* If the template meta data was not created not proceed */
        if ( tsMet == null ) {
            stdlog_.debug( "REFRESH TEMPLATE: NO META DATA" );
            return false;
        }
        
        /* Had the tsf file or the instrument version changed? check consistency */
        if ( fullRefresh ||
             inst.getVersionNumber() != ts.getVersion() ||
             f.lastModified() != ts.getLastModified()  ) {
            
            /* Params may have changed, pul things together and update parameter list */
            refreshParameters( ts, tsMet );
            
        }
        else {	
            
            /* Keep old parameters, just update the meta data object */
            ts.setMetaData( tsMet );
            // setMetaData must come first, since this reads the new meta data's list by position.
            ts.recreateParamMetaData();
            // The display list is rebuilt from the parameters after their meta data has been
            // replaced.
            ts.createDisplayParamList();
        }
        return true;
    }
  
  /** 
   * Refresh the parameter list, by creating a new parameter list with
   * values from the old list, searching in the order they appear.
   *
   * @param ts Template Signature to be refreshed.
   * @param tsMet Template Signature Meta data.
   */
  private static void refreshParameters( TemplateSignature ts, 
                                         TemplateSignatureMetaData tsMet ) {
      
    // The old list is read before the swap. Its values are matched by name and type, not by
    // position.
    Parameter[] oldPlist = ts.getParamList();
    
    /* Update meta data */
    ts.setMetaData( tsMet );
    
    /* Create new list of parameters copying the contents */
    ParamMetaData[] pMetaList = tsMet.getParamList();
    // New parameters with no old match, and fixed ones, keep the values CreateParam gives them.
    Parameter[] newlist = new Parameter[pMetaList.length];
    
    /* For each parameter meta data */
    for ( int j = 0; j < pMetaList.length; j++ ) {
      
      /* Create new parameter based on the meta data */
      newlist[j] = CreateParam.Create ( pMetaList[j] );
      
      /* Seek for an equivalent old parameter */
      for ( int k = 0; k < oldPlist.length; k++ ) {
        
        /* Parameter has the same name and type and is not fixed, copy parameter value */
        if ( ( pMetaList[j].getParameterName().equals( oldPlist[k].getParameterName() ) ) &&
             ( pMetaList[j].getType().equals( oldPlist[k].getType() ) ) &&
             ( !pMetaList[j].isFixed() ) ) {
          
          String value = oldPlist[k].getValue ();
          // With duplicate old names the last match overwrites earlier ones. For example, old X=1
          // then X=2 gives the new X the value 2.
          newlist[j].setValue ( value );
        }
      }
    }
    
    /* Recreate parameter list    */
    ts.setParamList ( newlist );
  }
}
