/*
 * Shared helpers for the ORANG windows: title panels built from a classpath icon and a heading, a
 * small builder for GridBagConstraints, and public string keys for component names and commands.
 * getOrangTitlePanel and getWizardTitlePanel both go through getTopPanel, so both need the
 * orangeSmall.gif icon. If the icon is missing, either method throws instead of building a panel
 * without it.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import com.jeta.forms.components.image.ImageComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OrangGUICommon
{
    /**
     * String keys exposed to other classes. Nothing in this class reads them.
     */
    public static final String COMBO_BOX_INSTRUMENT = "comboBoxInstrument";
    public static final String COMBO_BOX_ALGORITHM = "comboBoxAlgorithm";

    public static final String SPINNER_TOLERANCE_AIRMASS = "spinnerToleranceAirmass";
    public static final String SPINNER_TOLERANCE_MOON_ANGLE = "spinnerToleranceMoonAngle";
    public static final String SPINNER_TOLERANCE_MOON_DISTANCE = "spinnerToleranceMoonDistance";
    public static final String SPINNER_TOLERANCE_FLI = "spinnerToleranceFLI";
    public static final String SPINNER_TOLERANCE_SUN_ANGLE = "spinnerToleranceSunAngle";

    public static final String INACTIVE = "Inactive";
    public static final String ACTIVE = "Active";
    public static final String BUTTONGROUP_FLI = "buttongroupFli";
    public static final String BUTTONGROUP_MOON_D= "buttongroupMoonD";
    public static final String BUTTONGROUP_SUN= "buttongroupSun";
    public static final String BUTTONGROUP_MOON_A= "buttongroupMoonA";
    
    public static final String BUTTONGROUP_SID_TIME="buttongroupSidTime";
    public static final String BUTTONGROUP_TIME_INT="buttongroupTimeInt";
    public static final String BUTTONGROUP_SKY="buttongroupSky";

    public static final String BUTTONGROUP_SEEING= "buttongroupSeeing";
    public static final String BUTTONGROUP_WIND = "buttongroupWind";
    public static final String BUTTONGROUP_STREHL = "buttongroupStrehl";

    
    public static final String FIELD_SEEING = "textFieldSeeing";
    public static final String FIELD_WIND = "textFieldWind";
    public static final String FIELD_SKY_TRANSPARENCY = "comboFieldSkyTransparency";
    public static final String FIELD_STREHL_RATIO = "textFieldStrehlRatio";
    

    //Variables to interact with ORANG panel ***************

    //Actions to interact with ORANG panel
    public static final String TELESCOPE_QUEUES_COMMAND = "Telescope today queues";
    public static final String INSTRUMENT_QUEUES_COMMAND = "Instrument today queues";
    public static final String QUEUES_COMMAND = "Queues";
    // Interaction with panl identificators
    public static final String COMBO_BOX_TELESCOPE = "comboBoxTelescope";
    public static final String COMBO_BOX_QUEUES = "comboBoxQueues";
    
    public static final String OB_SELECTION_GROUP="obSelectionGroup";
    
    public static final String DATE_START="startTimeTextField";
    public static final String DURATION="durationComboBox";
    public static final String STEP_INTERVAL="stepComboBox";

    public static final String LIST_BOX_QUEUES= "listBoxQueues";
    
    public static final String TIMELINE_ALGORITHM = "cbTimelineAlgorithm";

    public static final String BUTTONGROUP_ZENITH = "zenithSelectionGroup";

    
    /**
     * The top part always reads "ORANG Wizard". titleText goes into an italic 11-point label
     * (style 2 is Font.ITALIC) placed at the west edge below it.
     */
    public static JPanel getWizardTitlePanel(String titleText) {
        String title =  "ORANG Wizard";
        JPanel top = getTopPanel(title);

        JPanel bottom = new JPanel();
        JLabel labelPageTitle = new JLabel();
        labelPageTitle.setFont(new Font("sansserif", 2, 11));
        labelPageTitle.setName("labelPageTitle");
        labelPageTitle.setText(titleText);
        bottom.add(labelPageTitle);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top,BorderLayout.NORTH);
        panel.add(bottom,BorderLayout.WEST);
        return panel;
    }

    /**
     * The icon sits at WEST and the bold 18-point title takes the rest of the space. The panel is
     * made opaque so its white background is painted behind both.
     */
    private static JPanel getTopPanel(String title) {
        JPanel top = new JPanel();

        JLabel labelTitle = new JLabel();
        ImageComponent orange = new ImageComponent();
        BorderLayout layout = new BorderLayout();
        top.setLayout(layout);

        // Throws IllegalArgumentException when the icon cannot be loaded, which ends the whole
        // title panel build.
        orange.setIcon(loadImage("orangeSmall.gif"));
        orange.setName("orange");
        top.add(orange,BorderLayout.WEST);

        labelTitle.setBackground(new Color(255,255,255));
        labelTitle.setFont(new Font("sansserif", Font.BOLD, 18));
        labelTitle.setName("labelTitle"); // NOI18N
        labelTitle.setText(title);
        top.add(labelTitle,BorderLayout.CENTER);
        
        top.setOpaque(true);
        top.setBackground(Color.WHITE);
        return top;
    }

    /**
     * The same header as the top part of the wizard panel, titled "ORANG", with no page title
     * line.
     */
    public static JPanel getOrangTitlePanel() {
        String title =  "ORANG";
        JPanel panel = getTopPanel(title);
        return panel;
    }

    /**
     * The image is looked up on the classpath under org/renvivel/ohs/icons. If it is missing, or
     * loading throws, the method ends with IllegalArgumentException rather than returning null, so
     * callers never get an absent icon.
     */
    private static ImageIcon loadImage(String imageName)
    {
        String imagePath = "org/renvivel/ohs/icons/"+imageName;
        try
        {
        	// A throwaway instance is made just to reach the class loader. The class has only the
        	// implicit no-argument constructor, so this has no other effect.
        	OrangGUICommon guiCommon=new OrangGUICommon();
        	ClassLoader classloader = guiCommon.getClass().getClassLoader();
        	URL url=classloader.getResource(imagePath);
            if (url != null)
            {
              ImageIcon icon = new ImageIcon(url);
              return icon;
            }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        throw new IllegalArgumentException("Unable to load image: " + imagePath);
    }
    
    /**
     * Sets only gridx, gridy, anchor and insets. Every other field keeps its GridBagConstraints
     * default (fill NONE, weights 0, gridwidth 1), so callers set fill themselves. For example,
     * (0, 2, NORTHWEST, 0, 0, 0, 0) gives the third row of the first column with no padding.
     */
    public static GridBagConstraints getGridBagConstraints(int x,int y,int anchor,int insetTop,int insetLeft,int insetBottom,int InsetRight)
    {
    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = anchor;
        // Insets take top, left, bottom and right, in the same order as the parameters.
        gridBagConstraints.insets = new Insets(insetTop, insetLeft, insetBottom, InsetRight);
        return gridBagConstraints;
    }
}
