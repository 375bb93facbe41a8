/*
 * Wraps a domain ConstraintSet and exposes it through ConstraintSetAPI, turning numeric fields
 * into strings for scripts. Airmass, lunar illumination, id, seeing, Strehl ratio, water vapour
 * and contrast are reported as "-1" when absent. A missing baseline becomes an empty string. Name,
 * description, transparency and atm pass through unchanged, while telescope temperature is a fixed
 * 0 with a logged warning.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.ConstraintSet;

/**
 * Adapter for the ConstraintSet class
 *
 */
public class ConstraintSetAdapter implements ConstraintSetAPI {


    private static final Logger LOG = Logger.getLogger(ConstraintSetAdapter.class);
    /**
     * Every getter except getTelTemp dereferences this, so a null set passed to the constructor
     * makes those calls throw NullPointerException.
     */
    private ConstraintSet constraintSet;

    /**
     * Constructor.
     * @param   constraintSet   wrapped class
     */
    public ConstraintSetAdapter(ConstraintSet constraintSet) {
        this.constraintSet = constraintSet;
    }

    /**
     * A null airmass is reported as "-1".
     */
    public String getAirmass() {
        if (constraintSet.getAirmass() == null) {
            return "-1";
        }
        // String.valueOf gives the value's decimal text, so scripts compare strings, with "-1"
        // marking absence.
        return String.valueOf(constraintSet.getAirmass());
    }

    public String getBaseline() {
        // A missing baseline gives "" rather than the "-1" used for missing numbers.
        if (constraintSet.getBaseline() == null) {
            return "";
        } else {
            return constraintSet.getBaseline().getBaselineName();
        }
    }

    public String getDescription() {
        return constraintSet.getItemDescription();
    }

    public String getFractionalLunarIllumination() {
        Float fli = constraintSet.getFli();
        if (fli == null) {
            return "-1";
        }
        else {
            return String.valueOf(constraintSet.getFli());
        }
    }

    public String getId() {
        Integer csId = constraintSet.getObId();
        if (csId == null ) {
            return "-1";
        }
        return String.valueOf(constraintSet.getObId());

    }

    public int getMoonAngularDistance() {
        // Returned as an int with no null substitution, unlike the string-valued measurements.
        return constraintSet.getMoonDistance();
    }

    public int getTwilight() {
        return constraintSet.getTwilight();
    }

    public String getName() {
        return constraintSet.getItemName();
    }

    public String getSeeing() {
        Float seeing = constraintSet.getSeeing() ;
        if (seeing == null) {
            return "-1";
        }
        else {
            return String.valueOf(constraintSet.getSeeing());
        }
    }

    public String getSkyTransparency() {
        return constraintSet.getSkyTransparency();
    }

    public String getStrehlRatio() {
        Float strehlRatio = constraintSet.getStrehlRatio() ;
        if (strehlRatio == null) {
            return "-1";
        }
        else {
            return String.valueOf(constraintSet.getStrehlRatio());
        }
    }

    public int getTelTemp() {
        // Logs a warning on every call and never reads the wrapped set.
        LOG.warn("telescope temperature is no longer supported by the constraint set");
        return 0;
    }

    public String getWatervapour() {
        Float waterVapour = constraintSet.getWatervapour();
        if (waterVapour == null) {
            return "-1";
        }
        else {
            return String.valueOf(constraintSet.getWatervapour());
        }
    }

    public String getAtm() {
        return constraintSet.getAtm();
    }

    @Override
    public String getContrast() {
        Float contrast = constraintSet.getContrast()  ;
        if (contrast == null) {
            // Same "-1" convention as the other nullable numeric fields.
            return "-1";
        }
        else {
            return String.valueOf(constraintSet.getContrast());
        }
    }
}
