package org.renvivel.ohs.gui.springrc;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.richclient.command.ActionCommand;

/**
 * A group of action commands which has itself an
 * action command. When executed the action just executes
 * each command's execute method.
 *
 */
public class ActionCommandGroup extends ActionCommand {

   /** The standard Log4J logger */
   private final static Logger LOG = Logger.getLogger(ActionCommandGroup.class);

   /** The list of commands to process with the execute method. */
   private List<ActionCommand> commands;

   /**
    * Default constructor.
    */
   public ActionCommandGroup() {
   }

   /**
    * Returns the command list.
    * @return List
    */
   public List<ActionCommand> getCommands() {
      // The list returned is the one held here, so changes to it change which commands run.
      return commands;
   }

   /**
    * Sets the command list.
    * @param commands
    */
   public void setCommands(List<ActionCommand> commands) {
      // The list is kept as given, not copied, and must be set before the command executes.
      this.commands = commands;
   }

   /* (non-Javadoc)
    * @see org.springframework.richclient.command.AbstractCommand#doExecuteCommand()
    */
   @Override
   public void doExecuteCommand() {
      if (LOG.isDebugEnabled()) {
         LOG.debug("-> doExecuteCommand");
      }
      // Commands run in list order. An empty list does nothing, and a null list throws
      // NullPointerException. An exception from one command stops the rest from running.
      for (ActionCommand nextCommand : commands) {
         if (LOG.isDebugEnabled()) {
            LOG.debug("next command: " + nextCommand.getClass().getName());
         }
         nextCommand.execute();
      }
      if (LOG.isDebugEnabled()) {
         LOG.debug("<- doExecuteCommand");
      }
   }

}
