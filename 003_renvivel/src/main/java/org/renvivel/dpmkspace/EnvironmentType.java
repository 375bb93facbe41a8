/*
 * Declares three environment kinds as enum constants.
 */
package org.renvivel.dpmkspace;

public enum EnvironmentType {
	/**
	 * Declaration order sets each constant's ordinal and the order of values().
	 */
	OLAS,
	DT,
	DISK;
}
