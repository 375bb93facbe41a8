/*
 * Declares no fields or methods, so an instance carries nothing beyond its serializable type.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * The panel's description comment on an observing run (PanelCommentsDAO reads it by run id and
 * saves it back).
 */
public class PanelComment implements Serializable {

    private static final long serialVersionUID = 1L;
}
