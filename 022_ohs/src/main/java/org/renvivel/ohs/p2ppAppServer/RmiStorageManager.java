/*
 * Server-side RMI object that exports a StorageManager to remote clients. Every storage method
 * simply forwards to the wrapped stMgr_, with two exceptions. verifyTemplateSignatures instead
 * checks the client's template versions against TemplateSignatureFactory. authenticated_ holds the
 * result of the last loginUser and is cleared by setUserId; it is reported by loginUser and
 * toString.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.util.Vector;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class RmiStorageManager extends java.rmi.server.UnicastRemoteObject implements RmiManagerInterface {

    static final long serialVersionUID = -7771545424395597950L;

    /**
     * Set once by the constructor; every storage call is forwarded to it.
     */
    private StorageManager stMgr_;

    /**
     * Becomes false again whenever setUserId runs or a login throws.
     */
    private boolean authenticated_ = false;

    public RmiStorageManager(StorageManager mgr) throws java.rmi.RemoteException {
        // The UnicastRemoteObject constructor exports this object, so it can already receive
        // remote calls when the constructor returns.
        super();
        stMgr_ = mgr;
    }

    public String[] verifyTemplateSignatures(TemplateVersionInfo[] info) throws ObjectIOException, java.rmi.RemoteException {
        try {

            Vector v = new java.util.Vector();
            TemplateSignature sign;
            // Example: infos A (same version), B (unknown) and C (client version 1, server version
            // 2) give ["- B", "C"]. Matching templates add nothing, and an empty input gives an
            // empty array.
            for (int i = 0; i < info.length; ++i) {
                sign = TemplateSignatureFactory.getTemplate(info[i].getInstrumentName(), info[i].getTemplateName());
                if (sign == null) { // No such template in BE
                    // Missing templates are marked with a leading "- " and named from the client's
                    // info. Mismatched ones are named from the server's signature.
                    v.addElement("- " + info[i].getTemplateName());
                } else {
                    if (sign.getVersion() != info[i].getVersion()) { // Version of template doesn't match
                        v.addElement(sign.getTemplateName());
                    }
                }
            }
            String[] ret = new String[v.size()];
            v.copyInto(ret);
            return ret;
        } catch (java.io.IOException e) {
            // I/O failures while loading signatures reach the client wrapped as ObjectIOException.
            throw new ObjectIOException(e);
        }

    }

    public long getNewId(Class cls, long originId) throws ObjectIOException {
        return stMgr_.getNewId(cls, originId);
    }

    public DirectoryNode getRoot() throws ObjectIOException {
        return stMgr_.getRoot();
    }

    public void setUserId(int userId) throws ObjectIOException {
        // Cleared before the id changes, so a login made under the old id is not reported for the
        // new one.
        authenticated_ = false;
        stMgr_.setUserId(userId);
    }

    /**
     * Not part of the remote interface, so it is callable only on the server side.
     */
    public int getUserId() {
        return stMgr_.getUserId();
    }

    public boolean loginUser(String user) throws ObjectIOException, java.rmi.RemoteException {
        try {
            authenticated_ = stMgr_.loginUser(user);
        } catch (RuntimeException e) {
            e.printStackTrace();
            authenticated_ = false;
        }
        return authenticated_;
    }

    public DirectoryNode find(long id, Class cls)
            throws ObjectNotFoundException,
            ObjectIOException {
        return stMgr_.find(id, cls);
    }

    public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class cls)
            throws ObjectNotFoundException, ObjectIOException {
        // Failures are printed on the server and then rethrown unchanged to the remote caller.
        try {
            return stMgr_.read(node, id, cls);
        } catch (ObjectIOException e) {
            e.printStackTrace();
            throw e;
        } catch (ObjectNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void write(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj)
            throws ObjectIOException {
        stMgr_.write(node, id, cls, sobj);

    }

    public void update(DirectoryNode node, long id, Class cls, StorageManager.UnpackedStorableObject sobj) throws ObjectIOException {
        stMgr_.update(node, id, cls, sobj);
    }

    public void delete(DirectoryNode node, long id, Class cls)
            throws ObjectIOException {
        stMgr_.delete(node, id, cls);
    }

    public void move(long id, Class cls, DirectoryNode oldParentNode, DirectoryNode newParentNode)
            throws ObjectNotFoundException,
            ObjectIOException {
        stMgr_.move(id, cls, oldParentNode, newParentNode);
    }

    public boolean createDirectory(DirectoryNode argNode, long id)
            throws ObjectIOException {
        return stMgr_.createDirectory(argNode, id);
    }

    public boolean moveDirectory(DirectoryNode node, DirectoryNode targetNode)
            throws ObjectNotFoundException,
            ObjectIOException {
        return stMgr_.moveDirectory(node, targetNode);
    }

    public boolean deleteDirectory(DirectoryNode node)
            throws ObjectIOException {
        return stMgr_.deleteDirectory(node);
    }

    public Summary[] listObjects(DirectoryNode argNode)
            throws ObjectIOException {
        return stMgr_.listObjects(argNode);
    }

    public boolean verifyObject(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        return stMgr_.verifyObject(spec);
    }

    public void checkIn(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        stMgr_.checkIn(spec);
    }

    public void checkOut(StorageManager.IdType[] spec) throws ObjectNotFoundException, ObjectIOException {
        stMgr_.checkOut(spec);
    }

    public void multiStore(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        stMgr_.multiStore(spec);
    }

    public String toString() {
        return new StringBuffer("RmiStorageManager").append("[auth=").append(authenticated_).append(", mgr=").append(stMgr_).append(']').toString();
    }


}
