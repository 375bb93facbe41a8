/*
 * Provides the form for three observing conditions: seeing, sky transparency and wind direction.
 * Each sits on its own row with an Inactive/Active radio pair in its own button group and an input
 * widget. The constructor lays out the rows, and initData must then load the transparency list
 * from the defaults. isReady checks only the active conditions and keeps the messages that
 * getValidationString later returns. updateModel writes enabled flags and values into the model,
 * putting fixed values in place of an inactive seeing or sky.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.OHSButtonGroup;
import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.WindInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.SkyTransparencyCellRenderer;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class OBWeatherPanel extends JPanel {
    private ButtonGroup buttongroupSeeing      = new OHSButtonGroup("buttongroupSeeing");
    private ButtonGroup buttongroupWind        = new OHSButtonGroup("buttongroupWind");
    private ButtonGroup buttongroupSky         = new OHSButtonGroup("buttongroupSky");     
    private JComboBox   comboFieldSkyTransparency = new JComboBox();
    private JLabel      labelSeeing            = new JLabel();
    private JLabel      labelWind              = new JLabel();
    private JLabel      labelSkyTransparency   = new JLabel();
    private JRadioButton radioButtonActiveSeeing = new JRadioButton();
    private JRadioButton radioButtonActiveWind   = new JRadioButton();
    private JRadioButton radioButtonActiveSky    = new JRadioButton();
    private JRadioButton radioButtonInactiveSeeing = new JRadioButton();
    private JRadioButton radioButtonInactiveWind   = new JRadioButton();
    private JRadioButton radioButtonInactiveSky    = new JRadioButton();
    private JTextField textFieldSeeing = new JTextField();
    private JTextField textFieldWind   = new JTextField();
    /**
     * Holds the messages from the latest isReady call. It is null until isReady has run, and
     * getValidationString turns that into an empty string.
     */
    private String valString;

    public OBWeatherPanel() {
        init();
    }

    public void init() {
        setName("jpanel");
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        GridBagConstraints gridBagConstraints;

        labelSeeing.setName("labelSeeing");
        labelSeeing.setText("Seeing");
        labelSeeing.setToolTipText("The Seeing  is between 0.2 and 2");
        // Each row passes the helper the same arguments except the first two. The second is 1 for
        // seeing, 2 for sky and 3 for wind, and the first steps from 0 to 3 across label,
        // Inactive, Active and input.
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0,1,17,1,5,0,0);
        add(labelSeeing, gridBagConstraints);

        // The action command text is the same on all three rows, so a listener must use the button
        // name, not the command, to tell which condition changed.
        radioButtonInactiveSeeing.setActionCommand("Inactive");
        radioButtonInactiveSeeing.setName("radioButtonInactiveSeeing");
        radioButtonInactiveSeeing.setText("Inactive");
        // Putting both buttons of a row in one group keeps at most one of Inactive and Active
        // selected at a time.
        buttongroupSeeing.add(radioButtonInactiveSeeing);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(1,1,17,1,5,0,0);
        add(radioButtonInactiveSeeing, gridBagConstraints);

        radioButtonActiveSeeing.setActionCommand("Active");
        radioButtonActiveSeeing.setName("radioButtonActiveSeeing");
        radioButtonActiveSeeing.setText("Active");
        buttongroupSeeing.add(radioButtonActiveSeeing);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(2,1,17,1,5,0,0);
        add(radioButtonActiveSeeing, gridBagConstraints);

        textFieldSeeing.setName("textFieldSeeing");
        textFieldSeeing.setColumns(15);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(3,1,17,1,5,0,0);
        add(textFieldSeeing, gridBagConstraints);

        labelSkyTransparency.setName("labelSkyTransparency");
        labelSkyTransparency.setText("Sky transparency");
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0,2,17,1,5,0,0);
        add(labelSkyTransparency, gridBagConstraints);

        radioButtonInactiveSky.setActionCommand("Inactive");
        radioButtonInactiveSky.setName("radioButtonInactiveSky");
        radioButtonInactiveSky.setText("Inactive");
        buttongroupSky.add(radioButtonInactiveSky);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(1,2,17,1,5,0,0);
        add(radioButtonInactiveSky, gridBagConstraints);

        radioButtonActiveSky.setActionCommand("Active");
        radioButtonActiveSky.setName("radioButtonActiveSky");
        radioButtonActiveSky.setText("Active");
        buttongroupSky.add(radioButtonActiveSky);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(2,2,17,1,5,0,0);
        add(radioButtonActiveSky, gridBagConstraints);

        comboFieldSkyTransparency.setName("comboFieldSkyTransparency");
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(3,2,17,1,5,0,0);
        add(comboFieldSkyTransparency, gridBagConstraints);

        labelWind.setName("labelWind");
        labelWind.setText("Wind direction");
        labelWind.setToolTipText("The Wind direction is between -180 and 180 degrees");
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(0,3,17,1,5,0,0);
        add(labelWind, gridBagConstraints);

        radioButtonInactiveWind.setActionCommand("Inactive");
        radioButtonInactiveWind.setName("radioButtonInactiveWind");
        radioButtonInactiveWind.setText("Inactive");
        buttongroupWind.add(radioButtonInactiveWind);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(1,3,17,1,5,0,0);
        add(radioButtonInactiveWind, gridBagConstraints);

        radioButtonActiveWind.setActionCommand("Active");
        radioButtonActiveWind.setName("radioButtonActiveWind");
        radioButtonActiveWind.setText("Active");
        buttongroupWind.add(radioButtonActiveWind);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(2,3,17,1,5,0,0);
        add(radioButtonActiveWind, gridBagConstraints);

        textFieldWind.setName("textFieldWind");
        textFieldWind.setColumns(15);
        gridBagConstraints = OrangGUICommon.getGridBagConstraints(3,3,17,1,5,0,0);
        add(textFieldWind, gridBagConstraints);

        // The starting state is seeing and sky Active, wind Inactive; doClick also fires the
        // buttons' action events. The owning page later clicks Active on every row anyway.
        radioButtonActiveSeeing.setSelected(true);
        radioButtonInactiveWind.setSelected(true);
        radioButtonActiveSky.setSelected(true);

        radioButtonActiveSeeing.doClick();
        radioButtonInactiveWind.doClick();
        radioButtonActiveSky.doClick();

    }

    protected boolean isReady() {
        // create the validation string
        valString = new String();
        boolean seeingOk = false;
        boolean windOk = false;
        boolean skyOk = false;
        // An Inactive condition always passes; an active one is only as good as its validator's
        // verdict on the current text or selection.
        if (radioButtonInactiveSeeing.isSelected()) {
            seeingOk = true;
        } else {
            if (Seeing.isValidSeeing(textFieldSeeing.getText())) {
                seeingOk = true;
            }
        }
        if (radioButtonInactiveWind.isSelected()) {
            windOk = true;
        } else {
            if (WindInfo.isValidWind(textFieldWind.getText())) {
                windOk = true;
            }
        }
        if (radioButtonInactiveSky.isSelected()) {
            skyOk = true;
        } else {
            // The selected item is cast to String, so the items supplied in initData are expected
            // to be strings; with nothing selected the validator receives null.
            if (SkyTransparency.isValidSky((String)comboFieldSkyTransparency.getSelectedItem())) {
                skyOk = true;
            }
        }
        // Example: seeing active with text the validator rejects, wind Inactive and sky valid
        // gives false, with the seeing message as the only text.
        if (!seeingOk) {
            valString += "\n Invalid seeing.";
        }
        if (!windOk) {
            valString += "\n Invalid wind direction. The value must be"
                + " an integer between -180 and 180";
        }
        if (!skyOk) {
            valString += "\n Invalid sky transparency.";
        }
        boolean result =seeingOk && skyOk && windOk;
        return result;
    }

    public JComboBox getComboFieldSkyTransparency() {
        return comboFieldSkyTransparency;
    }

    // getters for the radio buttons
    public JRadioButton getRadioButtonActiveSeeing() {
        return radioButtonActiveSeeing;
    }

    public JRadioButton getRadioButtonActiveWind() {
        return radioButtonActiveWind;
    }

    public JRadioButton getRadioButtonActiveSky() {
        return radioButtonActiveSky;
    }

    public JRadioButton getRadioButtonInactiveSeeing() {
        return radioButtonInactiveSeeing;
    }

    public JRadioButton getRadioButtonInactiveWind() {
        return radioButtonInactiveWind;
    }

    public JRadioButton getRadioButtonInactiveSky() {
        return radioButtonInactiveSky;
    }

    public JTextField getTextFieldSeeing() {
        return textFieldSeeing;
    }

    public JTextField getTextFieldWind() {
        return textFieldWind;
    }

    public void initData(OrangWidgetsData defaultData) {
        // Loads the choices from the defaults and installs SkyTransparencyCellRenderer to draw
        // them; the page calls this right after constructing the panel.
        String[] skyTranspList = defaultData.getSkyTranspList();
        getComboFieldSkyTransparency().setRenderer(new SkyTransparencyCellRenderer());
        Utilities.addItems(getComboFieldSkyTransparency(), skyTranspList);
    }

    /**
     * updates the model with the current data
     * 
     * @param  model the model to update
     */
    public void updateModel(OrangModel model) {
        // Enabled flags come from the Active buttons, so they are written before, and apart from,
        // any value.
        boolean seeingActive = radioButtonActiveSeeing.isSelected();
        model.setSeeingEnabled(seeingActive);
        boolean windActive = radioButtonActiveWind.isSelected();
        model.setWindEnabled(windActive);
        boolean skyTranspEnabled = radioButtonActiveSky.isSelected();
        model.setSkyTranspEnabled(skyTranspEnabled);

        // seeing
        String seeing;
        if (seeingActive) {
            seeing = textFieldSeeing.getText();
        } else {
            // When seeing is Inactive, a fixed number formatted by Double.toString is written
            // instead of the field text.
            seeing = new Double(0.20000000298023224).toString();
        }
        model.setSeeing(seeing);

        // wind
        String wind = textFieldWind.getText();
        // Wind is written only when the field text validates, whether or not wind is Active;
        // otherwise the model keeps its previous wind value. Integer.parseInt here relies on the
        // validator accepting only plain integers.
        if (WindInfo.isValidWind(wind)) {
            model.setWind(Integer.parseInt(wind));
        }

        // sky transp
        String skyTransp;
        if (skyTranspEnabled) {
            // The selection is cast to String as in isReady; an Inactive sky sends the fixed code
            // below instead.
            skyTransp = (String)comboFieldSkyTransparency.getSelectedItem();
        } else {
            skyTransp = "1PHO";
        }
        model.setSkyTransp(skyTransp);
    }   // end of updateModel

    public String getValidationString() {
        // Returns the empty string instead of null before the first isReady call.
        if (valString != null)
            return valString;
        else
            return "";
    }

}
