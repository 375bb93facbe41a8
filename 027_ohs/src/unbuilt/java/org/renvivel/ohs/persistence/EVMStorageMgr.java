/*
 * Wraps another storage manager and makes check-in and verification depend on a local
 * calibration-block check. Each such call first runs doVerify over the object specs, and the call
 * reaches the wrapped manager only when doVerify returns true. doVerify rebuilds a calibration
 * block from the specs using the separate phase-1 data source and runs it through the EVM executor
 * when one is configured. It collects a readable report in msgLog_, which is reset at the start of
 * each verification and read afterwards through getErrorMsg.
 */
package org.renvivel.ohs.persistence;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.evm.EvmExecutorImpl;

public class EVMStorageMgr extends DecoratorStorageManager {
	private static Logger stdlog_ = Logger.getLogger(EVMStorageMgr.class);
	/**
	 * Report of the latest verification; it stays null until setErrorMsg or doVerify has run, so
	 * getErrorMsg called earlier throws NullPointerException.
	 */
	protected StringBuffer msgLog_;
	private StorageManager phase1DataSource_;

	public EVMStorageMgr(StorageManager stMgr, StorageManager phase1DataSource) {
		super(stMgr);
		phase1DataSource_ = phase1DataSource;
	}

	/**
	 * A false result skips the check-in silently; a failed EVM check instead surfaces as the
	 * ObjectIOException thrown from doVerify.
	 */
	public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
		boolean passed = doVerify(moi);
		stdlog_.debug("EVMStorageMgr checkIn call to evm verification = " + passed);
		if (passed)
			super.checkIn(moi);
	}

	public boolean verifyObject(MultiObjSpec[] moi) throws ObjectIOException {
		boolean passed = doVerify(moi);
		return (passed ? super.verifyObject(moi) : false);
	}

	/**
	 * Synchronized because every call replaces and appends to the shared msgLog_.
	 */
	public synchronized boolean doVerify(MultiObjSpec[] moi) throws ObjectIOException {
		try {
			setErrorMsg();
			int numErrs_ = 0;
			CalibrationBlock cb = null;

			// Walks the specs from last to first, and each CalibrationBlock found rebuilds cb from
			// the whole array.
			for (int j = moi.length - 1; j >= 0; --j) {
				StorableObject sobj = moi[j].obj.getObject();
				if (sobj instanceof CalibrationBlock) {
					// build the calibration block from the object specs
					cb = MultiObjSpec.fromMultiObjSpecToCalBlock(moi, phase1DataSource_);
					stdlog_.debug("EVMStorage id: " + cb.getDbaseId());
					stdlog_.debug("EVMStorage name: " + cb.getName());
					// A zero dbase id is logged by name only.
					if (cb.getDbaseId() != 0) {
						String dbID = "" + Config.getCfg().uniqueToTableId(cb.getDbaseId());
						for (int i = 0; i < 10 - dbID.length(); i++) {
							dbID = dbID + " ";
						}
						msgLog_.append("\nId: " + Config.getCfg().uniqueToTableId(cb.getDbaseId())
								+ " Name: " + cb.getName() + " - ");
					} else {
						msgLog_.append("\nName: " + cb.getName() + " - ");
					}
					String stage2VerifErrors = new String();

					String singleBOVerifErrors = new String();
					StringBuffer header = new StringBuffer();
					StringBuffer footer = new StringBuffer();
					// Without a configured EVM nothing follows the name and no error is counted,
					// so the method returns true.
					if (EvmExecutorImpl.evmConfigured()) {

						boolean verifyPassed = true;
						EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
						if (!evm.isInitialized()) {
							verifyPassed = false;
							stage2VerifErrors = "Verification not performed, verification module failed to initialize: "
									+ evm.getStatusString();
						} else {
							StringBuffer evmReport = new StringBuffer();
							verifyPassed = evm.verify(cb, evmReport, header, footer);
							stage2VerifErrors = evmReport.toString();
							if (stage2VerifErrors.length() > 0)
								stage2VerifErrors = "\n" + stage2VerifErrors + "\n";
						}
						if (header.length() > 0)
							msgLog_.append(header.toString());
						if (!verifyPassed) {
							msgLog_.append("FAILED");
							msgLog_.append(stage2VerifErrors.toString());
							numErrs_++;
						} else
							msgLog_.append(" OK\n");

						if (footer.length() > 0)
							msgLog_.append(footer.toString());
					}
				}
			}
			// Any failed block turns the whole report into an exception.
			if (numErrs_ > 0)
				throw new ObjectIOException(msgLog_.toString());

		}

		catch (IOException e)
		{
			// The I/O error is shown to the user and appended to the report, and false makes both
			// callers skip delegation.
			ErrorMessages.announceIOError(null, e);
			msgLog_.append(e);
			return false;
		}
		return true;
	}

	public String getErrorMsg() {
		return msgLog_.toString();
	}

	public void setErrorMsg() {
		msgLog_ = new StringBuffer();
	}

}
