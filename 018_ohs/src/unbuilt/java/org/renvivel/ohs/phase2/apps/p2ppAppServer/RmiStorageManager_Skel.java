/*
 * Server-side RMI skeleton for RmiStorageManager: it maps an incoming call to one of twenty
 * storage operations, reads that operation's arguments from the call's input stream in declared
 * parameter order, invokes the matching method on the target and writes back nothing, a primitive
 * or a serialized object. The operations table, the hash-to-index chain and the switch cases share
 * one numbering, so any change has to be made in all three. Every case follows the same fixed
 * sequence: read the arguments, release the input, invoke, request the result stream with a
 * normal-return flag, then write the value if the method returns one.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.StorageManager;

public final class RmiStorageManager_Skel
    implements Skeleton {
    /**
     * Position in this array is the operation index: checkIn is 0 and write is 19. Array-returning
     * entries, such as downloadInstrumentPackage, put the brackets after the parameter list, and
     * these strings are exactly what getOperations hands out.
     */
    private static final Operation[] operations = {
        new Operation(
            "void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new Operation(
            "void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[])"),
        new Operation(
            "boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode, long)"),
        new Operation(
            "void delete(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
        new Operation(
            "boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode)"),
        new Operation(
            "byte downloadInstrumentPackage(java.lang.String, float)[]"),
        new Operation(
            "org.renvivel.ohs.persistence.DirectoryNode find(long, java.lang.Class)"),
        new Operation("long getNewId(java.lang.Class, long)"),
        new Operation("org.renvivel.ohs.persistence.DirectoryNode getRoot()"),
        new Operation(
            "org.renvivel.ohs.dfs.Summary listObjects(org.renvivel.ohs.persistence.DirectoryNode)[]"),
        new Operation("boolean loginUser(java.lang.String)"),
        new Operation(
            "void move(long, java.lang.Class, org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
        new Operation(
            "boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
        new Operation(
            "void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new Operation(
            "org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
        new Operation("void setUserId(int)"),
        new Operation(
            "void update(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"),
        new Operation(
            "boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new Operation(
            "java.lang.String verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[])[]"),
        new Operation(
            "void write(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)")
    };
    /**
     * Holds the same value as the literal dispatch compares against when a caller sends a
     * non-negative index; both must stay equal.
     */
    private static final long interfaceHash = -238115800488499063L;

    public void dispatch(Remote remote,
                         RemoteCall call,
                         int opnum, long hash) throws Exception {
        // A negative opnum means the method is named by a 64-bit per-method hash. This chain turns
        // each of the twenty known hashes into its case index; for example, the hash on the first
        // branch runs case 0, checkIn. An unmatched hash fails with UnmarshalException before any
        // argument is read.
        if (opnum < 0) {
            if (hash == 590762724261537604L) {
                opnum = 0;
            } else if (hash == 8122735378297277285L) {
                opnum = 1;
            } else if (hash == -4552341184360748430L) {
                opnum = 2;
            } else if (hash == -4769497602633798730L) {
                opnum = 3;
            } else if (hash == -6505153840031000116L) {
                opnum = 4;
            } else if (hash == -6128998479112599096L) {
                opnum = 5;
            } else if (hash == 1660579070534629528L) {
                opnum = 6;
            } else if (hash == -2616559936948969182L) {
                opnum = 7;
            } else if (hash == 6858732640125186135L) {
                opnum = 8;
            } else if (hash == -6577806099346648880L) {
                opnum = 9;
            } else if (hash == -8355532253351016448L) {
                opnum = 10;
            } else if (hash == -4791756374641446043L) {
                opnum = 11;
            } else if (hash == -6751032798333250087L) {
                opnum = 12;
            } else if (hash == -5934941772385092560L) {
                opnum = 13;
            } else if (hash == 1880513212710876273L) {
                opnum = 14;
            } else if (hash == -1653752398158344422L) {
                opnum = 15;
            } else if (hash == -2336206539402999360L) {
                opnum = 16;
            } else if (hash == -2665119177437413767L) {
                opnum = 17;
            } else if (hash == 1303178618291107189L) {
                opnum = 18;
            } else if (hash == -6182551879563072952L) {
                opnum = 19;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // An explicit index is accepted only with the matching interface hash, which confirms
            // both sides share this exact operation order; otherwise SkeletonMismatchException is
            // thrown and the manager is never touched.
            if (hash != -238115800488499063L)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        // Any remote object that is not an RmiStorageManager makes this cast throw
        // ClassCastException out of dispatch.
        RmiStorageManager manager = (RmiStorageManager) remote;
        switch (opnum) {
            case 0:
                // The whole spec array arrives as a single serialized object; a null or empty
                // array is passed on to checkIn as it came.
                StorageManager.MultiObjSpec[] checkInSpecs;
                try {
                    ObjectInput in = call.getInputStream();
                    checkInSpecs = (StorageManager.MultiObjSpec[]) in.
                                   readObject();
                } catch (IOException e) {
                    // Stream and class-resolution failures both become UnmarshalException carrying
                    // the original cause, so the caller sees an argument-decoding error rather
                    // than a failure inside the manager.
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    // The finally block releases the input on every path; on success it does so
                    // before the manager runs and before the result stream is requested.
                    call.releaseInputStream();
                }
                // Exceptions thrown by the manager are not caught here; they leave dispatch to the
                // RMI runtime and no result stream is opened.
                manager.checkIn(checkInSpecs);
                try {
                    // A void operation still requests the result stream with true so the caller
                    // receives a normal-return acknowledgment; no value follows it.
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 1:
                StorageManager.IdType[] checkOutIds;
                try {
                    ObjectInput in = call.getInputStream();
                    checkOutIds = (StorageManager.IdType[]) in.
                                  readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // checkOut mirrors checkIn: one serialized IdType array in, nothing written back.
                manager.checkOut(checkOutIds);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 2:
                DirectoryNode createNode;
                long createId;
                try {
                    ObjectInput in = call.getInputStream();
                    // Arguments are read in signature order, the node object and then the
                    // primitive long; reading them in another order would misread the stream.
                    createNode = (DirectoryNode)
                                 in.
                                 readObject();
                    createId = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                boolean created = manager.createDirectory(
                    createNode, createId);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    // Boolean results are written with writeBoolean, so they travel as primitives
                    // rather than boxed objects.
                    out.writeBoolean(created);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 3:
                DirectoryNode deleteNode;
                long deleteId;
                // The Class argument is deserialized as a class reference; if that class cannot be
                // resolved here, readObject throws ClassNotFoundException, which is reported as
                // UnmarshalException.
                Class deleteClass;
                try {
                    ObjectInput in = call.getInputStream();
                    deleteNode = (DirectoryNode)
                                 in.
                                 readObject();
                    deleteId = in.readLong();
                    deleteClass = (Class) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The node, id and class are passed in the order they were read, matching
                // delete(DirectoryNode, long, Class).
                manager.delete(deleteNode, deleteId,
                               deleteClass);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 4:
                DirectoryNode deleteDirNode;
                try {
                    ObjectInput in = call.getInputStream();
                    deleteDirNode = (DirectoryNode)
                                    in.
                                    readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // A single node is read, and the boolean outcome comes back as a primitive.
                boolean deleted = manager.deleteDirectory(
                    deleteDirNode);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeBoolean(deleted);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 5:
                String instrument;
                float version;
                try {
                    ObjectInput in = call.getInputStream();
                    instrument = (String) in.readObject();
                    // Read with readFloat because the parameter is a primitive float; the String
                    // before it is an object and may be null.
                    version = in.readFloat();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                byte[] instrumentPackage = manager.
                                           downloadInstrumentPackage(instrument, version);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    // The byte array is sent as one serialized object, and a null return is
                    // written as null.
                    out.writeObject(instrumentPackage);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 6:
                long findId;
                Class findClass;
                try {
                    ObjectInput in = call.getInputStream();
                    // Here the long comes before the Class, as in find(long, Class); case 7 reads
                    // the same two kinds in reverse because getNewId declares (Class, long).
                    findId = in.readLong();
                    findClass = (Class) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                DirectoryNode foundNode =
                    manager.find(
                    findId, findClass);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(foundNode);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 7:
                Class newIdClass;
                long newIdArg;
                try {
                    ObjectInput in = call.getInputStream();
                    newIdClass = (Class) in.readObject();
                    newIdArg = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                long newId = manager.getNewId(newIdClass, newIdArg);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    // The new id is written with writeLong as a primitive.
                    out.writeLong(newId);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 8:
                // getRoot takes no arguments, so the input is released straight away, before the
                // manager is called.
                call.releaseInputStream();
                DirectoryNode root =
                    manager.getRoot();
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(root);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 9:
                DirectoryNode listNode;
                try {
                    ObjectInput in = call.getInputStream();
                    listNode = (DirectoryNode)
                               in.
                               readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The Summary array comes back as a single object, and a null return is written as
                // null.
                Summary[] summaries = manager.listObjects(
                    listNode);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(summaries);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 10:
                String userName;
                try {
                    ObjectInput in = call.getInputStream();
                    userName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The user name is read as an object and may therefore be null when the manager
                // receives it.
                boolean loggedIn = manager.loginUser(userName);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeBoolean(loggedIn);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 11:
                long moveId;
                Class moveClass;
                DirectoryNode moveFrom;
                DirectoryNode moveTo;
                try {
                    ObjectInput in = call.getInputStream();
                    // Four reads in signature order: id, class, source node, destination node.
                    // Swapping the two node reads would reverse the move.
                    moveId = in.readLong();
                    moveClass = (Class) in.readObject();
                    moveFrom = (DirectoryNode)
                               in.
                               readObject();
                    moveTo = (DirectoryNode)
                             in.
                             readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // move returns nothing, so only the normal-return acknowledgment is sent.
                manager.move(moveId, moveClass, moveFrom,
                             moveTo);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 12:
                DirectoryNode moveDirFrom;
                DirectoryNode moveDirTo;
                try {
                    ObjectInput in = call.getInputStream();
                    moveDirFrom = (DirectoryNode)
                                  in.
                                  readObject();
                    moveDirTo = (DirectoryNode)
                                in.
                                readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The first node read is passed as the first argument and the second as the
                // second, matching moveDirectory's declared parameter order.
                boolean moved = manager.moveDirectory(
                    moveDirFrom, moveDirTo);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeBoolean(moved);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 13:
                StorageManager.MultiObjSpec[] storeSpecs;
                try {
                    ObjectInput in = call.getInputStream();
                    storeSpecs = (StorageManager.MultiObjSpec[]) in.
                                 readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // multiStore takes the same MultiObjSpec array layout as checkIn and verifyObject
                // but is a separate index.
                manager.multiStore(storeSpecs);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 14:
                DirectoryNode readNode;
                long readId;
                Class readClass;
                try {
                    ObjectInput in = call.getInputStream();
                    readNode = (DirectoryNode)
                               in.
                               readObject();
                    readId = in.readLong();
                    readClass = (Class) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The stored object comes back serialized as a single value; a null result is
                // passed through as null.
                StorageManager.UnpackedStorableObject storedObject =
                    manager.read(
                    readNode, readId, readClass);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(storedObject);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 15:
                int userId;
                // Only readInt is used here, which cannot throw ClassNotFoundException, so this
                // case catches IOException alone.
                try {
                    ObjectInput in = call.getInputStream();
                    userId = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The int is passed unchanged; its range is whatever the manager accepts.
                manager.setUserId(userId);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 16:
                DirectoryNode updateNode;
                long updateId;
                Class updateClass;
                StorageManager.UnpackedStorableObject updateObject;
                try {
                    ObjectInput in = call.getInputStream();
                    updateNode = (DirectoryNode)
                                 in.
                                 readObject();
                    updateId = in.readLong();
                    updateClass = (Class) in.readObject();
                    // The payload object is read last, after the node, id and class, matching
                    // update's four-parameter signature.
                    updateObject = (StorageManager.UnpackedStorableObject)
                                   in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                manager.update(updateNode, updateId,
                               updateClass,
                               updateObject);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 17:
                StorageManager.MultiObjSpec[] verifySpecs;
                try {
                    ObjectInput in = call.getInputStream();
                    verifySpecs = (StorageManager.MultiObjSpec[]) in.
                                  readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // verifyObject's boolean result is sent as a primitive, like the other boolean
                // operations.
                boolean verified = manager.verifyObject(
                    verifySpecs);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeBoolean(verified);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 18:
                TemplateVersionInfo[] templateInfos;
                try {
                    ObjectInput in = call.getInputStream();
                    templateInfos = (TemplateVersionInfo[])
                                    in.
                                    readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The String array result is written as a single object, so a null array and an
                // empty array stay distinguishable to the caller.
                String[] signatureResults = manager.
                                            verifyTemplateSignatures(
                    templateInfos);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(signatureResults);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 19:
                DirectoryNode writeNode;
                long writeId;
                Class writeClass;
                StorageManager.UnpackedStorableObject writeObject;
                try {
                    ObjectInput in = call.getInputStream();
                    writeNode = (DirectoryNode)
                                in.
                                readObject();
                    writeId = in.readLong();
                    writeClass = (Class) in.readObject();
                    // Same argument layout as case 16, update; only the manager method invoked
                    // differs, so the two cases must keep reading in the same order.
                    writeObject = (StorageManager.UnpackedStorableObject)
                                  in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                manager.write(writeNode, writeId,
                              writeClass,
                              writeObject);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            default:
                // Reached only when the interface hash matched but the index lies outside 0 to 19.
                throw new UnmarshalException(
                    "invalid method number");
        }
    }

    /**
     * The clone gives the caller its own copy, so writing into the returned array does not alter
     * the shared static table; any Throwable goes through sneakyThrow unchanged.
     */
    public Operation[] getOperations() {
        try {
            return (Operation[]) operations.clone();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows the given Throwable unwrapped. The unchecked cast to T lets a checked exception
     * pass without being declared, and the RuntimeException return type only serves the "throw
     * sneakyThrow(t)" form.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

}
