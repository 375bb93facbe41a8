/*
 * Supplies a fresh InstrumentList from its no-argument constructor on every call, so callers never
 * share one instance through this factory.
 */
package org.renvivel.ohs.instruments;

public class DefaultInstrumentListFactory implements InstrumentListFactory {

    @Override
    public InstrumentList getInstrumentList(){
        return new InstrumentList();
    }

}
