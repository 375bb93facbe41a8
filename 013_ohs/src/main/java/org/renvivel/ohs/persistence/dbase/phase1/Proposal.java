package org.renvivel.ohs.persistence.dbase.phase1;

/**
 * A programme's proposal id and title, as the users' queries of this package return them: the
 * dbase.phase1 one.
 */
public class Proposal extends org.renvivel.ohs.dbase.phase1.Proposal {
}
