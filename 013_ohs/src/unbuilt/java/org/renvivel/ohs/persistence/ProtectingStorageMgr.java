/*
 * Wraps another storage manager and lets each overridden storage operation reach it only after a
 * successful login. loginUser records whether the wrapped manager accepted the password, and
 * setUserId clears that record. Every other overridden method calls ensureAuthenticated first,
 * which throws instead of delegating when no login has succeeded. After any setUserId call,
 * loginUser must succeed again before objects or directories can be read, written, moved or
 * listed.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Summary;

/**
 * Add some security to this storage manager.
 */
public class ProtectingStorageMgr extends DecoratorStorageManager
{
    /**
     * Starts false; only loginUser can set it true.
     */
    private boolean authenticated_ = false;

    public ProtectingStorageMgr(StorageManager stMgr)
    {
        super(stMgr);
    }

    public void setUserId(int userId) throws ObjectIOException
    {
        // Cleared before delegating, so a login made for a previous user id does not carry over;
        // this holds even if the wrapped call then throws.
        authenticated_ = false;
        super.setUserId(userId);
    }

    public long getNewId(Class mo, long baseId)
        throws ObjectIOException
    {
        // Even id allocation requires a completed login.
        ensureAuthenticated();

        return super.getNewId(mo,baseId);
    }

    public boolean loginUser(String password) throws ObjectIOException
    {
        // A failed login stores false, so a later failure also revokes access granted by an
        // earlier success.
        authenticated_ = super.loginUser(password);

        return authenticated_;
    }

    public DirectoryNode find(long id, Class objType)
        throws ObjectNotFoundException, ObjectIOException
    {
        ensureAuthenticated();

        return super.find(id,objType);
    }

    public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class objType)
        throws ObjectNotFoundException, ObjectIOException
    {
        ensureAuthenticated();

        return super.read(node,id,objType);
    }

    public void write(DirectoryNode node, long id, Class objType,
                        StorageManager.UnpackedStorableObject obj) throws ObjectIOException
    {
        ensureAuthenticated();

        super.write(node,id,objType,obj);
    }

    public void multiStore(StorageManager.MultiObjSpec[] mos)
        throws ObjectIOException
    {
        ensureAuthenticated();

        super.multiStore(mos);
    }

    public void update(DirectoryNode node, long id,  Class objType,
                        StorageManager.UnpackedStorableObject obj)
        throws ObjectIOException
    {
        ensureAuthenticated();

        super.update(node,id,objType,obj);
    }

    public void delete(DirectoryNode node, long id,  Class objType)
        throws ObjectIOException
    {
        ensureAuthenticated();

        super.delete(node,id,objType);
    }

    public void move(long id,  Class objType, DirectoryNode fromNode,
        DirectoryNode toNode)
        throws ObjectNotFoundException, ObjectIOException
    {
        ensureAuthenticated();

        super.move(id,objType,fromNode,toNode);
    }

    public boolean createDirectory(DirectoryNode node, long id)
        throws ObjectIOException
    {
        ensureAuthenticated();

        return super.createDirectory(node,id);
    }

    public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
        throws ObjectIOException, ObjectNotFoundException
    {
        ensureAuthenticated();

        return super.moveDirectory(fromNode,toNode);
    }

    public boolean deleteDirectory(DirectoryNode node)
        throws ObjectIOException
    {
        ensureAuthenticated();

        return super.deleteDirectory(node);
    }

    public byte[] downloadInstrumentPackage(String instrument, float version)
        throws ObjectIOException
    {
        ensureAuthenticated();

        return super.downloadInstrumentPackage(instrument,version);
    }

    public Summary[] listObjects(DirectoryNode node)
        throws ObjectIOException
    {
        ensureAuthenticated();

        return super.listObjects(node);
    }

    public void checkIn(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
    {
        ensureAuthenticated();

        super.checkIn(moi);
    }

    public boolean verifyObject(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
    {
        ensureAuthenticated();

        return super.verifyObject(moi);
    }

    public void checkOut(StorageManager.IdType[] idTypes)
        throws ObjectNotFoundException, ObjectIOException
    {
        ensureAuthenticated();

        super.checkOut(idTypes);
    }

    /**
     * Shared gate for all guarded operations; it throws before the wrapped manager is contacted,
     * so nothing is read or changed when the check fails.
     */
    protected void ensureAuthenticated()
        throws ObjectAuthorisationException
    {
        if(!authenticated_)
        {
            // The exception names the media reported by getMedia along with a fixed message.
            throw new ObjectAuthorisationException(getMedia(),"Authentication failed");
        }
    }
}
