/*
 * Registry whose constructor gives the inherited registry field an empty HashMap, keyed by string.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.HashMap;

/**
 * Registry of the basic elements (the DbbSqlChunks) bound to the GUI,
 * identified by a string key.
 */
public class ElementRegistry extends Registry {

    public ElementRegistry() {
        registry = new HashMap();
    }
}
