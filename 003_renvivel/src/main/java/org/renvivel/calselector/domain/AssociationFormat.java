package org.renvivel.calselector.domain;

/**
 * Supported formats for Associations.
 * 
 */
public enum AssociationFormat {

    /**
     * Generate Associations XML format.
     */
    XML,
    /**
     * Generate Associations JSON format.
     */
    JSON,
    /**
     * Generate Associations in TXT format.
     */
    TXT
}
