-- Example IST of the instrument TEST (run once the calibration selector's schemas exist):
-- its raw frames table, the keyword of each column, and some frames of the night of 2010-02-28
CREATE TABLE obs_metadata.test_raw (dp_id VARCHAR(64) PRIMARY KEY, mjd_obs FLOAT, dpr_catg VARCHAR(16),
  dpr_type VARCHAR(16), ins_filt VARCHAR(8), tpl_start VARCHAR(24));
CREATE TABLE phase3_metadata.test_products (dp_id VARCHAR(64) PRIMARY KEY, mjd_obs FLOAT,
  pro_catg VARCHAR(32), ins_filt VARCHAR(8));
INSERT INTO obs_metadata.safiq_tables VALUES ('TEST', 'test_raw');
INSERT INTO phase3_metadata.safiq_tables VALUES ('M.TEST', 'test_products');
INSERT INTO observations.olas_ins VALUES ('TEST', 'TEST');
INSERT INTO obs_metadata.calselector_columns VALUES
  ('TEST', 'test_raw', 'mjd_obs', 'MJD-OBS', 'float', 8, 0, 15),
  ('TEST', 'test_raw', 'dpr_catg', 'HIERARCH ESO DPR CATG', 'varchar', 16, 0, 0),
  ('TEST', 'test_raw', 'dpr_type', 'HIERARCH ESO DPR TYPE', 'varchar', 16, 0, 0),
  ('TEST', 'test_raw', 'ins_filt', 'HIERARCH ESO INS FILT', 'varchar', 8, 0, 0),
  ('TEST', 'test_raw', 'tpl_start', 'HIERARCH ESO TPL START', 'varchar', 24, 0, 0);
INSERT INTO phase3_metadata.calselector_columns VALUES
  ('M.TEST', 'test_products', 'mjd_obs', 'MJD-OBS', 'float', 8, 0, 15),
  ('M.TEST', 'test_products', 'pro_catg', 'HIERARCH ESO PRO CATG', 'varchar', 32, 0, 0),
  ('M.TEST', 'test_products', 'ins_filt', 'HIERARCH ESO INS FILT', 'varchar', 8, 0, 0);
INSERT INTO obs_metadata.test_raw VALUES
  ('TEST.2010-03-01T01:00:00.000', 55256.041667, 'SCIENCE', 'OBJECT', 'R', '2010-03-01T00:59:00'),
  ('TEST.2010-03-01T02:00:00.000', 55256.083333, 'SCIENCE', 'OBJECT', 'V', '2010-03-01T01:59:00'),
  ('TEST.2010-02-20T20:00:00.000', 55247.833333, 'CALIB', 'BIAS', 'R', '2010-02-20T19:59:00'),
  ('TEST.2010-02-28T19:00:00.000', 55255.791667, 'CALIB', 'BIAS', 'R', '2010-02-28T18:59:00'),
  ('TEST.2010-02-28T19:01:00.000', 55255.792361, 'CALIB', 'BIAS', 'R', '2010-02-28T18:59:00'),
  ('TEST.2010-02-28T19:02:00.000', 55255.793056, 'CALIB', 'BIAS', 'R', '2010-02-28T18:59:00'),
  ('TEST.2010-02-28T20:00:00.000', 55255.833333, 'CALIB', 'FLAT', 'R', '2010-02-28T19:59:00'),
  ('TEST.2010-02-28T20:10:00.000', 55255.840278, 'CALIB', 'FLAT', 'B', '2010-02-28T20:09:00');
