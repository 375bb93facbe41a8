/*
 * Receives incoming calls for a DbbServer and runs them on that object. dispatch picks one of
 * three operations, either from a per-method hash when opnum is negative or from the operation
 * number checked against the interface hash. It then reads the int argument for exit, calls the
 * server method and writes getEngine's result to the result stream.
 */
package org.renvivel.ohs.dbb.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;

/**
 * Skeleton class for object implementing the org.renvivel.ohs.dbb.server.DbbEngineFactory interface.
 */

public final class DbbServer_Skel
    implements Skeleton
{
    /**
     * The array index is the operation number used by the switch in dispatch.
     */
    private static final Operation[] operations = {
	new Operation("void exit(int)"),
	new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getEngine()"),
	new Operation("void ping()")
    };
        
    private static final long interfaceHash = -8137313866937872023L;
    
    public Operation[] getOperations() {
	return operations.clone();
    }
    
    @SuppressWarnings("unchecked")
                                public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// For example, hash 67530915112203290 selects opnum 1, getEngine; an unknown hash is rejected
	// before the server object is touched.
	if (opnum < 0) {
	    if (hash == -2480668159334031462L) {
		opnum = 0;
	    } else if (hash == 67530915112203290L) {
		opnum = 1;
	    } else if (hash == 5866401369815527589L) {
		opnum = 2;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	DbbServer server = (DbbServer) obj;
	switch (opnum) {
	case 0:
	    {
		int $param_int_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		}
		catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling arguments", ex);
		}
		finally {
		    // Released even if readInt fails, and exit runs only after the argument has been read.
		    call.releaseInputStream();
		}
		server.exit($param_int_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
		break;
	    }
	    
	case 1:
	    {
		call.releaseInputStream();
		org.renvivel.ohs.dbb.rmi.DbbRemoteEngine $result = server.getEngine();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    // The engine is written with writeObject after the result stream has been opened for a
		    // normal return.
		    out.writeObject($result);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
		break;
	    }
	    
	case 2:
	    {
		call.releaseInputStream();
		server.ping();
		try {
		    ObjectOutput out = call.getResultStream(true);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
		break;
	    }
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
    
}
