package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.instruments.InstrCfg;

/**
 * The directory is looked up through the current AppConfig on each call, so it follows
 * setAppConfig. It needs an initialised AppConfig that has a dirCfg_.
 */
public class MyInstrCfg extends InstrCfg {
   /**
    * returns the full path of the instruments directory
    *
    */
   public String getInstrumDir() {
      return (AppConfig.getAppConfig().getInstrumDir());
   }
}
