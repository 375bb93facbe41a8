package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
 * Implements the Storage manager from a delegated Storage Manager. Are changed
 * only the methods that are interesting to the user.
 */

public class DecoratorStorageManager
    implements StorageManager
{
    /**
     * Every operation forwards to this delegate. A null delegate is only noticed as a
     * NullPointerException on the first call.
     */
    private StorageManager stMgr_;
    /**
     * Creates a decorated StorageManager
     * @param stMgr StorageManager
     */
    public DecoratorStorageManager(StorageManager stMgr)
    {
        // Subclasses override single methods to add behaviour. No method here calls another method
        // of this class, so overriding one leaves the others going straight to the delegate.
        stMgr_ = stMgr;
    }
    /**
     * Sets the account id.
     * @param userId int - the user account id
     * @exception ObjectIOException
     * @todo This should be hidden from anything outside the Storage Manager
     */
    public void
    setAccountId( int userId)
        throws ObjectIOException
    {
        // Forwarded unchanged; any ObjectIOException from the delegate propagates to the caller.
        stMgr_.setAccountId(userId);
    }

    /**
     * Get the user's account id.
     * @todo This should be hidden from anything outside the Storage Manager
     */
    public int
    getAccountId()
    {
        return stMgr_.getAccountId();
    }

    /**
     * Sets the username.
     * @param userName String - the username
     * @exception ObjectIOException
     * @todo This should be hidden from anything outside the Storage Manager
     */
    public void
    setUserName( String userName)
        throws ObjectIOException
    {
        stMgr_.setUserName(userName);
    }

    /**
     * Get the user's username.
     * @return String - the username
     * @todo This should be hidden from anything outside the Storage Manager
     */
    public String
    getUserName()
    {
        return stMgr_.getUserName();
    }

    /**
     * The top level directory node of the delegated storage manager.
     *
     * @return the top level directory node.
     */
    public DirectoryNode
    getRoot()
        throws ObjectIOException
    {
        // The delegate's root is returned as it is; this class keeps no tree of its own.
        return stMgr_.getRoot();
    }


    /**
     * Verify the template signatures.  For tsList, all the signatures are verified.
     * Lists of obsoleted, unknown and matching templates are returned.
     *
     * @param tsList the array to be tested against the remote service.
     * @return a String[] for obsoleted, unknown and matching.
     */
    public String[]
    verifyTemplateSignatures( TemplateVersionInfo[] tsList )
        throws ObjectIOException
    {
        // The delegate's array is returned as it is; its layout is whatever the delegate produces.
        return stMgr_.verifyTemplateSignatures(tsList);
    }


    /**
     * Get all finding charts associated with an object. As soon as one object
     * is checked in, it is linked to the user and remains linked, even if
     * checked out and modified again. Therefore, when called with a ReferenceCoords
     * id, it may return more finding charts than the block or template knows
     * about.
     * @return the array of finding charts, <code>null</code> if none found
     * @param tableId the Dbase id of an obsBlock, template or referenceCoords
     */
    public FindingChart[] populateFindingCharts( long tableId )
        throws ObjectIOException
    {
        return stMgr_.populateFindingCharts(tableId);
    }


    /**
     * Submit the Readme file to the local database.
     *
     * @param obsRun the runId
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     */
    public void checkInReadme(ObservingRun obsRun)
        throws ObjectIOException
    {
        stMgr_.checkInReadme(obsRun);
    }


    /**
     *  Get the Readme file of the given run
     *
     * @param obsRun the Id of the run
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     */
    public String checkOutReadme(ObservingRun obsRun)
        throws ObjectIOException
    {
        return stMgr_.checkOutReadme(obsRun);
    }


    /**
     * Download an instrument package.
     *
     * @param instrument the name of the instrument
     * @param version the version number of the instrument, less than zero will return the latest
     * @return the package
     */
    public byte[] downloadInstrumentPackage( String instrument, float version )
        throws ObjectIOException
    {
        // The version is passed through unchanged, including negative values.
        return stMgr_.downloadInstrumentPackage(instrument, version);
    }


    /**
     * Returns the media used to store objects.
     *
     * @return one of OFFLINE, LOCAL, REMOTE
     * @todo Hide this from the layers above the Storage Manager.
     */
    public Media getMedia()
    {
        return stMgr_.getMedia();
    }


    /**
     * Get a new ID not yet attributed or used.
     * @return the newly allocated ID
     * @param objType the type of a StorableObject
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     * @todo remove this method from the public StorageManager
     */
    public long getNewId(Class objType ,long tableId)
        throws ObjectIOException
    {
        // Id allocation is left entirely to the delegate; this class keeps no id state.
        return stMgr_.getNewId(objType, tableId);
    }


    /**
     * Initialise the storage manager, hiding the media.
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     */
    public void initialise()
        throws ObjectIOException
    {
        stMgr_.initialise();
    }


    /**
     * Login a user with a password.
     *
     * @param password the password.
     * @return true if login successful.
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     */
    public boolean loginUser(String password)
        throws ObjectIOException
    {
        // The login result comes only from the delegate; no credentials are kept here.
        return stMgr_.loginUser(password);
    }


    /**
     * Find a DircetoryNode which is the parent node of an object specified by
     * its database id.
     *
     * @param dbaseId database id of the object.
     * @param objType the type of a StorableObject
     * @return a directory node for this object.
     */
    public DirectoryNode find(long dbaseId, Class objType)
        throws ObjectNotFoundException, ObjectIOException
    {
        return stMgr_.find(dbaseId, objType);
    }


    /**
     *Read an object specified by its database id.
     * @param parent the node to read the object from.
     * @param dbaseId database id of the object.
     * @param objType the type of a StorableObject
     * @return a StorableObject
     */
    public UnpackedStorableObject read(DirectoryNode parent, long dbaseId,
                          Class objType)
        throws  ObjectNotFoundException,
                ObjectIOException
    {
        return stMgr_.read(parent, dbaseId, objType);
    }


    /**
     * Store an object to the argument directory node, assuming it is already
     * created, to the underlying storage medium. The object is identified by its
     * database id.
     * @param parent the node to store the object into.
     * @param dbaseId database id of the object.
     * @param objType the type of a StorableObject.
     * @param obj the object to store.
     */
    public void write(DirectoryNode parent, long dbaseId, Class objType,
                      UnpackedStorableObject obj)
        throws ObjectIOException
    {
        stMgr_.write(parent, dbaseId, objType, obj);
    }


    /**
     * Stores many packed objects of different types.
     * @param mos MultiObjSpec[]
     * @exception ObjectIOException
     */
    public void multiStore(MultiObjSpec[] mos)
        throws ObjectIOException
    {
        // Forwards directly. A subclass that overrides checkIn or verifyObject does not intercept
        // objects stored through this method.
        stMgr_.multiStore(mos);
    }


    /**
     * Update an object already created to the underlying storage medium.
     * The object is identified by its database id.
     * @param parent the node to store the object into.
     * @param dbaseId database id of the object.
     * @param objType the type of a StorableObject.
     * @param obj the object to store.
     */
    public void update(DirectoryNode parent, long dbaseId, Class objType,
                       UnpackedStorableObject obj)
        throws ObjectIOException
    {
        stMgr_.update(parent, dbaseId, objType, obj);
    }

    /**
     * Delete an object specified by its database id.
     * @param parent the node of the object.
     * @param dbaseId database id of the object.
     * @param objType the type of a StorableObject.
     */
    public void delete(DirectoryNode parent, long dbaseId, Class objType)
        throws ObjectIOException
    {
        stMgr_.delete(parent, dbaseId, objType);
    }


    /**
     * Move an object from one directory to another.
     * @param dbaseId database id of the object (directory).
     * @param objType the type of a StorableObject.
     * @param fromNode the node to read the object from.
     * @param toNode the node to store the object into.
     */
    public void move(long dbaseId, Class objType, DirectoryNode fromNode,
                     DirectoryNode toNode)
        throws ObjectNotFoundException, ObjectIOException
    {
        stMgr_.move(dbaseId, objType, fromNode, toNode);
    }


    /**
     * Create a directory object to store data under.
     * @param parent parent directory node.
     * @param dbaseId database id of the directory.
     */
    public boolean createDirectory(DirectoryNode parent, long dbaseId)
        throws ObjectIOException
    {
        return  stMgr_.createDirectory(parent, dbaseId);
    }


    /**
     * Move a directory.
     * @param fromNode the source directory node.
     * @param toNode the destination directory node.
     */
    public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
        throws ObjectIOException, ObjectNotFoundException
    {
        return  stMgr_.moveDirectory(fromNode, toNode);
    }


    /**
     * Remove a directory.
     * @param parent parent directory node.
     */
    public boolean deleteDirectory(DirectoryNode parent)
        throws ObjectIOException
    {
        return  stMgr_.deleteDirectory(parent);
    }

    /**
     *   List objects inside the given node.
     * @param parent the parent directory node.
     * @return the array of references to stored objects.
     */
    public Summary[] listObjects(DirectoryNode parent)
        throws ObjectIOException
    {
        return  stMgr_.listObjects(parent);
    }


    /**
     * Verify and checkIn an object with a remote service.
     *
     * @param moi the array containing the objects to check in, together with the needed
     *            information to re-write the obsBlock.
     * @exception ObjectIOException
     */
    public void checkIn(MultiObjSpec[] moi)
        throws ObjectIOException
    {
        // EVMStorageMgr overrides this method to verify before delegating. Callers that want that
        // check must go through checkIn, not multiStore or write.
        stMgr_.checkIn(moi);
    }


    /**
     * Verify an object with a remote service.
     *
     * @param moi the array containing the objects to verify, together with the needed
     *            information to re-write the obsBlock.
     * @exception ObjectIOException
     */
    public boolean verifyObject(MultiObjSpec[] moi)
        throws ObjectIOException
    {
        // EVMStorageMgr overrides this method; the value seen by callers may then come from the
        // subclass and not the delegate.
        return stMgr_.verifyObject(moi);
    }


    /**
     * Check out objects with a remote service. Any objects already checked out
     * are ignored. It doesn't do any local storing so it can be used from any
     * program.
     *
     * @param idt the array containing the references to check out
     * @exception ObjectNotFoundException Thrown when the required object is
     *      not in the system
     * @exception ObjectIOException Thrown when a problem is detected with the
     *      IO operation.
     * @todo Try to get rid of this method.
     */
    public void checkOut(IdType[] idt)
        throws  ObjectNotFoundException,
                org.renvivel.ohs.core.utilities.ObjectIOException
    {
        // Both exception types from the delegate propagate unchanged.
        stMgr_.checkOut(idt);
    }


    /**
     * Submit the local database to the remote user support database.
     *
     * @param obsRun the runId
     * @exception ObjectIOException Thrown when a problem is detected with the IO operation.
     */
    public void usdSubmit(ObservingRun obsRun)
        throws ObjectIOException
    {
        // Forwards unchanged; the whole submission is done by the delegate.
        stMgr_.usdSubmit(obsRun);
    }


    /**
     *  Populate the Readme file object with the runId and Email
     *
     * @param obsRun the runId
     */
    public Readme populateReadmeFile(ObservingRun obsRun)
        throws ObjectIOException
    {
        return stMgr_.populateReadmeFile(obsRun);
    }


    /**
     *  Set the readme file status to the given value
     *
     * @param status the status
     */
    public void setReadmeFileStatus(String status, long tableId)
        throws ObjectIOException
    {
        stMgr_.setReadmeFileStatus(status, tableId);
    }


    /**
     *  Populate the Readme file object with the runId and Email
     *
     * @param obsRun the runId
     */
    public Readme populateReadmeFileReplicate(ObservingRun obsRun)
        throws ObjectIOException
    {
        return stMgr_.populateReadmeFileReplicate(obsRun);
    }


    /**
     * Get the account information associated with a username. Possibly an
     * authenticated action.
     * @param userName String
     * @param password String
     * @return ac AccountInfo
     * @exception ObjectIOException
     */
    public AccountInfo getAccountInfo(String userName, String password)
        throws ObjectIOException
    {
        // Both getAccountInfo overloads forward the password unchanged; nothing is cached here.
        return  stMgr_.getAccountInfo(userName, password);
    }


    /**
     * Get the account information associated with an id.
     * Possibly an authenticated action.
     * @param idNum int
     * @param password String
     * @return ac AccountInfo
     * @exception ObjectIOException
     */
    public AccountInfo getAccountInfo(int idNum, String password)
        throws ObjectIOException
    {
        return stMgr_.getAccountInfo(idNum, password);
    }

}
