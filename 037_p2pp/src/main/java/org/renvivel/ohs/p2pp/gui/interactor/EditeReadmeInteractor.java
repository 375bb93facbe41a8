/*
 * Switches the edit-readme toolbar and menu commands between a view-only look and a view/edit
 * look. The constructor loads the four icons once from the application's IconSource. The two
 * commands are looked up lazily from the active window's command manager on the first call to
 * alterVisualsToShowCheckedInOutState. That first call therefore needs an active window with both
 * commands registered.
 */
package org.renvivel.ohs.p2pp.gui.interactor;

import javax.swing.Icon;

import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.image.IconSource;

public class EditeReadmeInteractor extends SchedJXTreeTableContext
{
    private ActionCommand toolbarCommand;
    private ActionCommand menuCommand;

    private final Icon toolbarCheckedOutIcon;
    private final Icon toolbarCheckedInIcon;
    private final Icon menuCheckedOutIcon;
    private final Icon menuCheckedInIcon;


    public EditeReadmeInteractor()
    {
        IconSource iconSource = (IconSource) Application.services().getService( IconSource.class );
        toolbarCheckedOutIcon = iconSource.getIcon( "editReadmeCommandToolbar.icon" );
        menuCheckedOutIcon = iconSource.getIcon( "editReadmeCommandMenu.icon" );
        toolbarCheckedInIcon = iconSource.getIcon( "editReadmeCheckedInCommandToolbar.icon" );
        menuCheckedInIcon = iconSource.getIcon( "editReadmeCheckedInCommandMenu.icon" );
    }

    /**
     * Both commands are fetched together, so later code checks only toolbarCommand for null.
     */
    private void getCommands()
    {
        CommandManager cmdManager = Application.instance().getActiveWindow().getCommandManager();
        toolbarCommand = (ActionCommand)cmdManager.getCommand( "editReadmeCommandToolbar" );
        menuCommand = (ActionCommand)cmdManager.getCommand( "editReadmeCommandMenu" );
    }

    public void alterVisualsToShowCheckedInOutState( Readme readme, boolean isServiceMode )
    {
        if( toolbarCommand == null )
            getCommands();

        // && binds tighter than ||, so this reads as (readme present and not checked out) or not
        // in service mode. A null readme in service mode gets the edit look. Example: a
        // CHECKED_OUT readme with isServiceMode true gets "View / Edit Readme"; the same readme
        // with isServiceMode false gets "View Readme".
        if( readme != null && readme.getStatus() != Readme.Status.CHECKED_OUT || !isServiceMode )
        {
            // The toolbar command is given a caption and the menu command a label, both with the
            // same text.
            toolbarCommand.setIcon( toolbarCheckedInIcon );
            toolbarCommand.setCaption( "View Readme" );
            menuCommand.setIcon( menuCheckedInIcon );
            menuCommand.setLabel( "View Readme" );
        }
        else
        {
            toolbarCommand.setIcon( toolbarCheckedOutIcon );
            toolbarCommand.setCaption( "View / Edit Readme" );
            menuCommand.setIcon( menuCheckedOutIcon );
            menuCommand.setLabel( "View / Edit Readme" );
        }
    }
}
