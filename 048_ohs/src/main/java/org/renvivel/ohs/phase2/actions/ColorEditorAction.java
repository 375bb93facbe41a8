package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.ColorEditor;

/**
 * Opens a modal ColorEditor and copies the chosen colour back onto the given component only if the
 * user confirms.
 */
public class ColorEditorAction extends ActionSuperclass {

    JFrame parentFrame_ = null;
    String title_ = null;
    /**
     * Not checked for null; the action reads its background when performed.
     */
    JComponent component_; // This component needs changing if user
                                // hits ok, takes background from ColorEditor

  public ColorEditorAction(JComponent component, JFrame parentFrame, String title) {

    super(parentFrame, title);

    if(parentFrame == null){
      MsgManager.errPrecondition("The parentFrame attribute is null");
    }
    if(title == null){
      MsgManager.errPrecondition("The title attribute is null");
    }

    parentFrame_ = parentFrame;
    title_ = title;
    component_ = component;
  }
  private void createAndShowGUI(JFrame frame, String title) {

    assert frame!= null: MsgManager.errPrecondition("The frame is null");

    //Make sure we have nice window decorations.
    JFrame.setDefaultLookAndFeelDecorated(true);

    // While the dialog is open the parent frame exits the application when it is closed; its own
    // close behaviour is put back afterwards.
    int previousCloseOperation = frame.getDefaultCloseOperation();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    // Create the temporary button :  This is used as a proxy
    // for the component on the parent form.
    JComponent tmpComponent = new JButton("temp");
    // The editor writes every colour change into this proxy, so the real component stays unchanged
    // until the user confirms.
    tmpComponent.setBackground(component_.getBackground() );

    // Create the colour editor popup:
    ColorEditor dialog = new ColorEditor(tmpComponent, frame , true, title);

    // Do layout, make it visible.
    dialog.pack();
    // The dialog is modal, so this call blocks until it closes and the choice can be read below.
    dialog.setVisible(true);
    frame.setDefaultCloseOperation(previousCloseOperation);

    // User Input ?
    if (dialog.getUserChoice() == 0)
      {
         // If user Input update the component
         Border border = BorderUIResource.getRaisedBevelBorderUIResource() ;
         component_.setBorder( border );
         component_.setBackground( tmpComponent.getBackground()) ;
         // Foreground gets the same colour as background, so any text on the component blends in.
         component_.setForeground( tmpComponent.getBackground()) ;
      }
    return ;
  }
    public void actionPerformedImpl(ActionEvent ev) {
    createAndShowGUI(parentFrame_, title_);
  }

}
