package org.renvivel.ohs.core.dbb.client;

import java.util.HashMap;

import org.renvivel.ohs.core.dbb.xml.DbbXMLException;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * Registry of DbbWidget objects identified by a string key.
 */
public class WidgetRegistry extends Registry {


    public WidgetRegistry() {
	// Each registry gets its own map, so keys are unique only within one instance.
	registry = new HashMap();
    }

    /**
     * Retrieves the DbbWidget associated to a given id.
     *
     * @param id the string identifing the DbbWidget to be retrieved in the registry.
     */
    public DbbWidget getWidget(String id){
        if (id == null) {
	    // the class signature was not respected...
	    throw new IllegalArgumentException(MsgManager.errPrecondition("id attribute is null"));
    	}
	// Returns null when no widget is registered under id.
	return (DbbWidget)(registry.get(id));
    }

    /**
     * Puts a DbbWidget in the registry. Fails if a widget
     * identified by the same key is already registered.
     *
     * @param key the string identifing the widget.
     * @param widget the widget object to be stored in the registry
     * @throws DbbXMLException if the key is already in the registry
     */
    public void putWidget(String key, DbbWidget widget) throws DbbXMLException {

	if (key == null) {
	    // the class signature was not respected...
	    throw new IllegalArgumentException(MsgManager.errPrecondition("key attribute is null"));
    	}
	if (widget == null) {
	    // the class signature was not respected...
	    throw new IllegalArgumentException(MsgManager.errPrecondition("obj attribute is null"));
    	}
	
	// On a duplicate key the first widget stays registered and the map is left unchanged.
	if(registry.containsKey(key)){
            throw new DbbXMLException(MsgManager.errmsg("duplicate key: " + key));
	}
	registry.put(key, widget);
 
    }
}
