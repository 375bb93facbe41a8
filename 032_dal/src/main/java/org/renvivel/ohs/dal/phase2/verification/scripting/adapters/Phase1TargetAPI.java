/*
 * Declares script access to a phase 1 target's identity, coordinates, time targets, run
 * references, programme and baseline, all as strings.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

public interface Phase1TargetAPI {
    String getName() ;

    String getId() ;

    String getRightAscension() ;

    String getDeclination() ;

    String getTimeTargets() ;

    String getRunReferences()  ;

    String getProgrammeId()  ;

    String getVltiBaseline()  ;
}
