/*
 * Base for keyed lookup tables held in a HashMap that a subclass must assign to registry before
 * any method is called. A null id, key or value is rejected with IllegalArgumentException, and
 * each key can be stored only once.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.renvivel.ohs.core.dbb.xml.DbbXMLException;
import org.renvivel.ohs.core.utilities.MsgManager;

public abstract class Registry {

	protected HashMap registry = null;

	private HashMap getRegistry() {
		return registry;
	}

	/**
	 * Iterates the map's values view, which follows later changes to the map and has no defined
	 * order.
	 */
	public Iterator getElements() {
		Collection values = registry.values();
		Iterator iterator = values.iterator();
		return iterator;
	}

	public Object getElement(String id) {
		if (id == null)
			throw new IllegalArgumentException(MsgManager
					.errContract("id attribute is null"));
		return registry.get(id);
	}

	public boolean containsKey(String id) {
		if (id == null)
			throw new IllegalArgumentException(MsgManager
					.errContract("id attribute is null"));
		return registry.containsKey(id);
	}

	public void putElement(String key, Object obj) throws DbbXMLException {

		if (key == null)
			throw new IllegalArgumentException(MsgManager
					.errContract("key attribute is null"));
		if (obj == null)
			throw new IllegalArgumentException(MsgManager
					.errContract("obj attribute is null"));

		// A key that is already present raises DbbXMLException instead of replacing the stored
		// object.
		if (registry.containsKey(key))
			throw new DbbXMLException(MsgManager.errmsg("duplicate key: "
					+ key));
		registry.put(key, obj);
	}
}
