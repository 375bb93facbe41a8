/*
 * Shows an ODTemplateTable bound to a TemplateModel inside a scroll pane that fills this padded
 * panel. getTableObsDescription exposes the table, and setEnabled forwards only to the table.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class TemplatesPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  private static final String EDITOR_NAME = "obsDescriptionEditor";

  private JScrollPane scrollPaneObsDescription;
  private ODTemplateTable tableObsDescription;

  public TemplatesPanel(TemplateModel model) {
    setName(EDITOR_NAME);
    initComponents(model);
  }

  private void initComponents(TemplateModel model) {

    setBorder(new EmptyBorder(10, 5, 0, 0));

    tableObsDescription = new ODTemplateTable();
    tableObsDescription.setModel(model);
    tableObsDescription.setIsInScrollPane(true);
    // 900 by 300 pixels sets the initial visible size that the scroll pane asks for.
    tableObsDescription.setPreferredScrollableViewportSize(new Dimension(900, 300));

    scrollPaneObsDescription = new JScrollPane(tableObsDescription);
    scrollPaneObsDescription.add(tableObsDescription);
    // setViewportView makes the table the view that scrolls, with its header shown.
    scrollPaneObsDescription.setViewportView(tableObsDescription);

    this.setLayout(new BorderLayout());
    // With BorderLayout and no constraint, the scroll pane goes to CENTER and fills the panel
    // inside the border.
    this.add(scrollPaneObsDescription);
  }

  public ODTemplateTable getTableObsDescription() {
    return tableObsDescription;
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    tableObsDescription.setEnabled(enabled);
  }
}
