/*
 * Exposes a StorageManager to remote callers over RMI: the constructor takes the manager, and
 * almost every method passes its arguments and result straight to it. The exception is
 * verifyTemplateSignatures, which looks up each requested instrument and template locally and
 * returns the names that are missing or whose version differs. A login flag is kept beside the
 * wrapped manager: loginUser sets it from the manager's answer, setUserId clears it, and toString
 * reports it. There is one wrapped manager per object, so a user id or login made through one call
 * is seen by every later call on the same object.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class RmiStorageManager
    extends UnicastRemoteObject
    implements RmiManagerInterface    {

    static final long serialVersionUID = -7771545424395597950L;
    /**
     * Wrapped manager that receives every forwarded call; it is set once in the constructor and
     * never replaced in this class.
     */
    private StorageManager stMgr_;
    /**
     * True only when the most recent loginUser call got true from the manager and no setUserId
     * call has come since; it starts false.
     */
    private boolean authenticated_  = false;
    /**
     * Logger used here only for the missing-instrument error in verifyTemplateSignatures.
     */
    private static Category stdlog_ = Category.getInstance(RmiStorageManager.class);


    /**
     * Extending UnicastRemoteObject means the superclass constructor exports this object for
     * remote calls, which is why RemoteException can be thrown here.
     */
    public RmiStorageManager( StorageManager stMgr )
        throws RemoteException    {

        stMgr_ = stMgr;
    }



    /**
    * Verify a list of template signature file info objects.
    *
    * @return a string list containing the names of templates which cannot
    * be verified. The list is empty if no problem with templates occours.
    */
    public String[] verifyTemplateSignatures( TemplateVersionInfo[] tvArr )
        throws ObjectIOException, RemoteException    {

        try {

          // Holds one entry per template that fails the check, in the same order as tvArr.
          Vector<String> vecErrMsg = new Vector<String>();

          for( int i=0 ; i<tvArr.length ; i++ ) {

            TemplateVersionInfo tvi = tvArr[i];

            TemplateSignature tSig = null;

            // The instrument is looked up by the requested name and version, so a template is
            // checked only against the instrument of the exact version named in its info object.
            Instrument instr = InstrumentList.getInstance().getInstrument(
                tvi.getInstrumentName(), tvi.getVersion());

            // A missing instrument is only logged; tSig stays null, so the template is still
            // reported as missing below.
            if( instr==null )    {
                stdlog_.error("Missing Instrument : " + tvi.getInstrumentName() + " v" + tvi.getVersion() );
            }
            else    {
            	tSig = TemplateSignatureFactory.getTemplate( instr, tvi.getTemplateName() );
            }

            if( tSig==null ) {
              // Templates that could not be found get a "- " prefix and use the requested name,
              // e.g. "- abc". Version mismatches below use the name from the found signature with
              // no prefix, which lets the two cases be told apart.
              vecErrMsg.addElement( "- " + tvi.getTemplateName() );
            }
            else    {

              // Versions are floats compared exactly. For example, 2.0f against 2.0f passes, while
              // 2.0f against 2.1f fails. Any difference is reported, including -1.0f on only one
              // side, because both inner branches add the name.
              if( tSig.getVersion() !=  tvi.getVersion() )    {

                if( tSig.getVersion() == -1.0f  || tvi.getVersion() == -1.0f )    {
                  vecErrMsg.addElement( tSig.getTemplateName() );
                }
                else    {
                  if( tvi.getVersion() != tSig.getVersion() ) {
                      vecErrMsg.addElement( tSig.getTemplateName() );
                  } // end if
                } // end if
              } // end if
            } // end if
          } // end for

          // copyInto fills an array sized to the list, so an input with no problems returns an
          // empty array rather than null.
          String[] retVal = new String[ vecErrMsg.size() ];
          vecErrMsg.copyInto( retVal );
          return retVal;
        } // end try
        catch( IOException e ) {
          throw new ObjectIOException( e );
        }
    } // end verifyTemplateSignatures


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public long getNewId( Class classObj, long version )
        throws ObjectIOException    {

        // Arguments, result and exceptions pass through unchanged. The same holds for every
        // forwarding method below except read, which also prints its exceptions first.
        return stMgr_.getNewId( classObj, version );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public DirectoryNode getRoot()
         throws ObjectIOException    {

        return stMgr_.getRoot();
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public void setUserId( int storageId )
        throws ObjectIOException    {

        // The login flag is cleared before the id changes, so a new id always starts
        // unauthenticated, even if the manager call then throws.
        authenticated_ = false;
        stMgr_.setUserId( storageId );

    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public int getUserId()    {

        return stMgr_.getUserId();

    }

    /**
    * Logs the user in through the storage manager.
    *
    * @return true if the storage manager accepted the login, false otherwise
    */
    public boolean loginUser( String username )
        throws ObjectIOException, RemoteException    {

	// A RuntimeException from the manager is printed and turned into a failed login. An
	// ObjectIOException passes through and leaves the previous flag value as it was.
	try {
        	authenticated_ = stMgr_.loginUser( username );
	}
	catch( RuntimeException ex ) {
		ex.printStackTrace();
        	authenticated_ = false;
	}

        return authenticated_;
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public DirectoryNode find( long tagValue, Class classObj )
        throws ObjectNotFoundException, ObjectIOException    {

        return stMgr_.find( tagValue, classObj );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public StorageManager.UnpackedStorableObject read( DirectoryNode dirNode, long tagValue, Class classObj )
        throws ObjectNotFoundException, ObjectIOException    {

	try {
        	// Both failure types are printed on the server side and then rethrown unchanged, so
        	// the remote caller still receives the original exception.
        	return stMgr_.read( dirNode, tagValue, classObj );
	}
	catch( ObjectIOException ex ) {
		ex.printStackTrace();
		throw ex;
	}
	catch( ObjectNotFoundException ex ) {
		ex.printStackTrace();
		throw ex;
	}
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public void write( DirectoryNode dirNode, long tagValue, Class classObj, StorageManager.UnpackedStorableObject uObj )
        throws ObjectIOException    {

        stMgr_.write( dirNode, tagValue, classObj, uObj );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public void update( DirectoryNode dirNode, long tagValue, Class classObj, StorageManager.UnpackedStorableObject uObj )
        throws ObjectIOException    {

        stMgr_.update( dirNode, tagValue, classObj, uObj );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public void delete( DirectoryNode dirNode, long tagValue, Class classObj )
        throws ObjectIOException        {

        stMgr_.delete( dirNode, tagValue, classObj );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public void move( long tagValue, Class classObj, DirectoryNode sourceDirNode, DirectoryNode destDirNode )
        throws ObjectNotFoundException, ObjectIOException    {

        stMgr_.move( tagValue, classObj, sourceDirNode, destDirNode );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public boolean createDirectory( DirectoryNode parentDirNode, long tagValue )
        throws ObjectIOException    {

        return stMgr_.createDirectory( parentDirNode, tagValue );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public boolean moveDirectory( DirectoryNode dirNodeFrom, DirectoryNode dirNodeTo )
        throws ObjectNotFoundException, ObjectIOException    {

        return stMgr_.moveDirectory( dirNodeFrom, dirNodeTo );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public boolean deleteDirectory( DirectoryNode dirNode )
        throws ObjectIOException    {

        return stMgr_.deleteDirectory( dirNode );
    }


    /**
    * Simply call the appropriate method in the StorageManager object
    */
    public Summary[] listObjects( DirectoryNode dirNode )
        throws ObjectIOException    {

        return stMgr_.listObjects( dirNode );
    }



    /**
    * This method simply delegates the call to the storage manager
    * instance
    */
    public boolean verifyObject( StorageManager.MultiObjSpec[] optArr )
        throws ObjectIOException    {

        // The whole spec array goes to the manager in one call, and its boolean answer is returned
        // as is.
        return stMgr_.verifyObject( optArr );
    }


    /**
    * This method simply delegates the call to the storage manager
    * instance
    */
    public byte[] downloadInstrumentPackage( String intName, float version )
        throws ObjectIOException, RemoteException    {

        // Returns the manager's byte array for the named instrument package and version without
        // looking at it.
        return stMgr_.downloadInstrumentPackage( intName, version );
    }


    /**
     * This method simply delegates the call to the storage manager
     * instance
     */
    public void checkIn( StorageManager.MultiObjSpec[] optArr )
        throws ObjectIOException    {

        stMgr_.checkIn( optArr );
    }


    /**
     * This method simply delegates the call to the storage manager
     * instance
     */
    public void checkOut( StorageManager.IdType[] idsToCheckOut )
        throws ObjectNotFoundException, ObjectIOException    {

        stMgr_.checkOut( idsToCheckOut );
    }


    /**
     * This method simply delegates the call to the storage manager
     * instance
     */
    public void multiStore( StorageManager.MultiObjSpec[] optArr )
        throws ObjectIOException    {

        stMgr_.multiStore( optArr );
    }



    /**
     * Builds the login flag and the wrapped manager's own string form into one line, e.g.
     * RmiStorageManager[auth=false, mgr=...].
     */
    public String toString()    {

        StringBuffer strBuf = new StringBuffer();
        strBuf.append( "RmiStorageManager[auth=" );
        strBuf.append( authenticated_ );
        strBuf.append( ", mgr=" );
        strBuf.append( stMgr_ );
        strBuf.append( "]" );

        return strBuf.toString();
    }

}
