package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.persistence.Config;

/**
 * Class that implements the ConstraintSetAPI and works as an
 * adaptor to the ConstraintSet.
 */
public class ConstraintSetAdaptor implements ConstraintSetAPI {

    /** The constraint set that this class takes as source information*/
    private ConstraintSet cSet_ = null;

    /**
     * Contructor that initializes internal private attribute to the
     * constraint set
     */
    public ConstraintSetAdaptor(ConstraintSet conSet) {
        // The set is stored as given and never checked, so a null set fails on the first getter
        // call rather than here.
        cSet_ = conSet;
    }

    /***
     * Retrieve airmass from internal ConstraintSet
     * @return airmass as String
     */
    public String getAirmass() {
        // Concatenating with an empty string turns the numeric value into its decimal text for
        // scripts.
        return "" + cSet_.getAirmass();
    }

    /**
     * Retrieve fractional lunar illumination from internal ConstraintSet
     * @return FLI as String
     */
    public String getFractionalLunarIllumination() {
        return "" + cSet_.getFractionalLunarIllumination();
    }

    /**
     * Retrieve sky transparency from internal ConstraintSet
     * @return sky transparency as String
     */
    public String getSkyTransparency() {
        // Scripts get an empty string rather than null when no transparency is set.
        return ScriptingUtilities.nullToEmptyString(cSet_.getSkyTransparency());
    }

    /**
     * Retrieve moon angular distance from internal ConstraintSet
     * @return moon angular distance as int
     */
    public int getMoonAngularDistance() {
        return cSet_.getMoonAngularDistance();
    }

    /**
     * Retrieve seeing from internal ConstraintSet
     * @return seeing as String
     */
    public String getSeeing() {
        return "" + cSet_.getSeeing();
    }

    /**
     * Retrieve telescope temperature from internal ConstraintSet
     * @return telescope temperature as int
     */
    public int getTelTemp() {
        return cSet_.getTelTemp();
    }

    /**
     * Retrieve amount of water vapour from internal ConstraintSet
     * @return water vapour as String
     */
    public String getWaterVapour() {
        return ScriptingUtilities.nullToEmptyString(cSet_.getWaterVapour());
    }

    /**
     * Retrieve strehl ratio from internal ConstraintSet
     * @return strehl ratio as float
     */
    public float getStrehlRatio() {
        return cSet_.getStrehlRatio();
    }

    /**
     * Retrieve baseline ESO variable from internal ConstraintSet
     * @return baseline ESO variable as String
     */
    public String getBaseline() {
        return cSet_.getBaseline();
    }

    /**
     * Retrieve description from internal ConstraintSet
     * @return description as String
     */
    public String getDescription() {
        return ScriptingUtilities.nullToEmptyString(cSet_.getDescription());
    }

    /**
     * Retrieve the display name of the ConstraintSet class
     *
     * @return name as String
     */
    public String getName() {
        // The name is the class display name shared by every constraint set, not a per-instance
        // name.
        return ConstraintSet.getDisplayName();
    }

    /**
     * Returns the unique database id associated with the constraint set if
     * available. If this id is not present, then the unique id associated with
     * the file is returned.
     * @return database id or file id
     */
    public String getId() {
        String rc;
        // Check for database id first
        if (cSet_.getDbaseId() != 0) {
            // A nonzero database id takes precedence; zero means no database id has been
            // registered.
            rc = "" + Config.getCfg().uniqueToTableId(cSet_.getDbaseId());
        }
        // If there is no registered database id then check for a unique id from a file
        else {
            // Fallback for sets never stored in the database, such as ones loaded from a file.
            rc = "" + Config.getCfg().uniqueToTableId(cSet_.getId());
        }
        return rc;
    }
}
