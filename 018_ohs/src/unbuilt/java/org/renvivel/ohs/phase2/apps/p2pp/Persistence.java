package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Tool to manage persistence of business objects.  Manages and hides the interaction between
 * local and database storage of business objects, and the associations of business objects
 * and "folders".  Communicates mainly through the
 * <b>standard business methods</b> that all business objects respond to.
 * <p>
 * The primary responsibilities addressed here are:<OL>
 * <LI>Provide localized access to folder structure</LI>
 * <LI>Persist business objects locally</LI>
 * <LI>Persist business objects remotely</LI>
 * </OL>
 * <p>This class is a singleton: an instance of this class is returned by <CODE>getInstance()</CODE>.
 */

public class Persistence extends OHSPersistence 
	{
	/** Cached class objects, loaded on first use */
	static Class persistenceClass_;
	/**
	 * Filled on first use by the canDeleteDirectory, prepareDirectoryForDeletion and
	 * createDirectory calls. persistenceClass_ is filled by the stdlog_ initializer below.
	 */
	static Class folderClass_;

	/** For logging */
	private static Category stdlog_ = Category.getInstance(
		persistenceClass_ == null ?
		(persistenceClass_ = 
				loadClass("org.renvivel.ohs.phase2.apps.p2pp.Persistence")) :
		persistenceClass_);
	/** CVS revision identifier */
	private final String rcsid = "$Id: Persistence.java,v 1.2 2002/10/09 15:42:32 devuser Exp $";

	/** Shared instance */
	private static Persistence instance_;
	/** Registry of Observing Runs, indexed on ObservingRun.name.  Entries are added
	 * by linkBusObj() using the addByName() method.
	 */
	private ObsRunRegistry obsRunRegistry_ = new ObsRunRegistry();

	/** User Identifier */
	protected int userId_ = -1;
	

	/** Gets a shared instance for use by FolderNode or any other classes directly linked to the folder
	 * structure.
	 */
	public static Persistence getInstance(  ) { return instance_; }

	/** Sets the shared instance and registers it as the ObjectManager.
	 */
	public static void setInstance( Persistence instance )
	{
	// Assigned first, so getInstance() returns the same object that ObjectManager now holds.
	instance_ = instance;
	ObjectManager.setObjectManager( instance_ );
	}


	/** Creates the shared instance and starts the automatic saving service.
	 */
	public static void startup( 
	)
	{
	// The auto saver starts only after the new instance is registered.
	setInstance( new Persistence(  )  );
	getInstance(  ).startAutoSaver(  );
	}

	public void shutdown(
	)
	{
	// The auto saver is stopped before the pooled connections close. The superclass shutdown comes
	// last.
	stopAutoSaver(  );
	
	/* Close all the connections */
	ConnectionPool.shutdown(  );
	
	super.shutdown(  );
	}

	/** Starts up automatic saving service */
	protected void startAutoSaver(
	) { AutoSaver.startAutoSaver(  ); }
	/** Shuts down AutoSaver service when P2PP shuts down */
	protected void stopAutoSaver(
	) { AutoSaver.stopAutoSaver(  ); }

	/** Creates a new shared instance through startup().
	 */
	public void createNewInstance(
	)
	{
	// Replaces the static shared instance. It does not act on this object.
	startup(  );
	}

	/** Removes StorableObject from automated queueing mechanism */
	protected void dequeueObject(
		StorableObject obj
	)
	{
	// When no auto saver exists, this does nothing.
	AutoSaver auto = AutoSaver.getAutoSaver(  );
	if( auto != null )
		auto.removeFromQueue( obj );
	}

	/** Adds StorableObject to automated queueing mechanism */
	public void queueObject(
		StorableObject obj
	)
	{
	// When no auto saver exists, this does nothing.
	AutoSaver auto = AutoSaver.getAutoSaver(  );
	if( auto != null )
		auto.addToQueue( obj );
	}



	/** Links BusinessObject into persistent structure in the given Media and DirectoryNode.
	 * This method overrides the super so that the ObservingRun objects get
	 * indexed.
	 */
	protected void linkBusObj(
		Media mask
	,	DirectoryNode dir
	,	boolean withOffSprings
	,	StorableObject obj
	) 
	{
	// The superclass links first, so the registry already holds an entry for this id. The index is
	// a Hashtable, so a second run with the same name replaces the first, and a null name or entry
	// throws NullPointerException.
	super.linkBusObj( mask, dir, withOffSprings, obj );
	
	if( obj instanceof ObservingRun )
		{
		ObjectManager.RegistryEntry reg = 
			registry_.lookup( obj.getId(  ) );
		obsRunRegistry_.addByName( obj.getName(  ), reg );
		}
	}
	
	/** Checks the CalibrationBlock and its descendants out of the database and
	 * marks the local copy as checked out.
	 */
	public void checkOut( 
		CalibrationBlock cal 
	) throws ObjectNotFoundException, ObjectIOException
	{
	StorageManager dbase = getStorageManager( Media.DBASE );
	BusinessObject[] all = allDescendantsOf( cal );
	StorageManager.IdType[] ids = new StorageManager.IdType[ all.length ];
	CalibrationBlock local = null;
	boolean calNotFound = false;
	try
		{
		local = (CalibrationBlock) getBusObj( 
			Media.LOCAL, cal.getCloneParentId(  ), cal.getClass(  )
			);
		for( int i=0; i < all.length; i++ )
			{
			BusinessObject db = all[i];
			/* Refresh the copy from the Phase 2 database */
			try 
				{ 
				// A refresh failure is announced and the method returns before anything is
				// dequeued or checked out.
				refreshBusObj( 
					Media.PHASE2_DB, db.getId( ), db.getClass(  )
					); 
				} 
			catch( org.renvivel.ohs.utilities.ObjectIOException exc )
				{
				ErrorMessages.announceIOError( null, exc );
				return;
				}
			catch( org.renvivel.ohs.persistence.ObjectNotFoundException exc )
				{
				ErrorMessages.announceNoObject( null, exc );
				return;
				}
			/* A descendant without a local copy is skipped */
			BusinessObject clone;
			try
				{
				clone = (BusinessObject) getBusObj( 
					Media.LOCAL, db.getCloneParentId(  ), db.getClass(  )
					);
				}
			catch( org.renvivel.ohs.persistence.ObjectNotFoundException exc )
				{
				stdlog_.debug( "No local clone for descendant " + db.getId( ) );
				continue;
				}
			db.copyProperties( 
				db.simpleProperties( ), clone  
				);
			}
		} catch( java.lang.reflect.InvocationTargetException exc )
			{
			// The stack trace is printed before the reflective failure is wrapped and rethrown.
			exc.getTargetException(  ).printStackTrace(  );
			throw new ObjectIOException(
				exc.getTargetException(  )
				);
			} catch( java.lang.NoSuchMethodException exc )
			{
			throw new ObjectIOException( exc );
			} catch( java.lang.IllegalAccessException exc )
				{
				throw new ObjectIOException( exc );
				} catch( org.renvivel.ohs.persistence.ObjectNotFoundException exc )
			{
			// A missing local copy of the block stops the property copying. Check-out then
			// continues, and a replacement is built further down.
			calNotFound = true;
			}
	// Every descendant is removed from the auto-save queue before the database check-out.
	for( int i=0; i < all.length; i++ ) 
		{ 
		ids[ i ] = new StorageManager.IdType( all[i].getId(  ), all[i].getClass(  ) );
		dequeueObject( all[i] );
		}
	// Registry entries for all ids are removed whether the check-out succeeds or throws.
	try { dbase.checkOut( ids ); } 

	catch( org.renvivel.ohs.utilities.ObjectIOException exc )
		{
		for( int i=0; i < ids.length; i++ )
			registry_.remove( ids[i].id );
		throw exc;
		}
	catch( org.renvivel.ohs.persistence.ObjectNotFoundException exc )
		{
		for( int i=0; i < ids.length; i++ )
			registry_.remove( ids[i].id );
		throw exc;
		}
	for( int i=0; i < ids.length; i++ )
		registry_.remove( ids[i].id );

	// Only status "D" or "-" leads to marking the local copy. For any other status, local is left
	// unchanged.
	if( cal.getStatus(  ).equals( "D" ) || 
		cal.getStatus(  ).equals( "-" ) ) 
		{
		/* Create a new (replacement) CalibrationBlock for the parent dir */
		if( calNotFound == true )
			{
			// There is no local copy, so one is deep-copied into the run's directory under the
			// clone parent id. It then takes cal's id as its database id.
			ObservingRun parent = cal.getObsRun(  );
			local = (CalibrationBlock) deepCopy( 
				Media.LOCAL, getDirectoryFor( parent.getId(  ) ), cal, cal.getCloneParentId(  )
				);
			/* Fix the Dbase Id */
			local.setDbaseId( cal.getId(  ) );
			}

		local.setStatus( "P" );
		local.recursiveMarkCheckedOut(  );
		}
	}
		
	/** Downloads the Instrument Package associated with the given instrument/version into the 
	 * configured IP cache directory.  
	 */
	public void downloadInstrumentPackage( 
		 String instCode
		,float ipVersion
	) throws ObjectIOException
	{
	StorageManager dbase = getStorageManager( Media.DBASE );
	String cacheDir = AppConfig.getAppConfig(  ).getIPVersionIPCache(  );

	// A null or empty cache setting is rejected before the database is contacted.
	if( cacheDir == null || cacheDir.length() == 0 )
		throw new ObjectIOException(
			"Instrument Cache directory is not "
			+ " configured in the config files. "
			+ " config key: " + "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER"
			);

	File cacheDirBase = new File( cacheDir );

	byte[] zipped = null;
	// The whole package is held in memory as one byte array.
	zipped = dbase.downloadInstrumentPackage( instCode, ipVersion );
	ByteArrayInputStream bs = new ByteArrayInputStream( zipped );
	try
		{
		ZipUtils.extract( 
			bs, cacheDirBase.getAbsolutePath( ), null, true 
			);
		} catch( java.io.IOException exc ) { throw new ObjectIOException( exc ); }
	}



	/** Submits the CalibrationBlock to the database to check the validity of its signature.
	 * @return <CODE>true</CODE> if the signature is valid.
	 */
	public boolean verifyObject( 
		CalibrationBlock obj ) throws ObjectIOException
	{
	DirectoryNode dbase = (DirectoryNode) getRoot( Media.DBASE );
	// Builds a temporary DBASE copy under the block's database id. The finally clause forgets it
	// whether verification succeeds or throws.
	CalibrationBlock dbaseClone = (CalibrationBlock) deepCopy( 
		Media.DBASE, dbase, obj, obj.getDbaseId(  ) 
		);

	boolean isValid = false; 
	try
		{
		StorageManager.MultiObjSpec[] mSpec = toMultiObjSpecArray(
			dbaseClone 
			);
		// Uses whichever storage manager the registry associates with the clone's id.
		isValid = registry_.lookup( 
			dbaseClone.getId(  ) 
			).getStorageManager(  ).verifyObject( 
			mSpec
			);	
		} 
	catch( ObjectIOException exc )
		{ throw exc; }
	finally
		{ forgetBusObj( Media.DBASE, dbaseClone.getId(  ), dbaseClone.getClass(  ) ); }
	return isValid;	
	}

	/** Submit the CalibrationBlock to the Dbase for check-in */
	public void checkIn( 
		CalibrationBlock obj ) throws ObjectIOException
	{
	DirectoryNode dbase = (DirectoryNode) getRoot( Media.DBASE );
	CalibrationBlock dbaseClone = (CalibrationBlock) deepCopy( 
		Media.DBASE, dbase, obj, obj.getDbaseId(  ) 
		);
	try
		{
		// The status is set on the clone before the spec is built, so "D" is what gets submitted.
		dbaseClone.setStatus( "D" );
		StorageManager.MultiObjSpec[] mSpec = toMultiObjSpecArray(
			dbaseClone 
			);
	
		registry_.lookup( 
			dbaseClone.getId(  ) 
			).getStorageManager(  ).checkIn( 
			mSpec
			);	
		
		/* The checked-in objects are no longer new */
		for( int i=mSpec.length-1; i >= 0; i-- )
			{ 
			StorableObject dbObj = mSpec[i].obj.getObject(  );
			registry_.lookup( dbObj.getId(  ) ).setNew( false );
			}

		// Database ids are copied from the temporary clone back to the local block before the
		// clone is forgotten.
		setDbaseIds( obj, dbaseClone );
		obj.setStatus( "D" );

		obj.setStatus( "D" );
		obj.recursiveMarkCheckedIn(  );
		} 
	catch( ObjectIOException exc )
		{ throw exc; }
	finally
		{ forgetBusObj( Media.DBASE, dbaseClone.getId(  ), dbaseClone.getClass(  ) ); }
	}




	/**
	 * Asks the storage manager of the given media to verify the template signatures.
	 * @return the verification result for the given
	 * array of {@link org.renvivel.ohs.instruments.TemplateVersionInfo}
	 */
	public String[] verifyTemplateSignatures(
		Media mask,
		TemplateVersionInfo[] tmpl
	) throws ObjectIOException
	{
	return getStorageManager( mask ).verifyTemplateSignatures( tmpl );
	}

	/**
	 * Get the DirectoryNode containing the object with
	 * the given id.  This method is used by the classes mapping and managing
	 * the Folder structure, so that navigation through the tree will
	 * return the corresponding BusinessObject.
	 *
	 * @param id Unique long identifier associated with
	 * the object
	 */
	public DirectoryNode getDirectoryFor( long id ) throws IllegalArgumentException
	{
	// An unregistered id throws IllegalArgumentException instead of returning null.
	ObjectManager.RegistryEntry dirEnt = registry_.lookup( id );
	if( dirEnt == null )
		throw new IllegalArgumentException(
			"Object not in Registry: " + id 
			);
	return dirEnt.getDirectory(  );
	}

	/**
	 * Get the DirectoryNode containing the given object.  This method is used by the
	 * classes mapping and managing the Folder structure, so that
	 * navigation through the tree will return the corresponding BusinessObject.
	 *
	 * @param obj The object whose parent directory is to be found
	 */
	public DirectoryNode getDirectoryFor( 
		StorableObject obj 
	) throws IllegalArgumentException
	{
	ObjectManager.RegistryEntry dirEnt = registry_.lookup( obj.getId(  ) );
	if( dirEnt == null )
		throw new IllegalArgumentException(
			"Object not in Registry: " + obj 
			);
	return dirEnt.getDirectory(  );
	}

	/**
	 * Get the ObservingRun with the given name.  This method is used by the
	 * classes mapping and managing the Folder structure, so that navigation through the tree will
	 * return the corresponding BusinessObject.
	 *
	 * @param name The name of the observing run
	 */
	public ObservingRun getObservingRunByName( 
		String name ) throws IllegalArgumentException
	{
	// Finds only runs that have passed through linkBusObj on this instance.
	ObjectManager.RegistryEntry dirEnt = obsRunRegistry_.lookupByName( name );
	if( dirEnt == null )
		throw new IllegalArgumentException(
			"Observing run not in Registry: " + name 
			);
	return (ObservingRun) dirEnt.getObject(  );
	}

	/** Overload the default to restrict the deletion to directories that are
	 * empty or contain only a Folder.
	 */	
	protected boolean canDeleteDirectory(
		Media mask,
		DirectoryNode dir
	) throws ObjectIOException
	{
	// Both the superclass rule and the Folder rule must pass.
	if( ! super.canDeleteDirectory( mask, dir ) )
		return false;

	/* Do not enable delete of directories with anything other than
	 * a Folder */
	Summary[] offspring = listObjects( mask, dir );
	// Deletable only when the directory is empty or holds exactly one object whose class is
	// exactly Folder. A subclass of Folder does not match.
	if( offspring.length == 0 || 
		( offspring.length == 1 && 
		offspring[0].getObjectClass(  ) == 
		( folderClass_ == null ?
			(folderClass_ = loadClass("org.renvivel.ohs.p2pp.Folder")) :
			folderClass_ ) ) )
		return true;
	return false;
	}

	/** Overload to delete any Folder instance before deleting the directory.
	 */
	protected void prepareDirectoryForDeletion(
		Media mask,
		DirectoryNode dir
	) throws ObjectIOException
	{
	// The Folder is deleted under the directory's own id. An unregistered id skips the deletion. A
	// missing Folder is only logged, so the directory deletion still proceeds.
	if( registry_.lookup( dir.getId(  ) ) != null )
		{
		try { deleteBusObj( mask, dir.getId(  ), 
			( folderClass_ == null ?
			folderClass_ = loadClass("org.renvivel.ohs.p2pp.Folder") :
			folderClass_ ) ); }
		catch( org.renvivel.ohs.persistence.ObjectNotFoundException exc )
			{ stdlog_.error( exc ); }
		}
	}

	/** Override to create the directory with a new Folder id.
	 */
	public long createDirectory(
		Media dir
	,   DirectoryNode parent
	) throws ObjectIOException
	{
	// The directory gets its id from getNewId for the Folder class. So the directory and its
	// Folder share one id, which prepareDirectoryForDeletion relies on.
	return createDirectory(
		dir, parent,
		getNewId( dir, 
			( folderClass_ == null ?
			folderClass_ = loadClass("org.renvivel.ohs.p2pp.Folder") :
			folderClass_ ) )
		);
	}

	/** 
	 * Rename the directory by changing its description and firing a
	 * rename event.
	 */
	public void renameDirectory(
		Media mask,
		DirectoryNode dir, String name
	)
	{
	dir.setDescription( name );
	fireDirectoryEvent( 
		3, 
		mask, dir, null 
		);
	}

	/** Utility for unenumerated means to catch ClassNotFoundException */
	static Class loadClass( String name )
		{
		try
			{
			// The checked exception becomes an Error, so callers need no handler.
			return Class.forName( name );
			}
		catch( ClassNotFoundException exc )
			{ 
			// Should never occur, class must exist always
			throw new NoClassDefFoundError(
				exc.getMessage(  ) 
				);
			}
		}

	/** Maps ObservingRun names to {@link ObjectManager.RegistryEntry} instances that hold the object */
	static private class ObsRunRegistry
		{
		/** Maps ObservingRun names to {@link ObjectManager.RegistryEntry} instances that hold the object */
		private final Hashtable byName_ = new java.util.Hashtable(  );
	
		/** Add the entry associated with the ObservingRun name to index */
		public void addByName(
			String name,
			ObjectManager.RegistryEntry entry
		)
			{ byName_.put( name, entry ); }
	
		/** Gets the entry for the ObservingRun name, null if not present. */
		public ObjectManager.RegistryEntry lookupByName(
			String name
		)
			{ return (ObjectManager.RegistryEntry) 
			byName_.get( name ); }
	}
}
