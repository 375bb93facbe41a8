/*
 * Extends the base persistence layer with one process-wide instance that also drives an autosave
 * queue, checks blocks out of and into the central database, and handles downloads of instrument
 * packages. Observing runs linked into the store are also indexed by name in a private map, so
 * they can be found by their name as well as by id. Check-out refreshes the database objects into
 * the local store, updates or creates the local copy, and marks it checked out. Check-in
 * deep-copies the local block into the database media, submits it, and always forgets that
 * temporary copy. Directories can only be deleted when they are empty or hold nothing but their
 * own Folder.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class Persistence extends OHSPersistence {
    private final static Logger stdlog_ = Logger.getLogger(Persistence.class);

    private final String rcsid="$Id: Persistence.java,v 1.21 2004/04/08 12:09:53 devuser Exp $";

    /**
     * Set only by setInstance; getInstance returns null until startup or setInstance has run.
     */
    private static Persistence instance_;
    
    /**
     * Name index of observing runs, filled as runs are linked; it holds the same registry entries
     * as registry_.
     */
    private ObsRunRegistry obsRunRegistry_ = new ObsRunRegistry();
    
    protected int userId_ = -1;
    
    /**
     * Lazily built set of instrument codes that have no instrument package; null until
     * isInstrumentWithNoIP is first called.
     */
    private Dictionary instrumentsWithNoIp = null; 
    
    public static Persistence getInstance() { return instance_; }
    
    /**
     * Registers the instance both as the singleton and as the object manager, so both lookups
     * return the same object.
     */
    public static void setInstance(Persistence instance) {
        instance_ = instance;
        setObjectManager(instance);
    }
    
    /**
     * The instance must exist before the autosaver starts. Calling this again replaces the
     * singleton and object manager with a fresh instance.
     */
    public static void startup() {
        setInstance(new Persistence());
        getInstance().startAutoSaver();
    }
    
    /**
     * The autosaver is stopped first so that it cannot queue or save while the connection pool and
     * base layer are closing.
     */
    public void shutdown() {
        stopAutoSaver();
        ConnectionPool.shutdown();
        super.shutdown();
    }
    
    protected void startAutoSaver() {
        AutoSaver.startAutoSaver();
    }
    protected void stopAutoSaver() {
        AutoSaver.stopAutoSaver();
    }
    
    public void createNewInstance() {
        startup();
    }
    
    /**
     * Takes an object out of the autosave queue; does nothing when no autosaver is running.
     */
    protected void dequeueObject(StorableObject obj) {
        AutoSaver as = AutoSaver.getAutoSaver();
        if (as != null)
            as.removeFromQueue(obj);
    }
    
    // A hook for autosave in GUI mode...
    public void queueObject(org.renvivel.ohs.dfs.StorableObject obj) {
        // Without a running autosaver the object is not queued.
        AutoSaver as = AutoSaver.getAutoSaver();
        if (as != null)
            as.addToQueue(obj);
    }
    
    protected void linkBusObj(Media store,
			      DirectoryNode dir,
			      boolean deposited,
			      StorableObject busObj) {
        super.linkBusObj(store, dir, deposited, busObj);
        // After the base class links an observing run, the run's registry entry is also stored
        // under its name. A later run with the same name replaces the earlier entry.
        if (busObj instanceof ObservingRun) {
            ObjectManager.RegistryEntry re = registry_.lookup(busObj.getId());
            obsRunRegistry_.addByName(busObj.getName(), re);
        }
    }
    
    /**
     * Takes the given database block and all its descendants. If any descendant cannot be
     * refreshed from the phase 2 database, the error is announced and the method returns without
     * checking anything out. If the block has no local clone, it is refreshed from the database
     * and a local deep copy is made later. For a Defined ("D") or "-" block, the local copy is set
     * to "P" and marked checked out.
     */
    public void checkOut(CalibrationBlock obBlockDbase)
    throws ObjectNotFoundException, ObjectIOException
    {
        StorageManager sm = getStorageManager(Media.DBASE);
        BusinessObject[] list = allDescendantsOf(obBlockDbase);
        StorageManager.IdType[] ids = new StorageManager.IdType[list.length];
        
        CalibrationBlock theOb = null;
        FindingChart fcs[] = null;
        boolean toBeCreated = false;
        // Only "O" type blocks carry finding charts; they are read from the database and attached
        // to the database block before anything else.
        if(obBlockDbase.getType().equals("O")){
            fcs = populateFindingCharts(Media.DBASE, obBlockDbase.getId());
            ((ObservationBlock)obBlockDbase).setFindingCharts(fcs);
        }
        
        // Looks up the local copy through the clone parent id; an ObjectNotFoundException here
        // jumps past the descendant loop to the create path below.
        try{
            theOb = (CalibrationBlock)
            getBusObj(Media.LOCAL, obBlockDbase.getCloneParentId(),
            obBlockDbase.getClass());
            
            for (int i=0; i<list.length; ++i) {
                BusinessObject bo = list[i];
                
                try {
                    // A failure here ends the whole check-out quietly after the user is told,
                    // before sm.checkOut is ever called.
                    refreshBusObj(Media.PHASE2_DB,
                    bo.getId(),
                    bo.getClass());
                } catch (ObjectIOException ioex) {
                    ErrorMessages.announceIOError(null, ioex);
                    return;
                } catch (ObjectNotFoundException onfex) {
                    ErrorMessages.announceNoObject(null, onfex);
                    return;
                }
                
                BusinessObject tempBo;
                try {
                    // Descendants without a local clone are skipped rather than failing the
                    // check-out.
                    tempBo = (BusinessObject)
                    getBusObj(Media.LOCAL,
                    bo.getCloneParentId(),
                    bo.getClass());
                } catch (ObjectNotFoundException onfex) {
                    stdlog_.debug("No local clone for descendant " + bo.getId());
                    continue;
                }
                
                // Carries the refreshed simple properties of bo over to its local clone tempBo.
                bo.copyProperties(bo.simpleProperties(), tempBo);
            }
        } catch (InvocationTargetException ex) {
            ex.getTargetException().printStackTrace();
            throw new ObjectIOException(ex.getTargetException());
        } catch (NoSuchMethodException ex) {
            throw new ObjectIOException(ex);
        } catch (IllegalAccessException ex) {
            throw new ObjectIOException(ex);
        } catch (ObjectNotFoundException ex) {
            // No local clone exists, so the block is reloaded from the database and later
            // deep-copied to local storage.
            toBeCreated = true;
            stdlog_.debug("!!!!!!!!!!!!!!!Create OB");
            refreshBusObj(Media.DBASE, obBlockDbase.getId(),
                    Config.getCfg().getClassFromId(obBlockDbase.getId()));
        }
        
        for (int i=0; i<list.length; ++i) {
            // Each descendant is taken out of the autosave queue so that it is not saved while
            // being checked out.
            ids[i] = new StorageManager.IdType(list[i].getId(),
            list[i].getClass());
            
            dequeueObject(list[i]);
        }
        
        try {
            // On either failure the ids are removed from the registry before the exception is
            // rethrown. On success they are removed just below, so the registry keeps none of
            // these entries in any case.
            sm.checkOut(ids);
        } catch (ObjectIOException ex) {
            // clean up and re-throw
            for (int i=0; i<ids.length; ++i)
                registry_.remove(ids[i].id);
            throw ex;
        } catch (ObjectNotFoundException ex) {
            // clean up and re-throw
            for (int i=0; i<ids.length; ++i)
                registry_.remove(ids[i].id);
            throw ex;
        }
        
        for (int i=0; i<ids.length; ++i)
            registry_.remove(ids[i].id);
        stdlog_.debug("Should object be removed");
        // Only blocks in status "D" or "-" get a local copy that is marked checked out; for other
        // statuses the method ends here.
        if(obBlockDbase.getStatus().equals("D") ||
                obBlockDbase.getStatus().equals("-")){
            stdlog_.debug("Object is Defined ");
            
            if(toBeCreated){
                stdlog_.debug("!!!!!!!!!Creating OB");
                try{
                ObservingRun obsRun = obBlockDbase.getObsRun();
                // The copy is placed in the directory of the block's observing run and keeps the
                // clone parent id as its id; the database id is recorded separately.
                theOb = (CalibrationBlock) deepCopy(Media.LOCAL,
                        getDirectoryFor(obsRun.getId()), obBlockDbase, obBlockDbase.getCloneParentId());
                theOb.setDbaseId(obBlockDbase.getId());
                
                //Update Local IF Package with found charts
                
                if(theOb instanceof ObservationBlock && fcs.length > 0){
                    ObservationBlock obTemp = (ObservationBlock)theOb;
                    // Each chart is written as <checksum>.<fcType> under the run's root folder. A
                    // file that already exists is not written again, so charts sharing a checksum
                    // are stored once.
                    String fcPath = getRootFolderPath(theOb.getObsRun());
                    for(int i = 0; i < fcs.length; i++){
                        File fcFile = new File(fcPath + File.separator + fcs[i].getCheckSum() + "." + fcs[i].getFcType());
                        if(!fcFile.exists()){
                            FileIOUtils.writeBinaryFile(fcs[i].getFcData(), fcFile);
                        }
                    }
                }
                
                }catch(Exception exe){
                    exe.printStackTrace();
                    // Without the local copy the block cannot be marked; a failed chart file
                    // only leaves that chart out.
                    if (theOb == null)
                        throw new ObjectIOException(exe);
                }
            }
            // Reached with theOb set either by the earlier lookup or by the deep copy above.
            theOb.setStatus("P");
            theOb.recursiveMarkCheckedOut();
            
            // The charts are attached to the local block, then their data is cleared so only the
            // files on disk hold the chart bytes.
            if(theOb.getType().equals("O")){
                ((ObservationBlock)theOb).setFindingCharts(fcs);
                for(int i = 0; i < fcs.length; i++){
                    fcs[i].setFcData(null);
                }
            }
        }
    }
    
    /**
     * The list is read from configuration once and cached, so later configuration changes are not
     * seen by this instance.
     */
    public boolean isInstrumentWithNoIP(String instrumentCode)
    {   
        if (instrumentsWithNoIp == null) 
            instrumentsWithNoIp = getInstrumentsWithNOIP();
        
        return( instrumentsWithNoIp.get(instrumentCode) != null);            
    }
    
    public boolean downloadInstrumentPackage(String instrumentCode, float version )throws ObjectIOException
    {
       
        // Instruments listed as having no package return false without a download.
        if (isInstrumentWithNoIP(instrumentCode) )
            return false;
        
        StorageManager sm = getStorageManager(Media.DBASE);        
        // A missing or empty cache folder setting fails before any download is attempted.
        String cacheFolder = AppConfig.getAppConfig().getIPVersionIPCache();
        if ((cacheFolder == null) || (cacheFolder.length() == 0))
            throw new ObjectIOException
            ("Instrument Cache directory is not  configured in the config files.  config key: INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
        File folder = new File( cacheFolder );
        
        // The package comes back as zip bytes and is extracted into the cache folder; an
        // extraction IOException is rethrown as ObjectIOException.
        byte[] zipFile =  sm.downloadInstrumentPackage(instrumentCode, version);
        ByteArrayInputStream is = new ByteArrayInputStream( zipFile );
        try {
            ZipUtils.extract(is, folder.getAbsolutePath(), null, true );
        } catch (IOException ex) {
            throw new ObjectIOException(ex);
        }
        return true;
    }
    
    public Dictionary getInstrumentsWithNOIP(){
        // The value of INSTRUMENTS.WITHNOIP is split on spaces, commas and semicolons, and empty
        // tokens are dropped, so "A, B;C" gives A, B and C. Each code maps to itself; a missing or
        // empty value gives an empty dictionary.
        Dictionary instrumentDictionary = new Hashtable();
        String instrumentNames = AppConfig.getAppConfig().getValue("INSTRUMENTS.WITHNOIP");
        if(instrumentNames!=null&&instrumentNames.length()>0){
            StringTokenizer  st = new StringTokenizer(instrumentNames," ,;");
            while(st.hasMoreTokens()){
                String code = st.nextToken();
                instrumentDictionary.put(code,code);
            }
        }
        return instrumentDictionary;
    }
    
    /**
     * Builds a temporary database-media deep copy under the block's database id and asks its
     * storage manager to verify it. The finally block forgets that copy whether the check succeeds
     * or throws.
     */
    public boolean verifyObject(CalibrationBlock ob)
    throws ObjectIOException
    {
        DirectoryNode dbaseRoot = getRoot(Media.DBASE);
        
        CalibrationBlock dbaseOb = (CalibrationBlock)
        deepCopy(Media.DBASE, dbaseRoot, ob,
        ob.getDbaseId());
        
        try {
            StorageManager.MultiObjSpec[] spec = toMultiObjSpecArray(dbaseOb);
            RegistryEntry re = registry_.lookup(dbaseOb.getId());
            return re.getStorageManager().verifyObject(spec);
        } catch (ObjectIOException ex) {
            throw ex;
        } finally {
            forgetBusObj(Media.DBASE, dbaseOb.getId(), dbaseOb.getClass());
        }
    }
    
    /**
     * Charts whose checksum is a key in fcInfo are sent without data. Every other chart gets its
     * bytes read from the local package folder of the block's observing run.
     */
    private void setFcData(ObservationBlock dbOb, Hashtable fcInfo)throws ObjectNotFoundException, IOException{
        
        FindingChart[] found = dbOb.getFindingCharts();
        for(int i=0; i < found.length; i++){
            long fcCheckSum = found[i].getCheckSum();
            String pathToIpPackage = getRootFolderPath(dbOb.getObsRun());
            if(!fcInfo.containsKey(new Long(fcCheckSum))){
                found[i].setFcData(found[i].getFcDataLocal(pathToIpPackage));
            }
            else{
                found[i].setFcData(null);
            }
        }
        
    }
    
    /**
     * Mirrors verifyObject: deep-copies the local block into database media, sets it to "D" and
     * checks it in. Then it marks every submitted object as no longer new, copies the database ids
     * back onto the local block and marks that block checked in. The temporary database copy is
     * always forgotten in the finally block.
     */
    public void checkIn(CalibrationBlock ob, Hashtable fcInfo)
    throws ObjectIOException,ObjectNotFoundException, IOException{
        DirectoryNode dbaseRoot = getRoot(Media.DBASE);
        
        CalibrationBlock dbaseOb = (CalibrationBlock)
        deepCopy(Media.DBASE, dbaseRoot, ob,
        ob.getDbaseId());
        
        try {
            if(dbaseOb.getType().equals("O")){
                setFcData((ObservationBlock)dbaseOb, fcInfo);
            }
            dbaseOb.setStatus("D");
            StorageManager.MultiObjSpec[] objSpecs =
            toMultiObjSpecArray(dbaseOb);
            
            RegistryEntry re = registry_.lookup(dbaseOb.getId());
            re.getStorageManager().checkIn(objSpecs);
            
            // Every object in the spec array has its registry entry marked not new once the
            // storage manager accepts the check-in.
            for (int i=objSpecs.length-1; i>=0; --i) {
                StorableObject bo = objSpecs[i].obj.getObject();
                re = registry_.lookup(bo.getId());
                re.setNew(false);
            }
            
            setDbaseIds(ob, dbaseOb);
            ob.setStatus("D");
            ob.setStatus("D");
            ob.recursiveMarkCheckedIn();
            // The chart bytes were only needed for the upload, so they are cleared from the local
            // block's charts.
            if(dbaseOb.getType().equals("O")){
                FindingChart[] found = ((ObservationBlock)ob).getFindingCharts();
                for(int i=0; i < found.length; i++){ 
                    found[i].setFcData(null);
                }
            }
        } catch (ObjectIOException ex) {
            throw ex;
        } finally {
            forgetBusObj(Media.DBASE, dbaseOb.getId(), dbaseOb.getClass());
        }
    }
    
    public String[] verifyTemplateSignatures(Media m, TemplateVersionInfo[] list)
    throws ObjectIOException
    {
        StorageManager sm = getStorageManager(m);
        return sm.verifyTemplateSignatures(list);
    }
    
    /**
     * Fails with IllegalArgumentException when the id has no registry entry, instead of returning
     * null.
     */
    public DirectoryNode getDirectoryFor(long id)
    throws IllegalArgumentException
    {
        ObjectManager.RegistryEntry re = registry_.lookup(id);
        
        if (re == null)
            throw new IllegalArgumentException("Object not in Registry: " + id);
        else
            return re.getDirectory();
    }
    
    public DirectoryNode getDirectoryFor(StorableObject obj)
    throws IllegalArgumentException
    {
        ObjectManager.RegistryEntry re = registry_.lookup(obj.getId());
        
        if (re == null)
            throw new IllegalArgumentException("Object not in Registry: " + obj);
        else
            return re.getDirectory();
    }
    
    /**
     * Finds runs only if they passed through linkBusObj; an unknown name throws
     * IllegalArgumentException.
     */
    public ObservingRun getObservingRunByName(String name)
    throws IllegalArgumentException
    {
        ObjectManager.RegistryEntry re = obsRunRegistry_.lookupByName(name);
        
        if (re == null)
            throw new IllegalArgumentException("Observing run not in Registry: " + name);
        else
            return (ObservingRun) re.getObject();
    }
    
    protected boolean canDeleteDirectory(Media med, DirectoryNode dir)
    throws ObjectIOException
    {
        if (!super.canDeleteDirectory(med, dir))
            return false;
        
        // With one Folder item the method returns true, while one item of any other class, or two
        // or more items of any class, returns false.
        Summary[] items = listObjects(med, dir);
        
        // only an empty directory or one holding just its Folder may go
        if (items.length > 1 ||
                (items.length == 1 &&
                items[0].getObjectClass() != Folder.class))
        {
            return false;
        }
        
        return true;
    }
    
    protected void prepareDirectoryForDeletion(Media med, DirectoryNode dir)
    throws ObjectIOException
    {
        // The directory's Folder shares the directory id (see createDirectory), so it is deleted
        // along with the directory, but only if it is registered. A not-found error is logged and
        // ignored.
        if (registry_.lookup(dir.getId()) != null) {
            try {
                deleteBusObj(med, dir.getId(), Folder.class);
            } catch (ObjectNotFoundException ex) {
                stdlog_.error(ex);
            }
        }
    }
    
    public long createDirectory(Media med, DirectoryNode parent)
    throws ObjectIOException
    {
        // Takes the new directory's id from the Folder id sequence, so the directory and its
        // Folder can share one id.
        return createDirectory(med, parent,
        getNewId(med, Folder.class));
    }
    
    public void renameDirectory(Media med, DirectoryNode dir, String desc)
    {
        dir.setDescription(desc);
        // Changes the description in memory and tells directory listeners; nothing is written to
        // storage here.
        fireDirectoryEvent(3,
        med, dir, null);
    }
    
    /**
     * Keys are run names and values are registry entries. It only adds and reads, so entries stay
     * until the instance is replaced.
     */
    private static class ObsRunRegistry {
        
        private final Hashtable byName_ = new Hashtable();
        
        public void addByName(String name, ObjectManager.RegistryEntry re) {
            byName_.put(name, re);
        }
        
        public ObjectManager.RegistryEntry lookupByName(String name) {
            return (ObjectManager.RegistryEntry) byName_.get(name);
        }
    }
}
