package org.renvivel.ohs.phase2.apps.p2pp.views;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ImageUtils;

/** Base class for views of business objects.
 *
 */

public abstract class ObjectView extends JPanel {
	/** Icon associated with a locked object */
	public final static Icon locked_ = 
               ImageUtils.getIcon("lock.gif")  ;
	/** Icon associated with an invalid object */
	public final static Icon invalidIcon_ = 
               ImageUtils.getIcon("invalid.gif")  ;
                
	/** Retrieve the object being viewed */
	public abstract BusinessObject getObject();
	
    /** Called once added. The container is always a composite View 
     *  @param container The Composite view in which the view is added
     */
	public void viewAddedHook( ViewContainer container ) {
	}

    /** Called once Removed. The container is always a composite View
     *  @param container The Composite view in which the view is removed
     */
	public void viewRemovedHook (ViewContainer container) {
	}

	
	/** Initialize the form with a new Business Object
 *  @param bo The object to view
 */
	public abstract void setObject(BusinessObject bo);
    /** If true then the object is allow to be modified
     *  @param bo The object to query
     */
	protected boolean isAllowedToModify( BusinessObject bo ) {
	    
	    // Objects not held in the local registry are always treated as read-only.
	    Persistence pers = Persistence.getInstance() ;
	    // Null objects are never modifiable; the id is read only after the null check.
	    if( bo == null || false == pers.isInRegistry( bo.getId() ) ) {
		return false ;
	    }
	    
	    return bo.isAllowedToModify() ;
	}
	
	/**
	 * Adaptors default to read-write.
	 */
	protected ObjectAdaptor getPropMod(
	  BusinessObject bo, String propertyName){
	    return getPropMod( bo, propertyName, true ) ;
	}
	
	protected ObjectAdaptor getPropMod(
	  BusinessObject bo, String propertyName, boolean readWrite){
        // Returns null for a null object instead of asking the factory.
        if( bo == null ) {
            return null ;
        }
	    ObjectAdaptor adaptor = AdaptorFactory.getAdaptor( bo, propertyName ) ;
        // The factory may return null for an unknown property; no read-write flag is set then.
        if( adaptor != null ) {
            adaptor.setReadWrite( readWrite ) ;
        }
	    return adaptor ;
	}
}
