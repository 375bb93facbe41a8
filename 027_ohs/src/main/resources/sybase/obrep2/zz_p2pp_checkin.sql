-- Sybase database obrep2: what P2PP's check-in writes through the AppServer (phase2 DbaseMgr: the
-- DbaseHandlerOB/TG/OD/CS rows, TemplateSigDBIO's templates and parameters, TimeIntervalDBIO's
-- intervals, FindingChartsDBIO's links) and what a check-out reads back. Columns other files
-- already made are only added where missing.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id         INT          NOT NULL PRIMARY KEY
);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS run_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS repeats INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS tp_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS cs_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS ti_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS obsComments VARCHAR(255);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userComments VARCHAR(255);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS inst_comments VARCHAR(255);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS calibrationReq VARCHAR(255);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userPriority INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS execution_time INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS status CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS type CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS creation_date BIGINT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS last_mod_date BIGINT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS obs_grade VARCHAR(8);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS instrPkgVersion VARCHAR(16);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(20);

CREATE TABLE IF NOT EXISTS obs_descriptions (
    od_id         INT          NOT NULL PRIMARY KEY
);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS instrument VARCHAR(16);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS mode VARCHAR(16);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS item_description VARCHAR(255);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(20);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS ipversion REAL;

CREATE TABLE IF NOT EXISTS target_packages (
    tp_id         INT          NOT NULL PRIMARY KEY
);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS ra DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS dec DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS equinox VARCHAR(16);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propRA DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propDec DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS mag DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS comments VARCHAR(255);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS color DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffra DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffdec DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS epoch DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS obj_class VARCHAR(20);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(20);
-- RA and Dec are whole milliarcseconds (Sybase int): DbaseHandlerTG reads them with getInt, the browser's columns as Integer.
ALTER TABLE target_packages ALTER COLUMN ra INT;
ALTER TABLE target_packages ALTER COLUMN dec INT;

CREATE TABLE IF NOT EXISTS constraint_sets (
    cs_id         INT          NOT NULL PRIMARY KEY
);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS item_description VARCHAR(255);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS seeing DOUBLE;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS sky_transparency VARCHAR(16);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS airmass DOUBLE;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS fli DOUBLE;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS moon_distance INT;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(20);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS strehl_ratio DOUBLE;

CREATE TABLE IF NOT EXISTS template_signatures (
    od_id         INT          NOT NULL,
    ts_index      INT          NOT NULL,
    item_name     VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS parameters (
    od_id         INT          NOT NULL,
    ts_index      INT          NOT NULL,
    param_index   INT          NOT NULL,
    type          CHAR(1),
    subtype       INT,
    item_name     VARCHAR(64),
    "VALUE"       VARCHAR(255),
    long_value    VARCHAR(16384)
);

CREATE TABLE IF NOT EXISTS time_intervals (
    ti_id           INT          NOT NULL,
    ti_index        INT          NOT NULL,
    start_interval  INT,
    end_interval    INT,
    preference      INT,
    ti_type         CHAR(1)
);

CREATE TABLE IF NOT EXISTS finds (
    fc_id         BIGINT       NOT NULL,
    ob_id         INT          NOT NULL,
    observatory   VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS ephemeris_file (
    ob_id         INT          NOT NULL,
    file_name     VARCHAR(255),
    file_data     CLOB
);

-- An OB adams (account 101) checked in earlier for run 067.C-0008, as a check-in writes it (run_id 81: the table id of
-- the run's id 8105 as P2PP holds it, uniqueToTableId)
-- (its observation description shares the OB's id; the target's RA and Dec in milliarcseconds, as DbaseHandlerTG writes
-- them): the ESO Database Browser lists it.
INSERT INTO target_packages (tp_id, user_id, item_name, ra, dec, equinox, propRA, propDec, mag, comments, color,
    diffra, diffdec, epoch, obj_class, local_storage_id) VALUES
    (810502, 101, 'NGC 1866', 282285000, -235675000, '2000', 0.0, 0.0, 0.0, '', 0.0, 0.0, 0.0, 2000.0, 'Unknown', '0');
INSERT INTO constraint_sets (cs_id, user_id, item_name, item_description, seeing, sky_transparency, airmass, fli,
    moon_distance, local_storage_id, strehl_ratio) VALUES
    (810503, 101, 'No Name', '', 1.0, '2CLR', 1.6, 1.0, 108000000, '0', 0.0);
INSERT INTO obs_blocks (ob_id, user_id, run_id, repeats, tp_id, cs_id, ti_id, item_name, obsComments, userComments,
    inst_comments, calibrationReq, userPriority, execution_time, status, type, creation_date, last_mod_date, obs_grade,
    instrPkgVersion, local_storage_id) VALUES
    (810501, 101, 81, 0, 810502, 810503, 0, 'NGC1866-img', '', '', '', '', 1, 900, 'D', 'O', 0, 0, '',
    'NOT USED', '0');
INSERT INTO obs_descriptions (od_id, user_id, item_name, instrument, mode, item_description, local_storage_id,
    ipversion) VALUES
    (810501, 101, 'No Name', 'FORS1', '', '', '0', 80.0);
INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (810501, 0, 'FORS1_img_acq');
-- Its acquisition template's parameter, the one FORS1_img_acq.tsf declares (TemplateSigDBIO.read takes a
-- template only with its parameters).
INSERT INTO parameters (od_id, ts_index, param_index, type, subtype, item_name, "VALUE") VALUES
    (810501, 0, 0, 'N', 0, 'TEL.ROT.OFFANGLE', '45');
