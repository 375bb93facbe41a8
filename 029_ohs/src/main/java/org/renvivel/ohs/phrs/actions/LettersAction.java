package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.viewpro.DbWinLetters;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Action class for letters : opens the letters window for a cycle
 */
public class LettersAction extends ActionSuperclass {
    private final static String rcsid = "$Id: LettersAction.java,v 1.2 2003/09/05 10:12:26 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(LettersAction.class);


    private JFrame parentFrame_;

    /**
     *  Called when the letters action is invoked
     *
     *@param  e  ActionEvent caused by invocation
     */
    public void actionPerformedImpl(ActionEvent e) {

        // The cursor in place before the action is saved so the finally block can put it back,
        // whatever path the action takes.
        Cursor cursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {

            // Ask for cycle
            Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);

            // A null cycle means the dialog gave no cycle, so no letters window is opened.
            if (cycle != null)
            new DbWinLetters(cycle).show();

        } catch (ObjectIOException ex) {
            stdlog_.error("can't get cycle", ex);
        } catch (ObjectNotFoundException ex) {
            stdlog_.error("can't get cycle", ex);
        } finally {
            // Runs on success and on both caught exceptions; any other exception still passes up
            // after the cursor is restored.
            parentFrame_.setCursor(cursor);
        }
    }

    /**
     *  Constructor for the letters action
     *
     *@param  parentFrame_  window /  frame this commands belongs to
     *@param  actionName    Display name for the action
     */
    public LettersAction(JFrame parentFrame_, String actionName) {

        super(parentFrame_, actionName);
        // The constructor parameter shadows the field, so the explicit this is needed to store it.
        this.parentFrame_ = parentFrame_;
    }
}
