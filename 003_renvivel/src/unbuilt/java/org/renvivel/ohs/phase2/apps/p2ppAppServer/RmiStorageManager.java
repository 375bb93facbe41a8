/*
 * Exposes a StorageManager to remote clients over RMI. Apart from template verification, each
 * remote method passes its arguments to the wrapped manager and returns that manager's result or
 * lets its exception propagate. The wrapped manager holds the current account set by setUserId, so
 * a client is expected to call setUserId and then loginUser. No method here checks the login flag
 * before delegating. The authenticated_ flag records the last login outcome, is cleared by
 * setUserId and by failed account lookups, and appears in toString. verifyTemplateSignatures reads
 * templates through the shared InstrumentList singleton and TemplateSignatureFactory, not through
 * the storage manager.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class RmiStorageManager extends UnicastRemoteObject implements RmiManagerInterface
{

    /**
     * A fixed serialVersionUID keeps the serialized form of this remote object stable when the
     * class is recompiled.
     */
    static final long serialVersionUID = -7771545424395597950L;
    /**
     * Set once in the constructor and used by every delegated call, so all clients of this
     * exported object share its state, including the account id.
     */
    private StorageManager stMgr_;
    /**
     * Becomes true only through loginUser. It is cleared by setUserId, by a RuntimeException
     * during login, and by a failed getAccountInfo.
     */
    private boolean authenticated_ = false;
    private static Logger 	stdlog_ = Logger.getLogger(RmiStorageManager.class);

    /**
     * save the storage manager
     * @param stMgr storage manager
     * @exception RemoteException
     */
    public RmiStorageManager(StorageManager stMgr) throws RemoteException {
        // The implicit UnicastRemoteObject constructor exports this object, which is why
        // RemoteException can be thrown. stMgr is stored as given, with no null check.
        stMgr_ = stMgr;
    }

    /**
     * verify an array of TemplateVersionInfo at once
     * @param tslist array of templates with instrument and version
     * @return array of strings naming the templates that could not be verified
     * @exception ObjectIOException
     * @exception RemoteException
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] tslist)
    	throws ObjectIOException, RemoteException 
    	{
        try {
            // Holds the names of failing templates in input order. An empty result means every
            // template matched its requested version.
            Vector<String> errorList = new Vector<String>();
            // Loop through the templates
            for (int j = 0; j < tslist.length; j++) 
            {
                // Get the instrument name and template. NB. TemplateVersionInfo can
                // also contain the version
                TemplateVersionInfo templInfo = tslist[j];

                // Look up the template signature for the requested instrument version
                TemplateSignature ts = null;
                // Lookup is by both instrument name and version. A null instrument means that pair
                // is unknown to the InstrumentList, and the error is logged.
                Instrument inst = InstrumentList.getInstance().getInstrument(templInfo.getInstrumentName(),templInfo.getVersion());
                if(inst==null)
                {
                    stdlog_.error("Missing Instrument : "+ templInfo.getInstrumentName() + " v" + templInfo.getVersion());
                    ts = null;
                }
                else
                	ts = TemplateSignatureFactory.getTemplate(inst,templInfo.getTemplateName());

                // A missing instrument and a missing template both end up here and are reported
                // with a "- " prefix. Version mismatches below add the bare template name, so
                // callers can tell the two cases apart.
                if (ts == null) 
                {
                    // We could not get a valid template; add it to the list
                    // of templates that will have to be manually validated
                    errorList.addElement("- " + templInfo.getTemplateName());
                }
                // The version of the template signature differs from the requested one;
                // an unknown version (-1) on either side is reported as an error
                else if (ts.getVersion() != templInfo.getVersion()) 
                {
                    // Both branches add the name, so any exact float difference is reported. For
                    // example, a request for 2.0 against a signature at 1.0 adds the name, while
                    // equal versions add nothing.
                    if (ts.getVersion() == -1.0F || templInfo.getVersion() == -1.0F)
                        errorList.addElement(ts.getTemplateName());
                    else if (templInfo.getVersion() != ts.getVersion())
                            errorList.addElement(ts.getTemplateName());
                }
            }
            // Convert the list to an array of Strings
            String tmplErrorList[] = new String[errorList.size()];
            // copyInto needs a target array at least as large as the vector, which the sizing
            // above guarantees.
            errorList.copyInto(tmplErrorList);
            // Return the array
            return tmplErrorList;
        } catch (IOException e) {
                            // An IOException raised during the loop is wrapped, so remote callers
                            // only ever receive ObjectIOException from this method.
                            throw new ObjectIOException(e);
        }
    }

    // implementation delegated to the StorageManager
    /**
     * get a new id associated to the class and with basis value
     * @param mo object to which the id is attached
     * @param baseId base id value
     * @return id
     * @throws ObjectIOException
     */
    public long getNewId(Class mo, long baseId) throws ObjectIOException
    {
        // Id allocation is left entirely to the wrapped manager. baseId is passed through
        // unchanged.
        return stMgr_.getNewId(mo, baseId);
    }

    /**
     * return the root node of the directory tree handled by the storage manager
     * @return root node of the directory tree
     * @throws ObjectIOException
     */
    public DirectoryNode getRoot() throws ObjectIOException
    {
        return stMgr_.getRoot();
    }
    
    /**
	 * associate a user to the storage manager given the userId
	 * @param userId user id
	 * @throws ObjectIOException
	 */
    public void setUserId(int userId) throws ObjectIOException
    {
        // Clearing the flag first means a newly set account is never shown as authenticated until
        // loginUser succeeds for it.
        authenticated_ = false;
        stMgr_.setAccountId(userId);
    }
    
    /**
	 * get the current user Id associated to the storage manager
	 * @return current user id
	 */
    public int getUserId()
    {
        return stMgr_.getAccountId();
    }

    /**
     * verify if the password is valid for the current storage manager user; 
	 * if successful the user is authenticated; it has to be called each time a new user is set with the @ref {setUserId} function
	 * @param password password for the current storage manager user
	 * @return valid or not, if true the user associated to the storage manager has been authenticated 
     * @throws ObjectIOException
     * @throws RemoteException
     */
    public boolean loginUser(String password) throws ObjectIOException,RemoteException {
        try {
            // The flag takes the wrapped manager's answer. A checked ObjectIOException propagates
            // before the assignment, leaving the flag as it was.
            authenticated_ = stMgr_.loginUser( password );
        }
        catch(RuntimeException e)
        {
            // A runtime failure is printed on the server and treated as a failed login, so the
            // client gets false instead of an exception.
            e.printStackTrace();
            authenticated_ = false;
        }
        return authenticated_;
    }

    /**
     * search for an object with specified objType and id
     * @param id id of the object
     * @param objType class type of the object
     * @return directory node of the object 
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public DirectoryNode find(long id,
                              Class objType)
                throws ObjectNotFoundException,
                       ObjectIOException {
        return stMgr_.find(id, objType);
    }

    /**
     * read an object from the system at the specified node, with the specified id and object type
     * @param node directory node where the object resides
     * @param id id of the object to be read
     * @param objType class type of the object
     * @return UnpackedStorableObject
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public StorageManager.UnpackedStorableObject read(DirectoryNode node,
                                    long id,
                                    Class objType)
                            throws ObjectNotFoundException,
                                   ObjectIOException
                            {
    	try {
			// Both checked exceptions are printed on the server's stderr and rethrown unchanged.
			// The server keeps a trace while the client still receives the original exception.
			return stMgr_.read(node, id, objType);
		} catch (ObjectIOException e) {
			e.printStackTrace();
			throw e;
		}catch (ObjectNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

    }

    /**
     * write an object to the system at the specified node, with the specified id and object type
     * @param node directory node where the object will reside
     * @param id id of the object to be written
     * @param objType class type of the object
     * @param obj UnpackedStorableObject
     * @throws ObjectIOException
     */
    public void write(DirectoryNode node,
                      long id,
                      Class objType,
                      StorageManager.UnpackedStorableObject obj)
                throws ObjectIOException {
        // No check is made here before delegating. Write, update and delete behave exactly as the
        // wrapped manager does.
        stMgr_.write(node, id, objType, obj);
    }

    /**    
	 * update an object to the system at the specified node, with the specified id and object type
     * @param node directory node where the object will reside
     * @param id id of the object to be updated
     * @param objType class type of the object
     * @param obj UnpackedStorableObject
     * @throws ObjectIOException
     */
    public void update(DirectoryNode node,
                       long id,
                       Class objType,
                       StorageManager.UnpackedStorableObject obj)
                throws ObjectIOException {
        stMgr_.update(node, id, objType, obj);
    }

    /**
     * delete an object from the system at the specified node, with the specified id and object type
     * @param node directory node where the object resides
     * @param id id of the object to be deleted
     * @param objType class type of the object
     * @throws ObjectIOException
     */
    public void delete(DirectoryNode node,
                       long id,
                       Class objType)
                throws ObjectIOException {
        stMgr_.delete(node, id, objType);
    }

    /**
	 * move an object to the system from one directory node to another one
     * @param id id of the object to be moved
     * @param objType class type of the object
	 * @param fromNode node where the object is stored
	 * @param toNode new node of the object
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public void move(long id,
                     Class objType,
                     DirectoryNode fromNode,
                     DirectoryNode toNode)
               throws ObjectNotFoundException,
                      ObjectIOException {
        // Takes the object by id and type plus both nodes, unlike moveDirectory below, which takes
        // only the two nodes.
        stMgr_.move(id, objType, fromNode, toNode);
    }

    /**
	 * create a new directory to the system
     * @param node directory node to create
     * @param id id associated to the directory
     * @return true if successfully created
     * @throws ObjectIOException
     */
    public boolean createDirectory(DirectoryNode node, 
    							   long id)
    						throws ObjectIOException {
         return stMgr_.createDirectory(node, id);  
    }

    public FindingChart[] populateFindingCharts(long boId)
    throws ObjectIOException
    {
        return stMgr_.populateFindingCharts(boId);
    }

    /**
	 * move a directory to the system from one directory node to another one
	 * @param fromNode node where the directory is stored
	 * @param toNode new node where the directory will be moved
	 * @return true if successfully moved
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 */
        public boolean moveDirectory(DirectoryNode fromNode, 
    		 				         DirectoryNode toNode)
				throws ObjectNotFoundException,
				       ObjectIOException {
				                    
            return stMgr_.moveDirectory(fromNode, toNode);
        }

        
    /**
	 * delete a directory from the system
     * @param node directory node to delete
     * @return true if successfully deleted
     * @throws ObjectIOException
     */
    public boolean deleteDirectory(DirectoryNode node)
                throws ObjectIOException {
        return stMgr_.deleteDirectory(node);
    }

    /**
     * get a list of all the objects at directory node
     * @param node directory node where the objects are
     * @return summary array for each object
     * @throws ObjectIOException
     */
    public Summary[] listObjects(DirectoryNode node)
                throws ObjectIOException {
        return stMgr_.listObjects(node);
    }

    /**
     * verify on multiple objects the checksum to ensure the object has no been modified by other users
     * @param moi storage manager  multi objects with array of Id and Types
     * @return true if all checksum are up to day
     * @throws ObjectIOException
     */
	public boolean verifyObject(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
	{
		// One delegated call covers the whole array, so a single true or false is returned for all
		// specs together.
		return stMgr_.verifyObject(moi);
	}

    /**
     * download the package of the specified instrument
     * @param instrument name of the instrument
     * @param version version of the instrument
     * @return content of the instrument package
     * @throws ObjectIOException
     * @throws RemoteException
     */
    public byte[] downloadInstrumentPackage(String instrument, float version)
    	throws ObjectIOException, RemoteException {
        // The whole package is returned as one byte array, so it travels to the client in a single
        // RMI reply.
        return stMgr_.downloadInstrumentPackage(instrument,version);
    }

	/**
	 * check in a vOS object that can be an ObservingRun, TechSpecSequence, Observation or ObservationBlock
	 * @param moi objects to check in
	 * @throws ObjectIOException
	 */
	public void checkIn(StorageManager.MultiObjSpec[] moi) throws ObjectIOException
	{
		// Checks in the whole array in one delegated call.
		stMgr_.checkIn(moi);
	}

	/**
	 * check out objects given by their ids and types
	 * @param tags ids with types of the object to check out
	 * @throws ObjectNotFoundException
	 * @throws ObjectIOException
	 */
	public void checkOut(StorageManager.IdType[] tags) throws ObjectNotFoundException,
	ObjectIOException {
		stMgr_.checkOut(tags);
		
	}
	/**
	 * check in a Readme file contained in the obsRun
	 * @param obsRun ObservingRun object containing the Readme file
	 * @throws ObjectIOException
	 */
	public void checkInReadme(ObservingRun obsRun) 
      throws ObjectIOException
    {
		stMgr_.checkInReadme(obsRun);
    }
	
	/**
	 * check out a ReadMe object and returns the checksum
     * @param obsRun ObservingRun containing the ReadMe
     * @return the checksum
	 * @throws ObjectIOException
	 */
	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException 
	{
		return  stMgr_.checkOutReadme(obsRun);
	}

	/**
	 * store multiple objects into the Storage manager
	 * @param mos MultiObjSpec array of objects to be stored
	 * @throws ObjectIOException
	 */
	public void multiStore(StorageManager.MultiObjSpec[] mos)
		  throws ObjectIOException {
          // Stores all specs in one delegated call.
          stMgr_.multiStore(mos);
	}

    @Override
    public String toString()
    {
        // Shows the last login outcome next to the wrapped manager's own toString, for log output.
        return "RmiStorageManager[auth="+authenticated_+", mgr="+stMgr_+"]";
    }

	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException,
    RemoteException {
    	stMgr_.usdSubmit(obsRun);

	}

	public Readme populateReadmeFile(ObservingRun obsRun)
    throws ObjectIOException, RemoteException {
		return stMgr_.populateReadmeFile(obsRun);
	}
	
   public AccountInfo getAccountInfo(String username, String password)  
	throws ObjectIOException,RemoteException {
   	// Starts as null, so a RuntimeException below makes the method return null instead of
   	// throwing.
   	AccountInfo accountInfo = null;
       try {
       	accountInfo = stMgr_.getAccountInfo(username, password);
       	// A null lookup clears the login flag. A found account leaves the flag as it was, so this
       	// method never authenticates the session.
       	if(accountInfo==null)
       		authenticated_ = false;
       }
       catch(RuntimeException e)
       {
           e.printStackTrace();
           authenticated_ = false;
       }
       
       return accountInfo;
   }
   
   /**
    * Works like the username variant but looks up by account id. A null accountId makes intValue
    * throw NullPointerException, which the catch below turns into a null result with the flag
    * cleared.
    */
   public AccountInfo getAccountInfo(Integer accountId, String password)  
   throws ObjectIOException,RemoteException {
   	AccountInfo accountInfo = null;
       try {
       	accountInfo = stMgr_.getAccountInfo(accountId.intValue(), password);
       	if(accountInfo==null)
       		authenticated_ = false;
       }
       catch(RuntimeException e)
       {
           e.printStackTrace();
           authenticated_ = false;
       }
	
	return accountInfo;
   }

}
