-- Keyword mappings of the calibration frames tables (org.renvivel.oca.data)
CREATE TABLE calib_tables (name VARCHAR(64) NOT NULL, instrume VARCHAR(16) NOT NULL);
CREATE TABLE calib_columns (tname VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, type VARCHAR(32),
  length INT, format VARCHAR(32), keyword VARCHAR(80));
