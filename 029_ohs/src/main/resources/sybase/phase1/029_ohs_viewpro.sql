-- What ViewPro reads of the Phase 1 database besides PanelTool's tables (029_ohs.sql runs
-- first): the cycles, the PI affiliations, the referees and their ratings, targets, instrument set-ups and the
-- schedule report, and the columns of programmes and runs that its view shows.
CREATE TABLE cycles (
    id            INT PRIMARY KEY,
    label         VARCHAR(16),
    period        INT
);
CREATE TABLE user_affiliations (
    user_id       INT,
    country_code  VARCHAR(4),
    period        INT
);
CREATE TABLE rated (
    user_id       INT,
    run_id        INT,
    grade         INT
);
CREATE TABLE targets (
    programme_id  INT,
    item_name     VARCHAR(64),
    r_a           FLOAT,
    "DEC"         FLOAT
);
CREATE TABLE ins_setup (
    run_id        INT,
    param_name    VARCHAR(32),
    param_value   VARCHAR(64)
);
CREATE TABLE referees (
    cycle_id      INT,
    user_id       INT,
    panel         VARCHAR(4),
    opc_subpanel  INT,
    email         VARCHAR(64),
    acronym       VARCHAR(16),
    opc_member    INT,
    chair         INT
);
CREATE TABLE sched_rep (
    run_id        INT,
    published     INT
);
ALTER TABLE obs_programmes ADD COLUMN cycle_id INT DEFAULT 1;
ALTER TABLE obs_programmes ADD COLUMN printed INT DEFAULT 0;
ALTER TABLE obs_programmes ADD COLUMN email_address VARCHAR(64);
ALTER TABLE obs_programmes ADD COLUMN number INT DEFAULT 0;
ALTER TABLE obs_programmes ADD COLUMN date_processed INT; -- a StarCat date: seconds since 1980-01-01
ALTER TABLE obs_runs ADD COLUMN proprietary_time INT DEFAULT 12;
ALTER TABLE obs_runs ADD COLUMN status VARCHAR(4) DEFAULT 'S';
ALTER TABLE obs_runs ADD COLUMN scheduled VARCHAR(1) DEFAULT 'N';
ALTER TABLE obs_runs ADD COLUMN note VARCHAR(255);
ALTER TABLE obs_runs ADD COLUMN run_code VARCHAR(16);
ALTER TABLE obs_runs ADD COLUMN supersede INT DEFAULT 0;

INSERT INTO cycles VALUES (1, 'P67', 67);
UPDATE obs_programmes SET email_address = 'smith@example.org', date_processed = 667908000 WHERE id = 1;
UPDATE obs_programmes SET email_address = 'rossi@example.org', date_processed = 667999800 WHERE id = 2;
UPDATE obs_programmes SET email_address = 'dupont@example.org', date_processed = 668078100 WHERE id = 3;
INSERT INTO user_affiliations VALUES (1, 'UK', 67), (2, 'IT', 67), (3, 'FR', 67);
INSERT INTO rated VALUES (1, 21, 30), (3, 11, 15);
INSERT INTO targets VALUES (1, 'NGC 253', 11.888, -25.288), (2, 'NGC 104', 6.024, -72.081),
    (3, 'Q 0000-263', 0.0, -26.05);
INSERT INTO ins_setup VALUES (11, 'mode', 'IMG'), (12, 'slit', '1.0'), (21, 'grism', 'GR13'),
    (31, 'slit', '0.8');
INSERT INTO sched_rep VALUES (11, 1), (31, 0);
-- The panels of a cycle are its referees' (Proposal > Change panel offers them): A, B and C in P67,
-- as its programmes have (P. Novak, user 90, is added by 027's zz_referee_affiliation.sql).
INSERT INTO referees VALUES (1, 2, 'A', 1, 'rossi@example.org', 'MR', 1, 1), (1, 3, 'A', 2, 'dupont@example.org', 'AD', 1, 0),
    (1, 1, 'B', 2, 'smith@example.org', 'JS', 1, 0), (1, 90, 'C', 1, 'novak@example.org', 'PN', 1, 0);
