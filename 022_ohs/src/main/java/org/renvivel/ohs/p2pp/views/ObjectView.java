package org.renvivel.ohs.p2pp.views;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.p2pp.views.ViewContainer;
import org.renvivel.ohs.utilities.ImageUtils;

/**
 * Base panel that displays one BusinessObject.
 */
public abstract class ObjectView extends JPanel {

    public static final Icon locked_ = ImageUtils.getIcon("lock.gif");
    public static final Icon invalidIcon_ = ImageUtils.getIcon("invalid.gif");

    public abstract BusinessObject getObject();

  /**
   * Hook called when this view is added to a view container.
   * The container is passed as an argument if access is needed.
   */
  public void viewAddedHook(ViewContainer viewManager){
  }

  /**
   * Modification is allowed only for a non-null object that is registered in the persistence
   * registry and itself permits modification.
   */
  protected boolean isAllowedToModify(BusinessObject bo) {
      ObjectManager objectManager = Persistence.getInstance();
      if (bo == null || !objectManager.isInRegistry(bo.getId())) {
          return false;
      }
      else {
          return (bo.isAllowedToModify());
      }
  }

    /**
     * Hook called when this view is removed from a view container.
     * The container is passed as an argument if access is needed.
     */
    public void viewRemovedHook(ViewContainer viewManager) {
    }


    public abstract void setObject(BusinessObject bo);

    protected ObjectAdaptor getPropMod(BusinessObject bo, String property) {
      return getPropMod(bo, property, true);
    }

    /**
     * Returns null for a null object or when the factory has no adaptor; otherwise the adaptor is
     * set read-write when edit is true.
     */
    protected ObjectAdaptor getPropMod(BusinessObject bo, String property,
                                       boolean edit) {

        if (bo == null) return null;
        ObjectAdaptor adaptor = DocViewFactory.getAdaptor(bo, property);
        if (adaptor != null) adaptor.setReadWrite(edit);
        return adaptor;
    }
}
