package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Base for one template parameter value. Name, type and value are kept in the object; range,
 * default, label, help and display flags are read through newPMeta_, which is not serialized.
 */
public abstract class Parameter implements Serializable {

	static final long serialVersionUID = -4378250031958131854L;
private final String rcsid =
    "$Id: Parameter.java,v 1.32 2006-04-27 10:37:43 devuser Exp $";
	public static final String FILTER_NAME = "Filter";
	public static final int FILTER_VALUE = 1;
	public static final String GRISM_NAME = "Grism";
	public static final int GRISM_VALUE = 2;
	public static final AssocList filters = 
		new AssocList().add(FILTER_NAME,new Integer(FILTER_VALUE)).add(GRISM_NAME, new Integer(GRISM_VALUE));
	public static final int PARAM_DISPLAY_VALUE_MAXLEN = 300;
	private String value_;
	private String parameterName_;
	private String parameterType_;
	private ParamMetaData pMeta_;
	/**
	 * Null after deserialization until setMetaData is called. Every method that delegates to it
	 * throws NullPointerException until then.
	 */
	private transient ParamMetaData newPMeta_;


  public Parameter(ParamMetaData pMeta) {
    newPMeta_ = pMeta;
    parameterName_ = newPMeta_.getParameterName();
    parameterType_ = newPMeta_.getType();
		value_=newPMeta_.getValue(); 
   }
  
	private void readObject(ObjectInputStream in)
			throws IOException,ClassNotFoundException {
		// A stream carrying pMeta_ supplies name and type, and supplies the value only when none
		// was stored. pMeta_ is then cleared so it is not written again.
		in.defaultReadObject();
		// Set up default if pMeta_ field is serialized in
		if (pMeta_ != null) {
			parameterType_ = pMeta_.getType();
			parameterName_ = pMeta_.getParameterName();
                        if(value_==null){
			value_ = pMeta_.getValue();
                        }
			pMeta_ = null;
		}
	}

	public static boolean validParamKeyword(String paramKeyword) {
		return ParamMetaData.validParamKeyword(paramKeyword);
	}

	public boolean displayValueDifferent() {
		return false;
	}
	
	public boolean isDisplay(){
		return newPMeta_.isDisplay();
	}
	
	public boolean isHidden() {
		return newPMeta_.isHidden();
	}

    /**
     * @return Returns the parameterName.
     */
    public String getParameterName() {
        return parameterName_;
    }
	/** Same as getParameterName */
	public String getName() { return getParameterName(); }

    /**
     * @return Returns the dBTypeCode.
	 * Parameter database code.  This defines the type of the parameter according
	 * to the table below:
	 *
	 *   character  type of parameter
	 *   ---------  -----------------
	 *       A        ascii character string - max 250 chars
	 *       I        integer - 32 bit
	 *       R        single precision floating point - 32 bit FITS
	 *       D        double precision floating point - 64 bit FITS
	 *       L        boolean
	 *       c        complex single precis <real> <imaginary>
	 *       C        complex double precision <real> <imaginary>
	 *       P        pixel (image)
	 *
	 * uppercase if non-indexed, lowercase if indexed.
	 * 
     */
	public abstract char getDBTypeCode(); 

    /**
     * @return Returns the type.
     */
    public String getType() {
        return parameterType_;
    }
    /** 
     * @return Returns the range.
     */
    public String getRange() {
        return newPMeta_.getRange();
    }
      
    /**
     * @return Returns the defaultValue.
     */
    public String getDefaultValue() {
        return newPMeta_.getDefaultValue();
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value_;
    }
	/**
	 * Replaces name and type but leaves value_ as it is.
	 */
	public void setMetaData(ParamMetaData pMeta) {
		newPMeta_=pMeta;
		parameterType_=newPMeta_.getType();
		parameterName_=newPMeta_.getParameterName();
	}
    /**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return newPMeta_.getLabel();
	}
	/**
	 * @return Returns the miniHelp.
	 */
	public String getMiniHelp() {
		return newPMeta_.getMiniHelp();
	}
	/**
	 * @return Returns the isFixed.
	 */
	public boolean isFixed() {
		return newPMeta_.isFixed();
	}


	public boolean hasHiddenKeyword() {
		return newPMeta_.hasHiddenKeyword();
	}
	
	/**
	 * Null falls back to the metadata default, which may itself be null.
	 */
	public void setValue(String value) {
		if (value == null) {
			value_ = newPMeta_.getDefaultValue();
		}
		else {
			this.value_ = value;
		}
	}

	public boolean samePrefix(String compareString) {
		return newPMeta_.samePrefix(compareString);
	}

	public abstract boolean verifyValue(String s);

	public boolean verify() {
		return verifyValue(getValue());
	}
	
	private String valueToOBD
	(String value) {
		String parameterName = getParameterName();
		// Null is written as an empty quoted value.
		if (value == null) value="";
		if (parameterName.indexOf(".FILT") >= 0)  {
			// For example "a b" becomes "a#b".
			value= value.replace(' ','#');
		}
		else if (parameterName.endsWith(".ALPHA") || parameterName.endsWith(".DELTA")) {
			//Strip non numeric characters.
			StringBuffer buff= new StringBuffer();
			
			int len=value.length();
			for ( int k=0; k<len; k++ ) {
				char ch = value.charAt(k);
				if ( Character.isDigit( ch )
					|| (ch == '.')
					|| (ch == '-') )
				buff.append( ch );
			}
			value = buff.toString();
		}
		return value;
	}
	
	public String toOBDParameterString () {
		return toOBDParameterString (getValue());
	}
	
	public String toOBDParameterString(String value) {
		StringBuffer sb= new StringBuffer();
		// Output line: name, two tabs, the escaped value in double quotes, newline.
		sb.append(parameterName_+"\t\t\""+TextUtils.escapedString(valueToOBD(value))+"\"");
		sb.append("\n");
		return sb.toString();
	}

	public String toDisplayOBDParameterString() {
		return toDisplayOBDParameterString(getValue());
	}
	
	public String toDisplayOBDParameterString(String value ) {
		StringBuffer sb= new StringBuffer();
		// Longer values are cut to 300 characters and marked with " ....". This branch skips the
		// valueToOBD conversion that shorter values get.
		if (value != null && value.length() > PARAM_DISPLAY_VALUE_MAXLEN) {
			String s = value.substring(0,PARAM_DISPLAY_VALUE_MAXLEN); 
			sb.append(parameterName_+"\t\t\""+TextUtils.escapedString(s)+" ...." +"\"");
		}
		else {
			sb.append(parameterName_+"\t\t\"" + TextUtils.escapedString(valueToOBD(value))+"\"");
		}
		sb.append("\n");
		return sb.toString();
	}
	
    /**
	 * Implement this method to return value that needs to be displayed in the
     * GUI for parameter field value.
	 */
	public String getDisplayValue() {
		// Falls back from value to metadata default, then to the literal "NODEFAULT".
		if (getValue() != null)
			return getValue();
		else if (getDefaultValue() != null)
			return getDefaultValue();
		else
			return "NODEFAULT";
	}
	
	/**
	 * Implement this method to give an instructive text that will be 
     * displayed as tool tip text for the text field in the GUI.
	 */
	public String getToolTipText() {
		 return "Enter Value";
	}
	
	public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass());
        sb.append(", Name=");
        sb.append(this.getName());
        sb.append(", Type=");
        sb.append(this.getType());
        sb.append(", Range=");
        sb.append(this.getRange());
		sb.append(", Default=");
		sb.append(this.getDefaultValue());
	    sb.append(", DispValue=");
	    sb.append(this.getDisplayValue());
        sb.append(", Hidden=");
        sb.append(this.isHidden());
		sb.append(", Display=");
		sb.append(this.isDisplay());
		sb.append(", Fixed=");
		sb.append(this.isFixed());
		sb.append(", Label=");
		sb.append(this.getLabel());
		sb.append(", Minihelp=");
		sb.append(this.getMiniHelp());
		
        return sb.toString();
    }
	
	// note that value_ is compared directly
	public boolean equals(Parameter other){
		if(parameterName_.compareTo(other.getParameterName())==0 &&
		   (value_ == null ? other.getValue() == null : (other.getValue() != null && value_.compareTo(other.getValue()) ==0)))
		    return true;
		else
			return false;
	}
}
