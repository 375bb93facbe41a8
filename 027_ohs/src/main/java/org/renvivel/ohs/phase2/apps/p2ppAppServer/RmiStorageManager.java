/*
 * Exposes a StorageManager to remote clients. Every storage, directory, check-in/out, readme and
 * account call is forwarded to the wrapped manager, which holds the user id and name. Only two
 * areas add logic of their own. verifyTemplateSignatures compares the client's template versions
 * with the instruments known on this server. The login and account methods keep an authenticated
 * flag in this object; changing the user id or name resets it, and only loginUser can set it to
 * true.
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

/**
 * RMI server object that forwards all storage calls to a StorageManager
 * and keeps track of whether the user has been authenticated.
 */
public class RmiStorageManager extends UnicastRemoteObject implements RmiManagerInterface
{
   /**
    * Fixed so that serialized forms of this remote object stay compatible between builds of client
    * and server.
    */
   static final long serialVersionUID = -7771545424395597950L;

    /**
     * Target of every forwarded call; assigned once in the constructor and never replaced.
     */
    private StorageManager stMgr_ ;
	
     /**
      * Flag indicating user is authenticated
      */
    private boolean authenticated_ = false ;
	
	//logger
	private static Logger stdlog_ = Logger
	.getLogger(RmiStorageManager.class);

    /**
     * As a UnicastRemoteObject the instance is exported for RMI while it is constructed, which is
     * why the constructor can throw RemoteException.
     */
    public RmiStorageManager (StorageManager stMgr)
	throws RemoteException
    {	
	stMgr_ = stMgr ;
    }
	
	
     /**
      * Returns the names of the templates that are unknown on the server
      * or whose version differs from the server's one.
      */
     public String[] verifyTemplateSignatures(TemplateVersionInfo[] tslist)
	 throws ObjectIOException , RemoteException {
	 // Makes a single pass over tslist and collects problems in input order; an empty input gives
	 // an empty array, never null.
	 try {
	 	Vector<String> errorList = new Vector<String>();
	
		 for (int j=0; j<tslist.length; j++) {
		TemplateVersionInfo templInfo = tslist[j];
		TemplateSignature ts = null;
			// The instrument is looked up by the client's instrument name together with the
			// client's template version. If no instrument exists for that pair, the template
			// counts as missing even when its name is valid.
			Instrument inst = InstrumentList.getInstance().getInstrument(templInfo.getInstrumentName(), templInfo.getVersion());
			if (inst == null)
		{
			stdlog_.error("Missing Instrument : " + templInfo.getInstrumentName() + " v" + templInfo.getVersion());
			ts = null;
		}
		else {
				ts = TemplateSignatureFactory.getTemplate(inst, templInfo.getTemplateName()); }
		// A null signature, from a missing instrument or an unknown template name, is listed with
		// a leading dash, so template X becomes "- X". Version mismatches below are listed by bare
		// name, so the returned strings show which of the two cases applies.
		if (ts == null)
		{
		    errorList.addElement("- " + templInfo.getTemplateName());
		}
		else
		{
			// Any difference in version flags the template, including when either side is -1. For
			// example, server 3 and client 2 add "X", while server 3 and client 3 add nothing.
			if (ts.getVersion() != templInfo.getVersion()) {
			    if ((ts.getVersion() == -1) || (templInfo.getVersion() == -1)) {
					errorList.addElement(ts.getTemplateName());
			    } else {
					  if (templInfo.getVersion() != ts.getVersion()) {
						  errorList.addElement(ts.getTemplateName());
					  }
				  }
			}
			  }
	 }
	
		 // The Vector is copied into a String array of exactly its size, which keeps the order of
		 // tslist.
		 String[] tmplErrorList = new String[errorList.size()];
	 errorList.copyInto(tmplErrorList);	
	 return tmplErrorList;
	 }
	 catch (java.io.IOException e)
	 {
	     // Any IOException from the lookups is wrapped, so a remote caller only ever sees
	     // ObjectIOException or RemoteException.
	     throw new ObjectIOException(e);
	 }

     }
	
	public long getNewId (Class objType, long baseId) throws ObjectIOException
	{
		// This and the storage methods that follow are pure delegations: arguments, results and
		// exceptions pass through unchanged.
		return stMgr_.getNewId(objType, baseId);
	}
	
	public DirectoryNode getRoot() throws ObjectIOException
	{
		return stMgr_.getRoot();
	}
	
	public void setUserId(int userId) throws ObjectIOException
	{
		// Switching the account drops the authentication, so loginUser must be called again after
		// a new user id is set.
		authenticated_ = false ;
		stMgr_.setAccountId(userId);
		
	}
	
	public int getUserId()
	{
		return stMgr_.getAccountId();
    }

    public void setUserName(String userName)
    	throws ObjectIOException
        {
            // Same reset as setUserId: a new user name also requires a new login.
            authenticated_ = false;
            stMgr_.setUserName(userName);
        }

    public String getUserName()
    {
		return stMgr_.getUserName();
    }
    
	/**
	 *	@param password
	 *	@throws ObjectIOException
	 */
	public boolean loginUser(String password) throws ObjectIOException, RemoteException
	{
		try
		{
			// The flag takes the wrapped manager's answer. A RuntimeException from it is printed
			// on the server and counted as a failed login, so the client gets false instead of an
			// exception.
			authenticated_ = stMgr_.loginUser (password);
		}
	  	catch (RuntimeException e)
		{
			e.printStackTrace();
			authenticated_ = false;
		}
		return authenticated_;
	}
	
	/**
	 *	@param proposalId
	 *	@param objType
	 *
	 *	@throws org.renvivel.ohs.persistence.ObjectNotFoundException
	 *	@throws ObjectIOException
	 */
	public DirectoryNode find(long proposalId, Class objType)
	throws ObjectNotFoundException, ObjectIOException
	{
		return stMgr_.find(proposalId, objType);
	}
	
	/**
	 *	@throws org.renvivel.ohs.persistence.ObjectNotFoundException
	 *	@throws ObjectIOException
	 */
	public StorageManager.UnpackedStorableObject read (DirectoryNode node, long id, Class objType)
	throws ObjectNotFoundException, ObjectIOException
	{
		try{
			// Both checked exceptions are printed on the server and then rethrown unchanged, so
			// the client still receives the original exception.
			return stMgr_.read(node, id, objType);
		}catch(ObjectIOException e)
		{
			e.printStackTrace();
			throw e;
		}catch (ObjectNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 *	@throws ObjectIOException
	 */
	public void write (DirectoryNode node, long id, Class objType, StorageManager.UnpackedStorableObject obj)
	throws ObjectIOException
	{
		stMgr_.write(node, id, objType, obj);
		
	}
	
	/**
	 *	@throws ObjectIOException
	 */
	public void update (DirectoryNode node, long id, Class objType, StorageManager.UnpackedStorableObject obj)
	throws ObjectIOException
	{
		stMgr_.update(node, id, objType, obj);
	}
	
	/**
	 *	@throws ObjectIOException
	 */
	public void delete (DirectoryNode node, long id, Class objType)
	throws ObjectIOException
	{
		stMgr_.delete(node, id, objType);
	}

	/**
	 *	@param proposalId
	 * 	@param fromNode
	 * 	@param toNode
	 *
	 *	@throws org.renvivel.ohs.persistence.ObjectNotFoundException
	 *	@throws ObjectIOException
	 */
	public void move (long proposalId, Class objType, DirectoryNode fromNode, DirectoryNode toNode)
	throws ObjectNotFoundException, ObjectIOException
	{
		stMgr_.move(proposalId, objType, fromNode, toNode);
	}
	
	/**
	 *	@param node
	 */
	public boolean createDirectory (DirectoryNode node, long proposalId) throws ObjectIOException
	{
		return stMgr_.createDirectory(node, proposalId);
	}

	/**
	 *	@param boId
	 */
	public FindingChart[] populateFindingCharts (long boId) throws ObjectIOException
	{
		return stMgr_.populateFindingCharts(boId);
	}
	
	/**
	 *	@param fromNode
	 *	@param toNode
	 *
	 *	@throws org.renvivel.ohs.persistence.ObjectNotFoundException
	 *	@throws ObjectIOException
	 */
	public boolean moveDirectory (DirectoryNode fromNode, DirectoryNode toNode)
	throws ObjectNotFoundException, ObjectIOException
	{
		return stMgr_.moveDirectory(fromNode, toNode);
	}
	
	/**
	 *	@param node
	 *
	 *	@throws ObjectIOException
	 */
	public boolean deleteDirectory (DirectoryNode node)
	throws ObjectIOException
	{
		return stMgr_.deleteDirectory(node);
	}
	
	/**
	 *	@param node
	 *
	 *	@throws ObjectIOException
	 */
	public Summary[] listObjects (DirectoryNode node)
	throws ObjectIOException
	{
		return stMgr_.listObjects(node);
	}
	
	/**
	 *	@param moi
	 *
	 *	@throws ObjectIOException
	 */
	public boolean verifyObject (StorageManager.MultiObjSpec moi[]) 
	throws ObjectIOException
	{
		return stMgr_.verifyObject(moi);
	}
	
    /**
     * @param instrumentName
     * @param instrumentVersion
     * @throws ObjectIOException
     * @throws RemoteException
     * 
     * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface#downloadInstrumentPackage(java.lang.String,
     *               float)
     */
    public byte[] downloadInstrumentPackage(String instrumentName,
                    float instrumentVersion) throws ObjectIOException,
                    RemoteException
    {
        return stMgr_.downloadInstrumentPackage(instrumentName, instrumentVersion);
    }

	/**
	 *	@param moi
	 */
	public void checkIn(StorageManager.MultiObjSpec[] moi) 
	throws ObjectIOException
	{
		stMgr_.checkIn(moi);
	}
	
	/**
	 *	@param idTypes
	 *
	 *	@throws org.renvivel.ohs.persistence.ObjectNotFoundException
	 *	@throws ObjectIOException
	 */
	public void checkOut (StorageManager.IdType[] idTypes)
	throws ObjectNotFoundException, ObjectIOException
	{
		stMgr_.checkOut(idTypes);
	}
	
	/**
	 *	@param obsRun
	 */
	public void checkInReadme (ObservingRun obsRun)  throws ObjectIOException
	{
		stMgr_.checkInReadme(obsRun);
	}

	/**
	 *	@param obsRun
	 */
	public String checkOutReadme (ObservingRun obsRun) throws ObjectIOException
   {
        return stMgr_.checkOutReadme(obsRun);
	}
	
	/**
	 *	@param mos
	 */
	public void multiStore (StorageManager.MultiObjSpec[] mos)  throws ObjectIOException
	{
		stMgr_.multiStore(mos);
	}
	
	public String toString(){
		// Reports the authentication flag together with the wrapped manager's own toString.
		return "RmiStorageManager[auth=" + authenticated_ + ", mgr=" + stMgr_ + "]" ;
	}
	
	/**
	 *	@param usd
	 */
	public void usdSubmit (ObservingRun usd)  throws ObjectIOException , RemoteException
	{
		stMgr_.usdSubmit(usd);
	}
	
	/**
	 *	@param obsRun
	 */
	public Readme populateReadmeFile (ObservingRun obsRun)  throws ObjectIOException , RemoteException
	{
		return stMgr_.populateReadmeFile(obsRun);
	}
	
    /**
     * @param username
     * @param password
     * @throws ObjectIOException
     * @throws RemoteException
     * 
     * @see org.renvivel.ohs.phase2.apps.p2ppAppServer.RmiManagerInterface#getAccountInfo(java.lang.String,
     *               java.lang.String)
     */
    public AccountInfo getAccountInfo(String username, String password)
                    throws ObjectIOException, RemoteException
    {
		AccountInfo accountInfo = null;
		try
		{
			// A null result or a RuntimeException clears the flag and leaves null as the return
			// value. A successful lookup leaves the flag as it was, because only loginUser sets it
			// to true.
			accountInfo = stMgr_.getAccountInfo (username, password);
			if ( accountInfo == null )
			    authenticated_ = false ;
		}
	  	catch (RuntimeException e)
		{
			e.printStackTrace();
			authenticated_ = false;
		}

        return accountInfo;
    }


    /**
     * 
     * @param userId
     * @param password
     * @throws ObjectIOException
     * @throws RemoteException
     */
    public AccountInfo getAccountInfo(Integer userId, String password)
		throws ObjectIOException, RemoteException
	{
		AccountInfo accountInfo = null;
		try
		{
			// The Integer is unboxed inside the try, so a null userId raises NullPointerException.
			// The RuntimeException handler catches it, which gives a null result and a cleared
			// flag.
			accountInfo = stMgr_.getAccountInfo (userId.intValue(), password);
			if ( accountInfo == null )
			    authenticated_ = false ;
		}
	  	catch (RuntimeException e)
		{
			e.printStackTrace();
			authenticated_ = false;
		}

		return accountInfo;
	}
    
}
