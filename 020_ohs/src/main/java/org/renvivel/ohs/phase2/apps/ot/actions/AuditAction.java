package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.gui.AuditView;

public class AuditAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public AuditAction(String name) {
        super(name);
    }

    /**
     * Opens the audit view, sized to 2/3 of the screen unless a remembered position and size exist.
     * 
     */
    @Override
    public void actionPerformed(ActionEvent ev) {

        AuditView AuditPanel = new AuditView();

        // The view is still used after this dispose; pack and setVisible make it displayable
        // again.
        if (AuditPanel != null)
            AuditPanel.dispose();

        // Determine size of panel. It is 2/3 of the screen dimensions
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Dividing before multiplying truncates first, e.g. a width of 1920 gives 640 * 2 = 1280.
        int width = (screenSize.width / 3) * 2;
        int height = (screenSize.height / 3) * 2;

        Dimension preferredSize = new Dimension(width, height);

        // A stored position and size for this class takes priority over the preferred size
        // computed above.
        ApplicationUtilities.rememberPositionAndSize(AuditAction.class, AuditPanel, preferredSize);

        AuditPanel.pack();
        AuditPanel.setVisible(true);
    }

}
