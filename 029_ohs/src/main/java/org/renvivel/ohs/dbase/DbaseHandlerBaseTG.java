package org.renvivel.ohs.dbase;

/**
 * The common type of the database handlers of targets (dfs.Target): the
 * Phase 1 targets of a proposal (phase1.DbaseHandlerTG1) and the Phase 2
 * targets of an observation block (phase2.DbaseHandlerTG). Each reads and
 * writes its own tables.
 */
public abstract class DbaseHandlerBaseTG extends DbaseIOHandler {
}
