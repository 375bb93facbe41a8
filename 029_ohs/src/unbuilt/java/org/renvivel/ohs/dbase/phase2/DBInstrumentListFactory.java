/*
 * Supplies instrument lists that download missing packages: each getInstrumentList call builds a
 * new DBInstrumentList with the cache directory given here, and that list normalises it.
 */
package org.renvivel.ohs.dbase.phase2;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;

/**
 * Instantiate a DBInstrumentList.
 *
 */
 
public class DBInstrumentListFactory implements InstrumentListFactory {
    private String ipCacheDir_ = null;
    
    /** Constructor. */
    public DBInstrumentListFactory(String ipCacheDir) {
        ipCacheDir_ = ipCacheDir;
    }
    
    public InstrumentList getInstrumentList() {
        return new DBInstrumentList(ipCacheDir_);
    }
}
