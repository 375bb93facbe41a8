-- Processed packages of the package tools (org.renvivel.packageselector: pkgIngest, pkgView, pkgRetrieve)
CREATE TABLE package_info (pkg_id INT NOT NULL PRIMARY KEY, run_id VARCHAR(32) NOT NULL, instrume VARCHAR(16) NOT NULL,
  assoc_data TEXT, pkg_status VARCHAR(16) NOT NULL);
CREATE TABLE package_reports (pkg_id INT NOT NULL, file_url VARCHAR(255) NOT NULL, report IMAGE);
CREATE TABLE package_files (pkg_id INT NOT NULL, ingestion_date DATETIME, acquisition_date DATETIME,
  file_name VARCHAR(255) NOT NULL, file_id VARCHAR(64), file_type VARCHAR(8), file_path VARCHAR(255),
  last_mod_date DATETIME, quality_flag VARCHAR(8), dp_id VARCHAR(64));
CREATE TABLE package_aux_files (pkg_id INT NOT NULL, file_id VARCHAR(64) NOT NULL, aux_file VARCHAR(255) NOT NULL);
-- New package ids: {call qc..get_unique_id(KIND, OUT id)}
CREATE SEQUENCE unique_ids START WITH 1;
CREATE ALIAS get_unique_id AS $$
java.sql.ResultSet getUniqueId(java.sql.Connection c, String kind, Integer id) throws java.sql.SQLException {
    java.sql.PreparedStatement p = c.prepareStatement("SELECT ? AS kind, NEXT VALUE FOR qc.unique_ids AS id");
    p.setString(1, kind);
    return p.executeQuery();
}
$$;
