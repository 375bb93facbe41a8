package org.renvivel.ohs.gui.obsblock;

/**
 * A component that exposes its current value as a string.
 */
public interface P2PPComponent {
	String getValue();
}
