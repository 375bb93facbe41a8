-- The local data store of P2PP and VOT (the user's copy of the repository): schema obrep2 and the tables the
-- local DAOs map.
CREATE SCHEMA IF NOT EXISTS obrep2;
CREATE TABLE IF NOT EXISTS obrep2.account (
    account_id INT NOT NULL PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    passwd CHAR(64),
    activated BIT,
    activation_code VARCHAR(64)
);
-- the runs of phase 1 the user may prepare: proposals, the accounts they are assigned to, runs, their
-- schedule reports, the proposals' targets of phase 1, and the runs delegated by one user to another
CREATE TABLE IF NOT EXISTS obrep2.proposal (
    proposal_id INT NOT NULL PRIMARY KEY,
    period INT,
    title VARCHAR(240),
    proposal_code VARCHAR(32),
    profile_id INT
);
CREATE TABLE IF NOT EXISTS obrep2.targets (
    programme_id INT NOT NULL,
    id SMALLINT NOT NULL,
    item_name VARCHAR(64),
    r_a INT,
    dec INT,
    comments VARCHAR(255),
    equinox FLOAT,
    run_references VARCHAR(32),
    PRIMARY KEY (programme_id, id)
);
CREATE TABLE IF NOT EXISTS obrep2.account_proposal (
    account_id INT NOT NULL,
    proposal_id INT NOT NULL,
    PRIMARY KEY (account_id, proposal_id)
);
CREATE TABLE IF NOT EXISTS obrep2.obs_run (
    run_id INT NOT NULL PRIMARY KEY,
    proposal_id INT,
    run_code VARCHAR(32),
    run_desc VARCHAR(8),
    period INT,
    tel_code VARCHAR(16),
    inst_code VARCHAR(16),
    status VARCHAR(8),
    obs_mode VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS obrep2.sched_rep (
    sched_rep_id INT NOT NULL PRIMARY KEY,
    run_id INT NOT NULL,
    period INT DEFAULT 0 NOT NULL,
    progid VARCHAR(32),
    obs_mode CHAR(1),
    tel VARCHAR(16),
    inst VARCHAR(16),
    title VARCHAR(240),
    pi_coi VARCHAR(240),
    from_date INT DEFAULT 0 NOT NULL,
    to_date INT DEFAULT 0 NOT NULL,
    nights DOUBLE DEFAULT 0 NOT NULL,
    published TINYINT DEFAULT 0 NOT NULL,
    ipversion NUMERIC(6,2)
);
CREATE TABLE IF NOT EXISTS obrep2.resource (
    resource_id INT NOT NULL PRIMARY KEY,
    resource_name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS obrep2.permission (
    permission_id INT NOT NULL PRIMARY KEY,
    permission_type VARCHAR(32),
    account_id INT,
    delegator_id INT,
    resource_id INT,
    active TINYINT
);
-- the blocks of the runs and the trees (folders, blocks and the edges between them) they are kept in
CREATE TABLE IF NOT EXISTS obrep2.obs_blk (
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
-- the OBs' descriptions: instrument, package version, templates and their parameters
CREATE TABLE IF NOT EXISTS obrep2.obs_description (
    ob_id INT NOT NULL PRIMARY KEY,
    instrument VARCHAR(32),
    ipversion DOUBLE,
    item_name VARCHAR(64),
    item_description VARCHAR(240),
    mode VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS obrep2.template_signature (
    ts_id INT NOT NULL PRIMARY KEY,
    ob_id INT NOT NULL,
    ts_index INT,
    item_name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS obrep2.template_parameter (
    ts_id INT NOT NULL,
    param_index INT NOT NULL,
    item_name VARCHAR(64),
    param_value VARCHAR(255),
    param_type VARCHAR(16),
    subtype INT,
    PRIMARY KEY (ts_id, param_index)
);
CREATE TABLE IF NOT EXISTS obrep2.finding_chart (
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
CREATE TABLE IF NOT EXISTS obrep2.ob_finding_chart (
    ob_id INT NOT NULL,
    fc_id INT NOT NULL,
    PRIMARY KEY (ob_id, fc_id)
);
CREATE TABLE IF NOT EXISTS obrep2.ephemeris_file (
    ob_id INT NOT NULL PRIMARY KEY,
    file_name VARCHAR(255),
    file_data CLOB
);
CREATE TABLE IF NOT EXISTS obrep2.sched_node (
    node_id INT NOT NULL PRIMARY KEY,
    node_type CHAR(1) NOT NULL,
    sched_rep_id INT,
    status CHAR(1) DEFAULT 'N' NOT NULL,
    name VARCHAR(64),
    permission_type VARCHAR(16),
    ob_id INT,
    user_priority INT
);
CREATE TABLE IF NOT EXISTS obrep2.sched_edge (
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
-- the time intervals of each OB (its absolute and sidereal time constraints)
CREATE TABLE IF NOT EXISTS obrep2.time_interval (
    ti_id INT NOT NULL PRIMARY KEY,
    ob_id INT NOT NULL,
    ti_index INT,
    ti_type VARCHAR(16),
    start_interval BIGINT,
    end_interval BIGINT,
    preference BIGINT
);
-- the repository's id of each OB, node and edge checked out or in (type O, N or E)
CREATE TABLE IF NOT EXISTS obrep2.association_id (
    assoc_id INT NOT NULL PRIMARY KEY,
    local_id INT NOT NULL,
    remote_id INT NOT NULL,
    assoc_type CHAR(1) NOT NULL
);
-- the baselines, the PIs' profiles and the runs' readmes copied from the repository at the download
CREATE TABLE IF NOT EXISTS obrep2.baseline (
    baseline_id INT NOT NULL PRIMARY KEY,
    baseline_name VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS obrep2.profile (
    profile_id INT NOT NULL PRIMARY KEY,
    profile_name VARCHAR(64),
    first_name VARCHAR(64),
    last_name VARCHAR(64),
    first_name_latex VARCHAR(64),
    last_name_latex VARCHAR(64),
    email_address VARCHAR(128),
    phone_number VARCHAR(32),
    mobile_phone_number VARCHAR(32),
    last_mod_date INT
);
CREATE TABLE IF NOT EXISTS obrep2.readme (
    run_id INT NOT NULL PRIMARY KEY,
    version INT,
    status CHAR(1),
    email_address VARCHAR(128),
    last_mod_date NUMERIC(19),
    ip_version NUMERIC(6,2),
    document CLOB
);
-- the target of a block (under the block's id)
CREATE TABLE IF NOT EXISTS obrep2.target (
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
-- the constraint set of a block (under the block's id)
CREATE TABLE IF NOT EXISTS obrep2.constraint_set (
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
