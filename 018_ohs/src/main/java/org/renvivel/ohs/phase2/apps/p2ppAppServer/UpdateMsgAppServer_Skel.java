/*
 * Server-side RMI skeleton that takes incoming calls for an UpdateMsgAppServer, runs one of four
 * operations on it and sends the result back. dispatch first settles on an operation index, either
 * from a per-method hash or from a caller-supplied index checked against the interface hash. The
 * matching case then reads any argument, releases the input stream, invokes the server and
 * serializes the return value. The static operations table uses the same indices as the switch
 * cases.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.persistence.Media;

public final class UpdateMsgAppServer_Skel
    implements Skeleton {
    /**
     * An entry's position in this array is the opnum that dispatch switches on, so reordering or
     * inserting entries must be mirrored in both the hash mapping and the switch cases.
     */
    private static final Operation[] operations = {
        new Operation(
            "org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
        new Operation(
            "org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
        new Operation(
            "org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager()"),
        new Operation(
            "org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)")
    };
    /**
     * Holds the same value as the literal compared in dispatch when a caller sends an explicit
     * operation index, so the two must be changed together.
     */
    private static final long interfaceHash = -6373997922108840304L;

    public void dispatch(Remote remote,
                         RemoteCall call,
                         int opnum, long hash) throws Exception {
        // A negative opnum means the caller named the method by a per-method hash rather than by
        // index. Each known hash is turned into its case index, and an unknown hash is rejected
        // before any argument bytes are read.
        if (opnum < 0) {
            if (hash == 2120968936795845250L) {
                opnum = 0;
            } else if (hash == 4699692150469822161L) {
                opnum = 1;
            } else if (hash == -4759954568267485592L) {
                opnum = 2;
            } else if (hash == -7674816611022412382L) {
                opnum = 3;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // A non-negative index is only trusted if the hash equals the interface hash, which
            // confirms the caller uses this same operation order; otherwise nothing is invoked.
            if (hash != -6373997922108840304L)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        // If the runtime passes any other kind of remote object, this cast throws
        // ClassCastException out of dispatch.
        UpdateMsgAppServer server = (UpdateMsgAppServer)
            remote;
        switch (opnum) {
            case 0:
                // With no arguments to read, the input is released at once, because the RemoteCall
                // must give up its input before a result stream is requested.
                call.releaseInputStream();
                DbbRemoteEngine phase1Engine = server.
                    getPhase1Engine();
                try {
                    // Passing true marks a normal return, and the engine reference, even if null,
                    // is then serialized. A write failure is reported as MarshalException.
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(phase1Engine);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 1:
                call.releaseInputStream();
                DbbRemoteEngine phase2Engine = server.
                    getPhase2Engine();
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(phase2Engine);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 2:
                call.releaseInputStream();
                RmiManagerInterface storageManager = server.
                    getStorageManager();
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(storageManager);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            case 3:
                // This is the only operation with an argument: one serialized Media is read, and a
                // wrong type fails the cast with ClassCastException.
                Media media;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    media = (Media) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException(
                        "error unmarshalling arguments", e);
                } finally {
                    // Releasing in finally frees the input on both the success and the failure
                    // path before the server method runs.
                    call.releaseInputStream();
                }
                // Any exception thrown by the server escapes dispatch uncaught, so no result
                // stream is opened for it.
                RmiManagerInterface mediaStorageManager = server.
                    getStorageManager(
                    media);
                try {
                    java.io.ObjectOutput out = call.
                        getResultStream(true);
                    out.writeObject(mediaStorageManager);
                } catch (IOException e) {
                    throw new MarshalException(
                        "error marshalling return", e);
                }
                break;
            // Reached only when the interface hash matched but the index lies outside 0 to 3.
            default:
                throw new UnmarshalException(
                    "invalid method number");
        }
    }

    /**
     * The clone gives the caller its own array, so writing into it leaves the shared static table
     * unchanged; any Throwable is rethrown as-is through sneakyThrow.
     */
    public Operation[] getOperations() {
        try {
            return operations.clone();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Rethrows the given Throwable unwrapped. The unchecked cast to T lets even a checked
     * exception leave without being declared, and the RuntimeException return type only lets
     * callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

}
