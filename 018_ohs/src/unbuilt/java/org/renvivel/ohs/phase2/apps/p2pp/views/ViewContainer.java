package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.VisitorAdaptor;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * Generic frame for displaying the graph of a BusinessObject.  The graphs
 * of all business objects are displayed 'overlapping'
 * on each other on top of a JFrame, selecting which one appears depending
 * on which BusinessObject has been requested through the <code>display()</code>
 * or <code>setDisplayedObjClass()</code> methods.
 */
public class ViewContainer extends MenuGroups implements ObjectSelector, SystemStatusListener {
    private final static String EMPTY_VIEW = "null";
    private CardLayout layout_ = new CardLayout();
    private Hashtable knownView_ = new Hashtable();
    private String tagForVisiblePane_ = EMPTY_VIEW;
    private final static TitleVisitor titleVisitor_ = new TitleVisitor();  
    private JMenu copyMenu_;
    private JMenuItem opTemplates_;
    private JMenuItem acqTemplate_;
    private JMenuItem target_;
    private JMenuItem constraint_;
    private Container contentPane_;
      /**
       * Constructor.
       *
       */
    public ViewContainer() {
      addClose();
      addCutCopyPaste();
      addCopyBOMenu("Synchronise", this);

      contentPane_ = getContentPane();
      // The CardLayout must be installed before any card is added. Each card's name is the tag it
      // is stored under in knownView_.
      contentPane_.setLayout(layout_);
      addObjectViewImpl(new DocHolder(this,
					new EmptyView(this),
					EMPTY_VIEW),
					EMPTY_VIEW);
      // Here the visible tag is already EMPTY_VIEW, so the empty holder is first told it lost the
      // front and then that it regained it.
      bringViewToTheFront(tagForVisiblePane_);

      setLocation(50,50);

      P2PP.addSystemStatusListener(this);

    }

    private String getTagForObjectClass(Class c)
    {
 	 		return BusinessObject.getSuffix(c);
    }

      /**
       * Get the top level frame.
       *
       * @return the JFrame instance.
       */
    public JFrame getTopLevelAncestor() {
      return this;
    }

      /**
       * Add the given panel under its own tag.
       *
       * @param docHolder the panel for displaying the business object.
       */
    private void addDocHolder(DocHolder docHolder)
    {
			addObjectViewImpl(docHolder, docHolder.getTag());
    }

    public void addObjectView(ObjectView view, Class c)
    {
			String transTag = getTagForObjectClass(c);
	
			addObjectViewImpl(new DocHolder(this, view, transTag), transTag);
    }

    private void addObjectViewImpl(DocHolder docHolder, String transTag){
      contentPane_.add(docHolder, transTag);
      knownView_.put(transTag, docHolder);
      // The hook runs after the holder is stored under its tag. pack() resizes the frame for the
      // new card.
      docHolder.viewAddedHook(this);
      pack();
    }

    private void removeDocHolder(Class c)
    {
			String transTag = getTagForObjectClass(c);
			DocHolder dh = (DocHolder)knownView_.remove(transTag);
			if (dh != null)	{
				contentPane_.remove(dh);
				dh.viewRemovedHook(this);
			}				
    }

    public void moveViewFrom(Class c, ViewContainer other)
    {
      String transTag = getTagForObjectClass(c);
			// The holder is looked up before removeDocHolder drops it from the other map. The
			// other container must hold a view for c, or addDocHolder gets null. Removal comes
			// first, so the other container's remove hook runs before this one's add hook.
			DocHolder dh = (DocHolder)other.knownView_.get(transTag);
			other.removeDocHolder(c);
			addDocHolder(dh);
			setDisplayedObjClass(c);
			other.setVisible(false);
    }

    /**
     * Every holder learns the new visibility, and only the front one pushes its object into its
     * view.
     */
    public void setVisible(boolean b) {
			super.setVisible(b);
			for (Enumeration e = knownView_.keys(); e.hasMoreElements();) {
	  		DocHolder dh = (DocHolder)knownView_.get(e.nextElement());
	  		dh.visibilityChange(this, b);
			}
    }

	public void systemStatusChange(SystemStatusEvent e) {
		// status type 3: clear the displayed objects
		if (e.getType() == 3) {
			for (Enumeration en = knownView_.keys(); en.hasMoreElements();) {
	  			DocHolder dh = (DocHolder)knownView_.get(en.nextElement());
				dh.setDisplayedObject(this, null);
			} 
		}
	}

    /**
     * An unknown tag is ignored and the front pane stays as it is. The old front holder is told it
     * lost the front before the tag changes. The new one is told only after the card is shown.
     */
    private void bringViewToTheFront(String tag){
			DocHolder dh = (DocHolder)knownView_.get(tag);
			if (dh != null) {
				DocHolder hidee =
	  			(DocHolder)knownView_.get(tagForVisiblePane_);
				if (hidee != null) {
	  				hidee.orderingChange(this, false);
				}
				tagForVisiblePane_ = tag;
				layout_.show(contentPane_, tagForVisiblePane_);

				dh.orderingChange(this, true);
			}
    }

    /**
     * Set the top most pane to the one for the class of object named.
     *
     * @param c the business object class.
     */
    public void setDisplayedObjClass(Class c)
    {
      bringViewToTheFront(getTagForObjectClass(c));
    }

	/**
	 * The empty view always returns null, so this is false while the empty pane is in front.
	 */
	public boolean isAnObjectDisplayed() {
		DocHolder dh = (DocHolder)knownView_.get(tagForVisiblePane_);
		if (dh != null) {
			ObjectView oView = dh.getObjectView();
			if (oView != null)
				return (oView.getObject() != null);
		}
		return false;
	}

	public void restoreView() {
		DocHolder dh = (DocHolder)knownView_.get(tagForVisiblePane_);
		if (dh != null) {
			ObjectView oView = dh.getObjectView();
			if ((oView != null) &&  (oView.getObject() != null))
				setVisible(true);
		}
	}

      /**
       * To find out which object is being displayed.
       *
       * @return the business object being displayed.
       */
    public BusinessObject getDisplayedObject(){
			if (isAnObjectDisplayed()) {
				DocHolder dh = (DocHolder)knownView_.get(tagForVisiblePane_);
				if (dh != null) {
					ObjectView oView = dh.getObjectView();
					if (oView != null)
						return oView.getObject();
				}
			}
      return null;
    }

      /**
       * Set the new business object.
       * Objects whose class has no registered view are ignored.
       * Two business objects of the same class play interchangeable roles, the
       * old one will be replaced with the new one.
       *
       * @param object the business object to be set.
       */
    public void setDisplayedObject(BusinessObject object)
    {
			// The object must not be null. An object whose class has no registered tag is ignored.
			String transTag = getTagForObjectClass(object.getClass());
	
			Object dh = knownView_.get(transTag);
			if (dh instanceof DocHolder)
				((DocHolder)dh).setDisplayedObject(this, object);
    }


  /**
   *  Enable or disable all the views in this container. Disabled views cannot be edited.
   *
   * @param b enables this component when true.
   *
   */
  public void setEnabled(boolean b) {
	Object dh;
	for (Enumeration e = knownView_.keys(); e.hasMoreElements();)
		if ((dh = knownView_.get(e.nextElement())) instanceof DocHolder)
				((DocHolder)dh).setEnabled(b);
  }

  /**
   * Fetch a business object from the local or remote repository and bring
   * up its view. An identifier of -1 selects the empty view.
   *
   * @param m the media where the business object is located, local or remote
   * @param classID the identifier
   * @param c the class of the business object
   * @param add true if the view is to be brought to the front, false otherwise
   * @throws ObjectIOException if the fetching fails because of a communication problem
   * @throws ObjectNotFoundException if the object is not there
   */
  public void display(Media m, long classID, Class c, boolean add)
    throws ObjectIOException, ObjectNotFoundException
  {
    Persistence pa = Persistence.getInstance();
    String tag = EMPTY_VIEW;
    // An id of -1 selects the empty view, and c is not used. With add false the pane stays behind,
    // but its holder still receives the object.
    if (classID != -1L) {
      tag = getTagForObjectClass(c);
    }
    if (add) {
      bringViewToTheFront(tag);
    }
    if (classID != -1L) {
			BusinessObject bo = (BusinessObject)pa.getBusObj(m, classID, c);

			// Both block kinds go through the execution-time calculation before the object is
			// handed to its holder.
			if (bo instanceof ObservationBlock) {
	  		CalibrationBlock.getCalculateExecutionTime(
									(ObservationBlock)bo);
			}
			if (bo instanceof CalibrationBlock) {
	   		CalibrationBlock.getCalculateExecutionTime(
									(CalibrationBlock)bo);
			}
			setDisplayedObject(bo);
    }
  }

   public static class EmptyView extends ObjectView {
	private final ViewContainer container_;
	public EmptyView(ViewContainer container) {
	super();
	container_ = container;
    }
    public BusinessObject getObject() {
	return null;
    }
    public void setObject(BusinessObject bo) {
    }
    }

   /**
      a pane holding an ObjectView for a business object, associated
      to its tag or identifier as in String.
   */
   private static class DocHolder extends JPanel implements PropertyChangeListener {
    private ObjectView objView_;
    private String tag_;
	private boolean isVisible_;
	private boolean isInFront_;
	private BusinessObject object_;
	private ViewContainer container_;

    public DocHolder(ViewContainer container, ObjectView objView, String tag) {
      container_ = container;
      objView_ = objView;
      tag_ = tag;
      setLayout(new BorderLayout());
      add(objView_, BorderLayout.CENTER);
    }

    public String getTag()	{
      return tag_;
    }

	public ObjectView getObjectView() {
		return objView_;
	}

	public boolean isInFront() {
		return isInFront_;
	}							 

	public void visibilityChange(ViewContainer container, boolean b) {
		isVisible_ = b;
		sync(container);
	}
							  
	public void orderingChange(ViewContainer container, boolean b) {
		isInFront_ = b;
		sync(container);
	}

	public BusinessObject getDisplayedObject() {
		return object_;
	}

	/**
	 * The listener moves from the old object to the new one, so only the current object's changes
	 * reach propertyChange. A null object clears the holder.
	 */
	public void setDisplayedObject(ViewContainer container, BusinessObject object) {
		if (object_ != null)
			object_.removePropertyChangeListener(this);
		object_ = object;
		if (object_ != null)
			object_.addPropertyChangeListener(this);
		sync(container);
	}

	/**
	 * Syncing after the hook lets a holder that is already in front and visible show its object.
	 */
	public void viewAddedHook(ViewContainer container) {
		if (objView_ != null)	{
			objView_.viewAddedHook(container);
			sync(container);
		}
	}

	public void viewRemovedHook(ViewContainer container) {
		if (objView_ != null)	{
			objView_.viewRemovedHook(container);
		}
	}

	/**
	 * The title follows the front pane even while the frame is hidden. The object reaches the
	 * view, and the Synchronise menu is refreshed, only when the pane is both in front and
	 * visible.
	 */
	private void sync(ViewContainer container) {
		container_ = container;
		if (isInFront_) {
			container.setTitle(makeTitle());
			if (isVisible_) {
				container_.setEnabledSynchroniseMenu(object_);
				objView_.setObject(object_);
			}
		}
	}

	/**
	 * Only the front pane's object drives the Synchronise menu state.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (isInFront_) {
			container_.setEnabledSynchroniseMenu(object_);
		}
	}

	/**
	 * Returns "No object" when no object is set or its id is not in the registry. The "local"
	 * media name is left out. Any other media name is prefixed, as in "X: <display name>: <name>:
	 * <instrument>".
	 */
	private String makeTitle() {
		Persistence pa = Persistence.getInstance();
		if ((object_ == null) || !pa.isInRegistry(object_.getId()))
			return "No object";
		Media media = pa.getMediaFor(object_);
		object_.getClass().getName();
		String title = media.getName();
		String pre = new String();
		if (!"local".equals(title))
			pre = pre + title + ": ";
		title = pre + BusinessObject.getDisplayName(object_.getClass()) + ": " +
			   object_.getName();
		// The visitor gives null for object kinds other than the three block types, and then no
		// suffix is added.
		String o = (String)object_.accept(ViewContainer.titleVisitor_, null);
		if (o != null)
	   	title = title + ": " + o;
		return title;
	}
    }

   /**
    * Supplies the instrument part of the title for block types and observation descriptions.
    */
   private static class TitleVisitor extends VisitorAdaptor {
   
   	public Object visit(CalibrationBlock o, Object a) {
			return o.getObsRun().getInstCode();
		}

   	public Object visit(ObservationBlock o, Object a) {
			return o.getObsRun().getInstCode();
		}

   	public Object visit(ObservationDescription o, Object a) {
			return o.getInstrument();
		}
		
   	public Object commonVisitor(BusinessObject o, Object a) {
			return null;
		}
   }
}
