/*
 * Ties a targetable command to an Action executor, so the command's enabled state and caption
 * follow the executor's canExecute answer. setCommandExecutor stores the executor both here and in
 * the superclass; decideIfEnabledOrNot then needs it set and reads it each time it is called. The
 * original caption is kept as a command parameter, so it can be restored once no reasons remain.
 */
package org.renvivel.ohs.gui.springrc;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.gui.actions.Action;
import org.springframework.richclient.command.ActionCommandExecutor;
import org.springframework.richclient.command.ParameterizableActionCommandExecutor;
import org.springframework.richclient.command.TargetableActionCommand;

public class ConditionalTargetableActionCommand extends TargetableActionCommand {

   /** Reference to the command object. */
   private Action commandExecutor;

   /* (non-Javadoc)
    * @see org.springframework.richclient.command.TargetableActionCommand#setCommandExecutor(org.springframework.richclient.command.ActionCommandExecutor)
    */
   @Override
   public void setCommandExecutor(ActionCommandExecutor commandExecutor) {
      // A null executor returns early and leaves any earlier executor in place.
      if (commandExecutor == null) {
         return;
      }

      this.commandExecutor = (Action) commandExecutor;
      super.setCommandExecutor(commandExecutor);
   }

   /* (non-Javadoc)
    * @see org.springframework.richclient.command.TargetableActionCommand#doExecuteCommand()
    */
   @Override
   protected void doExecuteCommand()
   {
      // A parameterizable executor runs without the isEnabled check applied to plain executors.
      if (commandExecutor instanceof ParameterizableActionCommandExecutor) {
         ((ParameterizableActionCommandExecutor) commandExecutor).execute(getParameters());
      } else
         if (commandExecutor != null) {
            if (isEnabled()) {
               commandExecutor.execute();
            }
         }
   }

   /**
    * Call this method to enable or disable this action.
    */
   public void decideIfEnabledOrNot() {
      String tooltipTextKey = "originalCaption";
      List<String> reasonsForDisabledState = new ArrayList<String>(5);

      // canExecute fills the list with reasons; a null executor here throws NullPointerException.
      boolean isEnabled = commandExecutor.canExecute(reasonsForDisabledState);

      super.setEnabled(isEnabled);

      String originalTooltipText = (String) getParameter(tooltipTextKey);

      if (reasonsForDisabledState.isEmpty()) {
         if (originalTooltipText != null) {
            getFaceDescriptor().setCaption(originalTooltipText);
         }
      } else
         {
         // Saved only while no original is stored, so a caption already holding a reason never
         // replaces it.
         if (originalTooltipText == null) {
            addParameter(tooltipTextKey, getFaceDescriptor().getCaption());
         }

         getFaceDescriptor().setCaption(toTooltipText(getText(), reasonsForDisabledState));
      }
   }

   /**
    * Builds the tooltip text from the command name and the first
    * reason for the disabled state.
    *
    * @param commandName
    * @param reasonsForDisabledState
    * @return the tooltip text
    */
   private String toTooltipText(String commandName, List<String> reasonsForDisabledState) {
      StringBuilder html = new StringBuilder();
      html.append(commandName);
      // Only the first reason is used: text "Save" with reasons ["No file", "Locked"] gives "Save
      // - No file".
      if (!reasonsForDisabledState.isEmpty()) {
         html.append(" - ");
         html.append(reasonsForDisabledState.get(0));
      }
      return html.toString();
   }

}
