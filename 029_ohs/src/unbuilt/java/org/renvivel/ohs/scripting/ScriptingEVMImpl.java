package org.renvivel.ohs.scripting;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.EVMImpl;
import org.renvivel.ohs.phase2.evm.EVMMessageListener;
import org.renvivel.ohs.phase2.evm.EVMScriptFinder;

/**
* An implementation of the EVM that scripts may access. When used from
* scripts, this EVM uses the observation blocks being verified.
*
*/
public class ScriptingEVMImpl extends ScriptingBox implements EVMImpl {

  //--------------------------------------------------------------------------
  // DATA
  //--------------------------------------------------------------------------

  /**
  * Stdlog logging.
  */
  protected static Category stdlog_= Category.getInstance(ScriptingEVMImpl.class);

  /**
  * The arry of ObservationBlockAPI objects that an EVM script will
  * operate on.
  */
  private ObservationBlockAPI[] testObs_;

  /**
  * Class that can locate scripts associated with Observation Blocks.
  */
  private EVMScriptFinder scriptFinder_;

  /**
  * Objects that listen to error or informational messages.
  */
  private Vector messageListeners_;

  /**
  * The script timeout.
  */
  private long scriptTimeout_;

  //----------------------------------------------------------------------
  // PUBLIC IMPLEMENTATION
  //----------------------------------------------------------------------

  /**
  * See {@link org.renvivel.ohs.phase2.evm.EVMImpl#initImpl(String[],
  * EVMScriptFinder) EVMImpl}.
  * @param scriptExtensions      The extensions supported.
  * @exception org.renvivel.ohs.phase2.evm.EVMException Problem instatiating EVM.
  */
  public void initImpl(String[] scriptExtensions, EVMScriptFinder scriptFinder)throws EVMException{
    // Both the extension list and the finder are required, so an empty array counts as a failure
    // and not as "no scripts".
    if(scriptExtensions==null || scriptExtensions.length ==0 || scriptFinder == null)
      throw new EVMException("Empty or null parameters");

    // The finder is stored before any interpreter is registered, so if a later extension fails the
    // finder stays set while the interpreters already added stay registered.
    scriptFinder_ = scriptFinder;

    ScriptInterpreterManager scManager=ScriptInterpreterManager.getInstance();
    // Every failure inside the loop, including the EVMException thrown for a missing driver, is
    // rewrapped below, so only the message text survives.
    try{
      for(int i=0;i<scriptExtensions.length;i++)
        if(!scManager.addScriptInterpreter(scriptExtensions[i]))
          throw new EVMException ("Script driver not found: "+scriptExtensions[i]);
    }catch(Exception e){
      throw new EVMException(e.getMessage());
    }
  }

  /**
   * Wraps blocks[first] up to, but not including, blocks[last] as script-visible adaptors, so the
   * array length is last-first. For example, first=2 and last=3 gives one entry holding blocks[2].
   * A null blocks always gives an empty array, and the indexes are then ignored.
   */
  private final void setOBsForTesting(CalibrationBlock[] blocks, int first, int last) {
    if (blocks != null) {
      testObs_ = new ObservationBlockAPI[last-first];
      for (int i = first; i < last; ++i) {
        testObs_[i-first] = new ObservationBlockAdaptor(blocks[i]);
      }
    } //end if
    else {
      testObs_ = new ObservationBlockAPI[0];
    }
  }

  /**
  * Run the EVM scripts found for each block.
  * @param blocks       The blocks being verified.
  * @exception org.renvivel.ohs.phase2.evm.EVMException Problem identifying scripts.
  */
  public void verifyImpl(CalibrationBlock[] blocks)
  throws EVMException{
    // Each block is searched and run on its own, so scripts only ever see a single-element
    // testObs_ holding the current block. A null blocks array throws NullPointerException here.
    Vector scripts = null;

    for(int i = 0; i < blocks.length; ++i) {
        scripts=scriptFinder_.findScriptsEVM(blocks[i]);
        runScripts(blocks, i, scripts);
    }
  }


  /**
   * The window is a single block, startIndex to startIndex+1, so getObservationBlockAt(0) is
   * always the block the scripts were found for.
   */
  public void runScripts(CalibrationBlock[] blocks, int startIndex, Vector scripts )
  throws EVMException {
    if (scripts != null && scripts.size() > 0) {
      stdlog_.info("EVM: Performing EVM tests.");
      setOBsForTesting(blocks, startIndex, startIndex + 1);
      runScript(scripts);
    }
    else {
      stdlog_.info("EVM: Initialized but no EVM scripts located for this instrument.");
    }

  }

  /**
   * Same as runScripts, but when there are no scripts nothing is logged.
   */
  public void runExecScripts(CalibrationBlock[] blocks, int startIndex, Vector scripts )
  throws EVMException {
    if (scripts != null && scripts.size() > 0) {
      stdlog_.info("EVM: Performing EVM tests.");
      setOBsForTesting(blocks, startIndex, startIndex + 1);
      runScript(scripts);
    }
  }  // end runExecScripts


 /**
  * Run the execution time scripts found for each block.
  * @param blocks The blocks to calculate execution times for.
  * @exception org.renvivel.ohs.phase2.evm.EVMException Problem with exec time calc.
  */
  public void calculateETCSImpl(CalibrationBlock[] blocks) throws EVMException{

    // Mirrors verifyImpl, but asks the finder for execution-time scripts instead of EVM scripts.
    stdlog_.debug(">>>>>>>>>IN ETCS IMPLEMENTATION");
    Vector scripts = null;
    for(int i = 0; i < blocks.length; ++i) {
        scripts = scriptFinder_.findScriptsExecTime(blocks[i]);
        runExecScripts(blocks, i, scripts);
    }
  }

  /**
  * Run the scripts in a Vector of Files.
  * @param scripts The script Files to run.
  * @exception org.renvivel.ohs.phase2.evm.EVMException Problem running script.
  */
  private final void runScript(Vector scripts)throws EVMException{
    // Scripts run in Vector order. The first non-File entry or failing script throws, and the
    // scripts after it do not run.
    for(int i=0;i<scripts.size();i++){
      Object o=scripts.elementAt(i);
      if(o instanceof File)
        runScriptImpl((File)o);
      else
        throw new EVMException("Non-File object returned by EVMScriptFinder");
    }
  }

  /**
  * See {@link org.renvivel.ohs.phase2.evm.EVMImpl#setScriptTimeoutImpl(long)
  * EVMImpl}.
  */
  public void setScriptTimeoutImpl(long t){
    scriptTimeout_=t;
  }

  public long getScriptTimeoutImpl(){
    return scriptTimeout_;
  }

  public String[] getSupportedScriptExtensionsImpl(){
    return ScriptInterpreterManager.getInstance().getFileExtensions();
  }

  //---------------------------------------------------------------------------
  // INTERFACE SUPPORT
  //---------------------------------------------------------------------------

  /**
  * Helper method, used by the scripting interface.
  * Runs the input file.
  */
  public void runScriptImpl(File resolvedScriptFile) throws EVMException{

    ScriptInterpreterManager scManager=ScriptInterpreterManager.getInstance();
    ScriptInterpreter si=null;

    // The extension is taken after the last dot. With no dot, i becomes length(), so
    // substring(length()+1) throws and is reported as a missing driver. A name ending in a dot
    // gives "" as the extension.
    String fileName=resolvedScriptFile.getName();
    stdlog_.debug("Filename " + fileName);
    int i;
    if((i=fileName.lastIndexOf('.'))<0)
      i=fileName.length();

    String ext;
    try{
      ext=fileName.substring(i+1);
    }catch(StringIndexOutOfBoundsException e){
      throw new EVMException("No script driver found for: "+resolvedScriptFile.getPath());
    }

    // The interpreter is chosen only by file extension, so it must match one registered in
    // initImpl.
    if((si=scManager.selectInterpreterByFileExt(ext))==null)
      throw new EVMException("No script driver found for: "+resolvedScriptFile.getPath());

    try{
      stdlog_.debug("Executing script");
      si.executeFile(resolvedScriptFile);
    }catch(ScriptInterpreterException e){
      throw new EVMException(e.getMessage());
    }
  }

  /**
  * Add a listner for error and informational messages.
  */
  public void addEVMMessageListenerImpl(EVMMessageListener listener){
    // Null listeners are never stored, so the message loops below can cast and call without a null
    // check.
    if(listener !=null)
      messageListeners_.addElement(listener);
  }

  /**
  * Remove a listner for error and informational messages.
  */
  public void removeEVMMessageListenerImpl(EVMMessageListener listener){
    if(listener !=null)
      messageListeners_.removeElement(listener);
  }

  //----------------------------------------------------------------------
  // EXPOSED IMPLEMENTATION
  //----------------------------------------------------------------------

  /**
  * Get the number of test OBs there are.
  * @return The number of test OBs.
  */
  public int getNumberOfObservationBlocks(){
    // Never throws after construction, because the constructor sets testObs_ to an empty array.
    return testObs_.length;
  }

  /**
  * Get one of the ObservationBlockAPI objects being tested
  * @param idx Which OB to get.
  * @return The ith ObservationBlockAPI.
  */
  public ObservationBlockAPI getObservationBlockAt(int idx){
    // Out-of-range idx throws ArrayIndexOutOfBoundsException. There is no bounds check here.
    return testObs_[idx];
  }

  /**
   * Listeners are called in the order they were added.
   */
  public void infoMessage(String message){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).infoMessage(message);
  }

  public void warningMessage(String message){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).warningMessage(message);
  }

  public void errorMessage(String message){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).errorMessage(message);
  }

  public void headerMessage(String message){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).headerMessage(message);
  }

  public void footerMessage(String message){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).footerMessage(message);
  }

  public void clearWarnings(){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).warningsWereCleared();
  }

  public void clearErrors(){
    Enumeration e=messageListeners_.elements();
    while(e.hasMoreElements())
      ((EVMMessageListener)e.nextElement()).errorsWereCleared();
  }

  //----------------------------------------------------------------------
  // PRIVATE IMPLEMENTATION
  //----------------------------------------------------------------------

  private final void initFields() {
    testObs_ = null;
    scriptFinder_ = null;
    // Must be a fresh Vector, because the add, remove and message methods use it without a null
    // check.
    messageListeners_ = new Vector();
    scriptTimeout_ = 0L;
  }

  //----------------------------------------------------------------------
  // CONSTRUCTION
  //----------------------------------------------------------------------



  public ScriptingEVMImpl(){
    // initFields runs first, so the empty OB array set next is not cleared back to null.
    super();
    initFields();
    // Gives scripts an empty OB list before any verify call.
    setOBsForTesting(null, -1, -1);
  }
}
