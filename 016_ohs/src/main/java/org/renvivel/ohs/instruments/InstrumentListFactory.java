/*
 * Produces the InstrumentList instance that InstrumentList hands out.
 */
package org.renvivel.ohs.instruments;

/**
 * Creates the InstrumentList handed out by InstrumentList; a program may set its own factory
 * with InstrumentList.setInstrumentListFactory.
 */
public interface InstrumentListFactory {

    public InstrumentList getInstrumentList();

}
