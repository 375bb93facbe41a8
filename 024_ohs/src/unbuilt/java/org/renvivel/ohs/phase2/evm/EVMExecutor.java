/*
 * Wraps an EVMImpl created by reflection from the class named in scriptingEVMImplClassName and
 * forwards each call to it. The constructor instantiates that class and calls initImpl. If
 * loading, creating or initialising fails, disable installs a DummyEVMImpl and keeps the error
 * text, which getStatusString returns in place of "ok". isInitialized tells the two cases apart,
 * which matters because the dummy throws on verify, runScript and calculateETCS. Those three
 * methods are synchronized, so on one executor only one of them runs at a time.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

public class EVMExecutor {

	private EVMImpl evmImpl_ = null;

	private String evmStatus_; // "ok" when initialized, otherwise the error text

	/**
	 * Public and not final, so it can be changed before an executor is built to load another
	 * class.
	 */
	public static String scriptingEVMImplClassName = "org.renvivel.ohs.scripting.ScriptingEVMImpl";

	public EVMExecutor(String[] args, EVMScriptFinder finder) {
		String status = "unknown error";

		try {
			Class cls = Class.forName(scriptingEVMImplClassName);
			if (cls != null) {
				evmImpl_ = (EVMImpl) cls.newInstance();
				evmImpl_.initImpl(args, finder);
			} else
				status = "EVM Implementation Class not found";

		} catch (EVMException ee) {
			status = ee.toString();
			evmImpl_ = null;
		} catch (ClassNotFoundException ee) {
			status = ee.toString();
			evmImpl_ = null;
		} catch (IllegalAccessException ee) {
			status = ee.toString();
			evmImpl_ = null;
		} catch (InstantiationException ee) {
			status = ee.toString();
			evmImpl_ = null;
		}

		if (evmImpl_ == null) {
			System.out.println("!!!!!!!!!!!!!! Error : " + status);
			disable(status);
		} else
			evmStatus_ = new String("ok");
	}

	public boolean isInitialized() {
		return (evmImpl_ != null && !(evmImpl_ instanceof DummyEVMImpl));
	}

	public synchronized void verify(CalibrationBlock[] cbs) throws EVMException {
		evmImpl_.verifyImpl(cbs);
	}

	public synchronized void calculateETCS(CalibrationBlock[] cbs) throws EVMException {
		evmImpl_.calculateETCSImpl(cbs);
	}

	public void setScriptTimeout(long millis) {
		evmImpl_.setScriptTimeoutImpl(millis);
	}

	public long getScriptTimeout() {
		return evmImpl_.getScriptTimeoutImpl();
	}

	public String[] getSupportedScriptExtensions() {
		return evmImpl_.getSupportedScriptExtensionsImpl();
	}

	public synchronized void runScript(File f) throws EVMException {
		evmImpl_.runScriptImpl(f);

	}

	public void addEVMMessageListener(EVMMessageListener recv) {
		evmImpl_.addEVMMessageListenerImpl(recv);
	}

	public void removeEVMMessageListener(EVMMessageListener recv) {
		evmImpl_.removeEVMMessageListenerImpl(recv);
	}

	/**
	 * Subclasses also call this after construction, which makes isInitialized return false from
	 * then on.
	 */
	protected void disable(String status) {
		evmImpl_ = new DummyEVMImpl();
		evmStatus_ = status;
	}

	public String getStatusString() {
		return evmStatus_;
	}

}
