/*
 * Gives an edit action the selected block and parent ids, error display, cursor changes and yes/no
 * confirmation.
 */
package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

public interface EditObsBlockInteractor extends Interactor {


    Integer getObId();

    Integer getParentId() ;

    void displayError(String string);

    void normalCursor();

    void waitCursor();

    public boolean confirmYesNo(Object source, String prompt);

}
