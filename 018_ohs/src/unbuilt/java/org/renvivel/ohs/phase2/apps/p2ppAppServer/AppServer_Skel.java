/*
 * Dispatches remote calls on an AppServer: the RMI runtime supplies the target object, the call
 * streams, an operation number and a hash, and dispatch reads the arguments, invokes the matching
 * method and writes the result. A call either carries a negative opnum and a per-method hash,
 * which is mapped to an index, or a non-negative index plus an interface hash that must match.
 * Indexes 0 to 5 follow the order of the operations table.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.SkeletonMismatchException;

/**
 * Skeleton class for AppServer
 */
public final class AppServer_Skel implements java.rmi.server.Skeleton {

    /**
     * Positions in this table must line up with the case numbers in dispatch.
     */
    private static final Operation[] operations = {
	new Operation("void exit(int)"),
	new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
	new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
	new Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager()"),
	new Operation("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)"),
	new Operation("void ping()")
    };

    public AppServer_Skel() {
    }

    public Operation[] getOperations() {
	// Returns a copy, so callers cannot change the shared static table.
	return (Operation[]) operations.clone();
    }

    public void dispatch(Remote obj,
			 RemoteCall theCall,
			 int opnum,
			 long hash)
	throws Exception
    {
	// A negative opnum means the method is identified by its hash; each known hash maps to one
	// index, and any other hash is rejected.
	if (opnum < 0) {
	    if (hash == -2480668159334031462L) {
		opnum = 0;
	    } else if (hash == 2120968936795845250L) {
		opnum = 1;
	    } else if (hash == 4699692150469822161L) {
		opnum = 2;
	    } else if (hash == -4759954568267485592L) {
		opnum = 3;
	    } else if (hash == -7674816611022412382L) {
		opnum = 4;
	    } else if (hash == 5866401369815527589L) {
		opnum = 5;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // For index-based calls, the one interface hash must match, otherwise
	    // SkeletonMismatchException is thrown before any method runs.
	    if (hash != 3652909372647365401L)
		throw new SkeletonMismatchException("interface hash mismatch");
	}

	// A ClassCastException is thrown here if obj is not an AppServer.
	AppServer server = (AppServer) obj;
	switch (opnum) {
	case 0:
	{
	    int $param_int_1;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_int_1 = in.readInt();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The input stream is released in finally, before the method runs, so it is freed even
		// when unmarshalling the argument fails.
		theCall.releaseInputStream();
	    }
	    server.exit($param_int_1);
	    try {
		// Void methods still open the result stream so that the caller receives a normal return.
		theCall.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1:
	{
	    org.renvivel.ohs.dbb.rmi.DbbRemoteEngine $result;
	    // There are no arguments, so the input stream is released immediately before the call.
	    theCall.releaseInputStream();
	    $result = server.getPhase1Engine();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2:
	{
	    org.renvivel.ohs.dbb.rmi.DbbRemoteEngine $result;
	    theCall.releaseInputStream();
	    $result = server.getPhase2Engine();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3:
	{
	    RmiManagerInterface $result;
	    theCall.releaseInputStream();
	    $result = server.getStorageManager();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 4:
	{
	    org.renvivel.ohs.persistence.Media $param_Media_1;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		// A ClassNotFoundException from readObject is also reported as UnmarshalException, just
		// like an I/O failure.
		$param_Media_1 = (org.renvivel.ohs.persistence.Media) in.readObject();
	    } catch (java.io.IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		theCall.releaseInputStream();
	    }
	    RmiManagerInterface $result = server.getStorageManager($param_Media_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 5:
	{
	    theCall.releaseInputStream();
	    server.ping();
	    try {
		theCall.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    // A non-negative opnum outside 0 to 5 passes the interface hash check but is rejected
	    // here.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
