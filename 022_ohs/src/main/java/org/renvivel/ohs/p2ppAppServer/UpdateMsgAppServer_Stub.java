/*
 * Client-side proxy that forwards four calls to a remote object through the RMI remote reference
 * held by RemoteStub. Each method opens a call on that reference with its operation index and the
 * interface hash, writes any argument, invokes, reads back one object, casts it to the declared
 * return type, and releases the call. Runtime and declared exceptions pass through unchanged; read
 * failures become UnmarshalException and any other checked exception is wrapped in
 * UnexpectedException.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.io.ObjectInput;
import java.io.ObjectOutput;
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
    implements AppServer.Factory, Remote
{
    /**
     * Sent with every call so the remote side can check that both ends agree on the interface;
     * changing it on one side only makes calls fail.
     */
    private static final long interfaceHash = 3403266265550414581L;

    /**
     * Position in this array is the operation number passed to newCall, so entries must stay in
     * this order: getPhase1Engine is 0 and getStorageManager(Media) is 3, the fourth entry.
     */
    private static final Operation[] operations = {
	new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
	new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
	new Operation("org.renvivel.ohs.p2ppAppServer.RmiManagerInterface getStorageManager()"),
	new Operation("org.renvivel.ohs.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)")
    };

    public UpdateMsgAppServer_Stub() {
	super();
    }

    /**
     * Every method below uses this reference to create and invoke calls.
     */
    public UpdateMsgAppServer_Stub(RemoteRef ref) {
	super(ref);
    }

    public DbbRemoteEngine getPhase1Engine()
	throws SQLException, RemoteException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		// If the server returns some other type, the cast throws ClassCastException, a
		// RuntimeException that the outer catch rethrows as is.
		return ((org.renvivel.ohs.dbb.rmi.DbbRemoteEngine)in.readObject());
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		// Runs after a successful read or a failed one, so the call is released once the reply is
		// being read.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    // Only reached by checked exceptions the method does not declare, for example one raised
	    // by invoke that is neither RemoteException nor SQLException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbbRemoteEngine getPhase2Engine()
	throws SQLException, RemoteException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return ((org.renvivel.ohs.dbb.rmi.DbbRemoteEngine)in.readObject());
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public RmiManagerInterface getStorageManager()
	throws RemoteException, ObjectIOException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return ((org.renvivel.ohs.p2ppAppServer.RmiManagerInterface)in.readObject());
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ObjectIOException e) {
	    // ObjectIOException is declared by this method, so it reaches the caller without wrapping.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public RmiManagerInterface getStorageManager(Media media)
	throws RemoteException, ObjectIOException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
	    try {
		ObjectOutput out = call.getOutputStream();
		// The argument must be written before invoke sends the call; a write failure becomes
		// MarshalException, which is a RemoteException and so is rethrown unchanged below.
		out.writeObject(media);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
		ObjectInput in = call.getInputStream();
		return ((org.renvivel.ohs.p2ppAppServer.RmiManagerInterface)in.readObject());
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ObjectIOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
