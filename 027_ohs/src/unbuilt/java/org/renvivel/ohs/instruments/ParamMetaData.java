package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * Definition of one template parameter: name, type, range, default, label and help, plus display
 * flags. It also holds the initial value copied into a Parameter when one is built.
 */
public class ParamMetaData implements Serializable {

	static final long serialVersionUID = -6384701931650553429L;
private String parameterName_;
  private String type_;
  private String range_;
  private String defaultValue_;
  private String label_;
  private String miniHelp_;
  private boolean isFixed_;
  private boolean hide_=false;

  private boolean hasHiddenKeyword_=false;
  
  private String value_;
  
  
  public ParamMetaData(String parameterName) {
    parameterName_=parameterName;
    isFixed_=false;
  }
  /**
   * Returns true if keyword is a valid ESO instruemnt keyword.
   */
  public static boolean validParamKeyword(String paramKeyword) {
 
    // Keywords of up to three characters are looked up whole.
    if(paramKeyword== null||paramKeyword.length()<=0)
      return false;
    // Longer keywords need an integer suffix after the first three characters, and only those
    // three are looked up. "ABC12" checks "ABC", while "ABCD" fails at parsing. The mapped Boolean
    // is returned, and unknown prefixes give false.
    if(paramKeyword.length() > 3) {
      //look for trailing index
      String number = paramKeyword.substring(3,paramKeyword.length());
      try {
        new Integer(number);
      } catch (NumberFormatException e1) {
        // expected string so not a numeric index
        return false;
      }
      paramKeyword = paramKeyword.substring(0,3);
      if(TemplateSignatureConstants.firstKeywords.containsKey(paramKeyword)) {
        Boolean indexed = (Boolean) TemplateSignatureConstants.firstKeywords.get(paramKeyword);
        return indexed;
      }
    } else {
      if(TemplateSignatureConstants.firstKeywords.containsKey(paramKeyword)) {
        Boolean indexed = (Boolean) TemplateSignatureConstants.firstKeywords.get(paramKeyword);
          return indexed;
      } 
    }
    return false;
  }

  public boolean isDisplay(){
	  if(isHidden()) return false;
	  // Not displayed when hidden, fixed, or named in ExclParameter.tgParam.
	  for(int i=0;i<ExclParameter.tgParam.length;i++){
		 if(getParameterName().equals(ExclParameter.tgParam[i])||isFixed())
		   return false;
	  }
	   return true;
  }
  
  public boolean samePrefix(String compareString) {
		  // The name must contain a dot, and the part before the first dot must be a valid
		  // keyword.
		  String firstKeyword = parameterName_.substring(0,parameterName_.indexOf("."));
		  if (Parameter.validParamKeyword(firstKeyword)) {
			  
			  // compareString is used as a regular expression with its last character made
			  // optional and is matched against the whole name. "ABC.X1" matches both "ABC.X1" and
			  // "ABC.X", and each unescaped dot matches any character.
			  if (parameterName_.matches(compareString +"?"))
				  return true;
		  }
		  return false;
  }

public void setHiddenKeyword(boolean hasHiddenKeyword) {
	hasHiddenKeyword_=hasHiddenKeyword;
}

public boolean hasHiddenKeyword() {
	return hasHiddenKeyword_;
}

/** 
   * @return Returns the parameterName.
   */
  public String getParameterName() {
    return parameterName_;
  }
  /** 
   * @return Returns the type.
   */
  public String getType() {
    return type_;
  }
  /** 
   * @return Returns the range.
   */
  public String getRange() {
    return range_;
  }
  /** 
   * @return Returns the defaultValue.
   */
  public String getDefaultValue() {
    return defaultValue_;
  }
  /** 
   * @return Returns the label.
   */
  public String getLabel() {
    return label_;
  }
  /** 
   * @return Returns the miniHelp.
   */
  public String getMiniHelp() {
    return miniHelp_;
  }
  /** 
   * @return Returns the isFixed.
   */
  public boolean isFixed() {
    return isFixed_;
  }
  /**
   * @return Returns the value.
   */
  public String getValue() {
    return value_;
  }

  /**
   * @param hide The hide_ to set.
   */
  public void setHidden(boolean hide) {
    this.hide_ = hide;
  }

  /**
   * @return Returns the hide_.
   */
  public boolean isHidden() {
    return hide_;
  }

  /** @param type The type_ to set. */
  public void setType(String type) {
    this.type_ = type;
  }
  /** @param range The range_ to set. */
  public void setRange(String range) {
    this.range_ = range;
  }
  /** @param defaultValue The defaultValue_ to set. */
  public void setDefault(String defaultValue) {
    this.defaultValue_ = defaultValue;
  }
/**
 * @param value The value_ to set.
 */
public void setValue(String value) {
  this.value_ = value;
}

  /**
   * @param label The label_ to set.
   */
  public void setLabel(String label) {
    this.label_ = label;
  }
  /**
   * @param miniHelp The miniHelp_ to set.
   */
  public void setMiniHelp(String miniHelp) {
    this.miniHelp_ = miniHelp;
  }
  /**
   * @param isFixed The isFixed_ to set.
   */
  public void setFixed(boolean isFixed) {
    this.isFixed_ = isFixed;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Class Parameter\n");
    sb.append("Parameter Name="+getParameterName()+"\n");
    sb.append("Range  ="+getRange()+"\n");
    sb.append("Default Value="+getDefaultValue()+"\n");
    sb.append("Value="+value_+"\n");
    sb.append("Label ="+getLabel()+"\n");
    sb.append("Label ="+getType()+"\n");
    sb.append("Minihelp ="+getMiniHelp()+"\n");
    return sb.toString();
  }
}
