/*
 * Applies a font size change of the configured kind by building a ChangeFontSize for it and firing
 * its action with no event; no interactor is used, so getInteractor returns null and setInteractor
 * ignores its argument.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import org.renvivel.ohs.p2pp.gui.ChangeFontSize;

public class FontPerformer implements Performer
{
    /**
     * The kind of font change to apply.
     */
    private ChangeFontSize.FontChange type;

    @Override
    public Interactor getInteractor()
    {
        return null;
    }

    @Override
    public Object perform()
    {
        ChangeFontSize changeFontSize = new ChangeFontSize(
               getType());
        changeFontSize.actionPerformed(null);
        return null;
    }

    @Override
    public void setInteractor(Interactor interactor)
    {
        // do nothing
    }

    public ChangeFontSize.FontChange getType()
    {
        return type;
    }

    public void setType(ChangeFontSize.FontChange type)
    {
        this.type = type;
    }
}
