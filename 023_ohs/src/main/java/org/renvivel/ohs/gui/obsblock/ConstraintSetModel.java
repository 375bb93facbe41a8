/*
 * Bridges the document's ConstraintSet and the editor controls by key. publish reads each
 * attribute from the ConstraintSet and pushes it under the key string defined in
 * ConstraintSetEditor. update goes the other way: it converts an edited string through the key's
 * adaptor and passes the typed result to the matching ObsBlockDocument setter. Both directions
 * depend on the keys matching those the editor registers.
 */
package org.renvivel.ohs.gui.obsblock;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.gui.mvc.OHSModel;
import org.renvivel.ohs.domain.phase2.ConstraintSet;

/**
 *
 * Model for ConstraintSet data. Publishes data from ConstraintSet into "name-value" pairs for each attribute and updates original ConstraintSet
 * 

 */
public class ConstraintSetModel
    extends OHSModel
{

  private static Logger _logger = Logger.getLogger(ConstraintSetModel.class);

  /**
   * @param obsBlockDocument ObsBlockDocument to model
   */
	public ConstraintSetModel(ObsBlockDocument obsBlockDocument)
  {
    super(obsBlockDocument);
  }

  /**
   * The sole constructor accepts only an ObsBlockDocument, and this cast depends on that.
   */
  private ObsBlockDocument getDoc()
  {
    return (ObsBlockDocument) getDocument();
  }

  /**
   * 
   * @return ConstraintSet from document
   */
  public ConstraintSet getConstraintSet()
  {
    return getDoc().getConstraintSet();
  }

  /**
   * Publishes the ConstraintSet data into controls
   */
  public void publish()
  {
    // getConstraintSet is called again for each attribute, so every value is read from whatever
    // constraint set the document holds at that moment.
    publish(ConstraintSetEditor.CS_NAME, getConstraintSet().getItemName());
    publish(ConstraintSetEditor.CS_DESC, getConstraintSet().getItemDescription());
    publish(ConstraintSetEditor.CS_SEEING, getConstraintSet().getSeeing());
    publish(ConstraintSetEditor.CS_SKYTRAN, getConstraintSet().getSkyTransparency());
    publish(ConstraintSetEditor.CS_AIRMASS, getConstraintSet().getAirmass());
    publish(ConstraintSetEditor.CS_FLI, getConstraintSet().getFli());
    publish(ConstraintSetEditor.CS_MOON, getConstraintSet().getMoonDistance());
    publish(ConstraintSetEditor.CS_STREHL, getConstraintSet().getStrehlRatio());
    publish(ConstraintSetEditor.CS_BASELINE, getConstraintSet().getBaseline());
    publish(ConstraintSetEditor.CS_TWILIGHT, getConstraintSet().getTwilight());
    publish(ConstraintSetEditor.CS_WATERVAPOUR, getConstraintSet().getWatervapour());
    publish(ConstraintSetEditor.CS_ATM, getConstraintSet().getAtm());
    publish(ConstraintSetEditor.CS_CONTRAST, getConstraintSet().getContrast());
    _logger.debug("Publish: " + getDoc().toString());
  }

  /**
   * Updates the ConstraintSet with new data
   * @param adaptor used to transform data
   * @param key The attribute to update
   * @param value New value
   * @return The new value
   */
  public Object update(ObjAdaptor adaptor, String key, Object value)
  {
    // The value must be a String; any other type makes this cast throw ClassCastException before
    // any setter runs.
    String val = (String) value;
    // The ifs are separate rather than chained, but the keys are distinct strings, so at most one
    // branch runs. A key with no branch, such as CS_DESC, changes nothing and still returns the
    // value. For example, key CS_AIRMASS with a FloatAdaptor sends its converted Float to
    // setCSAirmass.
    if (key.equals(ConstraintSetEditor.CS_NAME))
    	getDoc().setCSName((String) adaptor.toMetaLevelObject(val));
    if (key.equals(ConstraintSetEditor.CS_SEEING))
      getDoc().setCSSeeing((Float) adaptor.toMetaLevelObject(val));
    if (key.equals(ConstraintSetEditor.CS_SKYTRAN))
        getDoc().setCSSkyTransparency((String) adaptor.toMetaLevelObject(val));
    if (key.equals(ConstraintSetEditor.CS_AIRMASS))
        getDoc().setCSAirmass((Float) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_FLI))
    	getDoc().setCSFractionalLunarIllumination((Float) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_MOON))
    	getDoc().setCSMoonAngularDistance((Integer) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_STREHL))
    	getDoc().setCSStrehlRatio((Float) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_TWILIGHT))
    	getDoc().setCSTwilight((Integer) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_WATERVAPOUR))
    	getDoc().setCSWatervapour((Float) adaptor.toMetaLevelObject(val));
    if(key.equals(ConstraintSetEditor.CS_ATM))
    	getDoc().setCSAtm((String) adaptor.toMetaLevelObject(val));
    // The editor registers a CS_BASELINE adaptor only when baseline names exist, and this check
    // keeps a null adaptor from reaching toMetaLevelObject.
    if(key.equals(ConstraintSetEditor.CS_BASELINE) && adaptor != null) { // check for null should not be needed. It is ugly!
    	getDoc().setCSBaseline((String) adaptor.toMetaLevelObject(val));
    }
    if(key.equals(ConstraintSetEditor.CS_CONTRAST))
    	getDoc().setCSContrast((Float) adaptor.toMetaLevelObject(val));

    _logger.debug("Update: " + getDoc().toString());
    
    // The raw input string is returned, not the converted object.
    return val;
  }

}
