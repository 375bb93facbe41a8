package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import java.awt.Component;

import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

/**
 * Interacts with the View responsible for the display of the currently
 * opened/edited Observing Block.
 */
public interface OBMainViewInteractor extends Interactor {

    /**
     * Returns the document of the displayed observing block.
     * @return ObsBlockDocument
     */
    ObsBlockDocument getObsBlockDocument();

    /**
     * Returns a correspondingly typed reference to the UI view.
     */
    Component getJComponent();

    /**
     * Triggers update of model.
     */
    void setModified();

    /**
     * Triggers update of model.
     */
    void setUnmodified();


    /**
     * Closes the view that displays the observing block.
     */
    void close();


}
