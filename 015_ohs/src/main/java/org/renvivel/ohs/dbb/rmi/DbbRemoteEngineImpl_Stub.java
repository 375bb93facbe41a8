/*
 * Client-side proxy that forwards six engine calls to a remote object through its RemoteRef:
 * adding column chunks and join conditions, counting rows, and starting queries. Each method
 * chooses one of two call paths, and the static block fixes that choice once. One path is the
 * reflective invoke, which takes a Method and a per-method hash. The other is the
 * newCall/invoke/done sequence, which indexes the operations table and writes the arguments to the
 * call stream itself. Declared exceptions pass through unchanged, and any other checked exception
 * is wrapped in UnexpectedException.
 */
package org.renvivel.ohs.dbb.rmi;

import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public final class DbbRemoteEngineImpl_Stub
    extends RemoteStub
    implements DbbRemoteEngine, Remote
{
    /**
     * Indices into this array are the operation numbers passed to newCall below (0 to 5), so
     * entries must keep this order and these exact signatures.
     */
    private static final Operation[] operations = {
	new Operation("void addDefaultColumnsChunk(org.renvivel.ohs.dbb.sql.DbbSqlChunk)"),
	new Operation("void addJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String, org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String)"),
	new Operation("int execSqlCount(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)"),
	new Operation("org.renvivel.ohs.dbb.sql.DbbSqlChunk getDefaultColumnsChunk()[]"),
	new Operation("org.renvivel.ohs.dbb.server.DbbQuery startQuery(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)"),
	new Operation("void addCompositeJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String[], org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String[], boolean)")
    };
    
    /**
     * Sent with every newCall on the fallback path so the server can reject a stub whose interface
     * does not match. The reflective path does not use it.
     */
    private static final long interfaceHash = 945675451286161891L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set once during class initialization and read by every method to choose the call path. It is
     * false when either the reflective invoke overload or any of the six Method lookups below is
     * missing.
     */
    private static boolean useNewInvoke;
    /**
     * Looked up reflectively on DbbSqlEngine in the static block and passed to ref.invoke. They
     * are read only when useNewInvoke is true.
     */
    private static Method $method_addDefaultColumnsChunk_0;
    private static Method $method_addJoinCondition_1;
    private static Method $method_execSqlCount_2;
    private static Method $method_getDefaultColumnsChunk_3;
    private static Method $method_startQuery_4;
    private static Method $method_addCompositeJoinCondition_5;
    
    static {
	try {
	    // Probes for the four-argument RemoteRef.invoke. If it is absent, the
	    // NoSuchMethodException skips every lookup below and the stub falls back to the operations
	    // table.
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {
	 	java.rmi.Remote.class, java.lang.reflect.Method.class,
	 	java.lang.Object[].class, long.class
	    });
	    // Set before the lookups, so a missing engine method still lands in the catch and resets
	    // this to false.
	    useNewInvoke = true;
	    $method_addDefaultColumnsChunk_0 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("addDefaultColumnsChunk", new Class[] {org.renvivel.ohs.dbb.sql.DbbSqlChunk.class});
	    $method_addJoinCondition_1 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("addJoinCondition", new Class[] {org.renvivel.ohs.dbb.sql.DbbSqlTable.class, java.lang.String.class, org.renvivel.ohs.dbb.sql.DbbSqlTable.class, java.lang.String.class});
	    $method_execSqlCount_2 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("execSqlCount", new Class[] {org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks.class});
	    $method_getDefaultColumnsChunk_3 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("getDefaultColumnsChunk", new Class[] {});
	    $method_startQuery_4 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("startQuery", new Class[] {org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks.class});
	    $method_addCompositeJoinCondition_5 = org.renvivel.ohs.dbb.server.DbbSqlEngine.class.getMethod("addCompositeJoinCondition", new Class[] {org.renvivel.ohs.dbb.sql.DbbSqlTable.class, java.lang.String[].class, org.renvivel.ohs.dbb.sql.DbbSqlTable.class, java.lang.String[].class, boolean.class});
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    public DbbRemoteEngineImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the reference through which every call below is sent.
     */
    public DbbRemoteEngineImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void addDefaultColumnsChunk(DbbSqlChunk $param_DbbSqlChunk_1) throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		// The long argument is the method hash that identifies addDefaultColumnsChunk to the
		// server. It must match the server-side hash for this exact signature.
		ref.invoke(this, $method_addDefaultColumnsChunk_0, new Object[] {$param_DbbSqlChunk_1}, -6283233973752205803L);
	    } else {
		// Operation number 0 selects the first operations entry. Arguments are then written in
		// declaration order, and the server reads them back in that same order.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_DbbSqlChunk_1);
		} catch (java.io.IOException ex) {
		    // MarshalException is a RemoteException, so it leaves through the RemoteException
		    // catch below unchanged.
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // Rethrowing each declared type unchanged keeps callers' handlers for them working. Only
	    // undeclared checked exceptions reach the final catch.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    // UnexpectedException is itself a RemoteException, so the method still throws only what it
	    // declares.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void addJoinCondition(DbbSqlTable $param_DbbSqlTable_1, String $param_String_2, DbbSqlTable $param_DbbSqlTable_3, String $param_String_4) throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_addJoinCondition_1, new Object[] {$param_DbbSqlTable_1, $param_String_2, $param_DbbSqlTable_3, $param_String_4}, 6063343571412265421L);
	    } else {
		// Index 1 must name the four-argument addJoinCondition entry. Both tables and both column
		// names are written in parameter order.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_DbbSqlTable_1);
		    out.writeObject($param_String_2);
		    out.writeObject($param_DbbSqlTable_3);
		    out.writeObject($param_String_4);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public int execSqlCount(DbbSqlQueryChunks $param_DbbSqlQueryChunks_1) throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_execSqlCount_2, new Object[] {$param_DbbSqlQueryChunks_1}, -6457884337373570714L);
		// The reflective path returns the int boxed as an Integer, so it is unboxed here.
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_DbbSqlQueryChunks_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // On the fallback path the int travels as a raw primitive, so it is read with readInt
		    // rather than readObject.
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    // done runs in finally so the call is released even when reading the result fails.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public DbbSqlChunk[] getDefaultColumnsChunk() throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		// The method has no parameters, so null is passed as the argument array.
		Object $result = ref.invoke(this, $method_getDefaultColumnsChunk_3, null, -6887986929415310425L);
		return ((DbbSqlChunk[]) $result);
	    } else {
		// With no arguments nothing is written, and the call goes from newCall straight to invoke.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return (DbbSqlChunk[]) in.readObject();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    // A returned class that cannot be loaded on the client is reported as an unmarshalling
		    // failure, the same as a stream error.
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public DbbQuery startQuery(DbbSqlQueryChunks $param_DbbSqlQueryChunks_1) throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_startQuery_4, new Object[] {$param_DbbSqlQueryChunks_1}, -9055552843806203428L);
		return ((DbbQuery) $result);
	    } else {
		// Index 4 selects startQuery. The single query-chunks argument is written before invoke,
		// and the DbbQuery is read back afterward.
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_DbbSqlQueryChunks_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    return (DbbQuery) in.readObject();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }    

    public void addCompositeJoinCondition(DbbSqlTable $param_DbbSqlTable_1, String[] $param_arrayOf_String_2, DbbSqlTable $param_DbbSqlTable_3, String[] $param_arrayOf_String_4, boolean $param_boolean_5) throws MalformedURLException, NotBoundException, RemoteException, SQLException {
	try {
	    if (useNewInvoke) {
		// The primitive boolean is boxed with Boolean.valueOf because the reflective invoke takes
		// an Object array.
		ref.invoke(this, $method_addCompositeJoinCondition_5, new Object[] {$param_DbbSqlTable_1, $param_arrayOf_String_2, $param_DbbSqlTable_3, $param_arrayOf_String_4, Boolean.valueOf($param_boolean_5)}, -1934253632292459258L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_DbbSqlTable_1);
		    out.writeObject($param_arrayOf_String_2);
		    out.writeObject($param_DbbSqlTable_3);
		    out.writeObject($param_arrayOf_String_4);
		    // On the fallback path the flag is written last as a raw boolean, matching the
		    // parameter order the server reads.
		    out.writeBoolean($param_boolean_5);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (MalformedURLException e) {
	    throw e;
	} catch (NotBoundException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
