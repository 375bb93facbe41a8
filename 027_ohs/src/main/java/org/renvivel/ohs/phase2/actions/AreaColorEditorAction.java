package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.AreaColorEditor;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;

/** This class implements color editor for the areas/perimeters in the User Interface for selected
 * ChartColorItem element.
 */
public class AreaColorEditorAction extends ActionSuperclass {
    
    /** The parent Frame component */
    JFrame parentFrame_ = null;
    
    /** The window title */
    String title_ = null;
    
    /** The color item */
    ChartColorItem item_ = null;
    
    
    /** Constructor.
     * @param item  the ChartColorItem element
     * @param parentFrame   the parent Frame component
     * @param title the window title
     */
    public AreaColorEditorAction(ChartColorItem item, JFrame parentFrame, String title) {
        // The superclass is built before the null checks, so it receives the arguments unchecked.
        super(parentFrame, title);
        if ( parentFrame == null )
            MsgManager.errPrecondition("The parentFrame attribute is null");
        if ( title == null )
            MsgManager.errPrecondition("The title attribute is null");
        parentFrame_ = parentFrame;
        title_ = title;
        item_ = item;
    }
    
    
    /** Creates color editor window
     * @param frame the parent Frame component
     * @param title the window title
     */
    private void createAndShowGUI(JFrame frame, String title) {
        assert (frame != null) : MsgManager.errPrecondition("The frame is null");
        
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        // Closing this frame ends the whole application while the editor is open; the frame's own
        // close behaviour is put back when the editor closes.
        int previousCloseOperation = frame.getDefaultCloseOperation();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // Create a temporary item to not interact with one on the list before 'apply' was pressed 
        ChartColorItem tmpItem = (ChartColorItem)item_.clone();
        // Create the dialog containing the area color editor
        AreaColorEditor dialog = new AreaColorEditor(tmpItem, frame, true, title);
        dialog.pack();
        // The dialog is created modal, so this call blocks until the user closes it and the choice
        // below is already set.
        dialog.setVisible(true);
        frame.setDefaultCloseOperation(previousCloseOperation);
        // 0 is the user's confirming choice
        if ( dialog.getUserChoice() == 0 )
            item_.setAreaColor(tmpItem.getAreaColor());
    }
    
    
    /** Opens the area color editor */
    public void actionPerformedImpl(ActionEvent ev) {
        // Each invocation opens a fresh editor on a fresh clone of item_.
        createAndShowGUI(parentFrame_, title_);
    }
}
