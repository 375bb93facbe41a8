package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Remote view of the storage manager. Every method declares RemoteException, which the client
 * wrapper treats as a lost connection and retries, while ObjectIOException is passed back to the
 * caller as a real failure.
 */
public
interface RmiManagerInterface extends Remote
{
    

    /**
     * Get the next user-part related id for a new object.
     * @param classType Type of the object which id is required.
     * 
     * @return New (available) number to be assigned to a new objects
     * @throws ObjectIOException
     */
    long getNewId(Class classType, long boId) 
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
 
    
	/**
	 * Returns the server's tree. The client indexes it by node id and resolves later find results
	 * against that copy.
	 */
	DirectoryNode getRoot()
	throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
	    
    
    /**
    * Set the Id of the user file to project node to be used.
    *         
    * @param userId Id of the user.
     * @throws org.renvivel.ohs.core.utilities.ObjectIOException 
     * @throws RemoteException        
    */
    public void setUserId(int userId) throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;

    
    /**
     * Set the Name of the user Id requesting the project node to be used.
     *         
     * @param userName Name of the user.         
     */
    public void setUserName(String userName) throws ObjectIOException, java.rmi.RemoteException;

    
    /**
     * Login request.
     * 
     * @param password
     *            User's input. 
     * @throws ObjectIOException
     *             If the user cannot be verified.
     */
    public boolean loginUser(String password) throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;

    
    /**
     * Find, and return node, by where the input object should be.
     * 
     * @param id Id of the object.
     * @param objType Type of the object.
     * 
     * @return Node in which the object must be; null if path not found.
     * @throws ObjectNotFoundException If the object cannot be found.
     * @throws ObjectIOException If the object cannot be found for some other cause.
     * @throws RemoteException 
     */
    DirectoryNode find(long id, Class objType) 
    throws ObjectNotFoundException, ObjectIOException, java.rmi.RemoteException;


    /**
     * Read the object from the defined path and return it.
     * 
     * @param dirNode Directory node where the object must be stored.
      * @param id Id of the object.
     * @param objType Type of the object.
     * 
     * @return The object if in the right path.
     * @throws ObjectIOException If the read operation fails.
     * @throws RemoteException 
     */	
    StorageManager.UnpackedStorableObject read(DirectoryNode dirNode, long id, Class objType) 
    throws org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Write the input object to the defined path.
     * 
     * @param dirNode Directory node where the object must be stored.
     * @param id Id of the object.
     * @param objType Type of the object.
     * @param obj Object to be written
     * @throws RemoteException 
     *
     * @throws ObjectIOException If the write operation fails.
     */
    void write(DirectoryNode dirNode, long id, Class objType, StorageManager.UnpackedStorableObject obj)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
  
    
    /**
     * Update the input object to the defined path.
     * 
     * @param dirNode Directory node where the object must be stored.
     * @param id Id of the object.
     * @param objType Type of the object.
     * @param obj Object to be updated.
     * @throws RemoteException 
     *
     * @throws ObjectIOException If the write operation fails.
     */
    void update(DirectoryNode dirNode, long id, Class objType, StorageManager.UnpackedStorableObject obj)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
 

    /**
     * Delete the defined object from the defined path.
     * 
     * @param dirNode Directory node to remove the object from.
     * @param id Id of the object.
     * @param objType Type of the object.
     *   
     * @throws ObjectIOException If the delete operation fails.
     */
    void delete(DirectoryNode dirNode, long id, Class objType) 
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Move the defined object from defined source path to a target path.
     * 
     * @param id Id of the object.
     * @param objType Type of the object.
     * @param fromNode Node to move the object from.
     * @param toNode Node to move the object to.
     *   
     * @throws ObjectNotFoundException If the source object cannot be found.
     * @throws ObjectIOException If the move operation fails.
     */
    void move(long id, Class objType, DirectoryNode fromNode, DirectoryNode toNode)
    throws org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    	    
	/**
	 * Create directory store at the defined path.
	 * 
	 * @param node
	 *            Parent directory node (i.e. it exists).
	 * @param id
	 *            Id of the new directory.
	 * 
	 * @return True if the new directory is correctly created.
	 * @throws ObjectIOException
	 *             If the operation fails.
	 * @throws RemoteException 
	 */
	boolean createDirectory(DirectoryNode node, long id) throws RemoteException, org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Move a directory store at the defined path.
     * 
     * @param fromNode Source directory node; its parent must exist.
     *  @param toNode Destination directory; its parent must exist.
     * 
     * @return True if the directory is correctly moved.
     * @throws ObjectIOException If operation fails.
     * @throws ObjectNotFoundException 
     * @throws RemoteException 
     */
    boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, org.renvivel.ohs.persistence.ObjectNotFoundException, java.rmi.RemoteException;
    
    
	/**
	 * Returns whether the directory was deleted. A directory that is not empty may be refused with
	 * ObjectIOException.
	 */
	boolean deleteDirectory(DirectoryNode node)
	throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;

        
    /**
     * Return a list of summary information on the object contained in defined node.
     * 
     * @param node Directory to access.
     */
    Summary[] listObjects(DirectoryNode node)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;


    /**
     * Verify that current repository or local storage can be safely 
     * replaced by the objects.
     * 
     * @param moi Objects to be tested.
     * @throws RemoteException 
     * @throws ObjectIOException If verification fails.
     */
    boolean verifyObject(StorageManager.MultiObjSpec[] moi)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Download an instrument package.
     * 
     * @param inst Name of the instrument.
     * @param ver Version of the package.
     * @throws ObjectIOException If the download fails.
     * @throws RemoteException 
     */
    byte[] downloadInstrumentPackage(String inst, float ver)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Check in  multiple objects back to the server. If verification is 
     * required, any error message is forwarded to client. 
     * @param moi List of objects to be checked in.
     * @throws RemoteException 
     * 
     * @throws ObjectIOException If the check in operation cannot be performed.  
     */
    public void checkIn(StorageManager.MultiObjSpec[] moi)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Check out specified objects from the root node.
     * 
     * @param idTypes List of Ids and types of objects to be returned.
     * @throws java.rmi.RemoteException 
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    public void checkOut( StorageManager.IdType[] idTypes)
    throws org.renvivel.ohs.persistence.ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;


    /**
     * Store multiple objects at the server following individual messages indicating
     * where to store them. This handles a mixture of unpacked and compressed
     * objects for use on local storage systems
     * @param mos List of message to store individual objects.
     * @throws java.rmi.RemoteException 
     * @throws ObjectIOException
     */
    public void multiStore(StorageManager.MultiObjSpec[] mos)
    throws org.renvivel.ohs.core.utilities.ObjectIOException, java.rmi.RemoteException;
    
    
    /**
     * Get Finding Charts for an observation block
     * 
     * @param boId
     *            id of the observation block
     * 
     * @return array of FindingChart.
     * @throws RemoteException 
     * @throws ObjectIOException
     */
    public  FindingChart[] populateFindingCharts(long boId)
    throws ObjectIOException, java.rmi.RemoteException;

    
    /**
     * Check via AppServer that templates are currently available and remained
     * unchanged since the last check by the client.
     * 
     * @param tsList List of template signature to be tested on the server.
     * @return Error messages or templates, which failed testing.
     * @throws RemoteException 
     * @throws ObjectIOException
     */
    public  String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList)
    throws ObjectIOException, RemoteException;
   

    /**
     * Check in readme.
     * 
     * @param obsRun Observing run to which the readme file should be returned.
     * 
     * @throws ObjectIOException
     *             If the check in operation fails.
     * @throws RemoteException 
     */
    public  void checkInReadme(ObservingRun obsRun)
    throws ObjectIOException, RemoteException;
    
    
    
    
    /**
     * Check out readme from the server packaged following the observing run info,
     *  
     * @param obsRun Observing run, to be repackaged.
     * 
     * @return Serverised readme file.
     * @throws RemoteException 
     * @throws ObjectIOException
     *             If the check out operation fails.
     */
    public String checkOutReadme(ObservingRun obsRun)
    throws ObjectIOException, RemoteException;

    
	/**
	 * Bring an observing run to the USD
	 * 
	 * @param obsRun Observing run to submit
	 * 
	 * @throws ObjectIOException
	 *             If the readme is not valid
	 */
	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException, RemoteException;
    
    
	/**
	 * Fetches a README file from the USD backend
	 * 
	 * @param obsRun
	 *            Observing run to fetch the readme file for
	 * 
	 * @return readmefile that had been fetched from the USD
	 * 
	 * @throws ObjectIOException
	 *             If the runId was wrong or the readme file is not available
	 */
	public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException, RemoteException;

	 /**
     * Get accounts and projects of the user with the input name.
     * @param accountName Name of the account/person.
     * @return Account/project info.
     * @throws RemoteException 
     * @throws ObjectIOException
     */
    AccountInfo getAccountInfo(String accountName, String password) throws ObjectIOException, RemoteException;
    
    
    /**
     * Get accounts and projects of the user with the input Id.
     * @param userId Id of the account/person.
     * @return Account/project info.
     * @throws RemoteException 
     * @throws ObjectIOException
     */
    AccountInfo getAccountInfo(Integer userId, String password) throws ObjectIOException, RemoteException;

    
}
