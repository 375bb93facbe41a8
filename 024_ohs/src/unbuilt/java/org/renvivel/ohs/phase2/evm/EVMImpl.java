/*
 * Operations that EVMExecutor forwards to an implementation: setup with arguments and a script
 * finder, verification and execution-time calculation of blocks, timed script runs, and message
 * listener registration.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

public interface EVMImpl {

	  public void initImpl(String[] args, EVMScriptFinder finder ) throws EVMException;

	  public void verifyImpl(CalibrationBlock[] cbs ) throws EVMException;
	  public void calculateETCSImpl(CalibrationBlock[] cbs ) throws EVMException;
	  public void setScriptTimeoutImpl(long timeoutMilliSeconds);
	  public long getScriptTimeoutImpl();
	  public String[] getSupportedScriptExtensionsImpl();
	  public void runScriptImpl(File script) throws EVMException;
	  public void addEVMMessageListenerImpl(EVMMessageListener recv);
	  public void removeEVMMessageListenerImpl(EVMMessageListener recv);


	}
