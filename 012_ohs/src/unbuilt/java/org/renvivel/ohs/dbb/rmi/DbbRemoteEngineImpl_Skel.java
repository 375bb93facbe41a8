/*
 * Receives remote calls for DbbRemoteEngineImpl. dispatch checks the interface hash, casts the
 * target and picks the method by operation number, the index into operations. Each case reads its
 * arguments, releases the input stream, invokes the method, then opens the result stream to signal
 * a normal return and write any result. Read failures become UnmarshalException and write failures
 * MarshalException; exceptions from the engine method itself leave dispatch unchanged.
 */
package org.renvivel.ohs.dbb.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * RMI skeleton dispatching remote calls to a DbbRemoteEngineImpl.
 * 
 */
public final class DbbRemoteEngineImpl_Skel implements Skeleton
{

	/**
	 * Position 0 to 3 is the opnum each switch case expects, so reordering these entries means
	 * renumbering the cases and the numbers callers send.
	 */
	private static final Operation[] operations =
	{
		new Operation("void addDefaultColumnsChunk(org.renvivel.ohs.dbb.sql.DbbSqlChunk)"),
		new Operation("void addJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String, org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String)"),
		new Operation("int execSqlCount(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)"),
		new Operation("org.renvivel.ohs.dbb.server.DbbQuery startQuery(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)")
	};

	/**
	 * Must equal the hash sent with each call; any other value is refused before an argument is
	 * read.
	 */
	private static final long interfaceHash = 5219897083183439066L;


	/**
	 * Gets the operations attribute of the DbbRemoteEngineImpl_Skel object
	 * 
	 * @return The operations value
	 */
	public Operation[] getOperations()
	{

		// Returns a copy, so callers cannot change the shared static array.
		return (Operation[])operations.clone();
	}


	/**
	 * Unmarshals the arguments of the call, invokes the operation with the
	 * given number on the server object and marshals the result.
	 * 
	 * @param obj
	 *            the server object
	 * @param theCall
	 *            the remote call
	 * @param opnum
	 *            the operation number
	 * @param hash
	 *            the interface hash
	 * @exception Exception
	 *                any error from unmarshalling, the call or marshalling
	 */
	public void dispatch(Remote obj, 
			RemoteCall theCall, int opnum, long hash)
			throws Exception
	{

		if (hash != interfaceHash)
		{
			throw new SkeletonMismatchException("interface hash mismatch");
		}

		// A target that is not a DbbRemoteEngineImpl fails here with ClassCastException.
		DbbRemoteEngineImpl server = (DbbRemoteEngineImpl)obj;
		switch (opnum)
		{
			
			case 0: 
				{
					DbbSqlChunk dbbQChunk;
					try
					{
						ObjectInput in = theCall.getInputStream();
						dbbQChunk = (DbbSqlChunk)in.readObject();
					}
					catch (IOException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					catch (ClassNotFoundException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					finally
					{
						// Released in finally, before the server method runs, whether or not
						// reading succeeded.
						theCall.releaseInputStream();
					}
					server.addDefaultColumnsChunk(dbbQChunk);
					try
					{
						// Even a void method opens the result stream with true, which marks the
						// call as having returned normally.
						theCall.getResultStream(true);
					}
					catch (IOException e)
					{
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
				
			case 1: 
				{
					DbbSqlTable tablea;
					String columna;
					DbbSqlTable tableb;
					String columnb;
					try
					{
						// Arguments are read in parameter order, so the sender must write all four
						// in exactly that order.
						ObjectInput in = theCall.getInputStream();
						tablea = (DbbSqlTable)in.readObject();
						columna = (String)in.readObject();
						tableb = (DbbSqlTable)in.readObject();
						columnb = (String)in.readObject();
					}
					catch (IOException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					catch (ClassNotFoundException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					finally
					{
						theCall.releaseInputStream();
					}
					server.addJoinCondition(tablea, columna, tableb, columnb);
					try
					{
						theCall.getResultStream(true);
					}
					catch (IOException e)
					{
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
				
			case 2: 
				{
					DbbSqlQueryChunks dbbQSql;
					try
					{
						ObjectInput in = theCall.getInputStream();
						dbbQSql = (DbbSqlQueryChunks)in.readObject();
					}
					catch (IOException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					catch (ClassNotFoundException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					finally
					{
						theCall.releaseInputStream();
					}
					int $result = server.execSqlCount(dbbQSql);
					try
					{
						java.io.ObjectOutput out = theCall.getResultStream(true);
						// The count is sent as a primitive int, so the receiving side must read it
						// with readInt.
						out.writeInt($result);
					}
					catch (IOException e)
					{
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
				
			case 3: 
				{
					DbbSqlQueryChunks dbbQSql;
					try
					{
						ObjectInput in = theCall.getInputStream();
						dbbQSql = (DbbSqlQueryChunks)in.readObject();
					}
					catch (IOException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					catch (ClassNotFoundException e)
					{
						throw new UnmarshalException("error unmarshalling arguments", e);
					}
					finally
					{
						theCall.releaseInputStream();
					}
					DbbQuery $result = server.startQuery(dbbQSql);
					try
					{
						java.io.ObjectOutput out = theCall.getResultStream(true);
						// The DbbRemoteQueryImpl returned by startQuery is written as an object,
						// with no further handling here.
						out.writeObject($result);
					}
					catch (IOException e)
					{
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
				
			default: 
				// An opnum outside 0 to 3 is reported as an unmarshalling error rather than an
				// unknown method.
				throw new UnmarshalException("invalid method number");
				
		}
		
	}
}
