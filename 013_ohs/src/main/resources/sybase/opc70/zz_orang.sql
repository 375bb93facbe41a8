-- The scheduled runs the ranking wizard (Orang) of the OT reads from opc70 for the OBs it loads:
-- run 11 (the OBs of queue 'UT1 tonight') and run 31, with their run codes (the OT's night report, abort and
-- reclassification dialogs show them).
CREATE TABLE IF NOT EXISTS sched_rep (
    id                  INT,
    run_id              INT,
    period              INT,
    progid              VARCHAR(20),
    obs_mode            CHAR(1),
    tel                 VARCHAR(16),
    from_date           INT,
    to_date             INT,
    nights              DOUBLE,
    pi_coi              VARCHAR(64),
    affil               VARCHAR(64),
    inst                VARCHAR(16),
    remarks             VARCHAR(255),
    title               VARCHAR(255),
    observer            VARCHAR(64),
    night_assistant     VARCHAR(64),
    support_astronomer  VARCHAR(64),
    "MONTH"             VARCHAR(16),
    moon                VARCHAR(8),
    seeing              SMALLINT,
    rank                SMALLINT,
    night_fract         VARCHAR(8),
    rank_class          VARCHAR(2),
    last_mod            INT,
    published           TINYINT,
    ipversion           DECIMAL(10, 4),
    observer_email      VARCHAR(64)
);
INSERT INTO sched_rep (id, run_id, period, progid, obs_mode, tel, nights, pi_coi, inst, title, rank_class, published, ipversion) VALUES
    (1011, 11, 67, '67.A-0011(A)', 'S', 'UT1', 1.0, 'Smith', 'FORS2', 'Nearby galaxies', 'A', 1, 67.1),
    (1031, 31, 67, '67.C-0031(A)', 'S', 'UT2', 0.5, 'Dupont', 'FORS2', 'Orion', 'B', 1, 67.1);
CREATE TABLE IF NOT EXISTS obs_programmes (
    id  INT  NOT NULL PRIMARY KEY
);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS gto INT;
CREATE TABLE IF NOT EXISTS obs_runs (
    id            INT  NOT NULL PRIMARY KEY,
    programme_id  INT,
    run_code      VARCHAR(20)
);
INSERT INTO obs_programmes (id, gto) VALUES (9011, 0), (9031, 0);
INSERT INTO obs_runs (id, programme_id, run_code) VALUES (11, 9011, '67.A-0011(A)'), (31, 9031, '67.C-0031(A)');
