/*
 * EVMImpl that EVMExecutor switches to through disable when setup fails. Setup, timeout and
 * listener calls do nothing, the timeout reads 0 and no extensions are reported, while
 * verification, script runs and execution-time calculation throw EVMException.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

public class DummyEVMImpl implements EVMImpl {

  
  public void initImpl(String[] args, EVMScriptFinder finder ) throws EVMException {}

  public void verifyImpl(CalibrationBlock[] cbs ) throws EVMException {
    throw new EVMException("DummyEVMImpl does not support verification");
  }
  public void setScriptTimeoutImpl(long timeout) {}
  public long getScriptTimeoutImpl() {return 0;}
  public String[] getSupportedScriptExtensionsImpl() {return new String[0];}
  public void runScriptImpl(File script) throws EVMException {
    throw new EVMException("DummyEVMImpl can not execute scripts");
  }
  public void addEVMMessageListenerImpl(EVMMessageListener recv) {}
  public void removeEVMMessageListenerImpl(EVMMessageListener recv) {}
  public void calculateETCSImpl(CalibrationBlock[] cbs) throws EVMException {
	    throw new EVMException("DummyEVMImpl cannot execute execution scripts");
  }

}
