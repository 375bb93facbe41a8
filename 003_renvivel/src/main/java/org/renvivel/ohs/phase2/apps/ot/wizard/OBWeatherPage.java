/*
 * Builds the second wizard step, which stacks a title, the weather input panel and a status line.
 * It fills the panel's sky-transparency choices from the supplied defaults and registers every
 * input widget through the page's listenTo. After construction all three conditions are switched
 * to Active. The wizard reads the page through isReady, which defers to the panel's validation,
 * and through updateModel, which copies the panel's state into the model; setInfo changes only the
 * status text.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.orang.OrangWidgetsData;

public class OBWeatherPage extends OHSWizardPage {
    private static final String OB_WEATHER_TITLE = "Step 2: specify current observing conditions";
    private static final long serialVersionUID = 1;
    private OrangWidgetsData defData;
    private OBWeatherPanel weatherPanel;
    private StatusPanel infoPanel;

    public OBWeatherPage(OHSWizard controller, OrangWidgetsData defaultData) {
        super(controller);
        this.defData = defaultData;
        // Layout and listener wiring happen in the constructor, so the page is fully built as soon
        // as super(controller) returns.
        initializePanel(defaultData);
    }

    protected void initializePanel(OrangWidgetsData defaultData) {
        weatherPanel = new OBWeatherPanel();
        setLayout(new BorderLayout());
        add(OrangGUICommon.getWizardTitlePanel(OB_WEATHER_TITLE), BorderLayout.NORTH);
        JPanel dummyPanel = new JPanel();
        dummyPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        weatherPanel = new OBWeatherPanel();
        dummyPanel.add(weatherPanel);
        add(dummyPanel, BorderLayout.CENTER);
        infoPanel = new StatusPanel();
        add(infoPanel, BorderLayout.SOUTH);

        weatherPanel.initData(defaultData);

        // add the listener to the widgets
        listenTo(weatherPanel.getTextFieldSeeing());
        listenTo(weatherPanel.getTextFieldWind());
        listenTo(weatherPanel.getComboFieldSkyTransparency());
        listenTo(weatherPanel.getRadioButtonInactiveSeeing());
        listenTo(weatherPanel.getRadioButtonInactiveWind());
        listenTo(weatherPanel.getRadioButtonInactiveSky());
        listenTo(weatherPanel.getRadioButtonActiveSeeing());
        listenTo(weatherPanel.getRadioButtonActiveWind());
        listenTo(weatherPanel.getRadioButtonActiveSky());

        // by default each widget is active
        weatherPanel.getRadioButtonActiveSeeing().doClick();
        weatherPanel.getRadioButtonActiveWind().doClick();
        weatherPanel.getRadioButtonActiveSky().doClick();
    }

    public void updateModel(OrangModel model) {
        weatherPanel.updateModel(model);
    }

    public void setInfo(String loadedInfo) {
        infoPanel.setInfo(loadedInfo);
    }

    @Override
    protected boolean isReady() {
        return weatherPanel.isReady();
    }

}
