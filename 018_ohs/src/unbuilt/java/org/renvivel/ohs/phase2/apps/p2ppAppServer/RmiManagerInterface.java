package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This interface defines the behaviour of a component that needs to implement checks into and out
 * of persistent storage.
 * 
 * @see ObjectManager
 */
public interface RmiManagerInterface extends Remote {

   /**
    * Retrieve a new key value from the server. Used in creating new objects or instances.
    * 
    * @param factory Factory class for storables
    * 
    * @param baseId Base id for the value to retrieve from the server
    * 
    * @return Id retreived from server
    * 
    * @throws ObjectIOException raised if there is no connection to the server or if there is an
    *            error in the communication process
    */
   public long getNewId(Class factory, long baseId) throws ObjectIOException, RemoteException;

   /**
    * This method returns the root directory. The DirectoryNode hierarchy runs from this node.
    * 
    * @return Root directory node on the server side
    * 
    * @exception ObjectIOException thrown if there is an i/o problem to the server.
    */
   public DirectoryNode getRoot() throws ObjectIOException, RemoteException;

   /**
    * Set user Id on the application server side
    * 
    * @param userId number uniquely identifying user
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public void setUserId(int userId) throws ObjectIOException, RemoteException;

   /**
    * Log user into the remote server.
    * 
    * @param userName String containing user's name
    * 
    * @return true if user is recognised or false otherwise
    * 
    * @throws ObjectIOException raised if there is no connection to the server or if there is an
    *            error in the communication process
    */
   public boolean loginUser(String userName) throws ObjectIOException, RemoteException;

   /**
    * Finds the DirectoryNode containing the specified object.
    * 
    * @param id id of the object to retrieve
    * 
    * @param factory Factory class for the object to retrieve
    * 
    * @exception ObjectNotFoundException thrown if the object cannot be found on behalf of the
    *            Storable.
    * 
    * @exception ObjectIOException if raised if there is an IO problem.
    * 
    * @return DirectoryNode containing object
    */
   public DirectoryNode find(long id, Class factory) throws ObjectNotFoundException,
      ObjectIOException, RemoteException;

   /**
    * Read a StorableObject from a storage medium.
    * 
    * @param catalog node containg the object to read
    * 
    * @param id id of the object to read
    * 
    * @param factory Java class for the object to read
    * 
    * @exception ObjectNotFoundException thrown if the object cannot be found on behalf of the
    *            Storable.
    * 
    * @exception ObjectIOException if raised if there is a problem reading object from the storage
    *            medium.
    * 
    * @return Unpacked object that was read
    */
   public StorageManager.UnpackedStorableObject read(DirectoryNode catalog, long id, Class factory)
      throws ObjectNotFoundException, ObjectIOException, RemoteException;

   /**
    * This method writes the specified StorableObject.
    * 
    * @param catalog node containg the object to write
    * 
    * @param id id of the object to write
    * 
    * @param factory Java class for the object to write
    * 
    * @param storableObject Object to write
    * 
    * @exception ObjectIOException if raised if there is a problem writing object to the storage
    *            medium.
    */
   public void write(DirectoryNode catalog, long id, Class factory,
      StorageManager.UnpackedStorableObject storableObject) throws ObjectIOException, RemoteException;

   /**
    * This method writes the Storable to the storage media as an update.
    * 
    * @param catalog node containg the object to update
    * 
    * @param id id of the object to update
    * 
    * @param factory Java class for the object to update.
    * 
    * @param storableObject Object to update
    * 
    * @exception ObjectIOException if raised if there is a problem writing object to the storage
    *            medium.
    */
   public void update(DirectoryNode catalog, long id, Class factory,
      StorageManager.UnpackedStorableObject storableObject) throws ObjectIOException, RemoteException;

   /**
    * This method deletes the specified StorableObject from storage.
    * 
    * @param catalog node containg the object to delete
    * 
    * @param id id of the object to delete
    * 
    * @param factory Java class for the object to delete.
    * 
    * @exception ObjectIOException if raised if there is a problem writing object to the storage
    *            medium.
    */
   public void delete(DirectoryNode catalog, long id, Class factory) throws ObjectIOException,
      RemoteException;

   /**
    * This method moves a StorableObject from one directory to another.
    * 
    * @param id id of the object to move
    * 
    * @param factory Java class for the object to move
    * 
    * @param fromDir directory node contaning the object to move
    * 
    * @param toDir directory node to target of the dir
    * 
    * @exception ObjectIOException thrown if there is a problem with the storage medium.
    * 
    * @exception ObjectNotFoundException thrown if the object cannot be found on the storage medium,
    *            or if the fromDir does not exist/
    */
   public void move(long id, Class factory, DirectoryNode fromDir, DirectoryNode toDir)
      throws ObjectNotFoundException, ObjectIOException, RemoteException;

   /**
    * Moves a directory to a new location
    * 
    * @param source directory node contaning the object to move
    * 
    * @param target directory node to target of the dir
    * 
    * @return True if directory exits
    * 
    * @exception ObjectIOException thrown if there is a problem with the storage medium.
    * 
    * @exception ObjectNotFoundException thrown if the object cannot be found on the storage medium,
    *            or of the fromDir does not exist.
    */
   public boolean moveDirectory(DirectoryNode source, DirectoryNode target) throws ObjectNotFoundException,
      ObjectIOException, RemoteException;

   /**
    * Deletes a directory node.
    * 
    * @param catalog node to delete
    * 
    * @return True if directory exits
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public boolean deleteDirectory(DirectoryNode catalog) throws ObjectIOException, RemoteException;

   /**
    * Create a new directory in the catalog hierarchy
    * 
    * @param catalog node to create
    * 
    * @param userId id of the owner of the new directory
    * 
    * @return True if directory exits
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public boolean createDirectory(DirectoryNode catalog, long userId) throws RemoteException, ObjectIOException;

   /**
    * Get the summaries of the objects in a directory node.
    * 
    * @param catalog node whose objects are listed
    * 
    * @return Summaries of the objects
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public Summary[] listObjects(DirectoryNode catalog) throws ObjectIOException, RemoteException;

   /**
    * Multistore for specifc set of objects.
    * 
    * @param objs Java array containg all the objects to store
    * 
    */
   public void multiStore(StorageManager.MultiObjSpec[] objs) throws ObjectIOException, RemoteException;

   /**
    * Inter-operation point for verifying internal consistency for various object types
    * 
    * @param objs Set of Java Objects to be verified
    * 
    * @return True if objects are internally consistent and verifies
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public boolean verifyObject(StorageManager.MultiObjSpec[] objs) throws ObjectIOException, RemoteException;

   /**
    * Get the latest instrument package.
    * 
    * @param instrument Name of requested instrument package
    * 
    * @param version Version of the installed instrument package
    * 
    * @return Latest version of the instrument package as a byte array
    */
   public byte[] downloadInstrumentPackage(String instrument, float version) throws ObjectIOException,
      RemoteException;

   /**
    * Get all Java Object requested,
    * 
    * @param toCheckout set of object to fetch from the database
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public void checkOut(StorageManager.IdType[] toCheckout) throws ObjectNotFoundException, ObjectIOException,
      RemoteException;

   /**
    * Checks into sotrage a set of Java Objects.
    * 
    * @param objs set of Java Objects to be checked in
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public void checkIn(StorageManager.MultiObjSpec[] objs) throws ObjectIOException, RemoteException;

   /**
    * Return the signatures of the specified templasy versions from their versions on the server
    * 
    * @param versions array of DFS IDs and template versions
    * 
    * @return Set of signatures
    * 
    * @throws ObjectIOException
    * 
    * @throws RemoteException
    */
   public String[] verifyTemplateSignatures(TemplateVersionInfo[] versions) throws ObjectIOException,
      RemoteException;
}
