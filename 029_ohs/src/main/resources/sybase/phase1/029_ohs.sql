-- Phase 1 database (phrs.phase1.database "phase1") of PanelTool and ViewPro: the tables their
-- queries read, with a few rows to try them on. Grades are kept as tenths, times as tenths of a
-- night, as the tools divide them back.
CREATE TABLE opc_telescopes (
    code          VARCHAR(16) PRIMARY KEY,
    observatory   VARCHAR(32)
);
CREATE TABLE obs_programmes (
    id            INT PRIMARY KEY,
    proposalID    VARCHAR(20),
    period        INT,
    panel         VARCHAR(4),
    opc_subpanel  INT,
    gto           INT,
    key_prog      INT,
    ignored       INT,
    title         VARCHAR(255)
);
CREATE TABLE obs_runs (
    id               INT PRIMARY KEY,
    programme_id     INT,
    run_desc         VARCHAR(8),
    rank             INT,
    grade            INT,
    assigned_time    INT,
    sigma            INT,
    obs_mode         VARCHAR(8),
    tel_code         VARCHAR(16),
    inst_code        VARCHAR(16),
    requested_time   VARCHAR(32),
    "MONTH"          VARCHAR(32),
    moon             VARCHAR(8),
    seeing           VARCHAR(8),
    sky_transparency VARCHAR(8)
);
CREATE TABLE referee_avg (
    run_id        INT,
    av_grade      INT,
    av_nights     INT
);
CREATE TABLE eso_users (
    id            INT PRIMARY KEY,
    surname_dl    VARCHAR(64)
);
CREATE TABLE proposed (
    programme_id  INT,
    user_id       INT,
    pi_flag       INT
);
CREATE TABLE opc_cutoff (
    code          VARCHAR(16),
    category      VARCHAR(4),
    opc_subpanel  INT,
    cutoff        INT
);

INSERT INTO opc_telescopes VALUES ('UT1', 'P'), ('UT2', 'P'), ('3.6', 'L');
INSERT INTO obs_programmes VALUES
    (1, 'A-0001', 67, 'A', 1, 0, 0, 0, 'Dust in nearby galaxies'),
    (2, 'A-0002', 67, 'A', 1, 0, 0, 0, 'Variable stars in globular clusters'),
    (3, 'B-0003', 67, 'B', 2, 0, 0, 0, 'Quasar absorption lines');
INSERT INTO obs_runs VALUES
    (11, 1, 'A', 1, 15, 20, 3, 's', 'UT1', 'FORS1', '2.5n=20h', 'Oct-Dec', 'd', '0.8', 'CLR'),
    (12, 1, 'B', 2, 22, 10, 2, 'v', 'UT2', 'UVES', '1.0n=8h', 'any', 'g', '1.0', 'THN'),
    (21, 2, 'A', 3, 30, 30, 4, 's', '3.6', 'EFOSC2', '3n=30h', 'Nov', 'd', '1.2', 'PHO'),
    (31, 3, 'A', 1, 18, 15, 2, 's', 'UT2', 'UVES', '1.5n=12h', 'any', 'g', '0.8', 'CLR');
INSERT INTO referee_avg VALUES (11, 16, 22), (12, 21, 10), (21, 29, 28), (31, 19, 15);
INSERT INTO eso_users VALUES (1, 'Smith'), (2, 'Rossi'), (3, 'Dupont');
INSERT INTO proposed VALUES (1, 1, 0), (1, 2, 1), (2, 2, 0), (3, 3, 0);
INSERT INTO opc_cutoff VALUES ('UT1', 'A', 1, 2), ('UT2', 'A', 1, 1), ('3.6', 'A', 1, 3), ('UT2', 'B', 2, 1);
