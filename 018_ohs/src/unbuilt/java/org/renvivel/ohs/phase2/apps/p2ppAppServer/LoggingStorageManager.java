/*
 * Wraps another StorageManager so that each storage operation overridden here is recorded in a
 * Logger. Each method first writes a start entry with the operation name and a short summary of
 * its arguments. It then forwards the call unchanged to the decorated manager through super,
 * writes a success entry (a failure entry for a rejected login) and returns the delegate's result.
 * If the delegate throws a RuntimeException or a checked exception that the method catches, an
 * exception entry is written and the same exception object is rethrown, so callers still see the
 * delegate's behaviour. The logger is the only state the class adds, and setUserId also keeps the
 * logger's user id in step with the storage manager's.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;

import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DecoratorStorageManager;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.Logger;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Only the methods overridden here write to this logger; any other operation inherited from
 * DecoratorStorageManager passes through without entries from it.
 */
public class LoggingStorageManager
  extends DecoratorStorageManager
{
  /**
   * Receives every start, success, failure and exception entry; it is set once in a constructor
   * and never reassigned.
   */
  private Logger logger_;
  private SimpleDateFormat isoTimeFormat_;

  /**
   * Builds a Logger of its own over the given writer; the decorated manager goes to the
   * superclass, which the super calls below reach.
   */
  public LoggingStorageManager(BufferedWriter out, StorageManager storageManager)
    {
      super(storageManager);

      logger_ = new Logger(out);
    }

  /**
   * Takes a Logger from the caller instead, so several components can write into one log.
   */
  public LoggingStorageManager(Logger logger, StorageManager storageManager)
    {
      super(storageManager);

      logger_ = logger;
    }

  public void setUserId(int userId)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("setUserId", String.valueOf(userId));
	  super.setUserId(userId);
	  // Runs only after the delegate accepted the id, so if super.setUserId throws, the logger's
	  // user id stays as it was.
	  logger_.setUserId(userId);
	  logger_.logSuccess("setUserId");
	}
      catch (RuntimeException ex)
	{
	  // Catching the unchecked and the checked type in separate clauses lets each rethrow keep its
	  // own static type, so the throws clause needs to list only ObjectIOException.
	  logger_.logException("setUserId", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("setUserId", ex);
	  throw ex;
	}
    }

  public int getUserId()
    {
      try
	{
	  logger_.logStart("getUserId", "");
	  int ret = super.getUserId();
	  logger_.logSuccess("getUserId");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  // getUserId declares no checked exception, so a RuntimeException is the only thing caught
	  // here; an Error passes through without an entry.
	  logger_.logException("getUserId", ex);
	  throw ex;
	}
      
    }

  public DirectoryNode getRoot()
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("getRoot", "");
	  DirectoryNode ret = super.getRoot();
	  // The success entry is written only once the delegate has returned, so a throwing getRoot
	  // leaves a start entry followed by an exception entry.
	  logger_.logSuccess("getRoot");

	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("getRoot", ex);

	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("getRoot", ex);

	  throw ex;
	}
    }

  public byte[] downloadInstrumentPackage(String tplClassname, float pkgVersion)
    throws ObjectIOException
    {
      try
	{
	  // The detail joins class name and version: tplClassname "Foo" with pkgVersion 1.5f gives
	  // "download ip for Foo v1.5", and since float concatenation uses Float.toString, 2f prints
	  // as "v2.0".
	  logger_.logStart("downloadInstrumentPackage", "download ip for " + tplClassname + " v" + pkgVersion);
	  byte[] ret = super.downloadInstrumentPackage(tplClassname, pkgVersion);
	  logger_.logSuccess("downloadInstrumentPackage");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("downloadInstrumentPackage", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("downloadInstrumentPackage", ex);
	  throw ex;
	}
    }

  public String[] verifyTemplateSignatures(TemplateVersionInfo[] verifyVersions)
    throws ObjectIOException
    {
      try
	{
	  // verifyVersions.length is read before delegating, so a null array throws
	  // NullPointerException here; the RuntimeException clause logs and rethrows it without the
	  // delegate being called.
	  logger_.logStart("verifyTemplateSignatures", verifyVersions.length + " templates to verify");
	  String[] ret = super.verifyTemplateSignatures(verifyVersions);
	  logger_.logSuccess("verifyTemplateSignatures");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("verifyTemplateSignatures", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("verifyTemplateSignatures", ex);
	  throw ex;
	}
    }

  public Media getMedia()
    {
      try
	{
	  logger_.logStart("getMedia", "");
	  Media ret = super.getMedia();
	  logger_.logSuccess("getMedia");

	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("getMedia", ex);
	  throw ex;
	}
    }

  public long getNewId(Class objClass, long source)
    throws ObjectIOException
    {
      try
	{
	  // The class name is logged before the source, the reverse of find, read and write; a null
	  // objClass fails here before super.getNewId runs.
	  logger_.logStart("getNewId", objClass.getName(), String.valueOf(source));
	  long ret = super.getNewId(objClass, source);
	  logger_.logSuccess("getNewId");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("getNewId", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("getNewId", ex);
	  throw ex;
	}
    }

  public void initialise()
    throws ObjectIOException
    {
      try
	{
	  // The logger accepts a name alone, or a name with one or two details, as the calls in this
	  // class show.
	  logger_.logStart("initialise");

	  super.initialise();
	  logger_.logSuccess("initialise");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("initialise", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("initialise", ex);
	  throw ex;
	}
    }

  public boolean loginUser(String userName)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("loginUser", userName);
	  boolean ret;

	  // The assignment inside the condition keeps the delegate's answer in ret; false is a normal
	  // rejected login, logged as a failure rather than an exception, and is still returned.
	  if ((ret = super.loginUser(userName)) == true)
	    {
	      logger_.logSuccess("loginUser");
	    }
	  else
	    {
	      logger_.logFailure("loginUser");
	    }
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("loginUser", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("loginUser", ex);
	  throw ex;
	}
    }

  public DirectoryNode find(long source, Class objClass)
    throws ObjectNotFoundException,
	   ObjectIOException
    {
      try
	{
	  // A lookup miss arrives as ObjectNotFoundException and is recorded as an exception entry,
	  // not as a failure entry like a false loginUser.
	  logger_.logStart("find", String.valueOf(source), objClass.getName());
	  DirectoryNode ret = super.find(source, objClass);
	  logger_.logSuccess("find");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("find", ex);
	  throw ex;
	}
      catch (ObjectNotFoundException ex)
	{
	  logger_.logException("find", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("find", ex);
	  throw ex;
	}
    }

  public StorageManager.UnpackedStorableObject read(DirectoryNode from, long source, Class objClass)
    throws ObjectNotFoundException,
	   ObjectIOException
    {
      try
	{
	  // Only source and class name are recorded; the directory node from is passed to the delegate
	  // but left out of the log.
	  logger_.logStart("read", String.valueOf(source), objClass.getName());
	  StorageManager.UnpackedStorableObject ret = super.read(from, source, objClass);
	  logger_.logSuccess("read");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("read", ex);
	  throw ex;
	}
      catch (ObjectNotFoundException ex)
	{
	  logger_.logException("read", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("read", ex);
	  throw ex;
	}
    }

  public void write(DirectoryNode to, long source, Class clazz, StorageManager.UnpackedStorableObject objToStore)
    throws ObjectIOException
    {
      try
	{
	  // The stored object itself is not logged, only its source and class name.
	  logger_.logStart("write", String.valueOf(source), clazz.getName());
	  super.write(to, source, clazz, objToStore);
	  logger_.logSuccess("write");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("write", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("write", ex);
	  throw ex;
	}
    }

  public void multiStore(StorageManager.MultiObjSpec[] objects)
    throws ObjectIOException
    {
      try
	{
	  // The third detail is the obj of the first element only, so at least one element is needed:
	  // an empty array raises ArrayIndexOutOfBoundsException here, which the RuntimeException
	  // clause logs and rethrows before super.multiStore is called.
	  logger_.logStart("multiStore", objects.length + " elements", objects[0].obj);
	  super.multiStore(objects);
	  logger_.logSuccess("multiStore");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("multiStore", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("multiStore", ex);
	  throw ex;
	}
    }

  public void update(DirectoryNode at, long source, Class clazz, StorageManager.UnpackedStorableObject objToStore)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("update", String.valueOf(source), clazz.getName());
	  super.update(at, source, clazz, objToStore);
	  logger_.logSuccess("update");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("update", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("update", ex);
	  throw ex;
	}
    }


  public void delete(DirectoryNode at, long source, Class clazz)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("delete", String.valueOf(source), clazz.getName());
	  super.delete(at, source, clazz);
	  logger_.logSuccess("delete");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("delete", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("delete", ex);
	  throw ex;
	}
    }

  public void move(long source, Class clazz, DirectoryNode from, DirectoryNode to)
    throws ObjectNotFoundException,
	   ObjectIOException
    {
      try
	{
	  // Records the source and the destination node; the class and the origin node are not logged.
	  logger_.logStart("move", String.valueOf(source), to);
	  super.move(source, clazz, from, to);
	  logger_.logSuccess("move");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("move", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("move", ex);
	  throw ex;
	}
    }


  public boolean createDirectory(DirectoryNode fromDirNode, long source)
    throws ObjectIOException
    {
      try
	{
	  // The DirectoryNode object itself is handed to the logger, so how it appears depends on how
	  // Logger renders objects.
	  logger_.logStart("createDirectory", fromDirNode, String.valueOf(source));
	  boolean ret = super.createDirectory(fromDirNode, source);
	  logger_.logSuccess("createDirectory");

	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("createDirectory", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("createDirectory", ex);
	  throw ex;
	}
    }

  public boolean moveDirectory(DirectoryNode fromDirNode, DirectoryNode dirNode)
    throws ObjectIOException,
	   ObjectNotFoundException
    {
      try
	{
	  logger_.logStart("moveDirectory", fromDirNode, dirNode);
	  boolean ret = super.moveDirectory(fromDirNode, dirNode);
	  logger_.logSuccess("moveDirectory");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("moveDirectory", ex);
	  throw ex;
	}
      catch (ObjectNotFoundException ex)
	{
	  logger_.logException("moveDirectory", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("moveDirectory", ex);
	  throw ex;
	}
    }

  public boolean deleteDirectory(DirectoryNode fromDirNode)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("deleteDirectory", fromDirNode);
	  boolean ret = super.deleteDirectory(fromDirNode);
	  logger_.logSuccess("deleteDirectory");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("deleteDirectory", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("deleteDirectory", ex);
	  throw ex;
	}
    }

  public Summary[] listObjects(DirectoryNode fromDirNode)
    throws ObjectIOException
    {
      try
	{
	  logger_.logStart("listObjects", fromDirNode);
	  // The Summary array is returned as the delegate gave it; only the call, not the listing, is
	  // recorded.
	  Summary[] ret = super.listObjects(fromDirNode);
	  logger_.logSuccess("listObjects");
	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("listObjects", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("listObjects", ex);
	  throw ex;
	}
    }

  public boolean verifyObject(StorageManager.MultiObjSpec[] objects)
    throws ObjectIOException
    {
      try
	{
	  // Only the number of specs is logged, so three specs give the detail "3"; a null array fails
	  // here before the delegate runs.
	  logger_.logStart("verifyObject", String.valueOf(objects.length));
	  boolean ret = super.verifyObject(objects);
	  logger_.logSuccess("verifyObject");

	  return ret;
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("verifyObject", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("verifyObject", ex);
	  throw ex;
	}
    }

  public void checkIn(StorageManager.MultiObjSpec[] objects)
    throws ObjectIOException
    {
      try
	{
	  // Like verifyObject, only the count is recorded, not which objects are checked in.
	  logger_.logStart("checkIn", String.valueOf(objects.length));
	  super.checkIn(objects);
	  logger_.logSuccess("checkIn");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("checkIn", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("checkIn", ex);
	  throw ex;
	}
    }

  public void checkOut(StorageManager.IdType[] objects)
    throws ObjectNotFoundException,
	   ObjectIOException
    {
      try
	{
	  // Only the id of the first entry is recorded, so for ids 7 and 9 the detail is "7"; an empty
	  // array throws ArrayIndexOutOfBoundsException here, before super.checkOut runs, and it is
	  // logged and rethrown.
	  logger_.logStart("checkOut", String.valueOf(objects[0].id));
	  super.checkOut(objects);
	  logger_.logSuccess("checkOut");
	}
      catch (RuntimeException ex)
	{
	  logger_.logException("checkOut", ex);
	  throw ex;
	}
      catch (ObjectIOException ex)
	{
	  logger_.logException("checkOut", ex);
	  throw ex;
	}
    }
}
