package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintProperties;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**<p>This class
 * provides the mechanism for the management of the lifecycle of business object; such as
 * how they are created, loaded, copied, deleted etc. To do this
 * it maintains a registry and a cache of all objects in the hierarchy it
 * manages, as well as the storage media it manages. </p>
 * 
 */
public class Persistence extends OHSPersistence{
    
    private static Logger stdlog_
            = Logger.getLogger(Persistence.class);
    
    private final String rcsid = "$Id: Persistence.java,v 1.34.4.1 2007-10-24 11:31:42 devuser Exp $";
    
    private static Persistence instance_;
    
    private ObsRunRegistry obsRunRegistry_
            = new ObsRunRegistry();
    
    protected int userId_ = -1;
    
    /**
     * Map of list of instruments with no ip
     */
    private Dictionary<String, String> instrumentsWithNoIp = null;

    /** <p>Return the instance of the ObjectManager that should be used by the application.
     */
    public static Persistence getInstance(){
        return instance_;
    }

    /** <p>Set the instance of the <CODE>ObjectManager</CODE> that should be used by the applications
     * that use it.
     */
    public static void setInstance(Persistence instance){
        // The instance is also installed as the global object manager.
        instance_ = instance;

        setObjectManager(instance);
    }

    static public void startup(){
        // this will get the applications persistence configuration object instance
        Persistence instance = new Persistence();
        
        // The instance is installed before the autosaver starts, so getInstance is never null when
        // it runs.
        setInstance(instance);

        getInstance().startAutoSaver();        
    }

    public void shutdown(){
        // The autosaver is stopped before the connection pool and the base class shut down.
        stopAutoSaver();
        ConnectionPool.shutdown();
        super.shutdown();
    }
    
    protected void startAutoSaver(){
        AutoSaver.startAutoSaver();
    }

    protected void stopAutoSaver(){
        AutoSaver.stopAutoSaver();
    }

    public void createNewInstance(){
        // This replaces the shared instance with a new one, and this object is not shut down here.
        startup();
    }

    protected void dequeueObject(StorableObject sobj){
        AutoSaver saver = AutoSaver.getAutoSaver();
        // Does nothing when no autosaver is running.
        if(saver != null) saver.removeFromQueue(sobj);
    }


    public void queueObject(StorableObject sobj){
        AutoSaver saver = AutoSaver.getAutoSaver();
        if(saver != null) saver.addToQueue(sobj);
    }


    protected void linkBusObj(Media device, DirectoryNode dir, boolean isNew,
            StorableObject bo){        
        super.linkBusObj(device, dir, isNew, bo);
        
        if(bo instanceof ObservingRun){
            ObjectManager.RegistryEntry re
                    = registry_.lookup(bo.getId());
            // Observing runs are also indexed by name for getObservingRunByName. A later run with
            // the same name replaces the earlier entry.
            obsRunRegistry_.addByName(bo.getName(), re);
        }
    }
     /** Attempts to download the whole object specified by root.
     * If the object does not exist on the Phase2 data base it has to be
     * created and linked to the OR.
     */
    public void checkOut(CalibrationBlock cb)
            throws ObjectNotFoundException, ObjectIOException{
        StorageManager stMgr = getStorageManager(Media.DBASE);
        BusinessObject[] dbBOs = allDescendantsOf(cb);
        StorageManager.IdType[] idTypes = new StorageManager.IdType[dbBOs.length];
        CalibrationBlock locCB = null;
        boolean createOB = false;
        FindingChart[] fcs = null;
        if ( cb.getType().equals("O") ){
            // Finding charts are fetched only for type "O", which is cast to ObservationBlock.
            fcs = populateFindingCharts(Media.DBASE,cb.getId());
            ((ObservationBlock)cb).setFindingCharts(fcs);
        }        
        try{   
            // An ObjectNotFoundException from this lookup lands in the catch below, which sets
            // createOB so that a fresh local copy is built further down. A descendant without a
            // local copy is only skipped.
            locCB = (CalibrationBlock)getBusObj(Media.LOCAL,
                        cb.getCloneParentId(), cb.getClass());            
            for( int j=0; j<dbBOs.length; j++){
                 BusinessObject busObj = dbBOs[j];
                 try{
                    // On a refresh failure the error is announced and the method returns early,
                    // before any object is dequeued, checked out or removed from the registry.
                    refreshBusObj(Media.PHASE2_DB, busObj.getId(), busObj.getClass());                                    
                 }
                 catch(ObjectIOException e){
                    ErrorMessages.announceIOError(null, e);
                    return;
                 }
                 catch(ObjectNotFoundException e){
                     ErrorMessages.announceNoObject(null, e);
                     return;
                 }
                 BusinessObject locBusObj;
                 try{
                    locBusObj = (BusinessObject)getBusObj(Media.LOCAL,
                        busObj.getCloneParentId(), busObj.getClass());
                 }
                 catch(ObjectNotFoundException e){
                     stdlog_.debug("No local clone for descendant " + busObj.getId());
                     continue;
                 }
                 String[] propNames = busObj.simpleProperties();                  
                 // Only the simple properties are copied from the refreshed database object onto
                 // the matching local object.
                 busObj.copyProperties(propNames, locBusObj);
            }
        } catch(InvocationTargetException e){
            e.getTargetException().printStackTrace();
            throw new ObjectIOException(e.getTargetException());
        } catch(NoSuchMethodException e){
            throw new ObjectIOException(e);
        } catch(IllegalAccessException e){
            throw new ObjectIOException(e);
        }
        catch(ObjectNotFoundException e){
            //If a new OB was created locally but not saved on the data base
            //we should clone it and search it again on the DB            
            stdlog_.debug("!!!!!!!!!!!!!!!Create OB");
            createOB = true;
            refreshBusObj(Media.DBASE, cb.getId(),
                    							  Config.getCfg().getClassFromId(cb.getId()));
        }
        for( int j=0; j<dbBOs.length; j++){
            idTypes[j] = new StorageManager.IdType(dbBOs[j].getId(), dbBOs[j].getClass());
            // Each object is taken off the autosave queue before the storage checkout runs.
            dequeueObject(dbBOs[j]);
        }
        try{
            stMgr.checkOut(idTypes);            
        }
        catch(ObjectIOException e){
            for( int j=0; j<idTypes.length; j++)
                registry_.remove(idTypes[j].id);
            throw e;
        }
        catch(ObjectNotFoundException e){
            for( int j=0; j<idTypes.length; j++)
                registry_.remove(idTypes[j].id);
                throw e;
        }
        // Entries are dropped from the registry on success as well as on both failure paths, so
        // every later lookup of these ids has to load them again.
        for( int j=0; j<idTypes.length; j++)
            registry_.remove(idTypes[j].id);                
        stdlog_.debug("Should object be removed");        
        // The local copy is rebuilt and marked only when the database status is "D" or "-". Any
        // other status leaves the local side unchanged after the database checkout.
        if( cb.getStatus().equals("D") ||
        cb.getStatus().equals("-") )
        {
            stdlog_.debug("Object is Defined ");
            //cb is released on DPB. Properties are updated
            //from last version loaded on locPB. Status is changed to P
            //Now we must create the locCb from last copy
            if ( createOB ){
                stdlog_.debug("!!!!!!!!!Creating OB");
                try{		                	
                	ObservingRun or = cb.getObsRun();
                	// The copy goes into the observing run's directory, reusing the clone parent
                	// id as the local id. setDbaseId then keeps the link back to the database
                	// object.
                	locCB = (CalibrationBlock)deepCopy(Media.LOCAL, 
                            getDirectoryFor(or.getId()),
                            cb,
                            cb.getCloneParentId());
                	locCB.setDbaseId(cb.getId());
                	if ( locCB instanceof ObservationBlock && 
                		fcs.length > 0 )
                	{
                		//If an OB is downloaded we should save the finding chart
                		//copies for this OB                		
                		ObservationBlock ob = (ObservationBlock)locCB;                		
                		String folderName = this.getRootFolderPath(locCB.getObsRun());                		                		
                		for ( int i = 0; i < fcs.length; i++ ){                			
                			// The chart file is named by checksum and type inside the run's root
                			// folder, e.g. checksum 12345 with type "jpg" gives "12345.jpg". A
                			// file that already exists is not rewritten.
                			File f = new File(folderName+File.separator+
                								fcs[i].getCheckSum()+"."+fcs[i].getFcType());
                			if ( !f.exists() )
                				FileIOUtils.writeBinaryFile( fcs[i].getFcData(),f );
                		}
                	}
                }catch(Exception e){
                	e.printStackTrace();
                	// Without the local copy the block cannot be marked; a failed chart file only
                	// leaves that chart out.
                	if ( locCB == null )
                		throw new ObjectIOException(e);
                }                
            }
            // The local copy is set to "P" and then marked checked out, including all its
            // descendants.
            locCB.setStatus("P");            
            locCB.recursiveMarkCheckedOut();
            if ( locCB.getType().equals("O")){
                ((ObservationBlock)locCB).setFindingCharts(fcs);
                for( int i=0; i < fcs.length; i++ ){
                    // The charts stay attached to the local block, but their binary data is
                    // cleared after use.
                    fcs[i].setFcData(null);
                }
            }
        }
    }

    /**
     * Tells whether the instrument is configured as one without an instrument package.
     */
    public boolean isInstrumentWithNoIP (String instrument){
        // The list is read from config once per instance, and later config changes are not seen.
        if( instrumentsWithNoIp == null){
            instrumentsWithNoIp = getInstrumentsWithNOIP();
        }
        // Only key presence counts, and it is an exact, case-sensitive match on the instrument
        // code.
        return instrumentsWithNoIp.get(instrument) != null;
    }

    /**
     * Download the specified version of the instrument package.
     * @return false if the instrument has no instrument package, true once it is extracted
     * @throws ObjectIOException
     */
    public boolean downloadInstrumentPackage(String instrument, float version)throws ObjectIOException{
        // An instrument listed without a package returns false before the cache directory is
        // checked.
        if(isInstrumentWithNoIP(instrument)) {
            return false;
        }
        StorageManager stMgr = getStorageManager(Media.DBASE);
        String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();
        // A null or empty cache directory is rejected before any download starts.
        if( ipCacheDir == null || ipCacheDir.length() == 0 ){
            throw new ObjectIOException("Instrument Cache directory is not "+
                " configured in the config files. "+
                " config key: INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
        }
        File f = new File(ipCacheDir);
        
        // The whole package is held in memory as one byte array before extraction.
        ByteArrayInputStream is = new ByteArrayInputStream(stMgr.downloadInstrumentPackage(instrument, version));
        
        try{
            ZipUtils.extract(is, f.getAbsolutePath(), null, true);
            return true;
        }
        catch(IOException e){
            throw new ObjectIOException(e);
        }
    }
    
    public Dictionary<String, String> getInstrumentsWithNOIP(){
        Dictionary<String, String> rc = new Hashtable<String, String>();
        String list = AppConfig.getAppConfig().getValue("INSTRUMENTS.WITHNOIP");
        if( list != null && list.length()> 0){
            // Names may be split by spaces, commas or semicolons. For example, "A, B;C" gives A, B
            // and C, empty tokens are skipped, and duplicates collapse into one entry.
            String delim = " ,;";
            StringTokenizer st = new StringTokenizer(list, delim);
            while(st.hasMoreTokens()){
                String inst = st.nextToken();
                rc.put(inst, inst);
            }
        }
        return rc;
    }
    
     /** Checks if the object is verified (the R header is found on the db and all of the ids are valid)
         */
        public boolean verifyObject(CalibrationBlock cb)
            throws ObjectIOException
        {
            DirectoryNode dbRoot = getRoot(Media.DBASE);
            CalibrationBlock dbCB
                = (CalibrationBlock)deepCopy(Media.DBASE, dbRoot, cb, cb.getDbaseId());
            try{            
                StorageManager.MultiObjSpec[] mos = toMultiObjSpecArray(dbCB);                                                                             

                ObjectManager.RegistryEntry oi = registry_.lookup(dbCB.getId());         
                
                StorageManager stMgr = oi.getStorageManager();                                             
                return stMgr.verifyObject(mos);                               
            }
            catch(ObjectIOException e){
                    throw e;
            }
            finally{
                forgetBusObj(Media.DBASE, dbCB.getId(), dbCB.getClass());
            }
        }
        
        private void setFcData(ObservationBlock ob, Hashtable fcCrcList) 
                throws ObjectNotFoundException, IOException
            {
            	FindingChart[] fcCharts = ob.getFindingCharts();
            	for(int i=0; i < fcCharts.length; i++)
            		{
            		long checkSum = fcCharts[i].getCheckSum();
            		ObservingRun obsRun = ob.getObsRun();
            		String path = getRootFolderPath(obsRun);
            		// The keys must be Long checksums, because an Integer key with the same value
            		// would not match. A chart whose checksum is listed is sent without data.
            		// Otherwise its bytes are read from the run's local folder.
            		if(fcCrcList.containsKey(new Long(checkSum)))
            			{
            			//We don't copy file data to buffer
            			fcCharts[i].setFcData(null);
            			
            			}          
            		else
            			{
            			//We copy file data to buffer
            			fcCharts[i].setFcData(fcCharts[i].getFcDataLocal(path));        			
            			}
            		}
            	
            }
        
        
     /** Attempts to upload the whole object specified by root.
     */
    public void checkIn(CalibrationBlock cb, Hashtable fcCrcList)
            throws ObjectIOException, ObjectNotFoundException, IOException{
        
        DirectoryNode dbRoot = getRoot(Media.DBASE);
        CalibrationBlock dbCB
                = (CalibrationBlock)deepCopy(Media.DBASE, dbRoot, cb, cb.getDbaseId());
        try{

            if( dbCB.getType().equals("O") ){                

                    setFcData((ObservationBlock)dbCB, fcCrcList);                
            }
        
            // The database copy gets "D" before upload. The local block gets "D" only after
            // stMgr.checkIn returns without throwing.
            dbCB.setStatus("D");
            StorageManager.MultiObjSpec[] mos = toMultiObjSpecArray(dbCB);

            ObjectManager.RegistryEntry oi = registry_.lookup(dbCB.getId());

            StorageManager stMgr = oi.getStorageManager();
                                 
            stMgr.checkIn(mos);

            for( int j=mos.length-1; j>=0; j--){
                StorableObject sobj = mos[j].obj.getObject();
                ObjectManager.RegistryEntry re
                        = registry_.lookup(sobj.getId());
                // Once the upload succeeds, every uploaded object is recorded as no longer new.
                re.setNew(false);
            }
            // Database ids are copied back onto the local tree before it is marked checked in.
            setDbaseIds(cb, dbCB);            
            cb.setStatus("D");
            cb.setStatus("D");
            cb.recursiveMarkCheckedIn();            
            if(dbCB.getType().equals("O")){
                FindingChart[] fcCharts = ((ObservationBlock)cb).getFindingCharts();
                for(int i=0; i < fcCharts.length; i++){
                    fcCharts[i].setFcData(null);
                }
            }
        }
        catch(ObjectIOException e){
            throw e;
        }
        finally{
            // The temporary database copy is always forgotten, whether the upload succeeds or
            // throws.
            forgetBusObj(Media.DBASE, dbCB.getId(), dbCB.getClass());
        }
    }

    public void usdSubmit(ObservingRun obsRun)
           throws ObjectIOException, ObjectNotFoundException, IOException
    {       	   	
        try{
        	StorageManager stMgr = getStorageManager(Media.DBASE);        	
			stMgr.usdSubmit(obsRun);			
        }
        catch(ObjectIOException e){
            throw e;
        }        
	}
    
	public String checkOutReadmeFile(ObservingRun obsRun)throws ObjectIOException, ObjectNotFoundException, IOException
	{	
        try{			
        	StorageManager stMgr = getStorageManager(Media.DBASE);        	
			String xmlfile = stMgr.checkOutReadme(obsRun);
			return xmlfile;
        }
        catch(ObjectIOException e){
            throw e;
        }
	}   
    
    /**
     * Verifies the template signatures against the storage manager of the given device.
     * @throws ObjectIOException
     */
    public String[] verifyTemplateSignatures(Media device, TemplateVersionInfo[] tsList)
            throws ObjectIOException{
        return getStorageManager(device).verifyTemplateSignatures(tsList);
    }

    /**
     * <p>
     * Get the directory of the specified object.
     * </p>
     */
    public DirectoryNode getDirectoryFor(long id)
            throws IllegalArgumentException{

        // An unknown id throws instead of returning null.
        ObjectManager.RegistryEntry oi = registry_.lookup(id);
        if(oi == null){
            throw new IllegalArgumentException("Object not in Registry: " + id);
        }
        return oi.getDirectory();
    }


    /**
     * <p>
     * Get the directory of the specified object.
     * </p>
     */
    public DirectoryNode getDirectoryFor(StorableObject sobj)
            throws IllegalArgumentException{

        ObjectManager.RegistryEntry oi = registry_.lookup(sobj.getId());
        if(oi == null){
            throw new IllegalArgumentException("Object not in Registry: "+ sobj);
        }
        return oi.getDirectory();
    }


    /** Lookup an observing run by name.
    * 
    *@param name the name of the observing run being looked for.
    */
   public ObservingRun getObservingRunByName(String name)
       throws IllegalArgumentException{
       // Only runs linked through linkBusObj can be found by name.
       ObjectManager.RegistryEntry oi = obsRunRegistry_.lookupByName(name);
       if(oi == null){
           throw new IllegalArgumentException("Observing run not in Registry: " + name);
       }
       return (ObservingRun)oi.getObject();
   }


     /**
     * <p>
     * Determine if a directory can be deleted. The directory must
     * be empty in order for it to be deleted.
     * </p>
     * @throws ObjectIOException <p>
     * If an i/o error occurs while the determination is being made.
     * </p>
     */
    protected boolean canDeleteDirectory(Media device, DirectoryNode node)
            throws ObjectIOException{

        // The directory's own Folder object, registered in it once the folder is shown, does not
        // count as an object in it either.
        ObjectManager.RegistryEntry own = registry_.remove(node.getId());
        boolean canDelete = super.canDeleteDirectory(device, node);
        if(own != null) registry_.add(node.getId(), own);
        if(!canDelete)
            return false;

        //
        //  If the only thing that is in this directory is the associated
        //  folder object it shouldn't count.  Clearly this directory was
        //  created to hold this object and there should be no problem
        //  deleting it (and the associated folder object).
        Summary[] summ = listObjects(device, node);
        // True for an empty directory or one whose only entry is a Folder: 0 entries gives true, 1
        // Folder gives true, 1 entry of any other class gives false, and 2 or more entries always
        // give false.
        if(summ.length <= 1 && (summ.length != 1 || summ[0].getObjectClass() == Folder.class))
            return true;
        return false;
    }

    protected void prepareDirectoryForDeletion(Media device, DirectoryNode node)
            throws ObjectIOException{

	// A directory's Folder object shares the directory id, as createDirectory allocates it. The
	// Folder is only deleted when that id is in the registry.
	ObjectManager.RegistryEntry oi = registry_.lookup(node.getId());
	if(oi != null) {
	    try{
		deleteBusObj(device, node.getId(), Folder.class);
	    }
	    catch(ObjectNotFoundException e){
		//if no folder object is to be recreated deleting might
		//be a bit unsuccessful, but should not cause an exception,
		//and allow other objects with that getId to be deleted
		stdlog_.error(e); // no other option than swallow
	    }
	}

        return;
    }


    /**
     * <p>
     * Creates a directory;
     * overridden here to supply new Id
     * </p>
     */
    public long createDirectory(Media device, DirectoryNode node)
            throws ObjectIOException{

        // A Folder id is allocated first and used as the directory id, which ties each directory
        // to its Folder object.
        long id = getNewId(device, Folder.class);

        return createDirectory(device, node, id);
    }

    /**
     * <p>
     * Rename a directory.
     * </p>
     */
    public void renameDirectory(Media device, DirectoryNode node,
            String newName){
        node.setDescription(newName);
        // Only the node description changes. Listeners are then told about it through a directory
        // event.
        fireDirectoryEvent(3,
                device, node, null);

        return;
    }

    public void checkInReadmeFile(ObservingRun obsRun) throws ObjectIOException, ObjectNotFoundException, IOException {
        try {
            StorageManager stMgr = getStorageManager(Media.DBASE);
            stMgr.checkInReadme(obsRun);
        }
        catch(ObjectIOException e){
            throw e;
        }        
    }

    /** <p>A small utility inner-class used to keep track
     * of <CODE>ObservingRun</CODE>s in each of the applications
     * configured <CODE>StorageManager</CODE>s and make them easier to
     * look up by name.
     */
    static private class ObsRunRegistry{
        //
        //  We use a hashmap to make it easier to find object names.
        private final Hashtable<String, ObjectManager.RegistryEntry> byName_
                = new Hashtable<String, ObjectManager.RegistryEntry>();

        /** <p>Add an observing run to the registry.  The <CODE>String</CODE>
         * argument should
         * some how uniquely identify each observing run.
         */
        public void addByName(String name, ObjectManager.RegistryEntry oi){
            byName_.put(name, oi);
        }

        /** <p>Lookup an observing run uniquely identified by the name argument.
         * If no observing run is found <B>null</B> is returned
         */
        public ObjectManager.RegistryEntry lookupByName(String name){
            return byName_.get(name);
        }
    }

    /**
     * Check if the specified business object is allowed to modify. This
     * is true for non checked in objects which live on LOCAL media.
     */
    public boolean isAllowedToModify(BusinessObject bo){
        // False for null or unregistered objects. The media is derived from the object id.
        if ((bo!=null)&&this.isInRegistry(bo.getId())){
            Media media = Config.getCfg().getMediaFromId(bo.getId());
            return (!bo.isCheckedIn())&&
                    Media.LOCAL.equals(media);
        }
        return false;
    }

    /**
     * Special method which creates a new business object and adds it into the registry.
     * @param dir node where the object gets stored
     * @param objType type of the object
     * @return object just created
     * @throws ObjectIOException when the object can't be created and added to the registry.
     */
    public BusinessObject createAndRegister(Media device, 
    		 								DirectoryNode dir, 
    		 								Class objType) throws ObjectIOException{
    	
        BusinessObject sobj = ObjectFactory.getFactory().create(objType);        
        	// Only LOCAL objects get run or instrument data. On other media the object keeps its
        	// factory state.
        	if(device.equals(Media.LOCAL))           
        		initBusObj(device, dir, sobj);
        register(device, dir, sobj);
        return sobj;                
    }

    public void initBusObj(Media device, DirectoryNode node,
				BusinessObject sobj)
		throws ObjectIOException{
	stdlog_.debug("p2pp.MyPersistCfg: Init BUS OBJ called");
	// The observing run comes from the Folder of the target directory, and an
	// ObservationDescription takes the instrument matching that run's code and IP version.
	Folder folder = FolderFactory.getFolder(device, node);
	if(sobj instanceof CalibrationBlock){
	    CalibrationBlock cb = (CalibrationBlock)sobj;
	    cb.setObsRun(folder.findObsRun());
	}
	else if(sobj instanceof ObservationDescription){
	    ObservationDescription od = (ObservationDescription)sobj;
	    Instrument inst = InstrumentList.getInstance().
		getInstrument(folder.findObsRun().getInstCode(), folder.findObsRun().getIPVersion());
	    if (inst == null)
		throw new ObjectIOException("Instrument Package " + folder.findObsRun().getInstCode()
			+ " version " + folder.findObsRun().getIPVersion() + " is not installed");
	    od.setInstrument(inst.getInstrumentName(), inst.getVersionNumber());
	}
    }

    /**
     * Recursively creates and registers all business objects with their children
     * @param dir to store the business object
     * @param objType of object to store
     * @return created object
     * @throws ObjectIOException when the objects can't be created or registered
     */
    public BusinessObject createAndRegisterRecursive(Media device,
						     DirectoryNode dir, Class objType)
	throws ObjectIOException
    {

	// Every object in the tree is initialised before the tree is registered in one call. The stack
	// visits each parent before its children.
	BusinessObject bo = ObjectFactory.getFactory().createRecursive(objType);	
	Stack<BusinessObject> stk = new Stack<BusinessObject>();
	stk.push(bo);
	while(!stk.isEmpty()){
	    BusinessObject busObj = stk.pop();
	    BusinessObject[] kids = busObj.getBusObjChildren();
	    for( int j=0; j<kids.length; j++){
		stk.push(kids[j]);
	    }
	    if( device.equals(Media.LOCAL) )
		initBusObj(device, dir, busObj);
	}
	ObjectManager.getObjectManager()
	    .recursiveRegister(device, dir, bo);
    // Constraint defaults are applied after registration. Reflection failures are only logged,
    // leaving the block without defaults.
    if(bo instanceof ObservationBlock){
        ObservationBlock ob = (ObservationBlock)bo;
        try{
            ConstraintProperties.setConstraintDefaults(ob);
        }
        catch(NoSuchMethodException e){
            stdlog_.debug(e.getMessage());
        }
        catch(IllegalAccessException e){
            stdlog_.debug(e.getMessage());
        }
        catch(InvocationTargetException e){
            stdlog_.debug(e.getMessage());
        }
    }
    
	return bo;
    }
}
