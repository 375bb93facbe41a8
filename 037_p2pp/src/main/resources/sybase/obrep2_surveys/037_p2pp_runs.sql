-- The observation repository's runs as P2PP's download reads them: the baselines, the proposals with
-- the accounts they are assigned to, their runs and schedule reports, the proposals' targets of phase 1,
-- the PIs' profiles, the runs' readmes and the delegations of runs (resources and permissions).
CREATE TABLE baseline (
    baseline_id INT PRIMARY KEY,
    baseline_name VARCHAR(32)
);
CREATE TABLE proposal (
    proposal_id INT PRIMARY KEY,
    period INT,
    title VARCHAR(240),
    proposal_code VARCHAR(32),
    profile_id INT
);
CREATE TABLE account_proposal (
    account_id INT NOT NULL,
    proposal_id INT NOT NULL REFERENCES proposal (proposal_id),
    PRIMARY KEY (account_id, proposal_id)
);
CREATE TABLE obs_run (
    run_id INT PRIMARY KEY,
    proposal_id INT REFERENCES proposal (proposal_id),
    run_code VARCHAR(32),
    run_desc VARCHAR(8),
    period INT,
    tel_code VARCHAR(16),
    inst_code VARCHAR(16),
    status VARCHAR(8),
    obs_mode VARCHAR(8)
);
CREATE TABLE sched_rep (
    sched_rep_id INT PRIMARY KEY,
    run_id INT NOT NULL REFERENCES obs_run (run_id),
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
-- (RA and Dec in milliarcseconds; run_references: the run descriptions of the runs a target is for)
CREATE TABLE targets (
    programme_id INT NOT NULL REFERENCES proposal (proposal_id),
    id SMALLINT NOT NULL,
    item_name VARCHAR(64),
    r_a INT,
    dec INT,
    comments VARCHAR(255),
    equinox FLOAT,
    run_references VARCHAR(32),
    PRIMARY KEY (programme_id, id)
);
CREATE TABLE profile (
    profile_id INT PRIMARY KEY,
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
CREATE TABLE readme (
    run_id INT PRIMARY KEY REFERENCES obs_run (run_id),
    version INT,
    status CHAR(1),
    email_address VARCHAR(128),
    last_mod_date NUMERIC(19),
    ip_version NUMERIC(6,2),
    document TEXT
);
CREATE TABLE resource (
    resource_id INT PRIMARY KEY,
    resource_name VARCHAR(64)
);
CREATE TABLE permission (
    permission_id INT PRIMARY KEY,
    permission_type VARCHAR(32),
    account_id INT,
    delegator_id INT,
    resource_id INT REFERENCES resource (resource_id),
    active TINYINT
);
INSERT INTO baseline (baseline_id, baseline_name) VALUES (1, 'U1-U2');
INSERT INTO baseline (baseline_id, baseline_name) VALUES (2, 'U2-U3');
-- demo's proposal with one run (two schedule reports of it, the second not yet published)
INSERT INTO profile (profile_id, profile_name, first_name, last_name, email_address, last_mod_date)
    VALUES (11, 'default', 'Dana', 'Demo', 'demo@example.org', 0);
INSERT INTO proposal (proposal_id, period, title, proposal_code, profile_id)
    VALUES (1001, 110, 'The Orion nebula in depth', '110.A-0001', 11);
INSERT INTO account_proposal (account_id, proposal_id) VALUES (1, 1001);
INSERT INTO obs_run (run_id, proposal_id, run_code, run_desc, period, tel_code, inst_code, status, obs_mode)
    VALUES (2001, 1001, '110.A-0001(A)', 'A', 110, 'UT1', 'FORS2', 'A', 'SM');
INSERT INTO sched_rep (sched_rep_id, run_id, period, progid, obs_mode, tel, inst, title, pi_coi, published, ipversion)
    VALUES (3001, 2001, 110, '110.A-0001(A)', 's', 'UT1', 'FORS2', 'The Orion nebula in depth', 'Demo', 1, 110.0);
INSERT INTO obs_run (run_id, proposal_id, run_code, run_desc, period, tel_code, inst_code, status, obs_mode)
    VALUES (2002, 1001, '110.A-0001(B)', 'B', 110, 'UT2', 'UVES', 'A', 'VM');
INSERT INTO sched_rep (sched_rep_id, run_id, period, progid, obs_mode, tel, inst, title, pi_coi, published, ipversion)
    VALUES (3002, 2002, 110, '110.A-0001(B)', 'v', 'UT2', 'UVES', 'The Orion nebula in depth', 'Demo', 1, 110.0);
-- the proposal's targets, both for run (A)
INSERT INTO targets (programme_id, id, item_name, r_a, dec, comments, equinox, run_references)
    VALUES (1001, 1, 'M42', 301759500, -19408000, 'Orion nebula core', 2000, 'A');
INSERT INTO targets (programme_id, id, item_name, r_a, dec, comments, equinox, run_references)
    VALUES (1001, 2, 'M43', 301969500, -18963000, 'De Mairan''s nebula', 2000, 'A');
INSERT INTO readme (run_id, version, status, email_address, last_mod_date, ip_version, document)
    VALUES (2001, 1, 'D', 'demo@example.org', 0, 110.0,
    '<Readme><emailaddress><Label>E-mail address</Label><Data>Dana Demo &lt;demo@example.org&gt;</Data></emailaddress><EstimatedTime><Label>Estimated time</Label><Data>2.5</Data></EstimatedTime><Comments><Label>Comments</Label><Data/></Comments></Readme>');
