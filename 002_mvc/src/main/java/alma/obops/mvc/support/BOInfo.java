/*
 * Wraps the property descriptors that BOIntrospector finds. It returns the very array it was
 * given, uncopied, so every caller shares it.
 */
package alma.obops.mvc.support;

/**
 * The properties of a business object class, as found by BOIntrospector.
 */
public class BOInfo {

    private BOPropertyDescriptor [] properties;

    public BOInfo (BOPropertyDescriptor [] properties) {
        this.properties = properties;
    }

    /**
     * Get the properties of the class, always in the same order.
     *
     * @return  the property descriptors.
     */
    public BOPropertyDescriptor [] getProperties () {
        return properties;
    }
}
