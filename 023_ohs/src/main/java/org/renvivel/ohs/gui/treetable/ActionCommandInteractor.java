/*
 * Keeps the enabled state of Spring Rich Client action commands in line with the tree selection
 * and a nesting suppression counter. enableTriggerActions first turns off every tree command, then
 * turns on the commands named by the first selected node, and then refreshes the global and readme
 * groups. A ConditionalTargetableActionCommand decides its own state through decideIfEnabledOrNot;
 * any other ActionCommand is simply enabled. While setDisabled(true) calls outnumber
 * setDisabled(false) calls, enableTriggerActions changes nothing. The command manager and groups
 * come in through setters and must be set before the update methods run.
 */
package org.renvivel.ohs.gui.treetable;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.gui.springrc.ActionCommandGroup;
import org.renvivel.ohs.gui.springrc.ConditionalTargetableActionCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;

public class ActionCommandInteractor implements Interactor {

	private static final Logger LOG = Logger
			.getLogger(ActionCommandInteractor.class);

	private CommandManager commandManager;

	private ActionCommandGroup treeCommands;

	private ActionCommandGroup globalCommands;

	private ActionCommandGroup readmeCommands;

	private ActionCommandGroup serverDependentCommands;

	/**
	 * Count of setDisabled(true) calls not yet balanced by setDisabled(false); for example, true,
	 * true, false leaves 1, so selection changes are still ignored.
	 */
	private int disabledCount = 0;

	public void enableTriggerActions(JXTreeNodeSchedNode[] selectedNodes) {

		if (LOG.isDebugEnabled()) {

			LOG.debug("-> enableTriggerActions: " + disabledCount);
		}

		// While suppressed, the method returns before the global and readme groups are refreshed
		// too, so every command keeps its current state.
		if (disabledCount > 0) {


			return;
		}

		// A null or empty selection leaves the tree commands as they are; only the global and
		// readme refresh below still runs.
		if ((selectedNodes != null) && (selectedNodes.length >= 1)) {

			// Resetting all tree commands first means only the commands the selected node lists
			// end up enabled.
			setEnabledCommands(false);

			// Only the first selected node decides; the other nodes of a multi-selection have no
			// effect.
			JXTreeNodeSchedNode node = selectedNodes[0];

			if (node != null) {
				List<String> nodeCommands = node.getNodeCommands();

				for (String cmdName : nodeCommands) {

					// Names the command manager does not hold as an ActionCommand are skipped
					// rather than cast.
					if (commandManager.isTypeMatch(cmdName,
							ActionCommand.class)) {
						ActionCommand cmd = (ActionCommand) commandManager
								.getCommand(cmdName);
						if (cmd instanceof ConditionalTargetableActionCommand) {
							((ConditionalTargetableActionCommand) cmd)
									.decideIfEnabledOrNot();
						} else {

							cmd.setEnabled(true);
						}
					}
				}
			}
		}

		updateStateOfCommands(globalCommands);
		updateReadmeActions();
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- enableTriggerActions");
		}
	}

	/**
	 * Looks up each group member by id in the command manager and sets the state on the instance
	 * returned there; a null group is ignored.
	 */
	private void updateStateOfCommands(ActionCommandGroup commandGroup) {
		if (commandGroup != null) {
			for (ActionCommand nextCommand : commandGroup.getCommands()) {
				ActionCommand cmd = (ActionCommand) commandManager
						.getCommand(nextCommand.getId());
				if (cmd instanceof ConditionalTargetableActionCommand) {
					((ConditionalTargetableActionCommand) cmd)
							.decideIfEnabledOrNot();
				} else {

					cmd.setEnabled(true);
				}
			}
		}
	}

	public void updateServerDependentActions() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> updateServerDependentActions");
		}

		// updateStateOfCommands uses commandManager without its own null check, so the guard lives
		// here.
		if (commandManager != null) {
			updateStateOfCommands(this.serverDependentCommands);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- updateServerDependentActions");
		}
	}

	public void updateReadmeActions() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> updateReadmeActions");
		}

		if (commandManager != null) {
			updateStateOfCommands(this.readmeCommands);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- updateReadmeActions");
		}
	}

	/**
	 * Needs treeCommands and commandManager to be set, or it throws NullPointerException; ids that
	 * are not ActionCommands in the manager are skipped.
	 */
	private void setEnabledCommands(boolean enabled) {
		List<ActionCommand> commands = treeCommands.getCommands();
		for (ActionCommand command : commands) {
			if (commandManager.isTypeMatch(command.getId(), ActionCommand.class)) {
				((ActionCommand) commandManager.getCommand(command.getId()))
						.setEnabled(enabled);
			}
		}
	}

	/**
	 * Unlike enableTriggerActions, this is not blocked by disabledCount.
	 */
	public void disableTriggerActions() {

		setEnabledCommands(false);
	}

	public boolean isGUI() {

		return false;
	}

	public void setPerformer(Performer performer) {

	}

	public void setTreeCommands(ActionCommandGroup treeCommands) {
		this.treeCommands = treeCommands;
	}

	public void setGlobalCommands(ActionCommandGroup globalCommands) {
		this.globalCommands = globalCommands;
	}

	public void setServerDependentCommands(
			ActionCommandGroup serverDependentCommands) {
		this.serverDependentCommands = serverDependentCommands;
	}

	/**
	 * Puts this interactor into a disabled state. Each call with
	 * disabled=true increases the count, each call with disabled=false
	 * decreases it again; the count never goes below zero.
	 * 
	 */
	public void setDisabled(boolean disabled) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> setDisabled");
		}
		if (disabled) {
			disabledCount += 1;
		} else {
			disabledCount -= 1;
		}
		if (disabledCount < 0) {
			disabledCount = 0;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- setDisabled: " + disabledCount);
		}
	}

	protected boolean isDisabled() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("isDisabled: " + disabledCount);
		}

		return disabledCount > 0;
	}

	public void setCommandManager(CommandManager commandManager) {
		this.commandManager = commandManager;
	}

	public ActionCommandGroup getReadmeCommands() {
		return readmeCommands;
	}

	public void setReadmeCommands(ActionCommandGroup readmeCommands) {
		this.readmeCommands = readmeCommands;
	}

}
