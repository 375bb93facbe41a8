package org.renvivel.ohs;

/**
 * This interface describes an application so that it can be listed by the ohs
 * launcher or other registering bodies.
 */
public interface ApplicationDescriptor {
    
    /**
     * Return strings that describing the application
     * @return application version, without application revision
     */
    public String getAppVersion();
    /**
     * Together with getDisplayName, identifies the application to the launcher or other
     * registering bodies.
     */
    public String getAppName();
    public String getDisplayName();
}
