/*
 * Declares only a serial version, so every field and method comes from the parent.
 */
package org.renvivel.ohs.dfs.phase2;

/**
 * A time interval of an observation block under the phase2 name: {@link org.renvivel.ohs.dfs.TimeInterval}.
 */
public class TimeInterval extends org.renvivel.ohs.dfs.TimeInterval {

	private static final long serialVersionUID = 1L;

}
