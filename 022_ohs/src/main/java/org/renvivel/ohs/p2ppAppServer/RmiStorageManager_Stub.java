/*
 * Client-side proxy that turns each RmiManagerInterface call into a call over RMI's stream
 * protocol. Each method opens a call through the inherited RemoteRef, passing its index in the
 * static operations table and the interface hash, writes its arguments in parameter order, and
 * invokes. Methods with a result read it back and then end the call; void methods end it right
 * after invoke. The only shared state is the immutable operations table and the reference held in
 * ref. Every failure is turned into a declared exception: runtime, remote and application
 * exceptions pass through, and any other checked exception is wrapped in UnexpectedException.
 */
package org.renvivel.ohs.p2ppAppServer;

public final class RmiStorageManager_Stub
  extends java.rmi.server.RemoteStub
  implements org.renvivel.ohs.p2ppAppServer.RmiManagerInterface, java.rmi.Remote
{
  /**
   * Operation descriptors indexed by the opnum each method passes to newCall, in order of method
   * name: 0 is checkIn and 18 is write. Inserting or reordering an entry shifts every later method
   * onto the wrong server operation. Nested types use binary names with '$', and array returns put
   * the brackets after the parameter list.
   */
  private static final java.rmi.server.Operation[] operations = {
    new java.rmi.server.Operation("void checkIn(org.renvivel.ohs.persistence.StorageManager$MultiObjSpec[])"),
    new java.rmi.server.Operation("void checkOut(org.renvivel.ohs.persistence.StorageManager$IdType[])"),
    new java.rmi.server.Operation("boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode, long)"),
    new java.rmi.server.Operation("void delete(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
    new java.rmi.server.Operation("boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode)"),
    new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode find(long, java.lang.Class)"),
    new java.rmi.server.Operation("long getNewId(java.lang.Class, long)"),
    new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode getRoot()"),
    new java.rmi.server.Operation("org.renvivel.ohs.dfs.Summary listObjects(org.renvivel.ohs.persistence.DirectoryNode)[]"),
    new java.rmi.server.Operation("boolean loginUser(java.lang.String)"),
    new java.rmi.server.Operation("void move(long, java.lang.Class, org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
    new java.rmi.server.Operation("boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
    new java.rmi.server.Operation("void multiStore(org.renvivel.ohs.persistence.StorageManager$MultiObjSpec[])"),
    new java.rmi.server.Operation("org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
    new java.rmi.server.Operation("void setUserId(int)"),
    new java.rmi.server.Operation("void update(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject)"),
    new java.rmi.server.Operation("boolean verifyObject(org.renvivel.ohs.persistence.StorageManager$MultiObjSpec[])"),
    new java.rmi.server.Operation("java.lang.String verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[])[]"),
    new java.rmi.server.Operation("void write(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject)")
  };
  
  /**
   * Hash sent with every call so the receiving side can reject a stub whose method set differs
   * from its own. Each method repeats this value as a literal, so the literal and the field must
   * be kept equal.
   */
  private static final long interfaceHash = 632178062805540404L;
  
  /**
   * Leaves the inherited ref unset, so this form can only make calls once a reference has been
   * supplied afterwards, for example when RemoteObject deserialization restores it.
   */
  public RmiStorageManager_Stub()
  {
  }
  
  /**
   * Binds the stub to the reference that carries every call below through newCall, invoke and
   * done.
   */
  public RmiStorageManager_Stub(java.rmi.server.RemoteRef remoteRef)
  {
    super(remoteRef);
  }
  
  /**
   * Sends the whole spec array as one serialized object under opnum 0. Nothing comes back, so no
   * reply stream is read.
   */
  public void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      // newCall opens the call and writes a header carrying the operation index and interface
      // hash, which the server side uses to pick the method. The index must match this method's
      // position in operations.
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 0, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(specs);
      }
      catch (java.io.IOException ioException)
      {
        // An IOException while serializing means the arguments never fully reached the server. It
        // is wrapped as MarshalException, a RemoteException subclass, so the outer handler
        // rethrows it as is.
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      // invoke sends the call and waits for the reply. An exception thrown by the remote method is
      // rethrown from here and handled by the catches below.
      this.ref.invoke(remoteCall);
      // done ends the call so the reference can release or reuse its connection. It is reached
      // only after invoke returns normally.
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      // This catch comes first so that unchecked exceptions escape unchanged instead of being
      // wrapped by the final Exception clause.
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      // RemoteException and its subclasses, including the MarshalException built above, are
      // rethrown rather than wrapped.
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      // The declared application exception from the server is rethrown, so callers see the same
      // type a local call would throw.
      throw objectIOException;
    } catch (Exception exception) {
      // Any other checked exception is outside the throws clause. It is wrapped in
      // UnexpectedException, itself a RemoteException, to fit the signature.
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Same flow as checkIn under opnum 1, but the throws list also admits ObjectNotFoundException.
   */
  public void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[] idTypes)
    throws java.rmi.RemoteException, org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 1, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(idTypes);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.persistence.ObjectNotFoundException notFoundException) {
      throw notFoundException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Returns a value, so unlike the void methods it reads the reply stream after invoke. The
   * directory is written as an object and the long as a raw primitive.
   */
  public boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode directory, long value)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 2, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
        // writeLong sends eight raw bytes without boxing. The receiver reads object then long in
        // this order, so swapping the two writes would corrupt the call.
        output.writeLong(value);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        // The reply stream is only available once invoke has returned normally.
        java.io.ObjectInput input = remoteCall.getInputStream();
        // The boolean comes back as a primitive, so it is read with readBoolean rather than
        // readObject.
        return input.readBoolean();
      } catch (java.io.IOException ioException) {
        // A failure here happens after the remote method has already run, so the operation may
        // have taken effect even though the caller gets UnmarshalException.
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        // done sits in finally so the call is ended whether the read returns a value or throws.
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Writes directory, id and type in parameter order under opnum 3. A Class argument is serialized
   * as a class descriptor, so the receiver must be able to resolve that same class.
   */
  public void delete(org.renvivel.ohs.persistence.DirectoryNode directory, long id, Class type)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 3, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
        output.writeLong(id);
        output.writeObject(type);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Single object argument and boolean result under opnum 4, the same shape as createDirectory
   * minus the long.
   */
  public boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode directory)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 4, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return input.readBoolean();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * The long id is written before the Class here, the reverse of delete and read, because it
   * follows this method's own parameter order.
   */
  public org.renvivel.ohs.persistence.DirectoryNode find(long id, Class type)
    throws java.rmi.RemoteException, org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 5, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeLong(id);
        output.writeObject(type);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        // readObject can return any type. The cast throws ClassCastException, which passes through
        // unchanged, if the reply holds something else, and a null reply simply casts to null.
        return (org.renvivel.ohs.persistence.DirectoryNode)input.readObject();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      } catch (ClassNotFoundException classNotFoundException) {
        // ClassNotFoundException arises when the returned object's class cannot be loaded on this
        // side. It is wrapped the same way as an I/O failure.
        throw new java.rmi.UnmarshalException("error unmarshalling return", classNotFoundException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.persistence.ObjectNotFoundException notFoundException) {
      throw notFoundException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Writes the Class first and then the long, the reverse of createDirectory. The new id is read
   * back as a primitive long.
   */
  public long getNewId(Class type, long value)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 6, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(type);
        output.writeLong(value);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return input.readLong();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Takes no arguments, so nothing is written between newCall and invoke, and only the reply is
   * read.
   */
  public org.renvivel.ohs.persistence.DirectoryNode getRoot()
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 7, 632178062805540404L);
      // No getOutputStream call is needed here; invoke sends the header on its own.
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return (org.renvivel.ohs.persistence.DirectoryNode)input.readObject();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      } catch (ClassNotFoundException classNotFoundException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", classNotFoundException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * The Summary array returns as one serialized object. The cast succeeds only if the runtime
   * array class is Summary[] or an array of a subtype, not an Object[] holding summaries.
   */
  public org.renvivel.ohs.dfs.Summary[] listObjects(org.renvivel.ohs.persistence.DirectoryNode directory)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 8, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return (org.renvivel.ohs.dfs.Summary[])input.readObject();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      } catch (ClassNotFoundException classNotFoundException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", classNotFoundException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * The user name travels as a serialized String. A null name is written as a null reference and
   * arrives at the server as null.
   */
  public boolean loginUser(String userName)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 9, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(userName);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return input.readBoolean();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Four arguments in signature order under opnum 10: long, Class, source, then target. There is
   * no result, but ObjectNotFoundException is passed through as in find.
   */
  public void move(long id, Class type, org.renvivel.ohs.persistence.DirectoryNode source, org.renvivel.ohs.persistence.DirectoryNode target)
    throws java.rmi.RemoteException, org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 10, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeLong(id);
        output.writeObject(type);
        output.writeObject(source);
        output.writeObject(target);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.persistence.ObjectNotFoundException notFoundException) {
      throw notFoundException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Both directories go into one stream under opnum 11. If source and target are the same object,
   * serialization sends it once and the receiver gets one shared instance for both.
   */
  public boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode source, org.renvivel.ohs.persistence.DirectoryNode target)
    throws java.rmi.RemoteException, org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 11, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(source);
        output.writeObject(target);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return input.readBoolean();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.persistence.ObjectNotFoundException notFoundException) {
      throw notFoundException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Same wire shape as checkIn, one spec array and no result, but under opnum 12. On the server
   * the two calls differ only by that index.
   */
  public void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 12, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(specs);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Sends the same three arguments as delete under opnum 13 but reads back an
   * UnpackedStorableObject. ObjectNotFoundException is also passed through.
   */
  public org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode directory, long id, Class type)
    throws java.rmi.RemoteException, org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 13, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
        output.writeLong(id);
        output.writeObject(type);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        // A reply of any other type fails the cast with ClassCastException, which reaches the
        // caller unwrapped through the RuntimeException clause.
        return (org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)input.readObject();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      } catch (ClassNotFoundException classNotFoundException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", classNotFoundException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.persistence.ObjectNotFoundException notFoundException) {
      throw notFoundException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Under opnum 14 the id goes out with writeInt as four raw bytes; this is the only int argument
   * in the table.
   */
  public void setUserId(int userId)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 14, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeInt(userId);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * update and write send identical argument lists and differ only in opnum, 15 here versus 18, so
   * only the index decides which server method runs.
   */
  public void update(org.renvivel.ohs.persistence.DirectoryNode directory, long id, Class type, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject object)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 15, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
        output.writeLong(id);
        output.writeObject(type);
        // The object is written last in the same stream as directory, so anything the two share is
        // sent once as a back-reference rather than copied.
        output.writeObject(object);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Sends a spec array like checkIn under opnum 16, but returns a boolean read as a primitive.
   */
  public boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 16, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(specs);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return input.readBoolean();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Returns a String array as one object under opnum 17. The cast accepts only a true String[] at
   * runtime, not an Object[] that happens to hold strings.
   */
  public java.lang.String[] verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[] templateInfos)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 17, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(templateInfos);
      }
      catch (java.io.IOException ioException)
      {
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      try {
        java.io.ObjectInput input = remoteCall.getInputStream();
        return (java.lang.String[])input.readObject();
      } catch (java.io.IOException ioException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", ioException);
      } catch (ClassNotFoundException classNotFoundException) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", classNotFoundException);
      }
      finally {
        this.ref.done(remoteCall);
      }
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    }
    catch (Exception exception)
    {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
  
  /**
   * Last entry in the table at opnum 18. It writes the same four arguments in the same order as
   * update and reads no result.
   */
  public void write(org.renvivel.ohs.persistence.DirectoryNode directory, long id, Class type, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject object)
    throws java.rmi.RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException
  {
    try {
      java.rmi.server.RemoteCall remoteCall = this.ref.newCall(this, operations, 18, 632178062805540404L);
      try
      {
        java.io.ObjectOutput output = remoteCall.getOutputStream();
        output.writeObject(directory);
        output.writeLong(id);
        output.writeObject(type);
        output.writeObject(object);
      }
      catch (java.io.IOException ioException)
      {
        // Nothing has been invoked yet when this is thrown, so the server method has not run.
        throw new java.rmi.MarshalException("error marshalling arguments", ioException);
      }
      this.ref.invoke(remoteCall);
      // Ends the call once the void reply is in; no result stream is opened.
      this.ref.done(remoteCall);
    }
    catch (RuntimeException runtimeException)
    {
      throw runtimeException;
    }
    catch (java.rmi.RemoteException remoteException)
    {
      throw remoteException;
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException objectIOException) {
      throw objectIOException;
    } catch (Exception exception) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", exception);
    }
  }
}
