/*
 * Adds no members; it gives this package its own base type, which the handlers' hooks take and
 * cast to.
 */
package org.renvivel.ohs.phrs.viewpro;

/**
 * Base of the business objects of ViewPro's distribution model (EsoUser, ObsProgramme, OpcReferee,
 * OpcSubpanel, ObsRun): the id and property-change notification of dfs.PhrsBusinessObject.
 */
public class PhrsBusinessObject extends org.renvivel.ohs.dfs.PhrsBusinessObject {

    public PhrsBusinessObject() {
        super();
    }
}
