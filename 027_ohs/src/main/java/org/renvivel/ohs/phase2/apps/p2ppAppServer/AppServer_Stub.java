/*
 * Client-side proxy for a remote AppServer. Each interface method turns a local call into a remote
 * invocation through the inherited RemoteRef field ref, then returns the unmarshalled result or
 * passes on the failure. The static initializer decides once, when the class loads, between two
 * ways to invoke: by reflected Method plus a per-method hash, or by operation number plus the
 * interface hash with arguments and results marshalled by hand. Operation numbers, method hashes
 * and the operations table must match AppServer_Skel exactly, because the skeleton maps both forms
 * back to the same server method. All methods share one exception policy: runtime, remote and
 * declared checked exceptions pass through, and anything else is wrapped.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;

import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.rmi.OHSServerControl;
import org.renvivel.ohs.persistence.Media;

/**
 * Implements both AppServerFactory and OHSServerControl, so a caller holding either interface type
 * can use this proxy directly. The Method objects for the two engine getters are looked up on
 * DbbFactoryP2PP instead.
 */
public final class AppServer_Stub extends java.rmi.server.RemoteStub implements AppServerFactory, org.renvivel.ohs.core.utilities.rmi.OHSServerControl, Remote
{

        /**
         * The position in this array is the operation number passed to newCall on the fallback
         * path. It must stay in step with the skeleton's table.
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
         * Sent with every fallback call so the skeleton can reject a stub whose operation list
         * differs from its own.
         */
        private static final long interfaceHash = -5609943040313078955L;

        /**
         * Fixed so that serialized copies of this stub, which are what clients receive, keep a
         * stable version.
         */
        private static final long serialVersionUID = 2;

        /**
         * Set only in the static initializer. It ends up true only if the invoke probe and all six
         * Method lookups succeed, because any NoSuchMethodException resets it to false.
         */
        private static boolean useNewInvoke;
        /**
         * These reflected interface methods are passed to ref.invoke and are read only when
         * useNewInvoke is true.
         */
        private static java.lang.reflect.Method $method_exit_0;
        private static java.lang.reflect.Method $method_getPhase1Engine_1;
        private static java.lang.reflect.Method $method_getPhase2Engine_2;
        private static java.lang.reflect.Method $method_getStorageManager_3;
        private static java.lang.reflect.Method $method_getStorageManager_4;
        private static java.lang.reflect.Method $method_ping_5;

        // Use the Method-based RemoteRef.invoke when available, otherwise fall back to operation numbers
        static {
                try
                {
                        java.lang.Class $remoteRef = classForName("java.rmi.server.RemoteRef");
                        // Probes for the four-argument RemoteRef.invoke. If it is absent,
                        // NoSuchMethodException reaches the catch and every call uses operation
                        // numbers instead.
                        $remoteRef.getMethod("invoke", new java.lang.Class[] {
                                classForName("java.rmi.Remote"),
                                classForName("java.lang.reflect.Method"),
                                classForName("[Ljava.lang.Object;"),
                                long.class
                        });
                        useNewInvoke = true;
                        // Each Method is looked up on the interface that declares it. getMethod
                        // throws NoSuchMethodException if a name or parameter list here stops
                        // matching, which silently switches the stub to the fallback path.
                        $method_exit_0 = OHSServerControl.class.getMethod("exit", new java.lang.Class[] {
                                int.class
                        });
                        $method_getPhase1Engine_1 = DbbFactoryP2PP.class.getMethod("getPhase1Engine", new java.lang.Class[] {});
                        $method_getPhase2Engine_2 = DbbFactoryP2PP.class.getMethod("getPhase2Engine", new java.lang.Class[] {});
                        $method_getStorageManager_3 = AppServerFactory.class.getMethod("getStorageManager", new java.lang.Class[] {});
                        $method_getStorageManager_4 = AppServerFactory.class.getMethod("getStorageManager", new java.lang.Class[] {
                                classForName("org.renvivel.ohs.persistence.Media")
                        });
                        $method_ping_5 = OHSServerControl.class.getMethod("ping", new java.lang.Class[] {});
                } catch (java.lang.NoSuchMethodException e)
                {
                        // This also covers a failure after useNewInvoke was set above, so the
                        // Method path is never taken with an unresolved Method field.
                        useNewInvoke = false;
                }
        }

        /** Constructors */
        public AppServer_Stub() {
                // No RemoteRef is supplied here, so ref must be filled in, as deserialization
                // does, before any method is called.
                super();
        }
        public AppServer_Stub(RemoteRef ref) 
        {
                // Every remote call goes through the ref passed in here.
                super(ref);
        }
        
        


        
        
        /**
         * Sends the int boxed as an Integer on the Method path, or as a raw writeInt on the
         * fallback path. The latter matches the skeleton's readInt for operation 0.
         */
        public void exit(int $param_int_1)
                throws RemoteException, java.rmi.server.ServerNotActiveException
        {
                try
                {
                        if (useNewInvoke) {
                                // The long is this method's hash. With the Method path the
                                // skeleton receives a negative opnum and resolves this hash to
                                // operation 0.
                                ref.invoke(this, $method_exit_0, new java.lang.Object[] {
                                        new java.lang.Integer($param_int_1)
                                }, -2480668159334031462L);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                                try
                                {
                                        java.io.ObjectOutput out = call.getOutputStream();
                                        // If writing fails, a MarshalException is thrown and
                                        // invoke is never reached.
                                        out.writeInt($param_int_1);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling arguments", e);
                                }
                                ref.invoke(call);
                                // done must follow invoke to finish the call. A void method reads
                                // no result in between.
                                ref.done(call);
                        }
                } catch (RuntimeException e)
                {
                        // Runtime exceptions, remote exceptions and the declared
                        // ServerNotActiveException are rethrown untouched. These clauses must stay
                        // ahead of the general Exception clause, or they would be wrapped.
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (java.rmi.server.ServerNotActiveException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        // Any other checked exception is not declared by exit, so it is wrapped in
                        // UnexpectedException, which is itself a RemoteException.
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Returns whatever the server sent, cast to DbbRemoteEngine. A SQLException thrown by the
         * server side is passed on as the declared exception.
         */
        public DbbRemoteEngine getPhase1Engine()
                throws java.sql.SQLException, RemoteException
        {
                try
                {
                        if (useNewInvoke) {
                                // There are no arguments, so null is passed instead of an argument
                                // array.
                                java.lang.Object $result = ref.invoke(this, $method_getPhase1Engine_1, null, -486865497241592524L);
                                return ((DbbRemoteEngine)$result);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                                // Sends the call and waits for the reply. An exception thrown by
                                // the server method is raised here, before any result is read.
                                ref.invoke(call);
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        java.lang.Object $result = in.readObject();
                                        // A reply of another type fails the cast with
                                        // ClassCastException, which the RuntimeException clause
                                        // passes on.
                                        return ((DbbRemoteEngine)$result);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } catch (java.lang.ClassNotFoundException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } finally
                                {
                                        // Runs in finally so the call is finished whether reading
                                        // the result succeeds or fails.
                                        ref.done(call);
                                }
                        }
                } catch (RuntimeException e)
                {
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (java.sql.SQLException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Same protocol as getPhase1Engine, using operation 2 and its own hash.
         */
        public DbbRemoteEngine getPhase2Engine()
                throws java.sql.SQLException, RemoteException
        {
                try
                {
                        if (useNewInvoke) {
                                java.lang.Object $result = ref.invoke(this, $method_getPhase2Engine_2, null, -1696908130762930228L);
                                return ((DbbRemoteEngine)$result);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                                ref.invoke(call);
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        java.lang.Object $result = in.readObject();
                                        return ((DbbRemoteEngine)$result);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } catch (java.lang.ClassNotFoundException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } finally
                                {
                                        ref.done(call);
                                }
                        }
                } catch (RuntimeException e)
                {
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (java.sql.SQLException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Operation 3. ObjectIOException is its declared checked exception and passes through
         * unwrapped.
         */
        public RmiManagerInterface getStorageManager()
                throws RemoteException, ObjectIOException
        {
                try
                {
                        if (useNewInvoke) {
                                java.lang.Object $result = ref.invoke(this, $method_getStorageManager_3, null, -4759954568267485592L);
                                return ((RmiManagerInterface)$result);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                                ref.invoke(call);
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        java.lang.Object $result = in.readObject();
                                        return ((RmiManagerInterface)$result);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } catch (java.lang.ClassNotFoundException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } finally
                                {
                                        ref.done(call);
                                }
                        }
                } catch (RuntimeException e)
                {
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (ObjectIOException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Operation 4. The Media is serialized with writeObject, so it must be serializable and
         * its class loadable on the server, where the skeleton reads it back with readObject.
         */
        public RmiManagerInterface getStorageManager(Media $param_Media_1)
                throws RemoteException, ObjectIOException
        {
                try
                {
                        if (useNewInvoke) {
                                // The array holds the arguments in the order of the reflected
                                // method's parameters, here just the Media.
                                java.lang.Object $result = ref.invoke(this, $method_getStorageManager_4, new java.lang.Object[] {
                                        $param_Media_1
                                }, -7674816611022412382L);
                                return ((RmiManagerInterface)$result);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                                try
                                {
                                        java.io.ObjectOutput out = call.getOutputStream();
                                        out.writeObject($param_Media_1);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.MarshalException("error marshalling arguments", e);
                                }
                                // Reached only after the Media was written. A MarshalException
                                // from writing it skips both invoke and done.
                                ref.invoke(call);
                                try
                                {
                                        java.io.ObjectInput in = call.getInputStream();
                                        java.lang.Object $result = in.readObject();
                                        return ((RmiManagerInterface)$result);
                                } catch (java.io.IOException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } catch (java.lang.ClassNotFoundException e)
                                {
                                        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                                } finally
                                {
                                        ref.done(call);
                                }
                        }
                } catch (RuntimeException e)
                {
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (ObjectIOException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Operation 5 carries no arguments and no result. It returns normally only when the remote
         * call completed without an exception.
         */
        public void ping()
                throws RemoteException, java.rmi.server.ServerNotActiveException
        {
                try
                {
                        if (useNewInvoke) {
                                ref.invoke(this, $method_ping_5, null, 5866401369815527589L);
                        } else {
                                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                                ref.invoke(call);
                                // done finishes the call even though there is no result to read.
                                ref.done(call);
                        }
                } catch (RuntimeException e)
                {
                        throw e;
                } catch (RemoteException e)
                {
                        throw e;
                } catch (java.rmi.server.ServerNotActiveException e)
                {
                        throw e;
                } catch (Exception e)
                {
                        throw new UnexpectedException("undeclared checked exception", e);
                }
        }

        /**
         * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
         * initializer can call this without a checked catch. If a named class is missing, loading
         * this stub class fails.
         */
        static java.lang.Class classForName(java.lang.String name) {
                try
                {
                        return Class.forName(name);
                } catch (java.lang.ClassNotFoundException e)
                {
                        throw new java.lang.NoClassDefFoundError(e.getMessage());
                }
        }


}
