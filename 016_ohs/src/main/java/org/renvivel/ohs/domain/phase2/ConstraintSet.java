/*
 * Holds one set of observing-condition values (seeing, sky transparency, airmass, lunar
 * illumination and distance, Strehl ratio, twilight, water vapour, atm code, contrast, baseline)
 * linked to an ObsBlock and an OB id. Callers read and write the values through plain accessors,
 * or read them by a text key through getProperty, which maps a fixed set of key strings onto the
 * same getters. equals and hashCode look at the condition values and the two text labels but not
 * at obId or obsBlock, so sets attached to different blocks can still be equal. clone gives a
 * shallow copy that shares the same ObsBlock and Baseline objects.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.phase2.ATM;

public class ConstraintSet implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final float DEFAULT_SEEING = 1.5f;

    /**
     * Only getProperty writes to this logger, when it is given a key it does not map.
     */
    private static Logger LOG = Logger.getLogger(ConstraintSet.class);

    private Integer obId;
    private ObsBlock obsBlock;
    /**
     * Field initializers give each new instance its starting values; obId, obsBlock and baseline
     * are the only fields that start as null.
     */
    private String itemName = new String("No name");
    private String itemDescription = new String("No description");
    private Float seeing = new Float(0.2);
    private String skyTransparency = "1PHO";
    private Float airmass = new Float(5.0);
    private Float fli = new Float(1.0);
    private Integer moonDistance = new Integer(30);
    private Float strehlRatio = new Float(0.0);
    private Baseline baseline;
    private Integer twilight = new Integer(0);
    private Float watervapour = 0f;
    /**
     * Starts as the code string of ATM.NO_ATM rather than null, so getProperty("Atm") on a fresh
     * instance returns a string.
     */
    private String atm = ATM.NO_ATM.getCode();
    private Float contrast = new Float(0.0);


   /**
    * Default constructor
    */
    public ConstraintSet() {
    }

    // Property accessors

    public ObsBlock getObsBlock() {
        return this.obsBlock;
    }
    
    public void setObsBlock(ObsBlock obsBlocks) {
        this.obsBlock = obsBlocks;
    }

    public String getItemName() {
        return this.itemName;
    }
    
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return this.itemDescription;
    }
    
    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public Float getSeeing() {
        return this.seeing;
    }
    
    public void setSeeing(Float seeing) {
        this.seeing = seeing;
    }

    public String getSkyTransparency() {
        return this.skyTransparency;
    }
    
    public void setSkyTransparency(String skyTransparency) {
        this.skyTransparency = skyTransparency;
    }

    public Float getAirmass() {
        return this.airmass;
    }
    
    public void setAirmass(Float airmass) {
        this.airmass = airmass;
    }

    public Float getFli() {
        return this.fli;
    }
    
    public void setFli(Float fli) {
        this.fli = fli;
    }

    public Integer getMoonDistance() {
        return this.moonDistance;
    }
    
    public void setMoonDistance(Integer moonDistance) {
        this.moonDistance = moonDistance;
    }

    public Float getStrehlRatio() {
        return this.strehlRatio;
    }
    
    public void setStrehlRatio(Float strehlRatio) {
        this.strehlRatio = strehlRatio;
    }

    public Baseline getBaseline() {
        return this.baseline;
    }
    
    public void setBaseline(Baseline baselines) {
        this.baseline = baselines;
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }
    
   public Integer getTwilight() {
      return twilight;
   }
    
   public void setTwilight(Integer twilight) {
      this.twilight = twilight;
   }
   
   public void setWatervapour(final Float watervapour) {
      this.watervapour = watervapour;
   }
   
   public Float getWatervapour() {
      return watervapour;
   }
 
   public void setAtm(final String atm) {
      this.atm = atm;
   }
   
   public String getAtm() {
      return atm;
   }
   
   public Float getContrast() {
      return contrast;
   }
   
   public void setContrast(Float contrast) {
      this.contrast = contrast;
   }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold in which a null field adds 0. It reads ten fields, all of
        // which equals also compares, so two equal instances always produce the same hash.
        // twilight, watervapour and atm take part in equals only.
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((airmass == null) ? 0 : airmass.hashCode());
        result = prime * result
            + ((baseline == null) ? 0 : baseline.hashCode());
        result = prime * result + ((fli == null) ? 0 : fli.hashCode());
        result = prime * result
            + ((itemDescription == null) ? 0 : itemDescription.hashCode());
        result = prime * result
            + ((itemName == null) ? 0 : itemName.hashCode());
        result = prime * result
            + ((moonDistance == null) ? 0 : moonDistance.hashCode());
        result = prime * result + ((seeing == null) ? 0 : seeing.hashCode());
        result = prime * result
            + ((skyTransparency == null) ? 0 : skyTransparency.hashCode());
        result = prime * result
            + ((strehlRatio == null) ? 0 : strehlRatio.hashCode());
        result = prime * result + ((contrast == null) ? 0 : contrast.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class check, so an instance of a subclass never equals a ConstraintSet
        // even when every value matches.
        if (getClass() != obj.getClass())
            return false;
        ConstraintSet other = (ConstraintSet) obj;
        // Every field below follows the same pattern: two nulls match, a single null fails, and
        // otherwise the wrapper's equals decides. Float.equals compares bit patterns, so 0.0f and
        // -0.0f differ while NaN equals NaN.
        if (airmass == null) {
            if (other.airmass != null)
                return false;
        } else if (!airmass.equals(other.airmass))
            return false;
        if (baseline == null) {
            if (other.baseline != null)
                return false;
        } else if (!baseline.equals(other.baseline))
            return false;
        if (fli == null) {
            if (other.fli != null)
                return false;
        } else if (!fli.equals(other.fli))
            return false;
        if (itemDescription == null) {
            if (other.itemDescription != null)
                return false;
        } else if (!itemDescription.equals(other.itemDescription))
            return false;
        if (itemName == null) {
            if (other.itemName != null)
                return false;
        } else if (!itemName.equals(other.itemName))
            return false;
        if (moonDistance == null) {
            if (other.moonDistance != null)
                return false;
        } else if (!moonDistance.equals(other.moonDistance))
            return false;
        if (twilight == null) {
           if (other.twilight != null)
               return false;
       } else if (!twilight.equals(other.twilight))
           return false;
       if (watervapour == null) {
          if (other.watervapour != null)
              return false;
      } else if (!watervapour.equals(other.watervapour))
          return false;
        if (seeing == null) {
            if (other.seeing != null)
                return false;
        } else if (!seeing.equals(other.seeing))
            return false;
        if (skyTransparency == null) {
            if (other.skyTransparency != null)
                return false;
        } else if (!skyTransparency.equals(other.skyTransparency))
            return false;
        if (strehlRatio == null) {
            if (other.strehlRatio != null)
                return false;
        } else if (!strehlRatio.equals(other.strehlRatio))
            return false;
        if (atm == null) {
           if (other.atm != null)
               return false;
       } else if (!atm.equals(other.atm))
           return false;
        if (contrast == null) {
           if (other.contrast != null)
               return false;
       } else if (!contrast.equals(other.contrast))
           return false;
        return true;
    }
    
 
    @Override
    public Object clone()
    {
       ConstraintSet obj = null;

         // The copy starts from the field initializers. Each non-null field is then copied by
         // reference, which is harmless for the immutable Float, Integer and String values, but
         // leaves ObsBlock and Baseline shared with the original. A null field is skipped, so the
         // copy keeps the initializer value instead; for example, an original with seeing set to
         // null yields a copy whose seeing is 0.2.
         obj = new ConstraintSet();
         if( obId != null )
         {
             obj.obId = obId;
         }

         if( obsBlock != null )
         {
             obj.obsBlock = obsBlock;
         }
         if( itemName != null )
         {
             obj.itemName = itemName;
         }
         if( itemDescription != null )
         {
             obj.itemDescription = itemDescription;
         }
         if( seeing != null )
         {
             obj.seeing = seeing;
         }
         if( skyTransparency != null )
         {
             obj.skyTransparency = skyTransparency;
         }
         if( airmass != null )
         {
             obj.airmass = airmass;
         }
         if( fli != null )
         {
             obj.fli = fli;
         }
         if( moonDistance != null )
         {
             obj.moonDistance = moonDistance;
         }
         if( twilight != null )
         {
            obj.twilight = twilight;
         }
         if( watervapour != null )
         {
            obj.watervapour = watervapour;
         }
         if( strehlRatio != null )
         {
             obj.strehlRatio = strehlRatio;
         }
         if( baseline != null )
         {
             obj.baseline = baseline;
         }
         if( atm != null )
         {
             obj.atm = atm;
         }
         if( contrast != null )
         {
             obj.contrast = contrast;
         }

       return obj;
    }
    
   
   

   /**
    * Method to get the property defined by key.
    * @param key
    * @return the property, if not found a message with the key as text
    */
   public Object getProperty(final String key) {

      // Keys are matched exactly and case-sensitively, in order, and the first match returns the
      // getter's value. That value can itself be null: "Baseline" on a fresh instance returns
      // null.
      if ("MoonAngularDistance".equals(key)) {
         return this.getMoonDistance();
      }
      if ("Airmass".equals(key)) {
         return this.getAirmass();
      }
      if ("SkyTransparency".equals(key)) {
         return this.getSkyTransparency();
      }
      if ("FractionalLunarIllumination".equals(key)) {
         return this.getFli();
      }
      if ("Seeing".equals(key)) {
         return this.getSeeing();
      }
      if ("StrehlRatio".equals(key)) {
         return this.getStrehlRatio();
      }
      if ("Twilight".equals(key)) {
         return this.getTwilight();
      }
      if ("Baseline".equals(key)) {
         return this.getBaseline();
      }
      if ("Watervapour".equals(key)) {
         return this.getWatervapour();
      }
      if ("Atm".equals(key)) {
         return this.getAtm();
      }
      if ("Contrast".equals(key)) {
         return this.getContrast();
      }
      // An unmatched key is logged at warn level and the message itself is returned in place of a
      // value. For example, key "Foo" gives "Property 'Foo': mapping not found". A null key also
      // ends up here and yields "Property 'null': mapping not found".
      final String msg = new StringBuilder().append("Property '").append(key).append("': mapping not found").toString();
      LOG.warn(msg);
      return msg;

   }
}
