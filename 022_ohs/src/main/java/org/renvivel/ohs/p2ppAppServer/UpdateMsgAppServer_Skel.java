/*
 * Server-side dispatcher for UpdateMsgAppServer under RMI's skeleton protocol. It checks the
 * interface hash sent by the caller, casts the target and uses the operation number to choose one
 * of four methods. Each case finishes with the input stream before calling the server, then writes
 * the result to a normal-return stream. Operation numbers index the operations table, which lists
 * the methods sorted by signature, so the caller's table must be in the same order.
 */
package org.renvivel.ohs.p2ppAppServer;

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
import org.renvivel.ohs.persistence.Media;

public final class UpdateMsgAppServer_Skel implements Skeleton
{
  private static final Operation[] operations = {
    new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase1Engine()"),
    new Operation("org.renvivel.ohs.dbb.rmi.DbbRemoteEngine getPhase2Engine()"),
    new Operation("org.renvivel.ohs.p2ppAppServer.RmiManagerInterface getStorageManager()"),
    new Operation("org.renvivel.ohs.p2ppAppServer.RmiManagerInterface getStorageManager(org.renvivel.ohs.persistence.Media)")
  };
  
  private static final long interfaceHash = 3403266265550414581L;
  
  public Operation[] getOperations()
  {
    // Returns a copy, so a caller reordering its array cannot change the shared table that fixes
    // the opnum mapping.
    return operations.clone();
  }
  
  public void dispatch(Remote remote, RemoteCall remoteCall, int operationNumber, long hash)
    throws Exception
  {
    // A different hash means the caller was built against another method set. Rejecting it stops
    // an operation number from running the wrong method.
    if (hash != 3403266265550414581L) {
      throw new SkeletonMismatchException("interface hash mismatch");
    }
    
    UpdateMsgAppServer server = (UpdateMsgAppServer)remote;
    switch (operationNumber){
    case 0:
      {
        // There are no arguments to read, so the input stream is released at once, before the
        // server method runs.
        remoteCall.releaseInputStream();
        DbbRemoteEngine phase1Engine = server.getPhase1Engine();
        try
        {
          // Passing true marks a normal return. An exception from the server method instead
          // propagates out of dispatch before any result stream is opened.
          ObjectOutput output = remoteCall.getResultStream(true);
          // getPhase1Engine returns null, which is written as a null reference.
          output.writeObject(phase1Engine);
        }
        catch (IOException ioException)
        {
          throw new MarshalException("error marshalling return", ioException);
        }
        return;
      }
      
    case 1: 
      {
        remoteCall.releaseInputStream();
        DbbRemoteEngine phase2Engine = server.getPhase2Engine();
        try
        {
          ObjectOutput output = remoteCall.getResultStream(true);
          output.writeObject(phase2Engine);
        }
        catch (IOException ioException)
        {
          throw new MarshalException("error marshalling return", ioException);
        }
        return;
      }
      
    case 2: 
      {
        remoteCall.releaseInputStream();
        RmiManagerInterface storageManager = server.getStorageManager();
        try
        {
          ObjectOutput output = remoteCall.getResultStream(true);
          output.writeObject(storageManager);
        }
        catch (IOException ioException)
        {
          throw new MarshalException("error marshalling return", ioException);
        }
        return;
      }
      
    case 3: 
      Media media;
      try
      {
        ObjectInput input = remoteCall.getInputStream();
        // A Media of another class fails this cast with ClassCastException, which is not wrapped
        // and propagates out of dispatch.
        media = (Media)input.readObject();
      }
      catch (IOException ioException)
      {
        throw new UnmarshalException("error unmarshalling arguments", ioException);
      }
      catch (ClassNotFoundException classNotFoundException)
      {
        throw new UnmarshalException("error unmarshalling arguments", classNotFoundException);
      }
      finally
      {
        // In finally, so the input stream is released even when reading the Media fails.
        remoteCall.releaseInputStream();
      }
      // This overload always throws ObjectIOException, so for this server class the result write
      // below is never reached.
      RmiManagerInterface mediaStorageManager = server.getStorageManager(media);
      try
      {
        ObjectOutput output = remoteCall.getResultStream(true);
        output.writeObject(mediaStorageManager);
      }
      catch (IOException ioException)
      {
        throw new MarshalException("error marshalling return", ioException);
      }
      return;
    }
    
    // Any operation number outside 0 to 3 falls out of the switch and is rejected here.
    throw new UnmarshalException("invalid method number");
  }
}
