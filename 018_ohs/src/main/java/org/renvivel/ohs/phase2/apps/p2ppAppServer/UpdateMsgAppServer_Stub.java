/*
 * Acts as the client-side RMI proxy for AppServerFactory: each of its four methods forwards the
 * call through the inherited RemoteRef to the server object and returns the deserialized reply. A
 * static initializer decides once, when the class loads, which path every method takes. One path
 * is the reflective RemoteRef.invoke with a Method and a long value. The other is the older
 * RemoteCall stream sequence, which uses an index into operations plus interfaceHash. All shared
 * state is static: the flag, the looked-up Method objects and the cached Class references. Callers
 * see only RuntimeException, RemoteException, the method's declared checked exception, or an
 * UnexpectedException wrapping anything else.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public final class UpdateMsgAppServer_Stub
    extends RemoteStub
    implements AppServerFactory, Remote
{
    /**
     * Used only on the fallback path: the index passed to newCall selects an entry here, so
     * getPhase1Engine, getPhase2Engine, getStorageManager() and getStorageManager(Media) must stay
     * at positions 0 to 3 in this order.
     */
    private static final Operation[] operations = {
	new Operation("org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
	new Operation("org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
	new Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager()"),
	new Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)")
    };
    
    /**
     * Passed to every newCall on the fallback path; it is not used on the reflective path.
     */
    private static final long interfaceHash = -6373997922108840304L;
    
    /**
     * Lazily filled Class caches: each is loaded through class$ the first time the static
     * initializer needs it and reused afterwards.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class class$java$lang$Object;
    static Class class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP;
    static Class class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory;
    static Class class$org$eso$ohs$persistence$Media;
    
    // Use the method based RemoteRef.invoke if the runtime provides it, otherwise fall back to RemoteCall
    static {
	// The first getMethod call only probes for the four-argument RemoteRef.invoke. If any lookup
	// here throws NoSuchMethodException, the flag ends up false, including when the probe succeeds
	// but a later method lookup fails. A class that class$ cannot find raises
	// NoClassDefFoundError, which this catch does not handle, so class initialization fails.
	try {
	    (class$java$rmi$server$RemoteRef != null ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (class$java$rmi$Remote != null ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote"))), (class$java$lang$reflect$Method != null ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method"))), (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("[Ljava.lang.Object;"))), Long.TYPE });
	    useNewInvoke = true;
	    getPhase1EngineMethod = (class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP != null ? class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP : (class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP = class$("org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbFactoryP2PP"))).getMethod("getPhase1Engine", new Class[] {  });
	    getPhase2EngineMethod = (class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP != null ? class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP : (class$org$eso$ohs$phase2$apps$p2ppAppServer$DbbFactoryP2PP = class$("org.renvivel.ohs.phase2.apps.p2ppAppServer.DbbFactoryP2PP"))).getMethod("getPhase2Engine", new Class[] {  });
	    getStorageManagerMethod = (class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory != null ? class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory : (class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory = class$("org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory"))).getMethod("getStorageManager", new Class[] {  });
	    getStorageManagerMediaMethod = (class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory != null ? class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory : (class$org$eso$ohs$phase2$apps$p2ppAppServer$AppServerFactory = class$("org.renvivel.ohs.phase2.apps.p2ppAppServer.AppServerFactory"))).getMethod("getStorageManager", new Class[] { (class$org$eso$ohs$persistence$Media != null ? class$org$eso$ohs$persistence$Media : (class$org$eso$ohs$persistence$Media = class$("org.renvivel.ohs.persistence.Media"))) });
	} catch (NoSuchMethodException $exc) {
	    useNewInvoke = false;
	}
    }
    
    /**
   * Constructs a remote stub object without a remote reference.
   */
    public UpdateMsgAppServer_Stub() {
    }
    
    /**
   * Constructs a remote stub object with the specified remote reference.
   */
    public UpdateMsgAppServer_Stub(RemoteRef $ref) {
        // The reference given here becomes the inherited ref field that every remote method below
        // dispatches through.
        super($ref);
    }
    
    
    public org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase1Engine() 
	throws SQLException,
	       RemoteException
    {
	try {
	    Object $result;
	    if (useNewInvoke) {
		// No arguments, so null is passed as the parameter array; the reply object comes back
		// directly with no stream handling here.
		$result = ref.invoke(this, getPhase1EngineMethod, null, 2120968936795845250L);
	    } else {
		// Operation index 0 matches the first entry of operations.
		RemoteCall $call = ref.newCall(this, operations, 0, interfaceHash);
		ref.invoke($call);
		try {
		    // The cast happens inside the try, so a reply of the wrong type surfaces as
		    // ClassCastException, not as UnmarshalException.
		    $result = (org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine) $call.getInputStream().readObject();
		} catch (IOException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} catch (ClassNotFoundException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} finally {
		    // Runs whether or not reading succeeded, so the call is always released before the
		    // exception or the result leaves this block.
		    ref.done($call);
		}
	    }
	    return ((org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine) ($result));
	} catch (RuntimeException $e) {
	    throw $e;
	} catch (RemoteException $e) {
	    throw $e;
	} catch (SQLException $e) {
	    throw $e;
	} catch (Exception $e) {
	    throw new UnexpectedException("undeclared checked exception", $e);
	}
    }
    
    
    public org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine getPhase2Engine() 
	throws SQLException,
	       RemoteException
    {
	try {
	    Object $result;
	    if (useNewInvoke) {
		$result = ref.invoke(this, getPhase2EngineMethod, null, 4699692150469822161L);
	    } else {
		// Index 1 selects the getPhase2Engine entry of operations.
		RemoteCall $call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke($call);
		try {
		    $result = (org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine) $call.getInputStream().readObject();
		} catch (IOException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} catch (ClassNotFoundException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} finally {
		    ref.done($call);
		}
	    }
	    return ((org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine) ($result));
	} catch (RuntimeException $e) {
	    throw $e;
	} catch (RemoteException $e) {
	    throw $e;
	} catch (SQLException $e) {
	    throw $e;
	} catch (Exception $e) {
	    throw new UnexpectedException("undeclared checked exception", $e);
	}
    }
    
    
    public RmiManagerInterface getStorageManager() 
	throws RemoteException,
	       ObjectIOException
    {
	try {
	    Object $result;
	    if (useNewInvoke) {
		$result = ref.invoke(this, getStorageManagerMethod, null, -4759954568267485592L);
	    } else {
		// Index 2 selects the no-argument getStorageManager entry.
		RemoteCall $call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke($call);
		try {
		    $result = (RmiManagerInterface) $call.getInputStream().readObject();
		} catch (IOException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} catch (ClassNotFoundException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} finally {
		    ref.done($call);
		}
	    }
	    return ((RmiManagerInterface) ($result));
	} catch (RuntimeException $e) {
	    throw $e;
	} catch (RemoteException $e) {
	    throw $e;
	} catch (ObjectIOException $e) {
	    throw $e;
	} catch (Exception $e) {
	    throw new UnexpectedException("undeclared checked exception", $e);
	}
    }
    
    
    public RmiManagerInterface getStorageManager(Media $param_Media_1) 
	throws RemoteException,
	       ObjectIOException
    {
	try {
	    Object $result;
	    if (useNewInvoke) {
		// The single Media argument is wrapped in a one-element array in declaration order.
		$result = ref.invoke(this, getStorageManagerMediaMethod, new Object[] { $param_Media_1 }, -7674816611022412382L);
	    } else {
		RemoteCall $call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    // Arguments must be written to the output stream before ref.invoke sends the call; the
		    // reply is read only after that.
		    ObjectOutput $out = $call.getOutputStream();
		    $out.writeObject($param_Media_1);
		} catch (java.io.IOException $e) {
		    // A failure while writing arguments becomes a MarshalException, which is a
		    // RemoteException and so passes straight through the outer catch.
		    throw new MarshalException("error marshalling arguments", $e);
		}
		ref.invoke($call);
		try {
		    $result = (RmiManagerInterface) $call.getInputStream().readObject();
		} catch (IOException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} catch (ClassNotFoundException $e) {
		    throw new UnmarshalException("error unmarshalling return", $e);
		} finally {
		    ref.done($call);
		}
	    }
	    return ((RmiManagerInterface) ($result));
	} catch (RuntimeException $e) {
	    throw $e;
	} catch (RemoteException $e) {
	    throw $e;
	} catch (ObjectIOException $e) {
	    throw $e;
	} catch (Exception $e) {
	    throw new UnexpectedException("undeclared checked exception", $e);
	}
    }
    
    /**
     * Set only by the static initializer; true selects the reflective invoke path in every method.
     */
    private static boolean useNewInvoke;
    /**
     * These Method fields stay null if the flag is false, which is safe only because they are read
     * only on the reflective path.
     */
    private static java.lang.reflect.Method getPhase1EngineMethod;
    
    private static java.lang.reflect.Method getPhase2EngineMethod;
    
    private static java.lang.reflect.Method getStorageManagerMethod;
    
    private static java.lang.reflect.Method getStorageManagerMediaMethod;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Turns a missing class into NoClassDefFoundError, an Error that the static initializer's
     * NoSuchMethodException catch does not intercept.
     */
    static Class class$(String $s) { try { return Class.forName($s); } catch (ClassNotFoundException $x) { throw new NoClassDefFoundError($x.getMessage()); } }
}
