/*
 * Gives scripts a read-only view of a ConstraintSet. Numeric values become strings by
 * concatenation with an empty string. Null text fields become empty strings through
 * ScriptingUtilities.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.persistence.Config;

/**
 * Wrap this class around a ConstraintSet instance to provide
 * a scripting view
 */

public class ConstraintSetAdaptor implements ConstraintSetAPI{

   private ConstraintSet cSet_;

   public ConstraintSetAdaptor(ConstraintSet cSet){
     // init clears the field before the argument is stored. With a null argument every getter
     // except getName dereferences null.
     init();
     cSet_ = cSet;
   }

   private final void init(){
     cSet_ = null;
   }

   public String  getAirmass(){
     return(""+cSet_.getAirmass());
   }

   public String  getFractionalLunarIllumination(){
     return(""+cSet_.getFractionalLunarIllumination());
   }

   public String  getSkyTransparency(){
     return(ScriptingUtilities.nullToEmptyString(cSet_.getSkyTransparency()));
   }

   public int  getMoonAngularDistance(){
     return(cSet_.getMoonAngularDistance());
   }

   public String  getSeeing(){
     return(""+cSet_.getSeeing());
   }

   public int  getTelTemp(){
     return(cSet_.getTelTemp());
   }

   public String  getWaterVapour(){
     return(ScriptingUtilities.nullToEmptyString(cSet_.getWaterVapour()));
   }

   public float  getStrehlRatio(){
     return(cSet_.getStrehlRatio());
   }

   public String  getDescription(){
     return(ScriptingUtilities.nullToEmptyString(cSet_.getDescription()));
   }

   public String  getName(){
     // The name comes from a static method of ConstraintSet, so every adaptor returns the same
     // name whatever set it wraps.
     return(ConstraintSet.getDisplayName());
   }

   public String  getId(){
     String re;
     // The database id is used when it is nonzero; otherwise the in-memory id is used. Either one
     // is passed through uniqueToTableId.
     if(cSet_.getDbaseId() != 0){
       re = ""+Config.getCfg().uniqueToTableId(cSet_.getDbaseId());
     }else{
       re = ""+Config.getCfg().uniqueToTableId(cSet_.getId());
     }
     return(re);
   }
}
