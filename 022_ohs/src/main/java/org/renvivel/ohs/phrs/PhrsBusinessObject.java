/*
 * Adds nothing to dfs.PhrsBusinessObject except a type of its own for this package's objects and
 * SQL handlers.
 */
package org.renvivel.ohs.phrs;

/**
 * Base of the business objects of the older ohs.phrs model (EsoUser, ObsProgramme, OpcReferee,
 * OpcSubpanel, ObsRun): the id and property-change notification of dfs.PhrsBusinessObject.
 */
public class PhrsBusinessObject extends org.renvivel.ohs.dfs.PhrsBusinessObject {

    public PhrsBusinessObject() {
        super();
    }
}
