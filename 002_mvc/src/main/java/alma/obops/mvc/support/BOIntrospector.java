/*
 * Turns a class's JavaBeans properties into a BOInfo. Standard introspection is stopped at Object,
 * and each PropertyDescriptor found is wrapped one for one, in the order Introspector returns
 * them.
 */
package alma.obops.mvc.support;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Finds the properties of a business object class from its bean getters and setters. Properties
 * declared by java.lang.Object (getClass) are left out.
 */
public class BOIntrospector {

    /**
     * Introspect the given class.
     *
     * @param boClass  the class of the business object.
     *
     * @return  the properties of the class.
     *
     * @throws IntrospectionException  if the class cannot be introspected.
     */
    public static BOInfo getBOInfo (Class boClass) throws IntrospectionException {
        // Giving Object as the stop class leaves out the properties Object declares itself, such
        // as class from getClass.
        BeanInfo info = Introspector.getBeanInfo(boClass, Object.class);
        PropertyDescriptor [] pds = info.getPropertyDescriptors();
        // The result has the same length as the descriptor array, so a class with no bean
        // properties gives an empty BOInfo.
        BOPropertyDescriptor [] props = new BOPropertyDescriptor[pds.length];

        for (int i = 0; i < pds.length; i++) {
            props[i] = new BOPropertyDescriptor(pds[i]);
        }
        return new BOInfo(props);
    }
}
