/*
 * Builds the tree-table node for one scheduling model entry. The runtime type of the model's sched
 * node decides the wrapper class, icon, tooltip, command ids and allowed child classes. Icons are
 * built when the image source is set, and tooltips come from the message source under
 * "<key>.tooltip". Commands and allowed children are beans named "<key>Commands" and
 * "<key>Children" in the application context. Every node also gets the "allNode" commands after
 * its own, plus the three state colours, and starts unmarked; with the empty-component check on,
 * childless non-observation-block entries yield null instead of a node.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.springrc.ActionCommandGroup;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.image.ImageSource;

/*
 * Create different types of nodes for the JXTreeTable tree-table control.
 * Configures the node with appropriate Commands, Icons, Tooltips
 */
public class JXTreeNodeFactoryImpl implements JXTreeNodeFactory {

    /* Spring ApplicationContext Ids */
    private static final String COMMANDS = "Commands";
    /**
     * Each key serves both as a message and image prefix and as a bean-name prefix; for example
     * TREE_NODE_GROUP gives "treeNodeGroup.icon", "treeNodeGroup.tooltip", "treeNodeGroupCommands"
     * and "treeNodeGroupChildren".
     */
    private static final String ALL_NODE = "allNode";
    private static final String TREE_NODE_OB = "treeNodeOB";
    private static final String TREE_NODE_CB = "treeNodeCB";
    private static final String TREE_NODE_CONCATENATION = "treeNodeConcatenation";
    private static final String TREE_NODE_TIME_LINK = "treeNodeTimeLink";
    private static final String TREE_NODE_FOLDER = "treeNodeFolder";
    private static final String TREE_NODE_GROUP = "treeNodeGroup";
    private static final String ICON = "icon";
    private static final String TOOLTIP = "tooltip";
    private static final String CHILDREN = "Children";
    /**
     * The four run keys only pick a folder's icon and tooltip; folder commands and children always
     * come from TREE_NODE_FOLDER.
     */
    private static final String TREE_NODE_OWNED_RUN = "treeNodeOwnedRun";
    private static final String TREE_NODE_DELEGATED_RUN = "treeNodeDelRun";
    private static final String TREE_NODE_OWNEDDEL_RUN = "treeNodeOwnedDelRun";
    private static final String TREE_NODE_REVOKED_RUN = "treeNodeRevokedRun";

    /* Colours for the nodes based on their states */
    private Color lockedColor;
    /**
     * The three colours are handed unchanged to every node this factory builds.
     */
    private Color unlockedColor;
    private Color markedColor;

    /* Spring configured Icon images and messages */
    private ImageSource imageSrc;
    private MessageSource messageSrc;

    /**
     * The icons are built in setImageSrc and stay null until it has been called.
     */
    private ImageIcon obIcon;
    private ImageIcon cbIcon;
    private ImageIcon groupIcon;
    private ImageIcon folderIcon;
    private ImageIcon timeLinkIcon;
    private ImageIcon concatenationIcon;

    /**
     * Folder icons are chosen by the folder's permission type rather than by node class.
     */
    private ImageIcon ownedIcon;
    private ImageIcon delegatedIcon;
    private ImageIcon ownedDelIcon;
    private ImageIcon revokedIcon;

    /**
     * When true, getSchedJXTreeNode returns null for childless entries that are not ObsBlockNode;
     * it defaults to false, so every entry gets a node.
     */
    private boolean checkEmptyComponent = false;

    /**
     * Create node based on the Class type
     */
    public JXTreeNodeSchedNode getSchedJXTreeNode(SchedTreeModel model, JXTreeNodeSchedNode parent) {

        // The sched node reached through the model's edge is the value whose runtime type drives
        // every branch below.
        SchedNode schedNode = model.getSchedEdge().getSchedNode();
        // A null result tells the caller that this empty container gets no tree node.
        if (isEmptyComponentInESO(model, schedNode)) {
            return null;
        }

        // The context is fetched from the application on each call, because the command and
        // child-list beans are looked up by name for every node.
        ApplicationContext ctx = Application.instance().getApplicationContext();
        Icon icon = null;
        String tooltip = null;
        SummaryObsBlock summaryObsBlock = model.getSummaryObsBlock();
        List<String> commands;
        List<Class<?>> allowedChildren;
        JXTreeNodeSchedNode res;

        if (schedNode instanceof ObsBlockNode) {
            // Observation-block nodes need the summary for their type test and for the node
            // itself, so a missing summary throws rather than building a partial node.
            if (summaryObsBlock == null) {
                throw new IllegalStateException("Summary shouldn't be null");
            }
            // Only the exact OBS_BLOK type string selects the OB settings; any other type string
            // falls through to the CB settings. Both branches build the same JXTreeNodeObsBlock
            // and differ only in icon, tooltip, commands and allowed children.
            if (summaryObsBlock.getType().equals(ObsBlock.Type.OBS_BLOK.toString())) {
                icon = obIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_OB + "." + TOOLTIP, null, Locale.getDefault());
                commands = getCommands(TREE_NODE_OB, ctx);
                allowedChildren = getAllowedChildren(TREE_NODE_OB, ctx);
                res = new JXTreeNodeObsBlock(this, model, parent, summaryObsBlock);
            } else {
                icon = cbIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_CB + "." + TOOLTIP, null, Locale.getDefault());
                commands = getCommands(TREE_NODE_CB, ctx);
                allowedChildren = getAllowedChildren(TREE_NODE_CB, ctx);
                res = new JXTreeNodeObsBlock(this, model, parent, summaryObsBlock);
            }
        } else if (schedNode instanceof Group) {
            icon = groupIcon;
            tooltip = messageSrc.getMessage(TREE_NODE_GROUP + "." + TOOLTIP, null, Locale.getDefault());
            commands = getCommands(TREE_NODE_GROUP, ctx);
            allowedChildren = getAllowedChildren(TREE_NODE_GROUP, ctx);
            res = new JXTreeNodeGroup(this, model, parent);
        } else if (schedNode instanceof FolderNode) {
            FolderNode folder = (FolderNode) schedNode;
            // A permission type matching none of the five cases leaves icon and tooltip null, but
            // the folder node is still built.
            if (folder.getPermissionType().equals(FolderNode.PermissionType.UNDEFINED)) {
                icon = folderIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_FOLDER + "." + TOOLTIP, null, Locale.getDefault());
            } else if (folder.getPermissionType().equals(FolderNode.PermissionType.OWNED)) {
                icon = ownedIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_OWNED_RUN + "." + TOOLTIP, null, Locale.getDefault());
            } else if (folder.getPermissionType().equals(FolderNode.PermissionType.DELEGATED)) {
                icon = delegatedIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_DELEGATED_RUN + "." + TOOLTIP, null, Locale.getDefault());
            } else if (folder.getPermissionType().equals(FolderNode.PermissionType.OWNED_DELEGATED)) {
                icon = ownedDelIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_OWNEDDEL_RUN + "." + TOOLTIP, null, Locale.getDefault());
            } else if (folder.getPermissionType().equals(FolderNode.PermissionType.REVOKED)) {
                icon = revokedIcon;
                tooltip = messageSrc.getMessage(TREE_NODE_REVOKED_RUN + "." + TOOLTIP, null, Locale.getDefault());
            }
            // Commands and children are shared by all folders whatever their permission type.
            commands = getCommands(TREE_NODE_FOLDER, ctx);
            allowedChildren = getAllowedChildren(TREE_NODE_FOLDER, ctx);
            res = new JXTreeNodeFolder(this, model, parent);
        } else if (schedNode instanceof TimeLink) {
            icon = timeLinkIcon;
            tooltip = messageSrc.getMessage(TREE_NODE_TIME_LINK + "." + TOOLTIP, null, Locale.getDefault());
            commands = getCommands(TREE_NODE_TIME_LINK, ctx);
            allowedChildren = getAllowedChildren(TREE_NODE_TIME_LINK, ctx);
            res = new JXTreeNodeTimeLink(this, model, parent);
        } else if (schedNode instanceof Concatenation) {
            icon = concatenationIcon;
            tooltip = messageSrc.getMessage(TREE_NODE_CONCATENATION + "." + TOOLTIP, null, Locale.getDefault());
            commands = getCommands(TREE_NODE_CONCATENATION, ctx);
            allowedChildren = getAllowedChildren(TREE_NODE_CONCATENATION, ctx);
            res = new JXTreeNodeConcatenation(this, model, parent);
        } else {
            // Any other SchedNode subtype is rejected rather than shown without configuration.
            throw new RuntimeException("Unexpected kind of node");
        }

        // getCommands returns a new list, so appending the common ids never alters a bean. The
        // type-specific ids come first and the common ones after.
        List<String> commonCommands = getCommands(ALL_NODE, ctx);
        commands.addAll(commonCommands);
        res.setNodeCommands(commands);
        res.setIcon(icon);
        res.setToolTip(tooltip);
        res.setLockedColor(lockedColor);
        res.setUnLockedColor(unlockedColor);
        res.setMarkedColor(markedColor);
        res.setAllowedChildren(allowedChildren);
        // Every newly built node starts unmarked.
        res.setMarked(false);
        return res;
    }

    /**
     * Returns true only when all three hold: the check is enabled, the node is not an
     * ObsBlockNode, and the model has zero children. For example, an empty Group with the check on
     * gives true, while an ObsBlockNode always gives false.
     */
    private boolean isEmptyComponentInESO(SchedTreeModel model, SchedNode schedNode) {
        if (checkEmptyComponent && !(schedNode instanceof ObsBlockNode) && (model.getChildren().size() == 0)) {
            return true;
        }
        return false;
    }

    /*
     * Return a list of the nodes allowed children
     */
    private static List<Class<?>> getAllowedChildren(String treeNode, ApplicationContext ctx) {
        // The bean is cast to a list of classes without a per-element check and returned as
        // obtained from the context.
        @SuppressWarnings("unchecked")
        List<Class<?>> allowedChildren = (List<Class<?>>) ctx.getBean(treeNode + CHILDREN);
        return allowedChildren;
    }

    /*
     * Return a list of the nodes commands ids
     */
    private static List<String> getCommands(String node, ApplicationContext ctx) {
        // The bean name is the key plus "Commands", for example "treeNodeOBCommands". Only the
        // command ids are kept, in the group's order, in a new list the caller may extend.
        ActionCommandGroup cmds = (ActionCommandGroup) ctx.getBean(node + COMMANDS);
        List<ActionCommand> commands = cmds.getCommands();
        List<String> res = new ArrayList<String>();
        for (ActionCommand command : commands) {
            res.add(command.getId());
        }
        return res;
    }

    public ImageSource getImageSrc() {
        return imageSrc;
    }

    /**
     * Setting the image source eagerly rebuilds all ten icons from the "<key>.icon" images, so it
     * must run before nodes are built.
     */
    public void setImageSrc(ImageSource imageSrc) {
        this.imageSrc = imageSrc;
        obIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_OB + "." + ICON));
        cbIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_CB + "." + ICON));
        groupIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_GROUP + "." + ICON));
        folderIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_FOLDER + "." + ICON));
        timeLinkIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_TIME_LINK + "." + ICON));
        concatenationIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_CONCATENATION + "." + ICON));
        ownedIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_OWNED_RUN + "." + ICON));
        ownedDelIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_OWNEDDEL_RUN + "." + ICON));
        delegatedIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_DELEGATED_RUN + "." + ICON));
        revokedIcon = new ImageIcon(imageSrc.getImage(TREE_NODE_REVOKED_RUN + "." + ICON));
    }

    public MessageSource getMessageSrc() {
        return messageSrc;
    }

    /**
     * Tooltips are resolved from this source at node creation, using the default locale.
     */
    public void setMessageSrc(MessageSource messageSrc) {
        this.messageSrc = messageSrc;
    }

    public Color getLockedColor() {
        return lockedColor;
    }

    /**
     * Only nodes built after this call receive the new colour; existing nodes keep the one they
     * were given.
     */
    public void setLockedColor(Color lockedColor) {
        this.lockedColor = lockedColor;
    }

    public Color getUnlockedColor() {
        return unlockedColor;
    }

    public void setUnlockedColor(Color unlockedColor) {
        this.unlockedColor = unlockedColor;
    }

    public Color getMarkedColor() {
        return markedColor;
    }

    public void setMarkedColor(Color markedColor) {
        this.markedColor = markedColor;
    }

    /**
     * True turns on the skipping of childless non-observation-block entries described at
     * isEmptyComponentInESO.
     */
    @Override
    public void setCheckEmptyComponent(boolean showEmptyContainer) {
        this.checkEmptyComponent = showEmptyContainer;
    }

}
