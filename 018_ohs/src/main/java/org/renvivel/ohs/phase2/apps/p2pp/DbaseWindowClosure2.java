package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.renvivel.ohs.persistence.Config;

/**
 * This is a windowListener for the DbaseWindow, in op mode.
 *
 * When the window is closed, the P2PP application is asked to quit.
 *
 */
class DbaseWindowClosure2
        extends WindowAdapter
{
    private final DbaseWindow window;

    /**
     * Constructor
     */
    DbaseWindowClosure2(DbaseWindow window)
    {
        this.window = window;
    }

    /**
     * When the Dbase window has been closed, go on and close down the entire app.
     */
    public void windowClosing(WindowEvent event)
    {
        // Outside operations mode, closing this window leaves the application running.
        if ( Config.getCfg().isInOperationsMode() )
        {
            P2PP.askAndQuit();
        }
    }


}
