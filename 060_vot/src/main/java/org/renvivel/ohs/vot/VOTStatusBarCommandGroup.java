package org.renvivel.ohs.vot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.statusbar.support.DefaultStatusBar;
import org.springframework.richclient.image.IconSource;

/**
 * The application status bar.
 *
 */
public class VOTStatusBarCommandGroup extends DefaultStatusBar {

    /**
     * The indicator of whether OB cloning is enabled.
     */
    private JLabel cloningEnableLabel = new JLabel();
    
    /**
     * The method to create the control part of the status bar.
     */
    @Override
    protected JComponent createControl() {
    	
    	// The label is made plain before the panel is built so its text does not use the default
    	// bold label font.
    	cloningEnableLabel.setFont(cloningEnableLabel.getFont().deriveFont(Font.PLAIN));
    	
        JPanel statusBar = (JPanel)super.createControl();
        
        // leave some space to the left of the label
        cloningEnableLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        
        // combine the label with the existing right hand component
        Component existingComponent = statusBar.getComponent(1);
        JPanel newComponent = new JPanel(new GridLayout(1, 2));
        newComponent.add(cloningEnableLabel);
        newComponent.add(existingComponent);
        
        // The label text and icon are set from configuration before the panel is shown.
        init();
        
        statusBar.add(newComponent, BorderLayout.EAST);
        
        return statusBar;
    }
    
    private void init() {
    	
    	// Unboxing throws NullPointerException if the parameter has no value.
    	Boolean isOn = Configuration.getBooleanParam("STOREOBHISTORY.ENABLED").getValue();
    	setCloningEnable(isOn);
    }

    /**
     * Shows whether OB cloning is enabled.
     *
     * @param isEnabled
     *            If OB cloning is enabled.
     */
    public void setCloningEnable(final boolean isEnabled) {

        IconSource iconSource = (IconSource) Application.services().getService(IconSource.class);
        MessageSource messageSource = (MessageSource) Application.services().getService(MessageSource.class);
        
        String textKey;
        String iconKey;
        if (isEnabled) {
        	textKey = "cloningOB.on";
        	// The CCS connection icons are reused as the on and off indicators for OB cloning.
        	iconKey = "ccsConnected.icon";
        } else {
        	textKey = "cloningOB.off";
        	iconKey = "ccsDisconnected.icon";
        }
        
        // status text
        String text = messageSource.getMessage(textKey, (Object[])null, Locale.getDefault());
        cloningEnableLabel.setText(text);
        
        // status icon
        
        Icon icon = iconSource.getIcon(iconKey);
        cloningEnableLabel.setIcon(icon);
    }
}
