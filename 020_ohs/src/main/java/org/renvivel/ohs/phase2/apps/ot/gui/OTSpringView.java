/*
 * Provides the "OT Queues" view, whose control is the injected OTMainView. On creation it sets the
 * view up on the window's frame, puts the view's menu bar on that frame, borders the content pane
 * and shows the view. setOtMainView must be called before createControl runs.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.gui.utilities.OvalBorder;
import org.springframework.richclient.application.support.AbstractView;

public class OTSpringView extends AbstractView {

    OTMainView otMainView;

    @Override
    public String getDisplayName() {
        return "OT Queues";
    }

    @Override
    protected JComponent createControl() {
        final JFrame frame = getContext().getWindow().getControl();
        // The frame goes to init before the view's menu bar is read or the view is shown.
        otMainView.init(frame);
        frame.setJMenuBar(otMainView.getJMenuBar());
        ((JPanel) frame.getContentPane()).setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), new OvalBorder(7, 7)));
        otMainView.showOrangGUI();
        return otMainView;
    }

    public OTMainView getOtMainView() {
        return otMainView;
    }

    public void setOtMainView(OTMainView otMainView) {
        this.otMainView = otMainView;
    }

}
