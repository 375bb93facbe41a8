/*
 * Shows one business-object editor at a time in a window, stacking one panel per object class as
 * cards keyed by a tag taken from BusinessObject.getSuffix. Each editor is wrapped in a DocHolder
 * that records whether the window is visible, whether its card is in front and which object it
 * shows. Any change to these runs sync, which updates the window title, the Synchronise and
 * FindingCharts menu states, and the object in the editor. display loads an object through
 * Persistence and routes it to the holder for its class. moveViewFrom hands a holder over from
 * another container, and the finding chart actions are bound to local or database media by
 * operations mode.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.VisitorAdaptor;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.actions.AttachFindingChartsMultiOBSel;
import org.renvivel.ohs.phase2.apps.p2pp.actions.ClearFindingCharts;
import org.renvivel.ohs.phase2.apps.p2pp.actions.DetatchFindingCharts;

public class ViewContainer extends MenuGroups
                        implements ObjectSelector,
                        SystemStatusListener
{
    /**
     * Tag of the placeholder card that holds no object; display falls back to it when the id is
     * -1.
     */
    private static final String EMPTY_VIEW =  "null";
    private CardLayout layout_ = new CardLayout();
    /**
     * Maps each card tag to its holder; card switching, visibility forwarding and enabling all go
     * through this map, and a second put with the same tag replaces the earlier holder in it.
     */
    private Hashtable<String, DocHolder> knownView_ = new Hashtable<String, DocHolder>();
    /**
     * Tag of the card now in front, read by isAnObjectDisplayed, restoreView and
     * getDisplayedObject.
     */
    private String tagForVisiblePane_ = EMPTY_VIEW;
    /**
     * One visitor is shared by every holder, since it keeps no state.
     */
    private static final TitleVisitor titleVisitor_ = new TitleVisitor();
    private JMenu copyMenu_;
    private JMenu fcMenu_;
    private Action attachFCAction_;
    private Action clearFCAction_;
    private Action detachFCAction_;
    private Action showFindingChartAction_;
    
    private Container contentPane_;    
    
    public ViewContainer() {
        // Standard menus:
        addClose();
        addCutCopyPaste();
        // The menus are built before the content pane gets its layout, so fcMenu_ exists before
        // any holder can sync and call setEnabledFCMenu.
        addCopyBOMenu("Synchronise", this);
        addFindingChartMenu("FindingCharts", this);
        contentPane_ = getContentPane();        
        contentPane_.setLayout(layout_);
        // The empty card is registered under EMPTY_VIEW so that the initial tagForVisiblePane_
        // already resolves to a holder.
        addObjectViewImpl(new DocHolder(new EmptyView(), EMPTY_VIEW), EMPTY_VIEW);
        // Old and new tags are the same here, so the empty holder gets orderingChange(false) and
        // then orderingChange(true) and ends up marked as in front.
        bringViewToTheFront(tagForVisiblePane_);
        setLocation(50, 50);
        P2PP.addSystemStatusListener(this);
    }


    /*
     *  Set the finding chart menu item according to the current operating mode
     *  and the type of the business object.
     *  The menu is only enabled for observation blocks; outside operations mode
     *  it is also disabled for objects already stored in the database.
     */
    public void setEnabledFCMenu(BusinessObject bo) {
    	
    	boolean opMode = Config.getCfg().isInOperationsMode();
    	
    	// We don't have an object.
    	if(bo == null) {
    		fcMenu_.setEnabled(false);
    		return;
    	}
    	
    	// This is operations mode.
    	if(opMode) {
    		
    		// The action fields are rebuilt against database media each time an object is checked
    		// in operations mode.
    		createOpModeActions();
    		
    		if(bo instanceof ObservationBlock) {
    			fcMenu_.setEnabled(true);
    		}
    		else {
    			fcMenu_.setEnabled(false);
    		}
    	}   	
    	else if((!opMode)&&(bo.getDbaseId() != 0)&&(bo.getId() > 0)) {
    		// We have an object stored in the DB
    		fcMenu_.setEnabled(false);    		
    	}
    	else {
    		// Reached only outside operations mode when the dbase id is 0 or the id is not
    		// positive; for example an id of 0 lands here, while id 5 with dbase id 2 was disabled
    		// above.
    		if(bo instanceof ObservationBlock) {
    			fcMenu_.setEnabled(true);    		
    		}
    		else {
    			fcMenu_.setEnabled(false);    		
    		}    		    		
    	}
    }
    
    
    /**
     * The media of the attach, detach and show actions is fixed by the mode at construction. The
     * items go in as attach, clear, separator, detach and show.
     */
    private void addFindingChartMenu(String menuName, ViewContainer viewContainer) {
    	
        if(Config.getCfg().isInOperationsMode()) {
        	createOpModeActions();
        }
        else {
        	createLocalActions();        	
        }

        // Clear is built the same way in both modes and takes no media argument.
        clearFCAction_ = new ClearFindingCharts(this);

        addMenuItem(menuName, attachFCAction_);           
        addMenuItem(menuName, clearFCAction_);
        
    	addSeparator(menuName);
    	
        addMenuItem(menuName, detachFCAction_);    	
        addMenuItem(menuName, showFindingChartAction_);
        
        // The whole menu is kept so that setEnabledFCMenu can enable or disable it as one unit.
        fcMenu_ = getMenu(menuName);					
    }
   
    
    private void createLocalActions() {
        detachFCAction_ = new DetatchFindingCharts(this, this, Media.LOCAL);
        attachFCAction_ = new AttachFindingChartsMultiOBSel(this, this, Media.LOCAL);
        showFindingChartAction_ = new ShowFindingChartsAction(Media.LOCAL, this, this, true);    	
    }
        
    private void createOpModeActions() {
    	attachFCAction_ = new AttachFindingChartsMultiOBSel(this, this, Media.DBASE);
    	detachFCAction_ = new DetatchFindingCharts(this, this, Media.DBASE);
    	showFindingChartAction_ = new ShowFindingChartsAction(Media.DBASE, this,  this, false);    	
    }
    
    /**
     * Every lookup in knownView_ uses this tag, so a view registered for a class is found by
     * display and setDisplayedObject only through the same class's suffix.
     */
    private String getTagForObjectClass(Class cls) {
        return BusinessObject.getSuffix(cls);
    }
    
    public JFrame getTopLevelAncestor() {
        return this;
    }

    private void addDocHolder(DocHolder holder) {
        addObjectViewImpl(holder, holder.getTag());
    }
    
    public void addObjectView(ObjectView view, Class<? extends BusinessObject> objType) {
        String tag = getTagForObjectClass(objType);
        DocHolder holder = new DocHolder(view, tag);
        addObjectViewImpl(holder, tag);
    }
    
    /**
     * The holder is added to the card panel before the map, then its hook runs (which syncs), and
     * pack resizes the window to fit the largest card.
     */
    private void addObjectViewImpl(DocHolder holder, String tag) {
        contentPane_.add(holder, tag);
        knownView_.put(tag, holder);
        holder.viewAddedHook(this);
        pack();
    }
    
    /**
     * Does nothing when no holder is registered for the class.
     */
    private void removeDocHolder(Class<? extends BusinessObject> cls) {
        String tag = getTagForObjectClass(cls);
        DocHolder holder = knownView_.remove(tag);
        if(holder != null) {
            contentPane_.remove(holder);
            holder.viewRemovedHook(this);
        }
    }
    
    /**
     * The holder is taken out of the other container's map and pane, added here and brought to the
     * front. Only then is the other window hidden, so the moved holder gets no
     * visibilityChange(false) from its old owner.
     */
    public void moveViewFrom(Class<? extends BusinessObject> objType, ViewContainer secondViewContainer) {
        String tag = getTagForObjectClass(objType);

        // get component
        DocHolder comp = secondViewContainer.knownView_.get(tag);
 
        secondViewContainer.removeDocHolder(objType);
        
        addDocHolder(comp);
        
        setDisplayedObjClass(objType);
        // Get non-visible.
        secondViewContainer.setVisible(false);
   }
    
    
    /**
     * Forwards visibility to each holder; a holder pushes its object into its editor only while it
     * is both visible and in front.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        Enumeration<String> keys = knownView_.keys();
        while(keys.hasMoreElements()) {
            DocHolder holder = knownView_.get(keys.nextElement());
            holder.visibilityChange(this, b);
        }
    }
    
    /**
     * On status type 3, each holder drops its object, which also detaches its property listener
     * and syncs the front editor with null.
     */
    public void systemStatusChange(SystemStatusEvent ev) {
        if(ev.getType() == 3) {
            Enumeration<String> keys = knownView_.keys();
            while(keys.hasMoreElements()) {
                DocHolder holder = knownView_.get(keys.nextElement());
                holder.setDisplayedObject(this, null);

            }
        }
    }
    
    /**
     * An unknown tag is ignored. The old holder is told first, so the new holder's sync sets the
     * title last.
     */
    private void bringViewToTheFront(String tag) {
        DocHolder newHolder = knownView_.get(tag);
        if(newHolder != null) {
            // Notify old holder that it is leaving the front.
            DocHolder oldHolder = knownView_.get(tagForVisiblePane_);
            if(oldHolder != null) {
                oldHolder.orderingChange(this, false);
            }
            tagForVisiblePane_ = tag;
            layout_.show(contentPane_, tag);
            newHolder.orderingChange(this, true);
        }
    }
    
    public void setDisplayedObjClass(Class<? extends BusinessObject> objType) {
        String tag = getTagForObjectClass(objType);
        bringViewToTheFront(tag);
    }
    
    /**
     * False when the empty card is in front, because EmptyView.getObject returns null.
     */
    public boolean isAnObjectDisplayed() {
        DocHolder holder = knownView_.get(tagForVisiblePane_);
        if(holder != null) {
            ObjectView view = holder.getObjectView();
            if(view != null) {
                return view.getObject() == null ? false : true;
            }
        }
        return false;
    }
    
    /**
     * Re-shows the window only if the front card currently holds an object.
     */
    public void restoreView() {
        DocHolder holder = knownView_.get(tagForVisiblePane_);
        if(holder != null) {
            ObjectView view = holder.getObjectView();
            if(view != null) {
                if(view.getObject() != null) {
                    setVisible(true);
                }
            }            
        }        
    }
    
    public BusinessObject getDisplayedObject() {
        if(isAnObjectDisplayed()) {
            DocHolder holder = knownView_.get(tagForVisiblePane_);
            if(holder != null) {
                ObjectView view = holder.getObjectView();
                if(view != null) {
                    return view.getObject();
                }
            }
        }
        return null;
    }
      
    /**
     * bo must not be null, since its class gives the tag; an object whose class has no registered
     * view is ignored.
     */
    public void setDisplayedObject(BusinessObject bo) {
        String tag = getTagForObjectClass(bo.getClass());
        Object holder = knownView_.get(tag);
        if(holder instanceof DocHolder) {
            ((DocHolder) holder).setDisplayedObject(this, bo);
        }
    }
    
    /**
     * Forwards the flag to each holder panel instead of applying it to the window.
     */
    public void setEnabled(boolean enable) {
        Enumeration<String> keys = knownView_.keys();
        while(keys.hasMoreElements()) {
            Object obj = knownView_.get(keys.nextElement());
            if(obj instanceof DocHolder) {
                ((DocHolder) obj).setEnabled(enable);
            }
        }    
    }
    
   
    /**
     * For example, display(device, 42, ObservationBlock.class, true) brings the observation block
     * card to the front, loads object 42 and hands it to that holder. An id of -1 only brings the
     * empty card to the front. An exception from getBusObj propagates after the card has already
     * been switched.
     */
    public void display(Media device, long id, Class objType, boolean bringToTheFront) throws ObjectIOException, ObjectNotFoundException {
       
        Persistence objMgr = Persistence.getInstance();

        String tag = EMPTY_VIEW;
        
        if(id != -1) {
        	tag = getTagForObjectClass(objType);
        }
        
        if(bringToTheFront) {
            bringViewToTheFront(tag);
        }
        
        if(id != -1) {
        	BusinessObject bo = (BusinessObject) objMgr.getBusObj(device, id, objType);
            setDisplayedObject(bo);
        }
    }
   
    /**
     * Placeholder editor that never holds an object and ignores setObject.
     */
    public class EmptyView extends ObjectView {
        
        public BusinessObject getObject() {
            return null;
        }
        public void setObject(BusinessObject bo) {
        }
    }
    
    /**
     * Card panel that puts an editor in the centre of a BorderLayout and keeps the state that sync
     * uses to decide what to refresh.
     */
    private class DocHolder extends JPanel
        implements PropertyChangeListener
    {
        private ObjectView objView_;
        private String tag_;
        private boolean isVisible_;
        private boolean isInFront_;
        private BusinessObject object_;
        // The container now holding this holder; moveViewFrom hands it to another container.
        private ViewContainer container_ = ViewContainer.this;
        
        public DocHolder(ObjectView objv, String tag) {
            objView_ = objv;
            tag_ = tag;
            setLayout(new BorderLayout());
            add(objv, BorderLayout.CENTER);
        }
        
        public String getTag() {
            return tag_;
        }
        
        public ObjectView getObjectView() {
            return objView_;
        }
        
        public boolean isInFront() {
            return isInFront_;
        }
        
        public void visibilityChange(ViewContainer vc, boolean isVisible) {
            isVisible_ = isVisible;            
            sync(vc);
        }
        
        public void orderingChange(ViewContainer vc, boolean toFront) {
            isInFront_ = toFront;
            sync(vc);
        }
        
        public BusinessObject getDisplayedObject() {
            return object_;
        }
        
        /**
         * The property listener moves from the old object to the new one, so only the displayed
         * object's changes refresh the title and menus.
         */
        public void setDisplayedObject(ViewContainer vc, BusinessObject obj) {
            if(object_ != null) {
                object_.removePropertyChangeListener(this);
            }
            object_ = obj;
            if(object_ != null) {
                object_.addPropertyChangeListener(this);
            }
            sync(vc);
        }

        /**
         * Syncs at once so the new card reflects its current state; a null editor skips both the
         * hook and the sync.
         */
        public void viewAddedHook(ViewContainer vc) {
            if(objView_ != null) {
                objView_.viewAddedHook(vc);
                sync(vc);
            }
        }
        public void viewRemovedHook(ViewContainer vc) {
            if(objView_ != null) {
                objView_.viewRemovedHook(vc);
            }
        }
        
        /**
         * container_ is reset to the caller so propertyChange reaches the current owner. The title
         * is set whenever the card is in front, even while hidden. The menus and the editor are
         * updated only when the card is also visible.
         */
        private void sync(ViewContainer vc) {
            container_ = vc;
            if(isInFront_) {
                vc.setTitle(makeTitle());
                if(isVisible_) {
                    
                    // Apply rules
                    container_.setEnabledSynchroniseMenu(object_);
                    container_.setEnabledFCMenu(object_);
                                        
                    objView_.setObject(object_);
                }
            }
        }
        
        /**
         * Property changes refresh the menus and the title but do not push the object into the
         * editor again.
         */
        public void propertyChange(PropertyChangeEvent ev) {
            if(isInFront_) {
            	
                container_.setEnabledSynchroniseMenu(object_);
                container_.setEnabledFCMenu(object_);
                
                container_.setTitle(makeTitle());
            }
        }
        
        /**
         * Gives "No object" unless the object is found in the Persistence registry. Otherwise the
         * title may be prefixed by the media name, then shows the class display name and object
         * name, and adds the instrument when the visitor returns one.
         */
        private String makeTitle() {
            Persistence objMgr = Persistence.getInstance();
            
            if((object_ != null)&&(objMgr.isInRegistry(object_.getId()))) {
                
                Media device = objMgr.getMediaFor(object_);
                object_.getClass().getName();
                
                String zeroth = device.getName();
                        
                String title = new String();
                if(zeroth != "local") {
                    title += zeroth + ": ";                
                }
              
                title += BusinessObject.getDisplayName(object_.getClass())+ ": " + object_.getName();
                
                
                // Returns an instrument for calibration blocks, observation blocks and observation
                // descriptions; other types give null and get no suffix.
                String instrument  = (String) object_.accept(titleVisitor_, null);
                
                if(instrument != null) {
                    title += ": " + instrument;
                }
                
                return title ;
            }
            else {
                return "No object";
            }
        }
    }
    
    /**
     * Picks a title suffix per business-object type through the visitor's dispatch.
     */
    private static class TitleVisitor extends VisitorAdaptor {
        
        public Object visit(CalibrationBlock cb, Object arg) {
            return cb.getObsRun().getInstCode();
        }
        
        public Object visit(ObservationBlock ob, Object arg) {
            return ob.getObsRun().getInstCode();
        }
        
        public Object visit(ObservationDescription os, Object arg) {
            return os.getInstrument();
        }        
        
        /**
         * Fallback for every type without its own visit method.
         */
        public Object commonVisitor(BusinessObject bo, Object arg) {
            return null;
        }
    }    
}
