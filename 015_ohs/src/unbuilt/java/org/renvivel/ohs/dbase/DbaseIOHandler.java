package org.renvivel.ohs.dbase;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * This class handles the low-level details of storing object data in a
 * database.
 */

public abstract class DbaseIOHandler
{
   /**
    * The user accessing the database.
    */

   protected int userId_;

   /**
    * The user id is stored as given; nothing here checks it.
    */
   public void setUserId(int id)
      { userId_ = id; }

   public int getUserId()
      { return userId_; }

   /**
    * Returns the class managed by this handler.
    */

   public abstract Class getManagedClass();

   /**
    * Creates a new instance of the object handled by this handler.
    */

   protected BusinessObject newInstance()
      { return (BusinessObject)
        ObjectFactory.getFactory().create(getManagedClass()); }

   /**
    * Read an object.
    */

   public abstract StorageManager.UnpackedStorableObject read(Statement stmt, long key)
            throws ObjectNotFoundException, ObjectIOException,
                   IOException, SQLException;

   /**
    * Read several objects by a related field.
    */

   public StorageManager.UnpackedStorableObject[] read(Statement stmt,
					String key, String value)
            throws ObjectNotFoundException, ObjectIOException,
                   IOException, SQLException
      { return null; }

   /**
    * Write an object.
    */

   public abstract void write(Statement stmt,
			      long key, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException;

   /**
    * Update an object.
    */

   public abstract void update(Statement stmt,
			       long key, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException, SQLException;

   /**
    * Update a top-level object.
    */

   public void update(Statement stmt, StorableObject obj)
            throws ObjectIOException, SQLException
      { }

   /**
    * Delete an object.
    */

   public abstract void delete(Statement stmt, long key)
            throws ObjectIOException, SQLException;

   /**
    * Lists the objects in the database.
    */

   public Summary[] listObjects(Statement stmt)
            throws ObjectIOException
      { return new Summary[0]; }
}
