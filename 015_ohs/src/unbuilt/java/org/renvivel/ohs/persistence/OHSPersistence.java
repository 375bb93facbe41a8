package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * Provide an interface for the operations not provided by the abstract
 * ObjectManager class.
 */
public abstract class OHSPersistence extends ObjectManager
{
	// RCS id
	private final String rcsid = "$Id: OHSPersistence.java,v 1.1 2001/10/24 11:16:10 jdoe Exp $";

	/** cache for authenticated user id */
	protected int userId_ = -1;



//########################################
//######## User-related calls
//########################################

	/**
	 * Set the current user and pass it on to all storage managers.
	 */
	public void setUserId(int userId) throws ObjectIOException {
		// Stored before the managers are told. If one throws, the remaining managers keep the old
		// id while userId_ already holds the new one.
		this.userId_ = userId;
		for (Enumeration manEnum = mediaMgr_.keys(); manEnum.hasMoreElements(); ) {
			Media m = (Media) manEnum.nextElement();
			StorageManager manager = (StorageManager) mediaMgr_.get(m);
			manager.setUserId(userId);
		}
	}


	/**
	 * @return the id of the current user
	 */
	public int getUserId() {
		return userId_;
	}



//########################################
//######## copy/move calls
//########################################

	public BusinessObject copy(Media dbase, DirectoryNode to, BusinessObject busObject) throws ObjectIOException {
		// 0 is passed as forThisId to register.
		return copy(dbase, to, busObject, 0);
	}
	
	public BusinessObject copy(Media dbase, DirectoryNode to,
							   BusinessObject busObject, long forThisId)
		throws ObjectIOException {
		BusinessObject busCopy = busObject.copy();
		// register the new object
		register(dbase, to, busCopy, forThisId);
		return busCopy;
	}
	
	
	/**
	 * recursively delete myObject from the observation database. The objects
	 * to be deleted are myObject and all its business object descendants
	 */
	public void recursiveDelete(BusinessObject myObject)
		throws ObjectIOException, ObjectNotFoundException {
		// The list includes myObject itself, so it is deleted too. Each object's media is looked
		// up separately, so one tree can span several media.
		BusinessObject[] children = allDescendantsOf(myObject);
		
		// All are looked up before any is deleted, so a child missing from the registry throws
		// ObjectNotFoundException and leaves the tree intact.
		Media[] media = new Media[children.length];
		for (int i=0; i<children.length; i++) {
			if (registry_.lookup(children[i].getId()) == null)
				throw new ObjectNotFoundException("Object not in Registry: " + children[i]);
			media[i] = registry_.lookup(children[i].getId()).getMedia();
		}
		
		for (int i=0; i<children.length; i++) {
			SimpleStorableObject myChild = children[i];
			
			Media dbase = media[i];
			
			deleteBusObj(dbase, myChild.getId(), myChild.getClass());
		}
	}
	
	/**
	 * @return parent and all objects reachable below it via business object children
	 */
	protected BusinessObject[] allDescendantsOf(BusinessObject parent) {
		// Explicit-stack depth-first walk; the parent comes first in the result. Nothing is
		// de-duplicated, so a child reachable by two paths appears twice, and the child graph must
		// be acyclic or the loop never ends.
		Vector busObjVec = new Vector();
		Stack myStack = new Stack();
		
		myStack.push(parent);
		
		while (!myStack.isEmpty()) {
			BusinessObject busObj = (BusinessObject) myStack.pop();
			BusinessObject[] dependants = busObj.getBusObjChildren();
			
			busObjVec.addElement(busObj);
			
			for (int i = 0; i < dependants.length; i++) {
				myStack.push(dependants[i]);
			}
		}
		
		BusinessObject[] result = new BusinessObject[busObjVec.size()];
		busObjVec.copyInto(result);
		return result;
	}
	
	
	/**
	 * Set the dbase id of result from getter, then recurse into the children
	 */
	protected void setDbaseIds(BusinessObject result, BusinessObject getter) {
		System.out.println("Setting DbaseId for: "+result+" to "+result.getDbaseId());
		result.setDbaseId(getter.getId());
		
		BusinessObject[] resultChildren = result.getBusObjChildren();
		BusinessObject[] getterChildren = getter.getBusObjChildren();
		
		for (int i=0; i<resultChildren.length; i++) {
		  System.out.print("CLASS p2pp.Persistence - setDbaseIds: ");
		  System.out.println(new StringBuffer(String.valueOf(getterChildren[i].getId())).append(" to ").append(resultChildren[i].getId()).toString());
			setDbaseIds(resultChildren[i], getterChildren[i]);
		}
		
	}
	
	
//########################################
//######## Other
//########################################

	/**
	 * @return the media that holds the object with this id
	 * @throws IllegalArgumentException if the object isn't in the registry
	 */
	public Media getMediaFor(long id) throws IllegalArgumentException {
		// lookup returns null for ids that are not registered, which is reported as
		// IllegalArgumentException.
		ObjectManager.RegistryEntry entry = registry_.lookup(id);
		if (entry == null) {
			throw new IllegalArgumentException("Object not in Registry: "+id);
		} else {
			return entry.getMedia();
		}
	}
	
	/**
	 * @return the media that holds this object
	 * @throws IllegalArgumentException if the object isn't in the registry
	 */
	public Media getMediaFor(StorableObject obj) throws IllegalArgumentException {
		ObjectManager.RegistryEntry entry = registry_.lookup(obj.getId());
		if (entry == null) {
			throw new IllegalArgumentException("Object not in Registry: "+obj);
		} else {
			return entry.getMedia();
		}
	}
	
	
	/**
	 * Authenticate the user with the storage manager of the given media.
	 */
	public boolean authenticateUser(Media store, String userName) throws ObjectIOException {
		StorageManager manager = getStorageManager(store);
		
		return manager.loginUser(userName);
	}
}
