package org.renvivel.calselector.domain;

/**
 * Modes for the Rules manager service.
 * 
 */
public enum RulesManagerMode {

    /**
     * Insert new CalSelector rule.
     */
    WRITE,
    /**
     * Read CalSelector rules.
     */
    READ,
    /**
     * Remove CalSelector rules.
     */
    REMOVE,
    /**
     * List CalSelector rules.
     */
    LIST,
    /**
     * Check if user is authorized to insert a new CalSelector rule.
     */
    CHECK
}
