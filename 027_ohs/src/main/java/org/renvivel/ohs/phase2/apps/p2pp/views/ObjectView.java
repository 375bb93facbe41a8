package org.renvivel.ohs.phase2.apps.p2pp.views;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * The ObjectView is used to provide a customized view of 
 * a {@link BusinessObject} and may provide methods of changing
 * its properties. 
 */

public abstract class ObjectView extends JPanel {

  private static Logger stdlog_ = Logger.getLogger(ObjectView.class);

  /**
   *  Default descriptive Icon to be used if the object may not
   *  be modified
   */
  public static final Icon locked_ = ImageUtils.getIcon("lock.gif");
  /**
   *  Default descriptive Icon to be used if object has been modified in
   *  some way to make it invalid
   */
  public static final Icon invalidIcon_ = ImageUtils.getIcon("invalid.gif");

  /**
   * Returns the current object being viewed.
   */
  public abstract BusinessObject getObject();

  /**
   * Sets up an ObjectView by
   *  telling it what object it is going to view. Can be null for no object.
   */
  public abstract void setObject(BusinessObject newObject);

  public void viewAddedHook ( ViewContainer vc ) {}

  /**
   * Modify rights come from the Persistence singleton for the given object.
   */
  protected boolean isAllowedToModify ( BusinessObject bo ) {
    Persistence objMgr = Persistence.getInstance();
    if (objMgr == null) {
      stdlog_.debug("We have a problem objMgr not instanciated");
    }
    return objMgr.isAllowedToModify(bo);
  }

  public void viewRemovedHook ( ViewContainer vc ) {}

  /**
   * The two-argument form always asks for a read-write adaptor.
   */
  protected ObjectAdaptor getPropMod(BusinessObject bo, String propName) {
    return getPropMod(bo, propName, true);
  }
  protected ObjectAdaptor getPropMod(BusinessObject bo, String propName, boolean readWrite) {
    // A null object, or a property the factory has no adaptor for, yields null. Callers must check
    // for it.
    if (bo == null) {
      return null;
    }
    ObjectAdaptor pm = AdaptorFactory.getAdaptor(bo, propName);
    if (pm != null) {
      pm.setReadWrite(readWrite);
    }
    return pm;
  }

}
