/*
 * Checks NgasDiskDAOXML against a disk.info file written into a JUnit temporary folder, which the
 * rule removes after each test. One test writes a bytes_stored value far above the int range and
 * checks that it survives a read, an update and a fresh read. The other expects save to fail with
 * DAOException once the file and its folder are gone.
 */
package org.renvivel.util.dal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A disk.info as DiskTool register writes it, read and rewritten by NgasDiskDAOXML.
 */
public class NgasDiskDAOXMLTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLargeBytesStoredCountIsKeptWhenTheFileIsReadAndSavedAgain() throws Exception {
        File info = tmp.newFile("disk.info");
        FileWriter w = new FileWriter(info);
        w.write("<?xml version=\"1.0\"?>\n<Disks><Disk><disk_id>DISK-1</disk_id><archive>TEST</archive>"
                + "<installation_date>2010-01-01</installation_date><type>DATA</type>"
                + "<logical_name>DISK01</logical_name><mounted>1</mounted><number_of_files>3</number_of_files>"
                + "<available_mb>100</available_mb><bytes_stored>123456789012</bytes_stored>"
                + "<completed>0</completed></Disk></Disks>\n");
        w.close();

        NgasDiskDAOXML dao = new NgasDiskDAOXML(info.getPath());
        NgasDisk disk = dao.findByDiskId("DISK-1").get(0);
        // 123456789012 is above 2147483647, so it has to come back through BigDecimal without
        // being cut to an int.
        assertEquals(new BigDecimal("123456789012"), disk.getBytesStored());

        // update rewrites the file, and a new DAO reads it back, so the check covers the written
        // XML and not just the object held in memory.
        dao.update(disk);
        assertEquals(new BigDecimal("123456789012"),
                     new NgasDiskDAOXML(info.getPath()).findByDiskId("DISK-1").get(0).getBytesStored());
    }

    @Test(expected = DAOException.class)
    public void aSaveThatCannotWriteTheFileFails() throws Exception {
        File dir = tmp.newFolder("gone");
        File info = new File(dir, "disk.info");
        NgasDiskDAOXML.initFile(info.getPath());
        NgasDiskDAOXML dao = new NgasDiskDAOXML(info.getPath());
        // The file is deleted before its folder, since File.delete removes only an empty
        // directory.
        info.delete();
        dir.delete();

        NgasDisk disk = new NgasDisk();
        disk.setDiskId("DISK-2");
        dao.save(disk);
    }
}
