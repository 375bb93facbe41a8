/*
 * Declares the read-only constraint set view offered to verification scripts: mostly string-valued
 * measurements, plus integer moon distance, twilight and telescope temperature.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Adapter for the ConstraintSet class
 *
 */
public interface ConstraintSetAPI {

    String getAirmass();

    String getFractionalLunarIllumination();

    String getSkyTransparency();

    int getMoonAngularDistance();

    int getTwilight();

    String getStrehlRatio();

    String getSeeing();

    int getTelTemp() ;

    String getWatervapour();

    String getDescription();

    String getName();

    String getBaseline();

    String getId();

    String getAtm();

    String getContrast() ;
}
