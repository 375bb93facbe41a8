/*
 * Shows a right-click popup menu for the scheduling tree table, building it on the first request
 * and reusing it afterwards. The command list is taken from a Spring bean chosen by two checks on
 * the application config: first whether the site is Garching, then the user's role (USD, SciOps or
 * neither), which gives six possible bean names. The list becomes a command group created by the
 * active window's command manager, and that group produces the menu.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;

import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.CommandGroup;

public class OTSchedJXTreeTableContext extends SchedJXTreeTableContext {

    /**
     * open context menu
     */
    public void openContextMenu(JXTreeNodeSchedNode[] selectedNodes, MouseEvent e) {
        // Only the first selected node is checked, so the array must hold at least one element or
        // indexing it throws.
        JXTreeNodeSchedNode node = selectedNodes[0];
        if (node != null) { // only show the menu for a non-null selection
            getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Builds the popup menu once, picking the command list by site and user role.
     */
    private JPopupMenu getPopupMenu() {
        // Once popupMenu is set, the site and role in effect at that first call decide the menu
        // for the life of this object.
        if (popupMenu == null) {
            List<String> commandList = null;
            if (OTAppConfig.getAppConfig().isGarchingSite()) {
                // USD is tested before SciOps, so a user who has both roles gets the USD list.
                if (OTAppConfig.getAppConfig().isUsdRole()) {
                    commandList = (List) Application.instance()
                            .getApplicationContext().getBean("popupMenuUSDList");
                } else if (OTAppConfig.getAppConfig().isSciOpsRole()) {
                    commandList = (List) Application.instance()
                            .getApplicationContext()
                            .getBean("popupMenuSciOpsList");
                } else {
                    commandList = (List) Application.instance()
                            .getApplicationContext()
                            .getBean("popupMenuCommandsList");
                }
            } else {
                if (OTAppConfig.getAppConfig().isUsdRole()) {
                    commandList = (List) Application.instance()
                            .getApplicationContext().getBean("popupMenuUSDTelList");
                } else if (OTAppConfig.getAppConfig().isSciOpsRole()) {
                    commandList = (List) Application.instance()
                            .getApplicationContext()
                            .getBean("popupMenuSciOpsTelComList");
                } else {
                    commandList = (List) Application.instance()
                            .getApplicationContext()
                            .getBean("popupMenuTelCommandsList");
                }
            }
            // The bean is cast to a raw List and copied to an array because createCommandGroup
            // takes its members as an Object array.
            Object[] commands = commandList.toArray();

            // The group is built through the window that is active at that moment, under the id
            // "contextMenu".
            CommandGroup group = Application.instance().getWindowManager()
                    .getActiveWindow().getCommandManager()
                    .createCommandGroup("contextMenu", commands);
            popupMenu = group.createPopupMenu();
        }
        return popupMenu;
    }

}
