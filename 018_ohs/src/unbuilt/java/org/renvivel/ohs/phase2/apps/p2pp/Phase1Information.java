package org.renvivel.ohs.phase2.apps.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/** 
 * Very simple class to hide some of the work involved with importing/refreshing
 * P2PP files from Phase1.  The negotiations with Phase1 are limited
 * to search by period.
 *<P>
 * For most of the methods there is a variant that sends status messages to a MessageListener.
 */
public class Phase1Information
	{
	/** For logging */
	private static Category stdlog_ = Category.getInstance(
		Phase1Information.phase1InformationClass_ == null ?
		(Phase1Information.phase1InformationClass_ = 
			loadClass("org.renvivel.ohs.phase2.apps.p2pp.Phase1Information")) :
		Phase1Information.phase1InformationClass_);


	/**
	 * This field has no initializer, so it keeps the value that the stdlog_ initializer above
	 * stored in it during class initialization.
	 */
	static Class phase1InformationClass_;
	static Class observingRunClass_;

	/** Utility for unenumerated means to catch ClassNotFoundException */
	static Class loadClass( String name )
		{
		try
			{ return Class.forName( name ); }
		catch( ClassNotFoundException exc )
			{ 
			// Should never occur, class must exist always
			throw new NoClassDefFoundError(
				exc.getMessage(  )
				);
			}
		}

	/**
	 * Interface to communicate messages to views, without knowing
	 *in advance how those messages will be treated.
	 */
	public interface MessageListener
		{
		/** To announce Information messages */
		public void infoMessage( String msg );
		/** To announce Error messages */
		public void errorMessage( String msg );
		}

	/** 
	 * Find all ObservingRun(s) with the given period.
	 * If <CODE>period == -1</CODE>, then all ObservingRun(s) are returned.
	 */
	public static Summary[] obsRunsForPeriod( int period ) throws ObjectIOException
		{
		// Requires Persistence.startup() to have run; before that getInstance() returns null.
		Persistence persist = Persistence.getInstance(  );
		DirectoryNode root = (DirectoryNode) persist.getRoot(
			Media.PHASE1_DB
			);
		Summary[] list = persist.listObjects( Media.PHASE1_DB, root );		
		Vector found = new Vector(  );
		for( int ln=0; ln < list.length; ln++ )	
			{
			Class objClass = list[ ln ].getObjectClass(  );
			// Exact class equality, so subclasses of ObservingRun are skipped.
			if( ( observingRunClass_ == null ?
				(observingRunClass_ = loadClass( "org.renvivel.ohs.dfs.ObservingRun" )) :
				observingRunClass_ ).equals( objClass ) )
				{
				// Is the period the one we are looking for
				Number per = (Number) list[ ln ].getPropertyValue( "period" );
				// A period of -1 accepts every run, including those without a period. Otherwise
				// runs with a null period are skipped.
				if( ( per != null && per.intValue(  ) == period ) || period == -1 )
					found.addElement( list[ ln ] ); 
				}
			}
		// Get the light weight list
		Summary[] simpleList = new Summary[ found.size(  ) ]; 
		found.copyInto( simpleList );
		return simpleList;
		} 

	/** Refresh a group of Observing runs given in a list.
	 * @return true if at least one of ObservingRun objects in the 
	 * associated list has been refreshed, false if none refreshed.
	 * Some of the items in the list may not be ObservingRun(s),
	 * then these are ignored.
	 */
	public static boolean refreshObsRuns(
		Summary[] list
	) throws ObjectNotFoundException, ObjectIOException
		{
		// With no listener, download errors go to the log.
		return refreshObsRuns( list, null );
		}

	/** Refresh a group of Observing runs given in a list,
	 * send a progress message along the way.
	 * @return true if at least one of ObservingRun objects in the 
	 * associated list has been refreshed, false if none refreshed.
	 * Some of the items in the list may not be ObservingRun(s),
	 * then these are ignored.
	 */
	public static boolean refreshObsRuns(
		Summary[] list, MessageListener info
	) throws ObjectNotFoundException, ObjectIOException
		{
		Persistence pers = Persistence.getInstance(  );
		DirectoryNode root = (DirectoryNode) pers.getRoot( Media.LOCAL );

		boolean didSomething = false;
		boolean reloadInstruments = false;
		boolean ipVersioningEnabled = AppConfig.getAppConfig(  ).isIPVersioningEnabled(  );
		boolean ipVersioningSingleIPMode = AppConfig.getAppConfig(  ).isIPVersioningSingleIPMode(  );
		
		// <instCode>_<ipVersion> (eg "UVES_10.0")
		// Keeps track of instruments/ip versions that have been cached
		// Key is on <instCode>_<ipVersion>
		Hashtable ipDownloaded = new Hashtable(  );

		for( int i=0; i < list.length; i++ )
			{
			Class cls = list[ i ].getObjectClass(  );
      
                        if (info != null) {
                          // The count covers every list item, including ones that are not runs.
                          info.infoMessage("Downloading Observing Run "+(i+1)+" of "+list.length+"...");
                        }
      
			if( ( observingRunClass_ == null ?
				(observingRunClass_ = loadClass( "org.renvivel.ohs.dfs.ObservingRun" )) :
				observingRunClass_ ).equals( cls ) )
				{
				ObservingRun remObsRun = 
					pers.getObservingRun( list[i].getId(  ) );

				// See if this Observing Run has already been imported and is in the
				// registry
				DirectoryNode backDir = subdirForObsRun( remObsRun.getId(  ) );

				// If the observing run has not yet been registered ( i.e. downloaded, 
				// copied from phase1 ) then create a new entry for it.
				if( backDir == null )
					{
					// Creates a directory for the run
					long newDirId = pers.createDirectory( Media.LOCAL, root );

					// A returned id of 0 is treated as failure to create the directory.
					if( newDirId == 0 )
						throw new ObjectIOException(
							"Cannot create local directory for observing run: "
							+ remObsRun.getId(  ) 
							);
					backDir = (DirectoryNode) root.getDirectory( newDirId );
					}
				
				ObservingRun backObsRun = null;
				try { 
					// An existing local run with the same id takes the remote properties.
					// Otherwise the remote run is deep-copied into backDir under its own id.
					backObsRun = (ObservingRun) pers.getBusObj(
						Media.LOCAL, 
						/* Check for a local copy with the same Id */
						list[ i ].getId(  ),
						( observingRunClass_ == null ?
							(observingRunClass_ = loadClass( "org.renvivel.ohs.dfs.ObservingRun" )) :
							observingRunClass_ )
						);
					/* Copy all the properties from the new obs run */
					remObsRun.copyProperties( 
						backObsRun.simpleProperties(  ), backObsRun 
						);
					} 
				catch( ObjectNotFoundException exc )
					{ 
					backObsRun = (ObservingRun) pers.deepCopy(  
						Media.LOCAL, backDir, remObsRun, remObsRun.getId(  )
						);
					}
				catch( IllegalAccessException exc )
					{
					throw new ObjectIOException( exc );
					}
				catch( InvocationTargetException exc )
					{
					// Report the underlying cause
					throw new ObjectIOException(
						exc.getTargetException(  )
						);
					}
				catch( NoSuchMethodException exc )
					{
					throw new ObjectIOException( exc );
					}

	
				// Ensure that the Folder has been (re)loaded into memory
				Folder openedFolder = FolderFactory.getFolder( Media.LOCAL, backDir );
				openedFolder.setObsRun( backObsRun );         

				// If Observing Run specifies unknown instrument package/version
				// then download it from the database
				if (ipVersioningEnabled && !ipVersioningSingleIPMode) {
					String instCode = backObsRun.getInstCode();
					float instVersion = backObsRun.getIPVersion();
					// For example, "UVES" and 10.0f give the key "UVES_10.0".
					String instPackCode = instCode+"_"+instVersion;
					
					// Try to download the IP only if it hasn't been downloaded
					// yet and not already in the local cache.
					if ( ipDownloaded.get(instPackCode) == null &&
						 !InstrumentList.getInstance().instrumentExists(backObsRun.getInstCode(), backObsRun.getIPVersion()) ) {
						try {
							Persistence.getInstance().downloadInstrumentPackage(instCode, instVersion);
							ipDownloaded.put(instPackCode,instPackCode);
						} catch (ObjectIOException exc) {
							// Download failures are reported, not thrown. The key is not recorded,
							// so a later run with the same package retries, and reloadInstruments
							// is still set.
							if (info==null)
								stdlog_.error( "Error downloading Observing Run: " + exc.getMessage(  ) );
							else
								info.errorMessage(exc.getMessage());
						}
						reloadInstruments = true;
					}
				}
				
				// Change the name of the folder if the name has been changed on
				// the server.
				openedFolder.setName( backObsRun.getName(  ) );
			
			
				// Say something happened
				didSomething = true;
				}
			}
	
		// Load the new Instrument PIS back into memory now
		if( reloadInstruments )
			{
			// The instrument list is reloaded once after the loop rather than once per run.
			if (info!=null)
				info.infoMessage("Reading Instrument data...");   
			try
				{ InstrumentList.reloadInstrumentList(  ); } 
			catch( org.renvivel.ohs.instruments.InstrumentException exc ) 
				{ throw new ObjectIOException( exc.getMessage(  ) ); } 
			}

		return didSomething;
		}

	private static DirectoryNode subdirForObsRun( long obsId )
		{
		Persistence pers = Persistence.getInstance(  );
		// Checked first because getDirectoryFor throws for unregistered ids.
		if( pers.isInRegistry( obsId ) )
			return pers.getDirectoryFor( obsId );	

		return null;		
		}
	}
