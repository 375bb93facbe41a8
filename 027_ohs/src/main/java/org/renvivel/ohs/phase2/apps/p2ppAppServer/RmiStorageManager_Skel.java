/*
 * Receives remote calls for the storage server and routes each one to the matching method of an
 * RmiStorageManager. dispatch first turns the incoming operation number or method hash into an
 * index into the operations table. It then reads that method's arguments from the call's input
 * stream in parameter order, invokes the server, and writes any return value to the result stream.
 * Every branch keeps the same order: read all arguments, release the input stream, call the
 * server, open the result stream. Stream and class-loading failures on the way in become
 * UnmarshalException, failures on the way out become MarshalException, and exceptions from the
 * server method itself leave dispatch unchanged.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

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

import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Implements the Skeleton contract for RmiStorageManager objects; it has no instance fields, so
 * every per-call value lives in dispatch's own locals.
 */
public final class RmiStorageManager_Skel implements java.rmi.server.Skeleton {
  /**
   * Operation descriptors in the exact order of the opnum values dispatch switches on: index 0 is
   * checkIn, index 26 is the String overload of getAccountInfo and index 27 is the Integer
   * overload. Adding, removing or reordering an entry shifts every later index, so the hash
   * mapping and the switch cases in dispatch must change with it.
   */
  private static final java.rmi.server.Operation[] operations = {new java.rmi.server.Operation("void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"), new java.rmi.server.Operation("void checkInReadme(org.renvivel.ohs.dfs.ObservingRun)"), new java.rmi.server.Operation("void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[])"), new java.rmi.server.Operation("java.lang.String checkOutReadme(org.renvivel.ohs.dfs.ObservingRun)"), new java.rmi.server.Operation("boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode, long)"), new java.rmi.server.Operation("void delete(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"), new java.rmi.server.Operation("boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode)"), new java.rmi.server.Operation("byte downloadInstrumentPackage(java.lang.String, float)[]"), new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode find(long, java.lang.Class)"), new java.rmi.server.Operation("long getNewId(java.lang.Class, long)"), new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode getRoot()"), new java.rmi.server.Operation("org.renvivel.ohs.dfs.Summary listObjects(org.renvivel.ohs.persistence.DirectoryNode)[]"), new java.rmi.server.Operation("boolean loginUser(java.lang.String)"), new java.rmi.server.Operation("void move(long, java.lang.Class, org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"), new java.rmi.server.Operation("boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"), new java.rmi.server.Operation("void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"), new java.rmi.server.Operation("org.renvivel.ohs.dfs.FindingChart populateFindingCharts(long)[]"), new java.rmi.server.Operation("org.renvivel.ohs.dfs.Readme populateReadmeFile(org.renvivel.ohs.dfs.ObservingRun)"), new java.rmi.server.Operation("org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"), new java.rmi.server.Operation("void setUserId(int)"), new java.rmi.server.Operation("void update(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"), new java.rmi.server.Operation("void usdSubmit(org.renvivel.ohs.dfs.ObservingRun)"), new java.rmi.server.Operation("boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"), new java.rmi.server.Operation("java.lang.String verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[])[]"), new java.rmi.server.Operation("void write(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"), new java.rmi.server.Operation("void setUserName(java.lang.String)"), new java.rmi.server.Operation("org.renvivel.ohs.dfs.AccountInfo getAccountInfo(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("org.renvivel.ohs.dfs.AccountInfo getAccountInfo(java.lang.Integer, java.lang.String)")};
  
  /**
   * Hash for the interface as a whole; a call arriving with a nonnegative operation number must
   * carry this value, and dispatch compares it against the same literal.
   */
  private static final long interfaceHash = 3786478176415817812L;
  
  /**
   * Returns a copy, so callers cannot reorder or overwrite the shared table whose indexes dispatch
   * relies on.
   */
  public java.rmi.server.Operation[] getOperations() {
    try {
      return operations.clone();
    } catch (Throwable throwable) {
      // Whatever is thrown is passed on unchanged rather than wrapped.
      throw rethrow(throwable);
    } 
  }

  
  /**
   * Throws the given throwable without a checked-exception declaration: the cast to T is
   * unchecked, so the compiler accepts it and nothing checks it at runtime. The RuntimeException
   * return type is never produced; it only lets callers write throw rethrow(t) so the compiler
   * sees that the branch ends.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T { throw (T) throwable; }
  
  /**
   * Runs one remote call on remote, which must be an RmiStorageManager; opnum and hash come from
   * the caller and select the method. Each branch must read its arguments in the same order, and
   * with the same primitive or object reads, that the calling side used to write them, or the
   * stream is misread.
   */
  public void dispatch(Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // A negative operation number means the method is identified by its hash
    if (opnum < 0) {
      // Each per-method hash maps to the index of its entry in operations; for example, opnum -1
      // with hash 590762724261537604L becomes opnum 0 and runs checkIn below.
      if (hash == 590762724261537604L) {
        opnum = 0;
      } else if (hash == -3814419725685521827L) {
        opnum = 1;
      } else if (hash == 8122735378297277285L) {
        opnum = 2;
      } else if (hash == 8275368364043683680L) {
        opnum = 3;
      } else if (hash == -4552341184360748430L) {
        opnum = 4;
      } else if (hash == -4769497602633798730L) {
        opnum = 5;
      } else if (hash == -6505153840031000116L) {
        opnum = 6;
      } else if (hash == -6128998479112599096L) {
        opnum = 7;
      } else if (hash == 1660579070534629528L) {
        opnum = 8;
      } else if (hash == -2616559936948969182L) {
        opnum = 9;
      } else if (hash == 6858732640125186135L) {
        opnum = 10;
      } else if (hash == -6577806099346648880L) {
        opnum = 11;
      } else if (hash == -8355532253351016448L) {
        opnum = 12;
      } else if (hash == -4791756374641446043L) {
        opnum = 13;
      } else if (hash == -6751032798333250087L) {
        opnum = 14;
      } else if (hash == -5934941772385092560L) {
        opnum = 15;
      } else if (hash == -5094760901137537520L) {
        opnum = 16;
      } else if (hash == 37679583486551889L) {
        opnum = 17;
      } else if (hash == 1880513212710876273L) {
        opnum = 18;
      } else if (hash == -1653752398158344422L) {
        opnum = 19;
      } else if (hash == -2336206539402999360L) {
        opnum = 20;
      } else if (hash == -80621808324895912L) {
        opnum = 21;
      } else if (hash == -2665119177437413767L) {
        opnum = 22;
      } else if (hash == 1303178618291107189L) {
        opnum = 23;
      } else if (hash == -6182551879563072952L) {
        opnum = 24;
      } else if (hash == 6853646668362379295L) {
        opnum = 25;
      } else if (hash == -6222756471901253712L) {
        opnum = 26;
      } else if (hash == -7443638083625313481L) {
        opnum = 27;
      } else {
        // A negative opnum whose hash matches no method is refused before any argument is read.
        throw new UnmarshalException("invalid method hash");
      } 
    } else if (hash != 3786478176415817812L) {
      // With a nonnegative opnum the hash must be the interface hash, so a caller with a different
      // interface hash is refused instead of having its opnum applied to this table.
      throw new SkeletonMismatchException("interface hash mismatch");
    } 
    
    // If remote is not an RmiStorageManager this cast throws ClassCastException before the call's
    // input stream is touched.
    RmiStorageManager server = (RmiStorageManager)remote;
    // Locals shared by all branches; each branch assigns only those its method uses, and in case 9
    // id also carries the result back.
    StorageManager.MultiObjSpec[] specs = null;
    StorageManager.IdType[] idTypes = null;
    ObservingRun observingRun = null;
    DirectoryNode resultNode = null;
    DirectoryNode node = null;
    DirectoryNode secondNode = null;
    StorageManager.UnpackedStorableObject unpackedStorableObject = null;
    Class<?> objectClass = null;
    TemplateVersionInfo[] templateInfos = null;
    String text = null;
    String name = null;
    float version = 0.0F;
    Summary[] summaries = null;
    Readme readme = null;
    ObjectInput objectInput = null;
    byte[] packageBytes = null;
    long id = 0L;
    FindingChart[] charts = null;
    boolean result = false;
    int userId = 0;
    
    switch (opnum) {
      // checkIn takes one array of specs and returns nothing.
      case 0:
        
        try {
          objectInput = call.getInputStream();
          specs = (StorageManager.MultiObjSpec[])objectInput.readObject();
        } catch (IOException e) {
          // An I/O failure and an argument class that cannot be loaded are both reported as the
          // same UnmarshalException, keeping the original cause.
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          // Releasing in finally frees the input stream even when reading fails, and always before
          // the server method runs.
          call.releaseInputStream();
        } 
        // Exceptions from the server method are not caught here and propagate out of dispatch.
        server.checkIn(specs);
        
        try {
          // For a void method the result stream is still opened with true, marking a normal
          // return, but nothing is written to it.
          call.getResultStream(true);
        } catch (IOException e) {
          // Failing to open or write the result stream becomes MarshalException; the server method
          // has already run by this point.
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // checkInReadme, like checkOutReadme, populateReadmeFile and usdSubmit below, takes a single
      // ObservingRun.
      case 1:
        try {
          objectInput = call.getInputStream();
          observingRun = (ObservingRun)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.checkInReadme(observingRun);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // checkOut reads an IdType array rather than a MultiObjSpec array, so arguments written for
      // checkIn would fail the cast here.
      case 2:
        try {
          objectInput = call.getInputStream();
          idTypes = (StorageManager.IdType[])objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.checkOut(idTypes);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 3:
        try {
          objectInput = call.getInputStream();
          observingRun = (ObservingRun)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        text = server.checkOutReadme(observingRun);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          // The String result is written as an object, so a null return travels as null.
          objectOutput.writeObject(text);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // createDirectory takes an object then a long; the long is read with readLong rather than
      // readObject because it travels as a raw primitive.
      case 4:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          id = objectInput.readLong();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        result = server.createDirectory(node, id);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          // The boolean result is likewise written as a primitive.
          objectOutput.writeBoolean(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // delete reads its Class after the long, matching its parameter order of DirectoryNode,
      // long, Class.
      case 5:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.delete(node, id, objectClass);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 6:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        result = server.deleteDirectory(node);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeBoolean(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // downloadInstrumentPackage reads the String name as an object, then the float version as a
      // primitive.
      case 7:
        try {
          objectInput = call.getInputStream();
          name = (String)objectInput.readObject();
          version = objectInput.readFloat();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        packageBytes = server.downloadInstrumentPackage(name, version);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          // The byte array result is written as one object.
          objectOutput.writeObject(packageBytes);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // find reads the long before the Class, whereas getNewId in case 9 reads the Class first;
      // each follows its own parameter order.
      case 8:
        try {
          objectInput = call.getInputStream();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        resultNode = server.find(id, objectClass);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(resultNode);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 9:
        try {
          objectInput = call.getInputStream();
          objectClass = (Class)objectInput.readObject();
          id = objectInput.readLong();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        // id is reused to hold the new id returned by the server, which is then written back with
        // writeLong.
        id = server.getNewId(objectClass, id);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeLong(id);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 10:
        
        // getRoot has no parameters, so the input stream is released without reading anything.
        call.releaseInputStream();
        resultNode = server.getRoot();
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(resultNode);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // listObjects takes one DirectoryNode and returns a Summary array written as a single
      // object.
      case 11:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        summaries = server.listObjects(node);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(summaries);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // loginUser takes a String and returns a primitive boolean.
      case 12:
        try {
          objectInput = call.getInputStream();
          name = (String)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        result = server.loginUser(name);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeBoolean(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // move reads four arguments in parameter order: id, Class, then two DirectoryNodes, with
      // node holding the first and secondNode the second.
      case 13:
        try {
          objectInput = call.getInputStream();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
          node = (DirectoryNode)objectInput.readObject();
          secondNode = (DirectoryNode)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.move(id, objectClass, node, secondNode);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // moveDirectory reads two DirectoryNodes in parameter order and returns a boolean.
      case 14:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          secondNode = (DirectoryNode)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        result = server.moveDirectory(node, secondNode);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeBoolean(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // multiStore reads the same MultiObjSpec array as checkIn and verifyObject but reaches a
      // different server method.
      case 15:
        try {
          objectInput = call.getInputStream();
          specs = (StorageManager.MultiObjSpec[])objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.multiStore(specs);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // Only a primitive long is read here, and readLong cannot throw ClassNotFoundException, so
      // only IOException is caught.
      case 16:
        try {
          objectInput = call.getInputStream();
          id = objectInput.readLong();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        charts = server.populateFindingCharts(id);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(charts);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 17:
        try {
          objectInput = call.getInputStream();
          observingRun = (ObservingRun)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        readme = server.populateReadmeFile(observingRun);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(readme);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // read takes the same three arguments as delete, in the same order, but returns an
      // UnpackedStorableObject.
      case 18:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        unpackedStorableObject = server.read(node, id, objectClass);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(unpackedStorableObject);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // As in case 16, only a primitive int is read, so ClassNotFoundException cannot arise.
      case 19:
        try {
          objectInput = call.getInputStream();
          userId = objectInput.readInt();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.setUserId(userId);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // update and write in case 24 read the same four arguments in the same order and differ only
      // in which server method they call.
      case 20:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
          unpackedStorableObject = (StorageManager.UnpackedStorableObject)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.update(node, id, objectClass, unpackedStorableObject);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 21:
        try {
          objectInput = call.getInputStream();
          observingRun = (ObservingRun)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.usdSubmit(observingRun);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 22:
        try {
          objectInput = call.getInputStream();
          specs = (StorageManager.MultiObjSpec[])objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        result = server.verifyObject(specs);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeBoolean(result);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // verifyTemplateSignatures takes a TemplateVersionInfo array and returns a String array,
      // written back as a single object.
      case 23:
        try {
          objectInput = call.getInputStream();
          templateInfos = (TemplateVersionInfo[])objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        String[] signatureResults = server.verifyTemplateSignatures(templateInfos);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(signatureResults);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      case 24:
        try {
          objectInput = call.getInputStream();
          node = (DirectoryNode)objectInput.readObject();
          id = objectInput.readLong();
          objectClass = (Class)objectInput.readObject();
          unpackedStorableObject = (StorageManager.UnpackedStorableObject)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.write(node, id, objectClass, unpackedStorableObject);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // setUserName takes one String and returns nothing.
      case 25:
        try {
          objectInput = call.getInputStream();
          name = (String)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        server.setUserName(name);
        
        try {
          call.getResultStream(true);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      // Both getAccountInfo overloads share one branch: the first argument is read as a plain
      // Object and cast only once opnum shows which overload was called, 26 meaning String and 27
      // meaning Integer.
      case 26:
      case 27:
        Object accountKey = null;
        try {
          objectInput = call.getInputStream();
          accountKey = objectInput.readObject();
          text = (String)objectInput.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        } 
        // The casts sit outside the try block, so a first argument of the wrong type surfaces as
        // ClassCastException rather than UnmarshalException, after the input stream has already
        // been released.
        AccountInfo accountInfo = (opnum == 26)
            ? server.getAccountInfo((String)accountKey, text)
            : server.getAccountInfo((Integer)accountKey, text);
        
        try {
          ObjectOutput objectOutput = call.getResultStream(true);
          objectOutput.writeObject(accountInfo);
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        } 
        break;
      
      default:
        // Reached only for a nonnegative opnum outside 0 to 27, since every matched hash sets an
        // opnum inside that range.
        throw new UnmarshalException("invalid method number");
    } 
  }
}
