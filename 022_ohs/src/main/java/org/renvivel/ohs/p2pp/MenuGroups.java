package org.renvivel.ohs.p2pp;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.apps.actions.ShowPAFDescrAction;
import org.renvivel.ohs.apps.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.widgets.CutPasteUtility;
import org.renvivel.ohs.p2pp.actions.CopyBOAction;
import org.renvivel.ohs.p2pp.actions.CopyPropertyAction;
import org.renvivel.ohs.p2pp.actions.P2PPExpTimeReportAction;
import org.renvivel.ohs.p2pp.actions.P2PPOBReportAction;
import org.renvivel.ohs.p2pp.actions.QuitAction;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ImageUtils;

/**
 * Top level frame of main menu for the P2PP. Declares special action relevant
 * to the P2PP and provides extra methods for handling P2PP menus.
 *
 */
public class MenuGroups extends JFrame {

    /**
     * File menu group used by the P2PP.
     */
    public final static String FILEMENU_NAME = "File";

    /**
     * Edit menu group used by the P2PP.
     */
    public final static String EDITMENU_NAME = "Edit";

    /**
     * Folder menu group used by the P2PP.
     */
    public final static String FOLDERMENU_NAME = "Folder";

    /**
     * Item menu group used by the P2PP.
     */
    public final static String OBSBLKSMENU_NAME = "ObsBlocks";

    /**
     * Preferences menu group used by the P2PP.
     */
    public final static String PREFERENCESMENU_NAME = "Preferences";

    /**
     * List of active windows
     */
    private static Vector wdwVec_ = new Vector();

    /**
     * Action used to copy all OperatinalTemplate (ExpressionSignatures)
     * properties from an observation block to the clipboard.
     */
    protected Action opTemplatesAction_;

    /**
     * Action used to copy acquisition template properties from an observation
     * block to the clipboard.
     */
    protected Action acqTemplateAction_;

    /**
     * Action used to copy a Target to the clipboard.
     */
    protected Action targetAction_;

    /**
     * Action used to copy a ConstraintSet to the clipboard.
     */
    protected Action constraintAction_;

    /**
     * MenuItem that can synchronise the db with the contents of the seleted
     * block.
     */
    protected JMenuItem syncSelected_;

    /**
     * MenuItem that takes a selected folder a reinsert all the objects in that
     * folder into the DB.
     */
    protected JMenuItem syncFolder_;

    /**
     * The menuItem representing selected objects in the ExecutionTimeReport.
     */
    protected JMenuItem selectExpMenuItem_;

    /**
     * The menuItem representing selected object in the Observation Block
     * breakdown report.
     */
    protected JMenuItem selectObsBlockMenuItem_;

    /**
     * The menuItem represeting selected objects in the Verify report.
     */
    protected JMenuItem selectVerifyMenuItem_;

    /**
     * Topmost Item in showPAFDescription submenu.
     */
    protected JMenu showPAFDescriptionMenu;

    /**
     * The menuItem represented selected objects in the show ShowPAFDescription
     * report.
     */
    protected JMenuItem showPAFDescriptionMenuItem_;

    /**
     * Construct without a title.
     */
    public MenuGroups() {
	super();
    }

    /**
     * Construct with a title.
     * 
     * @param title
     *            Title of the frame.
     */
    public MenuGroups(String title) {
	super(title);
    }

    /**
     * Override to make sure menu is rebuilt.
     */
    public void addNotify() {
	super.addNotify();
	// Re-installs the current bar once the native peer exists. If getMenu has not created a bar
	// yet, this passes null.
	setJMenuBar(getJMenuBar());
    }

    /**
     * Add the frame to the list of closable windows.
     */
    protected void addClosableWindow() {
	// The list is static and shared by every frame. Only frames that call this appear in
	// getWindowList, and dispose removes them again.
	wdwVec_.addElement(this);
    }

    /**
     * Add the 'Copy Target' option to the menu, initially disabled.
     * 
     * @param groupName
     *            The name of the group (Edit or Copy).
     * @param selector
     *            An entity that returns a selected object or array of selected
     *            objects when getSelected is called.
     */
    protected void addTargetMenu(String groupName, ObjectSelector selector) {
	// Create the copy target action, initially disabled.
	targetAction_ = new CopyBOAction(
		selector,
		this,
		Target.class,
		"Copy Target");
	// Stays disabled until setEnabledSynchroniseMenu sees a Target or an ObservationBlock.
	targetAction_.setEnabled(false);
	addMenuItem(groupName, targetAction_);
    }

    /**
     * Add the verbs 'Copy Operating Templates', 'Copy Acquisition Template',
     * 'Copy Target' and 'Copy Constraint Set' to a group with this name.
     * 
     * @param groupName
     *            The name of the group (Edit or Copy).
     * @param selector
     *            An entity that returns a selected object or array of selected
     *            objects when getSelected is called.
     */
    protected void addCopyBOMenu(String groupName, ObjectSelector selector) {
	// Create the copy operation parameters action.
	opTemplatesAction_ = new CopyBOAction(
		selector,
		this,
		ObservationDescription.class,
		new StringBuffer("Copy ").append(
			ObservationDescription.getDisplayName()).toString());

	// Create the copy acquisition template action.
	acqTemplateAction_ = new CopyPropertyAction(selector, this,
		"TemplateSignature", "Copy Acquisition Template");

	constraintAction_ = new CopyBOAction(
		selector,
		this,
		org.renvivel.ohs.dfs.ConstraintSet.class,
		"Copy Constraint Set");

	// All copy actions start disabled. The menu order is fixed by the calls below: operating
	// templates, acquisition template, target, constraint set. addTargetMenu also replaces
	// targetAction_.
	opTemplatesAction_.setEnabled(false);
	acqTemplateAction_.setEnabled(false);
	constraintAction_.setEnabled(false);
	addMenuItem(groupName, opTemplatesAction_);
	addMenuItem(groupName, acqTemplateAction_);
	addTargetMenu(groupName, selector);
	addMenuItem(groupName, constraintAction_);
    }

    /**
     * Add a reports menu.
     * 
     * @param container
     *            The ContainerApp or child of ContainerApp that will act as a
     *            model.
     * @param media
     *            The media holding the objects.
     */
    public void createReportsMenu(ObjectContainer container, Media media) {
	// Must match the name used in setEnabledReports, because getMenu matches the text exactly and
	// would otherwise create a second, empty menu.
	final String REPORTS_MENU_NAME = "Reports";
	JMenu expTimeSubmenu;
	JMenu obsBlksSubmenu;
	JMenu verifySubmenu;

	// Make a sub menu of 'Execution Time'
	expTimeSubmenu = new JMenu("Execution Time");

	// ALL execution time report
	// The window is looked up when the action runs (the container may not be in it yet), as
	// Stage2VerifyBOAction and ShowPAFDescrAction do.
	expTimeSubmenu.add(new P2PPExpTimeReportAction(container, (JComponent) container, true, "All"));

	// SELECTED execution time report
	selectExpMenuItem_ = expTimeSubmenu.add(new P2PPExpTimeReportAction(
		container, (JComponent) container, false, "Selected"));
	// Each 'Selected' entry stays disabled until setEnabledSelectedReports(true) is called.
	selectExpMenuItem_.setEnabled(false);

	// Make a sub menu of 'ObsBlocks Breakdown'
	obsBlksSubmenu = new JMenu("ObsBlocks Breakdown");

	// ALL p2pp ObsBlocks Report
	obsBlksSubmenu.add(new P2PPOBReportAction(container, (JComponent) container, true, "All"));

	// SELECTED p2pp ObsBlocks Report
	selectObsBlockMenuItem_ = obsBlksSubmenu.add(new P2PPOBReportAction(
		container, (JComponent) container, false, "Selected"));
	selectObsBlockMenuItem_.setEnabled(false);

	// Make a sub menu of 'Verify'
	verifySubmenu = new JMenu("Verify");

	// VERIFY p2pp All block report
	verifySubmenu.add(new Stage2VerifyBOAction(container, true, "All"));

	// SELECTED p2pp verify block report
	selectVerifyMenuItem_ = verifySubmenu.add(new Stage2VerifyBOAction(
		container, false, "Selected"));
	selectVerifyMenuItem_.setEnabled(false);

	// PAF display menu; only enabled in engineering or debug mode.
	showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
	showPAFDescriptionMenu
		.add(new ShowPAFDescrAction(container, true, "All"));
	showPAFDescriptionMenuItem_ = showPAFDescriptionMenu
		.add(new ShowPAFDescrAction(container, false, "Selected"));
	showPAFDescriptionMenuItem_.setEnabled(false);

	// The mode is read only when the menu is built. Outside engineering and debug mode the whole
	// PAF submenu is disabled, not just its 'Selected' item.
	if (!Config.getCfg().isInEngineeringMode()
		&& !Config.getCfg().isDebugMode()) {
	    showPAFDescriptionMenu.setEnabled(false);
	}

	// All four submenus go under one Reports menu. It is created on the first call and appended at
	// the right end of the bar.
	addSubMenu(REPORTS_MENU_NAME, expTimeSubmenu);
	addSubMenu(REPORTS_MENU_NAME, obsBlksSubmenu);
	addSubMenu(REPORTS_MENU_NAME, verifySubmenu);
	addSubMenu(REPORTS_MENU_NAME, showPAFDescriptionMenu);
    }

    /**
     * Enable the copy actions that make sense for the selected object.
     * 
     * @param object
     *            The object that is selected in the main application.
     */
    public void setEnabledSynchroniseMenu(BusinessObject object) {
	// Everything defaults to off, so null or any other type disables all four copy actions.
	boolean enableOpTemplate = false;
	boolean enableTarget = false;
	boolean enableConstraint = false;
	boolean enableAcqTemplate = false;

	// An ObservationBlock is only considered if it is also a CalibrationBlock. Any other
	// calibration block enables at most the operating-template copy, and only when it has an Od.
	if (object instanceof CalibrationBlock) {
	    enableOpTemplate = (((CalibrationBlock) object).getOd() != null);
	    if (object instanceof ObservationBlock) {
		enableAcqTemplate = (((ObservationBlock) object)
			.getTemplateSignature() != null);
		enableTarget = true;
		enableConstraint = true;
	    } else {
		enableAcqTemplate = false;
		enableTarget = false;
		enableConstraint = false;
	    }
	} else if (object instanceof Target) {
	    enableTarget = true;
	}
	// The actions exist only after addCopyBOMenu or addTargetMenu has run, so frames without a
	// copy menu skip them.
	if (opTemplatesAction_ != null)
	    opTemplatesAction_.setEnabled(enableOpTemplate);
	if (acqTemplateAction_ != null)
	    acqTemplateAction_.setEnabled(enableAcqTemplate);
	if (targetAction_ != null)
	    targetAction_.setEnabled(enableTarget);
	if (constraintAction_ != null)
	    constraintAction_.setEnabled(enableConstraint);
    }

    /**
     * Enable the Selected Menu Items as appropriate
     * 
     * @param enabled
     *            whether or not any item to be selected
     */
    public void setEnabledSelectedReports(boolean enabled) {
	// Requires createReportsMenu to have run first, because these items are only assigned there.
	selectExpMenuItem_.setEnabled(enabled);
	selectObsBlockMenuItem_.setEnabled(enabled);
	selectVerifyMenuItem_.setEnabled(enabled);
	// Outside engineering and debug mode the PAF submenu is forced off and its 'Selected' item is
	// left untouched.
	if (!Config.getCfg().isInEngineeringMode()
		&& !Config.getCfg().isDebugMode()) {
	    showPAFDescriptionMenu.setEnabled(false);
	    return;
	}
	showPAFDescriptionMenuItem_.setEnabled(enabled);
    }

    /**
     * Enable or disable the reports menu.
     */
    public void setEnabledReports(boolean enabled) {
	// If no Reports menu exists yet, getMenu creates an empty one and toggles that.
	getMenu("Reports").setEnabled(enabled);
    }

    /**
     * Remove this frame from the list of closable windows.
     */
    public void dispose() {
	super.dispose();
	// Removes this frame from the shared window list after the frame is disposed.
	wdwVec_.removeElement(this);
    }

    /**
     * A list of all the top level frames.
     * 
     * @return Returns all top-level windows. That is, frame windows, not dialog
     *         windows.
     */
    public static MenuGroups[] getWindowList() {
	// Returns a snapshot, so later registrations or disposals do not change the array. With no
	// registered frames it returns an empty array.
	MenuGroups[] windows = new MenuGroups[wdwVec_.size()];
	wdwVec_.copyInto(windows);
	return windows;
    }

    /**
     * Add an action to the toolbar using the named icon as the icon of the
     * action.
     * 
     * @param action
     *            The action to be performed.
     * @param iconName
     *            Name of the icon to use as the icon.
     * @param toolTip
     *            The tooltip as well as size and name of the button.
     * @param toolbar
     *            The toolbar to add the button to.
     */
    public void addToToolbar(Action action, String iconName, String toolTip,
	    JToolBar toolbar) {
	// The action is shared, so clearing its name also blanks the text of any menu item built from
	// the same action. The button gets its own text set explicitly below.
	JButton button = toolbar.add(action);
	action.putValue(Action.NAME, "");
	action.putValue(Action.SMALL_ICON, ImageUtils
		.getIcon(iconName));
	button.setText(toolTip);
	button.setToolTipText(toolTip);
    }

    /**
     * Search all the top level elements of the menu and see if a menu with the
     * given name exists. If so return it, otherwise create the menu and return
     * ithat.
     * 
     * @param name
     *            The name of a menu (e.g. 'File').
     * @return The menu with this name.
     */
    protected JMenu getMenu(String name) {
	// The first top-level menu whose text equals the name wins. A missing menu bar or menu is
	// created, so the bar's left-to-right order follows the order in which names are first
	// requested.
	JMenuBar mainMenu = getJMenuBar();
	int menuCount = 0;
	JMenu fileMenu = null;
	boolean foundMenu = false;

	// If no menu bar - create one.
	if (mainMenu == null) {
	    mainMenu = new JMenuBar();
	    setJMenuBar(mainMenu);
	}

	menuCount = mainMenu.getMenuCount();
	for (int i = 0; i < menuCount; i++) {
	    fileMenu = mainMenu.getMenu(i);
	    if (fileMenu.getText().equals(name)) {
		foundMenu = true;
		break;
	    }
	}
	if (!foundMenu) {
	    fileMenu = new JMenu(name);
	    mainMenu.add(fileMenu);
	}
	// Return this name.
	return fileMenu;
    }

    /**
     * Add a menu item to a menu with the given name. Create the menu first if
     * neccessary.
     * 
     * @param menuName
     *            The name of the menu in the menu bar.
     * @param item
     *            The menuItem to be added to the menubar.
     * 
     * @returns Returns the newly added JMenuItem.
     */
    public JMenuItem addMenuItem(String menuName, Action item) {
	// Find the menu ...
	return getMenu(menuName).add(item);
    }

    /**
     * Add a menu item to a menu with the given name. Create the menu first if
     * neccessary.
     * 
     * @param menuName
     *            The name of the menu in the menu bar.
     * @param item
     *            The menuItem to be added to the menubar.
     */
    public void addMenuComponent(String menuName, Component item) {
	// Find the menu ...
	getMenu(menuName).add(item);
    }

    /**
     * Add a menu item to a menu with the given name. Create the menu first if
     * neccessary.
     * 
     * @param menuName
     *            The name of the menu in the menu bar.
     * @param item
     *            The menuItem to be added to the menubar.
     * 
     * @return Returns the JMenuItem that has just been added.
     */
    public JMenuItem addSubMenu(String menuName, JMenuItem item) {
	// Find the menu ...
	return getMenu(menuName).add(item);
    }

    /**
     * Convenience method for adding cut copy and paste in edit menu group.
     */
    public void addCutCopyPaste() {
	final String groupName = "Edit";
	getMenu(groupName);
	Action action = CutPasteUtility.getCutAction();
	// Ctrl+X, Ctrl+C and Ctrl+V are bound to the menu items returned by addMenuItem.
	action.putValue(Action.NAME, "Cut");
	addMenuItem(groupName, action).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
	action = CutPasteUtility.getCopyAction();
	action.putValue(Action.NAME, "Copy");
	addMenuItem(groupName, action).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
	action = CutPasteUtility.getPasteAction();
	action.putValue(Action.NAME, "Paste");
	addMenuItem(groupName, action).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
    }

    /**
     * Add an exit option to the file menu.
     */
    public void addExit() {
	final String groupName = "File";
	getMenu(groupName);
	// The false flag makes Ctrl+Q fire on key press rather than on release. Ctrl+W below works the
	// same way.
	addMenuItem(groupName, new QuitAction(this)).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK, false));
    }

    /**
     * Convenience method to create a close menu item in a file menu.
     */
    public void addClose() {
	final String groupName = "File";
	getMenu(groupName);
	addMenuItem(groupName, new DismissAction(this)).setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK, false));
    }

    /**
     * Add a separator to the menu.
     * 
     * @param groupName
     *            The name to group separator under.
     */
    public void addSeparator(String groupName) {
	getMenu(groupName).addSeparator();
    }

    /**
     * Set the cursor back to the default state and hide the glass pane.
     */
    public void normalCursor() {
	// Assumes the glass pane is a JComponent. Hiding it lets mouse events reach the frame content
	// again.
	JComponent component = (JComponent) getGlassPane();
	component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	component.setVisible(false);
    }
}
