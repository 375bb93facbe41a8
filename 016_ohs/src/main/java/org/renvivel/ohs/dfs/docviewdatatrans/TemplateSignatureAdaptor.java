package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.instruments.TemplateSignature;

  /**
   * Adaptor showing the template name of a TemplateSignature.
   */
  public class TemplateSignatureAdaptor extends ObjAdaptor
  {

    // ----------------------------------------------------------------------
    public TemplateSignatureAdaptor(Class<?> dviewClass)
    {
        // dviewClass is passed through as the class of potential objects, and setValue ignores
        // every entered value.
        super(dviewClass);
    }

    /** 
     * Called from the doc view to set the value of the business object field 
     * - ignored, the template signature cannot be changed here.
     */
    public void setValue(Object value)
    {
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
      	// A String is shown unchanged, for example when a class name stands in for the signature.
      	return (String)obj;
      }
      else {  // the template name of the signature
      	// Anything else must be a TemplateSignature, or the cast throws.
      	return ((TemplateSignature)obj).getTemplateName();
      }
    }
  }
