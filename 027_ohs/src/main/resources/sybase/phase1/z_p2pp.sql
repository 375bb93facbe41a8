-- The accounts of the observing runs' database, as the P2PP storage managers' account look-up
-- (DbaseStorageMgr.getAccountInfo, findRoles) reads them. adams signs in with the authenticator's
-- password; his account is activated and has no special role.
CREATE TABLE IF NOT EXISTS accounts (
    account_id INT PRIMARY KEY,
    username   VARCHAR(64) NOT NULL,
    activated  BIT DEFAULT 1
);
CREATE TABLE IF NOT EXISTS roles (
    role_id   INT PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS accounts_roles (
    account_id INT NOT NULL,
    role_id    INT NOT NULL
);
INSERT INTO accounts (account_id, username, activated) VALUES (101, 'adams', 1);
INSERT INTO roles (role_id, role_name) VALUES (1, 'ENGINEERING'), (2, 'OPERATIONS');

-- adams's programme and run, published in the schedule, as P2PP lists a user's runs at start-up
-- (the schedule's period and instrument-package version are read with them).
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS period INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS ipversion DECIMAL(8,2);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS nights DECIMAL(8,2);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS rank_class VARCHAR(4);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS inst VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS obs_mode VARCHAR(8);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS tel VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS progid VARCHAR(20);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
INSERT INTO eso_users (id, surname_dl, item_name) VALUES (101, 'Adams', 'Ann');
INSERT INTO user_affiliations (user_id, country_code, period) VALUES (101, 'NL', 67);
INSERT INTO obs_programmes (id, proposalID, period, panel, opc_subpanel, gto, key_prog, ignored, title, email_address) VALUES
    (8, 'C-0008', 67, 'C', 1, 0, 0, 0, 'Cepheids in the Magellanic Clouds', 'adams@example.org');
INSERT INTO obs_runs (id, programme_id, run_desc, rank, grade, assigned_time, sigma, obs_mode, tel_code, inst_code, requested_time, "MONTH", moon, seeing, sky_transparency) VALUES
    (81, 8, 'A', 1, 12, 10, 2, 's', 'UT1', 'FORS1', '1n=10h', 'any', 'd', '0.8', 'CLR');
INSERT INTO proposed (programme_id, user_id, pi_flag) VALUES (8, 101, 0);
INSERT INTO sched_rep (run_id, published, period, nights, rank_class, inst, obs_mode, tel, progid, ipversion) VALUES
    (81, 1, 67, 1.0, 'A', 'FORS1', 'S', 'UT1', '067.C-0008', 80.0);
