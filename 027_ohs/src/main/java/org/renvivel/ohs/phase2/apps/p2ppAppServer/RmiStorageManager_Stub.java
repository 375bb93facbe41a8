/*
 * Forwards every RmiManagerInterface call to a remote server through the inherited RemoteRef field
 * ref, so a client can call the server's storage, directory, login and account operations as if
 * they were local. Class initialisation runs the static block once; it sets useNewInvoke and fills
 * the shared static Method fields, and every method reads that flag to pick its path. When the
 * flag is set, a call passes its reflected Method, boxed arguments and matching hash to
 * ref.invoke. Otherwise it opens a call by index into operations with interfaceHash, writes
 * arguments in parameter order, invokes, reads any result and calls done. Runtime, remote and
 * declared exceptions pass through, and other checked exceptions are wrapped in
 * UnexpectedException.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Final proxy class whose instances carry only the inherited remote reference. All per-method data
 * (reflected methods, hashes, the operation table and the protocol flag) is static and shared by
 * every instance once the class has been initialised.
 */
public final class RmiStorageManager_Stub
    extends RemoteStub
    implements RmiManagerInterface, Remote
{

    /**
     * A fixed serial version lets a stub written to an object stream be read back by any JVM that
     * holds this same class. Changing it makes stubs already serialized with the old value
     * unreadable.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Decided once in the static block and read at the top of every remote method. True selects
     * ref.invoke with a Method and a hash. False selects the newCall, invoke, done sequence
     * indexed through operations. It is never changed after class initialisation.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods used only by the four-argument invoke. Each numeric suffix
     * matches the operations index and the hash constant of the same name. A field stays null
     * unless the static block runs past its assignment, and the fields are only read while
     * useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_checkIn_0;
    private static java.lang.reflect.Method $method_checkInReadme_1;
    private static java.lang.reflect.Method $method_checkOut_2;
    private static java.lang.reflect.Method $method_checkOutReadme_3;
    private static java.lang.reflect.Method $method_createDirectory_4;
    private static java.lang.reflect.Method $method_delete_5;
    private static java.lang.reflect.Method $method_deleteDirectory_6;
    private static java.lang.reflect.Method $method_downloadInstrumentPackage_7;
    private static java.lang.reflect.Method $method_find_8;
    private static java.lang.reflect.Method $method_getNewId_9;
    private static java.lang.reflect.Method $method_getRoot_10;
    private static java.lang.reflect.Method $method_listObjects_11;
    private static java.lang.reflect.Method $method_loginUser_12;
    private static java.lang.reflect.Method $method_move_13;
    private static java.lang.reflect.Method $method_moveDirectory_14;
    private static java.lang.reflect.Method $method_multiStore_15;
    private static java.lang.reflect.Method $method_populateFindingCharts_16;
    private static java.lang.reflect.Method $method_populateReadmeFile_17;
    private static java.lang.reflect.Method $method_read_18;
    private static java.lang.reflect.Method $method_setUserId_19;
    private static java.lang.reflect.Method $method_update_20;
    private static java.lang.reflect.Method $method_usdSubmit_21;
    private static java.lang.reflect.Method $method_verifyObject_22;
    private static java.lang.reflect.Method $method_verifyTemplateSignatures_23;
    private static java.lang.reflect.Method $method_write_24;
    private static java.lang.reflect.Method $method_setUserName_25;
    /**
     * The two getAccountInfo Methods share a name and differ only in the type of the first
     * parameter: String for 26, the boxed Integer for 27.
     */
    private static java.lang.reflect.Method $method_getAccountInfo_26;
    private static java.lang.reflect.Method $method_getAccountInfo_27;

    /**
     * Per-method hashes sent with the four-argument invoke. The server uses the hash to choose
     * which method to run, so each constant belongs to the method in its own name and must never
     * be moved to another entry.
     */
    private static final long $methodHash_checkIn_0 = 590762724261537604L;
    private static final long $methodHash_checkInReadme_1 = -3814419725685521827L;
    private static final long $methodHash_checkOut_2 = 8122735378297277285L;
    private static final long $methodHash_checkOutReadme_3 = 8275368364043683680L;
    private static final long $methodHash_createDirectory_4 = -4552341184360748430L;
    private static final long $methodHash_delete_5 = -4769497602633798730L;
    private static final long $methodHash_deleteDirectory_6 = -6505153840031000116L;
    private static final long $methodHash_downloadInstrumentPackage_7 = -6128998479112599096L;
    private static final long $methodHash_find_8 = 1660579070534629528L;
    private static final long $methodHash_getNewId_9 = -2616559936948969182L;
    private static final long $methodHash_getRoot_10 = 6858732640125186135L;
    private static final long $methodHash_listObjects_11 = -6577806099346648880L;
    private static final long $methodHash_loginUser_12 = -8355532253351016448L;
    private static final long $methodHash_move_13 = -4791756374641446043L;
    private static final long $methodHash_moveDirectory_14 = -6751032798333250087L;
    private static final long $methodHash_multiStore_15 = -5934941772385092560L;
    private static final long $methodHash_populateFindingCharts_16 = -5094760901137537520L;
    private static final long $methodHash_populateReadmeFile_17 = 37679583486551889L;
    private static final long $methodHash_read_18 = 1880513212710876273L;
    private static final long $methodHash_setUserId_19 = -1653752398158344422L;
    private static final long $methodHash_update_20 = -2336206539402999360L;
    private static final long $methodHash_usdSubmit_21 = -80621808324895912L;
    private static final long $methodHash_verifyObject_22 = -2665119177437413767L;
    private static final long $methodHash_verifyTemplateSignatures_23 = 1303178618291107189L;
    private static final long $methodHash_write_24 = -6182551879563072952L;
    private static final long $methodHash_setUserName_25 = 6853646668362379295L;
    /**
     * Both getAccountInfo overloads share a name, so only the suffix tells their hashes apart. 26
     * pairs with the String form and 27 with the Integer form, in step with the Method fields and
     * the operations entries.
     */
    private static final long $methodHash_getAccountInfo_26 = -6222756471901253712L;
    private static final long $methodHash_getAccountInfo_27 = -7443638083625313481L;

    /**
     * Operation table for the older protocol. Each method passes its position here as the opnum to
     * newCall, so the order of entries is part of the wire contract. Position 0 is checkIn and
     * position 27 is the Integer form of getAccountInfo, and each method's hard-coded index must
     * keep pointing at its own entry. Array return types are written after the parameter list, as
     * in the byte array of downloadInstrumentPackage.
     */
    private static final java.rmi.server.Operation operations[] = {
        new java.rmi.server.Operation("void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new java.rmi.server.Operation("void checkInReadme(org.renvivel.ohs.dfs.ObservingRun)"),
        new java.rmi.server.Operation("void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[])"),
        new java.rmi.server.Operation("java.lang.String checkOutReadme(org.renvivel.ohs.dfs.ObservingRun)"),
        new java.rmi.server.Operation("boolean createDirectory(org.renvivel.ohs.persistence.DirectoryNode, long)"),
        new java.rmi.server.Operation("void delete(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
        new java.rmi.server.Operation("boolean deleteDirectory(org.renvivel.ohs.persistence.DirectoryNode)"),
        new java.rmi.server.Operation("byte downloadInstrumentPackage(java.lang.String, float)[]"),
        new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode find(long, java.lang.Class)"),
        new java.rmi.server.Operation("long getNewId(java.lang.Class, long)"),
        new java.rmi.server.Operation("org.renvivel.ohs.persistence.DirectoryNode getRoot()"),
        new java.rmi.server.Operation("org.renvivel.ohs.dfs.Summary listObjects(org.renvivel.ohs.persistence.DirectoryNode)[]"),
        new java.rmi.server.Operation("boolean loginUser(java.lang.String)"),
        new java.rmi.server.Operation("void move(long, java.lang.Class, org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
        new java.rmi.server.Operation("boolean moveDirectory(org.renvivel.ohs.persistence.DirectoryNode, org.renvivel.ohs.persistence.DirectoryNode)"),
        new java.rmi.server.Operation("void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new java.rmi.server.Operation("org.renvivel.ohs.dfs.FindingChart populateFindingCharts(long)[]"),
        new java.rmi.server.Operation("org.renvivel.ohs.dfs.Readme populateReadmeFile(org.renvivel.ohs.dfs.ObservingRun)"),
        new java.rmi.server.Operation("org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class)"),
        new java.rmi.server.Operation("void setUserId(int)"),
        new java.rmi.server.Operation("void update(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"),
        new java.rmi.server.Operation("void usdSubmit(org.renvivel.ohs.dfs.ObservingRun)"),
        new java.rmi.server.Operation("boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[])"),
        new java.rmi.server.Operation("java.lang.String verifyTemplateSignatures(org.renvivel.ohs.instruments.TemplateVersionInfo[])[]"),
        new java.rmi.server.Operation("void write(org.renvivel.ohs.persistence.DirectoryNode, long, java.lang.Class, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)"),
        new java.rmi.server.Operation("void setUserName(java.lang.String)"),
        new java.rmi.server.Operation("org.renvivel.ohs.dfs.AccountInfo getAccountInfo(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("org.renvivel.ohs.dfs.AccountInfo getAccountInfo(java.lang.Integer, java.lang.String)")
    };
    /**
     * Identifies the whole interface on the older path. It goes with every newCall and is not used
     * by the four-argument invoke, which relies on the per-method hashes instead.
     */
    private static final long interfaceHash = 3786478176415817812L;

    /**
     * Runs once when the class is initialised, before any instance can make a call. Every method
     * therefore sees a settled useNewInvoke and, on the new path, Method fields that are already
     * set.
     */
    static
    {
        // The try covers the probe and every lookup together, so a single failing lookup decides
        // the protocol for the whole stub.
        try
        {
            // A probe only: the Method found here is discarded, and all that matters is whether
            // RemoteRef declares invoke(Remote, Method, Object[], long). If it does not, getMethod
            // throws NoSuchMethodException and control jumps straight to the fallback with all
            // Method fields still null. The Object array parameter is named by its runtime form,
            // and Long.TYPE stands for the primitive long.
            loadClass("java.rmi.server.RemoteRef").getMethod("invoke", 
                new java.lang.Class[] {
                    java.rmi.Remote.class, loadClass("java.lang.reflect.Method"), 
                    loadClass("[Ljava.lang.Object;"), Long.TYPE
                }
            );
            // Set before the interface lookups, so a lookup below that throws
            // NoSuchMethodException still reaches the catch, which clears it again.
            useNewInvoke = true;
            // Each lookup names the method and its exact parameter classes. If a parameter type
            // differs from the one RmiManagerInterface declares, getMethod fails and the stub
            // falls back. Nested types such as MultiObjSpec are named with a dollar sign between
            // outer and inner class.
            $method_checkIn_0 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("checkIn",  
                    new java.lang.Class[] {loadClass("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;")}
            );
            $method_checkInReadme_1 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("checkInReadme",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.dfs.ObservingRun")}
            );
            // The IdType array is looked up in its runtime array form, as for MultiObjSpec in
            // checkIn.
            $method_checkOut_2 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("checkOut",  
                    new java.lang.Class[] {loadClass("[Lorg.renvivel.ohs.persistence.StorageManager$IdType;")}
            );
            $method_checkOutReadme_3 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("checkOutReadme",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.dfs.ObservingRun")}
            );
            // Long.TYPE is the primitive long, not java.lang.Long, so this lookup succeeds only
            // while createDirectory takes a primitive second parameter.
            $method_createDirectory_4 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("createDirectory",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        Long.TYPE
                    }
            );
            // The third parameter is java.lang.Class itself, so the caller passes a Class object
            // as an ordinary argument.
            $method_delete_5 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("delete",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        Long.TYPE, loadClass("java.lang.Class")
                    }
            );
            $method_deleteDirectory_6 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("deleteDirectory",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.persistence.DirectoryNode")}
            );
            // Float.TYPE matches a primitive float parameter. Later the float is boxed into a
            // Float for the argument array.
            $method_downloadInstrumentPackage_7 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("downloadInstrumentPackage",  
                    new java.lang.Class[] {
                        loadClass("java.lang.String"), Float.TYPE
                    }
            );
            // Here the primitive id comes before the Class, the reverse of getNewId below. The
            // order in each class array must follow the interface exactly.
            $method_find_8 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("find",  
                    new java.lang.Class[] {
                        Long.TYPE, loadClass("java.lang.Class")
                    }
            );
            $method_getNewId_9 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("getNewId",  
                    new java.lang.Class[] {
                        loadClass("java.lang.Class"), Long.TYPE
                    }
            );
            // getRoot has no parameters, so the class array is empty.
            $method_getRoot_10 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("getRoot",  
                    new java.lang.Class[] {}
            );
            // The listObjects lookup takes a single DirectoryNode, like deleteDirectory, and is
            // told apart from it only by its name.
            $method_listObjects_11 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("listObjects",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.persistence.DirectoryNode")}
            );
            $method_loginUser_12 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("loginUser",  
                    new java.lang.Class[] {loadClass("java.lang.String")}
            );
            // move takes four parameters, and the two DirectoryNode classes appear twice in a row,
            // matching the two node arguments.
            $method_move_13 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("move",  
                    new java.lang.Class[] {
                        Long.TYPE, loadClass("java.lang.Class"), 
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode")
                    }
            );
            $method_moveDirectory_14 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("moveDirectory",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode")
                    }
            );
            // multiStore, checkIn and verifyObject all take the same MultiObjSpec array type. Only
            // the method names tell the three lookups apart.
            $method_multiStore_15 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("multiStore",  
                    new java.lang.Class[] {loadClass("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;")}
            );
            $method_populateFindingCharts_16 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("populateFindingCharts",  
                    new java.lang.Class[] {Long.TYPE}
            );
            $method_populateReadmeFile_17 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("populateReadmeFile",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.dfs.ObservingRun")}
            );
            // The read lookup uses the same node, long and Class sequence as delete.
            $method_read_18 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("read",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        Long.TYPE, loadClass("java.lang.Class")
                    }
            );
            // Integer.TYPE is the primitive int, unlike the boxed java.lang.Integer used for one
            // getAccountInfo form further down.
            $method_setUserId_19 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("setUserId",  
                    new java.lang.Class[] {Integer.TYPE}
            );
            // update and write look up identical parameter lists, ending in the nested
            // UnpackedStorableObject type.
            $method_update_20 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("update",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        Long.TYPE, 
                        loadClass("java.lang.Class"), 
                        loadClass("org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject")
                    }
            );
            $method_usdSubmit_21 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("usdSubmit",  
                    new java.lang.Class[] {loadClass("org.renvivel.ohs.dfs.ObservingRun")}
            );
            $method_verifyObject_22 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("verifyObject",  
                    new java.lang.Class[] {loadClass("[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;")}
            );
            // The TemplateVersionInfo array is named in runtime array form, as loadClass expects.
            $method_verifyTemplateSignatures_23 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("verifyTemplateSignatures",  
                    new java.lang.Class[] {loadClass("[Lorg.renvivel.ohs.instruments.TemplateVersionInfo;")}
            );
            $method_write_24 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("write",  
                    new java.lang.Class[] {
                        loadClass("org.renvivel.ohs.persistence.DirectoryNode"), 
                        Long.TYPE, 
                        loadClass("java.lang.Class"), 
                        loadClass("org.renvivel.ohs.persistence.StorageManager$UnpackedStorableObject")
                    }
            );
            // The setUserName lookup uses a single String parameter, the same shape as loginUser.
            $method_setUserName_25 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("setUserName",  
                    new java.lang.Class[] {loadClass("java.lang.String")}
            );
            // The String form of getAccountInfo: two String parameters.
            $method_getAccountInfo_26 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("getAccountInfo",  
                    new java.lang.Class[] {
                        loadClass("java.lang.String"), loadClass("java.lang.String")
                    }
            );
            // The Integer form takes the boxed java.lang.Integer as its first parameter. Both
            // getAccountInfo lookups must succeed, or the whole stub falls back.
            $method_getAccountInfo_27 = 
                org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface.class.getMethod("getAccountInfo",  
                    new java.lang.Class[] {
                        loadClass("java.lang.Integer"), loadClass("java.lang.String")
                    }
            );
        }
        catch(java.lang.NoSuchMethodException noSuchMethodException)
        {
            // Reached when the probe or any interface lookup fails. The whole stub then uses the
            // older protocol, even if some Method fields were already assigned above; those fields
            // are simply never read. Only NoSuchMethodException is caught here, so a
            // SecurityException from getMethod is not handled by this block.
            useNewInvoke = false;
        }
    }

    /**
     * Builds a stub with no remote reference, so ref stays null until one is supplied. A call made
     * before then cannot reach a server. When a stub is read from an object stream, RemoteObject
     * serialization fills in ref.
     */
    public RmiStorageManager_Stub()
    {
    }

    /**
     * The usual way to get a working stub. The given reference supplies the endpoint and object
     * identity that every method below uses through ref.
     */
    public RmiStorageManager_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    /**
     * Sends the whole MultiObjSpec array as one argument and waits for the server to finish.
     * Nothing comes back on success, and failures surface as the exceptions rethrown below.
     */
    public void checkIn(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
        throws RemoteException, ObjectIOException
    {
        try
        {
            // The flag was fixed at class load. Both branches send the same argument; only the
            // framing of the call differs.
            if(useNewInvoke)
            {
                // The array becomes the single element of the argument array. The result of invoke
                // is ignored because the method is void.
                ref.invoke(this, $method_checkIn_0, 
                    new java.lang.Object[] {
                        specs
                    }, $methodHash_checkIn_0);
            }
            else
            {
                // Opnum 0 selects operations[0], the checkIn entry. A different index would ask
                // the server for a different operation with these same argument bytes.
                RemoteCall remotecall = ref.newCall(this, operations, 0, interfaceHash);
                try
                {
                    // The output stream belongs to this call and is only valid between newCall and
                    // invoke.
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    // Arguments must be written in the order the server reads them; here there is
                    // only the array. A null array is written as a null reference.
                    objectoutput.writeObject(specs);
                }
                catch(java.io.IOException ioexception)
                {
                    // MarshalException is a RemoteException, so the outer catch passes it on
                    // unchanged instead of wrapping it.
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                // invoke sends the call and waits for the reply, and an exception thrown on the
                // server is rethrown from here. done follows only on a normal return, so it is
                // skipped whenever invoke throws.
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            // Listed first so that unchecked exceptions, such as a ClassCastException, reach the
            // caller as they are instead of falling into the final catch.
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            // Transport failures, and the Marshal and Unmarshal exceptions built in this method,
            // leave as RemoteException.
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            // ObjectIOException is declared by the method, so it passes through unchanged.
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            // Any other checked exception is not declared by the method, so it is wrapped in order
            // to be thrown at all. The original exception becomes the cause of the
            // UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same void pattern as checkIn, with one ObservingRun as the only argument and opnum 1.
     */
    public void checkInReadme(ObservingRun observingrun)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The ObservingRun is the only argument; there is no return value to cast.
                ref.invoke(this, $method_checkInReadme_1, 
                    new java.lang.Object[] {
                        observingrun
                    }, $methodHash_checkInReadme_1);
            }
            else
            {
                // Index 1 pairs with the checkInReadme entry in operations.
                RemoteCall remotecall = ref.newCall(this, operations, 1, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    // The ObservingRun is serialized in full, so the server works on a copy.
                    // Changes made there do not reach the caller's object.
                    objectoutput.writeObject(observingrun);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                // On the void path there is no reply stream to read, so the call ends right after
                // invoke.
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends an IdType array with no result. Besides the usual exceptions, it lets
     * ObjectNotFoundException from the server reach the caller.
     */
    public void checkOut(org.renvivel.ohs.persistence.StorageManager.IdType[] types)
        throws RemoteException, ObjectIOException, ObjectNotFoundException
    {
        try
        {
            if(useNewInvoke)
            {
                // The array is sent as one argument. Any element order the server depends on is
                // kept, because the array is serialized as a whole.
                ref.invoke(this, $method_checkOut_2, 
                    new java.lang.Object[] {
                        types
                    }, $methodHash_checkOut_2);
            }
            else
            {
                // Index 2 pairs with the checkOut entry.
                RemoteCall remotecall = ref.newCall(this, operations, 2, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(types);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(ObjectNotFoundException objectnotfoundexception)
        {
            // Only methods that declare ObjectNotFoundException have this clause. Here it comes
            // before the Exception catch, so the server's exception is not wrapped.
            throw objectnotfoundexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns a String. Unlike the void methods, its older path reads a result before ending the
     * call.
     */
    public String checkOutReadme(ObservingRun observingrun)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The new path gets the server's result back as an Object. If anything other than
                // a String arrives, the cast throws ClassCastException, which passes through the
                // RuntimeException catch.
                java.lang.Object obj = ref.invoke(this, $method_checkOutReadme_3, 
                    new java.lang.Object[] {
                        observingrun
                    }, $methodHash_checkOutReadme_3);
                return (String)obj;
            }
            // There is no else here, because the new path has already returned. Reaching this line
            // means useNewInvoke is false.
            RemoteCall remotecall = ref.newCall(this, operations, 3, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(observingrun);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            // Once invoke returns, the reply stream holds the returned String.
            ref.invoke(remotecall);
            String s;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // A null result deserializes as null and is returned as it is.
                s = (String)objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                // An IOException while reading the reply becomes UnmarshalException, which is
                // still a RemoteException to the caller.
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                // A ClassNotFoundException while reading the reply is turned into
                // UnmarshalException as well.
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                // done sits in finally, so the call is released whether the read succeeds or
                // throws.
                ref.done(remotecall);
            }
            return s;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Worked example: createDirectory(node, 42L). On the new path it passes {node, Long 42} with
     * the createDirectory hash. On the old path it writes node as an object, then the eight bytes
     * of 42 with writeLong, and reads one boolean back.
     */
    public boolean createDirectory(DirectoryNode directorynode, long l)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The primitive long is boxed so it fits the Object array, and the server's
                // reflective call unboxes it again.
                java.lang.Object obj = ref.invoke(this, $method_createDirectory_4, 
                    new java.lang.Object[] {
                        directorynode, new Long(l)
                    }, $methodHash_createDirectory_4);
                // The reply arrives as a Boolean and is unboxed to the primitive return value.
                return ((Boolean)obj).booleanValue();
            }
            // Index 4 pairs with the createDirectory entry.
            RemoteCall remotecall = ref.newCall(this, operations, 4, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(directorynode);
                // A primitive travels with writeLong, not writeObject, so the server must read it
                // with readLong at the same position, after the node.
                objectoutput.writeLong(l);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            boolean flag;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The boolean return is read as a primitive, so no ClassNotFoundException can
                // occur and none is caught.
                flag = objectinput.readBoolean();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                // The call ends whether or not the boolean could be read.
                ref.done(remotecall);
            }
            return flag;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Three arguments, sent in the order directory node, id, class, with no result and opnum 5.
     */
    public void delete(DirectoryNode directorynode, long l, Class clazz)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The argument array follows the parameter list, which must match the reflected
                // Method's parameter classes.
                ref.invoke(this, $method_delete_5, 
                    new java.lang.Object[] {
                        directorynode, new Long(l), clazz
                    }, $methodHash_delete_5);
            }
            else
            {
                // Index 5 pairs with the delete entry.
                RemoteCall remotecall = ref.newCall(this, operations, 5, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(directorynode);
                    objectoutput.writeLong(l);
                    // A Class object is serialized by name. The server must be able to resolve
                    // that class, or the call fails while unmarshalling there.
                    objectoutput.writeObject(clazz);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns a boolean for one directory node argument, with opnum 6.
     */
    public boolean deleteDirectory(DirectoryNode directorynode)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_deleteDirectory_6, 
                    new java.lang.Object[] {
                        directorynode
                    }, $methodHash_deleteDirectory_6);
                // The Boolean from the new path is unboxed exactly as in createDirectory.
                return ((Boolean)obj).booleanValue();
            }
            // Index 6 pairs with the deleteDirectory entry.
            RemoteCall remotecall = ref.newCall(this, operations, 6, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(directorynode);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            boolean flag;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // A single primitive boolean is read, so only IOException needs handling.
                flag = objectinput.readBoolean();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                ref.done(remotecall);
            }
            return flag;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns the byte array the server produces. The float is boxed as a Float on the new path
     * and written with writeFloat on the old one.
     */
    public byte[] downloadInstrumentPackage(String s, float f)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_downloadInstrumentPackage_7, 
                    new java.lang.Object[] {
                        s, new Float(f)
                    }, $methodHash_downloadInstrumentPackage_7);
                // The reply is cast to a byte array; a null reply returns null.
                return (byte[])obj;
            }
            // Index 7 pairs with the downloadInstrumentPackage entry.
            RemoteCall remotecall = ref.newCall(this, operations, 7, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(s);
                // Four bytes for the float, written after the String, which is the order the
                // server reads them.
                objectoutput.writeFloat(f);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            byte bytes[];
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The whole array comes back in one readObject, and its length is whatever the
                // server sent.
                bytes = (byte[])objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return bytes;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Looks up a DirectoryNode by id and class. It declares ObjectNotFoundException, so that
     * server exception reaches the caller unwrapped.
     */
    public DirectoryNode find(long l, Class clazz)
        throws RemoteException, ObjectIOException, ObjectNotFoundException
    {
        try
        {
            if(useNewInvoke)
            {
                // The boxed id leads the argument array here, following find's own parameter
                // order.
                java.lang.Object obj = ref.invoke(this, $method_find_8, 
                    new java.lang.Object[] {
                        new Long(l), clazz
                    }, $methodHash_find_8);
                return (DirectoryNode)obj;
            }
            // Index 8 pairs with the find entry.
            RemoteCall remotecall = ref.newCall(this, operations, 8, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                // The id comes first, before the Class, mirroring find(long, Class). delete and
                // read put the node first instead.
                objectoutput.writeLong(l);
                objectoutput.writeObject(clazz);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            DirectoryNode directorynode;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The reply is cast to DirectoryNode; a null reply passes through as null.
                directorynode = (DirectoryNode)objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return directorynode;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(ObjectNotFoundException objectnotfoundexception)
        {
            throw objectnotfoundexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a Class and a long and receives a long. On the old path, both the long argument and
     * the result use primitive stream calls.
     */
    public long getNewId(Class clazz, long l)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_getNewId_9, 
                    new java.lang.Object[] {
                        clazz, new Long(l)
                    }, $methodHash_getNewId_9);
                // The result comes back boxed as a Long and is unboxed to the primitive return
                // value.
                return ((Long)obj).longValue();
            }
            // Index 9 pairs with the getNewId entry.
            RemoteCall remotecall = ref.newCall(this, operations, 9, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                // The Class goes before the long, the reverse of find.
                objectoutput.writeObject(clazz);
                objectoutput.writeLong(l);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            long newId;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The new id is read as a raw long, matching the primitive return type.
                newId = objectinput.readLong();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                ref.done(remotecall);
            }
            return newId;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Takes no arguments. The new path passes null instead of an argument array, and the old path
     * never touches the output stream.
     */
    public DirectoryNode getRoot()
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The null argument array stands for a method with no parameters.
                java.lang.Object obj = ref.invoke(this, $method_getRoot_10, 
                    null, $methodHash_getRoot_10);
                return (DirectoryNode)obj;
            }
            // Index 10 pairs with the getRoot entry.
            RemoteCall remotecall = ref.newCall(this, operations, 10, interfaceHash);
            // With nothing to marshal, there is no MarshalException branch before invoke.
            ref.invoke(remotecall);
            DirectoryNode directorynode;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                directorynode = (DirectoryNode)objectinput.readObject();
            }
            catch(java.io.IOException ioexception)
            {
                throw new UnmarshalException("error unmarshalling return", ioexception);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return directorynode;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns an array of Summary for one directory node, with opnum 11.
     */
    public Summary[] listObjects(DirectoryNode directorynode)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_listObjects_11, 
                    new java.lang.Object[] {
                        directorynode
                    }, $methodHash_listObjects_11);
                // The cast checks the array type; a reply that is not a Summary array throws
                // ClassCastException.
                return (Summary[])obj;
            }
            // Index 11 pairs with the listObjects entry.
            RemoteCall remotecall = ref.newCall(this, operations, 11, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(directorynode);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            Summary summaries[];
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The whole array is deserialized in one step, including every Summary it holds.
                summaries = (Summary[])objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return summaries;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a single String and returns the server's boolean answer, with opnum 12.
     */
    public boolean loginUser(String s)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_loginUser_12, 
                    new java.lang.Object[] {
                        s
                    }, $methodHash_loginUser_12);
                return ((Boolean)obj).booleanValue();
            }
            // Index 12 pairs with the loginUser entry.
            RemoteCall remotecall = ref.newCall(this, operations, 12, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                // A null name is sent as a null reference; how the server treats it is decided
                // there.
                objectoutput.writeObject(s);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            boolean flag;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                flag = objectinput.readBoolean();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                ref.done(remotecall);
            }
            return flag;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Four arguments: the id first, then the class, then the two directory nodes in parameter
     * order. It declares ObjectNotFoundException.
     */
    public void move(long l, Class clazz, DirectoryNode directorynode, DirectoryNode otherNode)
        throws RemoteException, ObjectIOException, ObjectNotFoundException
    {
        try
        {
            if(useNewInvoke)
            {
                // The argument array keeps the parameter order: id, class, first node, second
                // node.
                ref.invoke(this, $method_move_13, 
                    new java.lang.Object[] {
                        new Long(l), clazz, directorynode, otherNode
                    }, $methodHash_move_13);
            }
            else
            {
                // Index 13 pairs with the move entry.
                RemoteCall remotecall = ref.newCall(this, operations, 13, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    // The primitive id is written first with writeLong, and the three object
                    // arguments follow in order.
                    objectoutput.writeLong(l);
                    objectoutput.writeObject(clazz);
                    objectoutput.writeObject(directorynode);
                    objectoutput.writeObject(otherNode);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(ObjectNotFoundException objectnotfoundexception)
        {
            throw objectnotfoundexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends two directory nodes in parameter order and receives a boolean, with opnum 14.
     * ObjectNotFoundException passes through.
     */
    public boolean moveDirectory(DirectoryNode directorynode, DirectoryNode otherNode)
        throws RemoteException, ObjectIOException, ObjectNotFoundException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_moveDirectory_14, 
                    new java.lang.Object[] {
                        directorynode, otherNode
                    }, $methodHash_moveDirectory_14);
                return ((Boolean)obj).booleanValue();
            }
            // Index 14 pairs with the moveDirectory entry.
            RemoteCall remotecall = ref.newCall(this, operations, 14, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(directorynode);
                // The second node is written after the first, so swapping the arguments swaps
                // their roles on the server.
                objectoutput.writeObject(otherNode);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            boolean flag;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                flag = objectinput.readBoolean();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                ref.done(remotecall);
            }
            return flag;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(ObjectNotFoundException objectnotfoundexception)
        {
            throw objectnotfoundexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same shape as checkIn, a MultiObjSpec array with no result. Opnum 15 and its own hash make
     * the server run a different operation.
     */
    public void multiStore(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, $method_multiStore_15, 
                    new java.lang.Object[] {
                        specs
                    }, $methodHash_multiStore_15);
            }
            else
            {
                // Index 15 pairs with the multiStore entry, not checkIn's 0, even though the
                // argument bytes look alike.
                RemoteCall remotecall = ref.newCall(this, operations, 15, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(specs);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one primitive long and receives a FindingChart array, with opnum 16.
     */
    public FindingChart[] populateFindingCharts(long l)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The id is boxed as a Long, the only element of the argument array.
                java.lang.Object obj = ref.invoke(this, $method_populateFindingCharts_16, 
                    new java.lang.Object[] {
                        new Long(l)
                    }, $methodHash_populateFindingCharts_16);
                return (FindingChart[])obj;
            }
            // Index 16 pairs with the populateFindingCharts entry.
            RemoteCall remotecall = ref.newCall(this, operations, 16, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeLong(l);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            FindingChart findingCharts[];
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The returned array is cast to FindingChart[]; a null reply gives null.
                findingCharts = (FindingChart[])objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return findingCharts;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends an ObservingRun and receives a Readme. The argument type is the same as in
     * checkInReadme and checkOutReadme, but the operation is opnum 17.
     */
    public Readme populateReadmeFile(ObservingRun observingrun)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_populateReadmeFile_17, 
                    new java.lang.Object[] {
                        observingrun
                    }, $methodHash_populateReadmeFile_17);
                return (Readme)obj;
            }
            // Index 17 pairs with the populateReadmeFile entry.
            RemoteCall remotecall = ref.newCall(this, operations, 17, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(observingrun);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            Readme readme;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The Readme arrives as a deserialized copy owned by the caller.
                readme = (Readme)objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return readme;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Reads a stored object identified by directory node, id and class, and returns an
     * UnpackedStorableObject. ObjectNotFoundException reaches the caller unwrapped.
     */
    public org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject read(DirectoryNode directorynode, long l, Class clazz)
        throws RemoteException, ObjectIOException, ObjectNotFoundException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_read_18, 
                    new java.lang.Object[] {
                        directorynode, new Long(l), clazz
                    }, $methodHash_read_18);
                // The reply is cast to the nested UnpackedStorableObject type.
                return (org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)obj;
            }
            // Index 18 pairs with the read entry.
            RemoteCall remotecall = ref.newCall(this, operations, 18, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(directorynode);
                // The id goes between the node and the class, the same order as delete, update and
                // write.
                objectoutput.writeLong(l);
                objectoutput.writeObject(clazz);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject unpackedstorableobject;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                unpackedstorableobject = (org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject)objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return unpackedstorableobject;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(ObjectNotFoundException objectnotfoundexception)
        {
            throw objectnotfoundexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a primitive int, boxed as Integer on the new path and written with writeInt on the old
     * one, with no result. For example, setUserId(7) writes four bytes holding 7.
     */
    public void setUserId(int i)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, $method_setUserId_19, 
                    new java.lang.Object[] {
                        new Integer(i)
                    }, $methodHash_setUserId_19);
            }
            else
            {
                // Index 19 pairs with the setUserId entry.
                RemoteCall remotecall = ref.newCall(this, operations, 19, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeInt(i);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Takes the same four arguments as write, sent as node, id, class and object. Only the opnum,
     * 20, and the hash tell the server to update rather than write.
     */
    public void update(DirectoryNode directorynode, long l, Class clazz, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject unpackedstorableobject)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, $method_update_20, 
                    new java.lang.Object[] {
                        directorynode, new Long(l), clazz, unpackedstorableobject
                    }, $methodHash_update_20);
            }
            else
            {
                // Index 20 pairs with the update entry; write uses 24.
                RemoteCall remotecall = ref.newCall(this, operations, 20, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(directorynode);
                    objectoutput.writeLong(l);
                    objectoutput.writeObject(clazz);
                    // The object being stored is written last, after the three values that
                    // identify it.
                    objectoutput.writeObject(unpackedstorableobject);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends one ObservingRun with no result, with opnum 21.
     */
    public void usdSubmit(ObservingRun observingrun)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, $method_usdSubmit_21, 
                    new java.lang.Object[] {
                        observingrun
                    }, $methodHash_usdSubmit_21);
            }
            else
            {
                // Index 21 pairs with the usdSubmit entry.
                RemoteCall remotecall = ref.newCall(this, operations, 21, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(observingrun);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a MultiObjSpec array like checkIn and multiStore, but expects a boolean back, with
     * opnum 22.
     */
    public boolean verifyObject(org.renvivel.ohs.persistence.StorageManager.MultiObjSpec[] specs)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_verifyObject_22, 
                    new java.lang.Object[] {
                        specs
                    }, $methodHash_verifyObject_22);
                return ((Boolean)obj).booleanValue();
            }
            // Index 22 pairs with the verifyObject entry.
            RemoteCall remotecall = ref.newCall(this, operations, 22, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(specs);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            boolean flag;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // Only a primitive boolean comes back, so there is no ClassNotFoundException
                // branch.
                flag = objectinput.readBoolean();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            finally
            {
                ref.done(remotecall);
            }
            return flag;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Sends a TemplateVersionInfo array and receives a String array, with opnum 23.
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo infos[])
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                java.lang.Object obj = ref.invoke(this, $method_verifyTemplateSignatures_23, 
                    new java.lang.Object[] {
                        infos
                    }, $methodHash_verifyTemplateSignatures_23);
                return (String[])obj;
            }
            // Index 23 pairs with the verifyTemplateSignatures entry.
            RemoteCall remotecall = ref.newCall(this, operations, 23, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeObject(infos);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            String results[];
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The String array is cast after reading; its length and contents come entirely
                // from the server.
                results = (String[])objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                ref.done(remotecall);
            }
            return results;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same arguments and order as update, sent as operation 24 with its own hash.
     */
    public void write(DirectoryNode directorynode, long l, Class clazz, org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject unpackedstorableobject)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                ref.invoke(this, $method_write_24, 
                    new java.lang.Object[] {
                        directorynode, new Long(l), clazz, unpackedstorableobject
                    }, $methodHash_write_24);
            }
            else
            {
                // Index 24 pairs with the write entry.
                RemoteCall remotecall = ref.newCall(this, operations, 24, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(directorynode);
                    objectoutput.writeLong(l);
                    objectoutput.writeObject(clazz);
                    objectoutput.writeObject(unpackedstorableobject);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The user name goes out as a single object; no value comes back.
     */
    public void setUserName(String s)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The name is passed as it is, the single element of the argument array.
                ref.invoke(this, $method_setUserName_25, 
                    new java.lang.Object[] {
                        s
                    }, $methodHash_setUserName_25);
            }
            else
            {
                // The operation number 25 matches the setUserName entry.
                RemoteCall remotecall = ref.newCall(this, operations, 25, interfaceHash);
                try
                {
                    ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(s);
                }
                catch(java.io.IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                ref.invoke(remotecall);
                ref.done(remotecall);
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The account name and password go out in that order; the account comes back.
     */
    public AccountInfo getAccountInfo(String s, String password)
        throws RemoteException, ObjectIOException
    {
        // Index 26 travels with the String-form Method and hash. Mixing them with the Integer
        // form's values would select one server method on the new path and another on the old
        // path.
        return getAccountInfo(26, $method_getAccountInfo_26, $methodHash_getAccountInfo_26, s, password);
    }

    /**
     * The user id and password go out in that order; the account comes back.
     */
    public AccountInfo getAccountInfo(Integer integer, String password)
        throws RemoteException, ObjectIOException
    {
        // Index 27, the Integer-form Method and its hash form one consistent set. Because the
        // parameter is a boxed Integer, a null first argument can be passed.
        return getAccountInfo(27, $method_getAccountInfo_27, $methodHash_getAccountInfo_27, integer, password);
    }

    /**
     * The two getAccountInfo forms differ only in their first argument, operation number and hash.
     */
    private AccountInfo getAccountInfo(int opnum, java.lang.reflect.Method method, long hash, Object key, String password)
        throws RemoteException, ObjectIOException
    {
        try
        {
            if(useNewInvoke)
            {
                // The Method and hash arrive from the caller as a pair, so this one invoke serves
                // both overloads.
                java.lang.Object obj = ref.invoke(this, method, 
                    new java.lang.Object[] {
                        key, password
                    }, hash);
                return (AccountInfo)obj;
            }
            // opnum is 26 or 27 here, selecting the matching entry in operations.
            RemoteCall remotecall = ref.newCall(this, operations, opnum, interfaceHash);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                // The key is written with writeObject in both forms, because a String and a boxed
                // Integer are both objects. The server reads two objects in order: key, then
                // password.
                objectoutput.writeObject(key);
                objectoutput.writeObject(password);
            }
            catch(java.io.IOException ioexception)
            {
                throw new MarshalException("error marshalling arguments", ioexception);
            }
            ref.invoke(remotecall);
            AccountInfo accountinfo;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // The account arrives as a deserialized AccountInfo, or null if the server
                // returned none.
                accountinfo = (AccountInfo)objectinput.readObject();
            }
            catch(java.io.IOException readException)
            {
                throw new UnmarshalException("error unmarshalling return", readException);
            }
            catch(java.lang.ClassNotFoundException classnotfoundexception)
            {
                throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
            }
            finally
            {
                // Ends the call even when reading the AccountInfo fails.
                ref.done(remotecall);
            }
            return accountinfo;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(ObjectIOException objectioexception)
        {
            throw objectioexception;
        }
        catch(java.lang.Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Class names here use the runtime form. Arrays are written as "[L...;" and nested classes as
     * "Outer$Inner", for example "[Lorg.renvivel.ohs.persistence.StorageManager$MultiObjSpec;". A
     * missing class becomes NoClassDefFoundError, which is unchecked. When that happens inside the
     * static block, the stub class fails to initialise instead of silently falling back.
     */
    static Class loadClass(String s)
    {
        try
        {
            // Class.forName with one argument uses the loader that defined this class, so the
            // interface and argument types must be visible to that loader.
            return Class.forName(s);
        }
        catch(java.lang.ClassNotFoundException classnotfoundexception)
        {
            // Only the message survives; the ClassNotFoundException itself is not attached as the
            // cause.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
