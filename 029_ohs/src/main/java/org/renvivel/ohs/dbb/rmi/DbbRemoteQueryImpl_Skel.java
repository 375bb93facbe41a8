/*
 * Receives incoming calls for a DbbRemoteQueryImpl and runs each one on that object. dispatch
 * first works out which of the five operations is meant. When opnum is negative it uses the
 * per-method hash; otherwise it takes the operation number and checks it against the interface
 * hash. It then reads any argument, calls the server method and writes the return value to the
 * call's result stream. Indexes 0 to 4 must match the operations table and the numbers and hashes
 * that DbbRemoteQueryImpl_Stub sends.
 */
package org.renvivel.ohs.dbb.rmi;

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

import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Skeleton class for object implementing the DbbRemoteQuery interface.
 */

public final class DbbRemoteQueryImpl_Skel
    implements Skeleton
{
    /**
     * The array index is the operation number, so reordering this table breaks calls that send
     * opnum instead of a method hash.
     */
    private static final Operation[] operations = {
	new Operation("void close()"),
	new Operation("org.renvivel.ohs.dbb.sql.DbbSqlQueryResult getResult()"),
	new Operation("boolean hasMoreRows()"),
	new Operation("void readRows()"),
	new Operation("void setNumOfRowsToGet(int)")
    };
        
    /**
     * Checked only when a call sends an operation number; DbbRemoteQueryImpl_Stub passes the same
     * value on its newCall path.
     */
    private static final long interfaceHash = 3571954037583960553L;
    
    public Operation[] getOperations() {
	return operations.clone();
    }
    
    @SuppressWarnings("unchecked")
                                public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the client sent a method hash; for example, -4742752445160157748
	// becomes opnum 0, the same hash DbbRemoteQueryImpl_Stub.close passes.
	if (opnum < 0) {
	    if (hash == -4742752445160157748L) {
		opnum = 0;
	    } else if (hash == 1789066456785689577L) {
		opnum = 1;
	    } else if (hash == -3250357527756288628L) {
		opnum = 2;
	    } else if (hash == -6785457378149047658L) {
		opnum = 3;
	    } else if (hash == -7259581561252869690L) {
		opnum = 4;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	DbbRemoteQueryImpl server = (DbbRemoteQueryImpl) obj;
	switch (opnum) {
	case 0:
	    {
		// There are no arguments to read, so the input stream is released before the server method
		// runs.
		call.releaseInputStream();
		server.close();
		try {
		    // Passing true to getResultStream marks a normal return, and void methods write
		    // nothing after it.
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
		org.renvivel.ohs.dbb.sql.DbbSqlQueryResult $result = server.getResult();
		try {
		    ObjectOutput out = call.getResultStream(true);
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
		boolean $result = server.hasMoreRows();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
		break;
	    }
	    
	case 3:
	    {
		call.releaseInputStream();
		server.readRows();
		try {
		    ObjectOutput out = call.getResultStream(true);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
		break;
	    }
	    
	case 4:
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
		    // Released in finally so the stream is freed even when readInt fails;
		    // setNumOfRowsToGet runs only after a successful read.
		    call.releaseInputStream();
		}
		server.setNumOfRowsToGet($param_int_1);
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
