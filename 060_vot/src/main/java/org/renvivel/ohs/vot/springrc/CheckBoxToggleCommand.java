/*
 * A toggle command that passes each selection change on to the status bar as the cloning enable
 * state. setStatusBar must be called before any selection change, since onSelection uses it.
 * setOfflineMode(true) disables and hides the command, but false only records the flag and neither
 * re-enables nor shows it.
 */
package org.renvivel.ohs.vot.springrc;

import org.renvivel.ohs.vot.VOTStatusBarCommandGroup;
import org.springframework.richclient.command.ToggleCommand;

public class CheckBoxToggleCommand extends ToggleCommand {

  private VOTStatusBarCommandGroup statusBar;
  private boolean isSelected;
  private boolean offlineMode;
  
  @Override
  protected boolean onSelection( boolean selected ) {
    // Keeps the state returned by the superclass, which is what the status bar receives.
    isSelected = super.onSelection( selected );
    statusBar.setCloningEnable( isSelected );
    return isSelected;
  }

  public void setStatusBar( VOTStatusBarCommandGroup statusBar ) {
    this.statusBar = statusBar;
  }

  public boolean isOfflineMode() {
    return offlineMode;
  }

  public void setOfflineMode( boolean offlineMode ) {
    if (offlineMode == true) {
      setEnabled( false );
      setVisible( false );
    }
    this.offlineMode = offlineMode;
  }
  
}
