/*
 * Returns the absolute path of "instruments", resolved against the working directory.
 */
package org.renvivel.ohs.ot;

import java.io.File;

import org.renvivel.ohs.instruments.InstrCfg;

public class MyInstrCfg extends InstrCfg {
  
public String getInstrumDir() {
    return new File("instruments").getAbsolutePath();
 }

}
