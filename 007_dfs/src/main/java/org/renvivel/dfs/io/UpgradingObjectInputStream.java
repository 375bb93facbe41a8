package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * A convenience class for deserializing objects whose classes have changed
 * their package, in order to convert to new packages. Basically it overloads
 * the readClassDescriptor method of 
 * @see java.io.ObjectInputStream to look for and modify troublesome class
 * descriptors.
 * 
 *
 */
public class UpgradingObjectInputStream extends ObjectInputStream {
    
    /**
     * The original package prefix for the classes in the serialised 
     * file
     */
    private String oldPackage;
    
    /**
     * The new package prefix to translate classes to
     */
    private String newPackage;

    /**
     * Standard constructor - allows specification of the old and new
     * packages.
     * 
     * @param in the stream to read from
     * @param oldpkg the old package prefix
     * @param newpkg the new package prefix
     * 
     * @throws IOException
     */
    public UpgradingObjectInputStream(InputStream in, String oldpkg, String newpkg)
        throws IOException {
        super(in);
        oldPackage = oldpkg;
        newPackage = newpkg;
    }
    

    /**
     * Basic empty constructor
     * 
     * @throws IOException
     * @throws SecurityException
     */
    public UpgradingObjectInputStream() throws IOException, SecurityException {

    }

    /* (non-Javadoc)
     * 
     * This method extends the functionality of ObjectInputStream to
     * examine objects being read for class descriptors. Any descriptors
     * with the old prefix are transcoded to new prefixed classes.
     */
    protected ObjectStreamClass readClassDescriptor()
        throws IOException, ClassNotFoundException {
        ObjectStreamClass osc = super.readClassDescriptor();
        // Translation only applies once both prefixes are set; with either null, descriptors pass
        // through as read.
        if (oldPackage != null && newPackage != null) {
            // Names already under the new prefix are left alone, which matters when one prefix
            // starts with the other.
            if (osc.getName().startsWith(oldPackage) && !osc.getName().startsWith(newPackage)) {
                // The suffix after the old prefix is appended to the new one; with old "a.b." and
                // new "x.y.", "a.b.C" becomes "x.y.C".
                String className = osc.getName().substring(oldPackage.length());
                System.out.println("Upgrading: "+osc.getName()+" to "+newPackage+className);
                // The descriptor of the locally loaded class replaces the stream one, so a missing
                // new class ends the read with ClassNotFoundException.
                osc = ObjectStreamClass.lookup(Class.forName(newPackage+className));
            }
        }
        return osc;
    }

    /**
     * @return Returns the newPackage.
     */
    public String getNewPackage() {
        return newPackage;
    }
    /**
     * @return Returns the oldPackage.
     */
    public String getOldPackage() {
        return oldPackage;
    }
    /**
     * @param newPackage The newPackage to set.
     */
    public void setNewPackage(String newPackage) {
        this.newPackage = newPackage;
    }
    /**
     * @param oldPackage The oldPackage to set.
     */
    public void setOldPackage(String oldPackage) {
        this.oldPackage = oldPackage;
    }
}
