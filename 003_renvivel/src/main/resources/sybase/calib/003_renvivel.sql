-- Keyword mappings of the calibration frames tables (org.renvivel.oca.data)
CREATE TABLE calib_tables (name VARCHAR(64) NOT NULL, instrume VARCHAR(16) NOT NULL);
CREATE TABLE calib_columns (tname VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, type VARCHAR(32),
  length INT, format VARCHAR(32), keyword VARCHAR(80));
-- Associations of the science frames with their calibrations (calselectordisk.dal.AssociationBlockDAOSyb)
CREATE TABLE associations (science_file VARCHAR(255) NOT NULL, association_date DATETIME,
  ab_content TEXT, association_log TEXT);
CREATE TABLE associated_files (science_file VARCHAR(255) NOT NULL, calib_file VARCHAR(255) NOT NULL,
  calib_type VARCHAR(32));
-- Calibration products of the archive and the file each was delivered as (the package tools)
CREATE TABLE data_products (dp_id VARCHAR(64) NOT NULL PRIMARY KEY, cdbfile VARCHAR(255));
