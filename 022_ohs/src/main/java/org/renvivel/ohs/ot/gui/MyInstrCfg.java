package org.renvivel.ohs.ot.gui;

import java.io.File;

import org.renvivel.ohs.instruments.InstrCfg;

/**
 *  This class provides the application specific instrument configuration
 */
public class MyInstrCfg extends InstrCfg{

	/*
	 * subclasses must define this method
	 */
	public String getInstrumDir(){
		// The path depends on the working directory at startup: "instruments" inside it.
		return (new File("instruments").getAbsolutePath( ));
	}
	
}
