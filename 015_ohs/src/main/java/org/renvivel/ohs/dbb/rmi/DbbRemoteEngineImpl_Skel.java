/*
 * Receives remote calls for DbbRemoteEngineImpl and turns each one into a local method call.
 * dispatch first works out which of six operations is wanted. It then reads that operation's
 * arguments from the call's input stream in the order the caller wrote them, invokes the server
 * object, and writes any result to the result stream. Every case releases the input stream before
 * asking for the result stream. getOperations exposes the operation table, whose indexes are the
 * operation numbers used in dispatch.
 */
package org.renvivel.ohs.dbb.rmi;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/** Server-side skeleton dispatching remote calls to DbbRemoteEngineImpl. */
public final class DbbRemoteEngineImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * The array index is the operation number, so this order must stay aligned with the case
     * numbers in dispatch; each string is the signature of one remote method.
     */
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation(
                    "void addDefaultColumnsChunk(org.renvivel.ohs.dbb.sql.DbbSqlChunk)"),
            new java.rmi.server.Operation(
                    "void addJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String, "
                            + "org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String)"),
            new java.rmi.server.Operation(
                    "int execSqlCount(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)"),
            new java.rmi.server.Operation(
                    "org.renvivel.ohs.dbb.sql.DbbSqlChunk getDefaultColumnsChunk()[]"),
            new java.rmi.server.Operation(
                    "org.renvivel.ohs.dbb.server.DbbQuery startQuery(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks)"),
            new java.rmi.server.Operation(
                    "void addCompositeJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String[], "
                            + "org.renvivel.ohs.dbb.sql.DbbSqlTable, java.lang.String[], boolean)") };

    /**
     * Checked only when the caller sends a non-negative operation number; a mismatch is rejected
     * with SkeletonMismatchException before any argument is read.
     */
    private static final long interfaceHash = 945675451286161891L;

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
            throws Exception {
        // A negative opnum means the caller names the method by a per-method hash rather than by
        // number; each known hash is mapped to the index used in the switch below, and an unknown
        // one ends the call with UnmarshalException.
        if (opnum < 0) {
            if (hash == -6283233973752205803L) {
                opnum = 0;
            } else if (hash == 6063343571412265421L) {
                opnum = 1;
            } else if (hash == -6457884337373570714L) {
                opnum = 2;
            } else if (hash == -6887986929415310425L) {
                opnum = 3;
            } else if (hash == -9055552843806203428L) {
                opnum = 4;
            } else if (hash == -1934253632292459258L) {
                opnum = 5;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // A non-negative opnum is used directly as the index, but only once the interface hash
            // matches.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }

        // The cast assumes the dispatched object is a DbbRemoteEngineImpl; any other object fails
        // here with ClassCastException.
        DbbRemoteEngineImpl server = (DbbRemoteEngineImpl) obj;
        switch (opnum) {
        case 0: // addDefaultColumnsChunk(DbbSqlChunk)
        {
            DbbSqlChunk $param_DbbSqlChunk_1;
            try {
                // Arguments arrive as serialized objects; both I/O failures and classes that
                // cannot be found on this side reach the caller as UnmarshalException.
                java.io.ObjectInput in = theCall.getInputStream();
                $param_DbbSqlChunk_1 = (DbbSqlChunk) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } finally {
                // Releasing in finally frees the input stream even when reading fails, and it has
                // to happen before getResultStream is requested.
                theCall.releaseInputStream();
            }
            // Exceptions thrown by the server method are not caught here and propagate out of
            // dispatch.
            server.addDefaultColumnsChunk($param_DbbSqlChunk_1);
            try {
                // A void method still opens the result stream with true, which marks a normal
                // return; nothing else is written.
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        case 1: // addJoinCondition(DbbSqlTable, String, DbbSqlTable,
                // String)
        {
            DbbSqlTable $param_DbbSqlTable_1;
            String $param_String_2;
            DbbSqlTable $param_DbbSqlTable_3;
            String $param_String_4;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                // These four reads must follow the caller's write order: table, column, table,
                // column.
                $param_DbbSqlTable_1 = (DbbSqlTable) in.readObject();
                $param_String_2 = (String) in.readObject();
                $param_DbbSqlTable_3 = (DbbSqlTable) in.readObject();
                $param_String_4 = (String) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            server.addJoinCondition($param_DbbSqlTable_1, $param_String_2, $param_DbbSqlTable_3,
                    $param_String_4);
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        case 2: // execSqlCount(DbbSqlQueryChunks)
        {
            DbbSqlQueryChunks $param_DbbSqlQueryChunks_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_DbbSqlQueryChunks_1 = (DbbSqlQueryChunks) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            int $result = server.execSqlCount($param_DbbSqlQueryChunks_1);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // The count goes out as a primitive int, so the caller must read it back with
                // readInt.
                out.writeInt($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        case 3: // getDefaultColumnsChunk()
        {
            // getDefaultColumnsChunk takes no arguments, so the input stream is released at once
            // without reading anything.
            theCall.releaseInputStream();
            DbbSqlChunk[] $result = server.getDefaultColumnsChunk();
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                // The whole array is written as one serialized object.
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        case 4: // startQuery(DbbSqlQueryChunks)
        {
            DbbSqlQueryChunks $param_DbbSqlQueryChunks_1;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_DbbSqlQueryChunks_1 = (DbbSqlQueryChunks) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            DbbQuery $result = server.startQuery($param_DbbSqlQueryChunks_1);
            try {
                java.io.ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        case 5: // addCompositeJoinCondition(DbbSqlTable, String[], DbbSqlTable, String[], boolean)
        {
            DbbSqlTable $param_DbbSqlTable_1;
            String[] $param_arrayOf_String_2;
            DbbSqlTable $param_DbbSqlTable_3;
            String[] $param_arrayOf_String_4;
            boolean $param_boolean_5;
            try {
                java.io.ObjectInput in = theCall.getInputStream();
                $param_DbbSqlTable_1 = (DbbSqlTable) in.readObject();
                $param_arrayOf_String_2 = (String[]) in.readObject();
                $param_DbbSqlTable_3 = (DbbSqlTable) in.readObject();
                $param_arrayOf_String_4 = (String[]) in.readObject();
                // The trailing flag is a primitive and is read with readBoolean, not readObject;
                // the two String arrays before it each arrive as one whole serialized array.
                $param_boolean_5 = in.readBoolean();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling " + "arguments", e);
            } finally {
                theCall.releaseInputStream();
            }
            server.addCompositeJoinCondition($param_DbbSqlTable_1, $param_arrayOf_String_2,
                    $param_DbbSqlTable_3, $param_arrayOf_String_4, $param_boolean_5);
            try {
                theCall.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling " + "return", e);
            }
            break;
        }

        default:
            // Reached only when a non-negative opnum outside 0 to 5 has passed the interface hash
            // check.
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy, so callers cannot reorder or replace entries of the shared static table.
        return operations.clone();
    }

}
