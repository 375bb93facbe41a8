/*
 * Client-side proxy that forwards each storage, directory, login and template call on
 * RmiManagerInterface to a remote object through the inherited RemoteRef `ref`. Every method takes
 * one of two paths, chosen once for the whole class by the static initializer. If RemoteRef offers
 * invoke(Remote, Method, Object[], long), the arguments are boxed into an array and sent with a
 * cached reflective Method and a per-method hash. Otherwise the stub opens a RemoteCall by
 * position in the `operations` table, writes each argument in declared order, reads any result,
 * and releases the call with done. Both paths pass RuntimeException, RemoteException and declared
 * exceptions through unchanged and wrap any other checked exception in UnexpectedException.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;

// Client-side RMI stub for RmiManagerInterface.
public final class RmiStorageManager_Stub extends RemoteStub implements RmiManagerInterface, Remote
{
	// Constructors
	public RmiStorageManager_Stub() {}
	/**
	 * Stores the given reference in the inherited `ref` field, which every method below uses for
	 * its remote call; the no-argument constructor above leaves that field at the superclass
	 * default.
	 */
	public RmiStorageManager_Stub(RemoteRef remoteRef) {super(remoteRef);}

	// Methods from remote interfaces

	// Implementation of checkIn(MultiObjSpec[])
	public void checkIn(StorageManager.MultiObjSpec[] specs) throws RemoteException, ObjectIOException
	{
		// The outer try funnels failures from both call paths into the catch chain at the end, so
		// callers only ever see the exception types this method declares.
		try {
			// The flag is static and is set once by the static initializer, so each stub instance
			// in the JVM takes the same path for each method.
			if (useNewInvoke) {
				// The single argument is wrapped in an Object array; the long constant is the
				// per-method hash the server uses to pick checkIn, so it must match the hash of
				// that exact signature.
				ref.invoke(this, checkInMethod, new Object[]{specs}, 590762724261537604L);
			} else {
				// Position 0 selects the checkIn entry of `operations`, and interfaceHash lets the
				// server reject a stub built for a different interface; changing the table order
				// would send calls to the wrong method.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// The whole array goes out as one serialized object, so each MultiObjSpec
					// element and everything it refers to must be serializable.
					out.writeObject(specs);
				}
				catch (java.io.IOException e) {
					// MarshalException is a RemoteException, so it passes through the
					// RemoteException catch below unchanged rather than being wrapped.
					throw new MarshalException("error marshalling arguments", e);
				}
				// Sends the call and waits for the reply; an exception thrown on the server is
				// rethrown here and reaches the catch chain below.
				ref.invoke(call);
				// A void method has no return value to read, so the call is released right after
				// the reply arrives.
				ref.done(call);
			}
		} catch (RuntimeException e) {
			// Caught first because a RuntimeException is also an Exception and would otherwise be
			// wrapped by the last catch.
			throw e;
		} catch (RemoteException e) {
			// Covers network failures and the Marshal/Unmarshal exceptions raised above; they must
			// be caught before the final Exception clause.
			throw e;
		} catch (ObjectIOException e) {
			// The storage layer's declared exception from the server is rethrown as is, so callers
			// can tell storage failures from transport failures.
			throw e;
		} catch (Exception e) {
			// Only checked exceptions not listed in the method signature reach this clause, for
			// example an InterruptedException; wrapping keeps the method within its throws clause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of checkOut(IdType[])
	public void checkOut(StorageManager.IdType[] ids) throws RemoteException, ObjectNotFoundException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// Same pattern as checkIn but with checkOut's own hash; mixing the constants
				// between methods would invoke the wrong remote method.
				ref.invoke(this, checkOutMethod, new Object[]{ids}, 8122735378297277285L);
			} else {
				// Position 1 in `operations`, the checkOut entry.
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// The IdType array is serialized whole; an empty array is sent like any other,
					// and the server receives an empty array.
					out.writeObject(ids);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			// checkOut also declares ObjectNotFoundException, so it gets its own rethrow clause
			// before the wrapping catch.
			throw e;
		} catch (ObjectIOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of createDirectory(DirectoryNode, long)
	public boolean createDirectory(DirectoryNode node, long parent) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// The primitive `parent` must be boxed because the reflective invoke takes only
				// objects; the server unboxes it back to long.
				Object result = ref.invoke(this, createDirectoryMethod, new Object[]{node, new Long(parent)}, -4552341184360748430L);
				// The reply arrives boxed; a null reply would make booleanValue throw
				// NullPointerException, which the RuntimeException clause rethrows.
				return ((Boolean) result).booleanValue();
			} else {
				// Position 2, createDirectory.
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Arguments are written in declaration order, node then parent, because RMI
					// reads them back in that same order on the server.
					out.writeObject(node);
					// writeLong sends the raw eight-byte primitive instead of a serialized Long
					// object.
					out.writeLong(parent);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				// Once invoke returns normally, the reply stream holds the return value ready to
				// read.
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					// A boolean return is read as a primitive, matching how the server writes it
					// back.
					return in.readBoolean();
				}
				catch (java.io.IOException e) {
					// A broken or truncated reply is reported as UnmarshalException, which is also
					// a RemoteException.
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					// done runs whether the read succeeds or fails, so the connection is released
					// on both paths.
					ref.done(call);
				}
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

	// Implementation of delete(DirectoryNode, long, Class)
	public void delete(DirectoryNode node, long id, Class type) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// delete sends three values: the node, the boxed id and a Class object, in the
				// order the interface declares them.
				ref.invoke(this, deleteMethod, new Object[]{node, new Long(id), type}, -4769497602633798730L);
			} else {
				// Position 3, delete.
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(node);
					out.writeLong(id);
					// A Class object is serialized as a class descriptor, so the server needs a
					// matching class available to resolve it.
					out.writeObject(type);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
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

	// Implementation of deleteDirectory(DirectoryNode)
	public boolean deleteDirectory(DirectoryNode dirNode) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// One-argument call; deleteDirectory reports success as a boolean.
				Object result = ref.invoke(this, deleteDirectoryMethod, new Object[]{dirNode}, -6505153840031000116L);
				return ((Boolean) result).booleanValue();
			} else {
				// Position 4, deleteDirectory.
				RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(dirNode);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					// The server's boolean result is handed straight back to the caller.
					return in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of downloadInstrumentPackage(java.lang.String, float)
	public byte[] downloadInstrumentPackage(String arrayName, float version) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// The float version is boxed as Float for the array; the second value returns the
				// package bytes.
				Object result = ref.invoke(this, downloadInstrumentPackageMethod, new Object[]{arrayName, new Float(version)}, -6128998479112599096L);
				// A byte array is an object, so a null reply is returned as null instead of
				// failing.
				return (byte[]) result;
			} else {
				// Position 5; its `operations` entry writes the array return type after the
				// parameter list.
				RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(arrayName);
					// writeFloat sends the four-byte primitive, matching the float parameter.
					out.writeFloat(version);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					// Object returns use readObject, which can also throw ClassNotFoundException,
					// so this path needs the extra catch below.
					Object result = in.readObject();
					return (byte[]) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					// Thrown when the class of the returned object cannot be loaded here; it is
					// reported the same way as a stream error.
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of find(long, Class)
	public DirectoryNode find(long id, Class wantedClass) throws RemoteException, ObjectNotFoundException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// find puts the id before the Class, the reverse of getNewId, so each method's
				// argument order must follow its own signature.
				Object result = ref.invoke(this, findMethod, new Object[]{new Long(id), wantedClass}, 1660579070534629528L);
				return (DirectoryNode) result;
			} else {
				// Position 6, find.
				RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// The long goes out first here, matching find(long, Class).
					out.writeLong(id);
					out.writeObject(wantedClass);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object result = in.readObject();
					// The reply is cast to DirectoryNode; a reply of any other type throws
					// ClassCastException, which is rethrown unchanged.
					return (DirectoryNode) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			// find can report a missing object through ObjectNotFoundException, passed through
			// here.
			throw e;
		} catch (ObjectIOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of getNewId(Class, long)
	public long getNewId(Class type, long requestedId) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// getNewId sends the Class first and the boxed requested id second.
				Object result = ref.invoke(this, getNewIdMethod, new Object[]{type, new Long(requestedId)}, -2616559936948969182L);
				// The reply comes back as a Long; unboxing gives the id the server chose.
				return ((Long) result).longValue();
			} else {
				// Position 7, getNewId.
				RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(type);
					out.writeLong(requestedId);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					// readLong matches the primitive long return written by the server.
					return in.readLong();
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of getRoot()
	public DirectoryNode getRoot() throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// getRoot has no parameters, so null is passed instead of an argument array.
				Object result = ref.invoke(this, getRootMethod, null, 6858732640125186135L);
				return (DirectoryNode) result;
			} else {
				// Position 8, getRoot.
				RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
				// No arguments exist, so the call is invoked straight away without opening the
				// output stream.
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object result = in.readObject();
					// The root node is read back as a whole serialized DirectoryNode.
					return (DirectoryNode) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of listObjects(DirectoryNode)
	public Summary[] listObjects(DirectoryNode objSpec) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// listObjects sends one DirectoryNode and gets back an array of Summary objects.
				Object result = ref.invoke(this, listObjectsMethod, new Object[]{objSpec}, -6577806099346648880L);
				return (Summary[]) result;
			} else {
				// Position 9, listObjects.
				RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(objSpec);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object result = in.readObject();
					// The array is deserialized in one read; an empty or null array comes back as
					// is.
					return (Summary[]) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of loginUser(java.lang.String)
	public boolean loginUser(String userName) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// loginUser sends only the user name and gets a boolean back.
				Object result = ref.invoke(this, loginUserMethod, new Object[]{userName}, -8355532253351016448L);
				return ((Boolean) result).booleanValue();
			} else {
				// Position 10, loginUser.
				RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// A String is written as an object, so a null name is sent as null.
					out.writeObject(userName);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					return in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of move(long, Class, DirectoryNode, DirectoryNode)
	public void move(long id, Class type, DirectoryNode fromDir, DirectoryNode toDir) throws RemoteException, ObjectNotFoundException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// move sends four values; the id is boxed and the two directories travel as copies
				// of the caller's nodes.
				ref.invoke(this, moveMethod, new Object[]{new Long(id), type, fromDir, toDir}, -4791756374641446043L);
			} else {
				// Position 11, move.
				RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Written in declaration order: id, Class, source directory, target directory.
					out.writeLong(id);
					out.writeObject(type);
					out.writeObject(fromDir);
					out.writeObject(toDir);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			// A missing object reported by the server surfaces as ObjectNotFoundException.
			throw e;
		} catch (ObjectIOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of moveDirectory(DirectoryNode, DirectoryNode)
	public boolean moveDirectory(DirectoryNode dirToMove, DirectoryNode newParent) throws RemoteException, ObjectNotFoundException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// moveDirectory sends the directory to move and its new parent, and reads a
				// boolean reply.
				Object result = ref.invoke(this, moveDirectoryMethod, new Object[]{dirToMove, newParent}, -6751032798333250087L);
				return ((Boolean) result).booleanValue();
			} else {
				// Position 12, moveDirectory.
				RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(dirToMove);
					// The new parent follows the moved directory, matching
					// moveDirectory(DirectoryNode, DirectoryNode).
					out.writeObject(newParent);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					return in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (ObjectIOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of multiStore(MultiObjSpec[])
	public void multiStore(StorageManager.MultiObjSpec[] specs) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// multiStore has the same argument shape as checkIn but its own hash, which is
				// what tells the server apart from checkIn.
				ref.invoke(this, multiStoreMethod, new Object[]{specs}, -5934941772385092560L);
			} else {
				// Position 13, multiStore.
				RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(specs);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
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

	// Implementation of read(DirectoryNode, long, Class)
	public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class type) throws RemoteException, ObjectNotFoundException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// read sends node, boxed id and Class, and gets back an UnpackedStorableObject.
				Object result = ref.invoke(this, readMethod, new Object[]{node, new Long(id), type}, 1880513212710876273L);
				return (StorageManager.UnpackedStorableObject) result;
			} else {
				// Position 14, read.
				RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(node);
					out.writeLong(id);
					out.writeObject(type);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object result = in.readObject();
					// The result is cast to the nested StorageManager type; a null reply is
					// returned as null.
					return (StorageManager.UnpackedStorableObject) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (ObjectIOException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// Implementation of setUserId(int)
	public void setUserId(int userId) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// The int is boxed as Integer for the reflective invoke.
				ref.invoke(this, setUserIdMethod, new Object[]{new Integer(userId)}, -1653752398158344422L);
			} else {
				// Position 15, setUserId.
				RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// writeInt sends the four-byte primitive that matches setUserId(int).
					out.writeInt(userId);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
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

	// Implementation of update(DirectoryNode, long, Class, UnpackedStorableObject)
	public void update(DirectoryNode node, long id, Class type, StorageManager.UnpackedStorableObject object) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// update sends four values; the object being stored is serialized along with its
				// locating node, id and Class.
				ref.invoke(this, updateMethod, new Object[]{node, new Long(id), type, object}, -2336206539402999360L);
			} else {
				// Position 16, update.
				RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(node);
					out.writeLong(id);
					out.writeObject(type);
					// The stored object is written last, so the server reads it after node, id and
					// Class.
					out.writeObject(object);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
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

	// Implementation of verifyObject(MultiObjSpec[])
	public boolean verifyObject(StorageManager.MultiObjSpec[] specs) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// verifyObject shares checkIn's argument shape but returns a boolean.
				Object result = ref.invoke(this, verifyObjectMethod, new Object[]{specs}, -2665119177437413767L);
				return ((Boolean) result).booleanValue();
			} else {
				// Position 17, verifyObject.
				RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(specs);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					return in.readBoolean();
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of verifyTemplateSignatures(TemplateVersionInfo[])
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] templateInfos) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// The TemplateVersionInfo array is sent whole; the reply is a String array.
				Object result = ref.invoke(this, verifyTemplateSignaturesMethod, new Object[]{templateInfos}, 1303178618291107189L);
				return (String[]) result;
			} else {
				// Position 18, verifyTemplateSignatures.
				RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(templateInfos);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				try {
					java.io.ObjectInput in = call.getInputStream();
					Object result = in.readObject();
					// The reply is cast to String[]; a reply of any other type throws
					// ClassCastException.
					return (String[]) result;
				}
				catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally {
					ref.done(call);
				}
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

	// Implementation of write(DirectoryNode, long, Class, UnpackedStorableObject)
	public void write(DirectoryNode node, long id, Class type, StorageManager.UnpackedStorableObject object) throws RemoteException, ObjectIOException
	{
		try {
			if (useNewInvoke) {
				// write has the same four-argument shape as update, told apart only by its hash
				// and its table position.
				ref.invoke(this, writeMethod, new Object[]{node, new Long(id), type, object}, -6182551879563072952L);
			} else {
				// Position 19, the last of the twenty `operations` entries.
				RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(node);
					out.writeLong(id);
					out.writeObject(type);
					// The object goes last, after node, id and Class, as in update.
					out.writeObject(object);
				}
				catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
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

	// Operation array
	private static final Operation[] operations = {
		new Operation("void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
		new Operation("void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[])"),
		new Operation("boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode, long)"),
		new Operation("void delete(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
		new Operation("boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode)"),
		new Operation("byte downloadInstrumentPackage(java.lang.String, float)[]"),
		new Operation("org.renvivel.ohs.persistence.DirectoryNode find(long, java.lang.Class)"),
		new Operation("long getNewId(java.lang.Class, long)"),
		new Operation("org.renvivel.ohs.persistence.DirectoryNode getRoot()"),
		new Operation("org.renvivel.ohs.dfs.Summary listObjects(org.renvivel.ohs.persistence.DirectoryNode)[]"),
		new Operation("boolean loginUser(java.lang.String)"),
		new Operation("void move(long, java.lang.Class, org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
		new Operation("boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
		new Operation("void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
		new Operation("org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
		new Operation("void setUserId(int)"),
		new Operation("void update(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"),
		new Operation("boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
		new Operation("java.lang.String verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[])[]"),
		new Operation("void write(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)")
	};

	// Interface hash
	private static final long interfaceHash = -238115800488499063L;

	// Static fields for method Method objects and use of new invoke
	private static boolean useNewInvoke;
	/**
	 * The reflective Method fields are filled only by the static initializer and are read only
	 * when useNewInvoke is true.
	 */
	private static java.lang.reflect.Method checkInMethod;
	private static java.lang.reflect.Method checkOutMethod;
	private static java.lang.reflect.Method createDirectoryMethod;
	private static java.lang.reflect.Method deleteMethod;
	private static java.lang.reflect.Method deleteDirectoryMethod;
	private static java.lang.reflect.Method downloadInstrumentPackageMethod;
	private static java.lang.reflect.Method findMethod;
	private static java.lang.reflect.Method getNewIdMethod;
	private static java.lang.reflect.Method getRootMethod;
	private static java.lang.reflect.Method listObjectsMethod;
	private static java.lang.reflect.Method loginUserMethod;
	private static java.lang.reflect.Method moveMethod;
	private static java.lang.reflect.Method moveDirectoryMethod;
	private static java.lang.reflect.Method multiStoreMethod;
	private static java.lang.reflect.Method readMethod;
	private static java.lang.reflect.Method setUserIdMethod;
	private static java.lang.reflect.Method updateMethod;
	private static java.lang.reflect.Method verifyObjectMethod;
	private static java.lang.reflect.Method verifyTemplateSignaturesMethod;
	private static java.lang.reflect.Method writeMethod;
	/**
	 * Cached Class objects shared by the lookups below; each starts null and is filled on first
	 * use so the same name is not loaded twice.
	 */
	static Class remoteRefClass;
	static Class remoteClass;
	static Class methodClass;
	static Class objectArrayClass;
	static Class rmiManagerInterfaceClass;
	static Class multiObjSpecArrayClass;
	static Class idTypeArrayClass;
	static Class directoryNodeClass;
	static Class classClass;
	static Class stringClass;
	static Class unpackedStorableObjectClass;
	static Class templateVersionInfoArrayClass;

	// Uses RemoteRef.invoke(Remote, Method, Object[], long) when available, otherwise falls back to the operations array
	static {
		// Any NoSuchMethodException in this block switches the class to the table-based path;
		// other failures end class initialization.
		try {
			Class remoteRefType;
			// On the first check the field is still null, so the class is loaded and stored; later
			// checks in this block reuse it.
			if (remoteRefClass != null) {
				remoteRefType = remoteRefClass;
			} else {
				remoteRefType = remoteRefClass = classForName("java.rmi.server.RemoteRef");
			}
			Class remoteType;
			if (remoteClass != null) {
				remoteType = remoteClass;
			} else {
				remoteType = remoteClass = classForName("java.rmi.Remote");
			}
			Class methodType;
			if (methodClass != null) {
				methodType = methodClass;
			} else {
				methodType = methodClass = classForName("java.lang.reflect.Method");
			}
			Class objectArrayType;
			if (objectArrayClass != null) {
				objectArrayType = objectArrayClass;
			} else {
				// "[Ljava.lang.Object;" is the JVM binary name of Object[], the form Class.forName
				// expects for array classes.
				objectArrayType = objectArrayClass = classForName("[Ljava.lang.Object;");
			}
			// Primitive parameter types come from the `.class` literal; Class.forName cannot load
			// primitives by name.
			Class hashType = long.class;
			// Only used as a probe: if RemoteRef lacks the four-argument invoke, this throws
			// NoSuchMethodException and the catch selects the table-based path.
			remoteRefType.getMethod("invoke", new Class[]{remoteType, methodType, objectArrayType, hashType});
			// Set before the lookups below; if any later getMethod throws NoSuchMethodException,
			// the catch puts the flag back to false.
			useNewInvoke = true;
			Class checkInOwner;
			if (rmiManagerInterfaceClass != null) {
				checkInOwner = rmiManagerInterfaceClass;
			} else {
				// The interface class is loaded once here and reused by every later Method lookup.
				checkInOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class checkInSpecsType;
			if (multiObjSpecArrayClass != null) {
				checkInSpecsType = multiObjSpecArrayClass;
			} else {
				// Nested classes use `$` in binary names, so MultiObjSpec is
				// StorageManager$MultiObjSpec here.
				checkInSpecsType = multiObjSpecArrayClass = classForName("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;");
			}
			Class[] checkInParams = new Class[]{checkInSpecsType};
			// The Method comes from the interface rather than the stub, which is the form the
			// four-argument invoke takes.
			checkInMethod = checkInOwner.getMethod("checkIn", checkInParams);
			Class checkOutOwner;
			if (rmiManagerInterfaceClass != null) {
				checkOutOwner = rmiManagerInterfaceClass;
			} else {
				checkOutOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class checkOutIdsType;
			if (idTypeArrayClass != null) {
				checkOutIdsType = idTypeArrayClass;
			} else {
				checkOutIdsType = idTypeArrayClass = classForName("[Lorg.renvivel.ohs.persistence.StorageManager$IdType;");
			}
			Class[] checkOutParams = new Class[]{checkOutIdsType};
			checkOutMethod = checkOutOwner.getMethod("checkOut", checkOutParams);
			Class createDirectoryOwner;
			if (rmiManagerInterfaceClass != null) {
				createDirectoryOwner = rmiManagerInterfaceClass;
			} else {
				createDirectoryOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class createDirectoryNodeType;
			if (directoryNodeClass != null) {
				createDirectoryNodeType = directoryNodeClass;
			} else {
				createDirectoryNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			// long.class matches the primitive parameter; looking up Long.class instead would fail
			// with NoSuchMethodException.
			Class createDirectoryIdType = long.class;
			Class[] createDirectoryParams = new Class[]{createDirectoryNodeType, createDirectoryIdType};
			// Parameter types must match the interface declaration exactly, in order, for
			// getMethod to find the method.
			createDirectoryMethod = createDirectoryOwner.getMethod("createDirectory", createDirectoryParams);
			Class deleteOwner;
			if (rmiManagerInterfaceClass != null) {
				deleteOwner = rmiManagerInterfaceClass;
			} else {
				deleteOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class deleteNodeType;
			if (directoryNodeClass != null) {
				deleteNodeType = directoryNodeClass;
			} else {
				deleteNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class deleteIdType = long.class;
			Class deleteClassType;
			if (classClass != null) {
				deleteClassType = classClass;
			} else {
				// Needed by every method that takes a Class argument: delete, find, getNewId,
				// move, read, update and write.
				deleteClassType = classClass = classForName("java.lang.Class");
			}
			Class[] deleteParams = new Class[]{deleteNodeType, deleteIdType, deleteClassType};
			deleteMethod = deleteOwner.getMethod("delete", deleteParams);
			Class deleteDirectoryOwner;
			if (rmiManagerInterfaceClass != null) {
				deleteDirectoryOwner = rmiManagerInterfaceClass;
			} else {
				deleteDirectoryOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class deleteDirectoryNodeType;
			if (directoryNodeClass != null) {
				deleteDirectoryNodeType = directoryNodeClass;
			} else {
				deleteDirectoryNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class[] deleteDirectoryParams = new Class[]{deleteDirectoryNodeType};
			deleteDirectoryMethod = deleteDirectoryOwner.getMethod("deleteDirectory", deleteDirectoryParams);
			Class downloadOwner;
			if (rmiManagerInterfaceClass != null) {
				downloadOwner = rmiManagerInterfaceClass;
			} else {
				downloadOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class downloadNameType;
			if (stringClass != null) {
				downloadNameType = stringClass;
			} else {
				downloadNameType = stringClass = classForName("java.lang.String");
			}
			// float.class matches downloadInstrumentPackage's primitive version parameter.
			Class downloadVersionType = float.class;
			Class[] downloadParams = new Class[]{downloadNameType, downloadVersionType};
			downloadInstrumentPackageMethod = downloadOwner.getMethod("downloadInstrumentPackage", downloadParams);
			Class findOwner;
			if (rmiManagerInterfaceClass != null) {
				findOwner = rmiManagerInterfaceClass;
			} else {
				findOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class findIdType = long.class;
			Class findClassType;
			if (classClass != null) {
				findClassType = classClass;
			} else {
				findClassType = classClass = classForName("java.lang.Class");
			}
			Class[] findParams = new Class[]{findIdType, findClassType};
			findMethod = findOwner.getMethod("find", findParams);
			Class getNewIdOwner;
			if (rmiManagerInterfaceClass != null) {
				getNewIdOwner = rmiManagerInterfaceClass;
			} else {
				getNewIdOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class getNewIdClassType;
			if (classClass != null) {
				getNewIdClassType = classClass;
			} else {
				getNewIdClassType = classClass = classForName("java.lang.Class");
			}
			Class getNewIdIdType = long.class;
			Class[] getNewIdParams = new Class[]{getNewIdClassType, getNewIdIdType};
			getNewIdMethod = getNewIdOwner.getMethod("getNewId", getNewIdParams);
			Class getRootOwner;
			if (rmiManagerInterfaceClass != null) {
				getRootOwner = rmiManagerInterfaceClass;
			} else {
				getRootOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			// An empty parameter array selects the no-argument getRoot.
			Class[] getRootParams = new Class[]{};
			getRootMethod = getRootOwner.getMethod("getRoot", getRootParams);
			Class listObjectsOwner;
			if (rmiManagerInterfaceClass != null) {
				listObjectsOwner = rmiManagerInterfaceClass;
			} else {
				listObjectsOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class listObjectsNodeType;
			if (directoryNodeClass != null) {
				listObjectsNodeType = directoryNodeClass;
			} else {
				listObjectsNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class[] listObjectsParams = new Class[]{listObjectsNodeType};
			listObjectsMethod = listObjectsOwner.getMethod("listObjects", listObjectsParams);
			Class loginUserOwner;
			if (rmiManagerInterfaceClass != null) {
				loginUserOwner = rmiManagerInterfaceClass;
			} else {
				loginUserOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class loginUserNameType;
			if (stringClass != null) {
				loginUserNameType = stringClass;
			} else {
				loginUserNameType = stringClass = classForName("java.lang.String");
			}
			Class[] loginUserParams = new Class[]{loginUserNameType};
			loginUserMethod = loginUserOwner.getMethod("loginUser", loginUserParams);
			Class moveOwner;
			if (rmiManagerInterfaceClass != null) {
				moveOwner = rmiManagerInterfaceClass;
			} else {
				moveOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class moveIdType = long.class;
			Class moveClassType;
			if (classClass != null) {
				moveClassType = classClass;
			} else {
				moveClassType = classClass = classForName("java.lang.Class");
			}
			Class moveFromType;
			if (directoryNodeClass != null) {
				moveFromType = directoryNodeClass;
			} else {
				moveFromType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class moveToType;
			if (directoryNodeClass != null) {
				moveToType = directoryNodeClass;
			} else {
				// Both DirectoryNode parameters of move resolve to the same cached class.
				moveToType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class[] moveParams = new Class[]{moveIdType, moveClassType, moveFromType, moveToType};
			moveMethod = moveOwner.getMethod("move", moveParams);
			Class moveDirectoryOwner;
			if (rmiManagerInterfaceClass != null) {
				moveDirectoryOwner = rmiManagerInterfaceClass;
			} else {
				moveDirectoryOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class moveDirectoryNodeType;
			if (directoryNodeClass != null) {
				moveDirectoryNodeType = directoryNodeClass;
			} else {
				moveDirectoryNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class moveDirectoryParentType;
			if (directoryNodeClass != null) {
				moveDirectoryParentType = directoryNodeClass;
			} else {
				moveDirectoryParentType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class[] moveDirectoryParams = new Class[]{moveDirectoryNodeType, moveDirectoryParentType};
			moveDirectoryMethod = moveDirectoryOwner.getMethod("moveDirectory", moveDirectoryParams);
			Class multiStoreOwner;
			if (rmiManagerInterfaceClass != null) {
				multiStoreOwner = rmiManagerInterfaceClass;
			} else {
				multiStoreOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class multiStoreSpecsType;
			if (multiObjSpecArrayClass != null) {
				multiStoreSpecsType = multiObjSpecArrayClass;
			} else {
				multiStoreSpecsType = multiObjSpecArrayClass = classForName("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;");
			}
			Class[] multiStoreParams = new Class[]{multiStoreSpecsType};
			multiStoreMethod = multiStoreOwner.getMethod("multiStore", multiStoreParams);
			Class readOwner;
			if (rmiManagerInterfaceClass != null) {
				readOwner = rmiManagerInterfaceClass;
			} else {
				readOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class readNodeType;
			if (directoryNodeClass != null) {
				readNodeType = directoryNodeClass;
			} else {
				readNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class readIdType = long.class;
			Class readClassType;
			if (classClass != null) {
				readClassType = classClass;
			} else {
				readClassType = classClass = classForName("java.lang.Class");
			}
			Class[] readParams = new Class[]{readNodeType, readIdType, readClassType};
			readMethod = readOwner.getMethod("read", readParams);
			Class setUserIdOwner;
			if (rmiManagerInterfaceClass != null) {
				setUserIdOwner = rmiManagerInterfaceClass;
			} else {
				setUserIdOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			// int.class matches setUserId(int).
			Class setUserIdIdType = int.class;
			Class[] setUserIdParams = new Class[]{setUserIdIdType};
			setUserIdMethod = setUserIdOwner.getMethod("setUserId", setUserIdParams);
			Class updateOwner;
			if (rmiManagerInterfaceClass != null) {
				updateOwner = rmiManagerInterfaceClass;
			} else {
				updateOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class updateNodeType;
			if (directoryNodeClass != null) {
				updateNodeType = directoryNodeClass;
			} else {
				updateNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class updateIdType = long.class;
			Class updateClassType;
			if (classClass != null) {
				updateClassType = classClass;
			} else {
				updateClassType = classClass = classForName("java.lang.Class");
			}
			Class updateObjectType;
			if (unpackedStorableObjectClass != null) {
				updateObjectType = unpackedStorableObjectClass;
			} else {
				// The nested UnpackedStorableObject is loaded by its binary name and cached for
				// write.
				updateObjectType = unpackedStorableObjectClass = classForName("org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject");
			}
			Class[] updateParams = new Class[]{updateNodeType, updateIdType, updateClassType, updateObjectType};
			updateMethod = updateOwner.getMethod("update", updateParams);
			Class verifyObjectOwner;
			if (rmiManagerInterfaceClass != null) {
				verifyObjectOwner = rmiManagerInterfaceClass;
			} else {
				verifyObjectOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class verifyObjectSpecsType;
			if (multiObjSpecArrayClass != null) {
				verifyObjectSpecsType = multiObjSpecArrayClass;
			} else {
				verifyObjectSpecsType = multiObjSpecArrayClass = classForName("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;");
			}
			Class[] verifyObjectParams = new Class[]{verifyObjectSpecsType};
			verifyObjectMethod = verifyObjectOwner.getMethod("verifyObject", verifyObjectParams);
			Class verifyTemplatesOwner;
			if (rmiManagerInterfaceClass != null) {
				verifyTemplatesOwner = rmiManagerInterfaceClass;
			} else {
				verifyTemplatesOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class verifyTemplatesInfosType;
			if (templateVersionInfoArrayClass != null) {
				verifyTemplatesInfosType = templateVersionInfoArrayClass;
			} else {
				// The TemplateVersionInfo array class is named in `[L...;` form because
				// verifyTemplateSignatures takes an array.
				verifyTemplatesInfosType = templateVersionInfoArrayClass = classForName("[Lorg.renvivel.ohs.instruments.TemplateVersionInfo;");
			}
			Class[] verifyTemplatesParams = new Class[]{verifyTemplatesInfosType};
			verifyTemplateSignaturesMethod = verifyTemplatesOwner.getMethod("verifyTemplateSignatures", verifyTemplatesParams);
			Class writeOwner;
			if (rmiManagerInterfaceClass != null) {
				writeOwner = rmiManagerInterfaceClass;
			} else {
				writeOwner = rmiManagerInterfaceClass = classForName("org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface");
			}
			Class writeNodeType;
			if (directoryNodeClass != null) {
				writeNodeType = directoryNodeClass;
			} else {
				writeNodeType = directoryNodeClass = classForName("org.renvivel.ohs.persistence.DirectoryNode");
			}
			Class writeIdType = long.class;
			Class writeClassType;
			if (classClass != null) {
				writeClassType = classClass;
			} else {
				writeClassType = classClass = classForName("java.lang.Class");
			}
			Class writeObjectType;
			if (unpackedStorableObjectClass != null) {
				writeObjectType = unpackedStorableObjectClass;
			} else {
				writeObjectType = unpackedStorableObjectClass = classForName("org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject");
			}
			Class[] writeParams = new Class[]{writeNodeType, writeIdType, writeClassType, writeObjectType};
			// The last lookup; once it succeeds, every Method field used by the reflective path is
			// set.
			writeMethod = writeOwner.getMethod("write", writeParams);
		} catch (NoSuchMethodException e) {
			// Reached when the probe or any lookup fails; every method then uses newCall with
			// `operations` and interfaceHash.
			useNewInvoke = false;
		}
	}

	// Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError
	static Class classForName(String name) {
		try {
			// Loads and initializes the named class; array and nested class names must be given in
			// binary form.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A static initializer cannot throw checked exceptions, so the failure becomes an
			// Error that only keeps the message text.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Static fields for cached Class objects to avoid repeated calls to Class.forName
	private static final long serialVersionUID = 2;

}
