package org.renvivel.ohs.scripting;

import org.apache.log4j.Category;

/**
 * Toplevel class for the scripting interface to observation blocks.
 * The most recently constructed instance is available via getInstance().
 */

public abstract class ScriptingBox {

    //
    private static Category stdlog_ = Category.getInstance(ScriptingBox.class);


  //--------------------------------
  //----- Class Data ---------------
  //--------------------------------
  private static ScriptingBox instance_;

  /**
   * Version tag reported to scripts through getVersion.
   */
  private static final String version = "OBData_ScriptingBox_1_1";

  protected ScriptingUtilities scriptingUtils;

  //--------------------------------
  //----- Class Methods ------------
  //--------------------------------

  public static ScriptingBox getInstance() {

    // Null until some subclass has been constructed; callers must handle a null return.
    if(instance_ == null) {
      System.out.println("!!!!!!!!!!!!!!!!! Imoending Disaster");
    }
    return instance_;
  }

  //--------------------------------
  //----- Instance Methods ---------
  //--------------------------------

  public String getVersion(){
    return(version);
  }

  /**
   * All message levels are logged at debug level, with the level given only as a text prefix.
   */
  public void infoMessage(String msg){
	  stdlog_.debug( "INFO: "+msg);
  }

  public void warningMessage(String msg){
	  stdlog_.debug( "WARNING: "+msg);
  }

  public void errorMessage(String msg){
	  stdlog_.debug( "ERROR: "+msg);
  }

  public void headerMessage(String msg){
	  stdlog_.debug( "REPORT HEADER: "+msg);
  }

  public void footerMessage(String msg){
	  stdlog_.debug( "REPORT FOOTER: "+msg);
  }

  public void clearWarnings(){
  }

  public void clearErrors(){
  }

  public ScriptingUtilities getUtils(){
    // A default utilities object is created on first use unless one was set earlier.
    if(scriptingUtils == null){
      scriptingUtils = new ScriptingUtilities();
    }
    return(scriptingUtils);
  }

  public void setUtils(ScriptingUtilities su){
    // A null argument is ignored, so the current utilities object is kept.
    if(su !=null){
      scriptingUtils = su;
    }
  }

  //
  //------  Abstract Methods ----------
  //
  /**
   * Get Number of Observation Blocks
   */
  public abstract int getNumberOfObservationBlocks();

  /**
   * Get Observation Block at Index.
   */
  public abstract ObservationBlockAPI getObservationBlockAt(int index);

  /**
   * Makes this instance the one returned by getInstance().
   */

  public ScriptingBox(){
    // Each new instance replaces the previous one, so the most recent construction wins.
    instance_ = this;
  }

}
