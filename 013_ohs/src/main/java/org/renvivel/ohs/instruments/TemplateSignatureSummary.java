package org.renvivel.ohs.instruments;

import java.io.Serializable;

/** 
 * Contains the template name, type, mode
 * and a short description.
 * Data transfer object without behaviour.
 */
public class TemplateSignatureSummary implements Serializable {
  
/** Serial version ID */
  static final long serialVersionUID = -6802629687274226374L;

    
  /** 
   * Name of the TSF (observation template)
   */ 
  private String templateName_ = null;

  /**
   * short summary of the tsf
   */ 
  private String templateDesc_ = null;

  /**
   * Template type  for instance acquisition
   */ 
  private String templateType_ = null;

  /**
   * Mode for instance image
   */ 
  private String templateMode_ = null;

  /**
   * return the tsf's file name 
   */
  public String getTemplateName() {
    // All fields start as null and are returned as stored.
    return templateName_;
  }

  /**
   * return the tsf's description 
   */
  public String getTemplateDesc() {
    return templateDesc_;
  }

  /**
   * return the tsf's type 
   */
  public String getTemplateType() {
    return templateType_;
  }

  /**
   * return the tsf's mode
   */
  public String getTemplateMode() {
    return templateMode_;
  }

  /**
   * set the template name
   */
  public void setTemplateName(String templateName) {
    // The setters accept any value, including null, without checks.
    templateName_ = templateName;
  }


  /**
   * set the description
   */
  public void setTemplateDesc(String templateDesc) {
    templateDesc_ = templateDesc;
  }


  /**
   * set the type 
   */
  public void setTemplateType(String templateType) {
    templateType_ = templateType;
  }


  /**
   * set the mode
   */
  public void setTemplateMode(String templateMode) {
    templateMode_ = templateMode;
  }

  /**
   * toString
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();
    
    sb.append( "Class TemplateSignatureSummary" ).append( "\n" );
    // A field that was never set prints as "null".
    sb.append( "Template name=" ).append( templateName_ ).append( "\n" );
    sb.append( "Template Type=" ).append( templateType_ ).append( "\n" );
    sb.append( "Template Mode=" ).append( templateMode_ ).append( "\n" );
    sb.append( "Template Descriprion=" ).append( templateDesc_ ).append( "\n" );
    
    return sb.toString();
  }
}
