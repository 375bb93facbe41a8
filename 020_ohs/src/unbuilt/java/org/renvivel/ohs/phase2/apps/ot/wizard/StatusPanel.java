/*
 * Left-aligned status bar holding one label, which starts with a zero observation-block count and
 * is replaced wholesale by setInfo.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {
   
	private static final long serialVersionUID = 1L;

	private JLabel labelInfo;

    public StatusPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        
        labelInfo = new JLabel();
        labelInfo.setText("0 Observation blocks loaded");

        add(labelInfo);
    }
    
    public void setInfo(String info) {
        labelInfo.setText(info);
    }
}
