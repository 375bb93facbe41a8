-- Sybase database obrep: the Phase 2 repository as 011's OT (ot.gui.OT, config/ot-db.cf) reads it,
-- in the layout of its time: the queues (schedules) and their items (schedule_items has the five
-- columns of the OT's temporary copy #tmp_schedule_items, which it fills with SELECT *; the newer
-- obrep2 adds a rank), and the observation blocks with the columns its queue and execution-sequence
-- browsers (ot.dbb.BrowserConfig) select and join on. RA and Dec are stored as the angle browsers
-- read them (milliarcseconds; RA as milliseconds of time times 15), execution times in seconds.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id         INT          NOT NULL PRIMARY KEY,
    sched_rep_id  INT,
    type          CHAR(1)
);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS status CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS execution_time INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userPriority INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS obs_grade CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS run_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS tp_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS cs_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS ti_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS user_id INT;
-- the rest of an OB's record, as the OT reads a block (Display, the reports: dbase.phase2.DbaseHandlerCB/OB)
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS creation_date VARCHAR(16) DEFAULT '0';
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS last_mod_date INT DEFAULT 0;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS obsComments VARCHAR(255) DEFAULT '';
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userComments VARCHAR(255) DEFAULT '';
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS calibrationReq VARCHAR(255) DEFAULT '';
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS repeats INT DEFAULT 0;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(16) DEFAULT '0';

CREATE TABLE IF NOT EXISTS obs_descriptions (
    od_id       INT          NOT NULL PRIMARY KEY,
    instrument  VARCHAR(16)
);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS ipversion REAL;
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS mode VARCHAR(16);
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS item_description VARCHAR(255) DEFAULT '';
ALTER TABLE obs_descriptions ADD COLUMN IF NOT EXISTS local_storage_id VARCHAR(16) DEFAULT '0';

CREATE TABLE IF NOT EXISTS target_packages (
    tp_id  INT          NOT NULL PRIMARY KEY,
    ra     INT,
    dec    INT
);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS equinox VARCHAR(8) DEFAULT '2000';
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS epoch VARCHAR(8) DEFAULT '2000.0';
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propRA REAL DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propDec REAL DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffra REAL DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffdec REAL DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS mag INT DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS color REAL DEFAULT 0;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS comments VARCHAR(255) DEFAULT '';
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS obj_class VARCHAR(32) DEFAULT '';
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS local_storage_id INT DEFAULT 0;

CREATE TABLE IF NOT EXISTS constraint_sets (
    cs_id             INT          NOT NULL PRIMARY KEY,
    seeing            DOUBLE,
    airmass           DOUBLE,
    sky_transparency  VARCHAR(16),
    fli               DOUBLE,
    moon_distance     INT,
    strehl_ratio      DOUBLE
);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS item_description VARCHAR(255) DEFAULT '';
ALTER TABLE constraint_sets ADD COLUMN IF NOT EXISTS local_storage_id INT DEFAULT 0;

CREATE TABLE IF NOT EXISTS template_signatures (
    od_id      INT          NOT NULL,
    item_name  VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS parameters (
    od_id    INT          NOT NULL,
    subtype  INT,
    "VALUE"  VARCHAR(255)
);
ALTER TABLE template_signatures ADD COLUMN IF NOT EXISTS ts_index INT;
ALTER TABLE parameters ADD COLUMN IF NOT EXISTS ts_index INT;
ALTER TABLE parameters ADD COLUMN IF NOT EXISTS param_index INT;
ALTER TABLE parameters ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE parameters ADD COLUMN IF NOT EXISTS type VARCHAR(16);
ALTER TABLE parameters ADD COLUMN IF NOT EXISTS long_value VARCHAR(4096);

CREATE TABLE IF NOT EXISTS time_intervals (
    ti_id  INT          NOT NULL
);
ALTER TABLE time_intervals ADD COLUMN IF NOT EXISTS start_interval VARCHAR(32);
ALTER TABLE time_intervals ADD COLUMN IF NOT EXISTS end_interval VARCHAR(32);
ALTER TABLE time_intervals ADD COLUMN IF NOT EXISTS preference INT;

-- the finding charts of the blocks (none here), as dbase.phase2.FindingChartsDBIO reads them
CREATE TABLE IF NOT EXISTS finding_charts (
    fc_id         INT           NOT NULL PRIMARY KEY,
    run_id        INT           NOT NULL,
    fc_name       VARCHAR(64)   NOT NULL,
    fc_checksum   BIGINT,
    fc_data       VARBINARY
);

CREATE TABLE IF NOT EXISTS finds (
    ob_id  INT  NOT NULL,
    fc_id  INT  NOT NULL
);

CREATE TABLE IF NOT EXISTS schedules (
    sch_id            INT           NOT NULL PRIMARY KEY,
    user_id           INT           NOT NULL,
    item_name         VARCHAR(64)   NOT NULL,
    item_description  VARCHAR(255),
    item_start        INT,
    item_duration     INT,
    tel_code          VARCHAR(16),
    schedule_type     VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS schedule_items (
    sch_id      INT          NOT NULL,
    ob_id       INT          NOT NULL,
    sequence    INT          NOT NULL,
    start_time  INT,
    end_time    INT
);

-- Two queues of user 1 (the OT's login) with three observation blocks of the runs in phase1.obs_runs.
INSERT INTO target_packages (tp_id, ra, dec, item_name) VALUES
    (300101, 42795000, -91038000, 'NGC 253'),
    (300102, 182425500, -133950000, 'Fornax A'),
    (300104, 301759500, -19408000, 'M 42');
INSERT INTO constraint_sets (cs_id, seeing, airmass, sky_transparency, fli, moon_distance, strehl_ratio) VALUES
    (300101, 0.8, 1.5, 'CLR', 0.5, 30, 0),
    (300102, 1.0, 1.8, 'THN', 0.7, 45, 0),
    (300104, 1.2, 2.0, 'PHO', 1.0, 60, 0);
INSERT INTO obs_descriptions (od_id, instrument, item_name) VALUES
    (300101, 'FORS2', 'NGC 253 MXU'), (300102, 'FORS2', 'Fornax A MXU'), (300104, 'FORS2', 'M 42 MXU');
INSERT INTO obs_blocks (ob_id, type, status, item_name, execution_time, userPriority, obs_grade, run_id,
    tp_id, cs_id, ti_id, user_id) VALUES
    (300101, 'O', 'A', 'NGC 253 MOS', 1800, 1, 'A', 11, 300101, 300101, 0, 1),
    (300102, 'O', 'A', 'Fornax A MOS', 2400, 2, 'B', 11, 300102, 300102, 0, 1),
    (300104, 'O', 'C', 'M 42 MOS', 1200, 1, 'A', 31, 300104, 300104, 0, 3);
-- A FORS1 imaging block of run 81 (067.C-0008, FORS1 80.0 on UT1: 027's phase1 z_p2pp.sql), prepared
-- by its PI (user 101) and queued on UT1: its instrument's package ships with 027 (ip/FORS1-80.0.zip;
-- unpacked in the OT's instruments folder, the OT reads the block's whole record).
INSERT INTO target_packages (tp_id, ra, dec, item_name, user_id, mag, obj_class) VALUES
    (300103, 170779500, -74085000, 'NGC 1232', 101, 10, 'Galaxy');
INSERT INTO constraint_sets (cs_id, seeing, airmass, sky_transparency, fli, moon_distance, strehl_ratio, item_name, user_id) VALUES
    (300103, 0.9, 1.6, '2CLR', 0.6, 108000000, 0, 'NGC 1232 dark', 101);
INSERT INTO obs_descriptions (od_id, instrument, item_name, ipversion, user_id, mode) VALUES
    (300103, 'FORS1', 'NGC 1232 imaging', 80.0, 101, 'IMG');
INSERT INTO obs_blocks (ob_id, type, status, item_name, execution_time, userPriority, obs_grade, run_id,
    tp_id, cs_id, ti_id, user_id, userComments) VALUES
    (300103, 'O', 'A', 'NGC 1232 imaging', 900, 3, 'A', 81, 300103, 300103, 0, 101, 'V and R band');
INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start, item_duration, tel_code, schedule_type) VALUES
    (101, 1, 'UT1 tonight', 'Service mode queue for UT1', 0, 0, 'UT1', 'Q'),
    (102, 1, 'UT2 tonight', 'Service mode queue for UT2', 0, 0, 'UT2', 'Q');
INSERT INTO schedule_items (sch_id, ob_id, sequence, start_time, end_time) VALUES
    (101, 300101, 0, 0, 0), (101, 300102, 1, 0, 0), (102, 300104, 0, 0, 0), (101, 300103, 2, 0, 0);

-- The masks of the multi-object spectroscopy blocks, as the OT's mask browser (masktracker.MaskBrowser)
-- lists them: by block, template (ts_index) and parameter (param_index); ob_status is the mask's
-- status (codes: masktracker.MaskStatusType).
CREATE TABLE IF NOT EXISTS masks (
    mask_id       INT           NOT NULL PRIMARY KEY,
    ob_id         INT           NOT NULL,
    ts_index      INT           NOT NULL,
    param_index   INT           NOT NULL,
    mask_naid     VARCHAR(32)   NOT NULL,
    mask_name     VARCHAR(64),
    bar_code      VARCHAR(16),
    mask_slot_num INT,
    ob_status     CHAR(1)       NOT NULL,
    adm_file      VARCHAR(255),
    exec_count    INT           DEFAULT 0
);
INSERT INTO masks (mask_id, ob_id, ts_index, param_index, mask_naid, mask_name, bar_code, mask_slot_num, ob_status, adm_file, exec_count) VALUES
    (2001, 300101, 1, 0, 'NAID-0001', 'NGC 253 slit mask 1', '10001', 1, 'M', 'ngc253_1.adm', 0),
    (2002, 300101, 1, 1, 'NAID-0002', 'NGC 253 slit mask 2', '10002', 2, 'M', 'ngc253_2.adm', 0),
    (2003, 300102, 1, 0, 'NAID-0003', 'Fornax A slit mask', '10003', 3, 'K', 'fornax_1.adm', 0),
    (2004, 300102, 1, 1, 'NAID-0004', 'Fornax A old mask', '10004', 5, 'D', 'fornax_0.adm', 1),
    (2005, 300104, 1, 0, 'NAID-0005', 'M 42 slit mask', '10005', 4, 'I', 'm42_1.adm', 0);

-- The instrument package version a block was prepared with, and the MXU template of block 300101 (the
-- template its masks belong to), as the OT's missing templates report (Reports > Missing Templates) reads them.
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS instrPkgVersion VARCHAR(8) DEFAULT '0.0';
INSERT INTO template_signatures (od_id, item_name, ts_index) VALUES (300101, 'FORS2_mxu_obs', 1);
