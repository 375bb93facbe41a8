/*
 * Client-side proxy that forwards each DbbRemoteQuery method through the inherited RemoteRef to
 * the server, where DbbRemoteQueryImpl_Skel dispatches it. A static initializer decides once which
 * calling style to use. If RemoteRef has the four-argument invoke, each method is sent as a
 * reflected Method plus its hash. Otherwise the stub opens a call by operation number and
 * interface hash, marshals the arguments itself and reads the result from the call's stream. Both
 * styles pass on the declared exceptions and wrap any other checked exception in
 * UnexpectedException.
 */
package org.renvivel.ohs.dbb.rmi;

import java.io.IOException;
import java.io.ObjectInput;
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

import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Stub class for object implementing the DbbRemoteQuery interface.
 */

public final class DbbRemoteQueryImpl_Stub
    extends RemoteStub
    implements DbbRemoteQuery, Remote
{
    /**
     * Operation numbers on the newCall path are indexes into this table and must match the switch
     * in the skeleton.
     */
    private static final Operation[] operations = {
	new Operation("void close()"),
	new Operation("org.renvivel.ohs.dbb.sql.DbbSqlQueryResult getResult()"),
	new Operation("boolean hasMoreRows()"),
	new Operation("void readRows()"),
	new Operation("void setNumOfRowsToGet(int)")
    };
        
    private static final long interfaceHash = 3571954037583960553L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static initializer; when true, every method takes the reflective invoke
     * path.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_close_0;
    private static java.lang.reflect.Method $method_getResult_1;
    private static java.lang.reflect.Method $method_hasMoreRows_2;
    private static java.lang.reflect.Method $method_readRows_3;
    private static java.lang.reflect.Method $method_setNumOfRowsToGet_4;
    /**
     * Each Class field is filled by loadClass the first time it is needed in the static
     * initializer, and later lookups reuse it.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class dbbQueryClass;
    
    static {
	try {
	    // Looking up invoke(Remote, Method, Object[], long) on RemoteRef tests whether the
	    // reflective path exists; only if it does are the DbbQuery methods looked up next.
	    java.lang.reflect.Method $method = (remoteRefClass != null
         ? remoteRefClass
         : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] {
		remoteClass != null
                         ? remoteClass
                         : (remoteClass = loadClass("java.rmi.Remote")),
		methodClass != null
                         ? methodClass
                         : (methodClass = loadClass("java.lang.reflect.Method")),
		objectArrayClass != null
                         ? objectArrayClass
                         : (objectArrayClass = loadClass("[Ljava.lang.Object;")),
		Long.TYPE
	    });
	    useNewInvoke = true;
	    $method_close_0 = (dbbQueryClass != null
         ? dbbQueryClass
         : (dbbQueryClass = loadClass("org.renvivel.ohs.dbb.server.DbbQuery"))).getMethod("close", new Class[] {
		});
	    $method_getResult_1 = (dbbQueryClass != null
         ? dbbQueryClass
         : (dbbQueryClass = loadClass("org.renvivel.ohs.dbb.server.DbbQuery"))).getMethod("getResult", new Class[] {
		});
	    $method_hasMoreRows_2 = (dbbQueryClass != null
         ? dbbQueryClass
         : (dbbQueryClass = loadClass("org.renvivel.ohs.dbb.server.DbbQuery"))).getMethod("hasMoreRows", new Class[] {
		});
	    $method_readRows_3 = (dbbQueryClass != null
         ? dbbQueryClass
         : (dbbQueryClass = loadClass("org.renvivel.ohs.dbb.server.DbbQuery"))).getMethod("readRows", new Class[] {
		});
	    $method_setNumOfRowsToGet_4 = (dbbQueryClass != null
         ? dbbQueryClass
         : (dbbQueryClass = loadClass("org.renvivel.ohs.dbb.server.DbbQuery"))).getMethod("setNumOfRowsToGet", new Class[] {
		Integer.TYPE
	    });
	}
	catch (NoSuchMethodException ex) {
	    // A missing method anywhere in the block, including a failed DbbQuery lookup after
	    // useNewInvoke was set, leaves the stub on the newCall path.
	    useNewInvoke = false;
	}
    }
    
    public DbbRemoteQueryImpl_Stub() {
	super();
    }
    
    public DbbRemoteQueryImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Turning a missing class into NoClassDefFoundError makes the static initializer fail instead
     * of falling back.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
    public void close()
	throws RemoteException, java.sql.SQLException
    {
	try {
	    if (useNewInvoke) {
		// This hash must equal the value DbbRemoteQueryImpl_Skel maps to opnum 0.
		ref.invoke(this, $method_close_0, null, -4742752445160157748L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		ref.invoke(call);
		// done releases the call once the void reply has arrived.
		ref.done(call);
	    }
	}
	catch (RuntimeException ex) {
	    throw ex;
	}
	catch (RemoteException ex) {
	    throw ex;
	}
	catch (java.sql.SQLException ex) {
	    // SQLException passes through unchanged because close declares it; any other checked
	    // exception is wrapped in UnexpectedException.
	    throw ex;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public DbbSqlQueryResult getResult()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getResult_1, null, 1789066456785689577L);
		// A reply of some other type fails the cast with ClassCastException, which the
		// RuntimeException clause rethrows.
		return ((DbbSqlQueryResult) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((DbbSqlQueryResult) $result);
		}
		catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		}
		catch (java.lang.ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		}
		finally {
		    // Placed in finally so the call is released even when reading the result fails.
		    ref.done(call);
		}
	    }
	}
	catch (RuntimeException ex) {
	    throw ex;
	}
	catch (RemoteException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public boolean hasMoreRows()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_hasMoreRows_2, null, -3250357527756288628L);
		// The reflective path returns the boolean boxed, so it is unboxed here.
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    boolean $result = in.readBoolean();
		    return $result;
		}
		catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		}
		finally {
		    ref.done(call);
		}
	    }
	}
	catch (RuntimeException ex) {
	    throw ex;
	}
	catch (RemoteException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public void readRows()
	throws RemoteException, java.sql.SQLException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_readRows_3, null, -6785457378149047658L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (RuntimeException ex) {
	    throw ex;
	}
	catch (RemoteException ex) {
	    throw ex;
	}
	catch (java.sql.SQLException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    public void setNumOfRowsToGet(int $param_int_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// On the reflective path the int travels boxed in a one-element argument array.
		ref.invoke(this, $method_setNumOfRowsToGet_4, new Object[] {
		    new Integer($param_int_1)
		}, -7259581561252869690L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The argument must be written before ref.invoke sends the call, because the skeleton
		    // reads it with readInt in that order.
		    out.writeInt($param_int_1);
		}
		catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}
	catch (RuntimeException ex) {
	    throw ex;
	}
	catch (RemoteException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
}
