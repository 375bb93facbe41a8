/*
 * Receives incoming remote calls on the server side and routes each one to the matching method of
 * an AppServer, reading arguments from the call's input stream and writing the return value to its
 * result stream. dispatch first works out which operation is meant: from a per-method hash when
 * opnum is negative, or from the operation number itself after checking the interface hash. It
 * then runs one switch case per operation. The operation order and the hash constants must agree
 * with AppServer_Stub, which sends the same numbers and hashes from the client side.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;

public final class AppServer_Skel implements Skeleton
{

        /**
         * One hash covering the whole interface. It is checked only on the operation-number path,
         * where a mismatch means the caller's stub was built against a different set of
         * operations.
         */
        private static final long interfaceHash = -5609943040313078955L;

        /**
         * The position in this array is the operation number used by the switch in dispatch and by
         * the stub's newCall. Reordering or inserting entries shifts every number on both sides.
         */
        private static final java.rmi.server.Operation[] operations = {
                new java.rmi.server.Operation("void exit(int)"),
                new java.rmi.server.Operation("org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
                new java.rmi.server.Operation("org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
                new java.rmi.server.Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager()"),
                new java.rmi.server.Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)"),
                new java.rmi.server.Operation("void ping()")
        };

        /**
         * obj is cast to AppServer, so any other object fails with ClassCastException. Each case
         * releases the input stream before calling the server method and always asks for the
         * result stream, even for void methods, because that request is what marks the call as a
         * normal return.
         */
        public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
                throws Exception
        {
                        // A negative opnum means lookup by method hash. For example, opnum -1 with
                        // hash 5866401369815527589L becomes operation 5, which is ping. A
                        // non-negative opnum is used as it stands once the interface hash matches.
                        if (opnum < 0) {
                                if (hash == -2480668159334031462L)
                                {
                                        opnum = 0;
                                } else
                                if (hash == -486865497241592524L)
                                {
                                        opnum = 1;
                                } else
                                if (hash == -1696908130762930228L)
                                {
                                        opnum = 2;
                                } else
                                if (hash == -4759954568267485592L)
                                {
                                        opnum = 3;
                                } else
                                if (hash == -7674816611022412382L)
                                {
                                        opnum = 4;
                                } else
                                if (hash == 5866401369815527589L)
                                {
                                        opnum = 5;
                                } else
                                {
                                        // An unknown hash maps to no operation, so the call is
                                        // rejected before the server object is touched.
                                        throw new java.rmi.UnmarshalException("invalid method hash");
                                }
                        } else
                        {
                                // Hash-based calls skip this check because the method hash alone
                                // already picks the operation.
                                if (hash != interfaceHash)
                                        throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
                        }
                        AppServer server = (AppServer)obj;
                        switch (opnum)
                        {
                        // exit(int): the argument is read as a primitive int, which pairs with
                        // writeInt on the stub's fallback path.
                        case 0: 
                        {
                                int $param_int_1;
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        $param_int_1 = in.readInt();
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                                } finally
                                {
                                        // Runs in finally so the input stream is released whether
                                        // the read succeeded or threw.
                                        call.releaseInputStream();
                                }
                                // The server method runs only after the argument has been read and
                                // the stream released. Any exception it throws propagates out of
                                // dispatch unchanged.
                                server.exit($param_int_1);
                                try
                                {
                                        // For a void method there is nothing to write. Getting the
                                        // result stream with true is what sends the normal,
                                        // non-exception reply.
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        // getPhase1Engine takes no arguments, so there is nothing to read.
                        case 1: 
                        {
                                // Released at once because no arguments follow in the stream.
                                call.releaseInputStream();
                                org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine $result_DbbRemoteEngine_1 = server.getPhase1Engine();
                                try
                                {
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                        // The engine is sent with writeObject. If it is an
                                        // exported remote object, RMI marshals its stub in its
                                        // place.
                                        out.writeObject($result_DbbRemoteEngine_1);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        // Same shape as case 1, but it calls getPhase2Engine.
                        case 2: 
                        {
                                call.releaseInputStream();
                                org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine $result_DbbRemoteEngine_2 = server.getPhase2Engine();
                                try
                                {
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                        out.writeObject($result_DbbRemoteEngine_2);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        // Operation 3 is the argument-less getStorageManager overload, handled
                        // like the engine getters.
                        case 3: 
                        {
                                call.releaseInputStream();
                                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface $result_RmiManagerInterface_3 = server.getStorageManager();
                                try
                                {
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                        out.writeObject($result_RmiManagerInterface_3);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        // Operation 4 is getStorageManager(Media). The Media class must be
                        // loadable here, and both IOException and ClassNotFoundException during
                        // the read are reported as UnmarshalException.
                        case 4: 
                        {
                                org.renvivel.ohs.persistence.Media $param_Media_1;
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        $param_Media_1 = (org.renvivel.ohs.persistence.Media)in.readObject();
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                                } catch (java.lang.ClassNotFoundException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                                } finally
                                {
                                        call.releaseInputStream();
                                }
                                // Runs only with a fully read argument. Exceptions from the server
                                // method pass out of dispatch to be returned to the caller.
                                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface $result_RmiManagerInterface_4 = server.getStorageManager($param_Media_1);
                                try
                                {
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                        out.writeObject($result_RmiManagerInterface_4);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        // ping has no arguments and no result. Getting the result stream without
                        // an exception is the whole reply.
                        case 5: 
                        {
                                call.releaseInputStream();
                                server.ping();
                                try
                                {
                                        java.io.ObjectOutput out = call.getResultStream(true);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling return", e);
                                }
                                break;
                        }

                        default: 
                                // Reached by a non-negative opnum above 5 whose interface hash
                                // matched.
                                throw new java.rmi.UnmarshalException("invalid method number");
                        }

        }

        public java.rmi.server.Operation[] getOperations()
        {
                // A copy is returned so callers cannot overwrite entries in the shared static
                // table that defines the operation numbering.
                return operations.clone();
        }

}
