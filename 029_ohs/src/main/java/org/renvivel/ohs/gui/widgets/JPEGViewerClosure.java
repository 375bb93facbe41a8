/*
 * Wraps a JPEGViewer reference that is fixed at construction.
 */
package org.renvivel.ohs.gui.widgets;

final class JPEGViewerClosure {
	final JPEGViewer viewer;

	JPEGViewerClosure( JPEGViewer viewer ) {
		this.viewer = viewer;
	}
}
