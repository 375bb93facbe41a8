package org.renvivel.ohs.persistence.dbase;

/**
 * The common base of the database handlers of targets (the Phase 1 targets of a programme and the
 * Phase 2 target packages of an observation block): a DbaseIOHandler whose managed class is a
 * target.
 */
public abstract class DbaseHandlerBaseTG extends DbaseIOHandler {

}
