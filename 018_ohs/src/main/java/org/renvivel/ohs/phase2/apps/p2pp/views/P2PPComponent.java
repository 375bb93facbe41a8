package org.renvivel.ohs.phase2.apps.p2pp.views;

/** An interface describing any component that can contain a value
 *
 */
public interface P2PPComponent {
    /** Get the current value of the component
     *  @return The value of the component
     */
	public abstract String getValue();

	
}
