package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The <code>OrangGUICommon</code> class holds several static constants relating to
 * the orang GUI components <code>ObservationsListingBox</code>, <code>OrangBoXQueueListModel</code>,
 * <code>OrangPanel</code>, <code>OBListBoxModel</code>, <code>OrangFrame</code>, <code>RankingBox</code>,
 * <code>TargetListBox</code>. It also has static helper methods to build the title panels
 * and GridBagConstraints.
 */
public class OrangGUICommon {

    // This file contains all widget names required by all components!

    // RankingBox --------------------------------
    public static final String COMBO_BOX_INSTRUMENT = "comboBoxInstrument";
    /**
     * The string values, not the constant names, are what the components are given as names, so
     * two constants must never share a value.
     */
    public static final String COMBO_BOX_ALGORITHM = "comboBoxAlgorithm";
    public static final String SPINNER_TOLERANCE_AIRMASS = "spinnerToleranceAirmass";
    public static final String SPINNER_TOLERANCE_MOON_ANGLE = "spinnerToleranceMoonAngle";
    public static final String SPINNER_TOLERANCE_MOON_DISTANCE = "spinnerToleranceMoonDistance";
    public static final String SPINNER_TOLERANCE_FLI = "spinnerToleranceFLI";
    public static final String SPINNER_TOLERANCE_SUN_ANGLE = "spinnerToleranceSunAngle";
    /**
     * These two are capitalised text values, unlike the camelCase widget names around them.
     */
    public static final String INACTIVE = "Inactive";
    public static final String ACTIVE = "Active";
    public static final String BUTTONGROUP_FLI = "buttongroupFli";
    public static final String BUTTONGROUP_MOON_D = "buttongroupMoonD";
    public static final String BUTTONGROUP_SUN = "buttongroupSun";
    public static final String BUTTONGROUP_MOON_A = "buttongroupMoonA";
    public static final String BUTTONGROUP_SID_TIME = "buttongroupSidTime";
    public static final String BUTTONGROUP_TIME_INT = "buttongroupTimeInt";
    public static final String BUTTONGROUP_SKY = "buttongroupSky";
    public static final String BUTTONGROUP_SEEING = "buttongroupSeeing";
    public static final String BUTTONGROUP_WIND = "buttongroupWind";
    public static final String BUTTONGROUP_STREHL = "buttongroupStrehl";
    public static final String FIELD_SEEING = "textFieldSeeing";
    public static final String FIELD_WIND = "textFieldWind";
    public static final String FIELD_SKY_TRANSPARENCY = "comboFieldSkyTransparency";
    public static final String FIELD_STREHL_RATIO = "textFieldStrehlRatio";

    // OrangPanel --------------------------------
    public static final String TELESCOPE_QUEUES_COMMAND = "Telescope today queues";
    public static final String INSTRUMENT_QUEUES_COMMAND = "Instrument today queues";
    public static final String QUEUES_COMMAND = "Queues";
    public static final String COMBO_BOX_TELESCOPE = "comboBoxTelescope";
    public static final String COMBO_BOX_QUEUES = "comboBoxQueues";
    public static final String OB_SELECTION_GROUP = "obSelectionGroup";
    public static final String DATE_START = "startTimeTextField";
    public static final String DURATION = "durationComboBox";
    public static final String STEP_INTERVAL = "stepComboBox";

    // OrangBoxQueueList -------------------------
    public static final String LIST_BOX_QUEUES = "listBoxQueues";

    // OrangFrame, algorithms --------------------
    public static final String TIMELINE_ALGORITHM = "cbTimelineAlgorithm";
    // OrangFrame, zenith ------------------------
    public static final String BUTTONGROUP_ZENITH = "zenithSelectionGroup";
    // SchedDialogBox ----------------------------
    public static final String BUTTONGROUP_EXECUTABLE = "executableSelectionGroup";

    /**
     * Return a JPanel with two components at NORTH and WEST position.
     * For NORTH position it is the top panel with the orange logo and the title
     * "ORANG Wizard", for the WEST position a panel with the page title label.
     *
     * @param titleText the required label text, drawn italic, size 11.
     * @return JPanel
     */
    public static JPanel getWizardTitlePanel(String titleText) {
        // The header text is fixed, so every wizard page shows the same top panel and only the
        // page-title label below it changes.
        String title = "ORANG Wizard";
        JPanel top = getTopPanel(title);

        // Bottom  -------------------------------------------------
        JPanel bottom = new JPanel();
        JLabel labelPageTitle = new JLabel();
        // "sansserif" is an AWT logical font name, so it resolves on every platform without an
        // installed font of that name.
        labelPageTitle.setFont(new Font("sansserif", Font.ITALIC, 11));
        // Named so the label can be found by component name, like the widgets named by the
        // constants above.
        labelPageTitle.setName("labelPageTitle");
        labelPageTitle.setText(titleText);
        bottom.add(labelPageTitle);

        // top and bottom ------------------------------------------
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        // In WEST the bottom panel gets only its preferred width, so the page title sits at the
        // left edge instead of being centred across the full width.
        panel.add(bottom, BorderLayout.WEST);

        return panel;
    }

    /**
     * Return one JPanel with two components at WEST and CENTER position.
     * For WEST position it is a label with the orange logo, for the CENTER position
     * a label with the given title, bold and size 18.
     *
     * @param title the title text
     * @return JPanel
     */
    private static JPanel getTopPanel(final String title) {
        // Top  ----------------------------------------------------
        JPanel top = new JPanel();  // JPanel with BorderLayout
        JLabel labelTitle = new JLabel();
        JLabel labelImage = new JLabel();
        // This empty icon is replaced on the next steps; loadImage either returns an icon or
        // throws, so the label never receives a null icon.
        ImageIcon orange = new ImageIcon();
        BorderLayout layout = new BorderLayout();

        top.setLayout(layout);
        // Throws IllegalArgumentException if the image is not on the classpath, so building any
        // title panel then fails.
        orange = loadImage("orangeSmall.gif");
        labelImage.setIcon(orange);
        labelImage.setText("");
        top.add(labelImage, BorderLayout.WEST);

        labelTitle.setBackground(new java.awt.Color(255, 255, 255));
        labelTitle.setFont(new Font("sansserif", Font.BOLD, 18));
        labelTitle.setName("labelTitle");
        labelTitle.setText(title);
        top.add(labelTitle, BorderLayout.CENTER);
        // The white behind the title comes from this panel, which must be opaque for its
        // background to be painted.
        top.setOpaque(true);
        top.setBackground(Color.WHITE);

        return top;
    }

    /**
     * Return one JPanel with two components at WEST and CENTER position.
     * For WEST position it is a label with the orange logo, for the CENTER position
     * a label with the text "ORANG" bold and size 18.
     * @return JPanel
     */
    public static JPanel getOrangTitlePanel() {
        String title = "ORANG";
        JPanel panel = getTopPanel(title);
        return panel;
    }

    /**
     * Return an ImageIcon initialized for the specified image.
     *
     * @param imageName - the file name of the image
     * @return ImageIcon - use it with JLabel to display the image resource.
     */
    private static ImageIcon loadImage(String imageName) {
        // ClassLoader.getResource takes a path from the classpath root with no leading slash.
        String imagePath = "org/renvivel/ohs/icons/" + imageName;
        try {
            // The instance serves only to reach the class loader of OrangGUICommon.
            OrangGUICommon guiCommon = new OrangGUICommon();
            ClassLoader classloader = guiCommon.getClass().getClassLoader();
            URL url = classloader.getResource(imagePath);
            // getResource returns null when the resource is absent; that case falls through to the
            // exception below.
            if (url != null) {
                ImageIcon icon = new ImageIcon(url);
                return icon;
            }
        } catch (Exception e) {
            // Any failure is printed and then reported by the exception below, so callers never
            // get null back.
            e.printStackTrace();
        }

        throw new IllegalArgumentException("Unable to load image: " + imagePath);
    }

    /**
     * Return a GridBagConstraints object with the given grid position, anchor and insets.
     * @param x The initial gridx value.
     * @param y The initial gridy value.
     * @param anchor This field is used when the component is smaller than its display area.
     * @param insetTop Insets representing external padding of the component.
     * @param insetLeft Insets representing external padding of the component.
     * @param insetBottom Insets representing external padding of the component.
     * @param InsetRight Insets representing external padding of the component.
     * @return GridBagConstraints
     */
    public static GridBagConstraints getGridBagConstraints(int x,
                                                           int y,
                                                           int anchor,
                                                           int insetTop,
                                                           int insetLeft,
                                                           int insetBottom,
                                                           int InsetRight) {

        // Other fields keep their defaults: one cell wide and high, zero weights and fill NONE.
        // With all weights zero, any extra space stays around the grid rather than going to the
        // components.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;

        gridBagConstraints.anchor = anchor;
        // Insets take top, left, bottom, right, the same order as the parameters. Example: (0, 1,
        // GridBagConstraints.WEST, 5, 10, 0, 0) places the component in column 0, row 1,
        // left-aligned, with 5 pixels above it and 10 to its left.
        gridBagConstraints.insets = new Insets(insetTop, insetLeft, insetBottom, InsetRight);
        return gridBagConstraints;
    }
}
