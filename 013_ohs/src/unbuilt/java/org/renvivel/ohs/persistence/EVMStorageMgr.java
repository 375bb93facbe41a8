package org.renvivel.ohs.persistence;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.evm.EvmExecutorImpl;

/**
 * The <code>EVMStorageMgr</code> class is a StorageManager 
 * decorator which allows the Execution Verification Module to 
 * catch any request to write to the underlying StorageManager.
 * A successful EVM verification lets the checkIn-process
 * continue.
 */
public class EVMStorageMgr extends DecoratorStorageManager {

  private static Logger stdlog_ =
    Logger.getLogger(EVMStorageMgr.class);

  /**
   * Store the error messages
   */
  protected StringBuffer msgLog_;

  /**
   * Used only to build the calibration block under verification.
   */
  private StorageManager phase1DataSource_;

  public EVMStorageMgr(StorageManager stMgr, StorageManager phase1DataSource) {
      super(stMgr);
      phase1DataSource_ = phase1DataSource;
  }

  /**
   * Overwrites the checkIn method of the 
   * <code>DecoratorStorageManager</code>. The call is delegated 
   * to the other StorageManager if and only if the EVM 
   * verification was successful;
   */
  public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
    // doVerify throws ObjectIOException carrying the message log when any block fails, so the
    // delegation below runs only after verification.
    boolean passed = doVerify(moi);
    stdlog_.debug("EVMStorageMgr checkIn call to evm verification = "
                  + passed);
    if (passed) {
      super.checkIn(moi);
    }
  }

  /**
   * Overwrites the verifyObject method of the 
   * <code>DecoratorStorageManager</code>. The call is delegated 
   * to the other StorageManager if and only if the EVM 
   * verification was successful;
   */
  public boolean verifyObject(MultiObjSpec[] moi)
      throws ObjectIOException {
    boolean passed = doVerify(moi);
    if (passed) {
      return super.verifyObject(moi);
    }

    return false;
  }


  /**
   * The verification of an item is triggered by utilizing 
   * this routine. Verification does only take place when an 
   * EVM configuration is available.
   */
  public synchronized boolean doVerify(MultiObjSpec[] moi)
                                     throws ObjectIOException {
    try {
      setErrorMsg();
      int numErrs_ = 0;
      CalibrationBlock cb = null;

      for (int j = moi.length - 1; j >= 0; j--) {
        StorableObject sobj = moi[j].obj.getObject();

        if (sobj instanceof CalibrationBlock) {
          // The whole array is converted, not element j alone.
          cb = MultiObjSpec.fromMultiObjSpecToCalBlock(moi, phase1DataSource_);
          stdlog_.debug("EVMStorage id: " + cb.getDbaseId());
          stdlog_.debug("EVMStorage name: " + cb.getName());
          // A zero dbase id is logged by name only; otherwise the table id is shown.
          if (cb.getDbaseId() != 0) {
            String dbID = "" +
                          Config.getCfg().uniqueToTableId(cb.getDbaseId());
            for (int i = 0; i < 10 - dbID.length(); i++) {
              dbID = dbID + " ";
            }
                msgLog_.append("\nId: " +
                               Config.getCfg().uniqueToTableId(cb.getDbaseId())
                               + " Name: " + cb.getName() + " - ");
              } else {
                          msgLog_.append("\nName: " + cb.getName() + " - ");
              }
          String stage2VerifErrors = new String();
          String tplSigVerifErrors = new String();
          StringBuffer header = new StringBuffer();
          StringBuffer footer = new StringBuffer();

          // Without an EVM configuration, no check runs and no error is counted.
          if (EvmExecutorImpl.evmConfigured()) {
            boolean verifyPassed = true;
            EvmExecutorImpl evm = EvmExecutorImpl.getInstance();

            // An uninitialized module sets verifyPassed to false, so this case counts as an
            // error.
            if (!evm.isInitialized()) {
              verifyPassed = false;
              stage2VerifErrors =
                  "Verification not performed, verification module failed to initialize: "
                  + evm.getStatusString();

            } else {
              StringBuffer report = new StringBuffer();
              verifyPassed = evm.verify(cb, report, header, footer);
              stage2VerifErrors = report.toString();
              if (stage2VerifErrors.length() > 0) {
                stage2VerifErrors = "\n" + stage2VerifErrors + "\n";
              }
            }
            if (header.length() > 0) {
              msgLog_.append(header.toString());
            }

            if (!verifyPassed) {
              msgLog_.append("FAILED");
              msgLog_.append(stage2VerifErrors.toString());
              numErrs_++;
              } else {
                        msgLog_.append(" OK\n");
            }
            if (footer.length() > 0) {
              msgLog_.append(footer.toString());
            }

          }

        }
      }

      // All blocks are checked before throwing, so the exception message holds the messages for
      // every block.
      if (numErrs_ > 0) {
        throw new ObjectIOException(msgLog_.toString());
      } else {
        return true;
      }


    } catch (IOException e) {
      // The error is shown to the user and logged, and verification then counts as failed.
      ErrorMessages.announceIOError(null, e);
      msgLog_.append(e);

    }

    return false;
  }

  /**
   * Get errorMessages of one checkIn
   */
  public String getErrorMsg() {
    // msgLog_ is null until the first doVerify or setErrorMsg call.
    return msgLog_.toString();
  }

  /**
   * Set errorMessages to empty stringBuffer
   */
  public void setErrorMsg() {
    msgLog_ = new StringBuffer();
  }

}
