/*
 * TemplateVersionInfo is a serializable holder for a template's name, instrument name and version
 * string.
 */
package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * Class to hold information of a template version.
 *
 */
public class TemplateVersionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    static final long serialVersionUID = -275992709459242698L;

  private String version_;
  private String instrumentName_;
  private String templateName_;

  public String getTemplateName(){
    return templateName_;
  }

  public String getInstrumentName(){
    return instrumentName_;
  }

  public String getVersion() {
    return version_;
  }

  public void setTemplateName(String val){
    templateName_=val;
  }
  public void setInstrumentName(String val){
    instrumentName_=val;

  }
  public void setVersion(String val){
    version_=val;
  }
}
