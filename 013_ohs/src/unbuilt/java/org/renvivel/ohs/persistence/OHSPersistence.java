package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.FindingChart;
import org.renvivel.ohs.dfs.phase2.Readme;

/**
 * Allows access to Object persistence. This class is
 * to be subclassed by media-specific implementations.
 */ 
public abstract class OHSPersistence extends ObjectManager {

    // CVS ID
    private final String rcsid = "$Id: OHSPersistence.java,v 1.20 2009/10/06 07:49:33 jdoe Exp $";

  /**
   * -1 means no account id has been set yet; getAccountId returns it until setAccountId is called.
   */
  protected int accountId = -1;

  /**
   * Set the account id and pass it on to the storage manager
   * of every registered Media.
   *
   * @param userId the account id of the user
   * @exception ObjectIOException thrown if an IO error occurs
   */
  public void setAccountId (int userId)
    throws ObjectIOException {
    
    // The field is assigned before any storage manager is updated, so if one manager throws, the
    // field holds the new id and the managers not yet reached keep their old one.
    Enumeration<Media>	mediaKeys = mediaMgr_.keys();
    accountId = userId;
    while (mediaKeys.hasMoreElements()) {
	Media	device = mediaKeys.nextElement();
	mediaMgr_.get(device).setAccountId(userId);
    }
  }


    /**
     * Return the currently set account Id. This is
     * not necessarily validated for the underlying
     * medium, hence it can be incorrect.
     */
    public int getAccountId() {
	return accountId;
    }

  /**
   * Create a copy of "copyFrom" and store it into the registry.
   *
   * @param device a <tt>Media</tt> value
   * @param toDir a <tt>DirectoryNode</tt> value
   * @param copyFrom a <tt>BusinessObject</tt> to copy
   * @return a <tt>BusinessObject</tt> value representing the copy
   * @exception ObjectIOException thrown if an error occurs
   */
  public BusinessObject copy(Media device,
			     DirectoryNode toDir,
			     BusinessObject copyFrom)
    throws ObjectIOException {

    // baseId 0 is passed on to register.
    return copy(device, toDir, copyFrom, 0);

  } // copy


  /**
   * Create a copy of "copyFrom" and store it into the registry,
   * passing "baseId" on to the registration of the cloned object.
   *
   * @param device a <tt>Media</tt> value
   * @param toDir a <tt>DirectoryNode</tt> value
   * @param copyFrom a <tt>BusinessObject</tt> to copy
   * @param baseId a <tt>long</tt> value
   * @return a <tt>BusinessObject</tt> value representing the copy
   * @exception ObjectIOException thrown if an error occurs
   */
  public BusinessObject copy(Media device,
			     DirectoryNode toDir,
			     BusinessObject copyFrom,
			     long baseId)
    throws ObjectIOException {

    // The original is left as it is; only the copy is registered, in toDir on the given device.
    BusinessObject 	boCopy = (BusinessObject)copyFrom.copy();
    register(device, toDir, boCopy, baseId);
    return boCopy;
  } // copy


  /**
   * Delete a Business Object and all is descendants.
   *
   * @param topLevelBO a <tt>BusinessObject</tt> that is on the top
   * level of the tree to be deleted.
   * @exception ObjectIOException thrown in case of IO error
   * @exception ObjectNotFoundException thrown if an object in the
   * hierarchy cannot be found.
   */
  public void recursiveDelete(BusinessObject topLevelBO)
    throws ObjectIOException, ObjectNotFoundException {
    
    // Parents come before their children, so each parent is deleted before its descendants. Every
    // object is looked up before any is deleted: a missing one throws ObjectNotFoundException
    // and nothing is deleted.
    BusinessObject[]	descendants = allDescendantsOf(topLevelBO);
    RegistryEntry[]	entries = new RegistryEntry[descendants.length];

    for (int j = 0; j < descendants.length; j++) {
      entries[j] = registry_.lookup(descendants[j].getId());
      if (entries[j] == null) {
        throw new ObjectNotFoundException("Object not in Registry: " + descendants[j]);
      } // if
    } // for
    
    for (int j = 0; j < descendants.length; j++) {
      BusinessObject	busObj = descendants[j];
      RegistryEntry	oi = entries[j];

      deleteBusObj(oi.getMedia(), busObj.getId(), busObj.getClass());
    } // for
    
  } // recursiveDelete
  
  
  /**
   * Return an array of BusinessObjects containing all descendands of
   * "topLevelBO", including "topLevelBO" itself.
   *
   * @param topLevelBO a <tt>BusinessObject</tt> value
   * @return a <tt>BusinessObject[]</tt> value
   */
  protected BusinessObject[] allDescendantsOf(BusinessObject topLevelBO) {

    // Depth-first pre-order walk: each object is added before its children. The last child pushed
    // is visited first, so A with children B, C yields A, C, B.
    Vector		descendants = new Vector();
    // There is no visited set, so an object reachable through two parents is listed twice.
    Stack 		stk = new Stack();
    BusinessObject	busObj;    

    stk.push(topLevelBO);
    
    // this is what a classic depth first search looks like, eh?
    
    while (stk.isEmpty() == false) {
	busObj = (BusinessObject)stk.pop();

	BusinessObject[]	children = busObj.getBusObjChildren();

	descendants.addElement(busObj);
	
	for (int j = 0; j < children.length; j++) {
	    stk.push(children[j]);
	} // for

    } // while
    
    BusinessObject[]	result = new BusinessObject[descendants.size()];
    descendants.copyInto(result);
    return result;
  } // allDescendantsOf


  /**
   * Walks both trees in parallel by child index and gives each local object the id of its
   * counterpart. Surplus children on either side are skipped: with 3 local and 2 dbase children,
   * the third local child keeps its old dbase id.
   */
  protected void setDbaseIds(BusinessObject local, BusinessObject dbase) {
    local.setDbaseId(dbase.getId());
    BusinessObject[]	dbChildren = dbase.getBusObjChildren();
    BusinessObject[]	locChildren = local.getBusObjChildren();

    for (int j = 0; j < dbChildren.length && j < locChildren.length; j++) {
      setDbaseIds(locChildren[j], dbChildren[j]);
    } // for

  } // setDbaseIds


  /**
   * Return the Media type holding object with specified ID.
   * An IllegalArgument exception is thrown if the object cannot
   * be found in the system.
   *
   * @param id a <tt>long</tt> value
   * @return a <tt>Media</tt> value
   * @exception IllegalArgumentException thrown if object is not in
   * the system
   */
  public Media getMediaFor(long id)
    throws IllegalArgumentException {

    // An unknown id gives an exception here instead of a null Media.
    RegistryEntry	oi = registry_.lookup(id);

    if (oi == null) {
      throw new IllegalArgumentException("Object not in Registry: " + id);
    } // if

    return oi.getMedia();

  } // getMediaFor


  /**
   * Return the Media type holding object with specified ID.
   * An IllegalArgument exception is thrown if the object cannot
   * be found in the system.
   *
   * @param sobj a <tt>StorableObject</tt> value
   * @return a <tt>Media</tt> value
   * @exception IllegalArgumentException thrown if object is not in
   * the system
   */
  public Media getMediaFor(StorableObject sobj)
    throws IllegalArgumentException {
    
    // Same check as getMediaFor(long), with the object's string form in the message.
    RegistryEntry	oi = registry_.lookup(sobj.getId());

    if (oi == null) {
      throw new IllegalArgumentException("Object not in Registry: " 
					 + sobj);
    } // if

    return oi.getMedia();

  } // getMediaFor


  /**
    * Return false if the user is not allowed to access the 
    * corresponding Media type with the set username.
    *
    * @param device a <tt>Media</tt> value
    * @param passwd a <tt>String</tt> value
    * @return a <tt>boolean</tt> value
    * @exception ObjectIOException thrown if an error occurs
    */
  public boolean authenticateUser(Media device, String passwd)
    throws ObjectIOException {

    // The password is checked by the storage manager of the given device only.
    StorageManager	stMgr = getStorageManager(device);
    return stMgr.loginUser(passwd);

  } // authenticateUser
    

  /**
    * Returns the path to the root folder of the given observing run
    * on the local media.
    *
    * @param obsRun a <tt>ObservingRun</tt> value
    * @return a <tt>String</tt> value
    * @exception IllegalArgumentException thrown if the run is not in
    * the registry
    * @exception ObjectNotFoundException thrown if the object could 
    * not be found
    */
    public String getRootFolderPath(ObservingRun obsRun)
	throws IllegalArgumentException, ObjectNotFoundException {
	
	// The registry check only proves the run is known. The path always comes from the LOCAL
	// manager, whatever Media the run is registered on.
	RegistryEntry	oi = registry_.lookup(obsRun.getId());

	if (oi == null) {
	    throw new IllegalArgumentException("Object not in Registry: " + 
					       obsRun);
	}  // if

	// The cast requires the LOCAL storage manager to be a LocalDirMgr; any other type throws
	// ClassCastException.
	LocalDirMgr	dirMgr = (LocalDirMgr)getStorageManager(Media.LOCAL);
	String	path = dirMgr.locateRunPath(obsRun.getId(), obsRun.getClass());
	return path;

    } // getRootFolderPath


  /**
    * Populates the FindingChart objects of the specified business
    * object through the storage manager of the given media.
    *
    * @param device a <tt>Media</tt> where finding charts live
    * @param boId a <tt>long</tt> value
    * @return a <tt>FindingChart[]</tt> value
    * @exception ObjectIOException thrown if an error occurs
    */
  public FindingChart[] populateFindingCharts(Media device,
					      long boId)
    throws ObjectIOException {

    return getStorageManager(device).populateFindingCharts(boId);

  } // populateFindingCharts
    
  /**
   * Set the status of the readme file of the given run.
   */
  public void setReadmeFileStatus(Media device, 
				  String status, 
				  long runId) 
      throws ObjectIOException {
      getStorageManager(device).setReadmeFileStatus(status, runId);
  }

  /**
   * Delegates to the storage manager of phase2Db.
   */
  public Readme populateReadmeFile(Media phase2Db,
				   ObservingRun obsRun,
				   Integer schedId) throws ObjectIOException
    {
      return getStorageManager(phase2Db).populateReadmeFile(obsRun,schedId);
    }


  /**
   * Same as populateReadmeFile, but calls the manager's replicate variant.
   */
  public Readme populateReadmeFileReplicate(Media phase2Db,
				   ObservingRun obsRun,
				   Integer schedId) throws ObjectIOException
    {
      return getStorageManager(phase2Db).populateReadmeFileReplicate(obsRun,schedId);
    }



} // class OHSPersistence
