/*
 * Ingests a folder of package files with PackageIngester and then lists the package with
 * PackageViewer; both are set up alike through configure. A data-product row is inserted first, so
 * the header named after that product can be linked; the UNKNOWN header has no such row. The view
 * must show the linked product's file and the report, and leave out the unknown header.
 */
package org.renvivel.packageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.packageselector.util.PackageActor;
import org.renvivel.packageselector.util.PackageIngester;
import org.renvivel.packageselector.util.PackageViewer;
import org.renvivel.util.dal.Package;

/** pkgIngest then pkgView on the Sybase stand-in: a package's header and report go in and are listed. */
public class PackageIngestViewTest {

    private static final String URL = "jdbc:sybase:Tds:localhost:4100/qc";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The ingester and viewer both need the same connection and table names, passed here in the
     * order configureTables takes them.
     */
    private static void configure(PackageActor actor) {
        actor.connect(URL, "qc", "qc");
        actor.configureTables("qc..package_info", "qc..package_reports", "qc..package_files",
            "observations..data_products", "calib..data_products", "qc..package_aux_files",
            "ngas..ngas_files", "qc..get_unique_id");
        actor.setMaxTextSize(65536);
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void ingestedPackageIsViewedWithItsFilesAndReport() throws Exception {
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        Connection c = DriverManager.getConnection(URL, "qc", "qc");
        Statement st = c.createStatement();
        // The test's own connection only seeds the product row and is closed before the ingest
        // starts.
        st.execute("INSERT INTO observations..data_products (dp_id) VALUES ('PKGT.2026-12-01T01:00:00.000')");
        st.close();
        c.close();

        File root = tmp.newFolder("PKGRUN");
        write(new File(root, "PKGT.2026-12-01T01:00:00.000.hdr"), "SIMPLE  = T\nEND\n");
        write(new File(root, "report.txt"), "QC report");
        // No data product matches this name, so the ingester skips this header.
        write(new File(root, "UNKNOWN.hdr"), "SIMPLE  = T\nEND\n");

        PackageIngester ingester = new PackageIngester();
        configure(ingester);
        // Only .txt files are allowed as reports, which admits report.txt.
        ingester.setAllowedExtensionsForReports(Collections.singleton("txt"));
        // The unknown header is skipped, and reported by -1.
        assertEquals(-1, ingester.ingest("PKGRUN", "PKGT", root.getAbsolutePath(), "2026-12-01"));

        PackageViewer viewer = new PackageViewer();
        configure(viewer);
        // The window from the epoch to now covers whatever time this run's ingest recorded.
        String view = viewer.view("PKGRUN", "PKGT", Timestamp.valueOf("1970-01-01 00:00:00"),
            new Timestamp(System.currentTimeMillis()), Package.ViewMode.STANDARD);
        // The linked header is listed as its product's .fits file, followed by the product id in
        // brackets.
        assertTrue(view, view.contains("PKGT.2026-12-01T01:00:00.000.fits [PKGT.2026-12-01T01:00:00.000]"));
        assertTrue(view, view.contains("report.txt"));
        assertTrue(view, !view.contains("UNKNOWN"));
    }
}
