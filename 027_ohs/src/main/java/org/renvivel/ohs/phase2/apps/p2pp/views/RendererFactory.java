package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.core.gui.widgets.MultiLineToolTip;
import org.renvivel.ohs.core.gui.widgets.TableRendererPerformance;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Implementation of TableCellRenderer for displaying 
 * parameters within a TemplateSignature. If a parameter is fixed
 * its tooltip says so. If it is a Boolean parameter
 * a JCheckBox is used and other parameter types use a JLabel. 
 *
 *<p>
 * Most of the time the Renderer is dealing with a String value  
 * for the cell and this will display a JLabel.
 * The data item of a column may be a {@link TemplateSignature}
 * as a special case. In that case the Parameter for the row is
 * looked up and a JLabel, with tooltiptext, is used for display in
 * the cell. If the Parameter type is Boolean the real value of the
 * parameter is rendered using a JCheckBox instead. 
 *
  */
public class RendererFactory implements TableCellRenderer, TableRendererPerformance {

    /**
     * One label and one checkbox are reused for every cell. Each call must therefore set their
     * text, colour, tooltip and border again, or values from the previous cell stay visible.
     */
    private Parameter currParam_;
    private JLabel rendererComponent = new JLabel(""); 
    private JCheckBox rendererComponentCheckBox = new JCheckBox(null, null, false);
    private String tooltp_;
    private static MultiLineToolTip multiLineToolTip_ = new MultiLineToolTip();

    public RendererFactory() {
        super();
        // JCheckBox does not paint its border by default. Without this, the yellow selection
        // border set below would never show.
        rendererComponentCheckBox.setBorderPainted(true);
    }

    /**
     * Returns the component used to render the given cell.
     * <P>
     * Boolean parameters of a TemplateSignature are rendered with
     * a JCheckBox, all other cells with a JLabel. Values that do not
     * verify are shown in red.
     * <P>
     * Selected cells get a thin yellow border to make
     * it clear to the user which cell they are editing
     * <P>
     */
    public Component getTableCellRendererComponent(JTable table,
            Object value, 
            boolean isSelected, boolean hasFocus, 
            int row, int column) {

        boolean range = false;
        boolean validItems = false;
        boolean renderTemplateSignature = false;
        // The table's model must be a TemplateModel; any other model throws ClassCastException.
        TemplateModel model = (TemplateModel) table.getModel();
        Object obj = model.getDataItem(column);
        // if no data then this will be a String Parameter Name
        if (obj instanceof TemplateSignature && row != -1) {
            TemplateSignature ts = (TemplateSignature) obj;
            renderTemplateSignature = true;
            Parameter[] plist = ts.getDisplayParamList();
            int rowCount = (plist == null) ? 0 : plist.length;
            if (plist != null) {
                // Rows beyond the displayed parameter list get a blank label.
                if (row < rowCount) {
                    currParam_ = plist[row];
                    tooltp_ = "";
                    if (currParam_.isFixed()){
                        tooltp_ = "Fixed Value cannot be edited";
                    } else {
                        tooltp_ = currParam_.getToolTipText();
                    }
                   
                    // do we have a range of help?
                    String miniHelp = currParam_.getMiniHelp();
                    // A non-empty mini help is appended to the tooltip. File types keep their
                    // tooltip as it is. Other types are prefixed, so a tooltip "0..10" with help
                    // "seconds" becomes "Range : 0..10\n Help : seconds".
                    if ((miniHelp!=null) && (miniHelp.length() > 0)) {
                        if (currParam_.getType().equals("paramfile") || currParam_.getType().equals("file")){
                            tooltp_ += "\n " + "Help : " + miniHelp;
                        } else {
                            tooltp_ = "Range : " + tooltp_ + "\n " + "Help : " + miniHelp;
                        } 
                    }

                    if (currParam_.getType().equals("boolean")) {
                        // The check state comes from the parameter's own value, not the cell
                        // value. "True" or "T" in any case means checked.
                        if ("True".equalsIgnoreCase(currParam_.getValue())
                                               || "T".equalsIgnoreCase(currParam_.getValue())) {
                            rendererComponentCheckBox.setSelected(true);
                        } else {
                            rendererComponentCheckBox.setSelected(false);
                        }
                        // The border is reset on every call because the checkbox is shared between
                        // cells.
                        if (isSelected) {
                            rendererComponentCheckBox.setBorder(BorderFactory.
                                createLineBorder(Color.yellow, 1));
                        } else {
                            rendererComponentCheckBox.setBorder(BorderFactory.
                                createLineBorder(Color.black, 0));
                        }
                        rendererComponentCheckBox.setToolTipText(tooltp_);
                        return rendererComponentCheckBox;
                    } else {
                        rendererComponent.setToolTipText(tooltp_);
                        rendererComponent.setText((String) value);
                        // A value that fails the parameter's check is shown in red.
                        if (!currParam_.verifyValue((String)value)){
                            rendererComponent.setForeground(Color.red);
                        } else {
                            rendererComponent.setForeground(Color.black);
                        }
                    }

                } else {
                    rendererComponent.setText("");
                }
            }
        } else {
            // The cell value must be a String here; it is also used as the tooltip.
            rendererComponent.setText((String) value);
            rendererComponent.setForeground(Color.black);
            rendererComponent.setToolTipText((String) value);
         }
        // The selection border is applied on every path that returns the label.
        if (isSelected) {
            rendererComponent.setBorder(BorderFactory.createLineBorder(Color.
                    yellow, 1));
        } else {
            rendererComponent.setBorder(BorderFactory.createLineBorder(Color.
                    black, 0));
        }
        return rendererComponent;
    }
    /* 
       These calls are not needed for rendering and only
       slow it down, so they do nothing. 
    */ 
    public void validate(){}
    public void revalidate(){}
    public void repaint ( long l, int i, int j, int k){}
    public void repaint ( java.awt.Rectangle i){}
    
}
