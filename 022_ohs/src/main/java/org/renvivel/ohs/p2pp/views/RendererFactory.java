/*
 * Draws each TemplateModel cell with one of two reused components: a check box for boolean
 * parameters and a label for everything else. In a column whose data item is a TemplateSignature,
 * the row number indexes the signature's display parameter list. That parameter supplies the
 * tooltip and the check state, and turns the text red when the shown value fails verifyValue.
 * Other columns show the value as black text, with the same text as the tooltip, and a selected
 * cell gets a one-pixel yellow border.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

public class RendererFactory implements TableCellRenderer {

        /**
         * Parameter of the cell rendered last; overwritten on every call for a signature column.
         */
        private Parameter currParam_;

        public RendererFactory() {
                rendererComponentCheckBox.setBorderPainted(true);
        }

    /**
     * Both components are reused for every cell, so each call must reset the text, colour, tooltip
     * and border it relies on.
     */
    private JLabel rendererComponent = new JLabel("");
    private JCheckBox rendererComponentCheckBox = new JCheckBox("False", false);

        private String tooltp_;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          int rowCount = 0;
          TemplateModel tempModel = (TemplateModel)table.getModel();
          Object dataItem = tempModel.getDataItem(column);
        // Only TemplateSignature columns look up parameters; row -1 falls through to the
        // plain-text branch.
        if ((dataItem instanceof TemplateSignature) && (row != -1)) {
         TemplateSignature templateSig =  (TemplateSignature)dataItem;
         boolean isParamVis = true;
         Parameter[] paramLst = templateSig.getDisplayParamList();
         // A null list counts as having no rows.
         rowCount = (paramLst == null) ? 0 : paramLst.length;
         if (paramLst != null) {
                 // Rows beyond the parameter list render as an empty label.
                 if (row < rowCount) {
            currParam_ = paramLst[row];
                    tooltp_ =  "";
                    // A non-fixed, non-file parameter with tooltip 1-10 and mini help Count gives
                    // "Range : 1-10", a line break, then "Help : Count"; file and paramfile types
                    // omit the Range prefix, and without mini help the tooltip stays unchanged.
                    if (currParam_.isFixed()) {tooltp_ = "Fixed Value cannot be edited";}
                    else { tooltp_ = currParam_.getToolTipText();}
                   String miniHelp = currParam_.getMiniHelp();
                   if (miniHelp != null && miniHelp.length() > 0) {
                     if (currParam_.getType().equals("paramfile")||currParam_.getType().equals("file")) {
                      tooltp_ = new StringBuffer(String.valueOf(tooltp_)).append("\n").append("Help : ").append(miniHelp).toString();
                     }
                     else tooltp_ = new StringBuffer("Range : ").append(tooltp_).append("\n").append("Help : ").append(miniHelp).toString();
                   }
            if (currParam_.getType().equals("boolean")) {
              // Only True or T, in any letter case, ticks the box; any other value, null included,
              // leaves it unticked.
              if ("True".equalsIgnoreCase(currParam_.getValue()) || "T".equalsIgnoreCase(currParam_.getValue())) {
                rendererComponentCheckBox.setSelected(true);
                            rendererComponentCheckBox.setText("True");
              }
              else {
                rendererComponentCheckBox.setSelected(false);
                            rendererComponentCheckBox.setText("False");
              }
              if (isSelected) {
                  rendererComponentCheckBox.setBorder(BorderFactory.createLineBorder(Color.yellow, 1));
                } else {
                    rendererComponentCheckBox.setBorder(BorderFactory.createLineBorder(Color.black, 0));
                }
               rendererComponentCheckBox.setToolTipText(tooltp_);
                        // The check box returns here with its own border, so the label handling
                        // below is skipped.
                        return rendererComponentCheckBox;
            }
            else {
                  rendererComponent.setToolTipText(tooltp_);
              // Cell values must be Strings here and in the plain branch, because they are cast
              // directly.
              rendererComponent.setText(((String)value));
                       // Black is set back for valid values because the label is shared, so red
                       // from an earlier cell would otherwise remain.
                       if (!currParam_.verifyValue((String)value)) {
                           rendererComponent.setForeground(Color.red);
                       }
                       else {
                         rendererComponent.setForeground(Color.black);
                      }
            }
          }
         else rendererComponent.setText("");
         }
        }
        else {
        rendererComponent.setText(((String)value));
                rendererComponent.setForeground(Color.black);
        rendererComponent.setToolTipText(((String)value));
        }

        if (isSelected)
           rendererComponent.setBorder(BorderFactory.createLineBorder(Color.yellow, 1));
        else
           rendererComponent.setBorder(BorderFactory.createLineBorder(Color.black, 0));

        return rendererComponent;
        }
}
