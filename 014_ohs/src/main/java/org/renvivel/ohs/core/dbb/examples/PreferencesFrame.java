/*
 * Builds a Swing settings window whose font family, size, bold and italic flags and look and feel
 * are read from and written to the java.util.prefs user node for this class's package. The
 * constructor lays out the widgets first and then loads the stored values, so every widget exists
 * before the loader selects entries and applies the font. Save/Apply copies the widget state into
 * the preferences node and then reloads it, which applies the font to every widget again. The look
 * and feel is held in a static field shared by all instances. The radio buttons switch it at once,
 * but it is stored only on Save/Apply.
 */
package org.renvivel.ohs.core.dbb.examples;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PreferencesFrame extends JFrame
{
  private static final long serialVersionUID = 1L;
  // components
  private JPanel fontPanel;
  private JCheckBox jCheckBoxBold;
  private JCheckBox jCheckBoxItalic;
  private JComboBox jComboBoxFont;
  private JComboBox jComboBoxFontSize;
  private JLabel labelFont;
  private JLabel labelSize;

  private JPanel lookAndFeelPanel;
  private ButtonGroup lafGroup;
  private JPanel buttonPanel;
  private JButton buttonApply;
  private JButton buttonExit;

  /**
   * Parallel to lafNames: index i of each array describes the same look and feel, so both arrays
   * must keep the same length and order.
   */
  private static final String[] lafClasses =
  {
        "com.sun.java.swing.plaf.mac.MacLookAndFeel",
        "javax.swing.plaf.metal.MetalLookAndFeel",
        "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
        "com.sun.java.swing.plaf.gtk.GTKLookAndFeel"
        };

    private final static String[] lafNames =
    {
        "Mac", "Metal", "Motif", "Windows", "GTK"
    };

    /**
     * The class name of the look and feel in use, as setLookAndFeel and the saved preferences hold it.
     */
    private static String currentLookAndFeel = lafClasses[1];

    public PreferencesFrame()
    {
        // initComponents must come first, because loadPreferences selects combo entries and sets
        // checkbox states and fonts on the widgets it creates.
        initComponents();
        loadPreferences();
    }

    private void initComponents()
    {
        // Closing the window ends the JVM without saving, just like the Exit button.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // initialize primary components
        fontPanel = new JPanel();
        labelFont = new JLabel();
        labelFont.setText("Font:");
        labelSize = new JLabel();
        labelSize.setText("Size:");

        // Creates both combo boxes, so it has to run before they are added to fontPanel below.
        initializeFonts();

        jCheckBoxBold = new JCheckBox();
        jCheckBoxBold.setText("Bold");
        jCheckBoxItalic = new JCheckBox();
        jCheckBoxItalic.setText("Italic");

        // set up font panel
        fontPanel.add(labelFont);
        fontPanel.add(jComboBoxFont);
        fontPanel.add(labelSize);
        fontPanel.add(jComboBoxFontSize);
        fontPanel.add(jCheckBoxBold);
        fontPanel.add(jCheckBoxItalic);

        // initialize look and feel
        lookAndFeelPanel = new JPanel();
        // Runs before loadPreferences, so the initially selected radio button follows
        // currentLookAndFeel as it stands at construction time.
        createLafRadioButtons();

        // create the button panel
        // set up action listeners
        buttonPanel = new JPanel();
        buttonApply = new JButton("Save/Apply");
        buttonApply.addActionListener(new ApplyActionListener());
        buttonExit = new JButton("Exit");
        buttonExit.addActionListener(new ExitActionListener());
        buttonPanel.add(buttonApply);
        buttonPanel.add(buttonExit);

        // add the panels
        getContentPane().add(fontPanel, BorderLayout.NORTH);
        getContentPane().add(lookAndFeelPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Sizes the frame to its components' preferred sizes; applyFonts packs again once the
        // stored font is set.
        pack();
    }

    /**
     * Adds one radio button per supported look and feel to a single ButtonGroup, so at most one is
     * selected; an unsupported entry gets no button at all.
     */
    public void createLafRadioButtons()
    {
        // the options radio buttons
        lafGroup = new ButtonGroup();
        for (int i = 0; i < lafClasses.length; i++)
        {
            String laf = lafClasses[i];
            String lafName = lafNames[i];
            boolean selected = false;
            if (isAvailableLookAndFeel(laf))
            {
                // Preselects the button whose class name equals the current look and feel; if none
                // matches, no button starts selected.
                if (laf.equals(PreferencesFrame.currentLookAndFeel))
                {
                    selected = true;
                }
                JRadioButton button = new JRadioButton(lafName, selected);
                // Each button carries its own class name, so clicking it switches the look and
                // feel immediately, without saving.
                button.addActionListener(new ChangeLookAndFeelAction(this, laf));
                lafGroup.add(button);
                lookAndFeelPanel.add(button);
            }
        }
    }

    /**
     * Loads the class by name and instantiates it to ask isSupportedLookAndFeel. A missing class,
     * a class that is not a LookAndFeel (ClassCastException) and a failing constructor all yield
     * false.
     */
    protected boolean isAvailableLookAndFeel(String laf)
    {
        try
        {
            Class<?> lnfClass = Class.forName(laf);
            LookAndFeel newLAF = (LookAndFeel) lnfClass.newInstance();
            return newLAF.isSupportedLookAndFeel();
        }
        catch (Exception e)
        { // If ANY exception occurs, we just
          // say that the look and feel is not
          // available
            return false;
        }
    }

    /**
     * Fills the font combo with every font family the local graphics environment reports, and the
     * size combo with a fixed list of point sizes held as strings.
     */
    private void initializeFonts()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = ge.getAvailableFontFamilyNames();
        String fontSizes[] =
        { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
                "28", "36", "48", "72" };
        jComboBoxFont = new JComboBox<String>(fontNames);
        jComboBoxFontSize = new JComboBox<String>(fontSizes);
    }

    /**
     * When a key is absent, each value falls back to a default: Arial, size 10, neither bold nor
     * italic, and the current look and feel.
     */
    public void loadPreferences()
    {
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        String font = prefs.get("font", "Arial");
        int fontSize = prefs.getInt("font-size", 10);
        boolean bold = prefs.getBoolean("bold", false);
        boolean italic = prefs.getBoolean("italic", false);

        String laf = prefs.get("laf", PreferencesFrame.currentLookAndFeel);

        // Selects the first entry equal to the stored family. If that family is not installed, the
        // combo keeps its existing selection, but the Font below is still built from the stored
        // name.
        for (int i = 0; i < jComboBoxFont.getItemCount(); i++)
        {
            String fnt = (String) jComboBoxFont.getItemAt(i);
            if (fnt.equals(font))
            {
                jComboBoxFont.setSelectedIndex(i);
                break;
            }
        }

        for (int i = 0; i < jComboBoxFontSize.getItemCount(); i++)
        {
            String size = (String) jComboBoxFontSize.getItemAt(i);
            // Sizes are matched as text: a stored 14 becomes "14" and selects index 5. A size
            // missing from the list, such as 13, leaves the combo unchanged but is still used for
            // the Font.
            if (size.equals(fontSize + ""))
            {
                jComboBoxFontSize.setSelectedIndex(i);
                break;
            }
        }

        jCheckBoxBold.setSelected(bold);
        jCheckBoxItalic.setSelected(italic);

        int fontStyle;
        // Combines the flags into an AWT style; with both set the result is Font.BOLD |
        // Font.ITALIC, which is 3.
        if (bold && italic)
            fontStyle = Font.BOLD | Font.ITALIC;
        else if (bold)
            fontStyle = Font.BOLD;
        else if (italic)
            fontStyle = Font.ITALIC;
        else
            fontStyle = Font.PLAIN;

        // apply the font settings
        applyFonts(new Font(font, fontStyle, fontSize));

        // apply the look and feel
        setLookAndFeel(laf);
    }

    /**
     * The test uses != on String references, so a different String object with the same text still
     * triggers a full UI update.
     */
    public void setLookAndFeel(String laf)
    {
        if (PreferencesFrame.currentLookAndFeel != laf)
        {
        	PreferencesFrame.currentLookAndFeel = laf;
            updateLookAndFeel();
        }
    }

    /**
     * Installs the class named by currentLookAndFeel globally through UIManager, then refreshes
     * the UI delegates of this frame's component tree so existing widgets take on the new look.
     * Failures are printed to standard output and not rethrown.
     */
    public void updateLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(PreferencesFrame.currentLookAndFeel);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception ex)
        {
            System.out.println("Failed loading L&F: "
            		+ PreferencesFrame.currentLookAndFeel);
            System.out.println(ex);
        }
    }

    /**
     * Sets the font on each named widget and on every child of lookAndFeelPanel, then packs so the
     * frame resizes to the new text metrics.
     */
    protected void applyFonts(Font f)
    {
        labelFont.setFont(f);
        labelSize.setFont(f);
        jCheckBoxBold.setFont(f);
        jCheckBoxItalic.setFont(f);
        buttonApply.setFont(f);
        buttonExit.setFont(f);
        jComboBoxFont.setFont(f);
        jComboBoxFontSize.setFont(f);

        // apply it to the LAF panel too
        for (int i = 0; i < lookAndFeelPanel.getComponents().length; i++)
            lookAndFeelPanel.getComponent(i).setFont(f);

        this.repaint();
        this.pack();
    }

    /**
     * Reads the current widget state and writes it under the same keys loadPreferences reads, then
     * calls loadPreferences so the saved values are applied from the store.
     */
    public void savePreferences()
    {
        // save all setting to the Java Prefrences system
        String font = (String) jComboBoxFont.getSelectedItem();
        // The size combo's entries are all numeric strings from initializeFonts, so the selected
        // item parses as an integer.
        int fontSize = (new Integer((String) jComboBoxFontSize.getSelectedItem())).intValue();
        boolean bold = jCheckBoxBold.isSelected();
        boolean italic = jCheckBoxItalic.isSelected();
        // Uses the same node as loadPreferences, keyed by this class's package, so both methods
        // see the same values.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.put("font", font);
        prefs.putInt("font-size", fontSize);
        prefs.putBoolean("bold", bold);
        prefs.putBoolean("italic", italic);
        // Stores the class name of the look and feel in use.
        prefs.put("laf", PreferencesFrame.currentLookAndFeel);

        // re-apply the settings...
        loadPreferences();
    }

    protected class ApplyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            savePreferences();
        }
    }

    /**
     * Ends the JVM at once; unsaved changes are not written.
     */
    protected class ExitActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            System.exit(0);
        }
    }

    /**
     * An action bound to a single look-and-feel class name. It is registered only as a plain
     * ActionListener, so the name passed to super does not become button text.
     */
    protected class ChangeLookAndFeelAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        PreferencesFrame frame;
        String laf;

        protected ChangeLookAndFeelAction(PreferencesFrame frame, String laf)
        {
            super("ChangeTheme");
            this.frame = frame;
            this.laf = laf;
        }

        public void actionPerformed(ActionEvent e)
        {
            frame.setLookAndFeel(laf);
            // Packs after the switch because a new look and feel can change the components'
            // preferred sizes.
            frame.pack();
        }
    }

    /**
     * Constructing the frame already loads and applies the stored settings; only showing it
     * remains.
     */
    public static void main(String args[])
    {
        PreferencesFrame prefsFrame = new PreferencesFrame();
        prefsFrame.setVisible(true);
    }
}
