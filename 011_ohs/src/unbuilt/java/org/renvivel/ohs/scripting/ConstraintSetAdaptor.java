package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.persistence.Config;

/**
 *
 * Encapsulates observing constraints for scripting.
 * 
 */
public class ConstraintSetAdaptor
	implements ConstraintSetAPI
{
    /**
     * Underlying constraint set
     */
	private ConstraintSet cSet_;

    /**
     * Constructor
     */
	public ConstraintSetAdaptor(ConstraintSet cSet){
		// The set is stored without a check. Every getter dereferences it.
		cSet_ = cSet;
	}

    /**
     * Returns observing airmass
     * @return airmass value
     */
	public String getAirmass()
	{
		// Numeric values reach scripts as text via String.valueOf. String-valued fields go through
		// nullToEmptyString instead.
		return String.valueOf(cSet_.getAirmass());
	}

    /**
     * Returns fraction of lunar illumination
     * @return lunar illumination fraction
     */
	public String getFractionalLunarIllumination()
	{
		return String.valueOf(cSet_.getFractionalLunarIllumination());
	}

    /**
     * Returns sky transparency
     * @return sky transparency
     */
	public String getSkyTransparency()
	{
		return ScriptingUtilities.nullToEmptyString(cSet_.getSkyTransparency());
	}

    /**
     * Returns moon angular distance
     * @return moon angular distance
     */	
	public int getMoonAngularDistance()
	{
		return cSet_.getMoonAngularDistance();
	}

    /**
     * Returns seeing value
     * @return seeing value
     */		
	public String getSeeing()
	{
		return String.valueOf(cSet_.getSeeing());
	}

    /**
     * Returns telescope temperature
     * @return telescope temperature
     */	
	public int getTelTemp()
	{
		return cSet_.getTelTemp();
	}

    /**
     * Returns water vaopur level
     * @return water vapour level
     */	
	public String getWaterVapour()
	{
		return ScriptingUtilities.nullToEmptyString(cSet_.getWaterVapour());
	}

    /**
     * Returns strehel ratio
     * @return strehel ratio
     */	
	public float getStrehlRatio()
	{
		return cSet_.getStrehlRatio();
	}

    /**
     * Returns description of the constraints
     * @return description
     */		
	public String getDescription()
	{
		return ScriptingUtilities.nullToEmptyString(cSet_.getDescription());
	}

    /**
     * Returns display name
     * @return name
     */		
	public java.lang.String getName()
	{
		// The display name is static on ConstraintSet, so every adaptor returns the same name.
		return ConstraintSet.getDisplayName();
	}

    /**
     * Returns id
     * @return id
     */		
	public java.lang.String getId()
	{
		String id;
		// A non-zero database id takes precedence. Otherwise the object's own id is used, and both
		// are mapped through uniqueToTableId.
		if(cSet_.getDbaseId() != 0L)
		{
			id = java.lang.String.valueOf(Config.getCfg().uniqueToTableId(cSet_.getDbaseId()));
		}
		else
			id = java.lang.String.valueOf(Config.getCfg().uniqueToTableId(cSet_.getId()));
		return id;
	}
}
