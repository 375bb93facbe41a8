/*
 * Command executor for viewing an OB. The interactor framework injects the performer through
 * setPerformer, and each command execution delegates to that performer.
 */
package org.renvivel.ohs.p2pp.gui.actions;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import org.renvivel.ohs.p2pp.gui.performer.ViewOBActionPerformer;
import org.springframework.richclient.command.ActionCommandExecutor;

public class ViewOBAction implements ActionCommandExecutor , Interactor
{
    private ViewOBActionPerformer viewOBActionPerformer;

    public void execute()
    {
        viewOBActionPerformer.perform();
    }

    public boolean isGUI()
    {
        return true;
    }

    public void setPerformer(Performer performer)
    {
        // The performer must be a ViewOBActionPerformer, or this cast throws; execute must not be
        // called before a performer is set.
        viewOBActionPerformer = (ViewOBActionPerformer) performer;
    }
}
