/*
 * Mutable pair of public fields with no constructor logic; both fields start as null.
 */
package org.renvivel.ohs.dbase.phase1;

/**
 * Plain holder for one proposal of a user in a cycle: its proposal id and title,
 * as EsoUsersDBIO reads them.
 */
public class Proposal {
    public String proposalID_;
    public String title_;
}
