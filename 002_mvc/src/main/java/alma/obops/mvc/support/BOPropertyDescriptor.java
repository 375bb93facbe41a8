/*
 * Wraps a java.beans PropertyDescriptor and exposes only its getter and setter, passing each call
 * straight through.
 */
package alma.obops.mvc.support;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * One property of a business object: its name and its getter and setter.
 */
public class BOPropertyDescriptor {

    /**
     * Set once in the constructor and never replaced; every accessor reads through it.
     */
    private PropertyDescriptor descriptor;

    public BOPropertyDescriptor (PropertyDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * @return  the getter, or null for a write-only property.
     */
    public Method getReadMethod () {
        return descriptor.getReadMethod();
    }

    /**
     * @return  the setter, or null for a read-only property.
     */
    public Method getWriteMethod () {
        return descriptor.getWriteMethod();
    }
}
