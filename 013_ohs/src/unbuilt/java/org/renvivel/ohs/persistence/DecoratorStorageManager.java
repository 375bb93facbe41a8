/*
 * Wraps one StorageManager and forwards each interface call to it unchanged, returning its result
 * and letting its ObjectIOException or ObjectNotFoundException propagate as thrown. The decorator
 * adds no behaviour of its own, so a subclass can override only the calls it wants to intercept
 * and reach the wrapped manager through super for the rest. All state, such as the user id and
 * media, lives in the wrapped manager.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
 * A DecoratorStorageManager delegates the method calls to another 
 * StorageManager.
 */
public class DecoratorStorageManager implements StorageManager
{
    /**
     * Set only in the constructor; no method here replaces it, so every call reaches the same
     * wrapped instance for the life of the decorator.
     */
    private StorageManager stMgr_;

    /**
     * The argument is stored without a check; if it is null, each later delegating call throws
     * NullPointerException.
     */
    public DecoratorStorageManager(StorageManager stMgr) {
      stMgr_ = stMgr;
    }

    /**
     * The user id is not cached here, so a later getUserId returns whatever the wrapped manager
     * holds, including changes made to it directly.
     */
    public void setUserId(int userId) throws ObjectIOException {
      stMgr_.setUserId(userId);
    }

    public int getUserId()
    {
        return stMgr_.getUserId();
    }

    public DirectoryNode getRoot() throws ObjectIOException
    {
        return stMgr_.getRoot();
    }

    public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList) 
                                                         throws ObjectIOException {
      return stMgr_.verifyTemplateSignatures(tsList);
    }

    public FindingChart[] populateFindingCharts(long boId) throws ObjectIOException {
      return stMgr_.populateFindingCharts(boId);
    }

    public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
        stMgr_.checkInReadme(obsRun);
    }

    public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
        return stMgr_.checkOutReadme(obsRun);
    }

    public byte[] downloadInstrumentPackage(String instrument, float version) throws ObjectIOException {
        return stMgr_.downloadInstrumentPackage(instrument, version);
    }

    /**
     * Returns the wrapped manager's media, so code that identifies a storage device by its Media
     * sees the inner manager even through the wrapper.
     */
    public Media getMedia() {
        return stMgr_.getMedia();
    }

    /**
     * The new id comes entirely from the wrapped manager; baseId and the class are passed through
     * unchanged.
     */
    public long getNewId(Class mo, long baseId)
        throws ObjectIOException {
        return stMgr_.getNewId(mo, baseId);
    }

    public void initialise()
        throws ObjectIOException {
      stMgr_.initialise();
    }

    public boolean loginUser(String password) 
        throws ObjectIOException
    {
        return stMgr_.loginUser(password);
    }

    public DirectoryNode find(long id, Class objType)  
      throws ObjectNotFoundException, ObjectIOException
    {
      return stMgr_.find(id, objType);
    }

    /**
     * The UnpackedStorableObject is created by the wrapped manager and handed back as is, without
     * wrapping or copying.
     */
    public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id,
                                                      Class objType)
                throws ObjectIOException, ObjectNotFoundException
    {
        return stMgr_.read(node, id, objType);
    }

    public void write(DirectoryNode node, long id, Class objType,
                        StorageManager.UnpackedStorableObject obj)
                 throws ObjectIOException
    {
        stMgr_.write(node, id, objType, obj);
    }


    /**
     * The array is passed on as given, so the wrapped manager sees any changes a caller made to
     * its elements before this call.
     */
    public void multiStore(MultiObjSpec[] mos)
        throws ObjectIOException {
        stMgr_.multiStore(mos);
    }

   
    public void update(DirectoryNode node, long id, Class objType,
                         StorageManager.UnpackedStorableObject obj)
                 throws ObjectIOException
    {
        stMgr_.update(node, id, objType, obj);
    }

    public void delete(DirectoryNode node, long id, Class objType)
                 throws ObjectIOException
    {
        stMgr_.delete(node, id, objType);
    }

    public void move(long id, Class objType, DirectoryNode fromNode,
                                             DirectoryNode toNode)
                 throws ObjectNotFoundException, ObjectIOException
    {
        stMgr_.move(id, objType, fromNode, toNode);
    }

    public boolean createDirectory(DirectoryNode node,
                                          long id) throws ObjectIOException
    {
        return stMgr_.createDirectory(node, id);
    }

    public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
        throws ObjectIOException, ObjectNotFoundException {
      return stMgr_.moveDirectory(fromNode, toNode);
    }

    public boolean deleteDirectory(DirectoryNode node) throws ObjectIOException
    {
        return stMgr_.deleteDirectory(node);
    }

    public Summary[] listObjects(DirectoryNode node) throws ObjectIOException
    {
        return stMgr_.listObjects(node);
    }

    /**
     * EVMStorageMgr overrides checkIn and verifyObject to run a verification first and call these
     * super methods only when it passes.
     */
    public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
        stMgr_.checkIn(moi);
    }

    public boolean verifyObject(MultiObjSpec[] moi) throws ObjectIOException {
      return stMgr_.verifyObject(moi);
    }

    public void checkOut(IdType[] idTypes)
        throws ObjectNotFoundException, ObjectIOException {
      stMgr_.checkOut(idTypes);
    }

  public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
      stMgr_.usdSubmit(obsRun);
  }

  public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
      return stMgr_.populateReadmeFile(obsRun);
  }
  
  /**
   * The arguments keep their order, status first and then the run id, when they are forwarded.
   */
  public void setReadmeFileStatus(String status, long runId) throws ObjectIOException {
      stMgr_.setReadmeFileStatus(status,runId);
  }
   
  public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
      return stMgr_.populateReadmeFileReplicate(obsRun);
  }
}
