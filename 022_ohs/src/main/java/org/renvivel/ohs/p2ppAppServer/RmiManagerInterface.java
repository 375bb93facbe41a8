/*
 * Remote contract between RmiLocalManager on the client and RmiStorageManager on the server. It
 * mirrors the storage operations of StorageManager. Every method declares RemoteException, as RMI
 * requires. The client treats that exception as a connection failure and retries, while
 * ObjectIOException and ObjectNotFoundException carry server-side results back to the caller. The
 * client calls getRoot and setUserId as part of connecting and the other methods on demand.
 */
package org.renvivel.ohs.p2ppAppServer;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public interface RmiManagerInterface extends java.rmi.Remote {

    public long getNewId(Class cls, long originId) throws ObjectIOException, java.rmi.RemoteException;

    /**
     * The client fetches this once per connection and indexes the returned tree's nodes by id.
     */
    public DirectoryNode getRoot() throws ObjectIOException, java.rmi.RemoteException;

    /**
     * Called by the client on every newly obtained manager, before any other call from it.
     */
    public void setUserId(int userId) throws ObjectIOException, java.rmi.RemoteException;

    /**
     * Reports whether the server-side manager accepted the user name.
     */
    public boolean loginUser(String userName) throws ObjectIOException, java.rmi.RemoteException;

    /**
     * The client replaces the returned node with the cached node of the same id.
     */
    public DirectoryNode find(long id, Class cls) throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;

    public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class cls) throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;

    public void write(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj) throws ObjectIOException, java.rmi.RemoteException;

    public void update(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj) throws ObjectIOException, java.rmi.RemoteException;

    public void delete(DirectoryNode node, long id, Class cls) throws ObjectIOException, java.rmi.RemoteException;

    public void move(long id, Class cls, DirectoryNode oldParentNode, DirectoryNode newParentNode) throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;

    public boolean createDirectory(DirectoryNode argNode, long id) throws java.rmi.RemoteException, ObjectIOException;

    public boolean moveDirectory(DirectoryNode node, DirectoryNode targetNode) throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;

    public boolean deleteDirectory(DirectoryNode node) throws ObjectIOException, java.rmi.RemoteException;

    public Summary[] listObjects(DirectoryNode node) throws ObjectIOException, java.rmi.RemoteException;

    public boolean verifyObject(StorageManager.MultiObjSpec[] spec) throws ObjectIOException, java.rmi.RemoteException;

    public void checkIn(StorageManager.MultiObjSpec[] spec) throws ObjectIOException, java.rmi.RemoteException;

    public void checkOut(StorageManager.IdType[] spec) throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;

    public void multiStore(StorageManager.MultiObjSpec[] spec) throws ObjectIOException, java.rmi.RemoteException;

    /**
     * Returns one entry for each template that is missing on the server or has a different
     * version; an empty array means all match.
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] info) throws ObjectIOException, java.rmi.RemoteException;
}
