-- Calibration selector: the IST (products) table of each instrument (dp_prefix M.<instrument>)
-- and its columns with the FITS keyword each holds
CREATE TABLE safiq_tables (dp_prefix VARCHAR(16) NOT NULL, table_name VARCHAR(64) NOT NULL);
CREATE TABLE calselector_columns (dp_prefix VARCHAR(16) NOT NULL, table_name VARCHAR(64),
  column_name VARCHAR(64) NOT NULL, kw_name VARCHAR(80), column_type VARCHAR(32), column_length INT,
  column_scale INT, column_prec INT);
