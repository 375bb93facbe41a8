/*
 * Supplies P2PP instrument lists: each getInstrumentList call builds a new P2PPInstrumentList over
 * the cache directory given to the constructor.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;

public class P2PPInstrumentListFactory implements InstrumentListFactory {
    private String ipCacheDir_ = null;
    
    /**Creates a new instance of P2PPInstrumentListFactory */
    public P2PPInstrumentListFactory(String tmpFileDir) {
        ipCacheDir_ = tmpFileDir;
    }
    
    public InstrumentList getInstrumentList() {
        // The list constructor stores an empty or null directory as null, and any other as its
        // absolute path.
        return new P2PPInstrumentList(ipCacheDir_);
    }
    
    
}
