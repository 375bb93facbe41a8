package org.renvivel.ohs.gui.obsblock;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.gui.mvc.OHSModel;
import org.renvivel.ohs.domain.phase2.TargetPackage;

public class TargetModel extends OHSModel
{
  private static Logger _logger = Logger.getLogger(TargetModel.class);

  /**
   * Constructor for the TargetModel.
   */
  public TargetModel(ObsBlockDocument document)
  {
    super(document);
  }

  /**
   * Get the ObsBlockDocument
   */
  private ObsBlockDocument getDoc()
  {
    return (ObsBlockDocument) getDocument();
  }

  /**
   * Get the underlying data structure
   */
  public TargetPackage getTarget()
  {
    return getDoc().getTargetPackage();
  }

  /**
   * publish the model. I.e. inform any MVC-views of the current attributes. This will cause
   * the views to update themselves based on the current data structure.
   */
  public void publish()
  {
    // Each value is published under the editor's field id so the matching adaptor formats it for
    // its widget.
    publish(TargetEditor.FID_NAME, getTarget().getItemName());
    publish(TargetEditor.FID_RA, getTarget().getRa());
    publish(TargetEditor.FID_DEC, getTarget().getDec());
    publish(TargetEditor.FID_EPOCH, getTarget().getEpoch());
    publish(TargetEditor.FID_EQUINOX, getTarget().getEquinox());
    publish(TargetEditor.FID_PROP_DEC, getTarget().getPropdec());
    publish(TargetEditor.FID_PROP_RA, getTarget().getPropra());
    publish(TargetEditor.FID_DIFF_DEC, getTarget().getDiffdec());
    publish(TargetEditor.FID_DIFF_RA, getTarget().getDiffra());
    publish(TargetEditor.FID_CLASS, getTarget().getObjClass());

    // toString() is built even when debug logging is off.
    _logger.debug("Publish: " + getDoc().toString());
  }

  /**
   * change the underlying model
   * @param adaptor an object holding the <String> value in a meta-level form that needs to
   * be converted to its <Object> value in the underlying model. For example, an Integer field
   * may be represented by a String-based TextField in the view, but has an Integer object
   * in the model. The Adaptor has the capability to convert these representations.
   *
   * @return <String> value after processing, if necessary
   */
  public Object update(ObjAdaptor adaptor, String name, Object candidateValueMeta)
  {
    // Views always pass the raw text, so a non-String value fails this cast.
    String v = (String) candidateValueMeta;

    // The name is compared against every field id instead of stopping at the first match; an
    // unknown name changes nothing but is still logged.
    if (name.equals(TargetEditor.FID_NAME))
    {
      getDoc().setTargetName((String) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_RA))
    {
      // RA and Dec adaptors must yield Integer here, whereas the other numeric fields must yield
      // Double; a mismatching adaptor throws ClassCastException.
      getDoc().setTargetRA((Integer) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_DEC))
    {
      getDoc().setTargetDeclination((Integer) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_EPOCH))
    {
      getDoc().setTargetEpoch((Double) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_EQUINOX))
    {
      getDoc().setTargetEquinox((String) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_PROP_DEC))
    {
      getDoc().setTargetProperDeclination((Double) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_PROP_RA))
    {
      getDoc().setTargetPropRA((Double) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_DIFF_DEC))
    {
      getDoc().setTargetDiffDec((Double) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_DIFF_RA))
    {
      getDoc().setTargetDiffRA((Double) adaptor.toMetaLevelObject(v));
    }

    if (name.equals(TargetEditor.FID_CLASS))
    {
      getDoc().setTargetClass((String) adaptor.toMetaLevelObject(v));
    }

    _logger.debug("Update: " + getDoc().toString());

    // Returns the unconverted input text, not the converted value.
    return v;
  }
}
