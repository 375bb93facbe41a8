/*
 * Renders a completeness icon in a tree-table column: observation-block rows get a complete or
 * incomplete icon from the summary's verified flag, with the verification report as tooltip when
 * incomplete. Icons are loaded by setImageSrc, so it must be called before rendering or the icons
 * are null.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.springframework.richclient.image.ImageSource;

public class SchedJXTableCellRendererComplete extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1L;

	private static final String COMPLETE = "complete";
	
	private static final String INCOMPLETE = "incomplete";
	
	private ImageSource imageSrc;
	
	private Icon completeIcon;
	
	private Icon incompleteIcon;
	
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
   		// The base renderer returns the same label for every cell, so an icon set here carries
   		// over to later rows unless it is reset.
   		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

   		// Works only with a SchedJXTreeTable; any other table fails this cast.
   		SchedJXTreeTable jxTable = (SchedJXTreeTable) table;
   		
//		tree path of the row being rendered
   		TreePath path = jxTable.getPathForRow(row);
   		
   		
   		// A null path leaves the label as the base renderer set it.
   		if(path != null) {
   			JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) path.getLastPathComponent();

   			if(node instanceof JXTreeNodeObsBlock) {
   				JXTreeNodeObsBlock treeNodeObsBlock = (JXTreeNodeObsBlock) node;
   				SummaryObsBlock summary = treeNodeObsBlock.getSummaryObsBlock();
   				boolean complete = summary.getVerified();

   				if(complete) {
   					label.setIcon(completeIcon);
   					label.setToolTipText("Complete");
   				}
   				else {
   					label.setIcon(incompleteIcon);
   					label.setToolTipText(summary.getSimpleVerificationReport());
   				}
   			}
   			else {
   				// Clears the icon left on the shared label by an earlier block row.
   				label.setIcon(null);
   			}

   		}
		return label;
	}

    public ImageSource getImageSrc() {
		return imageSrc;
	}


	/**
	 * Loads both images under the keys complete and incomplete each time a source is set.
	 */
	public void setImageSrc(ImageSource imageSrc) {
		this.imageSrc = imageSrc;
		completeIcon = new ImageIcon(imageSrc.getImage(COMPLETE));
		incompleteIcon = new ImageIcon(imageSrc.getImage(INCOMPLETE));
	}

}
