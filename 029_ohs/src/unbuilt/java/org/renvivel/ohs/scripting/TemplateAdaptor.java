package org.renvivel.ohs.scripting;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
*An implementation of TemplateAPI that can work with Templates. This
* implementation is used to make Templates in the database available to
* a scripting environment, via TemplateAPI.
*/
public class TemplateAdaptor implements TemplateAPI {

  /**
  * The TemplateSignature that this adaptor gives access to.
  */
  private TemplateSignature tmpl_;

  /**
  * The index of the template.
  */
  private int idx_;

  //---------------------------------------------------------------------------
  // PUBLIC IMPLEMENTATION
  //--------------------------------------------------------------------------

  public void setIdx(int idx) {
    idx_ = idx;
  }
  public int getIdx() {
    return idx_;
  }

  /**
  * Get name of the template, e.g. sequential_jitter_Spectroscopy.
  * @return template name.
  */
  public String getName() {
    return ScriptingUtilities.nullToEmptyString(tmpl_.getTemplateName());
  }

  /**
  * Get Id of this template, which is its index.
  */
  public String getId() {
    return getIdx() + "";
  }

  /**
  * Get parameter value for specified parameter in this template.
  * @param paramName name of parameter to get.
  * @return the parameter's value or an empty string if the parameter is not
  * found in this template.
  */
  public String getParameterValue(String paramName) {

    String value = new String();

    // Reads use getParamList, but setParameterValue writes through getDisplayParamList.
    Parameter[] parameters = tmpl_.getParamList();
    // The first parameter with a matching name wins, and "" is returned when none matches. A null
    // paramName never matches.
    for (int i=0;i < parameters.length; ++i)
      if (parameters[i].getParameterName().equals(paramName)) {
        value = parameters[i].getValue();
        break;
      }

    return value;
  }

  /**
  * Set parameter value for specified parameter in this template.
  * @param paramName name of parameter to set.
  * @param paramValue value to set parameter to
  */
  public void setParameterValue(String paramName, String paramValue) {

    // An unknown name is silently ignored.
    Parameter[] parameters = tmpl_.getDisplayParamList();
    for (int i=0;i < parameters.length; ++i)
      if (parameters[i].getParameterName().equals(paramName)) {
        parameters[i].setValue(paramValue);
        break;
      }

  }

  /**
  * Get the number of parameters found in this template.
  * @return the number of parameters.
  */
  public int getNumberOfParameters() {

    // Counts the same list that getParameterValueAt and getParameterNameAt index, so 0..count-1 is
    // valid for both.
    return tmpl_.getParamList().length;

  }

  /**
  * Get the value of parameter found at position 'i'. Position 0 corresponds
  * to the first parameter.
  * @ param i The position of the parameter to get the value of.
  * @ return the parameter's value or an empty string if the position is out of range.
  */
  public String getParameterValueAt(int i) {

    String value = new String();

    Parameter[] parameters = tmpl_.getParamList();
    // Out-of-range positions return "" instead of throwing.
    if (i >= 0 && i < parameters.length) {
      value = parameters[i].getValue();
    }

    return value;

  }

  /**
  * Get the name of parameter found at position 'i'. Position 0 corresponds
  * to the first parameter.
  * @ param i The position of the parameter to get the value of.
  * @ return the parameter's name or an empty string if the position is out of range.
  */
  public String getParameterNameAt(int i) {

    String name = new String();

    Parameter[] parameters = tmpl_.getParamList();
    if (i >= 0 && i < parameters.length) {
      name = parameters[i].getParameterName();
    }

    return name;

  }

  /**
  * Get the template type of this template. See class TemplateType.
  */
  public String getTemplateType() {

    return tmpl_.getTemplateType();
  }

  /**
  * Get the acquisition time.
  */
  public int getAcquisitionTime() {
    return tmpl_.getAcquisitionTime();
  }

  //--------------------------------------------------------------------------
  // PRIVATE IMPLEMENTATION
  //--------------------------------------------------------------------------

  private final void initFields() {
    tmpl_ = null;
    // -1 marks an index that was never set. getId then returns "-1".
    idx_ = -1;  //init to bogus value
  }

  //--------------------------------------------------------------------------
  // CONSTRUCTION
  //--------------------------------------------------------------------------

  public TemplateAdaptor(TemplateSignature tmpl) {
    initFields();
    tmpl_ = tmpl;
  }

  /**
  * Make a TemplateAdaptor for the given Template.
  * @param tmpl A Template to make an TemplateAPI for.
  * @param idx The index (i.e., position in with-respect-to set of templates) of this template (into an OB).
  */
  public TemplateAdaptor(TemplateSignature tmpl, int idx) {
    // The one-argument constructor already runs initFields and sets tmpl_, and the index is then
    // set over its -1.
    this(tmpl);
    tmpl_ = tmpl;
    setIdx(idx);
  }

}
