package org.renvivel.ohs.p2pp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectTableEvent;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *
 * This class represents  a folder containing other objects.
 * It allows the objects contained in the folder to be listed 
 * independently of the media the are stored in.
 * It supports the ObjectTableListener interface allows listeners 
 * to respond to changes in the contents of the folder.
 * 
 * Folder fires Property Change events when the object 
 * on a particular storage device changes
 * @see PropertyChangeEvent
 * 
 *
 */
public class Folder extends SimpleStorableObject implements PropertyChangeListener, StorableObject
{
	  /**
	   * Logger shared by all folders; load and update failures in propertyChange are reported here
	   * instead of propagated.
	   */
	  private static Category stdlog_ = Category.getInstance(Folder.class);

    static final long serialVersionUID = 7735096446635272018L;
	  
    /**
    * Folders are identified by the directory node they represent at the
    * interface
    *   
    */
    private transient DirectoryNode dirNode_;

    //the device on which the folder summary information is kept
    private transient Media device_;

    /**
     * Every constructed folder starts with an empty summary array and a fresh listener list, so
     * the add, remove and fire methods never see null.
     */
    public Folder()
    {
        initialise();
    }

    public Folder(DirectoryNode dirNode, Media device)
        throws ObjectIOException,ObjectNotFoundException
    {
        // Order matters: initialise first so the listener list exists, then bind node and device,
        // then replace the empty summary array with the contents of the device.
        this();

        //set the folder summary information to that on the device
        setMediaNode(device, dirNode);
        reconstructSummaryInformation();
    }

    private  String folderName_ = "Untitled";

    /**
    * Associate the supplied observing run with the folder
    *
    */
    public void setObsRun(ObservingRun obsRun)
    {
        obsRun_ = obsRun;
    }

    /**
    * Get the observing run associated with with the folder
    *
    */
    public ObservingRun getObsRun()
    {
        return obsRun_;
    }

    /**
     * Walks from this folder's node up through its parents and returns the first observing run
     * found on a Folder. Returns null when no folder up to the root has one.
     */
    public ObservingRun findObsRun()
    {
        /* Search up the tree of nodes starting at this folder
         * until one is located which has an associated observing run
         * */
        DirectoryNode node = getNode();
        StorableObject storable = null;
        // The node's object may be something other than a Folder, so each level is type checked
        // before asking for a run.
        while (node != null)
        {
            storable = node.getObject();
            if (storable instanceof Folder)
            {
                Folder folder = (Folder) storable;
                if (folder.getObsRun() != null)
                {
                    return folder.getObsRun();
                }
            }
            node = node.getParent();
        }
        return null;
    }

    /** Optional observing run associated with this folder */
    private transient ObservingRun obsRun_;

    /**
    * Get the directory node associated with the folder
    * @return the node
    */
    public DirectoryNode getDirNode()
    {
        return dirNode_;
    }

    /**
     * dirNode_ must have been set, either by the two-argument constructor or by setMediaNode.
     */
    public String getDescription()
    {
        return dirNode_.getDescription();
    }

    /**
     * Set the node associated with the folder.
     *
     * @param device The new media value
     * @param node The new node value
     */
    public void setMediaNode(Media device, DirectoryNode node)
    {
        dirNode_ = node;
        device_ = device;

        //inform change listeners that summary info has changed
        firePropertyChangeEvent();
    }

    /**
    * Read the folder to initialise the transient variables correctly
    */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException, NotActiveException
    {
        // Default deserialization skips field initialisers, so the transient listener list would
        // otherwise be null. defaultReadObject runs afterwards, so the serialized summary array
        // replaces the empty one set here.
        initialise();

        //read the non-transient fields
        in.defaultReadObject();
    }

    private void initialise()
    {
        Persistence.getInstance();
        objectTableListeners = new EventListenerList();
        summaryInformation_ = new Summary[0];
    }

    /**
    * Update the summary information associated with the business object.
    * The event must be from one of the objects whos summary information
    * is contained in this folder's summary information array.
    * Implements property change listener.
    */
    public void propertyChange(PropertyChangeEvent evnt)
    {
        try
        {
            // The event source must be a BusinessObject whose summary belongs to this folder.
            // Lookup and IO failures are only logged, so the listener chain is not interrupted.
            updateSummaryEntry((BusinessObject) evnt.getSource());
        }
        catch (ObjectNotFoundException onfe)
        {
            stdlog_.error(onfe);
        }
        catch (ObjectIOException oie)
        {
            stdlog_.error(oie);
        }
    }

    /**
    * Gets the node to which the folder relates.
    * @return The folder node.
    */
    public DirectoryNode getNode()
    {
        return dirNode_;
    }

    /** Array of the folder's summary information */
    private Summary[] summaryInformation_ = new Summary[0];

    /**
    * Gets the folder's summary information.
    */
    public Summary[] getSummaryInformation()
    {
        // Returns the live array, not a copy. insertSummary and removeSummaryInternal swap in a
        // new array, so a caller holding the old reference keeps the old contents.
        return summaryInformation_;
    }

    /**
    * Gets the object's summary information for the combination
    * of class and folder supplied.
    * @param serviceClass Storable Object for which summary info is required
    * @return The summaryInformation value
    */
    public Summary[] getSummaryInformationByType(Class serviceClass)
    {
        Vector summaryClass = new Vector();
        
        for (int n = 0; n < summaryInformation_.length; n++)
        {
            // Class equality is exact, so summaries of subclasses of serviceClass are not
            // included. The result is empty when nothing matches.
            if (summaryInformation_[n].getObjectClass().equals(serviceClass))
            {
                summaryClass.addElement(summaryInformation_[n]);
            }
        }
        Summary[] class_summaryInformation = new Summary[summaryClass.size()];
        summaryClass.copyInto(class_summaryInformation);
        
        return class_summaryInformation;
    }

    /**
    *Tests whether an entry with the supplied name exists in the folder
    */
    public boolean exists(String name)
    {
        if (summaryInformation_ != null)
        {
            for (int n = 0; n < summaryInformation_.length; n++)
            {
                // Only the first entry with that name counts; names are not required to be unique
                // here.
                if (summaryInformation_[n].getName().equals(name))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
    * Gets the id of the entry with the supplied name, or -1 if there is none
    */
    public long getId(String name)
    {
        if (summaryInformation_ != null)
        {
            for (int n = 0; n < summaryInformation_.length; n++)
            {
                if (summaryInformation_[n].getName().equals(name))
                {
                    return summaryInformation_[n].getId();
                }
            }
        }
        // -1 is returned when no entry matches.
        return -1;
    }

    /**
    * Gets the device on which the folder summary information is located.
    * @return The device.
    */
    public Media getMedia()
    {
        return device_;
    }

    /**
     * The new entry goes at index 0, so the newest entries come first. For example, [A, B] plus C
     * gives [C, A, B]. No duplicate check is made.
     */
    public void insertSummary(Summary summary_info)
    {
        //Create new array 1 bigger to contain new summary information
        Summary[] info = new Summary[summaryInformation_.length + 1];

        // copy to the new array
        System.arraycopy(summaryInformation_, 0, info, 1, summaryInformation_.length);
        summaryInformation_ = info;
        summaryInformation_[0] = summary_info;
    }

    /**
    * Updates the summary information for a business Object.
    *
    * @param obj The new summaryEntry value
    * @exception ObjectIOException
    * @exception ObjectNotFoundException
    */
    private void updateSummaryInternal(BusinessObject obj)
        throws ObjectIOException,ObjectNotFoundException
    {
        // An existing summary is updated in place, so only a summary created here needs inserting
        // afterwards.
        Summary info = findSummary(obj.getId());
        if (info == null)
        {
            info = new Summary();
        }
        info.extractProperties(obj, AppConfig.getAppConfig().folderColumnProperties(obj.getClass()));

        //Mark the summary invalid if the object fails verification
        if (obj.verify().length() > 0)
        {
            info.setValid(false);
        }
        else
        {
            info.setValid(true);
        }
        //Check to see if object has been checked in
        info.setCheckedIn(obj.isCheckedIn());
        
        info.setObjectClass(obj.getClass());

        // Looked up again rather than reusing the earlier null test; an existing entry is already
        // in the array and must not be added twice.
        if (findSummary(obj.getId()) == null)
        {
            insertSummary(info);
        }
    }

    /**
     * Removes the first entry with the given id and returns it. When no id matches it returns null
     * and leaves the array unchanged.
     */
    private Summary removeSummaryInternal(long id)
    {
        Summary summary = null;

        // find the summary containing the specified id
        int n;
        for (n = 0; n < summaryInformation_.length; n++)
        {
            if (summaryInformation_[n].getId() == id)
            {
                break;
            }
        }
        if (n < summaryInformation_.length)
        {
            //Create new array 1 smaller without the removed summary information
            Summary[] info = new Summary[summaryInformation_.length - 1];
            // copy to the new array
            System.arraycopy(summaryInformation_, 0, info, 0, n);
            // Copies the tail after n down by one. For length 4 and n = 1, elements 2..3 go to
            // positions 1..2 (count 3 - 1 = 2).
            System.arraycopy(summaryInformation_, n + 1, info, n, info.length - n);
            summary = summaryInformation_[n];
            summaryInformation_ = info;
        }
        return summary;
    }

    /**
    * Add a summary entry to the folder node
    * @param storableObject the object
    * @param info Summary information of new entry (create if null)
    */
    public void addSummaryEntry(BusinessObject storableObject, Summary info)
        throws ObjectNotFoundException, ObjectIOException
    {
        // With no summary supplied, one is built from the object, and inserted only if the id is
        // absent. A supplied summary is inserted as is, even if one with that id already exists.
        if (info == null ) 
        {
            updateSummaryInternal(storableObject);
        }
        else
        {
            insertSummary(info);
        }
        // 1 = object added
        fireObjectTableEvent(1, device_, dirNode_, storableObject.getId(), storableObject.getClass()
                );
    }

    /**
    * Update a summary entry in the folder node
    * @param storableObject the supplied object (never null)
    */
    public void updateSummaryEntry(BusinessObject storableObject)
        throws ObjectNotFoundException, ObjectIOException
    {
            // The changed event is fired even when the summary was newly inserted rather than
            // updated.
            updateSummaryInternal(storableObject);
            // 3 = object changed
            fireObjectTableEvent(3, device_, dirNode_, storableObject.getId(), storableObject.getClass());
            
    }

    /**
    * Removes the summary entry by id from the folder
    *
    * @param id the id of the object we wish to remove
    */
    public Summary removeSummaryEntry(long id, Class objectClass)
    {
        // The removed event is fired whether or not an entry with that id existed.
        Summary removed = removeSummaryInternal(id);
        // 5 = object removed
        fireObjectTableEvent(5, device_, dirNode_, id, objectClass);
        return removed;
    }

    /**
     * Reconstructs  summary informations
     */
    public void reconstructSummaryInformation()
        throws ObjectIOException
    {

        // The whole summary array is replaced by the device listing; entries added in memory
        // before this call are discarded.
        Persistence p = Persistence.getInstance();

        //Load the summary information from the device
        summaryInformation_ = p.listObjects(device_, dirNode_);
        //Refresh the summaries of the objects stored locally

        if (device_ == Media.LOCAL)
        {
            for (int n = 0; n < summaryInformation_.length; n++)
            {
                try
                {
                    // For local media each listed object is loaded and its summary rebuilt. This
                    // fires a changed event per entry. Objects that fail to load keep the summary
                    // from the listing.
                    StorableObject storable = p.getBusObj(device_
                                                        , summaryInformation_[n].getId()
                                                        , summaryInformation_[n].getObjectClass());
                    if (storable instanceof BusinessObject)
                    {
                        updateSummaryEntry((BusinessObject) storable);
                    }
                    if (storable instanceof ObservingRun)
                    {
                        // If several observing runs are listed, the last one in array order sets
                        // the folder's run and name.
                        setObsRun((ObservingRun) storable);
                        setName(((ObservingRun) storable).getName());
                    }
                }
                catch (ObjectIOException oie)
                {
                }
                catch (ObjectNotFoundException _onfe)
                {
                }
            }
        }
        firePropertyChangeEvent();
    }

    public Summary findSummary(long id)
    {
        Summary[] summaries = getSummaryInformation();
        for (int n = 0; n < summaries.length; ++n)
        {
            if (summaries[n].getId() == id)
            {
                return summaries[n];
            }
        }
        return null;
    }

    public String getDisplayName()
    {
        return "Folder";
    }

    /**
     * Get the suffix associated with this  object.
     * For summary object we will return sum for summary.
     *
     * @return The suffix value
     */
    public static String getSuffix()
    {
        return "sum";
    }

    /**
    * Returns a string representation of the folder object
    */
    public String toString()
    {
        // dirNode_ may still be null on a folder built with the no-argument constructor.
        return "Folder[" + (dirNode_ == null
                          ? "node=<none>"
                          : "node=" + dirNode_.getId()) + ","
                    + "media=" + device_
                    + "]";
    }

    //listeners for object table events
    private transient EventListenerList objectTableListeners;


    /**
    * Add an ObjectTableListener to the folder
    * @param listener the listener
    */
    public void addObjectTableListener(ObjectTableListener listener)
    {
        objectTableListeners.add(ObjectTableListener.class, listener);
    }

    /**
    * Remove an ObjectTableListener from the folder
    * @param listener the listener
    */
    public void removeObjectTableListener(ObjectTableListener listener)
    {
        objectTableListeners.remove(ObjectTableListener.class, listener);
    }

    /*
    * Inform listeners of an object table event
    *@param event
    */
    
    private void fireObjectTableEvent(int id, Media device, DirectoryNode folder, long objectId, Class objectClass)
    {

        // The id must be 1 (added), 3 (changed) or 5 (removed), matching the switch below. Any
        // other id reaches no listener but still fires the property change.
        ObjectTableEvent event =  new ObjectTableEvent(id, device, folder, objectId, objectClass);
        // Guaranteed to return a non-null array
        Object[] listeners = objectTableListeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ObjectTableListener.class)
            {
                ObjectTableListener listener = (ObjectTableListener) listeners[i + 1];
                switch(id)
                {
                    case 1:
                    listener.tableObjectAdded(event);
                    break;
                    case 5:
                    listener.tableObjectRemoved(event);
                    break;
                    case 3:
                    listener.tableObjectChanged(event);
                    break;
                }              
            }
        }
        //Also fire Property Change Event (for Summary nodes for example)
        firePropertyChangeEvent();
    }
}
