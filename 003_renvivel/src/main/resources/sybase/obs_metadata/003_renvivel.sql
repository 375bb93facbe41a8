-- OCA rules sets of the calibration selector, one per instrument and validity range
CREATE TABLE oca_rules (instrument VARCHAR(6) NOT NULL, rules TEXT NOT NULL,
  rule_start DATETIME NOT NULL, rule_stop DATETIME NOT NULL);
-- Calibration selector: the IST (raw frames) table of each instrument (data product id prefix)
-- and the columns of those tables with the FITS keyword each holds (HIERARCH ESO DPR CATG, MJD-OBS)
CREATE TABLE safiq_tables (dp_prefix VARCHAR(16) NOT NULL, table_name VARCHAR(64) NOT NULL);
CREATE TABLE calselector_columns (dp_prefix VARCHAR(16) NOT NULL, table_name VARCHAR(64),
  column_name VARCHAR(64) NOT NULL, kw_name VARCHAR(80), column_type VARCHAR(32), column_length INT,
  column_scale INT, column_prec INT);
