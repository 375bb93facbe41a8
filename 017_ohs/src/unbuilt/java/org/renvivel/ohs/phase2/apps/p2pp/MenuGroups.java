package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.InputEvent;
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
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.DismissAction;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.CutPasteUtility;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ShowPAFDescrAction;
import org.renvivel.ohs.phase2.actions.Stage2VerifyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyBOAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.CopyPropertyAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.P2PPExpTimeReportAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.P2PPOBReportAction;
import org.renvivel.ohs.phase2.apps.p2pp.actions.QuitAction;

/**
 * A class that encapsulates the menu definitions of the P2PP.
 * </p>
 * Subclasses should attach this to the JInternalFrames JFrame, and create their
 * Menus by calling the MenuGroups public methods.
 * 
 */

public class MenuGroups extends JFrame
{
    //
    // Menu names
    //

    public static final String FILEMENU_NAME = "File";

    public static final String EDITMENU_NAME = "Edit";

    public static final String FOLDERMENU_NAME = "Folder";

    public static final String OBSBLKSMENU_NAME = "ObsBlocks";

    public static final String PREFERENCESMENU_NAME = "Preferences";

    /** The Bottlebrush windows (JFrames) */
    private static Vector wdwVec_ = new Vector();

    /** Operator template actions */
    protected Action opTemplatesAction_;

    /** Acquisition template actions */
    protected Action acqTemplateAction_;

    /** Target actions */
    protected Action targetAction_;

    /** Constraint Set actions */
    protected Action constraintAction_;

    /** Comments actions */
    protected Action commentsAction_;

    /** Copy finding chart actions */
    protected Action copyFCAction_;

    /** Copy time intervals actions */
    protected Action copyTIAction_;

    /** Copy sidereal time intervals actions */
    protected Action copySTTIAction_;

    protected JMenuItem syncSelected_;

    protected JMenuItem syncFolder_;

    /** Exec Time actions */
    protected JMenuItem selectExpMenuItem_;

    /** Obs Block actions */
    protected JMenuItem selectObsBlockMenuItem_;

    /** Verify actions */
    protected JMenuItem selectVerifyMenuItem_;

    /** PAF description menu */
    protected JMenu showPAFDescriptionMenu;

    /** PAF description actions */
    protected JMenuItem showPAFDescriptionMenuItem_;

    protected JMenuItem displayFindingCharts_;

    /** Finding chart actions */
    protected JMenuItem clearFindingChartItem_;

    /** Finding chart actions */
    protected JMenuItem attachFindingChartItem_;

    /** Finding chart actions */
    protected JMenuItem detatchFindingChartItem_;

    static Class targetClass_;

    static Class observationDescriptionClass_;

    static Class constraintSetClass_;

    /**
     * Constructor.
     * 
     */
    public MenuGroups()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param title
     *            the title.
     */
    public MenuGroups(String title)
    {
        super(title);
    }

    /**
     * Notifies this window that it has been added to its parent container.
     */

    public void addNotify()
    {
        super.addNotify();
        // Reinstalls the current menu bar once the frame is displayable; a null bar stays null
        // until getMenu creates one.
        setJMenuBar(getJMenuBar());
    }

    /**
     * Adds this window to the list of Bottlebrush windows.
     */

    protected void addClosableWindow()
    {
        // The static list is shared by every window; dispose removes the entry again.
        wdwVec_.addElement(this);
    }

    /**
     * Adds a Copy Target menu option to the menu 'menuName'.
     * 
     * @param menuName
     *            the name of the menu to add the new entry to.
     * @param sl
     *            the object selector.
     */

    protected void addTargetMenu(String menuName, ObjectSelector sl)
    {
        // The class is resolved once and cached in a static field shared by all windows; a missing
        // class is raised as NoClassDefFoundError by loadClass.
        Class cl = (targetClass_ == null) ? (targetClass_ = loadClass("org.renvivel.ohs.dfs.Target")) : targetClass_;
        targetAction_ = new CopyBOAction(sl, this, cl, "Copy Target");
        targetAction_.setEnabled(false);
        addMenuItem(menuName, targetAction_);
    }

    /**
     * OB-related menu manipulation methods. Adds the copy commands related to
     * Obs Descr. The commands are added to the menu <code>menuName</code>.
     * 
     * @param menuName
     *            the menu name which should show the copy options.
     * @param sl
     *            the object selector.
     */

    protected void addCopyBOMenu(String menuName, ObjectSelector sl)
    {
        Class cl;

        //
        // ObservationDescription-related command

        cl = (observationDescriptionClass_ == null) ? (observationDescriptionClass_ = loadClass("org.renvivel.ohs.dfs.ObservationDescription"))
                : observationDescriptionClass_;
        opTemplatesAction_ = new CopyBOAction(sl, this, cl, "Copy " + ObservationDescription.getDisplayName());

        copyFCAction_ = new CopyPropertyAction(sl, this, "FindingCharts", "Copy Finding charts");

        copyTIAction_ = new CopyPropertyAction(sl, this, "TimeIntervals", "Copy Time Intervals");
        copySTTIAction_ = new CopyPropertyAction(sl, this, "STTimeIntervals", "Copy Sideral Time Intervals");

        acqTemplateAction_ = new CopyPropertyAction(sl, this, "TemplateSignature", "Copy Acquisition Template");

        //
        // Constraint Set op.

        cl = (constraintSetClass_ == null) ? (constraintSetClass_ = loadClass("org.renvivel.ohs.dfs.ConstraintSet"))
                : constraintSetClass_;
        constraintAction_ = new CopyBOAction(sl, this, cl, "Copy Constraint Set");
        commentsAction_ = new CopyPropertyAction(sl, this, "UserComments", "Copy Comments");

        // Every copy action starts disabled until setEnabledSynchroniseMenu sees a suitable
        // selection.
        opTemplatesAction_.setEnabled(false);
        acqTemplateAction_.setEnabled(false);
        constraintAction_.setEnabled(false);
        copyFCAction_.setEnabled(false);

        copyTIAction_.setEnabled(false);
        copySTTIAction_.setEnabled(false);
        commentsAction_.setEnabled(false);

        addMenuItem(menuName, opTemplatesAction_);
        addMenuItem(menuName, acqTemplateAction_);
        // Copy Target goes through addTargetMenu so it lands between the acquisition template and
        // constraint set entries.
        addTargetMenu(menuName, sl);
        addMenuItem(menuName, constraintAction_);
        addMenuItem(menuName, copyFCAction_);
        addMenuItem(menuName, copyTIAction_);
        addMenuItem(menuName, copySTTIAction_);
        addMenuItem(menuName, commentsAction_);
    }

    /**
     * Creates the submenus and actions under the menu Reports.
     * 
     * @param frame
     *            the frame of ths menu (needed for the operations to refresh
     *            the windows correctly).
     */

    protected void createReportsMenu(ObjectContainer frame, Media media)
    {
        JMenu subMenu;
        JMenu obSubMenu;
        JMenu verifySubMenu;

        String menuName = "Reports";

        subMenu = new JMenu("Execution Time");
        subMenu.add(new P2PPExpTimeReportAction(frame, true, "All"));
        selectExpMenuItem_ = subMenu.add(new P2PPExpTimeReportAction(frame, false, "Selected"));
        selectExpMenuItem_.setEnabled(false);

        obSubMenu = new JMenu("ObsBlocks Breakdown");
        obSubMenu.add(new P2PPOBReportAction(frame, true, "All"));
        selectObsBlockMenuItem_ = obSubMenu.add(new P2PPOBReportAction(frame, false, "Selected"));
        selectObsBlockMenuItem_.setEnabled(false);

        verifySubMenu = new JMenu("Verify");
        verifySubMenu.add(new Stage2VerifyBOAction(frame, true, "All"));
        selectVerifyMenuItem_ = verifySubMenu.add(new Stage2VerifyBOAction(frame, false, "Selected"));
        selectVerifyMenuItem_.setEnabled(false);

        showPAFDescriptionMenu = new JMenu("Display in OBD (PAF) format");
        showPAFDescriptionMenu.add(new ShowPAFDescrAction(frame, true, "All"));
        showPAFDescriptionMenuItem_ = showPAFDescriptionMenu.add(new ShowPAFDescrAction(frame, false, "Selected"));
        showPAFDescriptionMenuItem_.setEnabled(false);

        // The PAF display submenu stays disabled unless engineering or debug mode is on.
        if (!Config.getCfg().isInEngineeringMode() && !Config.getCfg().isDebugMode())
        {
            showPAFDescriptionMenu.setEnabled(false);
        }

        addSubMenu(menuName, subMenu);
        addSubMenu(menuName, obSubMenu);
        addSubMenu(menuName, verifySubMenu);
        addSubMenu(menuName, showPAFDescriptionMenu);
    }

    /**
     * Enables or disables the copy actions according to the selected business
     * object.
     * </p>
     * The actions are disabled if the argument 'bo' is not a CalibrationBlock
     * or a Target (only 'target' is enabled for a Target).
     * 
     * @param bo
     *            the selected business object (can be <code>null</code>).
     */

    public void setEnabledSynchroniseMenu(BusinessObject bo)
    {
        boolean tmpl = false;
        boolean tar = false;
        boolean ct = false;
        boolean cm = false;
        boolean acq = false;
        boolean cp1 = false;
        boolean cp2 = false;
        boolean cp3 = false;

        // An ObservationBlock is tested inside the CalibrationBlock branch, so it gets the
        // calibration block settings plus its own; every flag starts false, so a null or unrelated
        // object disables all copy actions.
        if (bo instanceof CalibrationBlock)
        {
            // Operator template operations are enabled only if
            // the Observation Description of a CalibrationBlock
            // has been defined

            tmpl = ((CalibrationBlock) bo).getOd() != null;
            cm = true;

            if (bo instanceof ObservationBlock)
            {
                ObservationBlock ob = (ObservationBlock) bo;
                ct = true;
                acq = ob.getTemplateSignature() != null;
                tar = true;

                // Each copy of a list property is offered only when the source list is non-empty
                // and the block's id is negative.
                if (ob.getFindingCharts().length > 0 && ob.getId() < 0)
                {
                    cp1 = true;
                }
                if (ob.getTimeIntervals().length > 0 && ob.getId() < 0)
                {
                    cp2 = true;
                }
                if (ob.getSTTimeIntervals().length > 0 && ob.getId() < 0)
                {
                    cp3 = true;
                }
            }

        }
        else if (bo instanceof Target)
        {
            // For a Target only the Copy Target action is enabled.
            tar = true;
        }

        // Each action is null-checked because these actions exist only after addCopyBOMenu or
        // addTargetMenu has run.
        if (opTemplatesAction_ != null) opTemplatesAction_.setEnabled(tmpl);
        if (acqTemplateAction_ != null) acqTemplateAction_.setEnabled(acq);

        if (targetAction_ != null) targetAction_.setEnabled(tar);
        if (constraintAction_ != null) constraintAction_.setEnabled(ct);

        if (commentsAction_ != null) commentsAction_.setEnabled(cm);
        if (copyFCAction_ != null) copyFCAction_.setEnabled(cp1);
        // The copy time interval actions are guarded by the finding chart action's null check, so
        // all three are assumed to be created together, as addCopyBOMenu does.
        if (copyFCAction_ != null) copyTIAction_.setEnabled(cp2);
        if (copyFCAction_ != null) copySTTIAction_.setEnabled(cp3);

    }

    /**
     * Enables or disables the 'Selected' items under the menu Reports.
     * 
     * @param enabled
     *            <code>true</code> for enabling, <code>false</code> for
     *            disabling.
     */

    public void setEnabledSelectedReports(boolean enabled)
    {
        selectExpMenuItem_.setEnabled(enabled);
        selectObsBlockMenuItem_.setEnabled(enabled);
        selectVerifyMenuItem_.setEnabled(enabled);

        // Outside engineering and debug mode the whole PAF submenu is kept disabled whatever
        // 'enabled' is, so the Selected item cannot be reached.
        if (!Config.getCfg().isInEngineeringMode() && !Config.getCfg().isDebugMode())
        {
            showPAFDescriptionMenu.setEnabled(false);
        }
        else
        {
            showPAFDescriptionMenuItem_.setEnabled(enabled);
        }
    }

    /**
     * Enables or disables the Reports menu.
     * 
     * @param enabled
     *            <code>true</code> for enabling, <code>false</code> for
     *            disabling.
     */

    public void setEnabledReports(boolean enabled)
    {
        // getMenu creates an empty Reports menu if none exists yet, so this call never fails on a
        // missing menu.
        getMenu("Reports").setEnabled(enabled);
    }

    /**
     * Overrides base-class implementation to update the bottlebrush windows
     * table.
     */

    public void dispose()
    {
        super.dispose();
        wdwVec_.removeElement(this);
    }

    /**
     * Returns a list of bottlebrush windows (JFrames) that are open.
     * 
     * @return an array containing the windows open.
     */

    public static MenuGroups[] getWindowList()
    {
        // Returns a snapshot array, so later opens or closes do not change the returned list.
        MenuGroups s[] = new MenuGroups[wdwVec_.size()];
        wdwVec_.copyInto(s);
        return s;
    }

    /**
     * Adds a button to the parameterized toolbar. The button can be added from
     * any workspace/menu.
     * 
     * @param action
     *            the Action.
     * @param fileName
     *            the filename of the icon.
     * @param toolTipText
     *            a tooltip message for the icon.
     * @param tb
     *            the toolbar.
     */

    public void addToToolbar(Action action, String fileName, String toolTipText, JToolBar tb)
    {
        JButton b;
        b = tb.add(action);
        // Blanking the action name makes the button icon-only in appearance, but it also clears
        // the name on every other component sharing this action.
        action.putValue("Name", "");
        action.putValue("SmallIcon", ImageUtils.getIcon(fileName));
        b.setText(toolTipText);
        b.setToolTipText(toolTipText);
    }

    /**
     * Returns the menu whose name is <code>name</code>. The menu is created
     * if it does not exist already.
     * 
     * @param name
     *            the name of the menu.
     * @return the menu.
     */

    protected JMenu getMenu(String name)
    {
        int i, n;
        JMenuBar b = getJMenuBar();
        JMenu m;
        boolean found;

        if (b == null)
        {
            b = new JMenuBar();
            setJMenuBar(b);
        }

        // Try to locate the menu

        m = null;
        found = false;
        n = b.getMenuCount();

        for (i = 0; i < n; ++i)
        {
            m = b.getMenu(i);
            // Menus are matched by exact, case-sensitive label text; the first match wins.
            if (m.getText().equals(name))
            {
                found = true;
                break;
            }
        }

        // An unknown name appends a new menu at the right end of the bar, so the order of first
        // use sets the menu order.
        if (!found)
        {
            m = new JMenu(name);
            b.add(m);
        }

        return m;
    }

    /**
     * Adds an action to the menu 'menuName', creating the menu if needed.
     * 
     * @param menuName
     *            the name of the menu.
     * @param action
     *            the action.
     * @return the new menu item.
     */

    public JMenuItem addMenuItem(String menuName, Action action)
    {
        JMenuItem item = getMenu(menuName).add(action);
        return item;
    }

    /**
     * Adds a menu component to the menu 'menuName'.
     * 
     * @param menuName
     *            the name of the menu.
     * @param c
     *            the component.
     */

    public void addMenuComponent(String menuName, Component c)
    {
        getMenu(menuName).add(c);
    }

    public JMenuItem addSubMenu(String menuName, JMenuItem subMenu)
    {
        return getMenu(menuName).add(subMenu);
    }

    /**
     * Add cut-copy-paste commands to the Edit menu.
     */

    public void addCutCopyPaste()
    {
        String menuName = EDITMENU_NAME;
        JMenuItem mi;

        // Makes sure the Edit menu exists before the items are added.
        getMenu(menuName);

        Action action = CutPasteUtility.getCutAction();
        action.putValue("Name", "Cut");
        mi = addMenuItem(menuName, action);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));

        action = CutPasteUtility.getCopyAction();
        action.putValue("Name", "Copy");
        mi = addMenuItem(menuName, action);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));

        action = CutPasteUtility.getPasteAction();
        action.putValue("Name", "Paste");
        mi = addMenuItem(menuName, action);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
    }

    /**
     * Add entry 'Exit' to the File menu.
     */

    public void addExit()
    {
        String menuName = FILEMENU_NAME;
        JMenuItem mi;

        getMenu(menuName);

        //
        // The "Exit" entry in the File menu

        mi = addMenuItem(menuName, new QuitAction(this));
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false));
    }

    /**
     * Add convenience Close option to the File menu.
     */

    public void addClose()
    {
        String menuName = FILEMENU_NAME;
        JMenuItem mi;
        getMenu(menuName);
        mi = addMenuItem(menuName, new DismissAction(this));
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
    }

    /**
     * Adds a separator to the menu 'menuName'.
     * 
     * @param menuName
     *            the menu name; must be already created.
     */

    public void addSeparator(String menuName)
    {
        getMenu(menuName).addSeparator();
    }

    /**
     * Sets the cursor back to its default (normal) shape.
     */

    public void normalCursor()
    {
        JComponent glassPane = (JComponent) getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
    }

    static Class loadClass(String className)
    {
        Class result = null;

        try
        {
            result = Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A missing class is treated as a fatal linkage error rather than a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return result;
    }

}
