-- Keyword mappings of the raw frames tables (org.renvivel.oca.data) and the keyword dictionary
CREATE TABLE obs_tables (name VARCHAR(64) NOT NULL, instrume VARCHAR(16) NOT NULL);
CREATE TABLE obs_columns (tname VARCHAR(64) NOT NULL, name VARCHAR(64) NOT NULL, type VARCHAR(32),
  length INT, format VARCHAR(32), keyword VARCHAR(80));
CREATE TABLE did_parameters (code BIGINT, parameter VARCHAR(80), class VARCHAR(32), context VARCHAR(32),
  type VARCHAR(16), format VARCHAR(16), unit VARCHAR(32), comment VARCHAR(255), description VARCHAR(255),
  range VARCHAR(80), default_value VARCHAR(80), mandatory INT, protected INT);
-- Instruments of the archive: the OLAS id and the instrument name of the data product ids
CREATE TABLE olas_ins (olas_id VARCHAR(16) NOT NULL, ins_name VARCHAR(16) NOT NULL);
-- Raw frames of the archive (the package tools: a package file's id is its name without .fits;
-- ArchiveStatisticsDAOSyb: their MJD-OBS and original file name)
CREATE TABLE data_products (dp_id VARCHAR(64) NOT NULL PRIMARY KEY, rel_date DATETIME, mjd_obs FLOAT,
  origfile VARCHAR(255));
