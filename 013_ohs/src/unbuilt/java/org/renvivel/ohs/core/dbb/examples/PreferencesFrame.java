/*
 * Shows a Swing window where the user picks a font family, a size, bold and italic styles, and a
 * look and feel, and keeps those choices in the user preference node for this package. The
 * constructor builds the widgets first and then calls loadPreferences. That method selects the
 * matching combo entries, sets the checkboxes, applies the font to the widgets and switches the
 * look and feel. Save/Apply writes the current choices to the store and calls loadPreferences
 * again, so applying always goes through the stored values. The radio buttons change the static
 * currentLookAndFeel directly, and that value is the one saved.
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
import javax.swing.WindowConstants;

/**
 * Frame that shows demo preferences
 */
public class PreferencesFrame extends JFrame {
  // vars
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
   * Parallel to lafNames: index i in each array refers to the same look and feel.
   * createLafRadioButtons loops over this array's length and indexes lafNames with the same i.
   */
  private static final String[] lafClasses = { "com.sun.java.swing.plaf.mac.MacLookAndFeel",
                                               "javax.swing.plaf.metal.MetalLookAndFeel",
                                               "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
                                               "com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
                                               "com.sun.java.swing.plaf.gtk.GTKLookAndFeel" };

  private static final String[] lafNames = { "Mac", "Metal", "Motif", "Windows", "GTK" };

  /**
   * Static, so it is shared by every frame. It starts as a display name from lafNames, and a radio
   * button later replaces it with a class name from lafClasses.
   */
  private static String currentLookAndFeel = lafNames[1]; // Metal

  public PreferencesFrame() {
    super();

    // initComponents must run first, because loadPreferences reads the combo boxes and sets fonts
    // on every widget that initComponents creates.
    initComponents();
    loadPreferences();
  }

  /**
   * build the gui
   */
  private void initComponents() {
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    fontPanel = new JPanel();

    labelFont = new JLabel();
    labelFont.setText("Font:");

    labelSize = new JLabel();
    labelSize.setText("Size:");

    // Creates both combo boxes, which must exist before the font panel adds them below.
    initializeFonts(); // jComboBoxFont, jComboBoxFontSize

    jCheckBoxBold = new JCheckBox();
    jCheckBoxBold.setText("Bold");

    jCheckBoxItalic = new JCheckBox();
    jCheckBoxItalic.setText("Italic");

    fontPanel.add(labelFont);
    fontPanel.add(jComboBoxFont);
    fontPanel.add(labelSize);
    fontPanel.add(jComboBoxFontSize);
    fontPanel.add(jCheckBoxBold);
    fontPanel.add(jCheckBoxItalic);

    lookAndFeelPanel = new JPanel();
    // Fills lookAndFeelPanel with radio buttons, so it has to come after that panel is created.
    createLafRadioButtons(); // lafGroup

    buttonPanel = new JPanel();

    buttonApply = new JButton("Save/Apply");
    buttonApply.addActionListener(new ApplyActionListener());

    buttonExit = new JButton("Exit");
    buttonExit.addActionListener(new ExitActionListener());

    buttonPanel.add(buttonApply);
    buttonPanel.add(buttonExit);

    getContentPane().add(fontPanel, BorderLayout.NORTH);
    getContentPane().add(lookAndFeelPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    pack();
  }

  /**
   * Adds a radio button for each available look and feel.
   */
  public void createLafRadioButtons() {
    lafGroup = new ButtonGroup();

    // A button is added only for classes that load, instantiate and report themselves supported,
    // and the ButtonGroup keeps at most one of them selected. A button starts selected only when
    // its display name equals currentLookAndFeel, and each button carries its class name for
    // ChangeLookAndFeelAction.
    for (int i = 0; i < lafClasses.length; ++i) {
      String laf = lafClasses[i];
      String lafName = lafNames[i];
      boolean selected = false;

      if (isAvailableLookAndFeel(laf)) {

        if (lafName.equals(currentLookAndFeel))
          selected = true;

        JRadioButton button = new JRadioButton(lafName, selected);
        button.addActionListener(new ChangeLookAndFeelAction(this, laf));
        lafGroup.add(button);
        lookAndFeelPanel.add(button);
      }
    }
  }

  // See if a certain LAF is available.
  protected boolean isAvailableLookAndFeel(String laf) {
    try {
      Class lnfClass = Class.forName(laf);
      // Any failure here, such as a missing class or a failed instantiation, is swallowed and
      // falls through to the false below.
      LookAndFeel newLAF = (LookAndFeel)(lnfClass.newInstance());

      return newLAF.isSupportedLookAndFeel();
    } catch (Exception e) { // If ANYTHING weird happens, return false
    }

    return false;
  }

  // init the font combobox
  private void initializeFonts() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] fontNames = ge.getAvailableFontFamilyNames();
    // The size box offers only these values. A stored size that is not in this list cannot be
    // shown in it.
    String[] fontSizes = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
                           "28", "36", "48", "72" };

    jComboBoxFont = new JComboBox(fontNames);
    jComboBoxFontSize = new JComboBox(fontSizes);
  }

  /**
   * Load preferences for this and subsequent runs
   */
  public void loadPreferences() {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());

    // Each key falls back to its default when absent: the listed family, size 10, not bold, not
    // italic, and the current look and feel.
    String font = prefs.get("font", "Arial");
    int fontSize = prefs.getInt("font-size", 10);
    boolean bold = prefs.getBoolean("bold", false);
    boolean italic = prefs.getBoolean("italic", false);
    String laf = prefs.get("laf", currentLookAndFeel);

    // set the font combobox
    for (int i = 0; i < jComboBoxFont.getItemCount(); i++) {
      // If no family matches, the combo keeps the selection it already had, but the font applied
      // below still uses the stored family name.
      String fnt = (String)jComboBoxFont.getItemAt(i);

      if (fnt.equals(font)) {
        jComboBoxFont.setSelectedIndex(i);
        break;
      }
    }

    // set the size combobox
    for (int i = 0; i < jComboBoxFontSize.getItemCount(); i++) {
      // Sizes compare as text. A stored 10 becomes "10" and selects index 2. A stored 13 matches
      // nothing, so the box keeps its selection while the applied font still has size 13.
      String size = (String)jComboBoxFontSize.getItemAt(i);

      if (size.equals(fontSize + "")) {
        jComboBoxFontSize.setSelectedIndex(i);
        break;
      }
    }

    jCheckBoxBold.setSelected(bold);
    jCheckBoxItalic.setSelected(italic);

    int fontStyle;

    // Example: with bold and italic both true this gives Font.BOLD | Font.ITALIC, which is 3; with
    // neither it gives Font.PLAIN.
    if (bold && italic)
      fontStyle = Font.BOLD | Font.ITALIC;
    else if (bold)
      fontStyle = Font.BOLD;
    else if (italic)
      fontStyle = Font.ITALIC;
    else
      fontStyle = Font.PLAIN;

    applyFonts(new Font(font, fontStyle, fontSize));

    setLookAndFeel(laf);
  }

  public void setLookAndFeel(String laf) {
    // The test compares object references, not text. When no laf key is stored, loadPreferences
    // passes back this same String object, so nothing changes.
    if (currentLookAndFeel != laf) { // only if new look and feel

      currentLookAndFeel = laf;
      updateLookAndFeel();
    }
  }

  public void updateLookAndFeel() {
    try {
      // UIManager.setLookAndFeel is given the stored string as a class name, and
      // updateComponentTreeUI then restyles the components already in this frame.
      UIManager.setLookAndFeel(currentLookAndFeel);
      SwingUtilities.updateComponentTreeUI(this);
    } catch (Exception ex) {
      // On failure the message goes to standard output and the previous look stays in place.
      System.out.println("Failed loading L&F: " + currentLookAndFeel);
      System.out.println(ex);
    }
  }

  // apply the font and style of the combo components to all the labels, checkboxes, buttons
  protected void applyFonts(Font f) {
    labelFont.setFont(f);
    labelSize.setFont(f);
    jCheckBoxBold.setFont(f);
    jCheckBoxItalic.setFont(f);
    buttonApply.setFont(f);
    buttonExit.setFont(f);
    jComboBoxFont.setFont(f);
    jComboBoxFontSize.setFont(f);

    // apply fonts to LaF radio buttons
    for (int i = 0; i < lookAndFeelPanel.getComponents().length; i++) {
      // Covers every component in the look-and-feel panel, which holds only the radio buttons.
      lookAndFeelPanel.getComponent(i).setFont(f);
    }

    this.repaint();
    // pack resizes the frame so it fits the new font size.
    this.pack();
  }

  /**
   * Save preferences for this and subsequent runs
   */
  public void savePreferences() {
    // Returns null if no font families are available, and in that case Preferences.put below
    // throws a NullPointerException.
    String font = (String)jComboBoxFont.getSelectedItem();
    // Parsing cannot fail for the fixed size list, because every entry in it is made of digits.
    int fontSize = (new Integer((String)jComboBoxFontSize.getSelectedItem())).intValue();
    boolean bold = jCheckBoxBold.isSelected();
    boolean italic = jCheckBoxItalic.isSelected();

    Preferences prefs = Preferences.userNodeForPackage(this.getClass());

    prefs.put("font", font);
    prefs.putInt("font-size", fontSize);
    prefs.putBoolean("bold", bold);
    prefs.putBoolean("italic", italic);
    // Saves currentLookAndFeel as it stands, which is a class name once a radio button has been
    // used. The loadPreferences call that follows reads back the values just written, so saving
    // and applying share one path.
    prefs.put("laf", currentLookAndFeel);

    // apply prefs and re-label panel
    loadPreferences();
  }

  protected class ApplyActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent ae) {
      savePreferences();
    }
  }

  protected class ExitActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent ae) {
      // Ends the process with status 0, as closing the window does.
      System.exit(0);
    }
  }

  /**
   * Used as each radio button's listener. It holds the frame and the look-and-feel class name of
   * its own button.
   */
  protected class ChangeLookAndFeelAction extends AbstractAction {
    PreferencesFrame frame;
    String laf;

    protected ChangeLookAndFeelAction(PreferencesFrame frame, String laf) {
      super("ChangeTheme");
      this.frame = frame;
      this.laf = laf;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      frame.setLookAndFeel(laf);
      // Packs again because a new look and feel can change the preferred sizes of the widgets.
      frame.pack();
    }
  }

  /**
   * main
   */
  public static void main(String[] args) {
    PreferencesFrame prefsFrame = new PreferencesFrame();
    prefsFrame.setVisible(true);
  }

}
