/*
 * Checks two things. Each of the three flag subclasses reads and writes only its own character of
 * the programme flags string. The Phase-1 summary reader turns target coordinates that have
 * leading zeros into decimal integers.
 */
package org.renvivel.ohs.phrs.common;

import static org.junit.Assert.assertEquals;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;
import org.renvivel.ohs.dfs.Phase1Target;

public class ProgrammeFlagTypesTest {

    @Test
    public void eachTypeReadsItsOwnPositionOfTheFlags() {
        // XMM at 0, OPTICON at 1, RRM at 2, as PhrsWriter sets them
        String flags = "01100000000000000";
        assertEquals("0", new XmmType().fromDatabaseData(flags));
        assertEquals("1", new OpticonType().fromDatabaseData(flags));
        assertEquals("1", new RrmType().fromDatabaseData(flags));
        // "01" is too short to hold position 2, yet the type answers "0" instead of failing.
        assertEquals("0", new RrmType().fromDatabaseData("01"));
        // A null flags string also reads as unset.
        assertEquals("0", new OpticonType().fromDatabaseData(null));
        // Writing "1" gives a 17-character string of zeros with only the second character set.
        assertEquals("01000000000000000", new OpticonType().toDatabaseData("1"));
    }

    @Test
    public void targetCoordinatesWithALeadingZeroAreReadAsDecimal() throws Exception {
        Element target = new Element("target");
        target.addContent(new Element("runid").setText("A"));
        target.addContent(new Element("name").setText("NGC 253"));
        // Integer.decode would read "010" as octal 8 and refuse "-09"; the reader must give 10 and
        // -9.
        target.addContent(new Element("ra").setText("010"));
        target.addContent(new Element("dec").setText("-09"));
        Element root = new Element("proposal");
        root.addContent(target);
        XmlProposalSummaryReader reader = new XmlProposalSummaryReader();
        // The reader works on the JDOM document given here, with the target element as a direct
        // child of the root.
        reader.setRootElem(new Document(root));

        Phase1Target[] targets = reader.getTargetList(1);
        assertEquals(10, targets[0].getRa());
        assertEquals(-9, targets[0].getDeclination());
    }
}
