/*
 * Each test writes a small instrument package into a JUnit temporary folder: a summary file, a
 * constraints schema with no entries and a readme schema with one entry. Instrument reads that
 * directory, and the tests check the type facts it takes from the readme schema and the attribute
 * that ReadmeAttributesFactory builds from them. The last test builds a float attribute from a
 * bare config, with no files.
 */
package org.renvivel.ohs.instruments;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadmeAttributesFactoryTest {

    /**
     * The rule gives each test a fresh folder and deletes it after the test, so both tests can use
     * the name TEST-1.00.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(File f, String text) throws IOException {
        // Parent directories are created first because the readme and constraints schemas go in
        // subfolders that newFolder does not make.
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void floatReadmeConstraintGetsAnAttribute() throws IOException {
        // The folder name joins the PAF.ID value and the VERSION value written into the summary
        // below.
        File dir = tmp.newFolder("TEST-1.00");
        write(new File(dir, "default.isf"), "PAF.HDR.START;\nPAF.TYPE \"Instrument Summary\";\n"
                + "PAF.ID \"TEST\";\nPAF.NAME \"TEST\";\nPAF.DESC \"\";\nPAF.CRTE.NAME \"\";\n"
                + "PAF.CRTE.DAYTIM \"\";\nPAF.LCHG.NAME \"\";\nPAF.LCHG.DAYTIM \"\";\n"
                + "PAF.CHCK.NAME \"\";\nPAF.CHCK.DAYTIM \"\";\nPAF.CHCK.CHECKSUM \"\";\n"
                + "PAF.HDR.END;\nVERSION \"1.00\";\n");
        String xs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n";
        // An empty sequence gives the instrument no constraint entries, so only the readme schema
        // shapes the result.
        write(new File(dir, "constraints/constraints.xsd"), xs + "<xs:element name=\"Constraints\">"
                + "<xs:complexType><xs:sequence/></xs:complexType></xs:element></xs:schema>");
        // The named type seeing restricts xs:float. The Seeing entry uses it for TypeInfo and
        // fixes its label to Seeing.
        write(new File(dir, "readme/readme.xsd"), xs
                + "<xs:simpleType name=\"seeing\"><xs:restriction base=\"xs:float\"/></xs:simpleType>"
                + "<xs:element name=\"Readme\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"Seeing\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"TypeInfo\" type=\"seeing\"/>"
                + "<xs:element name=\"Labels\" type=\"xs:string\" fixed=\"Seeing\"/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
        Instrument inst = new Instrument(dir.getPath());
        // The supertype is the restriction's base, float, not the named type seeing.
        assertEquals("float", inst.getReadmeConfList()[0].getSuperType());
        ReadmeAttribute[] attrs = ReadmeAttributesFactory.createReadmeAttributes(inst);
        assertTrue("float attribute, got " + attrs[0], attrs[0] instanceof ReadmeFloatAttribute);
    }

    @Test
    public void minLengthFacetKeepsTheMaxLength() throws IOException {
        File dir = tmp.newFolder("TEST-1.00");
        write(new File(dir, "default.isf"), "PAF.HDR.START;\nPAF.TYPE \"Instrument Summary\";\n"
                + "PAF.ID \"TEST\";\nPAF.NAME \"TEST\";\nPAF.DESC \"\";\nPAF.CRTE.NAME \"\";\n"
                + "PAF.CRTE.DAYTIM \"\";\nPAF.LCHG.NAME \"\";\nPAF.LCHG.DAYTIM \"\";\n"
                + "PAF.CHCK.NAME \"\";\nPAF.CHCK.DAYTIM \"\";\nPAF.CHCK.CHECKSUM \"\";\n"
                + "PAF.HDR.END;\nVERSION \"1.00\";\n");
        String xs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n";
        write(new File(dir, "constraints/constraints.xsd"), xs + "<xs:element name=\"Constraints\">"
                + "<xs:complexType><xs:sequence/></xs:complexType></xs:element></xs:schema>");
        // The maxLength facet comes before minLength, so the assertion checks that reading the
        // later facet leaves the maximum of 2000 in place.
        write(new File(dir, "readme/readme.xsd"), xs
                + "<xs:simpleType name=\"largetext\"><xs:restriction base=\"xs:string\">"
                + "<xs:maxLength value=\"2000\"/><xs:minLength value=\"1\"/></xs:restriction></xs:simpleType>"
                + "<xs:element name=\"Readme\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"Comments\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"TypeInfo\" type=\"largetext\"/>"
                + "<xs:element name=\"Labels\" type=\"xs:string\" fixed=\"Comments\"/>"
                + "</xs:sequence></xs:complexType></xs:element>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
        Instrument inst = new Instrument(dir.getPath());
        assertEquals(2000, inst.getReadmeConfList()[0].getMetaData().getMaxLength());
    }

    @Test
    public void optionalFloatLeftBlankIsOk() {
        InstrumentConstraintConfig conf = new InstrumentConstraintConfig();
        // Only the base type is set on an otherwise new config.
        conf.getMetaData().setBaseType("float");
        ReadmeFloatAttribute attr = new ReadmeFloatAttribute(conf);
        // An empty value, as for an optional field left blank, must verify to the text OK.
        attr.setValue("");
        assertEquals("OK", attr.verify());
    }
}
