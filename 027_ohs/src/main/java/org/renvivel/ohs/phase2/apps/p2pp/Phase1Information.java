package org.renvivel.ohs.phase2.apps.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Provides a set of simple services in response to queries about Phase 1
 * related information. 
 *
 */
public class Phase1Information{

    private static Logger stdlog_
        = Logger.getLogger(org.renvivel.ohs.phase2.apps.p2pp.Phase1Information.class);
        
    public interface MessageListener{
    	public void infoMessage(String msg);
    	public void errorMessage(String msg);
    }
    

    /**
     * Returns a list with filtered out the 
     * observing runs specific for a period 
     */
    public static Summary[] obsRunsForPeriod(int chosenPeriod) throws ObjectIOException {
	Persistence objMgr = Persistence.getInstance();

	DirectoryNode dbRoot = objMgr.getRoot(Media.PHASE1_DB);
	Summary[] summ = objMgr.listObjects(Media.PHASE1_DB, dbRoot);
	Vector<Summary> selected = new Vector<Summary>();
	for( int j=0; j < summ.length; j++ ){
	    Class objType = summ[j].getObjectClass();
	    if( ObservingRun.class.equals(objType) ){
		Number period =
		    (Number)summ[j].getPropertyValue("period");
		// && binds tighter than ||, so -1 selects every observing run, even one with no period.
		// Otherwise the period must equal chosenPeriod, e.g. 80.0 matches 80 via intValue.
		if( period != null && period.intValue() == chosenPeriod
		    || chosenPeriod == -1)
		    {
			selected.addElement(summ[j]);
		    }
	    }
	}
	// Summaries that are not observing runs are dropped, and an empty result gives a zero-length
	// array.
	Summary[] result = new Summary[selected.size()];
	selected.copyInto(result);
	return result;
    }   
    

    /**
     * Refreshes the observing runs without a message listener; errors are logged.
     */
    public static boolean refreshObsRuns(Summary[] ids) throws ObjectNotFoundException, ObjectIOException
    {return refreshObsRuns(ids, null);
    }
    
    /**
     * Refreshes the observing runs, reporting progress and errors to the listener.
     */
    public static boolean refreshObsRuns(Summary[] ids, MessageListener listener)
	throws ObjectNotFoundException, ObjectIOException
    {
	Persistence objMgr = Persistence.getInstance();

	//
	//  This is the local (PHASE1 repository image) root.
	DirectoryNode locRoot = objMgr.getRoot(Media.LOCAL);

	boolean downloadedAnObservingRun = false;
	boolean refreshInstrumentList = false;
	
	boolean ipVersioningEnabled = AppConfig.getAppConfig().isIPVersioningEnabled();
	boolean singleIPMode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
	
	Hashtable newInstruments = new Hashtable();
	for( int j=0; j<ids.length; j++ ){
	    Class objType = ids[j].getObjectClass();
	     if(listener != null){
            // The count is 1-based and includes every summary, e.g. "Downloading Observing Run 2
            // of 5...".
            listener.infoMessage("Downloading Observing Run "+(j+1)+" of "+ids.length+"...");
        }
	    if( ObservingRun.class.equals(objType) ){
            //Download the observing run
            ObservingRun dbOR = objMgr.getObservingRun(ids[j].getId());
            // A run already in the registry reuses its directory. Otherwise a new subdirectory is
            // created under the local root.
            DirectoryNode orNode = subdirForObsRun(dbOR.getId());
            if( orNode == null ){
                //  Create a subdirectory of the root PHASE1 object store
                //  for this observing run.
                long subdirId = objMgr.createDirectory(Media.LOCAL, locRoot);
                // A returned id of 0 is treated as a failed directory creation.
                if( subdirId == 0 )
                throw new ObjectIOException("Cannot create local directory for observing run: "
                        +dbOR.getId());
                orNode = locRoot.getDirectory(subdirId);
            }
            ObservingRun locOR;
            
            //Get the local copy of the observing run. If it does not exist it
            //will be deep copied from the db copy.
            try{
                // An existing local copy only gets its simple properties overwritten from Phase 1.
                // A missing one is deep copied under the same id.
                locOR = (ObservingRun)objMgr.getBusObj(Media.LOCAL,
                ids[j].getId(),
                ObservingRun.class);
                String[] properties = locOR.simpleProperties();
                //copy the phase1 properties over to the local copy.
                dbOR.copyProperties(properties, locOR);
            }
            catch(ObjectNotFoundException e){
                //Assumed this o.r. is new for that period and deep copied from the db copy.
                locOR = (ObservingRun)objMgr.deepCopy(Media.LOCAL, orNode, dbOR, dbOR.getId());
            } catch(IllegalAccessException e){
                throw new ObjectIOException(e);
            } catch(InvocationTargetException e){
                throw new ObjectIOException(e.getTargetException());
            } catch(NoSuchMethodException e){
                throw new ObjectIOException(e);
            }

            // The directory's Folder is bound to the local run and later named after it.
            Folder folder = FolderFactory.getFolder(Media.LOCAL, orNode);
            folder.setObsRun(locOR);

            //Test if the instrument package has been downloaded but only when
            //ip versioning is enabled and the application is not in single ip mode
            if (ipVersioningEnabled && !singleIPMode){
                // A missing instrument package is only reported, either logged or sent to the
                // listener. The run is still linked and counted.
                if (!InstrumentList.getInstance().instrumentExists(locOR.getInstCode(), locOR.getIPVersion())
                        && !Persistence.getInstance().isInstrumentWithNoIP(locOR.getInstCode())){
                    String errMsg = "Error downloading IP for Observing Run: "+locOR.getName()+" IP: "+
                        locOR.getInstCode()+" v"+locOR.getIPVersion();
                    if(listener == null){
                       stdlog_.error(errMsg);
                    }
                    else{
                    	listener.errorMessage(errMsg);
                    }
                }
            }
            folder.setName(locOR.getName());
            downloadedAnObservingRun = true;
        }
	}

	if(refreshInstrumentList){
	    //
	    //  Reset the list of instruments available.
	    try{
	        if(listener != null){
	            listener.infoMessage("Reading Instrument data...");
	        }
	        String instDir = AppConfig.getAppConfig().getInstrumDir();
            String ipCacheDir = AppConfig.getAppConfig().getIPVersionIPCache();
            
	        InstrumentList.reloadInstrumentList(singleIPMode, instDir, ipCacheDir);
	    }
	    catch(InstrumentException ie){
	        throw new ObjectIOException(ie.getMessage());
	    }
	}

	// True when at least one observing run was processed.
	return downloadedAnObservingRun;
    }

    private static DirectoryNode subdirForObsRun(long id){

	Persistence objMgr = Persistence.getInstance();

	// Returns null when the run is not registered, which leads the caller to create a directory.
	if(objMgr.isInRegistry(id))
	    return objMgr.getDirectoryFor(id);
	
	return null;
    }
}
