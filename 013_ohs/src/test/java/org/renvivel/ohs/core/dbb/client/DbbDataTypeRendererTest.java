/*
 * Checks that a DbbDataTypeRenderer built with a ContainerDataType shows the matching icon for a
 * container code and empty text for an unknown code. It also checks that the type converts a code
 * to its display value and back.
 */
package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class DbbDataTypeRendererTest {

    @Test
    public void aRegisteredImageTypeShowsItsIconForTheDatabaseCode() {
        // Three separate icon objects let assertSame tell which one the renderer picked. They are
        // passed in constructor order as time link, group, concatenation.
        ImageIcon timeLink = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        ImageIcon group = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        ImageIcon concatenation = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        ContainerDataType type = new ContainerDataType(timeLink, group, concatenation);
        DbbDataTypeRenderer renderer = new DbbDataTypeRenderer(ContainerDataType.class, type);
        JTable table = new JTable(1, 1);

        Component groupCell = renderer.getTableCellRendererComponent(table, "G", false, false, 0, 0);
        Component linkCell = renderer.getTableCellRendererComponent(table, "T", false, false, 0, 0);
        // "X" is not a container code, so the renderer leaves the cell's text empty.
        Component unknown = renderer.getTableCellRendererComponent(table, "X", false, false, 0, 0);

        assertSame(group, ((JLabel) groupCell).getIcon());
        assertSame(timeLink, ((JLabel) linkCell).getIcon());
        assertEquals("", ((JLabel) unknown).getText());
    }

    @Test
    public void aContainerCodeConvertsBothWays() {
        ImageIcon icon = new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        ContainerDataType type = new ContainerDataType(icon, icon, icon);

        // "G" comes back unchanged after fromDatabaseData and then toDatabaseData.
        assertEquals("G", type.toDatabaseData(type.fromDatabaseData("G")));
        // An unknown code reads as null rather than as an icon.
        assertNull(type.fromDatabaseData("X"));
    }
}
