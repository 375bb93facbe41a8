/*
 * Base class for storable business objects that adds an owner, a checked-in counter, a database
 * id, a clone parent, and creation and modification times in seconds. Every property change goes
 * through the overridden firePropertyChangeEvent, which stamps the modification time before
 * notifying. Properties are discovered by reflection from matching public get/set pairs, and copy
 * uses that list to build a fresh instance detached from the original's identity. Subclasses
 * supply accept and, when they have children, getBusObjChildren, which the recursive check-in
 * methods walk.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.renvivel.ohs.gui.docview.DocViewObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

public abstract class BusinessObject extends SimpleStorableObject
    implements DocViewObject {

	static final long serialVersionUID = -7436117420493246341L;
	private long cloneParentId_;
  
  private int ownerId_;

  /**
   * Counts check-ins rather than holding a flag; the object counts as checked in while this is
   * above zero.
   */
  private int checkedInCount_;
  private long creationDate_;  // seconds since the epoch
  private long lastModifiedDate_;
  
  private long dbaseId_;
  
  
  /**
   * Setting the creation time fires a change event, so a new object also starts with its last
   * modified time set.
   */
  public BusinessObject() {
    setCreationDate( timeNowInSeconds() );
  }
  
  /**
   * Integer division truncates, so 12,999 ms gives 12 s.
   */
  private long timeNowInSeconds() {
    // get time as Java long (milliseconds)
    long currentMillis = System.currentTimeMillis();
    // get time in seconds
    long currentSeconds = currentMillis / ((long) 1000);
    return currentSeconds;
  }
  
  public void markCheckedIn() {
    checkedInCount_++;
    firePropertyChangeEvent();
  }
  
  /**
   * Increments the checked in count for this object and all child objects.
   */
  public void recursiveMarkCheckedIn() {
    BusinessObject[] busObjs = getBusObjChildren();
    markCheckedIn();
    for( int b = 0; b < busObjs.length; b++ ) {
      busObjs[b].recursiveMarkCheckedIn();
    }
  }
    
  /**
   * Stays at zero when already zero, so extra check-outs cannot drive the count negative; after
   * two check-ins, two check-outs are needed before isCheckedIn turns false.
   */
  public void markCheckedOut() {
    if( checkedInCount_ > 0 ) {
      checkedInCount_--;
    }
    else {
      checkedInCount_ = 0;
    }
    firePropertyChangeEvent();
  }

  /**
   * Decrements the checked in count for this object and all child objects.
   */
  public void recursiveMarkCheckedOut() {
    BusinessObject[] busObjs = getBusObjChildren();
    markCheckedOut();
    for( int b = 0; b < busObjs.length; b++ ) {
      busObjs[b].recursiveMarkCheckedOut();
    }
  }

  public boolean isCheckedIn() {
    if( checkedInCount_ == 0 ) {
      return false;
    }
    return true;
  }

  public void setDbaseId( long dbaseId ) {
    dbaseId_ = dbaseId;
    firePropertyChangeEvent();
  }

  public long getDbaseId() {
    return dbaseId_;
  }
  
  public void setOwnerId( int ownerId ) {
    ownerId_ = ownerId;
    firePropertyChangeEvent();
  }
  
  public int getOwnerId() {
    return ownerId_;
  }
  
  public long getCloneParentId() {
    return cloneParentId_;
  }
  
  public void setCloneParentId( long lng ) {
    cloneParentId_ = lng;
    firePropertyChangeEvent();
  }


  public abstract Object accept( BusinessVisitor v, Object data );
  
  public void setCreationDate( long param ) {
    creationDate_ = param;
    firePropertyChangeEvent();
  }
  
  public long getCreationDate() {
    return creationDate_;
  }
  
  /**
   * Fires no event; firing one would overwrite the value just set with the current time.
   */
  public void setLastModifiedDate( long param ) {
    lastModifiedDate_ = param;
  }
  
  public long getLastModifiedDate() {
    return lastModifiedDate_;
  }
  
  public String verify() {
    return "";
  }
  
  /**
   * By default there are no children, so the recursive check-in methods touch only this object
   * unless a subclass overrides this.
   */
  public BusinessObject[] getBusObjChildren() {
    return new BusinessObject[0];
  }

  /**
   * Returns the simple class name followed by the parameter string in brackets.
   */
  public String toString() {
    String name = getClass().getName();
    return name.substring( name.lastIndexOf( '.' ) + 1 ) +
        "[" + paramString() + "]";
  }

  public BusinessObject deepCopy() {
    return copy();
  }

  /**
   * Returns those property names for which getters and setters are available
   * in this class. 
   */
  public String[] propertyNames() {
    return propertyNames( false );
  }

  /**
   * Returns those property names for which getters and setters are available
   * in this class, excluding ID properties and business object properties.
   */
  public String[] simpleProperties() {
    return propertyNames( true );
  }

  /**
   * Keeps a getter getX only when a public setX exists that takes exactly one parameter of the
   * getter's return type, and records X. For Affiliation, getPeriod with setPeriod(int) gives
   * "Period". In simple mode, Id, DbaseId and any property typed as a BusinessObject are skipped.
   * Getters without a matching setter, such as getClass, never appear, and the order follows
   * getMethods.
   */
  private String[] propertyNames( boolean simple ) {
    Vector baseNames = new Vector();
    Class cls = getClass();
    Method[] meths = cls.getMethods();
    for( int m = 0; m < meths.length; m++ ) {
      String meth = meths[m].getName();
      Class returnType = meths[m].getReturnType();
      if( meth.startsWith( "get" ) ) {
        String base = meth.substring( 3 );
        String set = "set" + base;
        if( !simple || 
            !( ( base.equals( "Id" ) ||
                 base.equals( "DbaseId" ) ||
                 BusinessObject.class.isAssignableFrom( returnType )
                 ) )
            ) {
          for( int m2 = 0; m2 < meths.length; m2++ ) {
            Method setter = meths[ m2 ];
            Class[] params = setter.getParameterTypes();
            if( set.equals( setter.getName() ) &&
                params.length == 1 &&
                params[ 0 ].equals( returnType ) ) {
              baseNames.addElement( base );
            }
          }
        }
      }
    }
    String[] properties = new String[ baseNames.size() ];
    baseNames.copyInto( properties );
    return properties;
  }

  /*
   * Copies one property from this object to the given one via its getter and setter.
   */
  public void copyProperty( String name,
      BusinessObject object2 )
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Both methods are looked up on object2's class, with the setter matched to the getter's
    // return type; name is the bare base, such as "Period".
    Class cls2 = object2.getClass();
    Method getter = cls2.getMethod( "get" + name );
    Method setter =
        cls2.getMethod( "set" + name, new Class[]{
              getter.getReturnType()
      } );
    Object val = getter.invoke( this );
    setter.invoke( object2, new Object[] { val } );
  }

  public void copyProperties( String[] properties,
      BusinessObject object2 )
      throws NoSuchMethodException, IllegalAccessException,
      InvocationTargetException {
    // Events on the target are held back during the copies; the finally resumes them and fires one
    // change even if a copy throws.
    try {
      object2.suspendPropertyChangeEvents();
      for( int p = 0; p < properties.length; p++ ) {
        copyProperty( properties[ p ], object2 );
      }
    }
    finally {
      object2.resumePropertyChangeEvents();
      object2.firePropertyChangeEvent();
    }
  }

  /**
   * Needs a public no-argument constructor for newInstance. After every property is copied, the
   * clone gets id 0 and database id 0, records this object's id as its clone parent, takes the
   * current time as its creation time and has its checked-in count brought to zero. Any reflection
   * failure is printed and null is returned.
   */
  public BusinessObject copy() {
    Class myClass = this.getClass();
    String[] properties = propertyNames();
    BusinessObject obj2;
    obj2 = null;
    try {
      obj2 = (BusinessObject) myClass.newInstance();
      copyProperties( properties,
          obj2 );

      obj2.setId( 0 );
      obj2.setCloneParentId( getId() );
      obj2.setDbaseId( 0 );
      obj2.setCreationDate( timeNowInSeconds() );
      while( obj2.isCheckedIn() ) {
        obj2.markCheckedOut();
      }
      return obj2;
    }
    catch( IllegalAccessException ex ) {
      ex.printStackTrace();
    }
    catch( InvocationTargetException ex ) {
      ex.getTargetException().printStackTrace();
    }
    catch( NoSuchMethodException ex ) {
      ex.printStackTrace();
    }
    catch( InstantiationException ex ) {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * To insure the last modified time gets updated.
   */
  protected void firePropertyChangeEvent() {
  	lastModifiedDate_ = timeNowInSeconds();
  	super.firePropertyChangeEvent();
  }
  
  /**
   * To insure the last modified time gets updated.
   */
  protected void firePropertyChangeEvent( PropertyChangeEvent evt ) {
  	lastModifiedDate_ = timeNowInSeconds();
  	super.firePropertyChangeEvent( evt );
  }


  public int hashCode() {
    return getOwnerId() ^ getName().hashCode() ^ (int)getId();
  }
  
  /**
   * Equal when obj is a BusinessObject with the same id, name and owner id; hashCode combines the
   * same three values, so equal objects hash alike.
   */
  public boolean equals(Object obj) {
  	boolean isDup = true;
  	if(obj instanceof BusinessObject) {
  		BusinessObject bo = (BusinessObject)obj;
  		
  		if(bo.getId() != this.getId() 
  				|| !bo.getName().equals(this.getName())
  				|| bo.getOwnerId() != this.getOwnerId()) {
			isDup = false;
		}
		
  	}
  	else {
		 isDup = false;
	 }
  	
  	return isDup;
  		
  }
  
	/**
	 * Modification is allowed only when the object is not checked in and the configuration maps
	 * its id to Media.LOCAL.
	 */
	public boolean isAllowedToModify() {
		boolean allowedToModify = false;
		Media localMedia = Config.getCfg().getMediaFromId( getId() );
		if( isCheckedIn() || ! Media.LOCAL.equals( localMedia ) ) {
			allowedToModify = false;
		}
		else {
			allowedToModify = true;
		}
		return allowedToModify;
	}



  /**
   * A listener that replays events from another source onto bo_, so that object's modification
   * time is refreshed and its own listeners are notified.
   */
  public static class EventForwarder
      implements PropertyChangeListener, Serializable {
	static final long serialVersionUID = -4315758539348021046L;
	private BusinessObject bo_;

    public EventForwarder( BusinessObject object ) {
      bo_ = object;
    }

    public void propertyChange( PropertyChangeEvent evt ) {
      // named events are forwarded as they are, unnamed ones as a plain change
      if( evt.getPropertyName() != null ) {
        bo_.firePropertyChangeEvent( evt );
      }
      else {
        bo_.firePropertyChangeEvent();
      }
    }
  }

}
