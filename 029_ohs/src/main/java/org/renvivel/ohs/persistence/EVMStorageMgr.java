package org.renvivel.ohs.persistence;

import java.io.IOException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Stores and checks in an object via prior verification by the EVM.
 * If the EVM fails to verify the Object, it is not checked in.
 * The verification result is retrieved from the particular EVM
 * used. When verifying the object, multi objects in the StorableObject
 * are used, i.e. StorableObjects associated with the database.
 */
public class EVMStorageMgr extends DecoratorStorageManager {
  
  /** Apache Logging */
  private static Category stdlog_ = Category.getInstance(EVMStorageMgr.class);
    
  /** A string buffer to use for message information */
  protected StringBuffer msgLog_;
  
  /** The dbase connection to use for retrieving a CalibrationBlock dependencies from the database */
  private StorageManager phase1DataSource_;
  
  /**
   * @see StorageManager#checkIn
   */
  public void checkIn(StorageManager.MultiObjSpec[] obs) 
  						throws ObjectIOException{
    // Verification comes first, and a failure stops the decorated checkIn from running.
    boolean ok = doVerify(obs);
    stdlog_.debug("EVMStorageMgr checkIn call to evm verification = " + ok);

    if (ok) {
      super.checkIn(obs);
    }
  }
  
  /**
   * @see StorageManager#verifyObject
   */
  public boolean verifyObject(StorageManager.MultiObjSpec[] obs) throws ObjectIOException{
    // Short-circuit: when the EVM check fails, the decorated manager is never asked to verify.
    return doVerify(obs) && super.verifyObject(obs);
  }

  /**
   * Verify a StorableObject with a pluggable
   * evm if one is configured.
   */
  public synchronized boolean doVerify(StorageManager.MultiObjSpec[] obs) 
                                                             throws ObjectIOException{
    // Synchronized because msgLog_ is reset and filled here and is shared with getErrorMsg.
    try{
      // Each run starts a new buffer, so getErrorMsg only reports the latest verification.
      setErrorMsg();  
      int nofFailed = 0;
      CalibrationBlock calBlock = null;

      // Check the multiObject against the evm here
      for(int loop = (obs.length - 1); loop >= 0; loop--){
 
        if (obs[loop].obj.getObject() instanceof CalibrationBlock)
        {
          // The block is rebuilt from the whole obs array, not just this entry, with dependencies
          // loaded through phase1DataSource_.
          calBlock = MultiObjSpec.fromMultiObjSpecToCalBlock(obs, phase1DataSource_);
          stdlog_.debug("EVMStorage id: " + calBlock.getDbaseId());
          stdlog_.debug("EVMStorage name: " + calBlock.getName());
          // A zero database id is taken to mean the block has no stored id yet, so only the name
          // is logged.
          if(calBlock.getDbaseId() != 0) {
            String str = "" + Config.getCfg().uniqueToTableId(calBlock.getDbaseId());
            // This padded string is built but never used in the message.
            for( int padl=0 ;padl<(10 - str.length());padl++)
             str += ' ';   
            msgLog_.append("\nId: " + Config.getCfg().uniqueToTableId(calBlock.getDbaseId()) 
              + " Name: " + calBlock.getName() + " - ");
          }
          else {
            msgLog_.append("\nName: " + calBlock.getName() + " - ");
          }
        
          String evmErrorMessage = new String();
          String aCATMessage = new String();
          boolean ok = true;
          StringBuffer prefix = new StringBuffer();        
          StringBuffer suffix = new StringBuffer();  
          // With no EVM configured nothing is checked for this block and it adds no failure.
          if(P2PPEvmExecutor.evmConfigured()) {
            P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();
            if (!evm.isInitialized()) {
              // An EVM that failed to start counts as a failed verification, with its status text.
              ok = false;
              evmErrorMessage = "Verification not performed, verification module failed to initialize: "+evm.getStatusString();
            }
            else {
              StringBuffer evmerrs = new StringBuffer();
              ok = evm.verify(calBlock, evmerrs, prefix, suffix);
              evmErrorMessage = evmerrs.toString();
              if(evmErrorMessage.length() > 0)
                evmErrorMessage = "\n" + evmErrorMessage + '\n';
            }

            if (prefix.length()>0) msgLog_.append(prefix.toString());            
            if(!ok) {
              msgLog_.append("FAILED");
              msgLog_.append(evmErrorMessage.toString());
              nofFailed++;
            }
            else
              msgLog_.append(" OK\n");
            if (suffix.length()>0) msgLog_.append(suffix.toString());
          }      
        
        }
      }

      // Failures are collected over all blocks before throwing, so one exception reports every
      // failed block.
      if(nofFailed > 0)
        throw new ObjectIOException(msgLog_.toString());
    } catch(IOException e){
        ErrorMessages.announceIOError(null, e);
        msgLog_.append(e);
        return (false);
    }
    return(true);      
  }
  
  /**
   * Return the latest error message from a verification test
   *
   * @return Error string describing last verification error
   */
  public String getErrorMsg(){
    // Throws NullPointerException if called before any doVerify or setErrorMsg, since msgLog_
    // starts null.
    return(msgLog_.toString());
  }

  /**
   * Clear the verification error buffer
   *
   */
  public void setErrorMsg(){
    msgLog_ = new StringBuffer();
  }
  
  /**
   * Create a new EVMStorageManager to perform EVM verification
   * 
   * @param stMgr the decorated storage manager, this storage manager is used 
   * to store and check in the object
   * 
   * @param phase1DS the storage manager providing the dependencies for the CalibrationBlock
   * to be verified. For real-time verification this will be the storage manager of the 
   * stMgr parameter for late verification this will be a Phase I database transaction object
   */
  public EVMStorageMgr(StorageManager stMgr, StorageManager phase1DS) {
    super(stMgr);
    phase1DataSource_ = phase1DS;
  }

}
