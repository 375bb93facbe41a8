/*
 * Adds a right-hand panel to the default status bar showing server reachability, the impersonated
 * user, and the component the parent bar holds at index 1. The two labels are created with the
 * object, so both setters can run before or after createControl builds the panel.
 * setP2ppServerReachable turns two flags into message and icon keys and resolves them through the
 * application's IconSource and MessageSource services. setImpersonatedUsername fills the second
 * label, or empties it when no name is given.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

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

import org.apache.commons.lang.StringUtils;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.statusbar.support.DefaultStatusBar;
import org.springframework.richclient.image.IconSource;

/**
 * Responsible for showing the P2PP status at the bottom of the screen.
 */
public class P2PPStatusBarCommandGroup extends DefaultStatusBar {

    private JLabel p2ppServerReachableLabel = new JLabel();

    private JLabel impersonatedUserLabel = new JLabel();

    @Override
    protected JComponent createControl() {
        // A plain font and a 10-pixel empty left border separate this label from whatever sits to
        // its left; the impersonated-user label below gets the same styling.
        p2ppServerReachableLabel.setFont(p2ppServerReachableLabel.getFont().deriveFont(Font.PLAIN));
        p2ppServerReachableLabel.setName("p2ppServerReachableLabel");
        p2ppServerReachableLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        JPanel statusBar = (JPanel) super.createControl();
        statusBar.setName("P2PPStatusBar");
        // Index 1 of the parent's panel is taken here and re-added into newComponent below; a
        // Swing component has only one parent, so that add also removes it from statusBar.
        Component existingComponent = statusBar.getComponent(1);
        existingComponent.setName("P2PPExistingComponent");

        // GridLayout with a fixed row count of 1 derives its columns from the number of children,
        // so the three components added here end up in three equal cells despite the 2.
        JPanel newComponent = new JPanel(new GridLayout(1, 2));
        newComponent.setName("P2PPNewComponent");
        newComponent.add(p2ppServerReachableLabel);
        
        statusBar.add(newComponent, BorderLayout.EAST);

    	impersonatedUserLabel.setFont(impersonatedUserLabel.getFont().deriveFont(Font.PLAIN));
        impersonatedUserLabel.setName("impersonatedUserLabel");
        impersonatedUserLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        newComponent.add(impersonatedUserLabel);
        newComponent.add(existingComponent);
        statusBar.add(newComponent, BorderLayout.EAST);
        
        return statusBar;
    }

    /**
     * @param isConnected The isConnected to set.
     */
    public void setP2ppServerReachable(boolean isConnected, boolean areClientAndServerCompatible) {
        IconSource iconSource = (IconSource) Application.services().getService(IconSource.class);
        MessageSource messageSource = (MessageSource) Application.services().getService(MessageSource.class);

        // connectionState
        String textKey = "p2ppServer.disconnected";
        String iconKey = "ccsDisconnected.icon";
    	String rolloverTextKey = null;

    	// Incompatibility outranks the connected flag: (true, false) yields the incompatible text
    	// with the disconnected icon plus an explanation tooltip, (true, true) gives connected
    	// text and icon, and (false, true) keeps the disconnected defaults.
    	if (!areClientAndServerCompatible) {
        	textKey = "p2ppServer.incompatible";
            rolloverTextKey = "p2ppServer.incompatible.explanation";
    	}
    	else if (isConnected) {
            textKey = "p2ppServer.connected";
            iconKey = "ccsConnected.icon";
        }

        // text
        String text = messageSource.getMessage(textKey, (Object[]) null, Locale.getDefault());
        p2ppServerReachableLabel.setText(text);

        // icon
        Icon icon = iconSource.getIcon(iconKey);
        p2ppServerReachableLabel.setIcon(icon);

        // rollover explanation text
        if (rolloverTextKey != null) {
            String rolloverText = messageSource.getMessage(rolloverTextKey, (Object[]) null, Locale.getDefault());
            p2ppServerReachableLabel.setToolTipText(rolloverText);
        }
        else {
            // Clearing the tooltip stops an explanation left by an earlier incompatible state from
            // showing once the state changes.
            p2ppServerReachableLabel.setToolTipText(null);
        }
    }

    
    public void setImpersonatedUsername(String username) {
    	// A null or empty name leaves the label with empty text, which clears any earlier
    	// impersonation notice.
    	String text = "";
    	if (StringUtils.isNotEmpty(username)) {
    		text = "Impersonated User: "+username;
    	}
    	this.impersonatedUserLabel.setText(text);
    }

}
