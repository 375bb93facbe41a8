package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;

  /**
   * Adaptor showing the name of a referenced business object.
   */
  public class IndirectNameAdaptor extends ObjAdaptor
  {

    // ----------------------------------------------------------------------
    public IndirectNameAdaptor(Class<?> dviewClass)
    {
        super(dviewClass);
    }

    /** 
     * Called from the doc view to set the value of the business object field 
     */
    public void setValue(Object value)
    {
    	// An entered value renames the business object held as the raw value instead of replacing
    	// the reference. value must be non-null.
    	BusinessObject myValue = (BusinessObject)super.getRawValue();
        myValue.setName(value.toString());
    }

    /** 
     * This adaptor is not writable
     */
    public void setReadWrite( boolean newValue )
    {
    	// Only enabling write access is refused. setReadWrite(false) is accepted and does nothing.
    	if ( newValue ) {
    		throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed" );
    	}
    }
    
    // ----------------------------------------------------------------------
    /** 
     * Returns the entered value unchanged.
     */
    public Object toMetaLevelObject(final String value)
    {
    	 // ---- just return the string entered by the user ---- //
    	return value;
    }

    // ----------------------------------------------------------------------
    public String fromMetaLevelObject(final Object obj )
    {
      if (obj == null) {
          return "";
      }
      
      // ---- return a string representation ---- //
      if (obj instanceof String) { // might just be the class name
      	// A String is shown unchanged, for example when a class name stands in for the object.
      	return (String)obj;
      }
      else {  // the actual business object name
      	// Anything else must be a StorableObject, or the cast throws.
      	return ((StorableObject)obj).getName();
      }
    }
  }
