package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * Clients use this class to persist their business objects. It provides
 * common methods to copy, delete and locate business objects through the
 * registry and the storage managers of each media.
 */

public abstract class OHSPersistence extends ObjectManager {
    @SuppressWarnings("unused")
    private final String rcsid = "$Id: OHSPersistence.java,v 1.15 2005/01/14 13:57:00 devuser Exp $";

    /**
     * Stays -1 until setUserId is called, so getUserId returns -1 for a user that has not been
     * set.
     */
    protected int userId_ = -1;

    public OHSPersistence() {
    }

    /**
     * Sets the user id here and in the storage managers of all media.
     *
     * @param DbaseUserId the database id of the user
     */

    public void setUserId(int DbaseUserId)
            throws ObjectIOException {
        // Takes the media keys before anything changes; each storage manager registered at this
        // point gets the same id as this object.
        Enumeration mediaEnum = mediaMgr_.keys();

        // Set here before the loop, so if a storage manager throws part-way, this object already
        // holds the new id while later managers keep the old one.
        userId_ = DbaseUserId;

        while (mediaEnum.hasMoreElements()) {
            Media nextMedia = (Media) mediaEnum.nextElement();

            ((StorageManager) mediaMgr_.get(nextMedia)).setUserId(DbaseUserId);
        }

    }

    public int getUserId() {
        return userId_;
    }

    public BusinessObject copy(Media dstMedia, DirectoryNode dstParent, BusinessObject source)
            throws ObjectIOException {
        // A project id of 0 is passed when the caller gives none.
        return copy(dstMedia, dstParent, source, 0);
    }

    /**
     * Registers a copy made by source.copy(), never the source itself, under dstParent on
     * dstMedia; the new copy is returned.
     */
    public BusinessObject copy(Media dstMedia, DirectoryNode dstParent, BusinessObject source,
                               long prjId) throws ObjectIOException {
        BusinessObject result = source.copy();

        register(dstMedia, dstParent, result, prjId);

        return (result);
    }

    /**
     * Deletes the entry and every object beneath it, each on the media its registry entry names.
     */
    public void recursiveDelete(BusinessObject entry)
            throws ObjectIOException, ObjectNotFoundException {
        BusinessObject[] busObjList = allDescendantsOf(entry);
        BusinessObject busObj = null;

        // Every descendant is looked up before any is deleted, so one with no registry entry
        // throws ObjectNotFoundException and nothing is deleted.
        Media[] media = new Media[busObjList.length];
        for (int j = 0; j < busObjList.length; j++) {
            if (registry_.lookup(busObjList[j].getId()) == null)
                throw new ObjectNotFoundException("Object not in Registry: " + busObjList[j]);
            media[j] = registry_.lookup(busObjList[j].getId()).getMedia();
        }

        // The list starts with the root and a parent always comes before its children, so the root
        // is deleted first.
        for (int j = 0; j < busObjList.length; j++) {
            busObj = busObjList[j];
            deleteBusObj(media[j], busObj.getId(), busObj.getClass());
        }
    }

    /**
     * Depth-first walk with an explicit stack, so deep trees cannot overflow the call stack. For
     * root R with children A and B, the result is R, B, A; B comes before A because the last child
     * pushed is popped first.
     */
    protected BusinessObject[] allDescendantsOf(BusinessObject theRoot) {
        Vector theVector = new Vector();
        Stack theStack = new Stack();
        theStack.push(theRoot);

        while (!theStack.isEmpty()) {

            BusinessObject temp = (BusinessObject) theStack.pop();
            BusinessObject[] childList = temp.getBusObjChildren();
            theVector.addElement(temp);

            for (int i = 0; i < childList.length; i++) {
                theStack.push(childList[i]);
            }
        }

        BusinessObject[] result = new BusinessObject[theVector.size()];
        theVector.copyInto(result);

        return result;
    }

    /**
     * Walks both trees in step and gives each dst node the id of the src node at the same place.
     * When child counts differ, only the shorter count of children is paired, so extra nodes on
     * either side are left untouched.
     */
    protected void setDbaseIds(BusinessObject dst, BusinessObject src) {
        BusinessObject[] srcTree = src.getBusObjChildren();
        BusinessObject[] dstTree = dst.getBusObjChildren();

        dst.setDbaseId(src.getId());

        for (int i = 0; i < srcTree.length && i < dstTree.length; i++) {
            setDbaseIds(dstTree[i], srcTree[i]);
        }
    }

    /**
     * Throws instead of returning null when the id is not registered.
     */
    public Media getMediaFor(long dbaseId) throws IllegalArgumentException {
        ObjectManager.RegistryEntry reg = registry_.lookup(dbaseId);

        if (reg == null) {
            throw new IllegalArgumentException(
                    "Object not in Registry: " + dbaseId);
        }

        return reg.getMedia();
    }

    /**
     * Returns an object's Media or throws an exception if the object is not
     * in the Registry.
     *
     * @param aBusObj the object to look up
     * @return the Media of the object
     * @throws IllegalArgumentException if the object is not in the Registry
     */

    public Media getMediaFor(StorableObject aBusObj)
            throws IllegalArgumentException {
        ObjectManager.RegistryEntry reg = registry_.lookup(aBusObj.getId());

        if (reg == null) {
            throw new IllegalArgumentException(
                    "Object not in Registry: " + aBusObj);
        }

        return reg.getMedia();
    }

    /**
     * Logs in the given contact person through the storage manager of the
     * given media.
     *
     * @param mediaToUse_ the media to use
     * @param contactPerson_ the user to log in
     * @return results status of the login
     * @throws ObjectIOException if the storage manager fails
     */
    public boolean authenticateUser(Media mediaToUse_, String contactPerson_)
            throws ObjectIOException {
        return getStorageManager(mediaToUse_).loginUser(contactPerson_);
    }

    public String getRootFolderPath(ObservingRun aRun)
            throws IllegalArgumentException, ObjectNotFoundException {

        // Only checks that the run is registered; the path itself always comes from the LOCAL
        // storage manager, whatever media the run is on.
        ObjectManager.RegistryEntry reg = registry_.lookup(aRun.getId());

        if (reg == null) {
            throw new IllegalArgumentException(
                    "Object not in Registry: " + aRun);
        }

        return ((LocalDirMgr) getStorageManager(Media.LOCAL)).
                locateRunPath(aRun.getId(), aRun.getClass());
    }

    public FindingChart[] populateFindingCharts(Media mediaToUse_, long obsRunDbaseId_)
            throws ObjectIOException {
        return getStorageManager(mediaToUse_)
                .populateFindingCharts(obsRunDbaseId_);
    }

    public Readme populateReadmeFile(Media mediaToUse_, ObservingRun aRun_)
            throws ObjectIOException {
        return getStorageManager(mediaToUse_).populateReadmeFile(aRun_);
    }

    public Readme populateReadmeFileReplicate(Media mediaToUse_, ObservingRun aRun_)
            throws ObjectIOException {
        return getStorageManager(mediaToUse_).populateReadmeFileReplicate(aRun_);
    }

    public void setReadmeFileStatus(Media mediaToUse_, String status_, long obsRunDbaseId_)
            throws ObjectIOException {
        getStorageManager(mediaToUse_).setReadmeFileStatus(status_, obsRunDbaseId_);
    }
}
