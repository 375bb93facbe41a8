/*
 * Client-side RMI proxy that forwards exit, getEngine and ping to a remote object through its
 * RemoteRef. A static initializer decides once, for all instances, whether the reference offers
 * the reflective invoke(Remote, Method, Object[], long). If it does, each call passes a cached
 * Method with its arguments. Otherwise the call falls back to opening a RemoteCall by operation
 * index, marshalling arguments, invoking, reading any result and releasing the call with done.
 * Both paths rethrow declared exceptions unchanged and wrap any other checked exception in
 * UnexpectedException.
 */
package org.renvivel.ohs.dbb.server;

import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.rmi.server.ServerNotActiveException;

import org.renvivel.ohs.cliserv.OHSServerControl;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;

public final class DbbServer_Stub extends RemoteStub
        implements org.renvivel.ohs.dbb.server.DbbEngineFactory, OHSServerControl, Remote {
    /**
     * Array position is the operation number given to newCall on the fallback path, so exit must
     * stay at 0, getEngine at 1 and ping at 2.
     */
    private static final Operation[] operations = {
        new Operation("void exit(int)"),
        new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getEngine()"),
        new Operation("void ping()")
    };

    /**
     * Sent with every fallback call through newCall; the reflective path passes a separate
     * per-method constant instead.
     */
    private static final long interfaceHash = -8137313866937872023L;

    private static final long serialVersionUID = 2;

    /**
     * Set once in the static block and read by every method to choose the invocation path; the
     * Method fields are only assigned when it ends up true.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_exit_0;
    private static java.lang.reflect.Method $method_getEngine_1;
    private static java.lang.reflect.Method $method_ping_2;

    static {
        try {
            // probe for the 1.2 style RemoteRef.invoke(Remote, Method, Object[], long)
            (java.rmi.server.RemoteRef.class).getMethod("invoke", new java.lang.Class[] {java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class});
            // Reached only when the probe found the method, so the lookups below fill the fields
            // the reflective path depends on.
            useNewInvoke = true;
            $method_exit_0 = (org.renvivel.ohs.cliserv.OHSServerControl.class).getMethod("exit", new java.lang.Class[] {int.class});
            // Looked up on DbbFactory, not on the factory interface this class implements.
            $method_getEngine_1 = (org.renvivel.ohs.dbb.rmi.DbbFactory.class).getMethod("getEngine", new java.lang.Class[] {});
            $method_ping_2 = (org.renvivel.ohs.cliserv.OHSServerControl.class).getMethod("ping", new java.lang.Class[] {});
        } catch (java.lang.NoSuchMethodException e) {
            // The Method fields stay null here, which the fallback path never reads.
            useNewInvoke = false;
        }
    }

    public DbbServer_Stub() {
    }

    /**
     * Every method routes its call through this reference, held by the superclass.
     */
    public DbbServer_Stub(RemoteRef ref) {
        super(ref);
    }

    public void exit(int $param_int_1)
            throws java.rmi.RemoteException, ServerNotActiveException {
        try {
            if (useNewInvoke) {
                // The int is boxed because the reflective invoke takes its arguments as an Object
                // array.
                ref.invoke(this, $method_exit_0, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -2480668159334031462L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // Written as a raw int; a failed write becomes a MarshalException before the
                    // call is sent.
                    out.writeInt($param_int_1);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                // exit returns nothing, so done follows invoke directly with no stream to read.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (ServerNotActiveException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * create a new Dbb Remote Engine
     */
    public DbbRemoteEngine getEngine()
            throws java.sql.SQLException, java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // With no arguments, null is passed as the argument array, and the returned object
                // is cast to the engine type.
                Object $result = ref.invoke(this, $method_getEngine_1, null, 67530915112203290L);
                return ((DbbRemoteEngine) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                ref.invoke(call);
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Read only after invoke returns; an IOException or unknown class here becomes
                    // an UnmarshalException.
                    Object $result = in.readObject();
                    return ((DbbRemoteEngine) $result);
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Runs whether or not unmarshalling succeeded, so the call is always released.
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.sql.SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void ping()
            throws java.rmi.RemoteException, ServerNotActiveException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_ping_2, null, 5866401369815527589L);
            } else {
                // Sends nothing and reads nothing: the call succeeds when invoke completes without
                // throwing.
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (ServerNotActiveException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
