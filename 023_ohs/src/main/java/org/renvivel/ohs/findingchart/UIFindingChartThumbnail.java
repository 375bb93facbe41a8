/*
 * One slot in the browser's thumbnail row: a small image panel above a button whose label tracks
 * whether the slot holds a chart. Clicking the image asks the browser to select this slot. The
 * button calls attach while it reads Attach and detach while it reads Detach. setImage with a
 * chart stores it and switches the label to Detach, while clear drops the chart and restores
 * Attach.
 */
package org.renvivel.ohs.findingchart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.renvivel.ohs.domain.phase2.FindingChart;

public class UIFindingChartThumbnail extends JPanel {
	private static final long serialVersionUID = -8907065402825004400L;
	JButton attach;

	UIJpegPanel imagePanel;

	FindingChart fc;

	public static final String TEXT_ATTACH = "Attach";

	public static final String TEXT_DETACH = "Detach";

	/**
	 * Background captured at construction and restored when the slot is deselected.
	 */
	Color def;

	public UIJpegPanel getImagePanel() {
		return imagePanel;
	}

	public UIFindingChartThumbnail(final UIFindingChartBrowser listener) {
		this.def = getBackground();

		setLayout(new BorderLayout());
		imagePanel = new UIJpegPanel(false, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				listener.select(UIFindingChartThumbnail.this);

			}
		});

		add(imagePanel, BorderLayout.CENTER);

		attach = new JButton(TEXT_ATTACH);
		attach.setName("attachBtn");
		attach.setEnabled(true);
		add(attach, BorderLayout.SOUTH);
		attach.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(attach.getText().equals(TEXT_ATTACH)) {
					listener.attach(UIFindingChartThumbnail.this);
				} else if(attach.getText().equals(TEXT_DETACH)) {
					listener.detach(UIFindingChartThumbnail.this);
				}
			}
		});

		setPreferredSize(new Dimension(180, 180));

	}

	boolean selected = false;

	public void setSelected(boolean selected) {
		if (selected)
			setBackground(new Color(120, 120, 255));
		else
			setBackground(def);

		this.selected = selected;
	}

	/**
	 * Edit mode is shown by adding the button to the layout or removing it, not by disabling it.
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			add(attach, BorderLayout.SOUTH);
		} else {
			remove(attach);
		}
		
		revalidate();
	}

	public void clear() {
		imagePanel.clear();
		attach.setText(TEXT_ATTACH);
		this.fc = null;

	}

	public void setImage(FindingChart f) {
		this.fc = f;
		// A null chart empties the slot the same way clear does.
		if (f == null) {
			clear();
		} else {
			attach.setText(TEXT_DETACH);
			setImage(f.getFcData());
		}
	}

	public void setImage(byte[] image) {
		imagePanel.setImage(image);
	}

	

}
