/*
 * Clears a programme's ignored flag by supplying ModPropertyProgrammeAction with a changeValue
 * step that sets it to false, plus its own confirmation text.
 */
package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;

public
class IgnoredUnsetAction
extends
    ModPropertyProgrammeAction
{
    //----------------------------------------------------------------------

    protected
    void
        changeValue(
            ObsProgramme obsProgramme
        )
    {
        obsProgramme.setIgnored(false);
    }

    public
    IgnoredUnsetAction ( JFrame frame,
                         DbbView view,
                         String label )
    {
        super(frame, view, label ) ;
        // Assigned after super returns, so this text is what the action holds once it is
        // constructed.
        confirmMsg_ = "Confirm setting of selected programs as NOT ignored?";
    }

    //----------------------------------------------------------------------
}
