-- The repository's OBs and their scheduling nodes, in the tables the data access layer maps
-- (hibernate/ObsBlock.hbm.xml, SchedNode.hbm.xml); the database browser and the check-out read them.

CREATE TABLE obs_blk (
    ob_id INT NOT NULL PRIMARY KEY,
    user_id NUMERIC(19),
    item_name VARCHAR(64) NOT NULL,
    sched_rep_id INT,
    status CHAR(1) NOT NULL,
    ob_type CHAR(1),
    repeats NUMERIC(19),
    obs_comments VARCHAR(240) NOT NULL,
    user_comments VARCHAR(240) NOT NULL,
    inst_comments VARCHAR(240) DEFAULT '',
    calibration_req VARCHAR(240) NOT NULL,
    creation_date NUMERIC(19),
    last_mod_date NUMERIC(19),
    obs_grade CHAR(1),
    exposure_time INT
);
-- the next id of a new OB (p2pp-tables.properties), one past the samples' below
CREATE TABLE hibernate_sequence (
    next_val INT NOT NULL
);
INSERT INTO hibernate_sequence (next_val) VALUES (400203);
CREATE TABLE target (
    ob_id INT NOT NULL PRIMARY KEY,
    item_name VARCHAR(32),
    ra INT,
    dec INT,
    equinox VARCHAR(8) DEFAULT '2000' NOT NULL,
    epoch DOUBLE DEFAULT 2000 NOT NULL,
    propra DOUBLE DEFAULT 0 NOT NULL,
    propdec DOUBLE DEFAULT 0 NOT NULL,
    diffra DOUBLE DEFAULT 0 NOT NULL,
    diffdec DOUBLE DEFAULT 0 NOT NULL,
    mag BIGINT DEFAULT 0 NOT NULL,
    color BIGINT DEFAULT 0 NOT NULL,
    comments VARCHAR(240),
    obj_class VARCHAR(32)
);
CREATE TABLE finding_chart (
    fc_id INT NOT NULL PRIMARY KEY,
    sched_rep_id INT,
    fc_name VARCHAR(64),
    fc_type VARCHAR(16),
    fc_checksum NUMERIC(19),
    fc_data VARBINARY(16777216),
    fc_notes VARCHAR(240),
    last_mod_date NUMERIC(19),
    observatory CHAR(1)
);
CREATE TABLE ob_finding_chart (
    ob_id INT NOT NULL,
    fc_id INT NOT NULL,
    PRIMARY KEY (ob_id, fc_id)
);
CREATE TABLE ephemeris_file (
    ob_id INT NOT NULL PRIMARY KEY,
    file_name VARCHAR(255),
    file_data CLOB
);
CREATE TABLE sched_node (
    node_id INT NOT NULL PRIMARY KEY,
    node_type CHAR(1) NOT NULL,
    sched_rep_id INT,
    status CHAR(1) DEFAULT 'N' NOT NULL,
    name VARCHAR(64),
    permission_type VARCHAR(16),
    ob_id INT,
    user_priority INT
);
CREATE TABLE sched_edge (
    edge_id INT NOT NULL PRIMARY KEY,
    node_id INT NOT NULL,
    parent_id INT,
    edge_index INT,
    parent_type CHAR(1) NOT NULL,
    earliest_after_previous BIGINT,
    latest_after_previous BIGINT,
    abs_earliest BIGINT,
    abs_latest BIGINT,
    contribution INT
);
CREATE TABLE obs_description (
    ob_id INT NOT NULL PRIMARY KEY,
    instrument VARCHAR(32),
    ipversion DOUBLE,
    item_name VARCHAR(64),
    item_description VARCHAR(240),
    mode VARCHAR(32)
);
CREATE TABLE template_signature (
    ts_id INT NOT NULL PRIMARY KEY,
    ob_id INT NOT NULL,
    ts_index INT,
    item_name VARCHAR(64)
);
CREATE TABLE template_parameter (
    ts_id INT NOT NULL,
    param_index INT NOT NULL,
    item_name VARCHAR(64),
    param_value VARCHAR(255),
    param_type VARCHAR(16),
    subtype INT,
    PRIMARY KEY (ts_id, param_index)
);
CREATE TABLE time_interval (
    ti_id INT NOT NULL PRIMARY KEY,
    ob_id INT NOT NULL,
    ti_index INT,
    ti_type VARCHAR(16),
    start_interval BIGINT,
    end_interval BIGINT,
    preference BIGINT
);
CREATE TABLE constraint_set (
    ob_id INT NOT NULL PRIMARY KEY,
    item_name VARCHAR(64),
    item_description VARCHAR(240),
    seeing REAL,
    sky_transparency VARCHAR(8),
    airmass REAL,
    fli REAL,
    moon_distance INT,
    strehl_ratio REAL,
    twilight INT,
    watervapour REAL,
    atm VARCHAR(8),
    contrast REAL
);
-- the OBs standing in the queues (schedules) of the telescopes: these are not checked out
CREATE TABLE schedule_items (
    sch_id INT NOT NULL,
    ob_id INT NOT NULL,
    sequence INT NOT NULL
);
-- demo's OBs of run 110.A-0001(A), checked in (the database browser lists them: zz_p2pp_browser.sql)
INSERT INTO obs_blk (ob_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments, calibration_req, last_mod_date, exposure_time)
    VALUES (400201, 'M42 deep field', 3001, 'P', 'O', '', '', '', 0, 1800);
INSERT INTO obs_blk (ob_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments, calibration_req, last_mod_date, exposure_time)
    VALUES (400202, 'Trapezium spectra', 3001, 'D', 'O', '', '', '', 0, 2400);
INSERT INTO target (ob_id, item_name, ra, dec) VALUES (400201, 'M42', 301759500, -19408000);
INSERT INTO target (ob_id, item_name, ra, dec) VALUES (400202, 'Trapezium', 301759500, -19408000);
INSERT INTO obs_description (ob_id, instrument, ipversion, item_name) VALUES (400201, 'FORS2', 110.0, 'M42 deep field');
INSERT INTO obs_description (ob_id, instrument, ipversion, item_name) VALUES (400202, 'FORS2', 110.0, 'Trapezium spectra');
INSERT INTO constraint_set (ob_id, item_name) VALUES (400201, 'M42 deep field');
INSERT INTO constraint_set (ob_id, item_name) VALUES (400202, 'Trapezium spectra');
-- (a check-out takes Trapezium spectra's node out; a new node takes the highest id plus one, so the
-- highest is the node of M42 deep field, which is not checked out)
INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, ob_id, user_priority) VALUES (400102, 'O', 3001, 'I', 400201, 1);
INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, ob_id, user_priority) VALUES (400101, 'O', 3001, 'I', 400202, 1);
