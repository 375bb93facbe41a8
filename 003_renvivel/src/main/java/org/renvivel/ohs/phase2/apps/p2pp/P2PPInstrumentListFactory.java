package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;

/**
 * This class creates the P2PP instrument lists
 */
public class P2PPInstrumentListFactory implements InstrumentListFactory {
  private String         ipCacheDir_ = null;
  private String instDir_=null;
  private boolean ipMode_;

  /**
   * The cache directory comes last here but is passed last to P2PPInstrumentList too, after the
   * instrument directory.
   */
  public P2PPInstrumentListFactory(boolean ipMode, String instDir, String ipc) {
	ipCacheDir_=ipc;
	instDir_=instDir;
	ipMode_=ipMode;
  }

  /**
   * Gets the instrument list from P2PPInstrumentList
   */
  public InstrumentList getInstrumentList() {
    // Each call builds a new list.
    return new P2PPInstrumentList(ipMode_,instDir_,ipCacheDir_);
  }
}
