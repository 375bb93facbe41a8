/*
 * Abstract bordered panel with a central view area above a horizontal row of buttons. Subclasses
 * fill viewPanel_, add buttons through addButton and addButtonSpace, and supply their data through
 * getObject.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public abstract class DbbDetailedView extends JPanel {
  private static final long serialVersionUID = 1L;
  private TitledBorder titled_ = null;
  protected Vector<JButton> buttonList_ = new Vector<>();
  protected JPanel viewPanel_ = null;
  protected JPanel buttonPanel_ = null;

  public DbbDetailedView() {
    this(null);
  }

  public DbbDetailedView(String label) {
    super(true);
    this.setOpaque(true);
    EtchedBorder etched = new EtchedBorder();
    // A null or empty label gives a plain etched border instead of a titled one.
    if (label!=null && !label.equals(""))
      {
        titled_ = new TitledBorder(etched, label, TitledBorder.LEFT, TitledBorder.TOP);
        this.setBorder(titled_);
      }
    else
      this.setBorder(etched);

    // Runs before any subclass constructor body, so viewPanel_ and buttonPanel_ already exist when
    // subclasses add to them.
    buildInternalPanels();
  }

  private void buildInternalPanels() {
    this.setLayout(new BorderLayout());
    viewPanel_ = new JPanel(true);
    this.add(viewPanel_, BorderLayout.CENTER);
    buttonPanel_ = new JPanel(true);
    this.add(buttonPanel_, BorderLayout.SOUTH);
    buttonPanel_.setLayout(new BoxLayout(buttonPanel_, BoxLayout.X_AXIS));
  }

  protected void addButton(JButton new_button) {
    buttonPanel_.add(new_button);
    // Buttons are also kept in buttonList_ so subclasses can reach them later.
    buttonList_.addElement(new_button);
  }

  protected void addButtonSpace() {
    // Glue stretches in the X-axis BoxLayout and pushes the buttons on either side apart.
    buttonPanel_.add(Box.createGlue());
  }

  public abstract Object getObject();
}
