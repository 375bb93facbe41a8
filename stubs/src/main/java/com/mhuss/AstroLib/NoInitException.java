/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls, computed from standard published low-precision
 * formulas.
 */
package com.mhuss.AstroLib;

/**
 * Thrown when a position is asked of a body that was not computed.
 */
public class NoInitException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoInitException(String message) {
        super(message);
    }
}
