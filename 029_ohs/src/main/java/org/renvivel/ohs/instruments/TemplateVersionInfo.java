/*
 * Holds an instrument name, a template name and a float version as plain settable fields that can
 * be serialized; the constructor sets the version to -1, while both names stay null until their
 * setters run.
 */
package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * A Data class to represent info about a specific version of a Template.
 */

public class TemplateVersionInfo implements Serializable {
  /**
   * Fixed serial id, so changing the class does not change it.
   */
  final static long serialVersionUID = -275992709459242698L;
  private float version_;
  private String instrumentName_, templateName_;

  public String getTemplateName() {
    return templateName_;
  }

  public String getInstrumentName() {
    return instrumentName_;
  }

  public float getVersion() {
    return version_;
  }

  public void setTemplateName(String _template) {
    templateName_ = _template;
  }

  public void setInstrumentName(String _instr) {
    instrumentName_ = _instr;
  }

  public void setVersion(float _version) {
    version_ = _version;
  }

  private final void initDefaults() {
    // -1 remains the version until setVersion is called.
    version_ = -1.0F;
  }

  public TemplateVersionInfo() {
    initDefaults();
  }
}
