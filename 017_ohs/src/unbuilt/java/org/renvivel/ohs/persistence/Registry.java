/*
 * Keeps an in-memory map from database id to RegistryEntry, with every method that touches the map
 * synchronized on the instance. add keeps the first entry registered for an id.
 * hasObjectsInDirectory scans all entries belonging to one directory.
 */
package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;

public class Registry
{

  /**
   * Keys are boxed Long ids; the long overloads box their argument, so both lookup forms reach the
   * same entry.
   */
  protected final Hashtable inMemory_ = new Hashtable();
  private static Logger stdlog_ = Logger.getLogger(Registry.class);

  public RegistryEntry lookup(long dbaseId)
  {
    return lookup(new Long(dbaseId));
  }

  public synchronized RegistryEntry lookup(Long dbaseId)
  {
    stdlog_.debug(" ID "+dbaseId);
    Object obj = inMemory_.get(dbaseId);
    stdlog_.debug(" Obj "+obj);
    return (RegistryEntry)obj;

  }

  /**
   * A null entry is rejected. If the id is already registered, the existing entry stays and is
   * returned, so callers should use the return value rather than their argument.
   */
  public synchronized RegistryEntry add(long dbaseId, RegistryEntry entry)
  {
    if (entry == null)
    {
      throw new NullPointerException("Bad Registry entry: " + entry);
    }
    stdlog_.debug(" look obj "+dbaseId);
    if (lookup(dbaseId) == null)
    {
      stdlog_.debug(" added obj "+entry);
      inMemory_.put(new Long(dbaseId), entry);
    }
    return lookup(dbaseId);
  }

  public synchronized RegistryEntry remove(long dbaseId)
  {
    RegistryEntry regEntry = (RegistryEntry)inMemory_.remove(new Long(dbaseId));
    return regEntry;
  }

  /**
   * Linear scan over all ids; it returns true only when an entry in dir holds a BusinessObject.
   * dir must be non-null, since equals is called on it.
   */
  public synchronized boolean hasObjectsInDirectory(DirectoryNode dir)
  {
    for( Enumeration keys = inMemory_.keys(); keys.hasMoreElements(); )
    {
      Long id = (Long)keys.nextElement();
      RegistryEntry entry = lookup(id);
      if(dir.equals(entry.getDirectory())  )
      {
        if( entry.getObject() instanceof BusinessObject ) return true;
      }
    }
    return false;
  }


}
