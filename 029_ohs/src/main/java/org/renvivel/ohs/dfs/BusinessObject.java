package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

/**
 * This is an abstract class that defines the methods common to all business objects
 * A  business object is used to model an object of the business domain such as a Proposal
 */
public abstract class BusinessObject extends SimpleStorableObject implements DocViewObject{

    static final long serialVersionUID = -7436117420493246341L;
    private long cloneParentId_=0;
    private int ownerId_;
    // Holder for check in 
    private int checkedInCount_=0;
    private long creationDate_;
    private long lastModifiedDate_ ;
    private long dbaseId_;
  /**
   * Default constructor required by the Java Bean specification
  */
   public BusinessObject() { 
   	super();
   	// The creation date is in whole seconds, and setting it through the setter also stamps the
   	// last modified date.
   	setCreationDate(timeNowInSeconds());
   }
   private long timeNowInSeconds() {
   		long millisNow = System.currentTimeMillis();
		return (millisNow/1000);
   }
   
  /**
   * Indicate that this object has been checked in.
   * 
   */
   public void markCheckedIn() {
     checkedInCount_++;
     firePropertyChangeEvent();
   }
   /**
    *  Check in this object and all of its children
    */
    public void recursiveMarkCheckedIn() {
      // The parent is marked before its children, and every child is marked even if it is already
      // checked in.
      BusinessObject[] children = getBusObjChildren();
      this.markCheckedIn();
      for(int i=0; i<children.length; i++) 
        children[i].recursiveMarkCheckedIn();
    }
  /**
   * Indicate that this object has been checked out.
   * 
   */
   public void markCheckedOut() {
    --checkedInCount_;
    // The count never goes below zero, so extra check-outs do no harm.
    if(checkedInCount_ < 0)
     checkedInCount_ = 0;
    firePropertyChangeEvent();
  }
  /**
  *  Check out this object and all of its children
  */
  public void recursiveMarkCheckedOut() {
      BusinessObject[] children = getBusObjChildren();
      this.markCheckedOut();
      for(int i=0; i<children.length; i++) 
        children[i].recursiveMarkCheckedOut();
  }
 /**
  * Indicates wheter this object has been checked in or
  * checked out
  */
  public boolean isCheckedIn(){
    return (checkedInCount_ != 0);
  }
  /**
   * Set the dbaseId for this object. The dbaseId is used
   * to store the concrete identifier for this object
   */
  public void setDbaseId(long dbaseId_) {
  	this.dbaseId_ = dbaseId_;
  	firePropertyChangeEvent();
  }
  /**
   * Get the dbase Id for this object.
   */
   public long getDbaseId() { return dbaseId_; }
  /**
   * Set the owner Id for this object.
   */
   public void setOwnerId(int ownerId){
   	 this.ownerId_ = ownerId;
   	 firePropertyChangeEvent();
   }
   /**
    *  Get the owner Id for this object
    */
    public int getOwnerId() { return ownerId_; }
  /**
   * @return the cloneParentId
   */
  public long getCloneParentId() {
    return cloneParentId_;
  }
    /**
     * @param cloneParentId_ the cloneParentId to set
     */
    public void setCloneParentId(long cloneParentId_) {
      this.cloneParentId_ = cloneParentId_;
      firePropertyChangeEvent();
    }

     /**
     * Set the creation date for this object. The format
     * of the date is required to be in seconds
     * 
     */
     public void setCreationDate(long creationDate){
       	 creationDate_ = creationDate;
       	 firePropertyChangeEvent();
     }
     /**
      * Get the creation date. The creation date gets
      * returned in seconds past 1970 as per
      * specs of <code>System.currentTimeMillis</code>
      * 
      */
      public long getCreationDate() { return creationDate_; }
      // The last modified date is supposed to change as part of
      // nornal processing - hence firePropertyChangeEvent() is not
      // invoked in this method. A copy of the value does not exactly
      // have to be copied to the target object
      public void setLastModifiedDate(long lastModifiedDate){
       	 lastModifiedDate_ = lastModifiedDate;
      }
      /**
       * Get the last modified date. The date is measured
       * in same units as the creation date.
       */
      public long getLastModifiedDate() { return lastModifiedDate_; }
   /**
    * 
    * Used to verify one has entered correct info for this class
    * 
   **/
    public String verify() { return ""; }
   // Verifications neded by a business object
    public String verifyBO() { return ""; }

    /**
     *
     * subclasses who have children that need to be considered
     * part of them of equals should return those children here
     */
    public BusinessObject[] getBusObjChildren() { return new BusinessObject[0]; }

    public String toString() {
        String cname = getClass().getName();
        // The simple class name is used, for example "Affiliation[...]".
        return cname.substring(cname.lastIndexOf('.')+1)+"["+paramString()+"]";
    }

    public BusinessObject deepCopy() {
        return copy();
    }

    public String[] propertyNames() {
        return propertyNames(false);
    }

    public String[] simpleProperties() {
        return propertyNames(true);
    }

    /**
     * A property is a public getter "getX" with a public one-argument "setX" whose parameter type
     * is the getter's return type exactly.
     */
    private String[] propertyNames(boolean onlySimpleProperties) {
        Vector propertyNames = new Vector();

        Class myClass = this.getClass();
        Method methods[] = myClass.getMethods();

        // Extract property names from the get and set methods
        for(int mndx=0; mndx<methods.length; mndx++) {
            String methodName = methods[mndx].getName();
            Class resultClass = methods[mndx].getReturnType();

            // Is this a 'get' method?
            if(methodName.startsWith("get")) {
                String propertyName = methodName.substring(3);
                String setterName = "set"+propertyName;

                // exclude BusinessObject fields if we are extracting only simple properties
                if(onlySimpleProperties &&
                   (propertyName.equals("Id")
                    ||propertyName.equals("DbaseId")
                    ||BusinessObject.class.isAssignableFrom(resultClass))) {
                    continue;
                }
                // Is there a matching one-argument setter?
                for(int msndx=0; msndx<methods.length; msndx++) {
                    Method setMethod = methods[msndx];
                    Class[] params = setMethod.getParameterTypes();
                    if(setterName.equals(setMethod.getName())
                       && params.length == 1
                       && params[0].equals(resultClass)) {
                        propertyNames.addElement(propertyName);
                    }
                }
            }
        }
        String[] result = new String[propertyNames.size()];
        propertyNames.copyInto(result);
        return result;
    }

    public void copyProperty(String propertyName, BusinessObject target)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class targetClass = target.getClass();
        // Both accessors are looked up on the target's class, but the getter is called on this
        // object, so this must be an instance of that class.
        Method getMethod = targetClass.getMethod("get"+propertyName);
        Method setMethod = targetClass.getMethod("set"+propertyName,new Class[]{getMethod.getReturnType()});
        Object target_value = getMethod.invoke(this,new Object[]{});
        setMethod.invoke(target, new Object[] {target_value});
    }

    public void copyProperties(String[] propertyNames, BusinessObject target)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            // Events are held back while properties are copied, and one event is fired at the end,
            // even if a copy fails.
            target.suspendPropertyChangeEvents();
            for(int i=0; i<propertyNames.length; ++i) {
                copyProperty(propertyNames[i],target);
            }
        }
        finally {
            target.resumePropertyChangeEvents();
            target.firePropertyChangeEvent();
        }
    }

    public BusinessObject copy() {
        Class targetClass = this.getClass();
        String[] props = this.propertyNames();
        BusinessObject result = null;
        try {
            // This needs a public no-argument constructor, and any failure prints the error and
            // returns null.
            result = (BusinessObject) targetClass.newInstance();
            copyProperties(props,result);
            // The copy keeps a link to its source through the clone parent id, while its own ids
            // are cleared so it can be stored as a new object.
            result.setId(0);
            // handle nulling of identifiers etc. downstream
            result.setCloneParentId(getId());
            result.setDbaseId(0);
            // set creation date as now
            long millisNow = (System.currentTimeMillis() / 1000); 
            result.setCreationDate(millisNow);
            // mark the new copy as checked out
            while(result.isCheckedIn()) result.markCheckedOut();
            return result;
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
        }
        catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch(InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Redefine the event handler method to set the last modified date.
     */
     protected void firePropertyChangeEvent(){
     	// Every property change also stamps the last modified time in seconds.
     	lastModifiedDate_ = timeNowInSeconds();
     	super.firePropertyChangeEvent();
     }
     /**
      * Redefine the event handler method to set the last modified date.
      */
      protected void firePropertyChangeEvent(PropertyChangeEvent e) {
      	lastModifiedDate_ = timeNowInSeconds();
      	super.firePropertyChangeEvent(e);
      }

    /**
     * A property changge listener that forwards eventrs to a
     * containing BusinessObject
     */
    public static class EventForwarder implements PropertyChangeListener, Serializable {
         
	static final long serialVersionUID = -4315758539348021046L;
		private BusinessObject bo_;
           public EventForwarder(BusinessObject bo) {
              bo_ = bo;
           }
           public void propertyChange(PropertyChangeEvent evt) {
              // Named events are forwarded as they are, while unnamed ones become a general change
              // event on the containing object.
              if(evt.getPropertyName() != null){
                bo_.firePropertyChangeEvent(evt);
              }
              else {
              	bo_.firePropertyChangeEvent();
              }
            } 
        }
   /**
    *
    * Visitor pattern for calculating on business objects
    *
    * @param visitor a BusinessVisitor
    * @return the result of the accept method
    */
    abstract public Object accept(BusinessVisitor visitor, Object additionalData);

    /**
     * Work a business object does once it has been read in; none by default.
     */
    public void postProecess() {
    }
    
    public int hashCode() {
    	// The hash uses the same three fields as equals, and getName() must not be null here or in
    	// equals.
    	return getOwnerId() ^ getName().hashCode() ^ (int)getId();
    }
    
    public boolean equals(Object obj_) {
    	boolean equal = true;
    	if (obj_ instanceof BusinessObject) {
    		BusinessObject obj = (BusinessObject) obj_;
    		equal = obj.getId()==this.getId() &&
    				obj.getName().equals(this.getName()) &&
    				obj.getOwnerId()==this.getOwnerId();  				
    	} else 
    		equal = false; 
    	return equal;   	
    }
    
    /**
     * An object is allowed to be modified if:
     * - it resides locally
     * - it is not checked in
     *
     * @return true if the current object is allowed to be modified
     */
    public boolean isAllowedToModify() {
        Config config=Config.getCfg();
        // An object can be changed only if its id maps to local media and it is not checked in.
        Media media=config.getMediaFromId(this.getId());
        boolean isLocal=Media.LOCAL.equals(media);
        return !this.isCheckedIn()&&isLocal;
    }
    /**
     * Line of the import file the object was read from (0: not read from a file).
     */
    private int lineNumber_ = 0;

    public void setLineNumber(int lineNumber) {
        this.lineNumber_ = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber_;
    }
}
