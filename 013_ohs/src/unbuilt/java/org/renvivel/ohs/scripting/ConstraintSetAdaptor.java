/*
 * Presents a ConstraintSet to scripts as ConstraintSetAPI and reads each value from the wrapped
 * set on every call. Airmass, lunar illumination and seeing come back as strings through
 * concatenation. Moon distance, telescope temperature and Strehl ratio keep their numeric types,
 * and text values go through ScriptingUtilities.nullToEmptyString.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.persistence.Config;

public class ConstraintSetAdaptor implements ConstraintSetAPI {

    private ConstraintSet cSet_ = null;

    /**
     * The set is not checked here; with a null set, every getter except getName throws
     * NullPointerException.
     */
    public ConstraintSetAdaptor(ConstraintSet conSet){
        cSet_ = conSet;
    }
    /**
     * Get the airmass constraint.
     */
    public String  getAirmass(){
        return ""+cSet_.getAirmass();
    }
    /**
     * Get the fractional lunar illumination constraint.
     */
    public String  getFractionalLunarIllumination(){
        return ""+cSet_.getFractionalLunarIllumination();
    }
    public String  getSkyTransparency(){
        return ScriptingUtilities.nullToEmptyString(cSet_.getSkyTransparency());
    }
    public int getMoonAngularDistance(){
        return cSet_.getMoonAngularDistance();
    }

    public String  getSeeing(){
        return ""+cSet_.getSeeing();
    }
    public  int getTelTemp(){
        return cSet_.getTelTemp();
    }
    public  String getWaterVapour(){
        return ScriptingUtilities.nullToEmptyString(cSet_.getWaterVapour());
    }
    public  float getStrehlRatio() {
       return cSet_.getStrehlRatio();
    }
    public  String getBaseline(){
       return cSet_.getBaseline();
    }

    public String getDescription(){
        return ScriptingUtilities.nullToEmptyString(cSet_.getDescription());
    }

    public String getName(){
        // The name comes from a static method, so every adaptor reports the same name.
        return ConstraintSet.getDisplayName();
    }

    public String getId() {
      String rc = "";
      // A nonzero database id takes precedence over the local id. Whichever is used goes through
      // Config.uniqueToTableId before it becomes a string.
      if (cSet_.getDbaseId() != 0) {
        rc = "" + Config.getCfg().uniqueToTableId(cSet_.getDbaseId());
      } else {
        rc = "" + Config.getCfg().uniqueToTableId(cSet_.getId());
      }
      return rc;
    }

}
